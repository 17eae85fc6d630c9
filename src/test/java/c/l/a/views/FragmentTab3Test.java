package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.SignedIn;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The "me" tab: a logged-out user sees the login call in the header; the power-saving entry opens
 * its screen directly, while the wallet entry first asks for a login; the settings button opens
 * the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FragmentTab3Test {

    @BeforeClass
    public static void startBackend() {
        // logging out tells the server
        Backend.install();
    }

    private static View item(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (name.equals(((TextView) child.findViewById(R.id.name)).getText().toString())) {
                return child.findViewById(R.id.root);
            }
        }
        throw new AssertionError("no item " + name);
    }

    @Test
    public void loggedOutMeTabRoutesItsEntries() {
        if (UserManager.getInstance().isLoggedIn()) {
            UserManager.getInstance().logout(true);
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTab3 tab = new FragmentTab3();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("登录/注册", ((TextView) tab.getView().findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.user_id).getVisibility());
        RecyclerView grid = tab.getView().findViewById(R.id.recyvlerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(5, grid.getAdapter().getItemCount());

        item(grid, activity.getString(R.string.power_saving_center)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PowerSavingCenterActivity.class.getName(), next.getComponent().getClassName());
        item(grid, activity.getString(R.string.wallet_balance)).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBoxLoginActivity.class.getName(), next.getComponent().getClassName());
        tab.getView().findViewById(R.id.setting_btn).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppBoxSettingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recreatedViewShowsEachEntryOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTab3 tab = new FragmentTab3();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        RecyclerView grid = tab.getView().findViewById(R.id.recyvlerview);
        assertEquals(5, grid.getAdapter().getItemCount());
    }

    /** Job 29: back from the account details, 给你好评 opens the market and pays the rating task. */
    @Test
    public void ratingFromTheAccountDetailsPaysTheRatingTask() throws Exception {
        SignedIn.login("13900002929");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTab3 tab = new FragmentTab3();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView grid = tab.getView().findViewById(R.id.recyvlerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        item(grid, activity.getString(R.string.account_detail)).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        AppBoxAccountDetailActivity account = Robolectric.buildActivity(AppBoxAccountDetailActivity.class, detail.intent).setup().get();
        await(() -> account.market_score);
        account.finish();
        shadowOf(activity).receiveResult(detail.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("我也舍不得你，给你好评", ((TextView) dialog.findViewById(R.id.btn_bottom)).getText().toString());
        dialog.findViewById(R.id.btn_bottom).performClick();
        assertEquals("market://details?id=c.l.a", shadowOf(activity).getNextStartedActivity().getDataString());
        await(() -> {
            UserManager.getInstance().refreshUserInfo(false);
            return UserManager.getInstance().getFlashCoinBalance() == 200;
        });
    }

    private interface Condition {
        boolean met();
    }

    private static void await(Condition condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.met());
    }
}
