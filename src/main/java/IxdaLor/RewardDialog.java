/*
 * Shows a reward dialog with the task's price and unit. The same dialog can be switched into
 * completion states that hide the middle section, the bottom text and the cancel button. The start
 * button calls completeListener only while hasReward is false. showRewardText sets hasReward to
 * true, so after it runs the start button only closes the dialog. The cancel button always calls
 * the listener.
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;

public class RewardDialog {
    private Activity activity;
    private Dialog dialog;
    private View dialogView;

    private LinearLayout centerLayout;
    private TextView topText;
    private TextView rewardText;
    private TextView upriceText;
    private TextView exdwText;
    private TextView bottomText;
    private TextView cancelText;
    private TextView startText;

    /**
     * Both values come from the constructor and are used only when initDialog builds the views;
     * changing them later needs a new instance.
     */
    private String uprice;
    private String exdw;

    public RewardDialog(Activity context, String uprice, String exdw) {
        this.activity = context;
        this.uprice = uprice;
        this.exdw = exdw;
        initDialog();
    }

    public interface ActionListener {
        void onAction();
    }

    private void initDialog() {
        if (activity != null && !activity.isFinishing()) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                dialogView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_novel_task_one_dialog, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(dialogView);
                // Touching outside the dialog does not close it, so the user has to close it
                // through the start or cancel button.
                dialog.setCanceledOnTouchOutside(false);
                startText = (TextView)dialogView.findViewById(R.id.tv_start);
                startText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        // The listener is dismissed first and then skipped once showRewardText has
                        // set hasReward to true.
                        if (completeListener != null && !hasReward) {
                            completeListener.onAction();
                        }
                    }
                });

                rewardText = (TextView)dialogView.findViewById(R.id.tv_reward);
                // The two values are joined with no separator. For example, uprice "1.5" and exdw
                // "gold" give "1.5gold".
                rewardText.setText(this.uprice + this.exdw);

                upriceText = (TextView)dialogView.findViewById(R.id.tv_task_reward_uprice);
                exdwText = (TextView)dialogView.findViewById(R.id.tv_task_reward_exdw);
                upriceText.setText(uprice);
                exdwText.setText(exdw);

                cancelText = (TextView)dialogView.findViewById(R.id.tv_cancel);
                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                         dismiss();
                        // Unlike the start button, this button calls the listener whatever the
                        // value of hasReward.
                        if (completeListener != null) {
                            completeListener.onAction();
                        }
                    }
                });

                centerLayout = (LinearLayout)dialogView.findViewById(R.id.ll_center);
                bottomText = (TextView)dialogView.findViewById(R.id.tv_bottom);
                startText = (TextView)dialogView.findViewById(R.id.tv_start);
                topText = (TextView)dialogView.findViewById(R.id.tv_top);
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * A call that CommonUtils.isFastClick rejects returns before completeListener is set, so the
     * previous listener stays in effect.
     */
    public void showCompleteDialog(ActionListener listener) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        // The view fields used below are set only inside initDialog, so returning here while the
        // activity cannot host a dialog avoids touching them while they are null.
        if (dialog == null) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        centerLayout.setVisibility(View.GONE);
        bottomText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        // Only the start button's label changes; topText and the reward values keep what they
        // showed before.
        startText.setText("完成");
        completeListener = listener;
    }
    /**
     * Starts false. Only showRewardText sets it, and nothing here resets it.
     */
    boolean hasReward;

    /**
     * Replaces the uprice text with the given text. A call rejected by CommonUtils.isFastClick
     * leaves both the text and hasReward unchanged.
     */
    public void showRewardText(String text) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        if (dialog == null) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        hasReward = true;
        upriceText.setText(text);
    }

    public void showTaskComplete(ActionListener listener) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        if (dialog == null) {
            return;
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        centerLayout.setVisibility(View.GONE);
        bottomText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
        startText.setText("任务完成");
        // Besides relabelling the start button, this state also sets the top line, which
        // showCompleteDialog leaves alone.
        topText.setText("恭喜获得激活奖励");
        completeListener = listener;
    }

    ActionListener completeListener;

    /**
     * Sets the listener without showing anything; a later showCompleteDialog or showTaskComplete
     * call replaces it.
     */
    public void setCompleteListener(ActionListener listener) {
        completeListener = listener;
    }

}
