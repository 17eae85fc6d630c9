package IxdaLor;

import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * A feed article as its detail page reads it.
 */
public interface ArticleContent {
    String getHeadline();

    String getDetailUrl();

    long getExpireTime();

    long getTimestamp();

    long getUpdateTime();

    List<String> getImages();

    String getContentType();

    String getContent();

    String getLink();

    Map<String, String> getHeaders();

    boolean isFeatured();

    boolean isPinned();

    boolean isEnabled();

    String getSourceName();

    String getPublisher();

    JSONObject getRawJson();

    boolean isOffline();

    int getLayout();

    String getSection();

    boolean isRead();

    String getShareUrl();

    String getCoverImage();

    String getShareText();

    ChannelInfo getChannel();

    List<String> getTags();

    JSONObject getExtraJson();

    int getCommentCount();

    PageInfo getPageInfo();

    boolean isSponsored();

    AdInfo2 getAdInfo();

    boolean isApkUpdate();

    int getViewType();
}
