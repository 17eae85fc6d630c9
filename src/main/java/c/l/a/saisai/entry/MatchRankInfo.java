package c.l.a.saisai.entry;

import java.io.Serializable;
import java.util.List;

public class MatchRankInfo {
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

    public static class Data implements Serializable {
        private String player_rank;
        private String player_score;
        private double player_reward;
        private List<Ranks> ranks;

        public String getPlayer_rank() {
            return player_rank;
        }

        public String getPlayer_score() {
            return player_score;
        }

        public double getPlayer_reward() {
            return player_reward;
        }

        public List<Ranks> getRanks() {
            return ranks;
        }
    }

    public static class Ranks implements Serializable {
        private String rank;
        private String headimg;
        private String nick_name;
        private String ev_reward_coin;
        private double score;
        private String status;

        public String getRank() {
            return rank;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getEv_reward_coin() {
            return ev_reward_coin;
        }

        public double getScore() {
            return score;
        }

        public String getStatus() {
            return status;
        }
    }
}
