package IxdaLor;

import java.util.HashMap;
import java.util.Map;

public class StatisticsLogger {
    /**
     * Reports "show_novice_window" with the AppConfig2 novice state. channel_type falls back to
     * "news"; game_id and guide_type are added only when they are non-blank.
     */
    public static void reportNoviceWindow(String status, Map<String, String> unitEventMap) {
        if (unitEventMap == null) {
            unitEventMap = new HashMap<>();
        }
        if (StringUtils.isNotBlank(AppConfig2.channelType)) {
            unitEventMap.put("channel_type", AppConfig2.channelType);
        } else {
            unitEventMap.put("channel_type", "news");
        }
        unitEventMap.put("red_status", AppConfig2.redStatus + "");
        unitEventMap.put("status", status);
        unitEventMap.put("guide_display", AppConfig2.guideDisplay);

        if (StringUtils.isNotBlank(AppConfig2.gameId)) {
            unitEventMap.put("game_id", AppConfig2.gameId);
        }

        if (StringUtils.isNotBlank(AppConfig2.guideTypeValue)) {
            unitEventMap.put("guide_type", AppConfig2.guideTypeValue);
        }

        EventTracker.onEvent("show_novice_window", unitEventMap);
    }
}
