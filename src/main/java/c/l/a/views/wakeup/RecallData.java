package c.l.a.views.wakeup;

/**
 * An apprentice who can be woken up: how to reach them and their id for the recall report.
 */
public class RecallData {
    private final String phone_number;
    private final String wechat_nickname;
    private final String apprentice_id;

    public RecallData(String phone_number, String wechat_nickname, String apprentice_id) {
        this.phone_number = phone_number;
        this.wechat_nickname = wechat_nickname;
        this.apprentice_id = apprentice_id;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public String getWechat_nickname() {
        return wechat_nickname;
    }

    public String getApprentice_id() {
        return apprentice_id;
    }
}
