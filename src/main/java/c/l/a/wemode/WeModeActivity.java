package c.l.a.wemode;

import android.app.Activity;
import android.os.Bundle;

import c.l.a.R;

/**
 * The "we mode" view that the "#wemode" debug command opens. Nothing in the tree tells more of it
 * than "open we mode view", so it is a plain screen with its name.
 */
public class WeModeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_mode);
    }
}
