/*
 * Single callback receiving a WebView and its new load-progress value.
 */
package IxdaLor;

import android.webkit.WebView;

public interface WebProgressListener {

    void onProgressChanged(WebView view, int newProgress);
}
