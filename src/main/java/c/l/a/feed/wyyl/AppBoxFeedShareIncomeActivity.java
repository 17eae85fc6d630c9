package c.l.a.feed.wyyl;

import IxdaLor.ShareIncomeFragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

/**
 * Hosts the share income list. The fragment writes the total into the title through
 * setIncomeTitle.
 */
public class AppBoxFeedShareIncomeActivity extends AppBoxBaseActivity {
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_income_layout);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new ShareIncomeFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void setIncomeTitle(String s) {
        title.setText(s);
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
