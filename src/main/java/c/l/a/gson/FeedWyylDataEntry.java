package c.l.a.gson;

import java.util.List;

/**
 * The detail of one news item (article, picture set or video); the field names are the JSON keys.
 */
public class FeedWyylDataEntry {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String infoId;
        private String infoType;
        private String title;
        private String summary;
        private String content;
        private String source;
        private String sourceLink;
        private String publishTime;
        private String reportUrl;
        private String rewardurl;
        private int is_like;
        private int like_count;
        private int is_store;
        private List<ImgsBean> imgs;
        private List<VideosBean> videos;

        public String getInfoId() {
            return infoId;
        }

        public String getInfoType() {
            return infoType;
        }

        public String getTitle() {
            return title;
        }

        public String getSummary() {
            return summary;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getSource() {
            return source;
        }

        public String getSourceLink() {
            return sourceLink;
        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        public String getReportUrl() {
            return reportUrl;
        }

        public String getRewardurl() {
            return rewardurl;
        }

        public int getIs_like() {
            return is_like;
        }

        public int getLike_count() {
            return like_count;
        }

        public int getIs_store() {
            return is_store;
        }

        public List<ImgsBean> getImgs() {
            return imgs;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public static class ImgsBean {
            private String url;
            private String note;
            private int width;
            private int height;

            public String getUrl() {
                return url;
            }

            public String getNote() {
                return note;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class VideosBean {
            private String videoPlayerUrl;
            private double heightWidthRatio;

            public String getVideoPlayerUrl() {
                return videoPlayerUrl;
            }

            public double getHeightWidthRatio() {
                return heightWidthRatio;
            }
        }
    }
}
