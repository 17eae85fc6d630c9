/*
 * WebView client that fetches http and https GET requests itself with URLConnection, forwarding
 * the WebView's request headers. Responses with a resolvable text-like mime and a charset are read
 * fully into memory. JavaScript bodies are scanned for "weixin:", which sets jumpLocked. The
 * buffered body is then returned with the server's status and headers. Every other case, including
 * any exception, falls back to the superclass handling. The charset cache lastCharset is static,
 * so it is shared by all instances.
 */
package IxdaLor;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GuardWebViewClient extends WebViewClient {
    private static final String TAG = "GuardWebViewClient";
    // 缓存上次请求的charset
    private static String lastCharset;
    public static boolean shouldIntercept = true;
    /**
     * Becomes true once any JavaScript response handled by this instance contains "weixin:". Only
     * setJumpLocked clears it.
     */
    private boolean jumpLocked;

    public WebResourceResponse shouldInterceptRequest2(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme().trim();
        String method = request.getMethod();

        // Other schemes and non-GET methods skip the manual fetch and go straight to the
        // superclass at the end.
        if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                && method.equalsIgnoreCase("get")) {
            try {
                URL url = new URL(request.getUrl().toString());
                URLConnection urlConnection = url.openConnection();
                if (urlConnection == null) {
                    return super.shouldInterceptRequest(view, request);
                }
                // 设置request的header
                for (Map.Entry<String, String> entry : request.getRequestHeaders().entrySet()) {
                    // Copies the WebView's own headers so the server receives the same request the
                    // WebView would have sent.
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
                // 获取connection的Content Type
                String contentType = urlConnection.getContentType();

                // 获取请求的mime和charset
                String finalMime = getMime(contentType, url.toString());

                // Must follow getMime, because a header without a charset falls back to
                // lastCharset only for the JavaScript or text mime resolved there.
                String finalCharset = getCharset(finalMime, contentType);

                // The cast holds because only http and https URLs reach this point.
                int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();

                String responseMessage = ((HttpURLConnection) urlConnection).getResponseMessage();

                Set<String> headerKey = ((HttpURLConnection) urlConnection).getHeaderFields()
                        .keySet();
                // An empty mime, a null charset or a binary mime such as image/png makes this
                // client disconnect and return the default handling.
                if (!TextUtils.isEmpty(finalMime) && !TextUtils.isEmpty(finalCharset)
                            && !isBinaryRes(finalMime)) {
                    // injectIntercept returns a new response without status or headers, so both
                    // are copied onto it afterwards.
                    WebResourceResponse wr = injectIntercept(url.toString(), finalMime,
                                finalCharset, new WebResourceResponse(finalMime, finalCharset,
                                            ((HttpURLConnection) urlConnection).getInputStream()));
                     //返回状态码和reason phrase
                    wr.setStatusCodeAndReasonPhrase(responseCode, responseMessage);
                    //返回响应头
                    Map<String, String> header = new HashMap<>();
                    // Each header name is stored with the single value getHeaderField returns for
                    // it.
                    for (String key : headerKey) {
                        header.put(key, ((HttpURLConnection) urlConnection).getHeaderField(key));
                    }
                    wr.setResponseHeaders(header);
                    return wr;
                    } else {
                    ((HttpURLConnection) urlConnection).disconnect();
                    return super.shouldInterceptRequest(view, request);
                    }
                } catch (Exception e) {
                    // Network, cast or parsing failures are only printed, and control reaches the
                    // default handling below.
                    e.printStackTrace();
                }
            }
            return super.shouldInterceptRequest(view, request);
        }


    /**
     * 获取每次请求的字符集编码，contentType中没有charset时，js和text类型使用上次请求的charset
     *
     * @param finalMime       最后要使用的mime类型
     * @param contentTypeHead 请求的contenType
     * @return 最后要使用的字符集编码
     */
    private String getCharset(String finalMime, String contentTypeHead) {
        // For "text/html; charset=utf-8", values[1] is " charset=utf-8", so "utf-8" is cached and
        // returned. A bare "text/css" with "utf-8" cached returns "utf-8". A null header returns
        // null even when getMime guessed a type from the URL.
        if (contentTypeHead == null) {
            return null;
        }

        String charset = null;
        String[] values = contentTypeHead.split(";");
        if (values.length > 1) {
            String value = values[1];
            if (value.contains("=")) {
                // 获取该次请求的字符编码，缓存起来
                lastCharset = value.substring(value.indexOf("=") + 1);
                charset = lastCharset;
            }
        } else {
            // 如果为这些类型时，使用上次请求的编码
            if (finalMime != null && ("application/javascript".equals(finalMime)
                    || "application/x-javascript".equals(finalMime)
                    || finalMime.startsWith("text"))) {
                charset = lastCharset;
            }
        }

        return charset;
    }

    /**
     * 获取最终的mime<br/>
     * 会有不带contentType的情况，这个时候尝试从url上判断contenttype
     *
     * @param contentTypeHead 获取到的头部中的contentTypeHead
     * @param url             当前请求的url
     * @return 规范化后的mime
     */
    private String getMime(String contentTypeHead, String url) {
        // A header mime is cut at the first ';'. Without one, the URL suffix decides, and the "?"
        // variants cover query strings such as "app.js?v=2". An unknown suffix yields "", which
        // fails the empty check in the caller.
        String finalMime;
        String mime = contentTypeHead;
        if (StringUtils.isNotBlank(mime)) {
            finalMime = mime.split(";")[0];
        } else {
            if (url.contains(".js?") || url.endsWith(".js")) {
                finalMime = "application/javascript";
            } else if (url.contains(".css?") || url.endsWith(".css")) {
                finalMime = "text/css";
            } else if (url.contains(".html?") || url.endsWith(".html") || url.contains(".htm?")
                    || url.endsWith(".htm")) {
                finalMime = "text/html";
            } else {
                return "";
            }
        }
        return finalMime;
    }

    private WebResourceResponse injectIntercept(String url, String mime, String encoding, WebResourceResponse wr) {
        InputStream inputStream = wr.getData();

        InputStream finalInputStream = inputStream;
        try {
                // The whole body is buffered so it can be scanned and then replayed from memory.
                // For the scan it is decoded as UTF-8 whatever the encoding argument says.
                byte[] bytes = consumeInputStream(inputStream);
            if ("application/javascript".equals(mime) || "application/x-javascript".equals(mime)
                        || "text/javascript".equals(mime)) {
                    String s = new String(bytes, "UTF-8");
                    if (s.contains("weixin:")) {
                        setJumpLocked(true);
                    }
                }
                // consumeInputStream catches IOException itself and returns the bytes read so far,
                // so a broken read gives a truncated body here. If decoding throws first, the
                // original stream is passed on.
                finalInputStream = new ByteArrayInputStream(bytes);
            } catch (Exception e) {
            }

        // The caller's mime and encoding are reused; the status and headers are set by the caller.
        return new WebResourceResponse(mime, encoding, finalInputStream);

    }

    private boolean isBinaryRes(String mime) {
        // The checks are prefix tests. "text/html" and "application/json; charset=utf-8" count as
        // textual, while anything else, such as image/png, counts as binary.
        return !(mime.startsWith("application/javascript")
                || mime.startsWith("application/x-javascript")
                || mime.startsWith("application/json") || mime.startsWith("text"));
    }

    private byte[] consumeInputStream(InputStream inputStream) {
        // Reads 1 KB chunks until read returns -1, so the result holds the whole stream in memory.
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        int len = 0;
        byte[] buff = new byte[1024];
        try {
            // 循环读取，当达到末尾时，read返回-1
            while ((len = inputStream.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return os.toByteArray();
    }
    public boolean isJumpLocked() {
        return jumpLocked;
    }

    public void setJumpLocked(boolean jumpLocked) {
        this.jumpLocked = jumpLocked;
    }

}
