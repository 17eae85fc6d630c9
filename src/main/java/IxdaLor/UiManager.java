package IxdaLor;

import android.app.Activity;

/**
 * Holds the mini app's activity for its UI pieces; InterfaceManager makes it on first use and
 * lets it go in onDestroy.
 */
public class UiManager {

    private Activity activity;

    public UiManager(Activity activity) {
        this.activity = activity;
    }

    public void onDestroy() {
        activity = null;
    }
}
