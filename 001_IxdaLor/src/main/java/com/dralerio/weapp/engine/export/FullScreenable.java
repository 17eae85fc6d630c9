package com.dralerio.weapp.engine.export;

/**
 * 能为全屏播放切换全屏和横屏的界面
 */
public interface FullScreenable {

    void switchFullScreen(boolean fullScreen, boolean landscape);
}
