package com.fenvario.icg.sdk.service;

import android.content.ComponentName;
import android.os.IBinder;

import com.fenvario.icg.sdk.common.Constants;

/**
 * 记下悬浮窗的显示、状态和提示信息，连上服务后交给服务
 */
public class FloatBallConnectionImpl extends FloatBallConnection {

	private FloatBallService ball;
	private boolean visible = false;
	private int state = Constants.FLOAT_BALL_STOP;
	private String text;

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		if (service instanceof FloatBallService.BallBinder) {
			ball = ((FloatBallService.BallBinder) service).getService();
			apply();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		ball = null;
	}

	@Override
	public void show() {
		visible = true;
		apply();
	}

	@Override
	public void hide() {
		visible = false;
		apply();
	}

	@Override
	public void update(int state) {
		this.state = state;
		apply();
	}

	@Override
	public void display(String text) {
		this.text = text;
		apply();
	}

	private void apply() {
		if (ball != null) {
			ball.setBall(visible, state, text);
		}
	}
}
