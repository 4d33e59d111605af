package au.com.prirerex.utils;

public class URLUtilities {

    private static final String WILDCARD = "*";

    public static String extractPageName(String url) {
        if(url == null)
            return null;

        String page;

        // turn back slashes into forward slashes
        url = url.replace('\\', '/');

        // keep only the last path segment, without its file extension
        int start = url.lastIndexOf("/");
        if(start == -1)
            start = 0;
        else
            start = start + 1;

        int end = url.lastIndexOf(".");
        // A dot at index 0 or before the last slash is not an extension, so the whole normalised
        // url is returned, e.g. "a.b/c" stays "a.b/c".
        if(end >= 0 && start > end)
            return url;
            
        if(end == -1)
            page = url.substring(start); // no file extension suffix
        else {
            page = url.substring(start, end);
        }
        return page;
    }
}
