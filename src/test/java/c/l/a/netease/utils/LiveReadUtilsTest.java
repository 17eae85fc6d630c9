package c.l.a.netease.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import IxdaLor.SignedIn;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live room's quiz: when the ring runs out a question pops up, an answer pays and counts, and the day's last one brings the reward dialog. */
@RunWith(RobolectricTestRunner.class)
public class LiveReadUtilsTest {

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.call());
    }

    @Test
    public void ringEndBringsAQuestionAndTheDaysLastAnswerTheRewardDialog() throws Exception {
        SignedIn.login("13812346211");
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        room.setContentView(R.layout.read_time_window_layout);
        View root = room.findViewById(android.R.id.content);
        final LiveReadUtils quiz = new LiveReadUtils(root, room, root.findViewById(R.id.read_count));
        quiz.setRoomInfo("r1", "直播间一", "goods");
        quiz.setBizId("r1");
        quiz.requestInitialQuestions();
        // no question before the ring has run once
        await(() -> !quiz.requesting);
        assertEquals(null, quiz.questionPopup);

        final TextView count = (TextView) root.findViewById(R.id.read_count);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
            await(() -> quiz.questionPopup != null && quiz.questionPopup.isShowing());
            View popup = quiz.questionPopup.getContentView();
            if (i == 1) {
                assertEquals("你喜欢主播推荐的这件商品吗？", ((TextView) popup.findViewById(R.id.live_questions_title)).getText().toString());
            }
            popup.findViewById(R.id.live_question_option1).performClick();
            assertFalse(quiz.questionPopup.isShowing());
            final String shown = i + "/5";
            await(() -> shown.equals(count.getText().toString()) && !quiz.requesting);
        }
        // the day's last answer brings the reward dialog instead of the next ring
        await(() -> LiveReadUtils.rewardPopup != null && LiveReadUtils.rewardPopup.isShowing());
        TextView top = (TextView) LiveReadUtils.rewardPopup.getContentView().findViewById(R.id.tv_rewardTop);
        assertEquals("恭喜你获得答题红包\n+20闪电币", top.getText().toString());
    }
}
