/*
 * Builds a tip dialog sized to four fifths of the screen width, with one text button and two
 * scaled images. The constructor builds it immediately. show() guards against rapid repeat calls,
 * relabels the button when a listener exists, and displays the dialog. A tap on the button calls
 * the current Listener if there is one; closing the dialog is left to dismiss().
 */
package IxdaLor;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mdad.sdk.mduisdk.R;

public class TipDialog {


    private TextView downloadText;
    private View contentView;
    private Activity activity;
    private Dialog dialog;
    private ImageView topImage;
    private ImageView centerImage;

    /**
     * May be null. It is read on every tap and in show(), so setListener takes effect on the next
     * tap or show.
     */
    Listener listener;

    public interface Listener {
        public void onClick();
    }


    /**
     * 提示框
     *
     * @param activity
     * @param listener:点击回调
     */

    public TipDialog(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        initDialog();
    }

    /**
     * Builds the dialog once, and only while the activity is alive; otherwise show() retries it
     * later.
     */
    private void initDialog() {
        if (!(activity == null || activity.isFinishing())) {
            if (dialog == null) {
                dialog = new Dialog(activity, R.style.mdTaskDialog);
                contentView = activity.getLayoutInflater().inflate(R.layout.mdtec_ui_tip_dialog_ll_new, null);
                downloadText = (TextView) contentView.findViewById(R.id.tv_download);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(contentView);

                WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
                p.width = DeviceUtil.getScreenWidth(activity) * 4 / 5;    //宽度为屏幕的4/5
                p.height = FrameLayout.LayoutParams.WRAP_CONTENT;   //高度为内容的高度
                dialog.onWindowAttributesChanged(p);  //设置生效
                // Without a listener the button reads "知道啦"; show() sets "去开启" only when a
                // listener is present.
                if (listener == null) {
                    setMessage("知道啦");
                }

                downloadText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the tap does nothing, and this code never closes the
                        // dialog on a tap.
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                });


                topImage = (ImageView) contentView.findViewById(R.id.iv_top);
                // Example: on a screen 1080 pixels wide the top image is 864 pixels wide and the
                // center image 824. Their heights wrap the content and are capped at the same
                // sizes.
                int imgSize = DeviceUtil.getScreenWidth(activity) * 4 / 5;
                ViewGroup.LayoutParams params = topImage.getLayoutParams();
                params.width = imgSize;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                topImage.setLayoutParams(params);
                topImage.setMaxWidth(imgSize);
                topImage.setMaxHeight(imgSize);

                centerImage = (ImageView) contentView.findViewById(R.id.iv_center);
                int imgSize1 = DeviceUtil.getScreenWidth(activity) * 4 / 5 - 40;
                ViewGroup.LayoutParams params1 = centerImage.getLayoutParams();
                params1.width = imgSize1;
                params1.height = LinearLayout.LayoutParams.WRAP_CONTENT;

                centerImage.setLayoutParams(params1);
                centerImage.setMaxWidth(imgSize1);
                centerImage.setMaxHeight(imgSize1);

            }
        }
    }


    /**
     * Returns without showing anything when AppUtil.isFastClick reports a rapid repeat call.
     */
    public void show() {
        if (AppUtil.isFastClick()) {
            return;
        }
        if (dialog == null) {
            initDialog();
        }
        if (listener != null) {
            setMessage("去开启");
        }
        // Skips the call when the dialog is already showing, or still null because the activity
        // was finishing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The button label is not changed here; the next show() sets it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Ignores a null message and does nothing before the views exist.
     */
    public void setMessage(String message) {
        if (message != null && downloadText != null) {
            downloadText.setText(message);
        }
    }

    /**
     * Does nothing if the dialog was never built.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }

    }


}
