/*
 * Shows a news article in an embedded web view and reports how long and how far it was read.
 * loadDetails fills the bundled HTML template and loads it. When the page finishes, onPageLoaded
 * injects the JS bridge and pushes the article JSON through initLoadData. The page calls back
 * through prompt(); ChromeClient hands those calls to the bridge, which posts them to handler and
 * on to handleJsApi for image loading and open events. Attach, visibility and detach callbacks
 * share one EventTimer and the largest scroll offset, and on detach they send a reading event with
 * the time spent and the fraction scrolled.
 */
package c.l.a.feed.wyyl;

import IxdaLor.DateFormatUtils;
import IxdaLor.WebJsBridge;
import IxdaLor.JsRpcRequest;
import IxdaLor.StreamUtils;
import IxdaLor.ApiConfig;
import IxdaLor.ApiUrls;
import IxdaLor.FeedCallback;
import IxdaLor.DynamicFeedLoader;
import IxdaLor.DeviceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import c.l.a.AppBoxApplication;
import c.l.a.gson.FeedWyylDataEntry;
import c.l.a.presenters.FeedHelper;
import c.l.a.views.x5webkit.X5BaseWebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WyylDetailsWebView extends X5BaseWebView {
    /**
     * Set by loadDetails only when the entry is non-null; buildNewsDataJson, openImage and the
     * detach report all check it before use.
     */
    private FeedWyylDataEntry dataEntry;
    /**
     * Largest vertical offset seen, from this view's own scrolling or from an enclosing scroll
     * view via onNestedScrollViewScrolled; it never decreases, so the reported progress reflects
     * the deepest point reached.
     */
    public int mMaxScrollOffset = 0;
    private EventTimer timer;
    private FeedCallback callback;
    /**
     * Set by destroy; loadDetails and loadUrlSafely check it so nothing is loaded into a destroyed
     * view.
     */
    private boolean destroyed = false;
    /**
     * True while the view is hidden, so a second hide does not add the same interval twice and
     * detach knows not to count time since the last hide.
     */
    private boolean paused = false;
    private FeedHelper.FeedItem feedItem;

    /**
     * Receives messages posted by jsBridge after attach(handler, this); only what == 1000 is
     * handled, carrying a JsRpcRequest in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    JsRpcRequest request = (JsRpcRequest)msg.obj;
                    String s = "handlerJsApi->" + request.method;
                    handleJsApi(request);
                    break;
            }
        }
    };

    protected WebJsBridge jsBridge = new WebJsBridge();

    public WyylDetailsWebView(Context context) {
        this(context, null);
    }

    public WyylDetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        jsBridge.attach(handler, this);


        // On API levels 11 through 16, the three named JavaScript interfaces are removed from the
        // view; any exception there is printed and construction continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                removeJavascriptInterface("searchBoxJavaBridge_");
                removeJavascriptInterface("accessibility");
                removeJavascriptInterface("accessibilityTraversal");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 缓存策略
        settings.setAppCacheEnabled(true);
        // Content is never served from the HTTP cache, so each load fetches fresh resources even
        // though app cache is enabled.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 启用javascript
        settings.setJavaScriptEnabled(true);
        // Both clients hold only weak references, to the bridge and to this view.
        setWebChromeClient(new ChromeClient(jsBridge));
        setWebViewClient(new PageClient(this));
    }

    /**
     * Stores the callback and feed item first, so a later failure or the detach report can use
     * them even when newsinfo is null. A null entry reports error code 1; a template or fill
     * failure reports -1.
     */
    public void loadDetails(FeedWyylDataEntry newsinfo, FeedCallback feedCallback, FeedHelper.FeedItem feedItem) {
        callback = feedCallback;
        this.feedItem = feedItem;
        String s = "loadDetailsAndRelated newsinfo=" + newsinfo;
        if (newsinfo != null ) {
            dataEntry = newsinfo;
            try{
                // The stream is closed in the inner finally, even if reading fails.
                InputStream is = getContext().getAssets().open("html/index.html");
                String text;
                try {
                    text = StreamUtils.readString(is);
                } finally {
                    is.close();
                }

                FeedWyylDataEntry.DataBean bean = newsinfo.getData();
                // Title and source are HTML-escaped and become "base" when null; content is
                // inserted unescaped after processImages has swapped its img tags for index
                // markers.
                String result = text.replace("<--title-->", bean.getTitle() == null ? "base" : TextUtils.htmlEncode(bean.getTitle()))
                        .replace("<--src-->", bean.getSource() == null ? "base" : TextUtils.htmlEncode(bean.getSource()))
                        .replace("<--datetime-->", DateFormatUtils.format(newsinfo.getData().getPublishTime()))
                        .replace("<--content-->", processImages(newsinfo));

                String cssString = null;
                cssString = loadCustomCss();

                // When custom.less can't be read, the placeholder is replaced with itself, so it
                // stays in the page text.
                if (cssString == null) {
                    cssString = "<--customcss-->";
                }
                String psResult =  result.replace("<--customcss-->", cssString);

                if (!destroyed) {
                    // The asset base URL lets relative links in the template resolve to files
                    // under assets.
                    loadDataWithBaseURL("file:///android_asset/", psResult, "text/html", "utf-8", null);
                } else if (callback != null) {
                    callback.onError(-1, "webView is destory");
                }
            } catch (Exception e) {
                String s2 = e.getMessage();
                if (callback != null) {
                    callback.onError(-1, "content parse error");
                }
            }
        } else if (callback != null) {
            callback.onError(1, "没有获取到内容");
        }
    }

    /**
     * Replaces every img tag whose src is a quoted, space-free value with a numbered marker,
     * counting from 0 in document order. For example, "a<img src='x.jpg'>b<img src=\"y.png\">"
     * becomes "a${{0}}$b${{1}}$". Empty or null content returns "base".
     */
    private String processImages(FeedWyylDataEntry newsinfo) {
        if (TextUtils.isEmpty(newsinfo.getData().getContent())) {
            return "base";
        }
        Pattern p = Pattern.compile("<img[^>]*\\s+src\\s*=\\s*['\"][^\\s'\"]+['\"][^>]*>");
        Matcher m = p.matcher(newsinfo.getData().getContent());
        StringBuffer buf = new StringBuffer();
        int index = 0;
        while (m.find()) {
            // The backslashes stop appendReplacement from reading $ as a group reference, so a
            // literal $ is written.
            m.appendReplacement(buf, "\\${{" + index + "}}\\$");
            index++;
        }
        m.appendTail(buf);
        return buf.toString();
    }

    /**
     * Returns the stylesheet text, or null if opening or reading fails; close errors are ignored,
     * so in practice no IOException reaches the caller.
     */
    private String loadCustomCss() throws IOException {
        String result = null;
        InputStream is1 = null;
        try{
            is1 = getContext().getAssets().open("css/custom.less");
            result = StreamUtils.readString(is1);
        } catch (IOException e) {
            String s = e.getMessage();
            result = null;
        } finally {
            if (is1 != null) {
                try {
                    is1.close();
                } catch (IOException e) {
                    String s = e.getMessage();
                }
            }
        }
        return result;
    }

    static class PageClient extends WebViewClient {
        private WeakReference<WyylDetailsWebView> viewRef;

        public PageClient(WyylDetailsWebView view) {
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        /**
         * Runs the view's post-load setup and then notifies the callback; if the view has been
         * collected, nothing happens.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            WyylDetailsWebView wvBase = viewRef.get();
            if (null != wvBase) {
                wvBase.onPageLoaded(view, url);
                if (null != wvBase.callback) {
                    wvBase.callback.onLoadFinished();
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            if (null != this.timer) {
                timer.setStartTime(System.currentTimeMillis());
            }
            paused = false;
        } else {
            if (null != this.timer && !paused) {
                timer.setAccumulatedDuration(timer.getAccumulatedDuration() + System.currentTimeMillis() - timer.getStartTime());
                timer.setStartTime(System.currentTimeMillis());
            }
            paused = true;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (timer == null) {
            timer = new EventTimer(TimeUnit.MILLISECONDS);
        } else {
            timer.reset();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        mMaxScrollOffset = Math.max(mMaxScrollOffset, t);
    }

    /**
     * Lets an outer scroll container report its offset when the content scrolls there instead of
     * inside this view.
     */
    public void onNestedScrollViewScrolled(int x, int y) {
        mMaxScrollOffset = Math.max(mMaxScrollOffset, y);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        long cost;
        if (null == timer) {
            cost = 0;
        } else {
            // While hidden, the time since the last hide was already excluded, so moving the start
            // to now makes getDuration return just the accumulated total.
            if (paused) {
                timer.setStartTime(System.currentTimeMillis());
            }
            cost = timer.getDuration();
        }
        // 阅读进度
        double process = 0;
        int vScrollOffset = computeVerticalScrollOffset();

        vScrollOffset = Math.max(mMaxScrollOffset, vScrollOffset);

        int vScrollRange = computeVerticalScrollRange();

        int contentHeight = getContentHeight();

        int measuredHeight = getMeasuredHeight();

        // Progress is the bottom of the furthest visible area over the scroll range. For example,
        // offset 1000 with height 800 over range 3600 gives 0.5; it stays 0 when range or content
        // height is zero.
        if (vScrollRange > 0 && contentHeight > 0) {
            process = (vScrollOffset + measuredHeight) * 1.0 / vScrollRange;
        }

        if  (process > 1) process = 1;

        // The event is sent only when both an article and a feed item were supplied to
        // loadDetails.
        if (dataEntry != null && feedItem != null) {
            feedItem.cost = cost;
            feedItem.process = process;
            String ftStr = FeedHelper.FeedItem.toString(feedItem);

            DynamicFeedLoader.getInstance().trackNewsEvent(AppBoxApplication.getHostContext(), ftStr, 2);
        }

        timer = null;
        callback = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        destroyed = true;
        // The bridge is detached after the superclass destroy, so no further JS calls reach
        // handler.
        if (null != jsBridge) {
            jsBridge.detach();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Order matters: images are unblocked and the bridge is injected before initLoadData runs, so
     * the page can call back as soon as it starts.
     */
    public void onPageLoaded(WebView view, String url) {
        view.getSettings().setBlockNetworkImage(false);
        if (null != jsBridge) {
            jsBridge.inject(view.getContext());
        }

        initLoadData2();
    }

    /**
     * Returns null when no article is loaded. A JSONException stops filling but still returns the
     * object built so far. imgs is added only for a non-empty list, with width, height and url per
     * entry.
     */
    private JSONObject buildNewsDataJson() {
        JSONObject newsDetailsObject = null;
        if (dataEntry != null) {
            newsDetailsObject = new JSONObject();
            FeedWyylDataEntry.DataBean data = dataEntry.getData();
            try {
                newsDetailsObject.put("category", "");
                newsDetailsObject.put("content", data.getContent());
                newsDetailsObject.put("infoId", data.getInfoId());
                newsDetailsObject.put("infoType", data.getInfoType());
                newsDetailsObject.put("publishTime", data.getPublishTime());
                newsDetailsObject.put("source", data.getSource());
                newsDetailsObject.put("sourceLink", data.getSourceLink());
                newsDetailsObject.put("summary", data.getSummary());
                newsDetailsObject.put("title", data.getTitle());

                if (data.getImgs() != null && data.getImgs().size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    int size = data.getImgs().size();
                    for (int i = 0; i < size; i++) {
                        FeedWyylDataEntry.DataBean.ImgsBean imgsBean = data.getImgs().get(i);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("width", imgsBean.getWidth());
                        jsonObject.put("height", imgsBean.getHeight());
                        jsonObject.put("url", imgsBean.getUrl());
                        jsonArray.put(jsonObject);
                    }
                    newsDetailsObject.put("imgs", jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newsDetailsObject;
    }

    /**
     * Builds the page's start-up argument: app info, article data, producer, host and display
     * flags with related items hidden and platform [0, 1]. Every path, including a JSON or other
     * exception, calls initLoadData with whatever was built up to that point.
     */
    protected void initLoadData2() {
        JSONObject jsonParam = new JSONObject();
        try {
            try {
                //app info
                JSONObject appInfo = new JSONObject();
                appInfo.put("appkey", ApiConfig.APP_KEY);
                appInfo.put("appsecret", ApiConfig.APP_SECRET);
                appInfo.put("deviceid", DeviceUtils.getDeviceId(getContext()));
                jsonParam.put("appInfo", appInfo);

                //news data
                jsonParam.put("newsData", buildNewsDataJson());

                //outter params
                if (dataEntry != null && dataEntry.getData() != null) {
                    jsonParam.put("producer", dataEntry.getData().getProducer());
                }
                jsonParam.put("host", ApiUrls.HOST);
                JSONObject uiState = new JSONObject();
                uiState.put("showRelated", 0);
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(0);
                jsonArray.put(1);
                uiState.put("platform", jsonArray);
                jsonParam.put("showControl", uiState);

            } catch (JSONException e) {
                loadUrlSafely("javascript:initLoadData(" + jsonParam + ")");
                return;
            }
        } catch (Exception e) {
            loadUrlSafely("javascript:initLoadData(" + jsonParam + ")");
            return;
        }
        loadUrlSafely("javascript:initLoadData(" + jsonParam + ")");
    }

    /**
     * Every script call from this class goes through here, so none runs on a destroyed view.
     */
    private void loadUrlSafely(String url) {
        if (!isDestroyed()) {
            loadUrl(url);
        }
    }

    /**
     * Dispatches a bridge call by method name with params parsed as a JSON object. Unknown names
     * do nothing, and any exception, such as unparsable params, is silently dropped.
     */
    public void handleJsApi(JsRpcRequest request) {
        try {
            String method = request.method;
            JSONObject json = new JSONObject(request.params);
            switch (method) {
                case "onInitFinished":
                    notifyInitFinished();
                    break;
                case "openImage":
                    openImage(json.optInt("index"), json.optString("src") );
                    break;
                case "loadImage":
                    loadImage(json.optInt("index"), json.optString("src") );
                    break;
            }
        } catch (Exception e) {
        }
    }

    public void notifyInitFinished() {
        if (callback != null) {
            callback.onLoadFinished();
        }
    }

    /**
     * Passes the clicked index and src together with the article's full image list, so the
     * receiver can page through all images.
     */
    public void openImage(int index, String src) {
        if (callback != null && dataEntry != null) {
            callback.onOpenImage(index, src, dataEntry.getData().getImgs());
        }
    }

    /**
     * Downloads the image to a local file and tells the page by index: loadLocalPath(index,
     * 'path', true) on success, loadImageError(index) on failure. The listener returns false in
     * both cases, so Glide still delivers the result to the target.
     */
    public void loadImage(int index, String src) {
        ApiUrls.logUrl("loadImage", "index="+index+"   src="+src);
        Glide.with(getContext()).asFile().load(src).listener(new RequestListener<File>() {
            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                String s = "图片获取失败->" + e.getMessage();
                loadUrlSafely("javascript:loadImageError("+ index +")");
                return false;
            }
        }).into(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                String s = "图片获取成功->" + resource.getAbsolutePath();
                loadUrlSafely("javascript:loadLocalPath("+ index + ", '" + resource.getAbsolutePath() + "' , true)");
            }
        });
    }

    static class ChromeClient extends WebChromeClient {
        private WeakReference<WebJsBridge> bridgeRef;

        public ChromeClient(WebJsBridge jsBridge) {
            bridgeRef = new WeakReference(jsBridge);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            WebJsBridge webJsBridge = bridgeRef.get();
            if (null != webJsBridge) {
                if (webJsBridge.handleUrl(message)) {
                    result.confirm();
                    return true;
                }
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * Measures visible time in milliseconds from startTime plus accumulatedDuration; the owning
     * view moves startTime and adds to the total as visibility changes.
     */
    public static class EventTimer {
        /**
         * occurTime is set on creation and reset and only read by toString.
         */
        private long occurTime = System.currentTimeMillis();
        private long startTime = System.currentTimeMillis();
        private long accumulatedDuration;
        private final TimeUnit timeUnit;

        EventTimer(TimeUnit timeUnit) {
            this.timeUnit = timeUnit;
            this.accumulatedDuration = 0;
        }

        public void reset() {
            occurTime = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
            accumulatedDuration = 0;
        }

        /**
         * Counts the open segment since startTime plus the banked total, converted to timeUnit. A
         * negative result, possible if the clock moves backwards, is clamped to 0.
         */
        long getDuration() {
            long d = this.timeUnit.convert((System.currentTimeMillis() - this.startTime) + this.accumulatedDuration, TimeUnit.MILLISECONDS);
            if (d < 0) {
                return 0;
            }
            return d;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getAccumulatedDuration() {
            return accumulatedDuration;
        }


        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }

        @Override
        public String toString() {
            return "\"EventTimer\":{" +
                    "\"timeUnit\":" + this.timeUnit +
                    ", \"occurTime\":" + this.occurTime +
                    ", \"startTime\":" + this.startTime +
                    ", \"eventAccumulatedDuration\":" + this.accumulatedDuration
                    + "}";
        }
    }
}
