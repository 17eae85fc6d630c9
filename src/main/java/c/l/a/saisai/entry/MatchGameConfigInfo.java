package c.l.a.saisai.entry;

import java.util.List;

public class MatchGameConfigInfo {
    private int code;
    private String message;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String game_id;
        private String game_name;
        private String headimg;
        private String nick_name;
        private String screen;
        private String need_coin;
        private String start_match_tips;
        private int score_addition_video;
        private String score_addition_video_text;
        private int coin_addition_video;
        private String coin_addition_video_text;
        private List<RankReward> rank_reward;

        public String getGame_id() {
            return game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getScreen() {
            return screen;
        }

        public String getNeed_coin() {
            return need_coin;
        }

        public String getStart_match_tips() {
            return start_match_tips;
        }

        public int getScore_addition_video() {
            return score_addition_video;
        }

        public String getScore_addition_video_text() {
            return score_addition_video_text;
        }

        public int getCoin_addition_video() {
            return coin_addition_video;
        }

        public String getCoin_addition_video_text() {
            return coin_addition_video_text;
        }

        public List<RankReward> getRank_reward() {
            return rank_reward;
        }
    }

    public static class RankReward {
        private String rank;
        private String reward;

        public String getRank() {
            return rank;
        }

        public String getReward() {
            return reward;
        }
    }
}
