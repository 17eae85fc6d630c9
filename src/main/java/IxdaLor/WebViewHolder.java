package IxdaLor;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Pairs a WebView of type T with its containing layout V.
 */
public interface WebViewHolder<T extends WebView, V extends ViewGroup> {
    /**
     * @return The provided {@link  V} instance.
     */
    V getLayout();

    /**
     * @return The provided {@link  T} instance.
     */
    T getWeb();
}
