package com.dralerio.weapp.engine.export;

/**
 * 能为全屏播放切换全屏的界面
 */
public interface FullScreenable {

    boolean switchFullScreen(boolean fullScreen, boolean onPageScroll);
}
