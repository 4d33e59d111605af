package au.jalverix.anmfvic.shiftplanner.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link to a web page, opened in the external browser.
 */
public class Link implements LinkInterface {

    private String title;
    private String url;

    /**
     * Reads one element of the "links" array, {"title": ..., "url": ...}; a missing key throws.
     */
    public Link(JSONObject object) throws JSONException {
        this.title = object.getString("title");
        this.url = object.getString("url");
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
