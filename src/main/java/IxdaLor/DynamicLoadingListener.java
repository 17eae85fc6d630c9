package IxdaLor;

import android.util.Log;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * Logs whether the live player's library has been loaded; the home screen's live entries ask
 * NELivePlayer.isDynamicLoadReady() before they open a room.
 */
public class DynamicLoadingListener implements NELivePlayer.OnDynamicLoadingListener {

    @Override
    public void onDynamicLoad(boolean success) {
        Log.d("NELivePlayer", "dynamic load " + (success ? "done" : "failed"));
    }
}
