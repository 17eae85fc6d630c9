/*
 * Supplies the mini-app engine with two host-side services: a feed ad view whose slot depends on
 * the page's activity name, and a string map of common parameters read from the host's content
 * provider. Ad views reach the engine only through the ValueCallback, either at once when the
 * loader already returns an ad or later on the main thread once loading finishes.
 */
package IxdaLor;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import c.l.a.AppBoxApplication;
import c.l.a.contentprovider.ApkContentProvider;

import com.lannevel.union.sdk.UnionFeedAd;
import com.dralerio.weapp.engine.export.IExternalService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdExternalService implements IExternalService {

    /**
     * Bound to the main looper, so an ad that finishes loading asynchronously is rendered and
     * handed over on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void createAdView(Context context, String activityName, final ValueCallback<View> callback) {
        int adSlotId = 103;

        // Only a non-blank name that contains news-feed in any letter case selects 1031:
        // "Pages/News-Feed/list" becomes 1031, while null or "home" keep 103.
        if (!StringUtils.isNotBlank(activityName) || !activityName.toLowerCase().contains("news-feed")) {
            adSlotId = 103;
        } else {
            adSlotId = 1031;
        }
        UnionFeedAd unionFeedAd = AdLoader.getInstance().loadExpressFeedAd(adSlotId, 1, 0, new UnionFeedAd.UnionFeedAdListener() {
            @Override
            public void onLoad(final List<UnionFeedAd> list) {
                // Null or empty results are dropped without calling back.
                if (list == null || list.size() == 0) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        View view = list.get(0).getView();
                        list.get(0).render();
                        callback.onReceiveValue(view);
                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }
        });

        // A non-null return is an ad that is already available, and it is delivered immediately on
        // the calling thread.
        if (unionFeedAd != null) {
            View view = unionFeedAd.getView();
            unionFeedAd.render();
            callback.onReceiveValue(view);
        }
    }

    @Override
    public Map<String, String> getExtraSystemInfo() {
        if (AppBoxApplication.getHostContext() != null) {
            // Returns null when the host context, the provider's Bundle or its key set is missing;
            // Bundle.getString yields null for non-String values.
            Bundle info = ProviderCaller.call(AppBoxApplication.getHostContext().getContentResolver(), Uri.parse(ApkContentProvider.CONTENT_URI), "method_get_comm_params", null, null);

            if (info != null) {
                Set<String> keySet = info.keySet();
                if (keySet != null) {
                    Map<String, String> arr = new HashMap<>();
                    for (String key : keySet) {
                        Log.d("getExtraSystemInfo", "key=" + key + "   value=" + info.getString(key));
                        arr.put(key, info.getString(key));
                    }

                    return arr;
                }
            }
        }

        return null;
    }
}
