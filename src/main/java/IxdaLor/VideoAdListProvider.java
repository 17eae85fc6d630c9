package IxdaLor;

import c.l.a.video.smallvideo.bean.VideoAdEntity;

import java.util.List;

/**
 * An adapter whose rows are the entries of this list, in adapter order.
 */
public interface VideoAdListProvider {
    List<VideoAdEntity> getDataList();
}
