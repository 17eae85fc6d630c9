/*
 * Declares hooks that each receive an article's content, its summary and its load settings
 * together. One hook builds an Android Dialog from these plus a download task and an int download
 * status. The others take a download id with a URL, or a Uri, and return a boolean.
 */
package IxdaLor;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;

public interface DialogFactory {
    Dialog createDialog(Context context,
                        String dialogTag,
                        boolean expectMime,
                        ArticleContent articleDetails,
                        ArticleInfo articleInfo,
                        LoadConfig loadConfig,
                        DownloadTask2 downloadTask,
                        int downloadStatus);

    boolean tryHandleDownload(Context context,
                              long downloadId,
                              String url,
                              DownloadTask2 downloadTask,
                              int flags);

    boolean tryHandleUri(Context context, Uri uri, ArticleContent articleDetails, ArticleInfo articleInfo, LoadConfig loadConfig);
}
