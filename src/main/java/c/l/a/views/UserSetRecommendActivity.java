package c.l.a.views;

import IxdaLor.SharedPrefs;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import c.l.a.R;

/**
 * The personalised recommendation switch of the settings list; the choice is kept in the user
 * prefs and is on until the user turns it off.
 */
public class UserSetRecommendActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_recommend_layout);
        ((TextView) findViewById(R.id.title)).setText("个性化推荐设置");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch recommend = (Switch) findViewById(R.id.switch_btn);
        recommend.setChecked(SharedPrefs.getBoolean2("file_user_data", "key_personal_recommend", true));
        recommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean("file_user_data", "key_personal_recommend", isChecked);
            }
        });
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
