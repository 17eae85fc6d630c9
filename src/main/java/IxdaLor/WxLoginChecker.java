package IxdaLor;

/**
 * Whether the current account has signed in with WeChat, which the server records as the
 * account's WeChat open id.
 */
public class WxLoginChecker {

    public static boolean isLoggedIn() {
        return StringUtils.isNotEmpty(UserManager.getInstance().getWechatOpenId());
    }
}
