/*
 * Sets up the engine once per process. init stores the config, wires logging, the tracker and the
 * image loader, fixes the image picker options, and records the declared process layout. It then
 * starts the first engine service from the main process, or initializes the X5 web core in any
 * other process. getShareWhiteList reads from the stored config, so it returns null until init has
 * run.
 */
package com.dralerio.weapp.engine;

import IxdaLor.ImagePicker;
import IxdaLor.Logger;
import IxdaLor.ProcessUtils2;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;

import com.lzy.imagepicker.view.CropImageView;
import com.dralerio.weapp.WeAppImageLoaderHolder;
import com.tencent.smtt.sdk.QbSdk;

/**
 * 小程序外壳引擎
 *
 */
@Keep
public class WeApp {
    private static InitConfig initConfig;

    private WeApp() {
    }

    /**
     * Starts the X5 core setup asynchronously; the callbacks only log, so nothing waits on them.
     */
    private static void initX5(Context context){
        QbSdk.initX5Environment(context, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Logger.debug("WeApp", " onCoreInitFinished ");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                Logger.debug("WeApp", " onViewInitFinished isX5Core:"+b);
            }
        });
    }

    /**
     * 初始化小程序引擎
     *
     * @param context     上下文
     * @param initConfig 初始化bean
     */
    public static void init(Context context, InitConfig initConfig) {
        // initConfig must not be null, because its getters are called on the next lines.
        WeApp.initConfig = initConfig;
        Context applicationContext = context.getApplicationContext();
        Logger.setEnabled(initConfig.isLogEnable());
        // The tracker is set before the process info is collected, so a failure during collection
        // can already be reported through onExceptionEvent.
        WeAppTracker.setTracker(initConfig.getTracker());
        WeAppImageLoaderHolder.setLoader(initConfig.getImageLoader());
        setUpImagePicker();
        WeAppActivityManager.get().collectWeAppProcessInfo(applicationContext);
        if (ProcessUtils2.isMainProcess(context)) {
            try {
                // A failure to start the service is only reported, so init does not throw from
                // here.
                applicationContext.startService(new Intent(applicationContext, WeAppComponent.WeAppService.WeAppService1.class));
            } catch (Throwable throwable) {
                WeAppTracker.onExceptionEvent("start WeAppService1 error");
            }
        } else {
            initX5(applicationContext);
        }
    }

    /**
     * 获取白名单列表
     * @return 白名单列表
     */
    public static String[] getShareWhiteList(){
        return initConfig != null ? initConfig.getShareWhiteList() : null;
    }

    private static void setUpImagePicker(){
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setCrop(true);//允许裁剪
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(9);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度
        imagePicker.setFocusHeight(800);  //裁剪框的高度
        imagePicker.setOutPutX(1000);//保存文件的宽度
        imagePicker.setOutPutY(1000);//保存文件的高度
    }

    public static int getVersionCode(){
        return 228;
    }

    public static String getVersionName(){
        return "0.2.28";
    }
}
