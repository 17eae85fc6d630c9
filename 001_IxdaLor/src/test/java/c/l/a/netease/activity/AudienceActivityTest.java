package c.l.a.netease.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.ApiClient;
import IxdaLor.FeedNavigator;
import IxdaLor.UserManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Job 60: a signed-in user opening a live item gets the live room playing its stream under its name. */
@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void liveItemOpensTheRoomPlayingItsStream() throws Exception {
        Backend.install();
        String phone = "13812346202";
        ApiClient.getInstance().api.sendLoginSmsCode(phone).execute().body().close();
        final boolean[] signedIn = new boolean[1];
        UserManager.getInstance().loginWithCode(phone, Backend.lastSmsCode(phone), new UserManager.LoginCallback() {
            @Override
            public void onSucceed(String message) {
                signedIn[0] = true;
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
        await(() -> signedIn[0]);

        // the live list's item view lives in the home screen
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        FeedNavigator.openLivePage(home, "r1", "http://live.example/r1.m3u8", "live", "http://img.example/r1.png",
                "直播间一", "商品", true);
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), room.getComponent().getClassName());

        ActivityController<AudienceActivity> controller = Robolectric.buildActivity(AudienceActivity.class, room).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView player = shadowOf((VideoView) root.getChildAt(0));
        assertEquals("http://live.example/r1.m3u8", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("直播间一", ((TextView) root.getChildAt(1)).getText().toString());

        controller.destroy();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }
}
