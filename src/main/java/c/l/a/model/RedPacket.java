/*
 * Holds one red packet entry, built from a server JSON object by fromJson and otherwise read and
 * written through getters, setters and public fields. fromJson maps JSON keys, several under
 * different names, onto the fields, and falls back to empty strings, zero or -1 when a key is
 * absent. The lists list, novice_list and dailyTaskItems are never filled by fromJson and stay
 * null until set. The object is Serializable and Cloneable, and isSpecial also depends on the
 * device's Android version.
 */
package c.l.a.model;

import IxdaLor.DailyTask;
import IxdaLor.NoviceItem;

import android.os.Build;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RedPacket implements Serializable, Cloneable {

    private String packetId;
    private String expireTime;
    private String status;
    /**
     * fromJson fills this from the need_charge_time key, and it is 0 when that key is absent.
     */
    private long leftTime = 0;
    private String desc;
    private String name;
    private String display;
    private String type; //著陆页红包类型
    private String from_type; //日常容器类型
    private String channel_type; //渠道ID
    private long extract_crit; //此红包提现门槛
    private String buff_status = ""; //buff状态
    /**
     * A new object starts at -1, but fromJson stores 0 when the buff key is missing, so a parsed
     * packet without buff reads 0, not -1.
     */
    private double buff = -1; //buff值
    /**
     * fromJson does not set this, so it is null until setList is called.
     */
    private List<RedpacketSigned_entity> list; //列表
    public String url; //跳转链接
    public String remark; //红包备注
    public String dest_key; //关联的红包key
    /**
     * Like list, this is left null by fromJson.
     */
    private List<NoviceItem> novice_list;
    public String reward_cash; //货币
    public String reward_flash_coin; //flash_coin

    public List<NoviceItem> getNovice_list() {
        return novice_list;
    }

    public void setNovice_list(List<NoviceItem> novice_list) {
        this.novice_list = novice_list;
    }

    public String getDest_key() {
        return dest_key;
    }

    public void setDest_key(String dest_key) {
        this.dest_key = dest_key;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    //落地页数据
    public String url_prefix;
    public String btn_text;
    public String actionNeedLogin;
    public String img_url;

    public String package_name;
    public int rank;

    public String guide; //著陆页引导说明
    public String description_extra; //描述补充

    public String extend_info; //扩展信息

    public String tag;

    /**
     * Holds the raw levels value as a string; a JSON array under that key arrives as its text form
     * and is not parsed here.
     */
    public String redPacket_array;

    /**
     * The field default is 0, but fromJson writes -1 when reward_flash is absent, so parsed and
     * hand-built packets differ here.
     */
    public int reward_flash; //小货币

    /**
     * fromJson leaves this null; getDailyTaskItems hides the null from readers.
     */
    public ArrayList<DailyTask> dailyTaskItems; //签到任务列表内容

    private boolean extract; //是否提现

    /**
     * On API 26 (O) and later this reports false whatever the stored flag holds; below that it
     * returns the value fromJson read from is_special_type. The public isSpecial field still holds
     * the raw flag on every version.
     */
    public boolean isSpecial() {  //是否是极险版
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return false;
        return isSpecial;
    }

    public void setSpecial(boolean special) {
        isSpecial = special;
    }

    public boolean isSpecial = false; //极险版红包

    /**
     * fromJson never sets this, so parsed packets keep 1.
     */
    public int view_type = 1;
    public int diamond_quota;

    /**
     * fromJson fills both from special_page_total_time and special_page_used_time, and uses -1 for
     * a missing key, matching these defaults.
     */
    public int nasty_page_time_limit = -1;
    public int current_nasty_page_time = -1;

    public boolean isExpand; //是否展开


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(long left_time) {
        this.leftTime = left_time;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setExtract_crit(long extract_crit) {
        this.extract_crit = extract_crit;
    }

    public long getExtract_crit() {
        return extract_crit;
    }

    public void setBuff(double buff) {
        this.buff = buff;
    }

    public double getBuff() {
        return buff;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getBuff_status() {
        return buff_status;
    }

    public void setBuff_status(String buff_status) {
        this.buff_status = buff_status;
    }

    public List<RedpacketSigned_entity> getList() {
        return list;
    }

    public void setList(List<RedpacketSigned_entity> list) {
        this.list = list;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription_extra() {
        return description_extra;
    }

    public void setDescription_extra(String description_extra) {
        this.description_extra = description_extra;
    }

    public boolean isExtract() {
        return extract;
    }

    public void setExtract(boolean extract) {
        this.extract = extract;
    }

    public String getUrl_prefix() {
        return url_prefix;
    }

    /**
     * A null field yields a fresh empty list that is not stored, so items added to the returned
     * list are lost and the field stays null.
     */
    public ArrayList<DailyTask> getDailyTaskItems() {
        if (dailyTaskItems == null) {
            return new ArrayList<>();
        }
        return dailyTaskItems;
    }

    public void setDailyTaskItems(ArrayList<DailyTask> dailyTaskItems) {
        this.dailyTaskItems = dailyTaskItems;
    }

    /**
     * Returns null for null input or when any step throws; the opt calls substitute defaults for
     * missing keys instead of throwing. Example: {"_id":"a1"} gives packetId a1, type "", rank 0,
     * buff 0.0, reward_flash -1 and nasty_page_time_limit -1.
     */
    public static RedPacket fromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            RedPacket redPacket = new RedPacket();
            redPacket.setPacketId(jsonObject.optString("_id"));
            redPacket.setExpireTime(jsonObject.optString("expire_time"));
            redPacket.setType(jsonObject.optString("type", ""));
            redPacket.setFrom_type(jsonObject.optString("from_type", ""));
            redPacket.setChannel_type(jsonObject.optString("channel_type", ""));
            redPacket.setStatus(jsonObject.optString("status"));
            redPacket.setLeftTime(jsonObject.optLong("need_charge_time"));
            redPacket.setDesc(jsonObject.optString("description"));
            redPacket.setName(jsonObject.optString("name"));
            redPacket.setExtract_crit(jsonObject.optLong("extract_crit"));
            redPacket.setBuff(jsonObject.optDouble("buff", 0));
            redPacket.setDisplay(jsonObject.optString("display"));
            redPacket.setBuff_status(jsonObject.optString("buff_status", ""));
            redPacket.url = jsonObject.optString("url");
            redPacket.btn_text = jsonObject.optString("btn_text");
            redPacket.actionNeedLogin = jsonObject.optString("actionNeedLogin");
            redPacket.img_url = jsonObject.optString("img_url");
            redPacket.reward_flash_coin = jsonObject.optString("reward_flash_coin", "");
            redPacket.reward_cash = jsonObject.optString("reward_cash", "");
            redPacket.package_name = jsonObject.optString("package_name");
            redPacket.rank = jsonObject.optInt("rank", 0);
            redPacket.guide = jsonObject.optString("guide");
            // Goes through setSpecial, so the flag is stored even on API 26 and later, where
            // isSpecial() still reports false.
            redPacket.setSpecial(jsonObject.optBoolean("is_special_type", false));
            redPacket.redPacket_array = jsonObject.optString("levels");
            redPacket.description_extra = jsonObject.optString("description_extra", "");
            redPacket.url_prefix = jsonObject.optString("url_prefix", "");
            redPacket.nasty_page_time_limit = jsonObject.optInt("special_page_total_time", -1);
            redPacket.current_nasty_page_time = jsonObject.optInt("special_page_used_time", -1);
            redPacket.reward_flash = jsonObject.optInt("reward_flash", -1);
            redPacket.tag = jsonObject.optString("tag");
            redPacket.extend_info = jsonObject.optString("extend_info");
            redPacket.remark = jsonObject.optString("remark");
            redPacket.dest_key = jsonObject.optString("dest_key");
            return redPacket;
        } catch (Exception e) {
            return null;
        }
    }

    public int getReward_flash() {
        return reward_flash;
    }

    public void setReward_flash(int reward_flash) {
        this.reward_flash = reward_flash;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Object.clone makes a shallow copy, so the two packets share their list, novice_list and
     * dailyTaskItems instances, and changing one copy's list also changes the other's.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
