/*
 * Defines the SDK's integer status codes and maps them to Chinese description text. There are two
 * separate lookups: getDescription covers error and result codes, and getRemindCodeDescription
 * covers member reminder codes. The two sets share numeric values (REMINDER_USER_NORMAL and
 * SUCCESS are both 0), so the caller must pick the lookup that matches where the code came from.
 * ICGProxyException and BaseEntity call getDescription when they are given only a code.
 */
package com.fenvario.icg.sdk;

public class ICGProxyStatus {

	public static final int APP_NOT_RUNNING = 10013;		/** 应用未运行 */
	public static final int PARAM_ERROR = 10014;		/** 参数错误 */
	public static final int PARAM_PACK_ERROR = 10015;		/** 组装参数错误 */
	public static final int UAKEY_CREATE_ERROR = 10016;		/** 创建鉴权信息失败 */
	public static final int RSP_PARSE_ERROR = 10017;		/** 返回数据解析错误 */
	public static final int REQ_ADDRESS_ILLEGAL = 10018;		/** 请求地址非法 */
	/**
	 * The REMINDER_* codes are a separate set that only getRemindCodeDescription reads; the value
	 * 0 here is the same as SUCCESS.
	 */
	public static final int REMINDER_USER_NORMAL = 0;/** 成员状态正常 */
	public static final int REMINDER_STOPED = 5;/** 成员停用 */
	public static final int REMINDER_USER_LIMITED = 10;/** 成员已达到限量 */
	public static final int REMINDER_APP_LIMITED = 20;/** 应用已达到限量 */
	public static final int REMINDER_CUSTOMER_LIMIT = 25;/** 客户已达到限量 */

	public static final int SUCCESS = 0;
	/** 免流服务已停止 */
	public static final int STOPED = -1;

	public static final int NETWORK_ERROR = 30002;

	/**
	 * <p>
	 * SDK没有被初始化或Context不可用
	 * </p>
	 */
	public static final int SDK_NOT_INIT = 70001;

	/**
	 * <p>
	 * SDK重复初始化
	 * </p>
	 */
	public static final int SDK_REPEAT_INIT = 70002;

	/**
	 * <p>
	 * SDK回调类为空
	 * </p>
	 */
	public static final int SDK_CALL_BACK_NULL = 70003;

	/**
	 * <p>
	 * 不需要使用代理
	 * </p>
	 */
	public static final int AGENT_NOT_NEED = 70004;

	/**
	 * <p>
	 * 不支持代理
	 * </p>
	 */
	public static final int AGENT_NOT_SUPPORT = 70005;

	/**
	 * <p>
	 * 未初始化代理信息
	 * </p>
	 */
	public static final int AGENT_NOT_INIT = 70006;

	/**
	 * <p>
	 * 底层服务操作失败
	 * </p>
	 */
	public static final int AGENT_LOW_LAYER_ERROR = 70007;

	public static final int AGENT_FB_STOP_ERROR = 70008;

	/**
	 * OTHER_ERROR has no case in getDescription, so it gets the default text, as do SUCCESS and
	 * APP_NOT_RUNNING.
	 */
	public static final int OTHER_ERROR = 10009;

	/**
	 * <p>
	 * 错误说明
	 * </p>
	 */
	public static String getDescription(int statusCode) {
		// Default for any code without a case below; for example, getDescription(0) returns this
		// text.
		String description = "其他异常";
		switch (statusCode) {
		case AGENT_NOT_NEED:
			description = "不需要使用代理";
			break;
		case AGENT_NOT_SUPPORT:
			description = "不支持代理";
			break;
		case AGENT_NOT_INIT:
			description = "未初始化代理信息";
			break;
		case AGENT_LOW_LAYER_ERROR:
			description = "底层服务操作失败";
			break;
		case AGENT_FB_STOP_ERROR:
			description = "悬浮服务停止异常";
			break;
		case SDK_NOT_INIT:
			description = "SDK没有被初始化或Context不可用";
			break;
		case SDK_REPEAT_INIT:
			description = "SDK重复初始化";
			break;
		case SDK_CALL_BACK_NULL:
			description = "SDK回调类为空";
			break;
		case STOPED:
			description = "免流服务已停止";
			break;
		case NETWORK_ERROR:
			description = "手机网络异常";
			break;
		case UAKEY_CREATE_ERROR:
			description = "创建鉴权信息失败";
			break;
		case RSP_PARSE_ERROR:
			description = "返回数据解析错误";
			break;
		case PARAM_PACK_ERROR:
			description = "组装参数错误";
			break;
		case PARAM_ERROR:
			description = "参数错误";
			break;
		case REQ_ADDRESS_ILLEGAL:
			description = "请求地址非法";
			break;
		}

		return description;
	}

	/**
	 * <p>
	 * 成员提醒编码说明
	 * </p>
	 */
	public static String getRemindCodeDescription(int statusCode) {
		// Default for reminder codes that have no case; for example, 15 lies between 10 and 20 and
		// returns this text.
		String description = "编码未定义，请联系管理员";
		switch (statusCode) {
		case REMINDER_USER_NORMAL:
			description = "成员状态正常";
			break;
		case REMINDER_STOPED:
			description = "成员停用";
			break;
		case REMINDER_USER_LIMITED:
			description = "成员已达到限量";
			break;
		case REMINDER_APP_LIMITED:
			description = "应用已达到限量";
			break;
		case REMINDER_CUSTOMER_LIMIT:
			description = "客户已达到限量";
			break;
		}

		return description;
	}
}
