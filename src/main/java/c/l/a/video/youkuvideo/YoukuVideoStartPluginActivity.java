package c.l.a.video.youkuvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import IxdaLor.PluginLaunchManager;

/**
 * Opens a uri in an installed plugin whose process is not bound yet: binds the plugin first and
 * starts the uri once the bind has finished, then closes.
 */
public class YoukuVideoStartPluginActivity extends Activity {

    public static void startPlugin(Context context, String protocol, String uri, String packageName) {
        Intent intent = new Intent(context, YoukuVideoStartPluginActivity.class);
        intent.putExtra("protocol", protocol);
        intent.putExtra("uri", uri);
        intent.putExtra("packageName", packageName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String protocol = getIntent().getStringExtra("protocol");
        final String uri = getIntent().getStringExtra("uri");
        String packageName = getIntent().getStringExtra("packageName");
        PluginLaunchManager.getInstance().bindPluginProcess(getApplicationContext(), packageName, null, true);
        PluginLaunchManager.getInstance().setLaunchListener(packageName, new PluginLaunchManager.LaunchListener() {
            @Override
            public void onLaunchSucceed(String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginLaunchManager.startByProtocol(YoukuVideoStartPluginActivity.this, protocol, uri);
                        finish();
                    }
                });
            }

            @Override
            public void onLaunchFailed(String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        });
    }
}
