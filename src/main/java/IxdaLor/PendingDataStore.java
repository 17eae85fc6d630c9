/*
 * Process-wide handoff of values by key: the first take of a key returns and removes its value, so
 * each stored value is delivered at most once.
 */
package IxdaLor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PendingDataStore {
    private static final Map<String, Object> store =
            Collections.synchronizedMap(new HashMap<String, Object>());

    public static Object takeValue(String key) {
        synchronized (store) {
            return store.remove(key);
        }
    }

    public static void putValue(String key, Object value) {
        synchronized (store) {
            store.put(key, value);
        }
    }
}
