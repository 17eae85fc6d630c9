/*
 * Finds a MIME type for a URL or path from its file extension. A fixed table is checked first, and
 * only extensions missing from it are passed to the platform MimeTypeMap, so the table's entries
 * win over the platform's answer for the same extension.
 */
package IxdaLor;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeUtil {

    /**
     * Keys are lower-case extensions without the leading dot, filled once in the static block and
     * only read afterwards.
     */
    private static Map<String, String> mimeTypes = new HashMap<>();

    static {
        mimeTypes.put("3gp", "video/3gpp");
        mimeTypes.put("apk", "application/vnd.android.package-archive");
        mimeTypes.put("asf", "video/x-ms-asf");
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("bin", "application/octet-stream");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("c", "text/plain");
        mimeTypes.put("class", "application/octet-stream");
        mimeTypes.put("conf", "text/plain");
        mimeTypes.put("cpp", "text/plain");
        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("exe", "application/octet-stream");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("gtar", "application/x-gtar");
        mimeTypes.put("gz", "application/x-gzip");
        mimeTypes.put("h", "text/plain");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("html", "text/html");
        mimeTypes.put("jar", "application/java-archive");
        mimeTypes.put("java", "text/plain");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("js", "application/x-javascript");
        mimeTypes.put("log", "text/plain");
        mimeTypes.put("m3u", "audio/x-mpegurl");
        mimeTypes.put("m4a", "audio/mp4a-latm");
        mimeTypes.put("m4b", "audio/mp4a-latm");
        mimeTypes.put("m4p", "audio/mp4a-latm");
        mimeTypes.put("m4u", "video/vnd.mpegurl");
        mimeTypes.put("m4v", "video/x-m4v");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("mp2", "audio/x-mpeg");
        mimeTypes.put("mp3", "audio/x-mpeg");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mpc", "application/vnd.mpohun.certificate");
        mimeTypes.put("mpe", "video/mpeg");
        mimeTypes.put("mpeg", "video/mpeg");
        mimeTypes.put("mpg", "video/mpeg");
        mimeTypes.put("mpg4", "video/mp4");
        mimeTypes.put("mpga", "audio/mpeg");
        mimeTypes.put("msg", "application/vnd.ms-outlook");
        mimeTypes.put("ogg", "audio/ogg");
        mimeTypes.put("pdf", "application/pdf");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("pps", "application/vnd.ms-powerpoint");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");
        mimeTypes.put("prop", "text/plain");
        mimeTypes.put("rar", "application/x-rar-compressed");
        mimeTypes.put("rc", "text/plain");
        mimeTypes.put("rmvb", "audio/x-pn-realaudio");
        mimeTypes.put("rtf", "application/rtf");
        mimeTypes.put("sh", "text/plain");
        mimeTypes.put("tar", "application/x-tar");
        mimeTypes.put("tgz", "application/x-compressed");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("wma", "audio/x-ms-wma");
        mimeTypes.put("wmv", "audio/x-ms-wmv");
        mimeTypes.put("wps", "application/vnd.ms-works");
        mimeTypes.put("xml", "text/plain");
        mimeTypes.put("z", "application/x-compress");
        mimeTypes.put("zip", "application/zip");
        mimeTypes.put("", "*/*");
    }

    /**
     * Example: "files/song.mp3?x=1" yields the extension "mp3", which the table maps to
     * "audio/x-mpeg". An extension the table lacks, such as "JPG" in upper case, goes to
     * MimeTypeMap, and the result is null when neither source knows it.
     */
    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = mimeTypes.get(ext);
        // isEmpty covers both an absent key and a stored empty value before falling back.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mimeType;
    }

}
