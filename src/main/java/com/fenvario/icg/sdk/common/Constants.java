/*
 * Shared constants for the SDK: identity strings, header and key names, Handler message codes, TCP
 * ports and header field lengths, and float-ball states. It holds no logic. The integer codes
 * serve as Message.what values: NetworkChangeReceiver sends REAPPLY_AGENT and STOP_AGENET and
 * removes pending GET_AGENT_DELAY messages.
 */
package com.fenvario.icg.sdk.common;

public class Constants {

    public static final String SDK_NAME = "ICG_SDK";
    public static final String SDK_TYPE = "1";
    public static final String SDK_VERSION = "1.0.0001";
    public static final String ERROR_NETWORK = "连接服务器出错！";

    public static final String APP_MODE_SOCKET = "SOCKET";
    public static final String APP_MODE_HTTP = "HTTP";
    public static final String BK_AREACODE = "bk_areacode";
    public static final String BK_IMSI = "bk_imsi";
    public static final String BK_MOBILE = "bk_mobile";
    public static final String BK_RESULT = "bk_result";
    public static final String BK_HTTP_XHOST = "x_app_host";
    public static final String BK_HTTP_TOKEN = "x_app_token";
    public static final String BK_HTTP_DYNKEY = "x_app_dynkey";
    public static final String BK_HTTP_APPID = "x_app_id";
    public static final String BK_HTTP_APPAUTH = "x_app_auth";
    /**
     * Handler message codes: requests are positive, and their *_RESULT partners are negative (-2,
     * -13, -14). Each value must stay unique among what codes sent to one Handler, because
     * removeMessages(GET_AGENT_DELAY) clears every message with that code.
     */
    public static final int GET_AGENT_DELAY = 8;
    public static final int AGENT_NOTICE = 24;
    public static final int REAPPLY_AGENT = 23;
    public static final int APP_USER_REMIND = 25;
    public static final int FB_UPDATE = 27;
    public static final int APP_USER_REMIND_RESULT = -13;
    public static final int APP_USER_REMIND_MANUAL = 26;
    public static final int APP_USER_REMIND_MANUAL_RESULT = -14;
    public static final int GET_AGENT = 2; /** 申请代理 */
    public static final int STOP_AGENET = 4; /** 停止代理 */
    public static final int GET_AGENT_RESULT = -2; /** 申请代理返回结果 */

    /**
     * Renaming one of these constants is harmless, but editing a string value changes every key
     * built from it.
     */
    public static final String KEY_CODE = "resultCode";
    public static final String KEY_MSG = "resultDesc";
    public static final String KEY_DATA = "data";
    public static final String KEY_SDK_TYPE = "sdkType";
    public static final String KEY_SDK_VERSION = "sdkVersion";
    public static final String KEY_TIME = "time";
    public static final String KEY_SIGN = "sign";
    public static final String KEY_RESULT = "status";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_PROXY_IP = "proxyIp";
    public static final String KEY_PROXY_DOMAIN = "proxyDomain";
    public static final String KEY_PROXY_PORT = "proxyPort";
    public static final String KEY_PROXY_SSL_PORT = "proxySslPort";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_PROXY_TYPE = "proxyType";
    public static final String KEY_NEED_PROXY_URL = "needProxyUrl";
    public static final String KEY_APPID = "appId";
    public static final String KEY_APP_SIGN = "appSign";
    public static final String KEY_DATA_APP_AREACODE = "areaCode";
    public static final String KEY_PARTYID = "partyId";
    public static final String KEY_CURR_TRAFFIC_LIMIT = "currTrafficLimit";
    public static final String KEY_CURR_TRAFFIC_BALANCE = "currTrafficBalance";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_X_APP_ID = "xAppId";
    public static final String KEY_NETWORK_TYPE = "networkType";

    public static final String KEY_INSERVER_ACTION = "com.fenvario.icg.sdk";
    public static final String KEY_INSERVER_PORT = "port";
    public static final String KEY_INSERVER_SSLPORT = "sslport";


    //TCP
    public static final int SERVER_PORT = 20000;
    public static final int SSL_SERVER_PORT = 60000;
    /**
     * The three field lengths below (4, 15, 32) add up to 51, which is less than the header length
     * of 65.
     */
    public static final int LENGTH_HEADER_TCP = 65;
    public static final int LENGTH_XHOST_TCP = 4;
    public static final int LENGTH_APPID = 15;
    public static final int LENGTH_TOKEN = 32;
    /**
     * Evaluates to 60000 as a long.
     */
    public static final long QUERY_MEMBER_INTERVAL = 60 * 1000;
    /**
     * RESULT_SUCCESS is 1 while ICGProxyStatus.SUCCESS is 0, so the two values cannot stand in for
     * each other.
     */
    public static final int RESULT_SUCCESS = 1;

    /**
     * Float-ball states: 0 for starting and -1 for stopped, the same sign as
     * ICGProxyStatus.STOPED.
     */
    public static final int FLOAT_BALL_STARTING = 0;
    public static final int FLOAT_BALL_STOP = -1;

    public static final String KEY_REMIND_TYPE = "remindType";
}
