package IxdaLor;

/**
 * What the red packet guides show the current user: the ways cash may be drawn, the invite code
 * offered on registration, the novice red packet's amount and whether WeChat sign-in is offered.
 */
public class GuideManager {
    /**
     * JSON array text of the extract types, as the server config sends it.
     */
    public static String allowExtractTypes = "[\"alipay\", \"wechat\", \"phone\", \"qq\"]";
    /**
     * Cleared once registration has used it.
     */
    public static String codeGuideDisplay = "";
    public static String noviceQuota = "";
    public static boolean wechatLogin = false;
}
