package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import c.l.a.R;
import c.l.a.video.smallvideo.SmallVideoActivity;
import c.l.a.video.smallvideo.bean.VideoAdEntity;
import c.l.a.video.smallvideo.videolist.SmallVideoListActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Job 39: the video tab lists the server's small videos, a like moves the count by one and an
 * admiration spends the video's coins; a row of the small-video grid opens the player on that
 * video.
 */
@RunWith(RobolectricTestRunner.class)
public class SmallVideoTabFragmentTest {

    @BeforeClass
    public static void startBackend() {
        System.setProperty("java.vm.name", "Dalvik");
        Backend.install();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void listLoadsAndLikeChangesTheCount() throws Exception {
        // a like needs a signed-in user
        UserManager.getInstance().logout(true);
        ApiClient.getInstance().api.sendLoginSmsCode("13833339039").execute();
        UserManager.getInstance().loginWithCode("13833339039", Backend.lastSmsCode("13833339039"), null);
        await(() -> UserManager.getInstance().isLoggedIn());
        SmallVideoTabFragment tab = new SmallVideoTabFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = tab.getView().findViewById(R.id.small_video_recycler);
        await(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() > 0);

        View row = list.getChildAt(0);
        final TextView count = row.findViewById(R.id.like_count);
        final int before = Integer.parseInt(count.getText().toString());
        row.findViewById(R.id.like_layout).performClick();
        await(() -> Integer.parseInt(count.getText().toString()) == before + 1);
        row.findViewById(R.id.like_layout).performClick();
        await(() -> Integer.parseInt(count.getText().toString()) == before);

        // watching pays coins, which an admiration of the video (10 coins) spends
        ApiClient.getInstance().api.reportFlashReward("5002", UserManager.getInstance().getYid()).execute();
        UserManager.getInstance().refreshUserInfo(true);
        await(() -> UserManager.getInstance().getBalance() == 10);
        row.findViewById(R.id.admire_btn).performClick();
        await(() -> "赞赏成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Going offline after the screen was left and shown again still shows the network error. */
    @Test
    public void offlineAfterPauseAndResumeShowsTheNetworkError() throws Exception {
        SmallVideoTabFragment tab = new SmallVideoTabFragment();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = tab.getView().findViewById(R.id.small_video_recycler);
        await(() -> list.getAdapter().getItemCount() > 1);
        controller.pause().resume();

        ConnectivityManager connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.network_error_layout).getVisibility());
    }

    @Test
    public void gridRowOpensThatVideo() throws Exception {
        SmallVideoListActivity activity = Robolectric.buildActivity(SmallVideoListActivity.class).setup().get();
        final RecyclerView grid = activity.findViewById(R.id.rv_video_list);
        await(() -> grid.getChildCount() > 1);

        View row = grid.getChildAt(1);
        int position = grid.getChildAdapterPosition(row);
        assertNotEquals(0, row.getHeight());
        String title = ((TextView) row.findViewById(R.id.tv_desc)).getText().toString();
        row.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmallVideoActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(position, player.getIntExtra("position", -1));
        assertEquals(title, ((java.util.List<VideoAdEntity>) player.getSerializableExtra("VideoList")).get(position).smallVideoEntity.getTitle());
    }
}
