/*
 * Shows one page of episode numbers in a five-column grid inside a pager of episode pages.
 * newInstance stores the page position and first episode number, and setSource then takes this
 * page's slice of episodes from the pager adapter's selected source and index. Selection and the
 * playing mark are kept in static string tags shared by every instance and compared with each
 * item's number text. The pager adapter remembers which page holds the current selection, so that
 * page can be redrawn when another page takes it over.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.gson.VideoListBean;
import c.l.a.video.VideoSelectSourceAndEpisodeActivity;

import java.util.List;

public class EpisodeSelectFragment extends Fragment {

    private int startIndex;
    private int position;
    /**
     * Shared by all pages; an item whose number text equals this gets the playing mark, which
     * outranks the vip and kanzhi tags.
     */
    public static String playingTag;
    /**
     * Shared by all pages, so a selection on one page is seen by every other page when it binds;
     * set and cleared in the item click handler.
     */
    public static String selectedTag;
    private List<VideoListBean.EpisodeInfoBean> episodes;
    private SourcePagerAdapter source;
    private RecyclerView recyclerView;
    private EpisodeAdapter adapter;

    static {
        playingTag = "";
        selectedTag = "";
    }


    /**
     * Both values go into the arguments bundle, which onCreate and setSource read back; setSource
     * needs them, so pages must be made through this factory.
     */
    public static EpisodeSelectFragment newInstance(int position, int startIndex){
        EpisodeSelectFragment fragment = new EpisodeSelectFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("start_index", startIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startIndex = getArguments().getInt("start_index");
        position = getArguments().getInt("position");
    }

    public void setSource(SourcePagerAdapter page) {
        source = page;
        // Reads the arguments itself instead of relying on onCreate, so the slice is correct even
        // when this runs before onCreate; source must not be null.
        startIndex = getArguments().getInt("start_index");
        position = getArguments().getInt("position");
        // Until this runs episodes stays null and the adapter reports zero items.
        episodes = VideoSelectSourceAndEpisodeActivity.getEpisodeSubList(source.selectedSource, source.selectedIndex, position);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_select_epsiode_fragment_layout, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyvlerview);
        int spacing = getResources().getDimensionPixelOffset(R.dimen.video_select_episode_list_item_space);
        // Five episode numbers per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 5);
        layoutManager.setAutoMeasureEnabled(true);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);


        GridSpacingDecoration decoration = new GridSpacingDecoration(spacing, getResources().getColor(R.color.white));
        recyclerView.addItemDecoration(decoration);
        adapter = new EpisodeAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Does nothing before onCreateView has built the adapter.
     */
    public void refreshEpisodes() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class EpisodeAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindView((EpisodeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so bindView is only reached once episodes is set.
            return episodes == null ? 0 : episodes.size();
        }

        public EpisodeViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.video_select_epsiode_list_item, parent, false);
            return new EpisodeViewHolder(view);
        }

        public void bindView(EpisodeViewHolder mHolder, int position) {
            // The shown number is the page's start index plus the row; for example start 21 and
            // row 3 give "24", which also becomes the view's tag and is compared with both shared
            // tags.
            String name = "" + (position + startIndex);
            mHolder.nameView.setText(name);
            mHolder.itemView.setTag(name);
            if (name.equals(EpisodeSelectFragment.selectedTag)) {
                mHolder.contentView.setSelected(true);
            } else {
                mHolder.contentView.setSelected(false);
            }
            VideoListBean.EpisodeInfoBean episode = episodes.get(position);
            // Checked in order: the playing mark first, then a vip tag, then kanzhi; playing and
            // kanzhi use the same drawable, and any other tag hides the icon.
            if (name.equals(EpisodeSelectFragment.playingTag)) {
                mHolder.tagView.setVisibility(View.VISIBLE);
                mHolder.tagView.setImageResource(R.drawable.video_vkz);
            } else if ("vip".equals(episode.getShow_tag())) {
                mHolder.tagView.setVisibility(View.VISIBLE);
                mHolder.tagView.setImageResource(R.drawable.video_vip);
            } else if ("kanzhi".equals(episode.getShow_tag())) {
                mHolder.tagView.setVisibility(View.VISIBLE);
                mHolder.tagView.setImageResource(R.drawable.video_vkz);
            } else {
                mHolder.tagView.setVisibility(View.GONE);
            }

            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected number clears the selection and the owner page; tapping
                    // another number makes it the selection, redraws the previous owner page so
                    // its old highlight goes away, and makes this page the owner.
                    String tag = (String) v.getTag();
                    if(tag.equals(EpisodeSelectFragment.selectedTag)){
                        EpisodeSelectFragment.selectedTag = "";
                        source.episodeFragment = null;
                    }else {
                        EpisodeSelectFragment.selectedTag = tag;
                        if(source.episodeFragment != null){
                            source.episodeFragment.refreshEpisodes();
                        }
                        source.episodeFragment = EpisodeSelectFragment.this;
                    }
                    // Redraws this page in both branches so the highlight follows the new tag.
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    class EpisodeViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        View contentView;
        ImageView tagView;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            tagView = (ImageView) itemView.findViewById(R.id.tag);
            contentView = itemView.findViewById(R.id.content);
            // Applies the ripple background to each item.
            ViewUtils.setBackgroundResourceSafe(itemView, R.drawable.ripple_bg);
        }
    }
}
