package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;
import com.mdad.sdk.mduisdk.common.model.TaskData;

/**
 * Task popup whose button label follows install state, task state, and live download progress.
 */
public class TaskDetailDialog {

    ProgressBar progressBar;
    TextView progressText;
    Dialog dialog;
    Activity activity;
    private ImageView topImage;
    private ImageView centerImage;
    private View contentView;
    private Handler progressHandler;

    public TaskDetailDialog(Activity activity) {
        this.activity = activity;
        buildDialog();
    }

    public void showTask(final TaskData taskData, final boolean isDirect) {
        // Stored before the early returns, so progressHandler can match download messages even if
        // showing is skipped.
        this.taskData = taskData;
        if(this.activity == null || this.activity.isFinishing()) {
            return;
        }
        if(AppUtil.isFastClick()){
            return;
        }
        if(dialog == null) {
            buildDialog();
        }

        boolean isInstalled = AppUtil.isAppInstalled(activity, taskData.getPackageName());

        // Starts full so the bar reads as a button. While the bar is at 100, the progress handler
        // accepts any value, so a new download can restart from 0.
        progressBar.setProgress(100);
        if (isInstalled) {
            progressText.setText("打开");
        }

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same open-or-download call is made in every branch. The "打开" label only
                // decides whether the dialog closes afterwards.
                if(progressText != null && "打开".equals(progressText.getText())) {
                    if(AppUtil.isAppInstalled(activity, taskData.getPackageName())) {
                        MdadSdkManager.getInstance((Context)activity).openOrDownloadApp(activity, taskData, isDirect?1:0);
                    }else {
                        MdadSdkManager.getInstance((Context)activity).openOrDownloadApp(activity, taskData, isDirect?1:0);
                    }
                    dialog.cancel();
                }else{
                    MdadSdkManager.getInstance((Context)activity).openOrDownloadApp(activity, taskData, isDirect?1:0);
                }
            }
        });

        // Counts as installed and up to date only when the app is present and
        // getIsUpdateInstalled() is 0.
        final boolean installedLatest = AppUtil.isAppInstalled(activity, taskData.getPackageName()) && taskData.getIsUpdateInstalled() == 0;
        LogUtil2.e("TaskDialogNew", "data.getIs_update_installed11():" + taskData.getIsUpdateInstalled());
        // Server-side availability check. The callback may arrive off the main thread, so views
        // are updated through runOnUiThread. Any reply other than "1" disables the button.
        if (!isDirect) {
            // 查询任务状态："1" 表示任务仍可进行，其余表示任务已被抢完
            MdadSdkManager.getInstance((Context)activity).queryTaskState(activity, new TaskStateCallback() {
                @Override
                public void onSuccess(String message) {
                    if(message.equals("1")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    progressBar.setEnabled(true);
                                    if (installedLatest) {
                                        // 已安装，继续体验
                                        progressText.setText("继续体验");
                                        progressBar.setProgress(100);
                                    } else {
                                        // 未安装，开始下载
                                        progressText.setText("立即下载");
                                    }

                            }
                        });
                    }else{
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setEnabled(false);
                                progressText.setText("任务被抢完了");
                            }
                        });

                    }
                }

                @Override
                public void onFailure(final String error) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setEnabled(false);
                            // A null error is shown as the text "null".
                            progressText.setText(""+error);
                        }
                    });
                }

            }, taskData);
        } else {
            // taskDate must use the same "yyyy-MM-dd" form for the string comparison to match.
            String today = AppUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
            // 任务日期是否为今天
            if (taskData.getTaskDate().equals(today)) {

                progressBar.setEnabled(true);

                if (installedLatest) {
                    // 已安装
                    progressText.setText("继续体验");
                } else {
                    // 未安装
                    progressText.setText("立即下载");
                }
            } else {
                // DEEPLINK tasks stay clickable as "打开" even on other days.
                if("DEEPLINK".equals(taskData.getTaskType())){
                    progressText.setText("打开");
                }else {
                    progressText.setText("任务时间还没到喔");
                    progressBar.setEnabled(false);
                }
            }
        }
        // Shown only after the label has been set. The remote query may still change it later.
        DownloadObserver.getInstance(activity).register(progressHandler);
        if(dialog != null && !dialog.isShowing()) {
            dialog.show();
        }

    }

    private void buildDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if(dialog == null) {
            dialog = new Dialog(activity, R.style.mdTaskDialog);

            contentView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_task_detail_dialog2, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            Window dialogWindow = dialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The dialog is 120 px narrower than the screen. On a 1080 px screen it is 960 px
            // wide.
            lp.width = DeviceUtil.getScreenWidth(activity) - 120;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(lp);

            progressBar = contentView.findViewById(R.id.mdtec_progressbar);
            progressText = contentView.findViewById(R.id.mdtec_tv_progress);
            topImage = contentView.findViewById(R.id.iv_top);
            // 4/5 of the screen width, so 864 px on a 1080 px screen. The center image is 40 px
            // less, 824 px. Max height equal to width limits both images to at most square.
            int topWidth = DeviceUtil.getScreenWidth(activity) * 4 /5;
            ViewGroup.LayoutParams topLp = topImage.getLayoutParams();
            topLp.width = topWidth;
            topLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            topImage.setLayoutParams(topLp);
            topImage.setMaxWidth(topWidth);
            topImage.setMaxHeight(topWidth);

            centerImage = contentView.findViewById(R.id.iv_center);
            int centerWidth = DeviceUtil.getScreenWidth(activity) * 4 /5 - 40;
            ViewGroup.LayoutParams centerLp = centerImage.getLayoutParams();
            centerLp.width = centerWidth;
            centerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            centerImage.setLayoutParams(centerLp);
            centerImage.setMaxWidth(centerWidth);
            centerImage.setMaxHeight(centerWidth);
            topImage.setImageResource(R.drawable.mdtec_ui_warm_dialog_top);
            centerImage.setImageResource(R.drawable.mdtec_ui_warm_dialog_center);
            // The dialog appears here only once a task has been set, not when the object is
            // constructed.
            if(dialog != null && taskData != null && !dialog.isShowing())
                dialog.show();

            // 根据下载进度更新按钮文字
            progressHandler = new Handler() {
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                    if(taskData != null && taskData.getPackageName().equals(msg.obj)){
                        if(progressBar.getProgress() != 100 && msg.what < progressBar.getProgress()){
                            return;
                        }
                        if (msg.what < 100) {
                            progressText.setText("下载应用中，进度 " + msg.what + " %");
                        } else {
                            progressText.setText("打开");
                        }
                        progressBar.setProgress(msg.what);
                    }
                }
            };

            // Registered while the dialog shows (see showTask) and removed when it closes, so the
            // observer does not keep the activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    DownloadObserver.getInstance(activity).removeHandler(progressHandler);
                }
            });

        }
    }

    TaskData taskData;
}
