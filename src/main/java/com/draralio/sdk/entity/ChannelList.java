package com.draralio.sdk.entity;

import java.util.List;

public class ChannelList {

    private List<Channel> data;

    public List<Channel> getData() {
        return data;
    }

    public static class Channel {

        private String channel_id;
        private String channel_name;

        public String getChannel_id() {
            return channel_id;
        }

        public String getChannel_name() {
            return channel_name;
        }
    }
}
