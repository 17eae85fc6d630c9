package IxdaLor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import c.l.a.views.AppBoxLoginActivity;
import c.l.a.views.AppBoxWalletBalanceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * 网页捕鱼游戏的闪电币：判定子弹是否捕获，记录游戏上报的金额，带用户去兑换
 */
public class GameCoinManager {

    private static final Random random = new Random();
    /**
     * 本局游戏依次上报的金额，兑换时随统计上报后清空
     */
    private static final List<String> sequence = new ArrayList<>();

    /**
     * 捕获概率为 hitPercent%，炮台倍率越高越难捕获
     */
    public static boolean rollBulletByLevel(int hitPercent, int factor) {
        return random.nextInt(100 * Math.max(factor, 1)) < hitPercent;
    }

    /**
     * 先按 bulletPercent% 判定爆表，爆表后再按倍率判定捕获
     */
    public static boolean rollBullet(int bulletPercent, int hitPercent, int power) {
        return random.nextInt(100) < bulletPercent && rollBulletByLevel(hitPercent, power);
    }

    public static synchronized void appendSequence(String coin) {
        sequence.add(coin);
    }

    public static void exchangeForCash(Activity activity) {
        if (!UserManager.getInstance().isLogin()) {
            activity.startActivity(AppBoxLoginActivity.newIntent(activity));
            return;
        }
        synchronized (GameCoinManager.class) {
            if (!sequence.isEmpty()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("coin_sequence", TextUtils.join(",", sequence));
                EventTracker.onEvent("game_coin_exchange", params);
                sequence.clear();
            }
        }
        activity.startActivity(new Intent(activity, AppBoxWalletBalanceActivity.class));
    }
}
