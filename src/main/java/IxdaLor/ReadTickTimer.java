/*
 * This timer ticks once per second and advances the reading clock of the tracked package that is
 * on top. Each tick looks up that package's ReadTimeInfo and raises remainingTime by one toward
 * maxTime. When the clock reaches maxTime, the tick sends a "reading" reward request. Before that,
 * it sends an updateTime report every reportInterval seconds of readTime.
 */
package IxdaLor;

import android.os.CountDownTimer;
import android.text.TextUtils;

class ReadTickTimer extends CountDownTimer {
    final ReadTimeManager readTimeManager;
    /**
     * This value is fixed at construction. Every counting tick writes it into maxTime through
     * setTimes.
     */
    final long totalTime;

    ReadTickTimer(ReadTimeManager readTimeManager, long millisInFuture, long countDownInterval, long totalTime) {
        super(millisInFuture, countDownInterval);
        this.readTimeManager = readTimeManager;
        this.totalTime = totalTime;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String app = TopAppHelper.getInstance().getTopPackageName();

        if (TextUtils.isEmpty(app) || "c.l.a".equals(app))
            return;

        ReadTimeManager.ReadTimeInfo pluginReadData = readTimeManager.readDataByPackage.get(app);
        if (pluginReadData == null) {
            return;
        }

        boolean onScreen = !ReadTimeManager.pausedByActivity && !ReadTimeManager.pausedByService;
        // A tick counts only when at least one pause flag is set, needAutoStop is false and status
        // isn't "finished".
        if (!onScreen && !pluginReadData.needAutoStop && !"finished".equals(pluginReadData.status)) {
            long leftTime = -1;
            // Example: with maxTime 60 and remainingTime 40, leftTime becomes 41 and readTime
            // rises by one. At remainingTime 60 the clock holds and leftTime is 60.
            if (pluginReadData.remainingTime == pluginReadData.maxTime) {
                leftTime = pluginReadData.maxTime;
            }
            else {
                leftTime = pluginReadData.remainingTime + 1;
                pluginReadData.readTime += 1;

                pluginReadData.setTimes(totalTime, leftTime, pluginReadData.readTime);
            }

            if (leftTime == pluginReadData.maxTime) {
                // Only one "reading" request is in flight at a time, and none is sent after
                // failCount passes 5.
                if (pluginReadData.readCall == null && UserManager.getInstance().isLogin() && pluginReadData.failCount <= 5) {
                    pluginReadData.readCall = ReadTimeManager.requestPluginReward("" + System.currentTimeMillis(), pluginReadData.packageName, "", "reading", "" + pluginReadData.getRemainingTime(), pluginReadData.token, new ReadRequestCallback(pluginReadData));
                }
            }
            else {
                // Example: with reportInterval 10, readTime values of 10, 20 and 30 each call
                // updateReadTime, which skips the report while another one is pending.
                if (ReadTimeManager.rewardInfo != null
                        && ReadTimeManager.rewardInfo.reportInterval > 0
                        && pluginReadData.readTime%ReadTimeManager.rewardInfo.reportInterval == 0) {
                    readTimeManager.updateReadTime(app);
                }
            }

        }
    }

    @Override
    public void onFinish() {

    }
}
