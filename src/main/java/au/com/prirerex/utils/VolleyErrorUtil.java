package au.com.prirerex.utils;

/**
 * A failed request as handed to the error callbacks. The fields are public and may be changed.
 */
public class VolleyErrorUtil {

    /** The HTTP status, or 0 when no response arrived. */
    public int code;
    public String message;
    /** Set only when the message does not already name the url. */
    public String url;

    public VolleyErrorUtil(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "VolleyErrorUtil{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
