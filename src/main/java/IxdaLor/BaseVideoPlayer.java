package IxdaLor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import c.l.a.R;

/**
 * List player with the standard controls: cover, start button, loading spinner, title, total
 * time and a thin progress bar.
 */
public class BaseVideoPlayer extends VideoConfig {
    public ImageView thumbImageView;
    public ImageView startButton;
    public ProgressBar bottomProgressBar;
    public ProgressBar loadingProgressBar;
    public TextView titleTextView;
    public TextView totalTimeTextView;
    private VideoController videoController = new VideoController(this);

    public BaseVideoPlayer(Context context) {
        super(context);
    }

    public BaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_player_standard_layout;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        thumbImageView = findViewById(R.id.thumb);
        startButton = findViewById(R.id.start);
        bottomProgressBar = findViewById(R.id.bottom_progress);
        loadingProgressBar = findViewById(R.id.loading);
        titleTextView = findViewById(R.id.title);
        totalTimeTextView = findViewById(R.id.total);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentState == CURRENT_STATE_PLAYING) {
                    goOnPlayOnPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    goOnPlayOnResume();
                } else {
                    startVideo();
                }
            }
        });
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        if (objects != null && objects.length > 0 && objects[0] != null) {
            titleTextView.setText(objects[0].toString());
        }
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, GONE);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, VISIBLE, INVISIBLE, GONE);
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, VISIBLE, GONE);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, INVISIBLE, INVISIBLE, GONE);
    }

    @Override
    public void onStateError() {
        super.onStateError();
        setAllControlsVisiblity(INVISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, VISIBLE);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        setAllControlsVisiblity(VISIBLE, VISIBLE, VISIBLE, INVISIBLE, VISIBLE, INVISIBLE, GONE);
    }

    /**
     * The top and bottom bars and the retry layout are not part of this player; their values are
     * taken for the subclasses that have them.
     */
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro, int thumbImg,
                                        int bottomPro, int retryLayout) {
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(thumbImg);
        bottomProgressBar.setVisibility(bottomPro);
    }

    public void dissmissControlView() {
        if (currentState != CURRENT_STATE_NORMAL && currentState != CURRENT_STATE_ERROR
                && currentState != CURRENT_STATE_AUTO_COMPLETE) {
            startButton.setVisibility(INVISIBLE);
            bottomProgressBar.setVisibility(VISIBLE);
        }
    }
}
