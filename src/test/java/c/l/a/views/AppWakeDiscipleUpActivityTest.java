package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.ApiClient;
import IxdaLor.UserManager;

import backend.Backend;

import c.l.a.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A master sees his silent disciple, wakes him by copying the share text, and the disciple leaves
 * the list for the day; the share page gives the invite link.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWakeDiscipleUpActivityTest {

    private interface Condition {
        boolean met() throws Exception;
    }

    private static void await(Condition condition) throws Exception {
        for (int i = 0; i < 200 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.met());
    }

    private static void login(String phone) throws Exception {
        ApiClient.getInstance().api.sendLoginSmsCode(phone).execute();
        final String[] login = {null};
        UserManager.getInstance().loginWithCode(phone, Backend.lastSmsCode(phone), new UserManager.LoginCallback() {
            @Override
            public void onFailed(int code, String message) {
                login[0] = "failed " + message;
            }

            @Override
            public void onSucceed(String message) {
                login[0] = "ok";
            }
        });
        await(() -> login[0] != null);
        assertEquals("ok", login[0]);
    }

    @Test
    public void wakingADiscipleCopiesTheShareTextAndTakesHimOffTheList() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
        login("13900003131");
        String body = ApiClient.getInstance().api.copyShareContent(UserManager.getInstance().getYid()).execute().body().string();
        String code = new JSONObject(body).getJSONObject("data").getString("invite_code");
        login("13900003132");
        ApiClient.getInstance().api.verifyMasterCode(UserManager.getInstance().getYid(), code).execute();
        login("13900003131");

        AppWakeDiscipleUpActivity activity = Robolectric.buildActivity(AppWakeDiscipleUpActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rl_wake_disciple_up);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        row.findViewById(R.id.btn_recall_wake_up).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rl_recall_share_copy_url).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains("code=" + code));
        await(() -> activity.findViewById(R.id.ll_recall_list_none).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void theSharePageShowsTheInviteAndCopiesTheLink() throws Exception {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
        login("13900003133");
        AppShareActivity activity = Robolectric.buildActivity(AppShareActivity.class).setup().get();
        TextView inviteCode = (TextView) activity.findViewById(R.id.invite_code);
        await(() -> inviteCode.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share_content).getVisibility());
        activity.findViewById(R.id.share_to_url).performClick();
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains("?code="));
    }
}
