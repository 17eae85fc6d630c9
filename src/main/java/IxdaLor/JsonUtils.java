package IxdaLor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * One shared Gson; each parse returns null for text that is not the expected JSON.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    public static Gson getInstance() {
        return gson;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJsonByType(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }
}
