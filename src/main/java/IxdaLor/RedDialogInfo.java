package IxdaLor;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 首页红包弹窗：各入口还需完成的任务数
 */
public class RedDialogInfo {
    private List<ItemData> data;

    public List<ItemData> getData() {
        return data;
    }

    public static class ItemData {
        private String name;
        @SerializedName("img_url")
        private String iconUrl;
        @SerializedName("need_count")
        private int needCount;
        private String type;
        private String url;

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public int getNeedCount() {
            return needCount;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
