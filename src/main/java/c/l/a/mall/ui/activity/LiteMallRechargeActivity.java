package c.l.a.mall.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

/**
 * 商城充值页
 */
public class LiteMallRechargeActivity extends AppBoxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litemall_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.litemall_recharge_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_litemall_recharge";
    }
}
