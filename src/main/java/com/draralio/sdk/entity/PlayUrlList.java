package com.draralio.sdk.entity;

import java.util.List;

public class PlayUrlList {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<PlayUrl> play_url;

        public List<PlayUrl> getPlay_url() {
            return play_url;
        }
    }

    public static class PlayUrl {

        private String url;
        private String definition;

        public String getUrl() {
            return url;
        }

        public String getDefinition() {
            return definition;
        }
    }
}
