package com.fenvario.icg.sdk.b;

import android.os.Bundle;

/**
 * 向ICG服务端执行任务，结果以消息返回
 */
public interface ICGService {

	/**
	 * @param task
	 *            任务，取值见Constants
	 * @param param
	 *            任务参数
	 */
	void execute(int task, Bundle param);
}
