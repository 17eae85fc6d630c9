package c.l.a.homemall.ui.activity;

import IxdaLor.LiteMallFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

/**
 * 商城页：首页没有商城页签时，单独打开商城页签的网页容器
 */
public class ApppBoxLiteMallActivity extends AppBoxBaseActivity {

    public static void enterApppBoxLiteMallActivity(Context context) {
        Intent intent = new Intent(context, ApppBoxLiteMallActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lite_mall);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.lite_mall_container, new LiteMallFragment())
                    .commit();
        }
    }

    @Override
    protected String getPageId() {
        return "p_litemall";
    }
}
