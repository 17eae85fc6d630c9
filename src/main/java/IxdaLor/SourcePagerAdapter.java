/*
 * Backs a pager of episode-range pages for the selected source. updateSelection stores the source
 * and its index, and the page count and each page's range are then looked up from the selection
 * activity by that index. Each page is an EpisodeSelectFragment holding a reference back to this
 * adapter.
 */
package IxdaLor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import c.l.a.gson.VideoListBean;
import c.l.a.video.VideoSelectSourceAndEpisodeActivity;

public class SourcePagerAdapter extends FragmentStatePagerAdapter {
    public VideoListBean.SourceListBean selectedSource;
    public EpisodeSelectFragment episodeFragment;

    public int selectedIndex;

    public SourcePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void updateSelection(int index, VideoListBean.SourceListBean sourceListBean) {
        selectedIndex = index;
        selectedSource = sourceListBean;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return VideoSelectSourceAndEpisodeActivity.getPageCount(selectedIndex);
    }

    @Override
    public Fragment getItem(int position) {
        // A range such as "31-60" gives a start of 31. A single number with no dash is also
        // accepted, and a non-numeric part makes Integer.valueOf throw.
        String range = VideoSelectSourceAndEpisodeActivity.getPageRange(selectedIndex, position);
        String[] episodeNums = range.split("-");
        int from = Integer.valueOf(episodeNums[0]).intValue();
        int to = 0;
        if (episodeNums.length > 1) {
            to = Integer.valueOf(episodeNums[1]).intValue();
        }
        EpisodeSelectFragment fragment = EpisodeSelectFragment.newInstance(position, from);
        fragment.setSource(this);
        return fragment;
    }

    /**
     * Returning POSITION_NONE makes the pager discard and rebuild every page whenever
     * updateSelection calls notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(Object object) {
        // 刷新选集界面
        return POSITION_NONE;
    }
}
