/*
 * A tab-bar cell: a vertical column with an optional icon and a single-line label, plus an
 * overlaid badge and a hidden red dot near the top, and for text-only tabs a bottom indicator bar.
 * setSelected applies the selected or normal text color from the page's tab bar style, decodes the
 * Base64 icon from TabItemConfig the first time it is needed and caches it, and toggles the
 * indicator. loadIcons replaces bitmaps from files whose MD5 changed, then posts a re-run of
 * setSelected with the current state before recycling the replaced bitmaps.
 */
package IxdaLor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public class TabItemView extends FrameLayout {

    static final String TAG = "wa";

    /**
     * Page whose windowInfo supplies the tab bar colors; it is read again on every setSelected.
     */
    final WeAppPage tabConfig;

    private float density;

    private TabItemConfig tabInfo;
    private LinearLayout container;
    private ImageView icon;
    TextView label;
    private View indicator;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    /**
     * MD5 of the last loaded icon file. Null until the first load, so the first existing file
     * always loads.
     */
    String normalIconHash = null;
    String selectedIconHash = null;


    BadgeView badge;
    RingIndicatorView redDot;

    /**
     * Copied from noIcon. When true no ImageView exists and loadIcons returns at once.
     */
    boolean textOnly = false;

    boolean selected = false;

    public TabItemView(WeAppPage page, Context context, TabItemConfig tabItem, boolean noIcon) {
        super(context);
        tabConfig = page;
        density = context.getResources().getDisplayMetrics().density;

        tabInfo = tabItem;

        container = new LinearLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);

        textOnly = noIcon;

        if (!noIcon) {
            icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(28));
            params.leftMargin = dp(5);
            params.topMargin = dp(5);
            params.rightMargin = dp(5);
            params.bottomMargin = dp(0);
            icon.setLayoutParams(params);
            container.addView(icon);
        } else { //add indicator for text-only tabs
            // The indicator takes the selected color, or the normal color if that is empty. With
            // neither set, no indicator is created; a color string Color.parseColor can't read
            // throws here.
            if (page.windowInfo != null && page.windowInfo.getTabBarStyle() != null) {
                String textColor = page.windowInfo.getTabBarStyle().selectedColor;
                if (TextUtils.isEmpty(textColor)) {
                    textColor = page.windowInfo.getTabBarStyle().normalColor;
                }
                if (!TextUtils.isEmpty(textColor)) {
                    indicator = new View(context);
                    indicator.setBackgroundColor(Color.parseColor(textColor));
                    LayoutParams params = new LayoutParams(dp(35), dp(3));
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    addView(indicator, params);
                    // INVISIBLE keeps the bar's layout space while hiding it until the tab is
                    // selected.
                    indicator.setVisibility(INVISIBLE);
                }
            }
        }

        badge = new BadgeView(context);
        // Badge and red dot are centred horizontally and then pushed right by their left margins
        // (15 dp and 17 dp), placing them up and to the right of the centre.
        LayoutParams params = new LayoutParams(dp(18), dp(18));
        params.topMargin = dp(5);
        params.leftMargin = dp(15);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(badge, params);

        redDot = new RingIndicatorView(context);
        redDot.setVisibility(GONE);
        params = new LayoutParams(dp(11), dp(11));
        params.topMargin = dp(5);
        params.leftMargin = dp(17);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(redDot, params);

        label = new TextView(context);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.bottomMargin = dp(5);
        label.setLayoutParams(params1);

        container.addView(label);
        label.setSingleLine();
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        label.setText(tabItem.title);

        setMinimumHeight(dp(30));
    }

    /**
     * Converts dp to pixels with rounding; for example, density 2.75 turns dp(5) = 13.75 into 14.
     */
    private int dp(int i) {
        return Math.round(i * density);
    }

    @Override
    public void setSelected(boolean checked) {

        // With no window info or style the text color is left as it was.
        TabTextStyle tabTextStyle = tabConfig.windowInfo != null ? tabConfig.windowInfo.getTabBarStyle() : null;

        selected = checked;

        if (checked) {

            if (tabTextStyle != null && !TextUtils.isEmpty(tabTextStyle.selectedColor)) {
                label.setTextColor(Color.parseColor(tabTextStyle.selectedColor));
            }

            // Decoded once and cached. If decoding yields no bitmap it stays null, the icon is
            // hidden, and decoding is tried again on the next selection.
            if (selectedBitmap == null && !TextUtils.isEmpty(tabInfo.selectedIcon)) {
                byte[] bytes = Base64.decode(tabInfo.selectedIcon, Base64.NO_WRAP);
                selectedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            // The icon is null for text-only tabs, so only the indicator and the text color change
            // for them.
            if (icon != null) {
                if (this.selectedBitmap != null) {
                    icon.setImageBitmap(this.selectedBitmap);
                    icon.setVisibility(VISIBLE);
                } else {
                    icon.setVisibility(GONE);
                }
            }

            if (this.indicator != null) {
                indicator.setVisibility(VISIBLE);
            }
        } else {

            if (tabTextStyle != null && !TextUtils.isEmpty(tabTextStyle.normalColor)) {
                label.setTextColor(Color.parseColor(tabTextStyle.normalColor));
            }

            if (this.normalBitmap == null && !TextUtils.isEmpty(this.tabInfo.normalIcon)) {
                byte[] bytes = Base64.decode(tabInfo.normalIcon, Base64.NO_WRAP);
                // Only the normal branch checks for empty decoded bytes before building the
                // bitmap.
                if (bytes != null && bytes.length > 0) {
                    normalBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }
            }

            if (icon != null) {
                if (normalBitmap != null) {
                    icon.setImageBitmap(normalBitmap);
                    icon.setVisibility(VISIBLE);
                } else {
                    icon.setVisibility(GONE);
                }
            }

            if (indicator != null) {
                indicator.setVisibility(INVISIBLE);
            }

        }

    }

    /**
     * Returns before any file access for text-only tabs. Each icon file is reloaded only when its
     * MD5 differs from the last one seen, so rewriting a file with identical content triggers
     * nothing.
     */
    public void loadIcons(String normal, String selected) throws Exception {
        if (textOnly) {
            return;
        }
        try {
            boolean dirty = false;
            Bitmap oldNormal = null;
            Bitmap oldSelected = null;

            File normalFile = new File(normal);
            if (normalFile.exists()) {
                String fileHash = FileUtils2.getMd5(normalFile);
                if (!TextUtils.equals(fileHash, normalIconHash)) {
                    if (normalBitmap != null) {
                        // The replaced bitmap is kept aside rather than recycled now, because the
                        // ImageView may still be drawing it.
                        oldNormal = normalBitmap;
                    }
                    normalIconHash = fileHash;
                    normalBitmap = BitmapFactory.decodeFile(normal);
                    dirty = true;
                }
            }

            File selectedFile = new File(selected);
            if (selectedFile.exists()) {
                String fileHash = FileUtils2.getMd5(selectedFile);
                if (!TextUtils.equals(fileHash, selectedIconHash)) {
                    if (selectedBitmap != null) {
                        oldSelected = selectedBitmap;
                    }
                    selectedIconHash = fileHash;
                    selectedBitmap = BitmapFactory.decodeFile(selected);
                    dirty = true;
                }
            }

            if (dirty) {
                final Bitmap staleNormal = oldNormal;
                final Bitmap staleSelected = oldSelected;
                //force update bitmaps
                post(new Runnable() {
                    @Override
                    public void run() {
                        TabItemView.this.setSelected(TabItemView.this.selected);
                        if (staleNormal != null) {
                            staleNormal.recycle();
                        }
                        if (staleSelected != null) {
                            staleSelected.recycle();
                        }
                    }
                });
            }

        } catch (Exception ex) {
            // Failures are logged and swallowed, so the declared exception never reaches the
            // caller from this block.
            Logger.error(TAG, ex);
        }
    }
}
