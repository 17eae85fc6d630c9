/*
 * Holds one video entry as plain fields with get/set pairs, plus three nested types: a picture
 * list, a source list, and an episode list inside each source, so a video carries SourceListBean
 * items that in turn carry EpisodeInfoBean items. Every type implements Serializable, so an entry
 * can travel whole through Java serialization as long as its list objects and their elements are
 * serializable too. Only equals and hashCode add logic: identity is the pair video_id and
 * video_channel, and every other field is ignored when comparing.
 */
package c.l.a.gson;

import java.io.Serializable;
import java.util.List;

/**
 * Apart from show_source_num and the public position, numeric-looking values such as duration,
 * year, score and watch_episode_num are held as String, so callers parse them themselves and must
 * expect null when a value was never set.
 */
public class VideoListBean implements Serializable {

    /**
     * Together with video_channel this forms the identity used by equals and hashCode; if either
     * is null, equals returns false and hashCode returns -1.
     */
    private String video_id;
    private String title;
    private String description;
    private String duration;
    private String video_channel;
    private String timestamp;
    private String actors;
    private String watch_episode_num;
    private String year;
    private String video_channel_name;
    private String video_channel_color;
    /**
     * Set separately from source_list; nothing in this class keeps it equal to that list's size.
     */
    private int show_source_num;
    /**
     * The list reference itself is stored and returned, so changes a caller makes through
     * getSource_list show up in this bean.
     */
    private List<SourceListBean> source_list;
    private boolean is_vertical;
    private boolean is_big_pic;
    private String score;
    private List<MultiPicsBean> multi_pics;
    /**
     * Public and starts at -1; unlike the other fields it has no accessors and is set directly.
     */
    public int position = -1;
    private String authors;

    public void setVideo_channel_color(String video_channel_color) {
        this.video_channel_color = video_channel_color;
    }

    public String getVideo_channel_color() {
        return video_channel_color;
    }

    public String getAuthors() {
        return authors;
    }

    public void setAuthors(String authors) {
        this.authors = authors;
    }

    public void setVideo_channel_name(String video_channel_name) {
        this.video_channel_name = video_channel_name;
    }

    public String getVideo_channel_name() {
        return video_channel_name;
    }

    public String getWatch_episode_num() {
        return watch_episode_num;
    }

    public void setWatch_episode_num(String watch_episode_num) {
        this.watch_episode_num = watch_episode_num;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getVideo_channel() {
        return video_channel;
    }

    public void setVideo_channel(String video_channel) {
        this.video_channel = video_channel;
    }


    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getActors() {
        return actors;
    }

    public void setActors(String actors) {
        this.actors = actors;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIs_vertical() {
        return is_vertical;
    }

    public void setIs_vertical(boolean is_vertical) {
        this.is_vertical = is_vertical;
    }

    public boolean isIs_big_pic() {
        return is_big_pic;
    }

    public void setIs_big_pic(boolean is_big_pic) {
        this.is_big_pic = is_big_pic;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MultiPicsBean> getMulti_pics() {
        return multi_pics;
    }

    /**
     * Stores the given reference as is; passing null makes getMulti_pics return null.
     */
    public void setMulti_pics(List<MultiPicsBean> multi_pics) {
        this.multi_pics = multi_pics;
    }

    public List<SourceListBean> getSource_list() {
        return source_list;
    }

    public void setSource_list(List<SourceListBean> source_list) {
        this.source_list = source_list;
    }

    public int getShow_source_num() {
        return show_source_num;
    }

    public void setShow_source_num(int show_source_num) {
        this.show_source_num = show_source_num;
    }

    /**
     * Two beans are equal when both video_id and video_channel match: id "v1" with channel "c"
     * equals another bean with the same pair even if titles differ. A null or different class
     * gives false, and a null video_id or video_channel on this side throws inside the try, where
     * the catch turns it into false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        try {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            VideoListBean bean = (VideoListBean) o;

            if (!video_id.equals(bean.video_id)) {
                return false;
            }
            return video_channel.equals(bean.video_channel);
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Combines the same two fields as equals with the usual 31 multiplier: id "a" (hash 97) and
     * channel "b" (hash 98) give 31*97+98 = 3105. If either field is null the exception is caught
     * and -1 is returned, so all such beans share one hash.
     */
    @Override
    public int hashCode() {
        try {
            int result = video_id.hashCode();
            result = 31 * result + video_channel.hashCode();
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * One picture: an image string plus its height and width as ints, which stay 0 until set.
     */
    public static class MultiPicsBean implements Serializable {

        private String img;
        private int pic_height;
        private int pic_width;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public int getPic_height() {
            return pic_height;
        }

        public void setPic_height(int pic_height) {
            this.pic_height = pic_height;
        }

        public int getPic_width() {
            return pic_width;
        }

        public void setPic_width(int pic_width) {
            this.pic_width = pic_width;
        }
    }

    /**
     * One source of the video with its own episode_info list. Flags such as skip_ad, need_install
     * and free_tag are Strings, while is_msite is a boolean starting at false; uninstall_sort_no
     * and sort_no are separate ints, 0 unless set, and nothing here sorts by them.
     */
    public static class SourceListBean implements Serializable {

        private String app_name;
        private String package_name;
        private String free_tag;
        private String source_free_tag;
        private String feed_id;
        private String start_protocol;
        private String start_uri;
        private String skip_ad;
        private String need_install;
        private boolean is_msite = false;
        private int uninstall_sort_no;
        private int sort_no;

        private List<EpisodeInfoBean> episode_info;

        public String getSource_free_tag() {
            return source_free_tag;
        }

        public void setSource_free_tag(String source_free_tag) {
            this.source_free_tag = source_free_tag;
        }


        public int getUninstall_sort_no() {
            return uninstall_sort_no;
        }

        public void setUninstall_sort_no(int uninstall_sort_no) {
            this.uninstall_sort_no = uninstall_sort_no;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getFeed_id() {
            return feed_id;
        }

        public void setFeed_id(String feed_id) {
            this.feed_id = feed_id;
        }

        public String getFree_tag() {
            return free_tag;
        }

        public void setFree_tag(String free_tag) {
            this.free_tag = free_tag;
        }

        public String getStart_protocol() {
            return start_protocol;
        }

        public void setStart_protocol(String start_protocol) {
            this.start_protocol = start_protocol;
        }

        public String getStart_uri() {
            return start_uri;
        }

        public void setStart_uri(String start_uri) {
            this.start_uri = start_uri;
        }

        public String getSkip_ad() {
            return skip_ad;
        }

        public void setSkip_ad(String skip_ad) {
            this.skip_ad = skip_ad;
        }

        public String getNeed_install() {
            return need_install;
        }

        public void setNeed_install(String need_install) {
            this.need_install = need_install;
        }

        public boolean isIs_msite() {
            return is_msite;
        }

        public void setIs_msite(boolean is_msite) {
            this.is_msite = is_msite;
        }

        public int getSort_no() {
            return sort_no;
        }

        public void setSort_no(int sort_no) {
            this.sort_no = sort_no;
        }

        public List<EpisodeInfoBean> getEpisode_info() {
            return episode_info;
        }

        public void setEpisode_info(List<EpisodeInfoBean> episode_info) {
            this.episode_info = episode_info;
        }
    }

    /**
     * One episode entry of a source. It holds its own feed_id, start_uri, start_protocol and
     * source_free_tag fields with the same names as SourceListBean's, and nothing here copies
     * values between the two levels.
     */
    public static class EpisodeInfoBean implements Serializable {

        private String feed_id;
        private String start_uri;
        private String start_protocol;
        private String episode_num;
        private String sub_description;
        private String show_tag;
        private String source_free_tag;

        public String getSource_free_tag() {
            return source_free_tag;
        }

        public void setSource_free_tag(String source_free_tag) {
            this.source_free_tag = source_free_tag;
        }

        public String getFeed_id() {
            return feed_id;
        }

        public void setFeed_id(String feed_id) {
            this.feed_id = feed_id;
        }

        public String getStart_uri() {
            return start_uri;
        }

        public void setStart_uri(String start_uri) {
            this.start_uri = start_uri;
        }

        public String getStart_protocol() {
            return start_protocol;
        }

        public void setStart_protocol(String start_protocol) {
            this.start_protocol = start_protocol;
        }

        public String getEpisode_num() {
            return episode_num;
        }

        public void setEpisode_num(String episode_num) {
            this.episode_num = episode_num;
        }

        public String getSub_description() {
            return sub_description;
        }

        public void setSub_description(String sub_description) {
            this.sub_description = sub_description;
        }

        public String getShow_tag() {
            return show_tag;
        }

        public void setShow_tag(String show_tag) {
            this.show_tag = show_tag;
        }
    }
}
