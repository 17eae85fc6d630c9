/*
 * Shows a web page with a title bar, both taken from the launching Intent: the "url" extra is
 * loaded into the WebView and the key_title extra becomes the title text.
 */
package c.l.a.views;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import c.l.a.R;

public class UniversalWebViewActivity extends AppBoxBaseActivity {
    private WebView webView;
    /**
     * Callers put the title under this key, while the URL is read from the literal "url" key.
     */
    public static final String key_title = "key_title";

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        setContentView(R.layout.universal_webview_activity);
        webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(url);
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getIntent().getStringExtra(key_title));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
