/*
 * Fetches one JSON object from a fixed URL off the main thread and passes it to a callback. The
 * URL and optional request headers are set at construction. doInBackground stores
 * JsonApiUtils.readJsonFromUrl's result in a field, and onPostExecute, which runs after it on the
 * main thread, hands that field to the listener. The execute arguments are not read.
 */
package au.com.prirerex.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class AsyncJsonUtils extends AsyncTask<String, Void, Boolean>
{
   private OnTaskCompleted listener;
   private String url;
   private static final String TAG = "AsyncJsonUtils";
   private JSONObject json;
   private Map<String, String> headers;

   public AsyncJsonUtils(OnTaskCompleted listener, String url)
   {
      this.listener = listener;
      this.url = url;
      // A null headers map makes readJsonFromUrl send no extra request properties.
      this.headers = null;
   }

   public AsyncJsonUtils(OnTaskCompleted listener, String url, Map<String, String> headers)
   {
       this.listener = listener;
       this.url = url;
       this.headers = headers;
   }

   public interface OnTaskCompleted
   {
      abstract void onTaskCompleted(JSONObject json);
   }

   @Override
   protected Boolean doInBackground(String... params)
   {
      try
      {
          // readJsonFromUrl catches its own network and parse failures and returns an empty
          // JSONObject, so a failed request normally reaches the listener as an empty object.
          json = JsonApiUtils.readJsonFromUrl(url, this.headers);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      // Returns true whatever happened above, so onPostExecute calls the listener.
      return true;
   }

   @Override
   protected void onPostExecute(Boolean result)
   {
      if (result)
      {
         listener.onTaskCompleted(this.json);
      }
      else
      {
         Log.d(TAG, "error");
      }

   }

   @Override
   protected void onPreExecute()
   {

   }
}
