package com.dralerio.weapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 小程序引擎加载图片的接口，由宿主在初始化时提供
 */
public interface WeAppImageLoader {

    void displayImage(Context context, String url, ImageView imageView);

    void displayImage(Context context, String url, ImageView imageView, int placeholder, int error);

    void displayImage(Context context, String url, ImageLoader.OnLoadListener listener);

    Bitmap getBitmap(Context context, String url);
}
