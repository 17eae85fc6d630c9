package c.l.a.views;

import static c.l.a.views.AccountScreensTest.await;
import static c.l.a.views.AccountScreensTest.click;
import static c.l.a.views.AccountScreensTest.loggedIn;
import static c.l.a.views.AccountScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import IxdaLor.ApiClient;
import IxdaLor.RedPacketManager;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The withdraw screens against the backend stand-in, with a new account holding the server's
 * registration reward of 0.3.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class WalletScreensTest {

    @BeforeClass
    public static void startBackend() {
        // Retrofit answers on the main thread only on a VM it takes for Android's
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    @Before
    public void loggedOut() {
        UserManager.getInstance().logout(true);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Jobs 13 and 14: more than the balance is refused by the server; the balance itself is paid
     * out, and the wallet below shows the new balance.
     */
    @Test
    public void withdrawToAlipay() throws Exception {
        loggedIn("13833330001");
        UserManager user = UserManager.getInstance();
        user.refreshUserInfo(true);
        await(() -> user.getCashBalance() == 0.3);
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.current_wallet_balance_1);
        await(() -> "¥0.3".equals(balance.getText().toString()));

        AppBoxWithdrawActivity withdraw = Robolectric.buildActivity(AppBoxWithdrawActivity.class).setup().get();
        type(withdraw, R.id.alipay_text, "user@example.com");
        type(withdraw, R.id.account_name_text, "张三");
        type(withdraw, R.id.cash_sum_text, "5");
        assertEquals("0.3（余额不足）", ((TextView) withdraw.findViewById(R.id.wallet_balance_desc)).getText().toString());
        click(withdraw, R.id.get_cash_btn);
        await(() -> dialogShows("余额不足"));
        ShadowDialog.getLatestDialog().dismiss();

        type(withdraw, R.id.cash_sum_text, "0.3");
        click(withdraw, R.id.get_cash_btn);
        await(() -> dialogShows("提现申请已提交"));
        await(() -> user.getCashBalance() == 0.0 && user.hasAlipayAccount());
        await(() -> "¥0.0".equals(balance.getText().toString()));
        // the withdraw screen tells the amount frozen while it is under review
        AppBoxWithdrawActivityNew1 amounts = Robolectric.buildActivity(AppBoxWithdrawActivityNew1.class).setup().get();
        TextView frozen = amounts.findViewById(R.id.freeze_amount);
        await(() -> "冻结金额：0.3元".equals(frozen.getText().toString()));

        JSONObject details = new JSONObject(ApiClient.getInstance().api
                .getCashBalanceDetails(user.getYid(), "20", "1", "cash").execute().body().string());
        assertTrue(details.toString().contains("user@example.com"));

        // the cash tab of the account details shows it under review, as does its detail screen
        AppBoxAccountDetailActivity account = Robolectric.buildActivity(AppBoxAccountDetailActivity.class).setup().get();
        account.mViewPager.setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        await(() -> shows(account.mViewPager, "审核中"));
        Intent detail = new Intent(account, AppBoxWithdrawDetailActivity.class)
                .putExtra("id", details.getJSONObject("data").getJSONArray("balance_detail_list").getJSONObject(0).getString("eid"));
        AppBoxWithdrawDetailActivity screen = Robolectric.buildActivity(AppBoxWithdrawDetailActivity.class, detail).setup().get();
        await(() -> "提现审核中".equals(((TextView) screen.findViewById(R.id.tv_status)).getText().toString()));
    }

    /** Job 14: from the wallet, the user picks an amount and a pay type, and its form opens with that amount. */
    @Test
    public void withdrawAmountAndPayType() throws Exception {
        loggedIn("13833330004");
        UserManager user = UserManager.getInstance();
        user.refreshUserInfo(true);
        await(() -> user.getCashBalance() == 0.3);
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().get();
        click(wallet, R.id.action_btn_1);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        AppBoxWithdrawActivityNew1 withdraw = Robolectric.buildActivity(AppBoxWithdrawActivityNew1.class, next).setup().get();
        RecyclerView amounts = withdraw.findViewById(R.id.recyclerview);
        await(() -> amounts.getChildCount() > 0);
        amounts.getChildAt(0).performClick();
        click(withdraw, R.id.action_withdraw);
        await(() -> dialogShows("支付宝"));
        ShadowDialog.getLatestDialog().findViewById(R.id.alipay).performClick();
        next = shadowOf(withdraw).getNextStartedActivity();
        assertEquals(AppBoxWithdrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0.3, next.getDoubleExtra("cash", 0), 0);
    }

    /**
     * Jobs 13 and 14: the wallet shows the account's cash and flash-coin balances; its withdraw
     * screen takes an amount that the balance covers and refuses one that it does not.
     */
    @Test
    public void walletBalance() throws Exception {
        loggedIn("13833330003");
        UserManager user = UserManager.getInstance();
        user.refreshUserInfo(true);
        await(() -> user.getCashBalance() == 0.3);
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().get();
        assertEquals("¥0.3", ((TextView) wallet.findViewById(R.id.current_wallet_balance_1)).getText().toString());
        assertEquals("0", ((TextView) wallet.findViewById(R.id.current_wallet_balance_2)).getText().toString());
        // below one exchange unit of coins the exchange button is off
        assertTrue(!wallet.findViewById(R.id.action_btn_2).isEnabled());
        // the exchange rule tells the rate the server pays: 10000 coins a yuan
        click(wallet, R.id.help);
        await(() -> dialogShows("1000金币可兑换0.1元现金"));
        // its 我知道了 reads on the button's background
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn);
        int behind = ((BitmapDrawable) ok.getBackground()).getBitmap().getPixel(0, 0);
        assertTrue(behind != ok.getCurrentTextColor());
        ShadowDialog.getLatestDialog().dismiss();

        click(wallet, R.id.action_btn_1);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        AppBoxWithdrawActivityNew1 withdraw = Robolectric.buildActivity(AppBoxWithdrawActivityNew1.class, next).setup().get();
        RecyclerView amounts = withdraw.findViewById(R.id.recyclerview);
        await(() -> amounts.getAdapter().getItemCount() == 4);
        // nothing is frozen before a withdrawal
        assertEquals(View.GONE, withdraw.findViewById(R.id.freeze_amount).getVisibility());
        // the first amount (0.3) is selected and the balance covers it: the payout channels show
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.action_withdraw).getVisibility());
        click(withdraw, R.id.action_withdraw);
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.weixin) != null);
        ShadowDialog.getLatestDialog().dismiss();
        // the screen's layout shell gives the list no height; it is laid out here as a device would
        amounts.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        amounts.layout(0, 0, 320, 400);
        amounts.getChildAt(1).performClick();
        click(withdraw, R.id.action_withdraw);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Job 14: the daily-draw amount shows its bubble and, once picked, the lucky wheel; a tap on
     * its centre draws on the server, which pays the prize in flash coins once a day.
     */
    @Test
    public void dailyDrawPays() throws Exception {
        loggedIn("13833330006");
        UserManager user = UserManager.getInstance();
        user.refreshUserInfo(true);
        await(() -> user.getCashBalance() == 0.3);
        AppBoxWalletBalanceActivity wallet = Robolectric.buildActivity(AppBoxWalletBalanceActivity.class).setup().get();
        click(wallet, R.id.action_btn_1);
        AppBoxWithdrawActivityNew1 withdraw = Robolectric.buildActivity(AppBoxWithdrawActivityNew1.class,
                shadowOf(wallet).getNextStartedActivity()).setup().get();
        RecyclerView amounts = withdraw.findViewById(R.id.recyclerview);
        await(() -> amounts.getAdapter().getItemCount() == 4);
        amounts.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        amounts.layout(0, 0, 320, 400);
        assertEquals(View.VISIBLE, amounts.getChildAt(1).findViewById(R.id.luck_draw_bubbles).getVisibility());
        amounts.getChildAt(1).performClick();
        await(() -> dialogShows("每天均可进行1次幸运转盘抽奖，中奖率100%"));

        LotteryView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.lotteryview);
        wheel.layout(0, 0, 300, 300);
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        await(() -> user.getFlashCoinBalance() > 0);
        TextView coins = wallet.findViewById(R.id.current_wallet_balance_2);
        await(() -> coins.getText().toString().equals(String.valueOf(user.getFlashCoinBalance())));
        // the wheel stops on the prize, and a tap then closes it and leaves the bubble
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.layout_lucky).getVisibility());
        JSONObject again = new JSONObject(ApiClient.getInstance().api.requestCashDraw().execute().body().string());
        assertEquals("今天已经抽过奖了", again.getString("message"));
    }

    /** Job 15: a withdraw ticket from the props screen is paid in diamonds, which a new account lacks and a packet pays. */
    @Test
    public void ticketIsPaidInDiamonds() throws Exception {
        loggedIn("13833330005");
        AppBoxPropsActivity props = Robolectric.buildActivity(AppBoxPropsActivity.class).setup().get();
        click(props, R.id.action_btn1);
        AppBoxExtractTicketActivity ticket = Robolectric.buildActivity(AppBoxExtractTicketActivity.class,
                shadowOf(props).getNextStartedActivity()).setup().get();
        type(ticket, R.id.number, "1");
        click(ticket, R.id.action);
        await(() -> "钻石不足".equals(ShadowToast.getTextOfLatestToast()));

        // the app-trial packet, opened once its app was used for its time, pays the diamonds
        String yid = UserManager.getInstance().getYid();
        ApiClient.getInstance().api.startRedEnvelope(yid, "task_match").execute();
        ApiClient.getInstance().api.reportAppCharge(yid, "task_match", "com.sample.match", "120").execute();
        RedPacketManager.getInstance().openRedPacket("task_match", null);
        await(() -> UserManager.getInstance().getDiamondBalance() == 1000);
        click(ticket, R.id.action);
        await(() -> ticket.getString(R.string.extract_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 14: a QQ withdrawal without a QQ number is refused before any request. */
    @Test
    public void withdrawToQqNeedsAnAccount() throws Exception {
        loggedIn("13833330002");
        AppBoxWithdrawForQQActivity withdraw = Robolectric.buildActivity(AppBoxWithdrawForQQActivity.class).setup().get();
        type(withdraw, R.id.cash_sum_text, "1");
        click(withdraw, R.id.get_cash_btn);
        assertEquals("请输入QQ号", ShadowToast.getTextOfLatestToast());
    }
}
