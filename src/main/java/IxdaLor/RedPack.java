package IxdaLor;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 小红包：need_time 秒后可拆开，拆开后要再等 interval 秒
 */
public class RedPack {
    private String id;
    private int flashCoin;
    private long needTime;
    private long totalTime;

    /**
     * 没有 id 的红包返回 null
     */
    public static RedPack parse(JSONObject object) {
        String id = object.optString("id");
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        RedPack pack = new RedPack();
        pack.id = id;
        pack.flashCoin = object.optInt("flash_coin");
        pack.needTime = object.optLong("need_time");
        pack.totalTime = object.optLong("interval");
        return pack;
    }

    public String getId() {
        return id;
    }

    public int getFlashCoin() {
        return flashCoin;
    }

    public long getNeedTime() {
        return needTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    /**
     * 倒计时走一秒
     */
    public void tick() {
        if (needTime > 0) {
            needTime--;
        }
    }
}
