/*
 * Shows a details page that, once created, sends an activation request for the current user's id
 * and reacts only to failure, with a toast. The activity is its own click listener for the back
 * and login buttons. The login button checks through PluginManager that a fixed package is
 * installed, reads its PackageInfo, starts its launch intent, and closes this page. onResume
 * reapplies the back button's ripple background each time the page returns to the front.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.PluginManager;
import IxdaLor.ResponseCallback;
import IxdaLor.UserManager;
import IxdaLor.ViewHelper;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

public class WXLoginDetailActivity extends AppBoxBaseActivity implements View.OnClickListener {
    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wx_login_detail_activity);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.go_to_login).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText("查看详情");
        // The request is enqueued, so the page shows before any answer arrives, and a success
        // changes nothing on screen.
        ApiClient.getInstance().api.activateWxLoginTask(UserManager.getInstance().getYid()).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String s) {

            }

            @Override
            public void OnFailed(int i, String s) {
                Toast.makeText(WXLoginDetailActivity.this,"任务激活失败，请重新进入", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.go_to_login:
                // Any exception thrown during lookup or launch is caught and ignored, so the tap
                // then has no visible effect.
                try {
                    String packageName = "com.tencent.mm";
                    if (!PluginManager.getInstance().isPluginInstalled(packageName)) {
                        Toast.makeText(WXLoginDetailActivity.this, "微信未安装，请安装微信后再试。", Toast.LENGTH_SHORT).show();
                    } else {
                        PackageInfo packageInfo = PluginManager.getInstance().getPluginPackageInfo(packageName, 0);
                        // A null PackageInfo falls through with no message to the user.
                        if (packageInfo != null) {
                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageInfo.packageName);
                            if (launchIntent != null) {
                                // NEW_TASK starts the target app in its own task rather than on
                                // top of this one.
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(launchIntent);
                                // This page closes only after a launch intent was found and
                                // started.
                                finish();
                            } else {
                                Toast.makeText(WXLoginDetailActivity.this, "无法打开，没有LaunchIntent", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewHelper.setBackgroundSafely(findViewById(R.id.back), R.drawable.ripple_bg_fff5f3);
    }
}
