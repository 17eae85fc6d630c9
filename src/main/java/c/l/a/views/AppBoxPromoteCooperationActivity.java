/*
 * Static screen that shows the promote-cooperation layout, sets its title from a string resource,
 * and finishes the activity when the back view is tapped. Its page id is null.
 */
package c.l.a.views;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

public class AppBoxPromoteCooperationActivity extends AppBoxBaseActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.promote_cooperation_layout);
        String  title = getString(R.string.tg_text);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(title);
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
