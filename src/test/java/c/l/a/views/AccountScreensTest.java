package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import IxdaLor.ApiClient;
import IxdaLor.CustomerServiceChat;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.x5webkit.X5WebViewActivity;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The account screens against the backend stand-in: what the user types, the buttons they press,
 * and what the screen and UserManager show afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class AccountScreensTest {

    @BeforeClass
    public static void startBackend() {
        // Retrofit answers on the main thread only on a VM it takes for Android's
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    @Before
    public void loggedOut() {
        // the login and register screens read the SIM's number, as the app asks at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        UserManager.getInstance().logout(true);
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a code from the given screen and waits until the screen has the server's answer. */
    static String requestCode(Activity activity, String phone) throws Exception {
        type(activity, R.id.account_edit, phone);
        click(activity, R.id.btn_get_validate);
        // the screen shows the server's answer once the request is back
        await(() -> "验证码已发送".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return Backend.lastSmsCode(phone);
    }

    /** Registers phone with password through UserManager, then logs out again. */
    static void registered(String phone, String password) throws Exception {
        ApiClient.getInstance().api.sendRegisterSmsCode(phone).execute();
        final String[] result = new String[1];
        UserManager.getInstance().register(phone, Backend.lastSmsCode(phone), password, "", new UserManager.RegisterCallback() {
            @Override
            public void onSucceed(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = message;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        UserManager.getInstance().logout(true);
    }

    static void loggedIn(String phone) throws Exception {
        ApiClient.getInstance().api.sendLoginSmsCode(phone).execute();
        final String[] result = new String[1];
        UserManager.getInstance().loginWithCode(phone, Backend.lastSmsCode(phone), new UserManager.LoginCallback() {
            @Override
            public void onSucceed(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = message;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** The word shown in the frame of an image button beside its placeholder art. */
    static String wordOn(View button) {
        ViewGroup parent = (ViewGroup) button.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof TextView) {
                return ((TextView) parent.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    /** Image-only buttons carry their word, and a tap on the word reaches the button. */
    @Test
    public void imageButtonsShowTheirWord() {
        AppBoxRegisterActivity register = Robolectric.buildActivity(AppBoxRegisterActivity.class).setup().visible().get();
        View showPassword = register.findViewById(R.id.showpassword);
        TextView password = register.findViewById(R.id.password_edit);
        assertEquals("显示密码", wordOn(showPassword));
        int[] at = new int[2];
        showPassword.getLocationInWindow(at);
        float x = at[0] + showPassword.getWidth() / 2f, y = at[1] + showPassword.getHeight() / 2f;
        register.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        register.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals("返回", wordOn(register.findViewById(R.id.back)));
        click(register, R.id.back);
        assertTrue(register.isFinishing());
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        assertEquals("返回", ((TextView) search.findViewById(R.id.back)).getText().toString());
    }

    /** Job 5: an empty phone or code is refused with the screen's message; the sent code logs in. */
    @Test
    public void loginBySmsCode() throws Exception {
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class).setup().get();
        click(login, R.id.circular_btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        click(login, R.id.switch_btn);
        String code = requestCode(login, "13822220001");
        click(login, R.id.circular_btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        type(login, R.id.code_validate, code);
        click(login, R.id.circular_btn_login);
        await(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        // the profile refresh that follows the login fills the number in
        await(() -> "13822220001".equals(UserManager.getInstance().getPhoneNumber()));
    }

    /** Job 5: leaving code mode during the countdown and coming back lets a code be asked for again. */
    @Test
    public void codeModeEnteredAgainAsksForACodeAgain() throws Exception {
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class).setup().get();
        click(login, R.id.switch_btn);
        requestCode(login, "13822220021");
        click(login, R.id.switch_btn);
        click(login, R.id.switch_btn);
        ShadowToast.reset();
        click(login, R.id.btn_get_validate);
        // the server's answer, whatever it is, shows that the request went out
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    /** Job 5: a wrong password is refused with the server's answer; the right one logs in. */
    @Test
    public void loginByPassword() throws Exception {
        registered("13822220002", "secret123");
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class).setup().get();
        type(login, R.id.account_edit, "13822220002");
        type(login, R.id.password_edit, "wrong123");
        click(login, R.id.circular_btn_login);
        await(() -> "手机号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(UserManager.getInstance().isLoggedIn());

        type(login, R.id.password_edit, "secret123");
        click(login, R.id.circular_btn_login);
        await(login::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
    }

    /** Job 5: a forgotten password names the QQ group to ask; its button copies that number. */
    @Test
    public void forgottenPasswordCopiesTheQqGroupNumber() {
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class).setup().get();
        click(login, R.id.btn_forget_password);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String named = ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
        dialog.findViewById(R.id.btn_left).performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(named, "请联系QQ群：" + clipboard.getText());
    }

    /** Job 6: a short password is refused before any request; a full form registers and logs in. */
    @Test
    public void register() throws Exception {
        AppBoxRegisterActivity register = Robolectric.buildActivity(AppBoxRegisterActivity.class).setup().get();
        String code = requestCode(register, "13822220003");
        type(register, R.id.code_validate, code);
        type(register, R.id.password_edit, "12345");
        click(register, R.id.btn_register);
        assertEquals("密码长度不能小于6位", ShadowToast.getTextOfLatestToast());

        type(register, R.id.password_edit, "123456");
        click(register, R.id.btn_register);
        await(register::isFinishing);
        assertTrue(UserManager.getInstance().isLoggedIn());
        await(() -> "13822220003".equals(UserManager.getInstance().getPhoneNumber()));
    }

    /** Job 7: a reset password sends the user to the login screen, and the new password works. */
    @Test
    public void resetPassword() throws Exception {
        registered("13822220004", "oldpass1");
        AppBoxResetPasswordActivity reset = Robolectric.buildActivity(AppBoxResetPasswordActivity.class).setup().get();
        type(reset, R.id.code_validate, requestCode(reset, "13822220004"));
        type(reset, R.id.password_edit, "newpass1");
        click(reset, R.id.circular_btn_reset);
        await(reset::isFinishing);
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(reset).getNextStartedActivity();
        assertEquals(AppBoxLoginActivity.class.getName(), next.getComponent().getClassName());

        final String[] result = new String[1];
        UserManager.getInstance().loginWithPassword("13822220004", "newpass1", new UserManager.LoginCallback() {
            @Override
            public void onSucceed(String message) {
                result[0] = "ok";
            }

            @Override
            public void onFailed(int code, String message) {
                result[0] = message;
            }
        });
        await(() -> result[0] != null);
        assertEquals("ok", result[0]);
    }

    /** Job 8: binding a new number moves the account to it. */
    @Test
    public void bindPhone() throws Exception {
        loggedIn("13822220005");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.code_validate, requestCode(bind, "13822220006"));
        click(bind, R.id.circular_btn_login);
        await(bind::isFinishing);
        assertEquals("13822220006", UserManager.getInstance().getPhoneNumber());
    }

    /** Job 9: WeChat free flow, activated with the SMS code, grants the month's traffic. */
    @Test
    public void activateFreeFlow() throws Exception {
        loggedIn("13822220008");
        AppBoxBindWXActivity bind = Robolectric.buildActivity(AppBoxBindWXActivity.class).setup().get();
        type(bind, R.id.code_validate, requestCode(bind, "13822220008"));
        click(bind, R.id.btn_bind);
        await(() -> UserManager.getInstance().getTrafficBalance() == 500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the flow center shows what the free flow saved: nothing used yet, no one beaten
        UserManager.getInstance().refreshUserInfo(true);
        await(() -> "free_flow".equals(UserManager.getInstance().getAccountType()));
        AppBoxFlowCenterActivity flow = Robolectric.buildActivity(AppBoxFlowCenterActivity.class).setup().get();
        TextView saved = flow.findViewById(R.id.save_traffic_number);
        await(() -> "0.0M".equals(saved.getText().toString()));
        assertEquals("已击败0.0%的用户，节省0.0", ((TextView) flow.findViewById(R.id.save_traffic_text_des)).getText().toString());
    }

    /** Jobs 10, 31: the invitation code the share screen shows opens its red packet, once a user. */
    @Test
    public void invitationCodeOpensItsRedPacketOnce() throws Exception {
        loggedIn("13822220009");
        AppShareActivity share = Robolectric.buildActivity(AppShareActivity.class).setup().get();
        TextView shown = share.findViewById(R.id.invite_code);
        await(() -> shown.getText().toString().startsWith("您的邀请红包口令："));
        String code = shown.getText().toString().substring("您的邀请红包口令：".length());
        UserManager.getInstance().logout(true);
        loggedIn("13822220010");
        for (int i = 0; i < 2; i++) {
            AppBoxInvitationCodeActivity screen = Robolectric.buildActivity(AppBoxInvitationCodeActivity.class).setup().get();
            type(screen, R.id.invitation_code, code);
            click(screen, R.id.action);
        }
        await(() -> "已领取过邀请红包".equals(ShadowToast.getTextOfLatestToast()));
        TextView money = ShadowDialog.getLatestDialog().findViewById(R.id.money);
        assertTrue(money.getText().toString(), money.getText().toString().contains("0.5"));
    }

    /** Job 12: the test-config screen switches the feed server that FeedHelper reads. */
    @Test
    public void testConfigSwitchesFeedServer() {
        TestAppBoxConfigActivity config = Robolectric.buildActivity(TestAppBoxConfigActivity.class).setup().get();
        click(config, R.id.feed_test_server);
        assertEquals("已切换到测试服务器，重启App生效", ShadowToast.getTextOfLatestToast());
        assertTrue(IxdaLor.SharedPrefs.getBoolean2("file_user_data", "feed_use_test_server", false));
        click(config, R.id.feed_test_server);
        assertFalse(IxdaLor.SharedPrefs.getBoolean2("file_user_data", "feed_use_test_server", true));
    }

    /** Job 11: the settings screen logs a logged-in user out, and the user's coins no longer show. */
    @Test
    public void settingsLogOut() throws Exception {
        loggedIn("13822220007");
        await(() -> UserManager.getInstance().offlineCacheAvailable); // the login's own profile load is in
        ApiClient.getInstance().api.reportFlashReward("5002", UserManager.getInstance().getYid()).execute();
        UserManager.getInstance().refreshUserInfo(true);
        await(() -> UserManager.getInstance().getFlashCoinBalance() == 10);
        AppBoxSettingActivity settings = Robolectric.buildActivity(AppBoxSettingActivity.class).setup().get();
        click(settings, R.id.cancel_login);
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals(0, UserManager.getInstance().getFlashCoinBalance());
        assertTrue(settings.isFinishing());
    }

    /** Jobs 5, 11: 设置 → 登录 → a login by code turns the settings button into 退出登录. */
    @Test
    public void settingsShowTheLoginOnceDone() throws Exception {
        AppBoxSettingActivity settings = Robolectric.buildActivity(AppBoxSettingActivity.class).setup().get();
        TextView button = settings.findViewById(R.id.cancel_login);
        assertEquals("登录", button.getText().toString());
        click(settings, R.id.cancel_login);
        AppBoxLoginActivity login = Robolectric.buildActivity(AppBoxLoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        click(login, R.id.switch_btn);
        type(login, R.id.code_validate, requestCode(login, "13822220012"));
        click(login, R.id.circular_btn_login);
        await(login::isFinishing);
        await(() -> "退出登录".equals(button.getText().toString()));
    }

    /** Job 11: 账户注销 loads the server's cancellation page, whose bridge calls log the user out. */
    @Test
    public void settingsAccountCancellation() throws Exception {
        loggedIn("13822220011");
        AppBoxSettingActivity settings = Robolectric.buildActivity(AppBoxSettingActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        Activity page = Robolectric.buildActivity(X5WebViewActivity.class, tapRow(settings, rows, "账户注销")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) page.findViewById(R.id.webView)).getView();
        // the page the web view loads, as served, runs: if (android.canDelAccount()) android.logout()
        String html = new OkHttpClient().newCall(new Request.Builder().url(shadowOf(web).getLastLoadedUrl()).build()).execute().body().string();
        assertTrue(html.contains("if (android.canDelAccount()) android.logout()"));
        CustomerServiceChat bridge = (CustomerServiceChat) shadowOf(web).getJavascriptInterface("android");
        if (bridge.canDelAccount()) {
            bridge.logout();
        }
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    private static Intent tapRow(Activity screen, RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.text)).getText().toString())) {
                rows.getChildAt(i).performClick();
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        return null;
    }

    @Test
    public void settingsOpenAboutAndTheAgreement() {
        ((AppBoxApplication) RuntimeEnvironment.getApplication()).reinitialize(); // the user agreed at the start
        AppBoxSettingActivity settings = Robolectric.buildActivity(AppBoxSettingActivity.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.recyclerview);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 2000);
        Activity about = Robolectric.buildActivity(AppBoxAboutActivity.class, tapRow(settings, rows, "关于")).setup().get();
        assertEquals("版本：3.9", ((TextView) about.findViewById(R.id.setting_versionname)).getText().toString());
        assertEquals("渠道：official", ((TextView) about.findViewById(R.id.setting_channel)).getText().toString());
        assertEquals("http://static.appbox.example/useragreement.html", tapRow(settings, rows, "用户协议").getStringExtra("url"));
        assertEquals("http://static.appbox.example/privacy.html", tapRow(settings, rows, "隐私政策").getStringExtra("url"));
    }
}
