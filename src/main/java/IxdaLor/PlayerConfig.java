/*
 * Holds player settings read from JSON. Each key may be left out, and then its value comes from
 * the previous config, or from a fixed default when there is none.
 */
package IxdaLor;

import org.json.JSONObject;

public class PlayerConfig {
    public String playUrl;
    public int mode;
    public boolean autoplay;
    public boolean muted;
    public boolean needEvent;
    public boolean debug;
    public float minCache;
    public float maxCache;
    public boolean backgroundMute;
    public String orientation;
    public String objectFit;
    public String soundMode;

    /**
     * Example: with a prev where muted is true, {"autoplay":true} gives autoplay true and keeps
     * muted true. With prev null the defaults are "" for playUrl, 0, false, true for
     * backgroundMute, 1 for both caches, and "speaker".
     */
    public static PlayerConfig parse(JSONObject json, PlayerConfig prev) {
        PlayerConfig config = new PlayerConfig();
        config.playUrl = json.optString("playUrl", null == prev ? "" : prev.playUrl);
        config.mode = json.optInt("mode", null == prev ? 0 : prev.mode);
        config.autoplay = json.optBoolean("autoplay", null == prev ? false : prev.autoplay);
        config.muted = json.optBoolean("muted", null == prev ? false : prev.muted);
        config.orientation = json.optString("orientation", null == prev ? null : prev.orientation);
        config.objectFit = json.optString("objectFit", null == prev ? null : prev.objectFit);
        config.backgroundMute = json.optBoolean("backgroundMute", null == prev ? true : prev.backgroundMute);
        // The cache values are read as doubles and narrowed to float.
        config.minCache = (float) json.optDouble("minCache", null == prev ? 1 : prev.minCache);
        config.maxCache = (float) json.optDouble("maxCache", null == prev ? 1 : prev.maxCache);
        config.needEvent = json.optBoolean("needEvent", null == prev ? false : prev.needEvent);
        config.debug = json.optBoolean("debug", null == prev ? false : prev.debug);
        config.soundMode = json.optString("soundMode", null == prev ? "speaker" : prev.soundMode);
        return config;
    }
}
