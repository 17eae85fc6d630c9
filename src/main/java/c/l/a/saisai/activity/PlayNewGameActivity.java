package c.l.a.saisai.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * 红包游戏页：与比赛游戏页相同，以requestCode打开以便返回结果
 */
public class PlayNewGameActivity extends PlayGameActivity {

    public static void start(Activity activity, String gameUrl, String gameId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, PlayNewGameActivity.class)
                .putExtra("GAME_URL", gameUrl)
                .putExtra("GAME_ID", gameId), requestCode);
    }

    @Override
    protected String getPageId() {
        return "p_play_new_game";
    }
}
