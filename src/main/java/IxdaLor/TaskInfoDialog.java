/*
 * Shows a task-steps dialog whose second and third lines highlight, in red, the trial duration and
 * the reward name. Both lines are built once in initDialog from the constructor values, and the
 * start button only closes the dialog.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;

public class TaskInfoDialog {
    private Activity activity;
    private Dialog dialog;
    private View dialogView;

    private TextView taskDescText;
    private TextView rewardDescText;

    /**
     * Used as text, both in the step line and as the substring that is coloured.
     */
    private String trialSeconds;
    private String rewardName;

    public TaskInfoDialog(Activity context, String seconds, String name) {
        this.activity = context;
        this.trialSeconds = seconds;
        this.rewardName = name;
        initDialog();
    }

    private void initDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                dialogView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_task_detail_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                dialogView.findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                taskDescText = (TextView)dialogView.findViewById(R.id.tv_task_desc);
                rewardDescText = (TextView) dialogView.findViewById(R.id.tv_reward_desc);

                String str = "2、下载安装后，点击体验" + trialSeconds + "秒";
                SpannableStringBuilder builder = new SpannableStringBuilder(str);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
                // Only the first match of trialSeconds is coloured. For example, with "30" the
                // prefix is 12 characters long, so the span covers 12 to 14 and the trailing
                // character sits at 14 in a string of length 15.
                int secIndex = str.indexOf(trialSeconds);
                int secIntEnd = secIndex + trialSeconds.length();
                // The check secIntEnd > secIndex rules out an empty value. The strict end bound
                // holds here because one character always follows the seconds text.
                if (secIndex >= 0 && secIntEnd > secIndex && secIntEnd < str.length()) {
                    builder.setSpan(colorSpan, secIndex, secIntEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }

                taskDescText.setText(builder);

                // The same colorSpan object is attached again, this time to a new builder for the
                // reward line.
                str = "3、返回列表页，即可获得奖励" + rewardName;
                builder = new SpannableStringBuilder(str);
                int secName = str.indexOf(rewardName);
                int secNameEnd = secName + rewardName.length();
                // The reward name ends the string, so its match ends exactly at the string length.
                // That is why this bound uses <=. For example, "50" after the 14-character prefix
                // spans 14 to 16, and the length is 16.
                if (secName >= 0 && secNameEnd > secName && secNameEnd <= str.length()) {
                    builder.setSpan(colorSpan, secName, secNameEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                rewardDescText.setText(builder);
            }
        }
    }

    public void show() {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        // A second call while the dialog is already showing does nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }
}
