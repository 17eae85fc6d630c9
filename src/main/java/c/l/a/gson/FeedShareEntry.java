package c.l.a.gson;

import java.util.List;

/**
 * The share link of a news item and the rewards its readings bring; the field names are the JSON
 * keys.
 */
public class FeedShareEntry {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String shareurl;
        private String rewardurl;
        private ExtractRewardBean extract_reward;

        public String getShareurl() {
            return shareurl;
        }

        public String getRewardurl() {
            return rewardurl;
        }

        public ExtractRewardBean getExtract_reward() {
            return extract_reward;
        }

        public static class ExtractRewardBean {
            private String title;
            private List<RewardDescBean> reward_desc;

            public String getTitle() {
                return title;
            }

            public List<RewardDescBean> getReward_desc() {
                return reward_desc;
            }

            public static class RewardDescBean {
                private String count;
                private String reward_flash;

                public String getCount() {
                    return count;
                }

                public String getReward_flash() {
                    return reward_flash;
                }
            }
        }
    }
}
