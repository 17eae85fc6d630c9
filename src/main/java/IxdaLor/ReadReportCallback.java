/*
 * Handles the result of a read-time report request and first clears ReadTimeManager's pending
 * call. On success it resets the failure count to 1. Unless the info is "end", it also refreshes
 * the app-wall badge, requests reward info on wall or plugin pages, and restarts the read timer
 * with ReadTimeManager's stored settings. On failure it increments the failure count.
 */
package IxdaLor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import c.l.a.AppBoxApplication;

/**
 * 统一请求统计时长回调
 */
final class ReadReportCallback implements OnResultListener {
    @Override
    public void onResult(boolean success, String errorInfo) {
        ReadTimeManager.readReportCall = null;
        if (success) {//每次请求成功，重置失败次数
            ReadTimeManager.failedRequestCount = 1;

            if (!"end".equals(errorInfo)) {

                if ("app_wall".equals(PageTag.currentType)) {

                    Intent intent = new Intent("action_update_red_count");
                    LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast(intent);
                }

                if ("app_wall".equals(PageTag.currentType) || "app_plugin".equals(PageTag.currentType)) {
                    ReadTimeManager.requestRewardInfo("getPluginReword success");
                }

                ReadTimeManager.startReadTimer(ReadTimeManager.readTimeLimit, ReadTimeManager.readSequence, ReadTimeManager.startPosition, ReadTimeManager.endPosition, ReadTimeManager.maxReadCount);
            }
        } else {
            ReadTimeManager.failedRequestCount++;
        }

    }
}
