/*
 * Answers a synchronous file-info request: resolvePath picks the first non-empty path argument,
 * the store path is resolved to a real file, and its permission bits, size and times are returned
 * through buildResult. A missing path or a missing file gives a fail result instead.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * sync: 获取文件信息
 */
public class StatSync extends SyncJsApi {

    public StatSync() {
        init("statSync", 387);
    }

    @Override
    public String invokeSyncApp(ServiceWebView context, JSONObject args) {
        String filePath = resolvePath(args);

        if (TextUtils.isEmpty(filePath)) {
            return buildResult("fail no path", null);
        }

        String realPath = context.getInterfaceManager().getInterfaceManager().resolveStorePath(filePath);
        File f = new File(realPath);
        if (!f.exists()) {
            return buildResult("fail file not exists", null);
        }

        Map<String, Object> data = new HashMap<>();
        // Bit 1 marks readable and bit 2 writable, so a file that can be read and written gives
        // mode 3.
        int mode = 0;
        if (f.canRead()) {
            mode = mode | 1;
        }
        if (f.canWrite()) {
            mode = mode | 2;
        }
        data.put("mode", mode);
        data.put("size", f.length());
        // Both times come from lastModified, so they are always equal.
        data.put("lastAccessedTime", f.lastModified());
        data.put("lastModifiedTime", f.lastModified());
        return buildResult("ok", data);
    }

    /**
     * Keys are tried in the order filePath, dirPath, path. An empty value counts as missing, and
     * null is returned when all three are empty.
     */
    protected String resolvePath(JSONObject args) {
        String filePath = args.optString("filePath", null);
        if (TextUtils.isEmpty(filePath)) {
            filePath = args.optString("dirPath", null);
        }
        if (TextUtils.isEmpty(filePath)) {
            filePath = args.optString("path", null);
        }
        return filePath;
    }
}
