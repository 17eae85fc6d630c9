package c.l.a.views;

import IxdaLor.AppConfig2;
import IxdaLor.NoviceGuideManager;
import IxdaLor.NoviceItem;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

/**
 * Shows the next step of the novice guide; its button carries the step out and closes the guide.
 */
public class NoviceGuideActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_guide);
        if (!AppConfig2.hasPending()) {
            finish();
            return;
        }
        NoviceItem item = AppConfig2.noviceGuideList.get(0);
        ((TextView) findViewById(R.id.novice_guide_name)).setText(item.getName());
        TextView button = (TextView) findViewById(R.id.novice_guide_btn);
        if (!TextUtils.isEmpty(item.getBtnText())) {
            button.setText(item.getBtnText());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoviceGuideManager.getInstance().showNextGuide(NoviceGuideActivity.this);
                finish();
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_novice_guide";
    }
}
