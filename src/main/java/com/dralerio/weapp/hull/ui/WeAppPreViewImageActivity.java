/*
 * Shows a black full-screen pager of images taken from the launching intent, opening at the
 * requested position and closing on any tap. A centered spinner is visible while the current
 * page's position is missing from loadedPages. markLoaded adds positions and updateProgress runs
 * on each page change. Both post their work through runOnUiThread, so they can be called from a
 * background thread.
 */
package com.dralerio.weapp.hull.ui;

import IxdaLor.DensityUtils2;
import IxdaLor.ImagePreviewAdapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;
import java.util.HashMap;

public class WeAppPreViewImageActivity extends Activity implements ViewPager.OnPageChangeListener {
    ViewPagerFixed viewPager;
    protected int selectedPosition = 0;
    protected ArrayList<ImageItem> imageItems;
    protected ImagePreviewAdapter adapter;
    ProgressBar progressBar = null;
    /**
     * Holds only true values; a position counts as loaded once it is a key, and the map is never
     * cleared while the activity lives.
     */
    HashMap<Integer, Boolean> loadedPages = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to the first image when the intent carries no position.
        selectedPosition = getIntent().getIntExtra("selected_image_position", 0);
        imageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra("extra_image_items");

        FrameLayout rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPagerFixed(this);
        viewPager.addOnPageChangeListener(this);
        adapter = new ImagePreviewAdapter(this, imageItems);
        adapter.setTapListener(new ImagePreviewAdapter.PreviewTapListener() {
            @Override
            public void onTap(View view, float v, float v1) {
                finish();
            }
        });
        rootView.addView(viewPager);
        progressBar = new ProgressBar(this);
        progressBar.setVisibility(View.GONE);
        int progressBarSize = DensityUtils2.dip(this, 34f);
        FrameLayout.LayoutParams progressLps = new FrameLayout.LayoutParams(progressBarSize,progressBarSize);
        progressLps.gravity = Gravity.CENTER;
        rootView.addView(progressBar,progressLps);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(selectedPosition, false);
        // Runs before any page has been marked, so the spinner starts visible for the opening
        // page.
        updateProgress();
        setContentView(rootView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateProgress();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void updateProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check uses the page shown at the moment of running, not the page that was
                // selected, so a late post still matches the screen.
                if (!loadedPages.containsKey(viewPager.getCurrentItem())) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    public void markLoaded(int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadedPages.put(position, true);
                // The spinner is hidden only when the marked page is the one on screen; marking a
                // page that is off screen just records it for a later updateProgress.
                if (loadedPages.containsKey(viewPager.getCurrentItem())) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
