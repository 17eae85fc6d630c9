/*
 * Shows the bug feedback page and, on its first resume, copies a fixed text to the clipboard and
 * shows a toast about it. The toastShowed flag limits this to once per activity instance; it is a
 * plain field not saved in state, so a recreated activity repeats it. The activity itself is the
 * click listener, and only the back view is registered.
 */
package c.l.a.views;

import IxdaLor.ToastUtils;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

public class AppBoxFeedbackActivity extends AppBoxBaseActivity implements View.OnClickListener {

    private boolean toastShowed = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.appbox_feedback_activity);
        findViewById(R.id.back).setOnClickListener(this);

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.bug_feedback));
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs again each time the page returns to the foreground, so the flag stops the
        // clipboard from being overwritten each time.
        if(!toastShowed) {
            ClipboardManager cm = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
            cm.setText("示例公众号");
            ToastUtils.show(getApplicationContext(),getString(R.string.bug_redpacket_copy_gzh),Toast.LENGTH_SHORT);
            toastShowed = true;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back view uses this listener, so other ids are ignored.
        if (view.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected String getPageId() {
        return "p_user_feedback";
    }
}
