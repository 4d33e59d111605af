/*
 * Volley error listener that keeps one message for the caller to read after a failed request: the
 * HTTP status in parentheses when the server answered, such as "(404)", otherwise the error's own
 * message.
 */
package au.jalverix.anmfvic.shiftplanner.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class EventRegistrationError implements Response.ErrorListener {
    String errorMessage="";

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        if(error.networkResponse != null) {
            errorMessage = "(" + error.networkResponse.statusCode + ")";
            VolleyLog.e("response.data: %s", error.networkResponse.statusCode);
        } else {
            errorMessage = error.getMessage();
        }
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
