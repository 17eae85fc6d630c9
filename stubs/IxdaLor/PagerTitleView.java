// Stand-in for the MagicIndicator library's IPagerTitleView: one tab title of a CommonNavigator.
package IxdaLor;

public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
