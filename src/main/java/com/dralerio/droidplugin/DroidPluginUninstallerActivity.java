package com.dralerio.droidplugin;

import IxdaLor.PluginManager2;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

/**
 * 插件卸载：IntentRedirector 把卸载插件的请求（package:包名）转到这里
 */
public class DroidPluginUninstallerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent() != null ? getIntent().getData() : null;
        String packageName = data != null ? data.getEncodedSchemeSpecificPart() : null;
        int result = PluginManager2.DELETE_FAILED_INTERNAL_ERROR;
        if (packageName != null) {
            result = PluginManager2.getInstance().delete(packageName);
        }
        setResult(result == PluginManager2.DELETE_SUCCEEDED ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
