/*
 * Opens a mini-app package stored either as a directory of files or as one packed file with an
 * index of named entries. open checks its arguments. Then, on the instance's single-thread
 * executor, it builds the index for packed files, reads /app-config.json into an AppConfig, sends
 * start and end tracking events and posts the package to the callback on the main thread. readPage
 * serves bytes from either layout, and readPageAsync uses the same executor, so its reads run
 * after parsing. AppConfig adds launch and runtime fields to the config and merges global window
 * settings into per-page ones.
 */
package IxdaLor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.dralerio.weapp.engine.WeAppTracker;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WxAppPackage {
    static final String TAG = "uo";
    String appId;
    AppConfig config;
    /**
     * True when pkgPath is a directory; readPage and containsPage then use the file system instead
     * of entries.
     */
    boolean unpacked;
    /**
     * Maps each entry name to its offset and size inside the packed file; it stays empty for a
     * directory package.
     */
    Map<String, PackageEntry> entries;
    String pkgPath;
    /**
     * One thread runs the parse task and every readPageAsync in the order they were submitted.
     */
    private ExecutorService executor;

    /**
     * Private, so instances come only from open. An empty appId or pkgPath, or a path that doesn't
     * exist, throws IllegalArgumentException on the caller's thread before any background work
     * starts.
     */
    private WxAppPackage(String appId, String pkgPath) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not empty");
        } else if (TextUtils.isEmpty(pkgPath)) {
            throw new IllegalArgumentException("pkgPath can not empty");
        } else if (!new File(pkgPath).exists()) {
            throw new IllegalArgumentException("package file not exists, pkgPath:" + pkgPath);
        } else {
            WeAppImageLoaderHolder.setVideoProtocol(null);
            this.appId = appId;
            this.pkgPath = pkgPath;
            entries = new HashMap<>();
            executor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * Returns at once, and the callback later gets the package on the main thread even if parsing
     * failed, so check isReady. intent must be non-null because its extras are read for both
     * tracking events.
     */
    public static void open(String appId, String pkgPath, final Intent intent, final ValueCallback<WxAppPackage> callback) {
        final WxAppPackage wxApp = new WxAppPackage(appId, pkgPath);
        wxApp.executor.execute(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile raf;
                long startTime = System.currentTimeMillis();
                Logger.debugFormatted(TAG, "parse package[%s] start, time:%s", wxApp.appId, startTime);
                Map<String, String> map = new HashMap<>();
                map.put("app_id", wxApp.appId);
                // status 0 marks the start event; the end event, sent under the same name, carries
                // 1 or -1.
                map.put("status", "0");
                map.put("mode", intent.getStringExtra("start_mode"));
                map.put("start_from", intent.getStringExtra("start_from"));
                map.put("extend_attr2", intent.getStringExtra("session_id"));
                map.put("extend_attr3", intent.getStringExtra("session_pause"));
                WeAppTracker.onEvent("b_minapp_parse", map);
                wxApp.unpacked = new File(wxApp.pkgPath).isDirectory();
                if (wxApp.unpacked) {
                    raf = null;
                } else {
                    wxApp.entries.clear();
                    raf = null;

                    // Index: entry count at offset 14, then name length, name, offset and size per entry
                    try {
                        raf = new RandomAccessFile(wxApp.pkgPath, "r");
                        // readInt reads four big-endian bytes, so each entry takes 12 bytes plus
                        // its name: one named /app-config.json (16 bytes) uses 28.
                        raf.seek(14L);
                        int entryCount = raf.readInt();

                        for (int i = 0; i < entryCount; ++i) {
                            PackageEntry entry = new PackageEntry();
                            int nameLength = raf.readInt();
                            byte[] entryName = new byte[nameLength];
                            raf.read(entryName);
                            // The name is decoded with the platform default charset and must
                            // exactly match the path later passed to readPage, leading slash
                            // included.
                            entry.name = new String(entryName);
                            entry.offset = raf.readInt();
                            entry.size = raf.readInt();
                            // If a name repeats, the later entry replaces the earlier one in the
                            // map.
                            wxApp.entries.put(entry.name, entry);
                        }
                    } catch (Exception ex) {
                        // Any failure drops the whole index instead of keeping part of it. isReady
                        // is then false and readPage returns empty arrays.
                        wxApp.entries.clear();
                        Logger.error(TAG, "parse package exception", ex);
                    } finally {
                        if (raf != null) {
                            try {
                                raf.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }

                // A missing or unreadable config file yields an empty array and so an empty
                // string. AppConfig then holds an empty object and isReady is false.
                wxApp.config = new AppConfig(new String(wxApp.readPage("/app-config.json")), intent);
                long endTime = System.currentTimeMillis();
                Logger.debugFormatted(TAG, "parse package[%s] end, time:%s, consume:%s", wxApp.appId, endTime, endTime - startTime);
                Map<String, String> endMap = new HashMap<>();
                endMap.put("app_id", wxApp.appId);
                endMap.put("status", wxApp.entries.isEmpty() ? "-1" : "1");
                endMap.put("duration", String.valueOf(endTime - startTime));
                endMap.put("mode", intent.getStringExtra("start_mode"));
                endMap.put("start_from", intent.getStringExtra("start_from"));
                endMap.put("extend_attr2", intent.getStringExtra("session_id"));
                endMap.put("extend_attr3", intent.getStringExtra("session_pause"));
                WeAppTracker.onEvent("b_minapp_parse", endMap);
                // The callback is posted to the main thread; a null callback is skipped.
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onReceiveValue(wxApp);
                        }

                    }
                });
            }
        });
    }

    /**
     * Queued behind earlier work on the executor, including open's parse task, so the read sees
     * the finished index. The bytes, empty on failure, reach the callback on the main thread.
     */
    public void readPageAsync(final String path, final ValueCallback<byte[]> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] content = readPage(path);
                MainThreadPoster.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onReceiveValue(content);
                        }

                    }
                });
            }
        });
    }

    public boolean isReady() {
        // A packed file needs a non-empty index and a directory needs none; both need a non-empty
        // config. For example, a directory without app-config.json gets an empty config and
        // returns false.
        return (!entries.isEmpty() || unpacked) && config != null && !config.isEmpty();
    }

    public boolean containsPage(String pagePath) {
        if (unpacked) {
            // In directory mode the path is joined to pkgPath and must name an existing regular
            // file. Packed mode looks the path up as an exact key.
            return new File(pkgPath, pagePath).isFile();
        }
        return entries.get(pagePath) != null;
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns one file's bytes from the package. If the file is missing, lies outside the package
     * directory or fails to read, it returns an empty array, never null.
     */
    public byte[] readPage(String path) {
        if (unpacked) {
            FileInputStream input = null;
            ByteArrayOutputStream baos = null;
            try {
                File pageFile = new File(pkgPath, path);
                // Canonical paths resolve .. and links, so a path such as ../other/file that ends
                // up outside pkgPath is refused.
                if (!isInsideDirectory(new File(pkgPath), pageFile)) {
                    Logger.error(TAG, "path outside package directory: " + path);
                    return new byte[0];
                }
                input = new FileInputStream(pageFile);
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];

                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }

                    baos.write(buffer, 0, read);
                }

                return baos.toByteArray();
            } catch (Exception ex) {
                Logger.error(TAG, String.format("read pagePath[%s] content exception", path), ex);
                return new byte[0];
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }

                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                    }
                }

            }
        } else {
            PackageEntry entry = this.entries.get(path);
            // Packed mode has no file-system fallback: a name absent from the index returns an
            // empty array.
            if (entry == null) {
                Logger.error(TAG, "path not found in wxapkg: " + path);
                return new byte[0];
            } else {
                RandomAccessFile raf = null;
                try {
                    raf = new RandomAccessFile(this.pkgPath, "r");
                    // offset is an absolute position in the file and size is a byte count, both
                    // taken straight from the index.
                    raf.seek((long) entry.offset);
                    byte[] content = new byte[entry.size];
                    raf.read(content);
                    return content;
                } catch (Exception ex) {
                    Logger.error(TAG, String.format("read pagePath[%s] content exception", path), ex);
                    return new byte[0];
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Adding the separator before the prefix test stops a sibling such as /data/pkg2/a from
     * counting as inside /data/pkg. getCanonicalPath may throw IOException, which readPage's catch
     * turns into an empty result.
     */
    private static boolean isInsideDirectory(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public String getRootPath() {
        return "";
    }

    public JSONObject getPageConfig(String pagePath) {
        return config.getPageWindow(pagePath);
    }

    public String getEntryPath() {
        return "";
    }

    /**
     * Returns the live JSON held by AppConfig, so getConfig, getPages and any caller that edits it
     * share one object.
     */
    public JSONObject getAppConfig() {
        return config.getConfig();
    }

    public JSONObject getConfig() {
        return getAppConfig();
    }

    public JSONObject getPages() {
        return getAppConfig();
    }

    public String getVersion() {
        // A missing key gives an empty string. initConfig fills in clientVersion whenever the
        // config text was non-empty.
        return config.getConfig().optString("version", "");
    }

    public String getSdkVersion() {
        return config.getConfig().optString("clientVersion", "");
    }

    public byte[] readBytes(String path) {
        return readPage(path);
    }

    public boolean hasPackageFile(String path) {
        return containsPage(path);
    }

    public byte[] readPackageFile(String path) {
        return readPage(path);
    }

    public int getBackgroundColor() {
        JSONObject globalWindow = config.getGlobalWindow();
        // A missing backgroundColor falls back to #ffffff before normalizing; Color.parseColor
        // throws IllegalArgumentException on text it can't parse.
        return Color.parseColor(ColorUtils.normalizeColor(globalWindow.optString("backgroundColor", "#ffffff")));
    }

    public int getNavigationBarColor() {
        JSONObject globalWindow = config.getGlobalWindow();
        return Color.parseColor(ColorUtils.normalizeColor(globalWindow.optString("navigationBarBackgroundColor", "#ffffff")));
    }

    /**
     * One file in the packed package: its name plus its byte offset and length, both read from the
     * index as 32-bit ints.
     */
    static class PackageEntry {
        String name;
        int offset;
        int size;

        private PackageEntry() {
        }

    }

    /**
     * Holds the app config as JSON and caches the global window object taken from it.
     */
    static class AppConfig {
        JSONObject config;
        JSONObject globalWindow;

        AppConfig(String oldConfig, Intent appLaunchInfo) {
            // Empty text gives an empty object and skips initConfig, so isEmpty is true. Text that
            // fails to parse is replaced by an empty object but still goes through initConfig, so
            // isEmpty is false.
            if (!TextUtils.isEmpty(oldConfig)) {
                try {
                    config = new JSONObject(oldConfig);
                    config.put("platform", "android");
                } catch (JSONException ex) {
                    Logger.error(TAG, "Failed to parse app config", ex);
                    config = new JSONObject();
                }

                initConfig(appLaunchInfo);
            } else {
                config = new JSONObject();
            }
        }

        /**
         * Builds the window settings for one page. It drops any query, creates missing page, path
         * and window nodes in config, then fills in global window values the page leaves unset.
         */
        JSONObject getPageWindow(String pagePath) {
            if (TextUtils.isEmpty(pagePath)) {
                return new JSONObject();
            }

            int index = pagePath.indexOf("?");
            // index > 0 keeps a path starting with ? whole, while pages/a?x=1 becomes pages/a.
            if (index > 0) {
                pagePath = pagePath.substring(0, index);
            }

            {
                JSONObject pageObject = config.optJSONObject("page");
                if (pageObject == null) {
                    pageObject = new JSONObject();
                    try {
                        config.put("page", pageObject);
                    } catch (JSONException e) {
                        Logger.warn(TAG, "put 'page' node to config exception");
                    }
                }

                // Nodes created here are stored in config, so a later call for the same path gets
                // the same object back, merged values included.
                JSONObject pathObject = pageObject.optJSONObject(pagePath);
                if (pathObject == null) {
                    pathObject = new JSONObject();
                    try {
                        pageObject.put(pagePath, pathObject);
                    } catch (JSONException e) {
                        Logger.warn(TAG, String.format("put '%s' node to 'page' node config exception", pagePath));
                    }

                }

                JSONObject windowObject = pathObject.optJSONObject("window");
                if (windowObject == null) {
                    windowObject = new JSONObject();
                    try {
                        pathObject.put("window", windowObject);
                    } catch (JSONException e) {
                        Logger.warn(TAG, String.format("put 'window' node to '%s' node config exception", pagePath));
                    }

                }

                JSONObject winObject2 = getGlobalWindow();
                if (winObject2 != null) {
                    for (Iterator<String> iterator = winObject2.keys(); iterator.hasNext(); ) {
                        String next = iterator.next();
                        // isNull is true for a missing key or a JSON null, so page values win.
                        // With global {backgroundColor: #000} and an empty page window, the result
                        // holds #000.
                        if (windowObject.isNull(next)) {
                            try {
                                windowObject.put(next, winObject2.get(next));
                            } catch (JSONException ignored) {
                            }
                        }
                    }
                }

                return windowObject;
            }
        }

        /**
         * Writes fixed runtime fields and launch info into config, replacing same-named values
         * from the package; a JSONException skips the puts that remain.
         */
        public final void initConfig(Intent intent) {
            try {
                config.put("appType", 1);
                config.put("debug", false);

                {
                    config.put("downloadDomain", new JSONArray());
                }

                config.put("platform", "android");
                config.put("clientVersion", "6.7.2");
                config.put("nativeBufferEnabled", false);
                config.put("system", "Android "+ Build.VERSION.RELEASE);

                {
                    JSONObject appLaunchInfo = new JSONObject();
                    appLaunchInfo.put("scene", 1024);
                    // The launch path comes from the pagepath extra, else from the config's
                    // entryPagePath, else it is empty.
                    String path = intent.getStringExtra("pagepath");
                    if (TextUtils.isEmpty(path)) {
                        path = config.optString("entryPagePath", "");
                    }

                    JSONObject query = new JSONObject();
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            int index = path.indexOf("?");
                            // Splits off a query after a ? that isn't the first character.
                            // pages/a?x=1&y&z=2=3 gives path pages/a and query {x:"1", z:"2"}: y
                            // has no value and is dropped, and only the text between the first and
                            // second = is kept. Values are not URL-decoded.
                            if (index > 0) {
                                String qs = path.substring(index + 1);
                                path = path.substring(0, index);

                                String[] pairs = qs.split("&");
                                if (pairs != null) {
                                    for (String s : pairs) {
                                        String[] keyValue = s.split("=");
                                        if (keyValue.length > 1) {
                                            query.put(keyValue[0], keyValue[1]);
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    appLaunchInfo.put("path", path);
                    appLaunchInfo.put("query", query);
                    appLaunchInfo.put("topBarStatus", false
                    );
                    appLaunchInfo.put("referrerInfo", new JSONObject()
                    );
                    appLaunchInfo.put("shareInfo", "shareInfo"
                    );
                    appLaunchInfo.put("isSticky", false
                    );

                    JSONObject wxAppInfo = new JSONObject();

                    try {
                        wxAppInfo.put("template", new JSONArray());
                    } catch (Exception ignored) {
                    }

                    wxAppInfo.put("maxRequestConcurrent", 10);
                    wxAppInfo.put("maxUploadConcurrent", 10);
                    wxAppInfo.put("maxDownloadConcurrent", 10);
                    wxAppInfo.put("maxWebsocketConnect", 10);
                    wxAppInfo.put("maxWorkerConcurrent", 10);

                    config.put("appLaunchInfo", appLaunchInfo
                    );

                    config.put("wxAppInfo", wxAppInfo
                    );

                    config.put("isPluginMiniProgram", true
                    );

                    JSONObject env = new JSONObject();
                    env.put("USER_DATA_PATH", "wxfile://usr");
                    config.put("env", env);

                    config.put("appContactInfo", new JSONObject()
                    );

                    config.put("accountInfo", "accountInfo"
                    );
                    config.put("envVersion", "6.7.2"
                    );
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        boolean isEmpty() {
            return config == null || config.length() <= 0;
        }

        JSONObject getConfig() {
            return config;
        }

        /**
         * Resolved once from global.window and cached, so later changes to config don't reach it.
         * When absent, an empty object is cached but not written back into config.
         */
        JSONObject getGlobalWindow() {
            if (globalWindow != null) {
                return globalWindow;
            }

            JSONObject globalObject = config.optJSONObject("global");
            if (globalObject != null) {
                globalWindow = globalObject.optJSONObject("window");
            }

            if (globalWindow == null) {
                globalWindow = new JSONObject();
            }

            return globalWindow;
        }
    }
}
