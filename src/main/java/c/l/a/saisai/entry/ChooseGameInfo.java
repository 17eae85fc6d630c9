package c.l.a.saisai.entry;

import java.util.List;

public class ChooseGameInfo {

    private String message;
    private List<GameInfo> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<GameInfo> getData() {
        return data;
    }

    public static class GameInfo {
        private String _id;
        private String type;
        private String desc;
        private String game_cover;
        private String game_id;
        private String game_name;
        private String game_url;
        private String apk_name;
        private String apk_img_url;
        private String apk_url;
        private String is_plugin;
        private String package_name;
        private String md5;

        public String get_id() {
            return _id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getGame_cover() {
            return game_cover;
        }

        public void setGame_cover(String game_cover) {
            this.game_cover = game_cover;
        }

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getGame_url() {
            return game_url;
        }

        public void setGame_url(String game_url) {
            this.game_url = game_url;
        }

        public String getApk_name() {
            return apk_name;
        }

        public void setApk_name(String apk_name) {
            this.apk_name = apk_name;
        }

        public String getApk_img_url() {
            return apk_img_url;
        }

        public void setApk_img_url(String apk_img_url) {
            this.apk_img_url = apk_img_url;
        }

        public String getApk_url() {
            return apk_url;
        }

        public void setApk_url(String apk_url) {
            this.apk_url = apk_url;
        }

        public String getIs_plugin() {
            return is_plugin;
        }

        public void setIs_plugin(String is_plugin) {
            this.is_plugin = is_plugin;
        }

        public String getPackage_name() {
            return package_name;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }
    }
}
