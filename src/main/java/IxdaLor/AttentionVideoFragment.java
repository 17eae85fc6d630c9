package IxdaLor;

import android.os.Bundle;

import c.l.a.video.smallvideo.bean.VideoAdEntity;

import java.io.Serializable;
import java.util.List;

/**
 * The small videos of the followed tab; it plays and pages like the recommend list.
 */
public class AttentionVideoFragment extends SmallVideoFragment {

    public static AttentionVideoFragment newInstance(int initPosition, List<VideoAdEntity> dataList, String clickFrom) {
        AttentionVideoFragment fragment = new AttentionVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("initPosition", initPosition);
        bundle.putSerializable("tempVideoList", (Serializable) dataList);
        bundle.putString("click_from", clickFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageId() {
        return "p_feed_smallvideo_attention";
    }
}
