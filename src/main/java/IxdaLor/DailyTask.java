/*
 * Maps a daily-task JSON object onto a string bean through the static fromJson. Every string field
 * comes from one key, and viewType is a separate display value that only setViewType changes. No
 * parsing step can fail on a missing key, so every input object gives a task, with absent fields
 * read as empty strings.
 */
package IxdaLor;

import org.json.JSONObject;

public class DailyTask {

    /**
     * optString returns an empty string for a missing key, so unlike the other fromJson methods
     * here this one never returns null. It fills every string field except none, and leaves
     * viewType at 0.
     */
    public static DailyTask fromJson(JSONObject jsonObject) {
        DailyTask task = new DailyTask();
        task.setDesc(jsonObject.optString("desc"));
        // The status key feeds both stats here and statusText further down, so the two always hold
        // the same value after parsing.
        task.setStats(jsonObject.optString("status"));
        task.setTitle(jsonObject.optString("title"));
        task.setType(jsonObject.optString("type"));
        task.setDest(jsonObject.optString("dest"));
        task.setChannelType(jsonObject.optString("channel_type"));
        // dest_key is read again at the end of this method with the same key, so the second call
        // stores the same value.
        task.setDestKey(jsonObject.optString("dest_key"));
        task.setBtnText(jsonObject.optString("btn_text"));
        task.setDescription(jsonObject.optString("description"));
        task.setIconUrl(jsonObject.optString("icon_url"));
        task.setName(jsonObject.optString("name"));
        // Rewards are kept as the raw strings from JSON, so no number parsing happens here and
        // callers must convert them.
        task.setRewardFlashCoin(jsonObject.optString("reward_flash_coin"));
        task.setUrl(jsonObject.optString("url"));
        task.setUrlPrefix(jsonObject.optString("url_prefix"));
        task.setExtendInfo(jsonObject.optString("extend_info"));
        task.setStatusText(jsonObject.optString("status"));
        task.setRewardCash(jsonObject.optString("reward_cash"));
        task.setDestKey(jsonObject.optString("dest_key"));
        return task;
    }

    private String desc;
    private String stats;
    private String title;
    private String type;
    private String dest;
    private String destKey;
    private String btnText;
    private String description;
    private String iconUrl;
    private String name;
    private String rewardFlashCoin;
    private String rewardCash;
    private String url;
    private String urlPrefix;
    private String extendInfo;
    private String statusText;
    /**
     * Not present in the JSON. It stays 0 after fromJson until a caller sets it through
     * setViewType.
     */
    private int viewType;
    private String channelType;

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStats() {
        return stats;
    }

    public void setStats(String stats) {
        this.stats = stats;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewType() {
        return viewType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public String getDest() {
        return dest;
    }

    public void setDestKey(String destKey) {
        this.destKey = destKey;
    }

    public String getDestKey() {
        return destKey;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public String getBtnText() {
        return btnText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setRewardFlashCoin(String rewardFlashCoin) {
        this.rewardFlashCoin = rewardFlashCoin;
    }

    public String getRewardFlashCoin() {
        return rewardFlashCoin;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getRewardCash() {
        return rewardCash;
    }

    public void setRewardCash(String rewardCash) {
        this.rewardCash = rewardCash;
    }

    /**
     * Prints only the first five string fields and viewType. The rewards, URLs and other fields
     * are left out.
     */
    @Override
    public String toString() {
        return "DailyTaskItem{" +
                "desc='" + desc + '\'' +
                ", stats='" + stats + '\'' +
                ", title='" + title + '\'' +
                ", type='" + type + '\'' +
                ", dest='" + dest + '\'' +
                ", view_type=" + viewType +
                '}';
    }
}
