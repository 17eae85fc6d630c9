package c.l.a.video.youkuvideogroup;

import java.util.List;

/**
 * The detail of one Youku video with its related videos; the field names are the JSON keys.
 */
public class YouKuVideoDetailEntry {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String video_url;
        private String name;
        private String title;
        private String author;
        private String thumbnail;
        private String l_cover;
        private String android_url;
        private String l_url_android;
        private String package_name;
        private double duration;
        private List<RelatedBean> related;

        public String getVideo_url() {
            return video_url;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getL_cover() {
            return l_cover;
        }

        public String getAndroid_url() {
            return android_url;
        }

        public String getL_url_android() {
            return l_url_android;
        }

        public String getPackage_name() {
            return package_name;
        }

        public double getDuration() {
            return duration;
        }

        public List<RelatedBean> getRelated() {
            return related;
        }

        public static class RelatedBean {
            private String short_id;
            private String title;
            private String author;
            private String thumbnail;
            private double duration;

            public String getShort_id() {
                return short_id;
            }

            public String getTitle() {
                return title;
            }

            public String getAuthor() {
                return author;
            }

            public String getThumbnail() {
                return thumbnail;
            }

            public double getDuration() {
                return duration;
            }
        }
    }
}
