/*
 * A FrameLayout title bar whose child views come from an inflated layout. Once inflation finishes
 * it looks up its title, back and complete text views by id and hands them out through getters, so
 * callers can configure them without their own lookups.
 */
package com.tencent.mtt.weapp.ui.component;

import IxdaLor.ResourceIds;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ComponentTitleBar extends FrameLayout {

    private TextView titleTextView;
    private TextView backTextView;
    private TextView okTextView;

    public ComponentTitleBar(Context context) {
        super(context);
    }

    public ComponentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ComponentTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ComponentTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Each getter returns null until onFinishInflate has run, and stays null for a bar built in
     * code or from a layout lacking that id.
     */
    public TextView getBackTextView() {
        return backTextView;
    }

    public TextView getOkTextView() {
        return okTextView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleTextView = findViewById(
                ResourceIds.Id.weapp_title);
        backTextView = findViewById(
                ResourceIds.Id.weapp_back);
        okTextView = findViewById(
                ResourceIds.Id.weapp_complete);
    }
}
