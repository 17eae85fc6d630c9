package c.l.a.homemall;

import IxdaLor.PluginInstaller;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播商城跳转页：把已下载的直播商城安装为插件，再打开直播间
 */
public class LiteMallJumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int id = getIntent().getIntExtra("key_id", 0);
        final String jumpUrl = getIntent().getStringExtra("key_jump_url");
        File apk = new File(new File(getFilesDir(), "apk"), "livemall.apk");
        PluginInstaller.normalInstall(apk.getAbsolutePath(), "install_livemall", new PluginInstaller.InstallCallback() {
            @Override
            public void onInstallSucceed(String packageName) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", id);
                    jsonObject.put("broad_cast_url", jumpUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("livemall://com.appbox.livemall/audience?data=" + Uri.encode(jsonObject.toString())));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            }

            @Override
            public void onInstallFailed(int code) {
                finish();
            }
        });
    }
}
