/*
 * Runs the getprop command and parses each output line of the form [key]: [value] into a map. It
 * also provides a filter that rejects short values and common status words.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SystemPropsReader {
    /**
     * Returns null if starting the process or reading its output fails. Lines that don't parse are
     * skipped, and a repeated key keeps its last value.
     */
    public static Map<String, String> readSystemProperties() {
        try {
            InputStream inputStream = Runtime.getRuntime().exec("getprop").getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            Map<String, String> systemProperties = new HashMap<String, String>(512);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                String[] keyValuePair = parseProperty(line);
                if (keyValuePair != null) {
                    systemProperties.put(keyValuePair[0], keyValuePair[1]);
                }
            }
            bufferedReader.close();
            return systemProperties;
        } catch (Throwable throwable) {
            LogUtil.logException(null, throwable);
            return null;
        }
    }

    private static String[] parseProperty(String propertyLine) {
        String[] emptyResult = null;
        if (TextUtils.isEmpty(propertyLine.trim())) {
            return emptyResult;
        }
        try {
            // The key sits between the first [ and ], and the value between the last pair, so
            // "[ro.x]: [abc]" gives ro.x and abc. A line without brackets makes substring throw,
            // and the line yields null.
            String key = propertyLine.substring(propertyLine.indexOf(91) + 1, propertyLine.indexOf(93));
            String value = propertyLine.substring(propertyLine.lastIndexOf(91) + 1, propertyLine.lastIndexOf(93));
            return new String[]{key, value};
        } catch (Exception e) {
            LogUtil.logException(null, e);
            return emptyResult;
        }
    }

    /**
     * Values of four characters or fewer, such as true or 1, and listed status words such as
     * running or default give false whatever the key is. The key is only checked for being
     * non-empty.
     */
    public static boolean isMeaningfulValue(String key, String value) {
        boolean isMeaningful = false;
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            try {
                if (value.length() <= 4) {
                    return isMeaningful;
                }
                return (("running".equalsIgnoreCase(value) || "stopped".equalsIgnoreCase(value) || "restarting".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value) || "unknown".equalsIgnoreCase(value) || "normal".equalsIgnoreCase(value) || "unknown".equalsIgnoreCase(value) || "default".equalsIgnoreCase(value)) ? isMeaningful : true);
            } catch (Exception e) {
                LogUtil.logException(null, e);
                return false;
            }
        }
        return isMeaningful;
    }
}
