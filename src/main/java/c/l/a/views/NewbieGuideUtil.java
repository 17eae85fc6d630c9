package c.l.a.views;

import IxdaLor.GuideLayer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 首页新手引导：引导蒙层指向一个入口，红包弹窗点击后进入下一步
 */
public class NewbieGuideUtil {
    private static NewbieGuideUtil instance;
    private PopupWindow popupWindow;
    private GuideLayer guideLayer;

    public static synchronized NewbieGuideUtil getInstance() {
        if (instance == null) {
            instance = new NewbieGuideUtil();
        }
        return instance;
    }

    public void showGuideView(Activity activity, View targetView, CharSequence text, onGuideListener listener) {
        showGuide(activity, targetView, text, false, listener);
    }

    /**
     * 顶部区域的引导，提示文字显示在目标上方
     */
    public void showGuideViewForTop(Activity activity, View targetView, CharSequence text, onGuideListener listener) {
        showGuide(activity, targetView, text, true, listener);
    }

    private void showGuide(Activity activity, View targetView, CharSequence text, boolean above, final onGuideListener listener) {
        if (activity == null || activity.isFinishing() || targetView == null) {
            return;
        }
        removeGuideLayer();
        final GuideLayer layer = new GuideLayer(activity, targetView, text, above);
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGuideLayer();
                if (listener != null) {
                    listener.onGuideRemoved(layer);
                }
            }
        });
        guideLayer = layer;
        ((ViewGroup) activity.getWindow().getDecorView()).addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onGuideShowed(layer);
        }
    }

    private void removeGuideLayer() {
        if (guideLayer != null && guideLayer.getParent() != null) {
            ((ViewGroup) guideLayer.getParent()).removeView(guideLayer);
        }
        guideLayer = null;
    }

    public void showGuideWindow(Activity activity, View parent, OnPopDissmissListener listener) {
        showWindow(activity, parent, "恭喜获得新人红包\n点击领取", listener);
    }

    public void showGuideWindow1(Activity activity, View parent, OnPopDissmissListener listener) {
        showWindow(activity, parent, "红包已到账\n点击继续赚钱", listener);
    }

    private void showWindow(Activity activity, View parent, String text, final OnPopDissmissListener listener) {
        if (activity == null || activity.isFinishing() || parent == null) {
            return;
        }
        disMissPop();
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(20);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xCCE33B2E);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                popupWindow = null;
                if (listener != null) {
                    listener.onDissmiss();
                }
            }
        });
        popupWindow = window;
        window.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 关闭正在显示的引导，不进入下一步
     */
    public void disMissPop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
        removeGuideLayer();
    }

    public interface onGuideListener {
        void onGuideShowed(GuideLayer guideLayer);

        void onGuideRemoved(GuideLayer guideLayer);
    }

    public interface OnPopDissmissListener {
        void onDissmiss();
    }
}
