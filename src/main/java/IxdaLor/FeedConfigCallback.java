package IxdaLor;

import android.text.TextUtils;

final class FeedConfigCallback extends ResponseCallback {
    final Runnable runnable;

    FeedConfigCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void OnFailed(int errCode, String result) {
        FeedHelper.configRequesting.set(false);
        //从缓存读
        String jsonContent = SharedPrefs.getString2("file_feed_config", "feed_config_data", "");
        if (!TextUtils.isEmpty(jsonContent)) {
            FeedHelper.parseConfig(jsonContent);
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public void OnSucceed(String result) {
        FeedHelper.configRequesting.set(false);
        boolean dateEnable = FeedHelper.parseConfig(result);

        if (!dateEnable) {
            String jsonContent = SharedPrefs.getString2("file_feed_config", "feed_config_data", "");
            if (!TextUtils.isEmpty(jsonContent)) {
                FeedHelper.parseConfig(jsonContent);
            }
        }
        if (runnable != null) {
            runnable.run();
        }
        // 配置完整时保存到缓存
        if (!TextUtils.isEmpty(result) && result.contains("back_activities") && result.contains("feed_apps")) {
            if (!TextUtils.isEmpty(result)) {
                SharedPrefs.putString("file_feed_config", "feed_config_data", result);
            }
        }
    }
}
