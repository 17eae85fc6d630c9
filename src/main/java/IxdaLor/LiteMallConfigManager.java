package IxdaLor;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import c.l.a.AppBoxApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LiteMallConfigManager {

    public static LiteMallConfigManager instance;
    private static final byte[] lock = new byte[0];
    private String playerUrl;

    public static LiteMallConfigManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LiteMallConfigManager();
                }
            }
        }
        return instance;
    }

    private LiteMallConfig config;

    public void fetchConfig() {
        JSONObject obj = new JSONObject();
        try {
            if (UserManager.getInstance().isLogin()) {
                obj.put("user_id", UserManager.getInstance().getUserId());
            }
        } catch (Exception e) {
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), obj.toString());
        ApiClient.getInstance().api.getLiteMallConfig(body).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        LiteMallConfigManager.this.config = LiteMallConfig.parse(data);
                        if (LiteMallConfigManager.this.config != null) {
                            LiteMallConfigManager.this.config.commentTips = data.optString
                                    ("comment_tips");
                        }
                        JSONObject url = data.optJSONObject("broadcast_player_url");
                        if (url != null) {
                            playerUrl = url.getString("armeabiv7aUrl");
                        }
                        Intent intent = new Intent();
                        intent.setAction("action_litemall_config_updata");
                        LocalBroadcastManager.getInstance(AppBoxApplication.getHostContext()).sendBroadcast
                                (intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int code, String message) {
            }
        });
    }

    public String getCommentTips() {
        return config != null ? config.commentTips : "";
    }

    public int getCommentOn() {
        return config == null ? 0 : config.on;
    }

    public int getBroadcastWindowOpen() {
        return config != null ? config.broadcastWindowOpen : -1;
    }

    public int getDelayOption() {
        return config != null ? config.delayOption : -1;
    }

    public int getLiveNewAnswer() {
        return config != null ? config.liveNewAnswer : 1;
    }

    public int getLiverSendGoodsOpen() {
        return config != null ? config.liverSendGoodsOpen : 1;
    }

    public boolean isLiveOpen() {
        return config != null ? config.liveOpen : false;
    }

    static class LiteMallConfig {
        public int on;
        int redDot;
        int listCircleOpen;
        int delayOption;
        int broadcastWindowOpen;
        int liverSendGoodsOpen;
        int liveNewAnswer;
        boolean liveOpen;

        public String commentTips; // 评论相关提示

        public LiteMallConfig(int on, int redDot, int listCircleOpen, int delayOption,
                              int broadcastWindowOpen, int liverSendGoodsOpen, int liveNewAnswer, boolean liveOpen) {
            this.on = on;
            this.redDot = redDot;
            this.listCircleOpen = listCircleOpen;
            this.delayOption = delayOption;
            this.broadcastWindowOpen = broadcastWindowOpen;
            this.liverSendGoodsOpen = liverSendGoodsOpen;
            this.liveNewAnswer = liveNewAnswer;
            this.liveOpen = liveOpen;
        }

        public static LiteMallConfig parse(JSONObject obj) {
            try {
                JSONObject data = obj.getJSONObject("comment");
                int on = data.getInt("on");
                int redDot = data.getInt("red_dot");
                int listCircleOpen = data.optInt("list_circle_open");
                int delayOption = data.optInt("delay_option");
                int broadcastWindowOpen = data.optInt("broadcast_window_open", -1);
                int liverSendGoodsOpen = data.optInt("liver_send_goods_open");
                int liveNewAnswer = obj.optInt("live_new_answer", -1);
                boolean liveOpen = obj.optBoolean("live_open");
                return new LiteMallConfig(on, redDot, listCircleOpen, delayOption, broadcastWindowOpen, liverSendGoodsOpen, liveNewAnswer, liveOpen);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
