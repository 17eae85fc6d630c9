package com.dralerio.weapp;

/**
 * 保存宿主提供的图片加载器
 */
public class WeAppImageLoaderHolder {

    private static volatile WeAppImageLoader loader;
    private static volatile String videoProtocol;

    public static WeAppImageLoader getLoader() {
        return loader;
    }

    public static void setLoader(WeAppImageLoader imageLoader) {
        loader = imageLoader;
    }

    public static void setVideoProtocol(String protocol) {
        videoProtocol = protocol;
    }
}
