package c.l.a.netease.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.ApiClient;
import IxdaLor.ApiService;
import IxdaLor.HomeTabConfigManager;
import IxdaLor.HomeTabFragment;
import IxdaLor.TabConfig;
import IxdaLor.UserManager;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import backend.Backend;

import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.BottomNavigationView;

import java.time.Duration;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import retrofit2.Retrofit;

/**
 * Job 60: a signed-in user opening a live room from the home sections gets the room playing its
 * stream under its name.
 */
@RunWith(RobolectricTestRunner.class)
public class AudienceActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list;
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

        // a tab config that gives the bar's first page to the home sections (key_first_home_page)
        TabConfig.TabItem.parseTabItems(new JSONArray("[{index:0,tabKey:key_feed_flow},{index:1,tabKey:key_first_home_page},"
                + "{index:2,tabKey:key_red_packet},{index:3,tabKey:key_person_center}]"));
        AppBoxHomeActivity home = Robolectric.buildActivity(AppBoxHomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.bottomNavigationView.getChildAt(home.bottomNavigationView.getIndexByKey(BottomNavigationView.key_first_page)).performClick();
        HomeTabFragment page = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            page = f instanceof HomeTabFragment ? (HomeTabFragment) f : page;
        }
        RecyclerView sections = page.getView().findViewById(R.id.home_tab_recycler_view);
        // the served sections end with the live rooms ("buys")
        await(() -> sections.getAdapter().getItemCount() >= 4);
        laidOut(sections);
        RecyclerView lives = null;
        for (int i = 0; i < sections.getChildCount(); i++) {
            TextView title = sections.getChildAt(i).findViewById(R.id.tv_item_name);
            if (title != null && "直播好物".contentEquals(title.getText())) {
                lives = laidOut((RecyclerView) sections.getChildAt(i).findViewById(R.id.recycler_home_tab));
            }
        }
        lives.getChildAt(0).performClick();
        Intent room = shadowOf(home).getNextStartedActivity();
        assertEquals(AudienceActivity.class.getName(), room.getComponent().getClassName());

        ActivityController<AudienceActivity> controller = Robolectric.buildActivity(AudienceActivity.class, room).setup();
        ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView player = shadowOf((VideoView) root.getChildAt(0));
        assertEquals("rtmp://live.appbox.example/room/9301", player.getVideoURIString());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("好物直播间", ((TextView) root.getChildAt(1)).getText().toString());

        controller.destroy();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
    }

    /** The home sections stay, now and on the next load, when the server's config answer is no success. */
    @Test
    public void failedHomeConfigAnswerKeepsTheSections() throws Exception {
        Backend.install();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeTabFragment()).commitNow();
        RecyclerView sections = activity.findViewById(R.id.home_tab_recycler_view);
        await(() -> sections.getAdapter().getItemCount() >= 4);
        int shown = sections.getAdapter().getItemCount();

        ApiService served = ApiClient.getInstance().api;
        ApiClient.getInstance().api = new Retrofit.Builder().baseUrl("http://feed.api.appserver.example/")
                .client(new OkHttpClient.Builder().addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), "{\"code\":\"error\"}")).build()).build())
                .build().create(ApiService.class);
        final boolean[] answered = new boolean[1];
        HomeTabConfigManager.setNavigationUpdateListener(() -> answered[0] = true);
        try {
            HomeTabConfigManager.getInstance().updateConfig("p_home_tab");
            await(() -> answered[0]);
        } finally {
            ApiClient.getInstance().api = served;
            HomeTabConfigManager.setNavigationUpdateListener(null);
        }
        assertEquals(shown, sections.getAdapter().getItemCount());
        assertTrue(HomeTabConfigManager.getInstance().getSavedConfig().contains("\"success\""));
    }
}
