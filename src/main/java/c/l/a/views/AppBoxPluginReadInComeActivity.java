package c.l.a.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

/**
 * Hosts the plugin-app reading income list; the fragment writes the header total through
 * setTotal_income.
 */
public class AppBoxPluginReadInComeActivity extends AppBoxBaseActivity {
    private TextView total_income;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_income_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.read_income));
        ((TextView) findViewById(R.id.tv_income_title)).setText("今日总收益：");
        total_income = (TextView) findViewById(R.id.total_income);
        findViewById(R.id.goto_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AppBoxPluginReadInComeActivity.this, AppBoxWalletBalanceActivity.class));
            }
        });
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new AppBoxPluginReadIncomeFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void setTotal_income(String s) {
        total_income.setText(s);
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
