/*
 * Holds the full content of one article and exposes it through the ArticleContent getters: text,
 * links, media, share data, channel, flags and timestamps. Instances are made only through
 * ArticleDetailsBuilder, whose fields the private constructor copies one by one. Most values are
 * fixed once built, but setUpdateTime, setCoverImage and setHeadline change the object afterwards.
 * isApkUpdate is the single derived getter: it wraps the raw JSON in an AppConfig and asks
 * ArticleUtils whether the link matches the update MIME type.
 */
package IxdaLor;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each getter except isApkUpdate returns its field unchanged, including null or 0 for anything the
 * builder never set.
 */
public class ArticleDetails implements ArticleContent {

    private String headline;
    private List<String> images;
    private String contentType;

    private String content;
    private String link;
    private Map<String, String> headers;
    private boolean featured;
    private boolean pinned;
    private boolean enabled;
    /**
     * Read again on every isApkUpdate call and wrapped in a fresh AppConfig each time.
     */
    private JSONObject rawJson;
    private boolean offline;
    private long expireTime;

    private boolean read;
    private boolean commentsEnabled;
    private String shareUrl;
    private String coverImage;
    private String shareText;
    private ChannelInfo channel;
    private List<String> tags;
    private JSONObject extraJson;
    private int commentCount;
    private PageInfo pageInfo;
    private boolean sponsored;
    private AdInfo2 adInfo;

    private String detailUrl;
    private int viewType;
    private String sourceName;
    private String publisher;
    private int layout;
    private String section;
    private long timestamp;
    private long updateTime;

    /**
     * Assigns by reference, so the lists, maps and JSON objects handed to the builder are the same
     * objects the getters return. A caller that mutates them later changes this article too.
     */
    private ArticleDetails(ArticleDetailsBuilder builder) {
        this.timestamp = builder.timestamp;
        this.updateTime = builder.updateTime;
        this.read = builder.read;
        this.commentCount = builder.commentCount;
        this.shareUrl = builder.shareUrl;
        this.coverImage = builder.coverImage;
        this.shareText = builder.shareText;
        this.channel = builder.channel;
        this.tags = builder.tags;
        this.extraJson = builder.extraJson;
        this.headline = builder.headline;
        this.images = builder.images;
        this.contentType = builder.contentType;
        this.content = builder.content;
        this.link = builder.link;
        this.headers = builder.headers;
        this.featured = builder.featured;
        this.pinned = builder.pinned;
        this.enabled = builder.enabled;
        this.rawJson = builder.rawJson;
        this.commentsEnabled = builder.commentsEnabled;
        this.sourceName = builder.sourceName;
        this.publisher = builder.publisher;
        this.offline = builder.offline;
        this.layout = builder.layout;
        this.section = builder.section;
        // The builder names this field pageConfig; it lands in pageInfo here.
        this.pageInfo = builder.pageConfig;
        this.sponsored = builder.sponsored;
        this.adInfo = builder.adInfo;
        this.detailUrl = builder.detailUrl;
        this.expireTime = builder.expireTime;
        this.viewType = builder.viewType;
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    @Override
    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public List<String> getImages() {
        return images;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public boolean isFeatured() {
        return featured;
    }

    @Override
    public boolean isPinned() {
        return pinned;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public String getSourceName() {
        return sourceName;
    }

    @Override
    public String getPublisher() {
        return publisher;
    }

    @Override
    public JSONObject getRawJson() {
        return rawJson;
    }

    @Override
    public boolean isOffline() {
        return offline;
    }

    @Override
    public int getLayout() {
        return layout;
    }

    @Override
    public String getSection() {
        return section;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    @Override
    public String getShareUrl() {
        return shareUrl;
    }

    @Override
    public String getCoverImage() {
        return coverImage;
    }

    @Override
    public String getShareText() {
        return shareText;
    }

    @Override
    public ChannelInfo getChannel() {
        return channel;
    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    @Override
    public int getCommentCount() {
        return commentCount;
    }

    @Override
    public PageInfo getPageInfo() {
        return pageInfo;
    }

    @Override
    public boolean isSponsored() {
        return sponsored;
    }

    @Override
    public AdInfo2 getAdInfo() {
        return adInfo;
    }

    /**
     * Computed on every call rather than stored. It passes getLink() and the AppConfig built from
     * getRawJson() to ArticleUtils.isApkUpdateMime, which returns true only when the config's
     * enable value is 1 and the link equals that method's fixed MIME string.
     */
    @Override
    public boolean isApkUpdate() {
        AppConfig config = AppConfig.of(getRawJson());
        return ArticleUtils.isApkUpdateMime(config, getLink());
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    /**
     * Mutates an already built object. Unlike the two setters below it returns void, so it cannot
     * be chained.
     */
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns this, so it can be chained with setHeadline on the same instance.
     */
    public ArticleDetails setCoverImage(String coverImage) {
        this.coverImage = coverImage;
        return this;
    }

    /**
     * Replaces the headline after build; later getHeadline calls see the new value.
     */
    public ArticleDetails setHeadline(String headline) {
        this.headline = headline;
        return this;
    }

    /**
     * Each with-method stores its argument and returns this for chaining. Any field left unset
     * keeps the initial value declared here when build runs.
     */
    public final static class ArticleDetailsBuilder {
        long timestamp;
        long updateTime;
        /**
         * Defaults that differ from Java's: read, featured, pinned and commentsEnabled start true,
         * and viewType starts at 2. enabled is stated explicitly as false.
         */
        boolean read = true;
        int commentCount;
        String shareUrl;
        String coverImage;
        String shareText;
        ChannelInfo channel;
        List<String> tags;
        JSONObject extraJson;
        String headline;
        List<String> images;
        String contentType;
        String content;
        String link;
        Map<String, String> headers;
        boolean featured = true;
        boolean pinned = true;
        boolean enabled = false;
        JSONObject rawJson;
        boolean commentsEnabled = true;
        String sourceName;
        String publisher;
        boolean offline;
        int layout;
        String section;
        PageInfo pageConfig;
        boolean sponsored;
        AdInfo2 adInfo;
        String detailUrl;
        int viewType = 2;
        long expireTime;

        public ArticleDetailsBuilder withTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public ArticleDetailsBuilder withUpdateTime(long updateTime) {
            this.updateTime = updateTime;
            return this;
        }

        /**
         * Needed to build an unread article, since read starts as true.
         */
        public ArticleDetailsBuilder withRead(boolean read) {
            this.read = read;
            return this;
        }

        public ArticleDetailsBuilder withCommentCount(int commentCount) {
            this.commentCount = commentCount;
            return this;
        }

        public ArticleDetailsBuilder withShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public ArticleDetailsBuilder withChannel(ChannelInfo channel) {
            this.channel = channel;
            return this;
        }

        public ArticleDetailsBuilder withExtraJson(JSONObject extraJson) {
            this.extraJson = extraJson;
            return this;
        }

        public ArticleDetailsBuilder withCoverImage(String coverImage) {
            this.coverImage = coverImage;
            return this;
        }

        public ArticleDetailsBuilder withOffline(boolean offline) {
            this.offline = offline;
            return this;
        }

        public ArticleDetailsBuilder withLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public ArticleDetailsBuilder withSection(String section) {
            this.section = section;
            return this;
        }

        public ArticleDetailsBuilder withShareText(String shareText) {
            this.shareText = shareText;
            return this;
        }

        /**
         * pinned starts as true, so passing false is the way to build an unpinned article.
         */
        public ArticleDetailsBuilder withPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public ArticleDetailsBuilder withHeadline(String headline) {
            this.headline = headline;
            return this;
        }

        public ArticleDetailsBuilder withSponsored(boolean sponsored) {
            this.sponsored = sponsored;
            return this;
        }

        public ArticleDetailsBuilder withContent(String content) {
            this.content = content;
            return this;
        }

        public ArticleDetailsBuilder withLink(String link) {
            this.link = link;
            return this;
        }

        /**
         * Each call builds a new ArticleDetails from the current values. Because references are
         * shared, two articles built from one builder hold the same lists, maps and JSON objects.
         */
        public ArticleDetails build() {
            return new ArticleDetails(this);
        }
    }
}
