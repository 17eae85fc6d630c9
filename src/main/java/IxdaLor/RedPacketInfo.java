package IxdaLor;

import org.json.JSONObject;

/**
 * 红包圈的数据：插件取数据时请求，展示时读取
 */
public class RedPacketInfo {

    public static volatile String extractFlashCoin = "";
    public static volatile String readCount = "";
    public static volatile int currentRedCount = 0;
    public static volatile int adStatus = 0;

    public static void requestRedPacketInfo(String packageName, String channelType) {
        ApiClient.getInstance().api.getRedPacketInfo(packageName, channelType).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String body) {
                try {
                    JSONObject object = new JSONObject(body);
                    if (object.optInt("code") == 1) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            readCount = data.optString("read_count");
                            currentRedCount = data.optInt("can_click_num");
                            adStatus = data.optInt("need_show_ad");
                            extractFlashCoin = data.optString("extract_flash_coin");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int errCode, String msg) {
            }
        });
    }
}
