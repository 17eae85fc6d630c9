package c.l.a.views.x5webkit;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 内核的网页控件，详情页的网页从它派生
 */
public class X5BaseWebView extends WebView {

    public X5BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
