package c.l.a.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import IxdaLor.ApiClient;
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

/**
 * Job 26, the second tab: with no red packets in force it says so; pulling it down asks the server
 * again and stops spinning once the server has answered, and its two pages list the user's packets
 * and tasks as the server has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGlobalConfig.class)
public class FragmentTab2Test {

    @BeforeClass
    public static void startBackend() {
        Backend.install();
    }

    private static String rowText(FragmentTab2 tab, String name, int id) {
        RecyclerView list = tab.getView().findViewById(R.id.red_packet_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.red_packet_name);
            if (row != null && name.equals(row.getText().toString())) {
                return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void refreshListsTheUsersPacketsAndTasks() throws Exception {
        SignedIn.login("13900002626");
        String yid = UserManager.getInstance().getYid();
        ApiClient.getInstance().api.startRedEnvelope(yid, "novice_1").execute();
        ApiClient.getInstance().api.reportAppCharge(yid, "novice_1", "com.example.game", "15").execute();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentTab2 packets = FragmentTab2.newInstances(0);
        FragmentTab2 tasks = FragmentTab2.newInstances(1);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, packets).add(android.R.id.content, tasks).commitNow();
        assertEquals(View.VISIBLE, tasks.getView().findViewById(R.id.empty_tag).getVisibility());
        assertEquals("当前没有生效中红包", ((TextView) tasks.getView().findViewById(R.id.empty_tag_text)).getText().toString());

        SwipeRefreshLayout refresh = tasks.getView().findViewById(R.id.refresh);
        tasks.onRefresh();
        assertTrue(refresh.isRefreshing());
        for (int i = 0; i < 200 && (refresh.isRefreshing() || rowText(tasks, "绑定微信", R.id.red_packet_desc) == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertFalse(refresh.isRefreshing());
        assertEquals("剩余时间：0:45", rowText(packets, "新手红包", R.id.time));
        assertEquals("可得0.1元", rowText(tasks, "绑定微信", R.id.red_packet_desc));
        assertEquals("查看详情", rowText(tasks, "快捷栏红包", R.id.action_btn));
    }
}
