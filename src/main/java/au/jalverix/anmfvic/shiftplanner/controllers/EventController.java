/*
 * Background task that downloads an events feed from the given URL with the given headers, turns
 * each entry into an Event styled as a calendar item, sorts them and hands the list to the
 * fragment callback on the main thread.
 */
package au.jalverix.anmfvic.shiftplanner.controllers;

import android.content.Context;
import android.os.AsyncTask;

import au.jalverix.anmfvic.shiftplanner.R;
import au.jalverix.anmfvic.shiftplanner.fragments.BaseFragment;
import au.jalverix.anmfvic.shiftplanner.models.CalendarItem;
import au.jalverix.anmfvic.shiftplanner.models.Event;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.JsonApiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EventController extends AsyncTask<String, Void, Boolean> {
    private static final String TAG="EventController";
    private Context context;
    private BaseFragment.FragmentCallback mFragmentCallback;
    private List<CalendarItem> items;
    private String url;
    private Map<String, String> headers;

    public EventController(Context context, BaseFragment.FragmentCallback mFragmentCallback, String url, Map<String, String> headers) {

        this.context=context;
        this.mFragmentCallback=mFragmentCallback;
        this.url=url;
        this.headers=headers;
    }
    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            items=new ArrayList<CalendarItem>();
            JSONObject jsonObject = JsonApiUtils.readJsonFromUrl(url, headers);
            if(jsonObject.has("events")) {
                for(int i = 0; i < jsonObject.getJSONArray("events").length(); i++) {
                    JSONObject evObj = jsonObject.getJSONArray("events").getJSONObject(i);
                    Event ev = new Event(evObj, context );
                    // Each entry needs "date" in yyyy-MM-dd form plus "summary", "icon" and "url";
                    // a missing key throws.
                    ev.date = DateUtils.getDate(evObj.getString("date"), "yyyy-MM-dd");
                    ev.label=evObj.getString("summary");
                    ev.setIcon(evObj.getString("icon"));
                    ev.url = evObj.getString("url");
                    ev.color = context.getResources().getColor(R.color.anmfblue);
                    items.add(ev);
                }
                Collections.sort(items);
            }

        } catch (Exception ex) {
            // A failure ends parsing but keeps the items built so far, unsorted if it happened
            // inside the loop.
            ex.printStackTrace();
        }
        // Always true, so the callback receives a partial or empty list rather than an error.
        return true;
    }

    @Override
    protected void onPostExecute(final Boolean success) {
        if( success && items != null) {
            mFragmentCallback.onTaskDone(items);
        }
    }

}
