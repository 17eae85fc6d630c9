package IxdaLor;

import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;

/**
 * Shows the reward of one counted feed read: the new-user progress text while the server sends
 * one, otherwise the coins won with the next reward's text.
 */
class FeedRewardTask implements Runnable {
    private final String totalDoneText;
    private final int readFlashCount;
    private final String flashCoin;
    private final boolean count;
    private final String rewardBottomText;
    private final String videoButton;
    private final String rewardTopText;

    FeedRewardTask(String totalDoneText, int readFlashCount, String flashCoin, boolean count, String rewardBottomText, String videoButton, String rewardTopText) {
        this.totalDoneText = totalDoneText;
        this.readFlashCount = readFlashCount;
        this.flashCoin = flashCoin;
        this.count = count;
        this.rewardBottomText = rewardBottomText;
        this.videoButton = videoButton;
        this.rewardTopText = rewardTopText;
    }

    @Override
    public void run() {
        if (!count) {
            return;
        }
        if (readFlashCount > 0 && !TextUtils.isEmpty(totalDoneText)) {
            FlashToast.showHtmlToast(AppBoxApplication.getHostContext(), R.drawable.read_finished_icon, totalDoneText, rewardBottomText);
        } else {
            FlashToast.showIconTwoLineToast(AppBoxApplication.getHostContext(), R.drawable.flash_cion_img_toast,
                    "+" + flashCoin + "闪电币", TextUtils.isEmpty(rewardTopText) ? videoButton : rewardTopText);
        }
    }
}
