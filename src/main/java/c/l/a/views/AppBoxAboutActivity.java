/*
 * Shows the about page: the title text, a back button that finishes the activity, and the version
 * name and channel from GlobalConfig filled into formatted strings.
 */
package c.l.a.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.utils.GlobalConfig;

public class AppBoxAboutActivity extends AppBoxBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set the view of this activity
        setContentView(R.layout.setting_about_layout);

        // set title
        TextView titleText = (TextView) this.findViewById(R.id.title);
        titleText.setText(getString(R.string.setting_abunt_text));
        // back
        View back = this.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppBoxAboutActivity.this.finish();
            }
        });

        // Any exception while filling the version leaves that text unchanged, and the channel
        // below is still set.
        try {
            TextView version = (TextView) this
                    .findViewById(R.id.setting_versionname);
            version.setText(String.format(
                    getString(R.string.setting_versionname), GlobalConfig
                            .getInstance().getVersionName()));
        } catch (Exception e) {
        }

        // Unlike the version, the channel lookup has no guard, so an exception here propagates out
        // of onCreate.
        TextView channel = (TextView) this
                .findViewById(R.id.setting_channel);
        channel.setText(String.format(getString(R.string.setting_channel),
                GlobalConfig.getInstance().getChannel()));

    }

    @Override
    protected String getPageId() {
        return "p_user_setting_about";
    }
}
