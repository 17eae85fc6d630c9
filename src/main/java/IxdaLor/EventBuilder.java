/*
 * Builds a named event: the constructor formats the name from format and args with String.format,
 * and put adds a parameter and returns the builder so calls can chain.
 */
package IxdaLor;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {
	public final String name;
	public final Map<String, Object> params = new HashMap<String, Object>();

	public EventBuilder(String format, Object... args) {
		name = String.format(format, args);
	}

	public final EventBuilder put(String key, Object value) {
		params.put(key, value);
		return this;
	}

}
