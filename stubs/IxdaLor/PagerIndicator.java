// Stand-in for the MagicIndicator library's IPagerIndicator: the mark under the selected title.
package IxdaLor;

import android.view.View;

import java.util.List;

public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onPositionDataProvide(List<View> titleViews);
}
