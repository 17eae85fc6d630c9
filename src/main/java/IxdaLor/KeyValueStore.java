/*
 * Keeps string values by key in memory; a later put with the same key replaces the earlier value.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

public class KeyValueStore {

	private final String name;

	public KeyValueStore(String name) {
		this.name = name;
	}

	public void setEnabled(boolean enabled) {
	}

	private final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String key) {
		return values.get(key);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String, String> getValues() {
		return values;
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

}
