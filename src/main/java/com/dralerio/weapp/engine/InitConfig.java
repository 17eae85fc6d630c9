package com.dralerio.weapp.engine;

import com.dralerio.weapp.WeAppImageLoader;
import com.dralerio.weapp.engine.export.ITracker;

/**
 * 小程序引擎的初始化配置
 */
public class InitConfig {
    private boolean logEnable;
    private ITracker tracker;
    private WeAppImageLoader imageLoader;
    private String[] shareWhiteList;

    private InitConfig() {
    }

    public boolean isLogEnable() {
        return logEnable;
    }

    public ITracker getTracker() {
        return tracker;
    }

    public WeAppImageLoader getImageLoader() {
        return imageLoader;
    }

    public String[] getShareWhiteList() {
        return shareWhiteList;
    }

    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setLogEnable(boolean logEnable) {
            config.logEnable = logEnable;
            return this;
        }

        public Builder setTracker(ITracker tracker) {
            config.tracker = tracker;
            return this;
        }

        public Builder setImageLoader(WeAppImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setShareWhiteList(String[] shareWhiteList) {
            config.shareWhiteList = shareWhiteList;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
