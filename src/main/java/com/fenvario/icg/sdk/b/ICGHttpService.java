package com.fenvario.icg.sdk.b;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fenvario.icg.sdk.ICGProxyManager;
import com.fenvario.icg.sdk.ICGProxyStatus;
import com.fenvario.icg.sdk.common.Constants;
import com.fenvario.icg.sdk.model.AgentEntity;
import com.fenvario.icg.sdk.model.BaseEntity;
import com.fenvario.icg.sdk.model.ReminderEntity;
import com.fenvario.icg.sdk.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在工作线程上请求ICG服务端（申请代理、余量提醒），结果发给ICGProxyManager的Handler
 */
public class ICGHttpService implements ICGService {

	private static final String PATH_AGENT = "/proxy/agent";
	private static final String PATH_REMIND = "/proxy/remind";

	private Handler handler;
	private ExecutorService worker = Executors.newSingleThreadExecutor();

	public ICGHttpService(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void execute(final int task, final Bundle param) {
		switch (task) {
		case Constants.AGENT_NOTICE:
			send(Constants.AGENT_NOTICE, (BaseEntity) param.getSerializable(Constants.BK_RESULT));
			break;
		case Constants.GET_AGENT:
			worker.execute(new Runnable() {
				@Override
				public void run() {
					send(Constants.GET_AGENT_RESULT, getAgent(param));
				}
			});
			break;
		case Constants.APP_USER_REMIND:
		case Constants.APP_USER_REMIND_MANUAL:
			worker.execute(new Runnable() {
				@Override
				public void run() {
					send(task == Constants.APP_USER_REMIND ? Constants.APP_USER_REMIND_RESULT
							: Constants.APP_USER_REMIND_MANUAL_RESULT, getRemind(param));
				}
			});
			break;
		default:
			LogUtil.w("unknown task " + task);
			break;
		}
	}

	private void send(int what, BaseEntity entity) {
		Message msg = handler.obtainMessage(what);
		Bundle data = new Bundle();
		data.putSerializable(Constants.BK_RESULT, entity);
		msg.setData(data);
		msg.sendToTarget();
	}

	private AgentEntity getAgent(Bundle param) {
		Map<String, String> form = baseForm();
		form.put(Constants.KEY_MOBILE, param.getString(Constants.BK_MOBILE, ""));
		form.put(Constants.KEY_IMSI, param.getString(Constants.BK_IMSI, ""));
		form.put(Constants.KEY_DATA_APP_AREACODE, param.getString(Constants.BK_AREACODE, ""));
		form.put(Constants.KEY_NETWORK_TYPE, String.valueOf(ICGProxyManager.getInstance().getNetworkType()));
		try {
			JSONObject json = post(PATH_AGENT, form);
			AgentEntity entity = new AgentEntity(json.getInt(Constants.KEY_CODE), json.optString(Constants.KEY_MSG));
			JSONObject data = json.optJSONObject(Constants.KEY_DATA);
			if (entity.result == ICGProxyStatus.SUCCESS && data != null) {
				entity.token = data.getString(Constants.KEY_TOKEN);
				entity.xAppId = data.getString(Constants.KEY_X_APP_ID);
				entity.mobile = data.optString(Constants.KEY_MOBILE);
				entity.proxyIp = data.getString(Constants.KEY_PROXY_IP);
				entity.proxyDomain = data.optString(Constants.KEY_PROXY_DOMAIN);
				entity.proxyPort = data.getInt(Constants.KEY_PROXY_PORT);
				entity.proxySslPort = data.getInt(Constants.KEY_PROXY_SSL_PORT);
				entity.proxyType = data.getInt(Constants.KEY_PROXY_TYPE);
				entity.appRequestUrl = data.getString(Constants.KEY_NEED_PROXY_URL);
			}
			return entity;
		} catch (IOException e) {
			LogUtil.e("get agent failure: " + e.getMessage());
			return new AgentEntity(ICGProxyStatus.NETWORK_ERROR, Constants.ERROR_NETWORK);
		} catch (JSONException e) {
			return new AgentEntity(ICGProxyStatus.RSP_PARSE_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.RSP_PARSE_ERROR));
		}
	}

	private ReminderEntity getRemind(Bundle param) {
		Map<String, String> form = baseForm();
		form.put(Constants.KEY_MOBILE, param.getString(Constants.BK_MOBILE, ""));
		try {
			JSONObject json = post(PATH_REMIND, form);
			ReminderEntity entity = new ReminderEntity(json.getInt(Constants.KEY_CODE), json.optString(Constants.KEY_MSG));
			JSONObject data = json.optJSONObject(Constants.KEY_DATA);
			entity.code = data != null ? data.optString(Constants.KEY_RESULT, "") : "";
			if (data != null) {
				entity.remindType = data.getInt(Constants.KEY_REMIND_TYPE);
				entity.currTrafficBalance = data.getLong(Constants.KEY_CURR_TRAFFIC_BALANCE);
				entity.currTrafficLimit = data.getLong(Constants.KEY_CURR_TRAFFIC_LIMIT);
			}
			return entity;
		} catch (IOException e) {
			return new ReminderEntity(ICGProxyStatus.NETWORK_ERROR, Constants.ERROR_NETWORK);
		} catch (JSONException e) {
			return new ReminderEntity(ICGProxyStatus.RSP_PARSE_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.RSP_PARSE_ERROR));
		}
	}

	private Map<String, String> baseForm() {
		ICGProxyManager manager = ICGProxyManager.getInstance();
		String time = String.valueOf(System.currentTimeMillis());
		Map<String, String> form = new LinkedHashMap<String, String>();
		form.put(Constants.KEY_SDK_TYPE, Constants.SDK_TYPE);
		form.put(Constants.KEY_SDK_VERSION, Constants.SDK_VERSION);
		form.put(Constants.KEY_TIME, time);
		form.put(Constants.KEY_PARTYID, manager.getPartyId());
		form.put(Constants.KEY_APPID, manager.getAppId());
		form.put(Constants.KEY_APP_SIGN, manager.getAppSign());
		form.put(Constants.KEY_SIGN, md5(manager.getPartyId() + manager.getAppId() + time + manager.getPartySecret()));
		return form;
	}

	private JSONObject post(String path, Map<String, String> form) throws IOException, JSONException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			if (body.length() > 0) {
				body.append("&");
			}
			body.append(e.getKey()).append("=").append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(ICGProxyManager.getInstance().getIcgServer() + path).openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		conn.disconnect();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
