/*
 * Builds Android Bundles of reward and reading-progress values for a screen, picking the data
 * source from an entry-type string: RewardManager for feed_flow, RewardSessionManager for
 * red_game, GygState for gyg_info and gyg_list, and ReadTimeManager for app_plugin and every other
 * type. buildRewardBundle copies a shorter set of values, and buildRewardDetailBundle copies a
 * fuller set that adds read times and take/consume counters. Both return null when the user is not
 * logged in or when any read throws, and both store the requested type in the shared static
 * currentType. Two further methods pass a pause-style or resume-style signal to the same three
 * managers in a fixed order.
 */
package IxdaLor;

import android.os.Bundle;

import c.l.a.views.AppBoxHomeActivity;

public class PageTag {
    /**
     * Holds the last type passed to either builder by a logged-in user, or the value given to
     * setCurrentType. It is null until one of these runs, and it is static, so every caller shares
     * it.
     */
    public static String currentType;//阅读入口

    /**
     * 获取额度数据
     */
    public static Bundle buildRewardBundle(String type, String s) {
        // The login check comes before currentType is written, so a logged-out call returns null
        // and leaves the previous type in place.
        if(!UserManager.getInstance().isLogin()){
            return null;
        }
        // This assignment sits outside the try, so the type is recorded even when building fails.
        // For example, a null type makes the String switch throw NullPointerException; that is
        // caught below, the method returns null, and currentType is left as null.
        currentType = type;
        try {
            Bundle bundle = new Bundle();
            // Put for every type before the switch, so every bundle this method returns contains
            // this key.
            bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());

            // Only exact string matches select a case. Any other value, including a different
            // letter case such as "Feed_flow", falls through to default and reads ReadTimeManager.
            switch (type){
                case "feed_flow":
                    bundle.putBoolean("need_add_readTime_floatView", true);
                    bundle.putInt("read_count", RewardManager.readCount);
                    bundle.putInt("total_count", RewardManager.totalCount);
                    bundle.putString("rewardTopText", RewardManager.getRewardSign());
                    bundle.putString("rewardBottomText", RewardManager.getExtraInfo());
                    bundle.putString("rewardButtonText", RewardManager.getRewardTag());
                    bundle.putInt("video_flash", RewardManager.getReadStatus());
                    bundle.putInt("reward_flash", RewardManager.getRedPacketCount());
                    bundle.putBoolean("is_time_draw", RewardManager.active);
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    // Runs after RewardManager's values have been copied. buildRewardDetailBundle
                    // reports isPending() for feed_flow, so calling this builder first changes
                    // what the detail bundle shows under ifneedshow_reward.
                    RewardManager.setPending(false);
                    break;
                case "red_game":
                    bundle.putBoolean("need_add_readTime_floatView", true);
                    bundle.putInt("read_count", RewardSessionManager.readCount);
                    bundle.putInt("total_count", RewardSessionManager.totalCount);
                    // The red_game bundle carries fixed flags instead of reward texts, plus the
                    // balance URL taken from the session manager.
                    bundle.putBoolean("is_feed_click", false);
                    bundle.putBoolean("is_red_packet_game", true);
                    bundle.putString("balance_url", RewardSessionManager.balanceUrl);
                    break;
                case "app_plugin":
                    //应用阅读模式
                    if("a".equals(ExchangeRate.appWallShow)){
                        // When no tasks are unfinished, need_add_readTime_floatView is not put at
                        // all, so a reader falls back to its own default. When tasks remain but s
                        // has no data, the key is put as false.
                        if (ReadTimeManager.hasUnfinishedTasks()){
                            ReadTimeManager.ReadTimeInfo data = ReadTimeManager.getInstance().getReadData(s);
                            if(data != null){
                                bundle.putBoolean("need_add_readTime_floatView", true);
                                bundle.putInt("read_count", data.readCount);
                                bundle.putInt("total_count", data.totalCount);
                                bundle.putString("app_wall_show", ExchangeRate.appWallShow);
                                bundle.putBoolean("is_red_packet_game", false);
                            }else{
                                bundle.putBoolean("need_add_readTime_floatView", false);
                            }
                        }
                        // Put in this mode whether or not per-item data was found.
                        bundle.putBoolean("isMarket", AppBoxHomeActivity.isMarketMode);
                    }else{
                        //应用墙模式逻辑
                        bundle.putBoolean("need_add_readTime_floatView", true);
                        bundle.putInt("read_count", ReadTimeManager.endPosition);
                        bundle.putInt("total_count", ReadTimeManager.startPosition);
                        bundle.putBoolean("isMarket", AppBoxHomeActivity.isMarketMode);
                        bundle.putBoolean("is_app_wall_page", true);//区分应用墙
                        bundle.putString("click_type", "app_wall");
                        bundle.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
                        bundle.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
                        bundle.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
                        bundle.putInt("video_flash", ReadTimeManager.getRewardCount());
                        bundle.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
                        bundle.putInt("can_click_num", ReadTimeManager.feedPosition);
                        bundle.putString("need_show_ad", ReadTimeManager.currentAdId);
                        bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                        bundle.putBoolean("is_time_draw", ReadTimeManager.rewardLoading);
                    }
                    break;
                case "gyg_info":
                case "gyg_list":
                    bundle.putBoolean("need_add_readTime_floatView", true);
                    bundle.putInt("read_count", GygState.readCount);
                    bundle.putInt("total_count", GygState.totalCount);
                    bundle.putBoolean("isMarket", AppBoxHomeActivity.isMarketMode);
                    bundle.putString("rewardTopText", GygState.getVideoButtonText());
                    bundle.putString("rewardBottomText", GygState.getNextRewardText());
                    bundle.putString("rewardButtonText", GygState.getButtonText());
                    bundle.putInt("video_flash", GygState.getVideoFlash());
                    bundle.putInt("reward_flash", GygState.getRewardNum());
                    bundle.putInt("can_click_num", GygState.redCount);
                    bundle.putString("need_show_ad", GygState.adStatus);
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    bundle.putBoolean("is_time_draw", GygState.isTimeDraw);
                    break;
                default:
                    bundle.putBoolean("need_add_readTime_floatView", true);
                    bundle.putInt("read_count", ReadTimeManager.endPosition);
                    bundle.putInt("total_count", ReadTimeManager.startPosition);
                    bundle.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
                    bundle.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
                    bundle.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
                    bundle.putInt("video_flash", ReadTimeManager.getRewardCount());
                    bundle.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
                    bundle.putString("game_red_type", AppConfig2.gameRedType);
                    bundle.putInt("can_click_num", ReadTimeManager.feedPosition);
                    bundle.putString("need_show_ad", ReadTimeManager.currentAdId);
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    bundle.putBoolean("is_time_draw", ReadTimeManager.rewardLoading);
                    // Clears ReadTimeManager's reward flag once its values are copied. The detail
                    // builder reads consumeRewardFlag() for the same types, so the order in which
                    // the two builders run affects that value.
                    ReadTimeManager.setRewardFlag(false);
                    break;
            }
            // Added after the switch for every type; buildRewardDetailBundle never puts this key.
            bundle.putString("is_no_red", ExchangeRate.noRedFlag);
            return bundle;
        } catch (Exception e) {
            // Any exception while reading manager state throws away the partly filled bundle and
            // returns null instead.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 额度详情页数据
     */
    public static Bundle buildRewardDetailBundle(String type, String s) {
        // Uses the same login gate and currentType update as buildRewardBundle, including when
        // type is null.
        if(!UserManager.getInstance().isLogin()){
            return null;
        }
        currentType = type;
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
            switch (type){
                case "feed_flow":
                    // Detail bundles add read times as longs. For feed_flow, coin_num is a String,
                    // taken from RewardManager.getLastEvent().
                    bundle.putLong("read_max_time", RewardManager.getTotalTime());
                    bundle.putLong("read_left_time", RewardManager.getRemainingTime());
                    bundle.putString("coin_num", RewardManager.getLastEvent());
                    bundle.putBoolean("ifneedshow_reward", RewardManager.isPending());
                    bundle.putString("readTimePlan", UserManager.getInstance().readTimePlan);
                    bundle.putInt("read_count", RewardManager.readCount);
                    bundle.putInt("total_count", RewardManager.totalCount);
                    bundle.putString("rewardTopText", RewardManager.getRewardSign());
                    bundle.putString("rewardBottomText", RewardManager.getExtraInfo());
                    bundle.putString("rewardButtonText", RewardManager.getRewardTag());
                    bundle.putInt("video_flash", RewardManager.getReadStatus());
                    bundle.putInt("reward_flash", RewardManager.getRedPacketCount());
                    // takeClickCountB and takeClickCount are called on every detail build for
                    // feed_flow, and buildRewardBundle never calls them.
                    bundle.putInt("reward_count", RewardManager.takeClickCountB());
                    bundle.putInt("reward_num", RewardManager.takeClickCount());
                    bundle.putBoolean("need_click", RewardManager.isShowReward());
                    bundle.putInt("can_click_num", RewardManager.pendingReward);
                    bundle.putString("need_show_ad", RewardManager.defaultTag);
                    // This key was already put before the switch, and a Bundle keeps one value per
                    // key, so the later put replaces the earlier one.
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    bundle.putBoolean("is_time_draw", RewardManager.active);
                    break;
                case "red_game":
                    bundle.putLong("read_max_time", RewardSessionManager.maxTime);
                    bundle.putLong("read_left_time", RewardSessionManager.remainingTime);
                    bundle.putInt("read_count", RewardSessionManager.readCount);
                    bundle.putInt("total_count", RewardSessionManager.totalCount);
                    // Here coin_num is stored as an int, while feed_flow, gyg and default store a
                    // String. Bundle.getString on this entry returns null, so readers must match
                    // the type to the entry type.
                    bundle.putInt("coin_num", RewardSessionManager.rewardCoin);
                    bundle.putBoolean("ifneedshow_reward", RewardSessionManager.isCooldown());
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    break;
                case "gyg_info":
                case "gyg_list":
                    bundle.putLong("read_max_time", GygState.maxReadTime);
                    bundle.putLong("read_left_time", GygState.remainingTime);
                    bundle.putInt("read_count", GygState.readCount);
                    bundle.putInt("total_count", GygState.totalCount);
                    // For gyg types, coin_num is the ad tip string, and need_click comes from
                    // isClickEnabled().
                    bundle.putString("coin_num", GygState.adTip);
                    bundle.putBoolean("need_click", GygState.isClickEnabled());
                    bundle.putString("rewardTopText", GygState.getVideoButtonText());
                    bundle.putString("rewardBottomText", GygState.getNextRewardText());
                    bundle.putString("rewardButtonText", GygState.getButtonText());
                    bundle.putInt("video_flash", GygState.getVideoFlash());
                    bundle.putInt("reward_flash", GygState.getRewardNum());
                    bundle.putInt("reward_count", GygState.takeExtraReadCount());
                    bundle.putInt("reward_num", GygState.takeExtraCoinCount());
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    bundle.putBoolean("ifneedshow_reward", GygState.isCooldown());
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    bundle.putString("app_wall_show", ExchangeRate.appWallShow);
                    bundle.putString("game_red_type", AppConfig2.gameRedType);
                    bundle.putInt("can_click_num", GygState.redCount);
                    bundle.putString("need_show_ad", GygState.adStatus);
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    bundle.putBoolean("is_time_draw", GygState.isTimeDraw);
                    // show_novice is only put for newbies and is absent otherwise, so a reader has
                    // to supply its own default.
                    if(AppConfig2.isNewbie()){
                        bundle.putInt("show_novice", 1);
                    }
                    break;
                case "app_plugin":
                    //应用阅读模式
                    if("a".equals(ExchangeRate.appWallShow)){
                        // If getReadData(s) returns null, the bundle is returned without the
                        // per-item fields instead of failing as a whole.
                        // hasUnfinishedTasks is not consulted in this mode.
                        ReadTimeManager.ReadTimeInfo pluginReadData = ReadTimeManager.getInstance().getReadData(s);
                        if(pluginReadData == null){
                            break;
                        }
                        // Everything from here to the end of the branch is put only when per-item
                        // data exists. This means takeRewardFlag and takeToastFlag are called only
                        // in that case.
                        bundle.putLong("read_max_time", pluginReadData.getMaxTime());
                        bundle.putLong("read_left_time", pluginReadData.getRemainingTime());
                        // coin_num is an int in this mode, the same as red_game and unlike the
                        // wall branch, which stores a String.
                        bundle.putInt("coin_num", pluginReadData.takeRewardFlag());
                        bundle.putBoolean("isMarket", AppBoxHomeActivity.isMarketMode);
                        bundle.putBoolean("ifneedshow_reward", pluginReadData.takeToastFlag());
                        bundle.putString("readTimePlan", UserManager.getInstance().readTimePlan);
                        bundle.putInt("read_count", pluginReadData.readCount);
                        bundle.putInt("total_count", pluginReadData.totalCount);
                        bundle.putString("status", pluginReadData.status);
                        bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                        bundle.putString("app_wall_show", ExchangeRate.appWallShow);
                        if(AppConfig2.isNewbie()){
                            bundle.putInt("show_novice", 1);
                        }
                    }else{
                        //应用墙模式
                        bundle.putLong("read_max_time", ReadTimeManager.readTimeLimit);
                        bundle.putLong("read_left_time", ReadTimeManager.remainingReadTime);
                        bundle.putInt("read_count", ReadTimeManager.endPosition);
                        bundle.putInt("total_count", ReadTimeManager.startPosition);
                        bundle.putString("coin_num", ReadTimeManager.currentReadSource);
                        bundle.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
                        bundle.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
                        bundle.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
                        bundle.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
                        bundle.putInt("video_flash", ReadTimeManager.getRewardCount());
                        bundle.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
                        bundle.putInt("reward_count", ReadTimeManager.takePendingClickCount());
                        bundle.putInt("reward_num", ReadTimeManager.takePendingShowCount());
                        bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                        // Calls consumeRewardFlag, while buildRewardBundle calls
                        // setRewardFlag(false) for the same non-gyg types, so the value here
                        // depends on which builder ran last.
                        bundle.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
                        bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                        bundle.putString("app_wall_show", ExchangeRate.appWallShow);
                        bundle.putBoolean("isMarket", AppBoxHomeActivity.isMarketMode);
                        bundle.putInt("can_click_num", ReadTimeManager.feedPosition);
                        bundle.putString("need_show_ad", ReadTimeManager.currentAdId);
                        bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                        bundle.putBoolean("is_time_draw", ReadTimeManager.rewardLoading);
                        if(AppConfig2.isNewbie()){
                            bundle.putInt("show_novice", 1);
                        }
                    }
                    break;
                default:
                    // Default handles every type not listed above, with ReadTimeManager as the
                    // only source of progress values.
                    bundle.putLong("read_max_time", ReadTimeManager.readTimeLimit);
                    bundle.putLong("read_left_time", ReadTimeManager.remainingReadTime);
                    bundle.putInt("read_count", ReadTimeManager.endPosition);
                    bundle.putInt("total_count", ReadTimeManager.startPosition);
                    bundle.putString("coin_num", ReadTimeManager.currentReadSource);
                    bundle.putBoolean("need_click", ReadTimeManager.isReadTimeEnabled());
                    bundle.putString("rewardTopText", ReadTimeManager.getLastRewardDesc());
                    bundle.putString("rewardBottomText", ReadTimeManager.getLastRewardTag());
                    bundle.putString("rewardButtonText", ReadTimeManager.getLastRewardTitle());
                    bundle.putInt("video_flash", ReadTimeManager.getRewardCount());
                    bundle.putInt("reward_flash", ReadTimeManager.getRewardRetryCount());
                    bundle.putInt("reward_count", ReadTimeManager.takePendingClickCount());
                    bundle.putInt("reward_num", ReadTimeManager.takePendingShowCount());
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    bundle.putBoolean("ifneedshow_reward", ReadTimeManager.consumeRewardFlag());
                    bundle.putBoolean("showDailyRedpacket", ExchangeRate.shouldHideRedPacket());
                    bundle.putString("app_wall_show", ExchangeRate.appWallShow);
                    bundle.putString("game_red_type", AppConfig2.gameRedType);
                    bundle.putInt("can_click_num", ReadTimeManager.feedPosition);
                    bundle.putString("need_show_ad", ReadTimeManager.currentAdId);
                    bundle.putString("circle_flag", ExchangeRate.circlesRuleFlag);
                    bundle.putBoolean("is_time_draw", ReadTimeManager.rewardLoading);
                    if(AppConfig2.isNewbie()){
                        bundle.putInt("show_novice", 1);
                    }
                    break;
            }
            // The bundle is returned even when the app_plugin "a" branch broke out early with only
            // showDailyRedpacket filled.
            return bundle;
        }catch (Exception e){e.printStackTrace();}
        return null;
    }

    /**
     * Sends the pause, idle and close signals to ReadTimeManager, RewardSessionManager and
     * RewardManager, in that order. It touches neither currentType nor any bundle.
     */
    public static void resetReadCounts() {
        ReadTimeManager.onActivityPaused();
        RewardSessionManager.markUserIdle();
        RewardManager.closeGateOne();
    }

    /**
     * Sends the matching resume, active and open signals to the same three managers, in the same
     * order as resetReadCounts.
     */
    public static void resetRewardStates() {
        ReadTimeManager.onActivityResumed();
        RewardSessionManager.markUserActive();
        RewardManager.openGateOne();
    }

    /**
     * Returns whatever the last builder call or setter stored, which may be null.
     */
    public static String getCurrentType(){
        return currentType;
    }

    /**
     * Overwrites the type without the login check the builders apply, and accepts null.
     */
    public static void setCurrentType(String s){
        currentType = s;
    }
}
