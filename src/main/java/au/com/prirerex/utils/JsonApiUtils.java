/*
 * Fetches a URL over HTTP and parses the body as a JSON object or array. Both paths decode the
 * body as UTF-8 through readAll. The object reader swallows every failure and returns an empty
 * object, while the array reader lets IO and parse exceptions reach the caller.
 */
package au.com.prirerex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonApiUtils {
  /**
   * Drains the reader to its end one char at a time. Callers wrap the stream in a BufferedReader,
   * so each read comes from the buffer.
   */
  private static String readAll(Reader rd) throws IOException {
    StringBuilder sb = new StringBuilder();
    int cp;
    while ((cp = rd.read()) != -1) {
      sb.append((char) cp);
    }
    return sb.toString();
  }

  public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
    return readJsonFromUrl(url, null);
  }

  public static JSONObject readJsonFromUrl(String url, Map<String, String> headers) throws IOException, JSONException {
    try {
      JSONObject json;
      URL u = new URL(url);
      HttpURLConnection conn = (HttpURLConnection) u.openConnection();
      // Headers must be set before getInputStream, which sends the request; setting them after the
      // connection opens throws.
      if(headers != null){
        for(String header : headers.keySet()){
          conn.setRequestProperty(header, headers.get(header));
        }
      }


      // For HTTP status 400 and above, getInputStream throws, which leads to the empty-object
      // result below.
      InputStream is = conn.getInputStream();
      BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
      String jsonText = readAll(rd);
      json = new JSONObject(jsonText);
      is.close();

      return json;

    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached on any failure, including a malformed body, so callers get an empty object rather
    // than an exception despite the throws clause.
    return new JSONObject();
  }

  public static JSONArray readJsonArrayFromUrl(String url) throws IOException, JSONException {
    // Sends no custom headers and uses default connection settings. The stream is closed in
    // finally even when parsing fails.
    InputStream is = new URL(url).openStream();
    try {
      BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
      String jsonText = readAll(rd);
      // Prints the raw response body to standard output.
      System.out.println(jsonText);
      return new JSONArray(jsonText);
    } finally {
      is.close();
    }
  }

  /**
   * Runs a single object fetch and discards the result.
   */
  public static void main(String[] args) throws IOException, JSONException {
    JsonApiUtils.readJsonFromUrl("https://staging.example/api/v1/events");
  }
}
