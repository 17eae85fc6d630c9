/*
 * Builds a reusable modal dialog that presents one task: its app icon, name, description, reward
 * amounts and a progress bar that doubles as the action button. The constructor builds the views
 * through initDialog. bindTask then fills them for a TaskInfo and picks the button label, either
 * from the task date or from an asynchronous state query whose TaskDialogResultHandler callbacks
 * change statusText and progressBar on the UI thread. After that it registers progressHandler with
 * DownloadObserver and shows the dialog. Download progress messages for the bound package update
 * the bar until the dismiss listener unregisters the handler.
 */
package IxdaLor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;
import com.mdad.sdk.mduisdk.common.model.TaskInfo;

import java.util.regex.Pattern;

public class TaskDialog {

    private View contentView;
    private TextView taskDesc;
    private ImageView appIcon;
    private TextView appName;
    private TextView installPrice;
    private TextView openPrice;


    Dialog dialog;
    Activity activity;

    private TextView openUnit;
    private TextView installUnit;


    /**
     * showType true is the dated-task mode: the price goes to the open slot, the install row is
     * hidden, and the label comes from comparing the task date with today. false puts the price in
     * the install slot and asks MdadSdkManager for the task state. task is stored before the
     * guards, so an early return after isFastClick still changes what progressHandler matches.
     */
    public void bindTask(TaskInfo data, boolean showType) {
        task = data;
        if (!(activity == null || activity.isFinishing())) {
            if (AppUtil.isFastClick()) {
                return;
            }

            // The dialog is still null if the constructor ran while the activity was null or
            // finishing, so it is built here on first use.
            if (dialog == null) {
                initDialog();
            }
            // 设置标题
            if (data.getAppName() != null) {
                appName.setText(data.getAppName());
            }

            PrefsHelper prefsHelper = PrefsHelper.getInstance(activity);
            prefsHelper.getString(ConfigKeys.appIdKey);
            // The dialog is reused across tasks, so prices and row visibility left by an earlier
            // bind are reset before this task's values are applied.
            installPrice.setText("");
            openPrice.setText("");
            installLayout.setVisibility(View.VISIBLE);
            signLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            // Example: a price of "$2.50 each" is reduced by extractNumber to "2.50" and shown as
            // "+2.50", in installPrice when showType is false and in openPrice when it is true.
            if (data.getPrice() != null) {
                if (!showType) {
                    String market_price = "+" + extractNumber(data.getPrice());
                    installPrice.setText(market_price);
                } else {
                    String market_price = "+" + extractNumber(data.getPrice());
                    openPrice.setText(market_price);
                }
            }
            // A non-empty sign price takes precedence over the open price, and either one replaces
            // the price placed in openPrice just above.
            if (!TextUtils.isEmpty(data.getSignPrice())) {
                openPrice.setText("+" + extractNumber(data.getSignPrice()));
            } else if (!TextUtils.isEmpty(data.getOpenPrice())) {
                openPrice.setText("+" + extractNumber(data.getOpenPrice()));
            }
            // A row whose price stayed empty is hidden, together with the divider, so the divider
            // only shows when both rows are visible.
            if (TextUtils.isEmpty(installPrice.getText().toString())) {
                installLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(openPrice.getText().toString())) {
                signLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            installUnit.setText(data.getUnit()); //安装后金额单位
            openUnit.setText(data.getUnit()); //打开后金额单位
            // In dated mode the install row is hidden even if it holds text.
            if (showType) {
                installLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
            // 其他文本
            String hint = data.getDescription();
            if (TextUtils.isEmpty(hint)) {
                hint = data.getBriefDescription();
            }

            taskDesc.setText(hint);
            if (data.getIconUrl() != null) {
                ImageLoader2.load(appIcon, data.getIconUrl());
            }

            boolean isInstalled = AppUtil.isInstalled(activity, data.getPackageName());
            // A full bar reads as a plain button; download progress messages lower it later.
            progressBar.setProgress(100);
            if (isInstalled) {
                statusText.setText("打开");
            }
            // 点击下载或打开
            progressBar.setOnClickListener(new TaskDialogClickListener(this, data, showType));

            LogUtil2.e("TaskDialogNew", "data.getIs_update_installed11():" + data.getIsUpdateInstalled());
            // True only when the package is installed and getIsUpdateInstalled() returns 0. It
            // chooses "继续体验" over "立即下载" in both modes.
            final boolean finalIsInstalled = AppUtil.isInstalled(activity, data.getPackageName()) && data.getIsUpdateInstalled() == 0;

            if (!showType) {
                // The result arrives later through TaskDialogResultHandler and can overwrite the
                // "打开" label set above.
                MdadSdkManager.getInstance((Context) activity).queryTaskState(activity,new TaskDialogResultHandler(this, finalIsInstalled), task);
            } else {
                // Compares the task date string with today formatted as yyyy-MM-dd, so a date
                // stored in any other format never matches. A non-deeplink task on another day
                // gets a disabled button, while a deeplink task stays clickable as "打开".
                if (task.getTaskDate().equals(AppUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
                    progressBar.setEnabled(true);
                    if (finalIsInstalled) {
                        statusText.setText("继续体验");
                    } else {
                        statusText.setText("立即下载");
                    }
                } else {
                    if (!"DEEPLINK".equals(task.getTaskType())) {
                        statusText.setText("任务时间还没到喔");
                        progressBar.setEnabled(false);
                    } else {
                        statusText.setText("打开");
                    }
                }
            }


            // The handler is added only when the dialog goes from hidden to shown, so binding
            // again while it shows does not register it twice. The dismiss listener removes it.
            if (dialog != null && !dialog.isShowing()) {
                DownloadObserver.getInstance(activity).addHandler(progressHandler);
                dialog.show();
            }
            // Deeplink tasks never show the install row, whatever the price fields held.
            if ("DEEPLINK".equals(task.getTaskType())) {
                installLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Strips every character that is not a digit, '.', '|' or '^' (the last two are literal inside
     * the character class). For example "$12.50 each" becomes "12.50", and null or empty input
     * gives "".
     */
    public static String extractNumber(String price) {
        return TextUtils.isEmpty(price) ? "" : Pattern.compile("[^0-9|^.]").matcher(price).replaceAll("").trim(); //价格信息仅保留数字和小数点

    }

    private ImageView backImage;
    private ImageView warmImage;

    /**
     * If the activity is null or finishing here, the dialog and all view fields stay null until
     * bindTask retries initDialog.
     */
    public TaskDialog(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    /**
     * The last task passed to bindTask. progressHandler compares its package name against incoming
     * messages.
     */
    TaskInfo task;
    private LinearLayout installLayout, signLayout;
    private View divider;
    /**
     * statusText, progressBar, task, dialog and activity are package-private because the click
     * listener and the result runnables read and write them directly.
     */
    TextView statusText;
    ProgressBar progressBar;
    LinearLayout warmLayout;

    /**
     * Builds the dialog only once, because of the dialog == null check, and only while the
     * activity is alive. Every view field is assigned here.
     */
    private void initDialog() {
        if (!(activity == null || activity.isFinishing())) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                contentView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_task_dialog_new, null);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(contentView);

                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                // Example: on a screen 1080 pixels wide the dialog is 864 pixels wide.
                p.width = DeviceUtil.getScreenWidth(activity) * 4 / 5;    //宽度为屏幕的4/5
                p.height = FrameLayout.LayoutParams.WRAP_CONTENT;   //高度为内容的高度
                dialog.onWindowAttributesChanged(p);  //设置生效

                appIcon = (ImageView) contentView.findViewById(R.id.iv_app_icon);
                appName = (TextView) contentView.findViewById(R.id.tv_app_name);
                taskDesc = (TextView) contentView.findViewById(R.id.tv_task_desc);
                installPrice = (TextView) contentView.findViewById(R.id.tv_install_price);
                installUnit = (TextView) contentView.findViewById(R.id.tv_install_exdw);
                openPrice = (TextView) contentView.findViewById(R.id.tv_open_price);
                openUnit = (TextView) contentView.findViewById(R.id.tv_open_exdw);

                progressBar = (ProgressBar) contentView.findViewById(R.id.mdtec_progressbar);
                statusText = (TextView) contentView.findViewById(R.id.mdtec_tv_progress);
                installLayout = (LinearLayout) contentView.findViewById(R.id.ll_install);
                signLayout = (LinearLayout) contentView.findViewById(R.id.ll_sign);
                divider = (View) contentView.findViewById(R.id.view_line);
                warmImage = (ImageView) contentView.findViewById(R.id.iv_warm_dialog_cente);
                // The images are 20 pixels narrower than the dialog, e.g. 844 on a 1080-pixel
                // screen. Their height wraps the content and is capped at that same size.
                int imgSize = DeviceUtil.getScreenWidth(activity) * 4 / 5 - 20;


                backImage = (ImageView) contentView.findViewById(R.id.iv_back2);

                ViewGroup.LayoutParams params1 = backImage.getLayoutParams();
                params1.width = imgSize;
                params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                backImage.setLayoutParams(params1);
                backImage.setMaxWidth(imgSize);
                backImage.setMaxHeight(imgSize);

                ViewGroup.LayoutParams params = warmImage.getLayoutParams();
                params.width = imgSize;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                warmImage.setLayoutParams(params);
                warmImage.setMaxWidth(imgSize);
                warmImage.setMaxHeight(imgSize);

                warmLayout = (LinearLayout) contentView.findViewById(R.id.ll_warm_dialog_cente);

                // 2秒后从屏幕右侧滑入
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        warmLayout.setVisibility(View.VISIBLE);
                        float start = warmLayout.getTranslationX();
                        float end = DeviceUtil.getScreenWidth(activity);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(warmLayout, "translationX",end,start);
                        animator.setDuration(1000);
                        animator.start();
                    }
                }, 2000);


                // 7秒后滑出到屏幕右侧
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        warmLayout.setVisibility(View.VISIBLE);
                        float start = warmLayout.getTranslationX();
                        float end = DeviceUtil.getScreenWidth(activity);
                        ObjectAnimator animator = ObjectAnimator.ofFloat(warmLayout,"translationX",start,end);
                        animator.setDuration(1000);
                        animator.start();
                    }
                }, 7000);

                // msg.what is a percentage and msg.obj a package name; only messages for the bound
                // task's package are applied. A message is accepted when the bar is full or when
                // it does not lower the progress. For example, with the bar at 40 a message of 35
                // is ignored, while with the bar at 100 a message of 5 shows "下载应用中，进度 5 %". A
                // value of 100 or more sets "打开", which the click listener treats as
                // open-and-close.
                progressHandler = new Handler() {
                    @Override
                    public void dispatchMessage(Message msg) {
                        super.dispatchMessage(msg);
                        if (task != null && task.getPackageName().equals(msg.obj)) {
                            if (progressBar.getProgress() == 100 || (msg.what >= progressBar.getProgress())) {
                                if (msg.what < 100) {
                                    statusText.setText("下载应用中，进度 " + msg.what + " %");
                                } else {
                                    statusText.setText("打开");
                                }
                                progressBar.setProgress(msg.what);
                            }
                        }
                    }
                };
                // Registered while the dialog shows (see bindTask) and removed when it closes, so
                // the observer does not keep the activity.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        DownloadObserver.getInstance(activity).removeHandler(progressHandler);
                    }
                });

            }


        }
    }


    /**
     * Cancelling a dialog also dismisses it, so the dismiss listener unregisters progressHandler.
     * The call does nothing if the dialog was never built.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }

    }

    /**
     * Returns false while the dialog has not been built.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * Created in initDialog, so it stays null when the dialog was never built. bindTask only
     * registers it when the dialog exists.
     */
    private Handler progressHandler;

}
