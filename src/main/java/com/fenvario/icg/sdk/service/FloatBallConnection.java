package com.fenvario.icg.sdk.service;

import android.content.ServiceConnection;

/**
 * 与悬浮窗服务的连接，控制悬浮窗的显示、状态和提示信息
 */
public abstract class FloatBallConnection implements ServiceConnection {

	public abstract void show();

	public abstract void hide();

	/**
	 * @param state
	 *            Constants.FLOAT_BALL_STARTING 或 Constants.FLOAT_BALL_STOP
	 */
	public abstract void update(int state);

	public abstract void display(String text);
}
