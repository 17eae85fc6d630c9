/*
 * Title bar view for a web app page, inflated from weapp_navigation, holding a back button, a
 * title, a progress view and an op button with more and close actions. Every click is forwarded to
 * the single NavigationListener, which is set after construction and may be null. The hidden flag
 * is fixed in the constructor: when it is set, only the op button stays visible. In that state the
 * title, background, back button and progress setters do nothing, while setLightStyle still passes
 * its value to the op button.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralerio.weapp.hull.ui.MDProgressView;
import com.dralerio.weapp.hull.ui.WeAppOpButton;
import com.dralerio.weappimpl.R;

public class NavigationBar extends RelativeLayout {

    public interface NavigationListener {
        void onNavigationBackClick();

        void onNavigationOpMoreClick();

        void onNavigationOpCloseClick();
    }

    private NavigationListener listener;

    private boolean hidden;

    private ImageView backButton;

    private TextView titleView;

    private MDProgressView progressView;

    private WeAppOpButton opButton;

    public NavigationBar(Context context, boolean hidden) {
        super(context);
        this.hidden = hidden;
        setMinimumHeight(DensityUtils2.dpToPx(context, 48.0F));
        inflate(context, R.layout.weapp_navigation, this);
        backButton = (ImageView) findViewById(R.id.weapp_back);
        titleView = (TextView) findViewById(R.id.weapp_title);
        progressView = (MDProgressView) findViewById(R.id.weapp_progress);
        opButton = (WeAppOpButton) findViewById(R.id.weapp_op_button);
        if (!this.hidden) {
            // The drawable is mutated so the color filter from setLightStyle tints only this
            // instance and not other users of the same resource.
            Drawable d = AppCompatResources.getDrawable(context, R.drawable.weapp_nav_back);
            Drawable tint = d != null ? d.mutate() : d;
            backButton.setImageDrawable(tint);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onNavigationBackClick();
                }
            });
        } else {
            backButton.setVisibility(GONE);
            titleView.setVisibility(GONE);
            progressView.setVisibility(GONE);
        }
        opButton.setOnOpButtonClickListener(new WeAppOpButton.OpButtonClickListener() {
            @Override
            public void onMoreClick() {
                if (listener != null) listener.onNavigationOpMoreClick();
            }

            @Override
            public void onCloseClick() {
                if (listener != null) listener.onNavigationOpCloseClick();
            }
        });
    }

    /**
     * Uses the larger of the bar's minimum and laid-out height; before layout getHeight is 0, so
     * the 48 dp minimum applies, and a null bar also falls back to 48 dp.
     */
    public static int getBarHeight(Context context, NavigationBar navigationBar) {
        int height = 0;
        if (navigationBar != null) {
            height = Math.max(navigationBar.getMinimumHeight(), navigationBar.getHeight());
        }
        if (height <= 0) {
            height = DensityUtils2.dpToPx(context, 48.0F);
        }
        return height;
    }

    @Override
    public void setBackgroundColor(int color) {
        if (!hidden) super.setBackgroundColor(color);
    }

    public void setOnNavigationBarListener(NavigationListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        if (!hidden) titleView.setText(title);
    }

    /** @param light 0 暗色；1 亮色 */
    public void setLightStyle(int light) {
        if (hidden) {
            opButton.onValue(light);
            return;
        }
        if (1 == light) {
            backButton.getDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            titleView.setTextColor(Color.WHITE);
            progressView.setLightStyle(1);
        } else {
            backButton.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            titleView.setTextColor(Color.BLACK);
            light = 0;
            progressView.setLightStyle(0);
        }
        opButton.onValue(light);
    }

    public boolean isHidden() {
        return hidden;
    }

    public void showBackButton() {
        if (!hidden) {
            backButton.setVisibility(VISIBLE);
            titleView.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Without the back button the title is indented by 15 dp; showBackButton clears that padding
     * again.
     */
    public void hideBackButton() {
        if (!hidden) {
            backButton.setVisibility(GONE);
            titleView.setPadding(DensityUtils2.dpToPx(getContext(), 15.0F), 0, 0, 0);
        }
    }

    public void showProgress() {
        if (!hidden) progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (!hidden) progressView.setVisibility(View.GONE);
    }

}
