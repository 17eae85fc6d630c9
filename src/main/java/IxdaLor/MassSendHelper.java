package IxdaLor;

/**
 * Whether WeChat or QQ is signed in where the group-send screens can use it. The host tracks
 * neither app's login (see DeviceUtils), so both count as signed out and there is no sender state
 * to reset.
 */
public class MassSendHelper {

    public static boolean isWeixinLoggedIn() {
        return DeviceUtils.isWxLoggedIn();
    }

    public static boolean isQqLoggedIn() {
        return false;
    }

    public static void resetSenderStatus() {
    }
}
