/*
 * Implements IExternalService with nothing to offer: no extra system info, and no ad view.
 */
package IxdaLor;

import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;

import com.dralerio.weapp.engine.export.IExternalService;

import java.util.Map;

public class NoOpExternalService implements IExternalService {

    @Override
    public Map<String, String> getExtraSystemInfo() {
        return null;
    }

    @Override
    public void createAdView(Context context, String s, ValueCallback<View> valueCallback) {
        // Delivers null at once on the calling thread, so callers get an answer without waiting.
        valueCallback.onReceiveValue(null);
    }
}
