package c.l.a.saisai.entry;

import java.util.List;

public class PayMatchGameInfo {
    private int code;
    private String message;
    private PayMatchGame data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public PayMatchGame getData() {
        return data;
    }

    public static class PayMatchGame {
        private String room_id;
        private String game_name;
        private String game_url;
        private String game_cover;
        private String lq_token_id;
        private String type;
        private List<Players> players;

        public String getRoom_id() {
            return room_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public String getGame_url() {
            return game_url;
        }

        public String getGame_cover() {
            return game_cover;
        }

        public String getLq_token_id() {
            return lq_token_id;
        }

        public String getType() {
            return type;
        }

        public List<Players> getPlayers() {
            return players;
        }
    }

    public static class Players {
        private String headimg;
        private String nick_name;
        private double score;
        private String status;

        public Players(String headimg, String nick_name, double score) {
            this.headimg = headimg;
            this.nick_name = nick_name;
            this.score = score;
        }

        public String getHeadimg() {
            return headimg;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
