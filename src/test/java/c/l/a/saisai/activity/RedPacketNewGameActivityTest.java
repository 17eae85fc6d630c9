package c.l.a.saisai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.SignedIn;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import c.l.a.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 62: the red-packet game centre lists the stand-in's games and plays one for a result. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketNewGameActivityTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void gameListPlaysAGameForItsResult() throws Exception {
        SignedIn.login("13812346304");
        RedPacketNewGameActivity activity = Robolectric.buildActivity(RedPacketNewGameActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyvlerview);
        // two games and the closing row
        await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 6000);
        assertEquals("消消乐", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.btn_play).performClick();
        ShadowActivity.IntentForResult game = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayNewGameActivity.class.getName(), game.intent.getComponent().getClassName());
        assertEquals("http://static.appbox.example/game/chess/index.html", game.intent.getStringExtra("GAME_URL"));
        assertEquals(400, game.requestCode);
    }
}
