package IxdaLor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the engine's frame script (the WeixinJSBridge that app-service.js calls) from the app's
 * assets once and keeps it.
 */
public class FrameScriptLoader {

    private static final String TAG = "wi";
    private static final String FRAME_SCRIPT = "weapp/service.js";
    private static final FrameScriptLoader INSTANCE = new FrameScriptLoader();

    private String frameScript;

    public static FrameScriptLoader getInstance() {
        return INSTANCE;
    }

    public synchronized String loadFrameScript(Context context) {
        if (frameScript == null) {
            try (InputStream in = context.getAssets().open(FRAME_SCRIPT)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                frameScript = out.toString("UTF-8");
            } catch (Exception e) {
                Logger.error(TAG, e);
                return "";
            }
        }
        return frameScript;
    }
}
