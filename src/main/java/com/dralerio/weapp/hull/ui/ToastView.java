/*
 * Builds and shows a centered toast panel with a status area (a progress view or an image) above a
 * white message line, which hides itself after a clamped delay. The views are built once in
 * initView, and each show call reconfigures them for its icon or image, schedules hideRunnable and
 * can set touchBlocked. While touchBlocked is set, the two touch overrides swallow every event.
 */
package com.dralerio.weapp.hull.ui;

import IxdaLor.DensityUtils2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.dralerio.weappimpl.R;

public class ToastView extends FrameLayout {

    private LinearLayout container;
    private MDProgressView progressView;
    private ImageView statusIcon;
    private FrameLayout progressContainer;
    private TextView messageText;
    /**
     * Set from the mask argument of show; while true, the touch overrides consume all events so
     * nothing under the toast, nor any child, reacts to a tap.
     */
    private boolean touchBlocked = false;

    public ToastView(Context context) {
        super(context);
        initView(context);
    }

    public ToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToastView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Builds the tree once: a vertical container holding progressContainer (progressView and
     * statusIcon stacked on each other) above messageText. The container is centered inside this
     * frame, and show only toggles visibility and sizes on it afterwards.
     */
    private void initView(Context context) {
        //初始化组件
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        progressContainer = new FrameLayout(context);
        progressView = new MDProgressView(context);
        int padding = DensityUtils2.dip(context, 9f);
        progressView.setPadding(padding, padding, padding, padding);
        progressView.setArcColor(0xe3ffffff);
        progressView.setBorderWidth(DensityUtils2.dip(context, 1.5f));
        statusIcon = new ImageView(context);
        statusIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // One 41x41 params object is shared by both stacked views, so they sit at the same
        // bottom-center spot and show picks which one is visible.
        LayoutParams progressLayoutParams = new LayoutParams(DensityUtils2.dip(context, 41f), DensityUtils2.dip(context, 41f));
        progressLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        progressContainer.addView(progressView, progressLayoutParams);
        progressContainer.addView(statusIcon, progressLayoutParams);

        //progressContainer
        LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils2.dip(context, 67.5f));
        container.addView(progressContainer, rootLp);

        //textMessage
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageText.setTextColor(0xffffffff);
        LinearLayout.LayoutParams messageLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageLP.topMargin = DensityUtils2.dip(context, 14f);
        messageLP.bottomMargin = DensityUtils2.dip(context, 18f);
        messageLP.leftMargin = DensityUtils2.dip(context, 12f);
        messageLP.rightMargin = DensityUtils2.dip(context, 12f);
        container.addView(messageText, messageLP);

        container.setBackgroundResource(R.drawable.weapp_toast_bg);
        // show casts the container's params back to this FrameLayout type, so the container must
        // keep FrameLayout.LayoutParams.
        LayoutParams containerLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        containerLayoutParams.gravity = Gravity.CENTER;
        addView(container, containerLayoutParams);
    }

    /**
     * Returning true here keeps events from children while the mask is on; the events then reach
     * onTouchEvent below.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchBlocked) return true;
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Consuming the event stops it from passing to views behind this one in the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchBlocked) return true;
        return super.onTouchEvent(event);
    }

    /**
     * Only hides the view; touchBlocked keeps its last value until the next show, but a GONE view
     * receives no touches.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Kept as one instance so show can remove a pending hide before posting a new one.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * image wins over icon; with no image, "loading" and "success" (case-insensitive) keep the
     * 120-wide layout with a single-line message, and any other icon, null included, gives a
     * text-only toast. duration is in milliseconds and is clamped before scheduling.
     */
    public void show(String message, String icon, String image, int duration, boolean mask) {
        LayoutParams layoutParams = (LayoutParams) container.getLayoutParams();
        // Width and margins are reset on every call, because the text-only branch below changes
        // them and they would otherwise carry into the next toast.
        layoutParams.width = DensityUtils2.dip(getContext(), 120f);
        layoutParams.setMargins(0, 0, 0, 0);
        messageText.setText(message);
        messageText.setSingleLine(true);
        progressContainer.setVisibility(VISIBLE);
        // A non-empty image is loaded into statusIcon in place of the icon.
        if (TextUtils.isEmpty(image)) {
            if ("loading".equalsIgnoreCase(icon)) {
                progressView.setVisibility(VISIBLE);
                statusIcon.setVisibility(GONE);
            } else if ("success".equalsIgnoreCase(icon)) {
                progressView.setVisibility(GONE);
                statusIcon.setVisibility(VISIBLE);
                statusIcon.setImageResource(R.drawable.weapp_toast_success);
            } else {
                // Text-only mode lets the panel wrap its text, adds 20 on every side and allows
                // two lines in place of one.
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                int margin = DensityUtils2.dip(getContext(), 20f);
                layoutParams.setMargins(margin, margin, margin, margin);
                messageText.setSingleLine(false);
                messageText.setMaxLines(2);
                progressContainer.setVisibility(GONE);
            }
        } else {
            statusIcon.setVisibility(VISIBLE);
            progressView.setVisibility(GONE);
            WeAppImageLoaderHolder.getLoader().displayImage(getContext(), image, statusIcon);
        }
        // An earlier pending hide is dropped, whether or not the view is attached, so it cannot
        // cut this toast short.
        removeCallbacks(hideRunnable);
        // Clamps the delay to 500..10000: 200 becomes 500, 30000 becomes 10000, and 1500 stays
        // 1500.
        postDelayed(hideRunnable, Math.min(Math.max(duration, 500), 10000));

        touchBlocked = mask;
        setVisibility(VISIBLE);
        // Raises the toast above its siblings so it is drawn over content added to the parent
        // later.
        bringToFront();
    }
}
