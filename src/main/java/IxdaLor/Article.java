/*
 * Holds one article's summary fields and exposes them read-only through the ArticleInfo getters.
 * Instances come from the public no-argument constructor or from ArticleBuilder. The builder's
 * chained with-methods fill package-private fields, which the private constructor then copies
 * across in a single step. The two paths start with different defaults: the builder sets visible
 * to true, the bare constructor leaves it false. No method changes a field after construction.
 */
package IxdaLor;

import org.json.JSONObject;

public class Article implements ArticleInfo {
    private String guid;

    private String title;
    private String summary;
    private String author;
    private String source;

    private String url;
    private String imageUrl;
    private String category;

    private String tag;
    /**
     * Marked transient, so Java serialization and other mechanisms that honor the modifier skip
     * it, and after such a round trip it reads back as null.
     */
    private transient Object extra;
    private int position;
    private boolean visible;

    private boolean cached;
    private JSONObject json;

    /**
     * Leaves every field unset: the strings and json are null, position is 0, and visible and
     * cached are false.
     */
    public Article() {

    }

    /**
     * Copies each builder field by plain assignment, so the article shares the same extra object
     * and JSONObject that were handed to the builder rather than a copy of them.
     */
    private Article(ArticleBuilder builder) {
        this.title = builder.title;
        this.summary = builder.summary;
        this.author = builder.author;
        this.source = builder.source;
        this.url = builder.url;
        this.imageUrl = builder.imageUrl;
        this.category = builder.category;
        this.tag = builder.tag;
        this.extra = builder.extra;
        this.position = builder.position;
        this.visible = builder.visible;
        this.cached = builder.cached;
        this.guid = builder.guid;
        this.json = builder.json;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSummary() {
        return summary;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    @Override
    public JSONObject getJson() {
        return json;
    }

    /**
     * Each with-method stores its argument and returns this, so calls chain. A later call for the
     * same field overwrites the earlier value.
     */
    public final static class ArticleBuilder {
        String title;
        String summary;
        String author;
        String source;
        String url;
        String imageUrl;
        String category;
        String tag;
        Object extra;
        int position;
        /**
         * Applies when withVisible is never called, so built articles are visible unless told
         * otherwise. cached likewise starts false and position starts at 0.
         */
        boolean visible = true;
        boolean cached = false;
        String guid;
        JSONObject json;

        public ArticleBuilder withTitle(String title) {
            this.title = title;
            return this;
        }

        public ArticleBuilder withSummary(String summary) {
            this.summary = summary;
            return this;
        }

        public ArticleBuilder withSource(String source) {
            this.source = source;
            return this;
        }

        public ArticleBuilder withUrl(String url) {
            this.url = url;
            return this;
        }

        public ArticleBuilder withImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public ArticleBuilder withCategory(String category) {
            this.category = category;
            return this;
        }

        public ArticleBuilder withTag(String tag) {
            this.tag = tag;
            return this;
        }

        public ArticleBuilder withPosition(int position) {
            this.position = position;
            return this;
        }

        public ArticleBuilder withVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public ArticleBuilder withCached(boolean cached) {
            this.cached = cached;
            return this;
        }

        public ArticleBuilder withGuid(String guid) {
            this.guid = guid;
            return this;
        }

        /**
         * Every call makes a new Article from the builder's current values. One builder can
         * therefore produce several articles, and changes made to the builder after build do not
         * reach articles already built.
         */
        public Article build() {
            return new Article(this);
        }

        @Deprecated
        public ArticleBuilder legacyTextSetter(String legacyText) {
            return this;
        }

        @Deprecated
        public ArticleBuilder legacyFlag(boolean legacyFlag) {
            return this;
        }
    }
}
