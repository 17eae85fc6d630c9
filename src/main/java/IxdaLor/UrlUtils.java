/*
 * Splits URL strings into a path and key/value maps by plain string splitting, without decoding
 * escapes. getUrlPath and getUrlParams read the parts before and after the first '?' of the
 * trimmed, lower-cased text, so their keys and values come back lower-case. getFragmentParams does
 * the same for a '?' inside the fragment after '#' and keeps the original case.
 */
package IxdaLor;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class UrlUtils {
    public static String getUrlPath(String text){
        String tmp = text .trim ()
                .toLowerCase ();
        String[] array = tmp .split ("[?]");

        String main = "";
        if(tmp .length ()>0 && array.length > 0 && array[0] != null) {
            main = array[0];
            return main;
        }

        return null;
    }

    /**
     * Returns an empty map unless there is text after the first '?'; "p?" also gives none because
     * split drops trailing empty parts. Only the segment between the first and second '?' is read.
     */
    public static HashMap<String,String> getUrlParams(String text){
        HashMap<String, String> map = new HashMap<>();
        String tmp = text .trim ()
                .toLowerCase ();
        String[] array = tmp .split ("[?]");

        String main = "";
        if(tmp .length () >1 && array.length > 1 && array[1] != null) {
            main = array[1];
        } else {
            return map;
        }
        array = main .split ("[&]");
        for(String pair : array) {
            // Each pair keeps its first two '=' pieces: "a=b=c" maps a to b and a bare "a" maps to
            // "". An empty piece from "&&" is skipped, and a repeated key keeps its last value.
            String [] kv = pair.split ("[=]");
            if(kv.length > 1) {
                map.put (kv[0] , kv[1]);
            } else if (!kv[0].isEmpty()) {
                map.put (kv[0] , "");
            }
        }

        return map;
    }

    public static HashMap<String,String> getFragmentParams(String url){
        HashMap<String, String> map = new HashMap<>();
        Uri uri = Uri.parse(url);
        String main = "";
        if(StringUtils.isNotBlank(uri.getFragment())) {
            String tmp = uri.getFragment ().trim ();
            String[] array = tmp .split ("[?]");
            if (tmp .length () > 1 && array.length > 1 && array[1] != null) {
                main = array[1];
            } else {
                return map;
            }
        } else {
            return map;
        }

        String[] array = main .split ("[&]");
        for(String pair : array) {
            String [] kv = pair.split ("[=]");
            if(kv.length > 1) {
                map.put (kv[0] , kv[1]);
            } else if (!kv[0].isEmpty()) {
                map.put (kv[0] , "");
            }
        }
            for (Map.Entry<String, String> stringStringEntry: map .entrySet ()) {
                Object key = stringStringEntry .getKey ();
                Object value = stringStringEntry .getValue ();
            }
        return map;
    }
}
