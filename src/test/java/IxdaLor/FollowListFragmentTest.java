package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.netease.activity.AudienceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Job 36: the follow page lists the followed live rooms and opens one on a click; signed out it asks to log in. */
@RunWith(RobolectricTestRunner.class)
public class FollowListFragmentTest {

    private static FollowListFragment show(FragmentActivity activity) {
        FollowListFragment page = new FollowListFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void listsFollowedRoomsAndOpensOne() throws Exception {
        SignedIn.login("13800000362");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FollowListFragment page = show(activity);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyvlerview);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View room = list.getLayoutManager().findViewByPosition(0);
        assertEquals("冬季好物直播间", ((TextView) room.findViewById(R.id.chatroom_name)).getText().toString());

        room.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7001", opened.getStringExtra("_id"));
    }

    @Test
    public void aDroppedNextPageKeepsThePage() throws Exception {
        SignedIn.login("13800000362");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FollowListFragment page = show(activity);
        Thread.sleep(10);
        page.nextPage();
        assertEquals(1, page.page);
    }

    @Test
    public void signedOutShowsLoginPrompt() {
        UserManager.getInstance().logout(true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FollowListFragment page = show(activity);
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.unlogin_view).getVisibility());
        assertEquals(View.GONE, page.getView().findViewById(R.id.recyvlerview).getVisibility());
    }
}
