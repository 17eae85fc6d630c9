package com.fenvario.icg.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenvario.icg.sdk.common.Constants;
import com.fenvario.icg.sdk.util.LogUtil;

/**
 * 悬浮窗服务：在屏幕边上显示代理状态（代理中为绿色，已停止为灰色）和提示信息
 */
public class FloatBallService extends Service {

	private WindowManager windowManager;
	private TextView ball;
	private boolean added = false;
	private Handler mainHandler;

	public class BallBinder extends Binder {
		public FloatBallService getService() {
			return FloatBallService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mainHandler = new Handler(Looper.getMainLooper());
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		ball = new TextView(this);
		ball.setTextColor(Color.WHITE);
		ball.setPadding(16, 16, 16, 16);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new BallBinder();
	}

	@Override
	public void onDestroy() {
		setBall(false, Constants.FLOAT_BALL_STOP, null);
		super.onDestroy();
	}

	void setBall(final boolean visible, final int state, final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ball.setBackgroundColor(state == Constants.FLOAT_BALL_STARTING ? Color.rgb(46, 125, 50) : Color.GRAY);
				ball.setText(text == null ? "" : text);
				try {
					if (visible && !added) {
						WindowManager.LayoutParams params = new WindowManager.LayoutParams(
								WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
								Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
										: WindowManager.LayoutParams.TYPE_PHONE,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
						params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
						windowManager.addView(ball, params);
						added = true;
					} else if (!visible && added) {
						windowManager.removeView(ball);
						added = false;
					}
				} catch (RuntimeException e) {
					// 没有悬浮窗权限
					LogUtil.w("float ball: " + e.getMessage());
				}
			}
		});
	}
}
