/*
 * Manages the proxy's lifecycle as a single instance, from setup through route building and status
 * polling to URL rewriting. initProxy stores the trimmed settings, creates a main-looper handler
 * and an ICGHttpService that posts results to it, and may register a connectivity receiver; it
 * then calls getAgent on a new thread, which checks the network against the work mode and requests
 * GET_AGENT. Results return as handler messages that handleMessage sends to doHandlerAgent or
 * doHandlerReminder. For HTTP with an explicit URL list, startup is finished by RedirectReceiver
 * once the local server's ports arrive by broadcast. proxyStatus, isStartAgent, agentEntity and
 * isManual are shared across these paths, and getDirectUrl, getDirectAddress and getAuthHeader act
 * only while proxyStatus is AGENTING.
 */
package com.fenvario.icg.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenvario.icg.sdk.b.ICGHttpService;
import com.fenvario.icg.sdk.b.ICGService;
import com.fenvario.icg.sdk.common.Constants;
import com.fenvario.icg.sdk.common.ProxyStatus;
import com.fenvario.icg.sdk.common.WorkEnvironment;
import com.fenvario.icg.sdk.common.WorkMode;
import com.fenvario.icg.sdk.exception.ICGProxyException;
import com.fenvario.icg.sdk.listener.NetworkChangeReceiver;
import com.fenvario.icg.sdk.model.AgentEntity;
import com.fenvario.icg.sdk.model.Proxy;
import com.fenvario.icg.sdk.model.ReminderEntity;
import com.fenvario.icg.sdk.model.RouterItem;
import com.fenvario.icg.sdk.model.TcpHeaderItem;
import com.fenvario.icg.sdk.service.FloatBallService;
import com.fenvario.icg.sdk.service.InHttpServerService;
import com.fenvario.icg.sdk.service.FloatBallConnection;
import com.fenvario.icg.sdk.service.FloatBallConnectionImpl;
import com.fenvario.icg.sdk.util.LowServiceUtil;
import com.fenvario.icg.sdk.util.LogUtil;
import com.fenvario.icg.sdk.util.NetworkUtil;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ICG代理服务管理类
 */
public class ICGProxyManager {

	/**
	 * Created once in the static block below; every getInstance call returns this same object, so
	 * all callers share one proxy state.
	 */
	private static ICGProxyManager instance;

	/**
	 * Bound to the main looper of the context given to initProxy, so every service result and
	 * scheduled task is handled on that thread. It stays null until initProxy runs.
	 */
	private ProxyHandler handler;

	/**
	 * Set by doHandlerAgent from the server's proxyType value; it selects the HTTP or SOCKET
	 * branch in startRedirectServer and startLowerService.
	 */
	private ICGProxyType proxyType;

	/**
	 * Created in initProxy with the handler, so tasks it executes report back through
	 * handleMessage.
	 */
	private ICGService service;

	/**
	 * Holds the application context. A non-null value means the SDK is initialised, so initProxy
	 * refuses to run again; closeProxy sets it back to null.
	 */
	private Context mContext;

	/**
	 * Becomes AGENTING only after the start steps in doHandlerAgent or RedirectReceiver succeed;
	 * the URL and header helpers throw or pass input through unchanged in any other state.
	 */
	private ProxyStatus proxyStatus;// 状态


	private String partyId;

	private String partySecret;

	private String appId;

	private String appSign;

	private String xAppId;

	private OnICGProxyListener listener;

	/**
	 * Trimmed in initProxy; a null argument becomes an empty string.
	 */
	private String icgServer;

	private String mobile;

	private String areacode;

	private WorkMode workMode;

	private WorkEnvironment workEnvironment;

	/**
	 * Set to true when a GET_AGENT request is sent or beginAgentMonitor runs, and cleared on every
	 * stop or failure path. It gates reminder polling, the stop routines and RedirectReceiver's
	 * start step, and getProxyStatus returns it.
	 */
	private boolean isStartAgent = false;

	private NetworkChangeReceiver networkListener;

	/**
	 * Read and written only inside synchronized(this), so the connectivity receiver is registered
	 * at most once and unregistered only if registered.
	 */
	private volatile Boolean networkListenerFlag = false;

	/**
	 * Created and bound on the first startFBService call when the float ball is enabled. While it
	 * is null, updateFBService does nothing.
	 */
	private FloatBallConnection conn;

	private boolean isShowFloat = true;

	private AgentEntity agentEntity;

	/**
	 * Both ports stay 0 until RedirectReceiver has received positive values for both; they are
	 * then sent to the lower service inside the HTTP route string.
	 */
	private int server_port = 0;

	private int ssl_server_port = 0;

	/**
	 * When true, startRedirectServer, stopRedirectServer, startLowerService and stopLowerService
	 * all return without doing anything.
	 */
	private boolean isManual = false;

	static {
		instance = new ICGProxyManager();
	}

	/**
	 * 禁止外部创建对象
	 */
	private ICGProxyManager() {
	}

	/**
	 * 获取当前SDK实例
	 * 
	 * @return ICGProxyManager实例对象
	 */
	public static ICGProxyManager getInstance() {
		return instance;
	}

	/**
	 * 更新悬浮窗
	 * 
	 * @param show
	 *            是否显示悬浮窗
	 * @param changeColor
	 *            为true时以状态-1更新悬浮窗，否则以状态0更新
	 * @param agentDescription
	 *            悬浮窗显示的提示信息
	 */
	private void updateFBService(boolean show, boolean changeColor, String agentDescription) {
		// With no binding, for example when initProxy was called with showWindowFloat false, no
		// float-ball update happens.
		if (conn != null) {
			if (show) {
				conn.show();
				// changeColor false shows the STARTING state and changeColor true shows the STOP
				// state; in both cases the text is shown afterwards.
				if (!changeColor) {
					conn.update(Constants.FLOAT_BALL_STARTING);
					conn.display(agentDescription);
				} else {
					conn.update(Constants.FLOAT_BALL_STOP);
					conn.display(agentDescription);
				}
			} else {
				conn.hide();
			}
		}
	}

	/**
	 * Binds only when conn is null, so repeat calls reuse the existing binding. The method returns
	 * true in every case, including when the float ball is disabled.
	 */
	private boolean startFBService() {
		if (isShowFloat) {
			Context currentContext = mContext;
			if (conn == null) {
				conn = new FloatBallConnectionImpl();
				currentContext.bindService(new Intent(currentContext, FloatBallService.class), conn,
						Context.BIND_AUTO_CREATE);
			}
		}
		return true;
	}

	private void stopFBService() throws ICGProxyException {
		Context currentContext = mContext;
		if (currentContext != null) {
			if (conn != null) {
				// conn is set to null even when no unbind was needed, so the next startFBService
				// call makes a new binding.
				currentContext.unbindService(conn);
			}
			conn = null;
		} else {
			throw new ICGProxyException(ICGProxyStatus.AGENT_FB_STOP_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.AGENT_FB_STOP_ERROR));
		}
	}

	/**
	 * Runs only in HTTP mode. It starts InHttpServerService with the proxy entity and the default
	 * ports; the actual ports come back later through RedirectReceiver.
	 */
	private void startRedirectServer(AgentEntity agentEntity) throws ICGProxyException {
		if (!isManual) {
			Context currentContext = mContext;
			if (currentContext == null) {
				// With mContext null this call throws the same SDK_NOT_INIT exception itself, and
				// the caller's catch sees that exception.
				stopRedirectServer();
				throw new ICGProxyException(ICGProxyStatus.SDK_NOT_INIT, ICGProxyStatus.getDescription(ICGProxyStatus.SDK_NOT_INIT));
			}
			if (ICGProxyType.HTTP.equals(proxyType)) {
				// Clears the ports left from an earlier start, so RedirectReceiver waits until
				// both ports have arrived again for this start.
				RedirectReceiver.setPort(0);
				RedirectReceiver.setSslPort(0);
				Intent intent = new Intent(currentContext, InHttpServerService.class);
				intent.putExtra("agentEntity", agentEntity);
				intent.putExtra("server_port", Constants.SERVER_PORT);
				intent.putExtra("ssl_server_port", Constants.SSL_SERVER_PORT);
				currentContext.startService(intent);
				try {
					// Blocks the calling thread for one second after starting the service. When
					// called from doHandlerAgent, that thread is the handler's main-looper thread.
					Thread.currentThread().sleep(1000L);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void stopRedirectServer() throws ICGProxyException {
		if (!isManual) {
			Context currentContext = mContext;
			if (currentContext == null) {
				throw new ICGProxyException(ICGProxyStatus.SDK_NOT_INIT, ICGProxyStatus.getDescription(ICGProxyStatus.SDK_NOT_INIT));
			} else {
				Intent intent = new Intent(currentContext, InHttpServerService.class);
				currentContext.stopService(intent);
			}
		}
	}

	/**
	 * Adds each configured route to Proxy, then starts the native layer through LowServiceUtil. A
	 * negative return tears the layer down and throws AGENT_LOW_LAYER_ERROR; the value "*" skips
	 * route building and proxies everything.
	 */
	private void startLowerService(AgentEntity agentEntity) throws ICGProxyException {
		if (!isManual) {
			if (ICGProxyType.HTTP.equals(proxyType)) {
				if (!agentEntity.appRequestUrl.trim().equalsIgnoreCase("*")) {
					Pattern pp = Pattern.compile("[a-zA-z]+://([^\\s\\/]*)/?");
					// appRequestUrl is a comma-separated list. Entries that the pattern does not
					// match add no route.
					List<String> strList = Arrays.asList(String.valueOf(agentEntity.appRequestUrl).split(","));
					for (String s : strList) {
						Matcher mm = pp.matcher(s);
						if (mm.find()) {
							String domain = mm.group(1);
							RouterItem item = null;
							if (s.toLowerCase().startsWith("http://")) {
								String ip2String = strList2String(getIPPortList(domain, false));
								item = new RouterItem(s, ip2String, agentEntity.proxyIp, agentEntity.proxyPort);
							} else {
								String ip2String = strList2String(getIPPortList(domain, true));
								item = new RouterItem(s, ip2String, agentEntity.proxyIp, agentEntity.proxySslPort);
							}
							Proxy.add(item);
						}
					}
				}
			} else if (ICGProxyType.SOCKET.equals(proxyType)) {
				if (!agentEntity.appRequestUrl.trim().equalsIgnoreCase("*")) {
					List<String> routerList = Arrays.asList(String.valueOf(agentEntity.appRequestUrl).split(","));
					// 域名和端口在各条路由之间沿用，未解析出时保留上一条的值
					String routerDomain = "";
					int routerPort = 0;
					for (String routerStr : routerList) {
						if (routerStr != null && routerStr.length() > 0) {
							// Each SOCKET entry has the form "host[:port]|systemId". An entry
							// without "|" makes the index-1 lookup throw
							// ArrayIndexOutOfBoundsException, which this method does not catch.
							String tmpDomain = routerStr.split("\\|")[0];
							String systemId = routerStr.split("\\|")[1];
							if (tmpDomain.indexOf(":") != -1) {
								Pattern pp = Pattern.compile("([^\\s]+):([0-9]+)");
								Matcher mm = pp.matcher(tmpDomain);
								if (mm.find()) {
									routerDomain = mm.group(1);
									routerPort = Integer.valueOf(mm.group(2));
								}
							} else {
								routerPort = 80;
								routerDomain = tmpDomain;
							}
							Proxy.add(new RouterItem(routerDomain, routerPort, agentEntity.proxyIp,
									agentEntity.proxyPort, systemId));
						}
					}
				}
			}

			// 开启底层服务
			String localAddress = (agentEntity.proxyIp + ":" + agentEntity.proxyPort) + ":" + agentEntity.proxySslPort;
			int startResp = -1;
			// In HTTP mode the route argument is either "*" or Proxy.getRouterStr(), followed by
			// ":::server_port:::ssl_server_port". The device argument is
			// "manufacturer:model:android" plus the SDK level, lowercased and trimmed, for example
			// "maker:model1:android30".
			if (ICGProxyType.HTTP.equals(proxyType) == true) {
				if (agentEntity.appRequestUrl.trim().equalsIgnoreCase("*")) {
					startResp = LowServiceUtil.getInstance().startLowService(agentEntity.xAppId, agentEntity.token,
							agentEntity.partySecret, agentEntity.appRequestUrl, "HTTP", "*" + ":::" + String
									.valueOf(server_port) + ":::"
									+ String.valueOf(ssl_server_port),
							Build.MANUFACTURER.toLowerCase().trim() + ":" + Build.MODEL.toLowerCase().trim() + ":"
									+ "android" + String.valueOf(Build.VERSION.SDK_INT), localAddress);
				} else {
					startResp = LowServiceUtil.getInstance().startLowService(agentEntity.xAppId, agentEntity.token,
							agentEntity.partySecret, agentEntity.appRequestUrl, "HTTP",
							Proxy.getRouterStr() + ":::" + String.valueOf(server_port) + ":::"
									+ String.valueOf(ssl_server_port),
							Build.MANUFACTURER.toLowerCase().trim() + ":" + Build.MODEL.toLowerCase().trim() + ":"
									+ "android" + String.valueOf(Build.VERSION.SDK_INT), localAddress);
				}
			} else if (ICGProxyType.SOCKET.equals(proxyType) == true) {
				// SOCKET mode sends the route string alone, with no local ports.
				if (agentEntity.appRequestUrl.trim().equalsIgnoreCase("*")) {
					startResp = LowServiceUtil.getInstance().startLowService(agentEntity.xAppId, agentEntity.token,
							agentEntity.partySecret, agentEntity.appRequestUrl, "SOCKET", "*",
							Build.MANUFACTURER.toLowerCase().trim() + ":" + Build.MODEL.toLowerCase().trim() + ":"
									+ "android" + String.valueOf(Build.VERSION.SDK_INT), localAddress);
				} else {
					startResp = LowServiceUtil.getInstance().startLowService(agentEntity.xAppId, agentEntity.token,
							agentEntity.partySecret, agentEntity.appRequestUrl, "SOCKET", Proxy.getRouterStr(),
							Build.MANUFACTURER.toLowerCase().trim() + ":" + Build.MODEL.toLowerCase().trim() + ":"
									+ "android" + String.valueOf(Build.VERSION.SDK_INT), localAddress);
				}
			}
			// startResp stays -1 if proxyType matched neither branch, so that case also counts as
			// a failure.
			if (startResp < 0) {
				stopLowerService();
				throw new ICGProxyException(ICGProxyStatus.AGENT_LOW_LAYER_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.AGENT_LOW_LAYER_ERROR));
			}
		}
	}

	/**
	 * Does nothing in manual mode; otherwise a negative stop result becomes AGENT_LOW_LAYER_ERROR.
	 */
	private void stopLowerService() throws ICGProxyException {
		if (!isManual) {
			int stopResp = LowServiceUtil.getInstance().stopLowService();
			if (stopResp < 0) {
				throw new ICGProxyException(ICGProxyStatus.AGENT_LOW_LAYER_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.AGENT_LOW_LAYER_ERROR));
			}
		}
	}

	/**
	 * Wraps a status code in an AgentEntity under "bk_result" and runs AGENT_NOTICE on the
	 * service; handleMessage sends AGENT_NOTICE messages to doHandlerAgent. Failures are only
	 * logged.
	 */
	private void sendNotice(int status) {
		try {
			AgentEntity entity = new AgentEntity(status);
			Bundle param = new Bundle();
			param.putSerializable("bk_result", entity);
			service.execute(Constants.AGENT_NOTICE, param);
		} catch (Exception e) {
			LogUtil.e("excute task[GET_AGENT] failure：" + e.getMessage());
		}
	}

	/**
	 * Called on a background thread from initProxy and beginAgentMonitor, and on the handler
	 * thread for GET_AGENT messages. The proxy is requested only when the network is connected and
	 * isNeedAgent allows it.
	 */
	private void getAgent(String tmobile) {
		Context currentContext = mContext;
		if (currentContext == null) {
			sendNotice(ICGProxyStatus.SDK_NOT_INIT);
		} else {
			LogUtil.d("To start appling the proxy..." + proxyStatus);
			// Ignores calls while a request is starting or a proxy is active, so repeated triggers
			// do not send duplicate GET_AGENT requests.
			if (proxyStatus != ProxyStatus.AGENTING && proxyStatus != ProxyStatus.AGENT_INITING) {
				proxyStatus = ProxyStatus.AGENT_INITING;
				startFBService();
				// Schedules the first quota reminder one second later. Each result reschedules the
				// next only while isStartAgent is true.
				handler.sendEmptyMessageDelayed(Constants.APP_USER_REMIND, 1000L);
				/**
				 * 判断是否需要代理
				 */
				LogUtil.d("To start appling the proxy...");
				if (NetworkUtil.isConnected(currentContext)) {
					// Not needing the proxy sends AGENT_NOT_NEED as a notice, which ends in
					// doHandlerAgent.
					if (!isNeedAgent()) {
						proxyStatus = ProxyStatus.AGENT_NOT_NEED;
						isStartAgent = false;
						// 提示不需要代理
						sendNotice(ICGProxyStatus.AGENT_NOT_NEED);
					} else {
						proxyStatus = ProxyStatus.AGENT_INITING;
						LogUtil.d("To start appling the proxy... AGENT_INITING");
						// 启动代理
						String imsi = NetworkUtil.getImsi(currentContext);
						Bundle param = new Bundle();
						param.putString("bk_mobile", tmobile);
						param.putString("bk_imsi", imsi);
						param.putString("bk_areacode", areacode);
						// If service is null, nothing is requested and proxyStatus stays
						// AGENT_INITING.
						if (service != null) {
							try {
								// Set before execute so that a result arriving on the handler is
								// treated as part of a started proxy; it is reset if execute
								// throws.
								isStartAgent = true;
								service.execute(Constants.GET_AGENT, param);
							} catch (Exception e) {
								isStartAgent = false;
								proxyStatus = ProxyStatus.AGENT_ERROR;
								LogUtil.e("excute task[GET_AGENT] failure：" + e.getMessage());
							}
						}
					}
				} else {
					// 提示网络断开
					sendNotice(ICGProxyStatus.NETWORK_ERROR);
					isStartAgent = false;
					proxyStatus = ProxyStatus.AGENT_ERROR;
				}
			}
		}
	}

	/**
	 * && binds tighter than ||, so the result is true only for WIFI mode on Wi-Fi or for NORMAL
	 * mode on mobile data. NORMAL mode on Wi-Fi returns false.
	 */
	private boolean isNeedAgent() {
		Context currentContext = mContext;
		if (currentContext != null) {
			if (getWorkMode() == WorkMode.WIFI && NetworkUtil.isWifi(currentContext)
					|| getWorkMode() == WorkMode.NORMAL && NetworkUtil.isMobile(currentContext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sends the phone number as "bk_mobile"; the reply comes back as APP_USER_REMIND_RESULT.
	 * Errors, including a null service, are only logged.
	 */
	private void getAppUserRemind(String tmobile) {
		Bundle param = new Bundle();
		param.putString("bk_mobile", tmobile);
		try {
			service.execute(Constants.APP_USER_REMIND, param);
		} catch (Exception e) {
			LogUtil.e("excute task[getAppUserRemind] failure：" + e.getMessage());
		}
	}

	/**
	 * Does the same for the on-demand query, whose reply is APP_USER_REMIND_MANUAL_RESULT.
	 */
	private void getAppUserRemindManual(String tmobile) {
		Bundle param = new Bundle();
		param.putString("bk_mobile", tmobile);
		try {
			service.execute(Constants.APP_USER_REMIND_MANUAL, param);
		} catch (Exception e) {
			LogUtil.e("excute task[getAppUserRemindManual] failure：" + e.getMessage());
		}
	}

	/**
	 * When no proxy was started, only the connectivity receiver is unregistered. Otherwise pending
	 * reminders are cancelled, the listener gets AGENT_NOT_NEED, the float ball turns grey and
	 * both services stop, with their errors ignored; the receiver stays registered in that branch.
	 */
	private void stopAgentMonitor() {
		LogUtil.i("To stop proxy service...");
		if (!isStartAgent) {
			if (mContext != null) {
				cancleNetworkChange(mContext);
			}
		} else {
			handler.removeMessages(Constants.APP_USER_REMIND);
			if (listener != null) {
				listener.onAgentStateChanged(false, ICGProxyStatus.AGENT_NOT_NEED, ICGProxyStatus.getDescription(ICGProxyStatus.AGENT_NOT_NEED));
			}
			updateFBService(true, true, ICGProxyStatus.getDescription(ICGProxyStatus.STOPED));
			try {
				stopLowerService();
			} catch (Exception e) {
			}
			try {
				stopRedirectServer();
			} catch (Exception e) {
			}
			proxyStatus = ProxyStatus.AGENT_NOT_NEED;
			isStartAgent = false;
		}
	}

	/**
	 * Runs the same stop sequence as the started branch of stopAgentMonitor and still notifies the
	 * listener. When nothing was started it does nothing, so the connectivity receiver is never
	 * unregistered here.
	 */
	private void stopAgentMonitorWithoutListener() {
		LogUtil.i("To stop proxy service...");
		if (isStartAgent) {
			handler.removeMessages(Constants.APP_USER_REMIND);
			if (listener != null) {
				listener.onAgentStateChanged(false, ICGProxyStatus.AGENT_NOT_NEED, ICGProxyStatus.getDescription(ICGProxyStatus.AGENT_NOT_NEED));
			}
			updateFBService(true, true, ICGProxyStatus.getDescription(ICGProxyStatus.STOPED));
			try {
				stopLowerService();
			} catch (Exception e) {
			}
			try {
				stopRedirectServer();
			} catch (Exception e) {
			}
			proxyStatus = ProxyStatus.AGENT_NOT_NEED;
			isStartAgent = false;
		}
	}

	/**
	 * A failed unregister leaves the flag true, so a later call retries.
	 */
	private void cancleNetworkChange(Context context) {
		synchronized (this) {
			if (networkListenerFlag) {
				try {
					context.unregisterReceiver(networkListener);
					networkListenerFlag = false;
				} catch (Exception _ex) {
				}
			}
		}
	}

	private void setOnNetworkChange(Context context) {
		synchronized (this) {
			if (!networkListenerFlag) {
				try {
					IntentFilter filter = new IntentFilter();
					// This is the platform's connectivity-change broadcast action. A failed
					// register leaves the flag false.
					filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					context.registerReceiver(networkListener, filter);
					networkListenerFlag = true;
				} catch (Exception _ex) {
				}
			}
		}
	}

	/**
	 * Handles both GET_AGENT results and AGENT_NOTICE statuses. When no start is in progress it
	 * only forwards the result; otherwise it starts the services for the returned proxy type and
	 * reports success or tears down.
	 */
	private void doHandlerAgent(AgentEntity entity) {
		boolean sucessReported = false;
		if (!isStartAgent) {
			if (entity != null) {
				// This branch calls listener without the null check used further down.
				listener.onAgentStateChanged(false, entity.getResult(), entity.getMsg());
			} else {
				listener.onAgentStateChanged(false, -1, "");
			}
		} else {
			if (entity != null) {
				if (entity.result == ICGProxyStatus.SUCCESS) {
					try {
						// Copies the locally stored credentials into the server entity, because
						// getDirectAddress and RedirectReceiver later read them from agentEntity.
						agentEntity = entity;
						agentEntity.partyId = partyId;
						agentEntity.partySecret = partySecret;
						agentEntity.appId = appId;
						agentEntity.appSign = appSign;
						proxyStatus = ProxyStatus.AGENT_INITING;
						// Integer.valueOf throws NumberFormatException on a non-numeric proxyType,
						// and the ICGProxyException catch below does not handle it.
						final int proxyTypeInt = Integer.valueOf(entity.proxyType);
						if (proxyTypeInt == ICGProxyType.HTTP.getProxyType()) {
							proxyType = ICGProxyType.HTTP;
							if (entity.appRequestUrl.trim().equalsIgnoreCase("*")) {
								startLowerService(entity);
							} else {
								// 结果由RedirectReceiver收到端口后回调
								startRedirectServer(entity);
								// The result is reported later by RedirectReceiver once both local
								// ports arrive, so the listener and float-ball update below are
								// skipped.
								sucessReported = true;
							}
						} else if (proxyTypeInt == ICGProxyType.SOCKET.getProxyType()) {
							proxyType = ICGProxyType.SOCKET;
							startLowerService(entity);
						}
						// In the deferred HTTP case the status is already AGENTING here, before
						// RedirectReceiver has started the lower service.
						proxyStatus = ProxyStatus.AGENTING;
					} catch (ICGProxyException e) {
						// Any start failure marks the error and stops both services, ignoring
						// errors from the stop calls.
						proxyStatus = ProxyStatus.AGENT_ERROR;
						try {
							stopLowerService();
						} catch (ICGProxyException _ex) {
						}
						try {
							stopRedirectServer();
						} catch (ICGProxyException _ex) {
						}
					}
				} else {
					if (entity.result == ICGProxyStatus.AGENT_NOT_NEED) {// 不需要走代理时
						proxyStatus = ProxyStatus.AGENT_NOT_NEED;
					} else if (entity.result == ICGProxyStatus.NETWORK_ERROR) {// 网络错误
						proxyStatus = ProxyStatus.AGENT_ERROR;
					} else {
						proxyStatus = ProxyStatus.AGENT_ERROR;
					}
				}
			} else {
				proxyStatus = ProxyStatus.AGENT_ERROR;
			}

			if (!sucessReported) {
				if (listener != null) {
					if (entity != null) {
						// The listener gets true only for a successful result that actually
						// reached AGENTING; a null entity produces no callback at all.
						if (entity.result == ICGProxyStatus.SUCCESS && proxyStatus == ProxyStatus.AGENTING) {
							listener.onAgentStateChanged(true, entity.getResult(), entity.getMsg());
						} else {
							listener.onAgentStateChanged(false, entity.getResult(), entity.getMsg());
						}
					}
				}
				// stopAgentMonitor runs while isStartAgent is still true, so it performs the full
				// stop and clears the flag.
				if (proxyStatus != ProxyStatus.AGENTING) {// 出错处理、关闭代理功能、停止定时任务
					updateFBService(true, true, ICGProxyStatus.getDescription(ICGProxyStatus.STOPED));
					stopAgentMonitor();
				} else {
					updateFBService(true, false, null);
				}
			}
		}
	}

	/**
	 * Handles one polling result. A successful APP_NOT_RUNNING code stops the proxy and ends
	 * polling; other successful results update the float ball, and a non-normal reminder type also
	 * stops the proxy. Unsuccessful results only reschedule.
	 */
	private void doHandlerReminder(ReminderEntity entity) {
		if (entity.result == ICGProxyStatus.SUCCESS) {
			if (entity.code.equals(String.valueOf(ICGProxyStatus.APP_NOT_RUNNING))) {
				stopAgentMonitor();
				return;
			}
			listener.onAppUserInfoReceive(entity.remindType,
					ICGProxyStatus.getRemindCodeDescription(entity.remindType), entity.currTrafficBalance,
					entity.currTrafficLimit);
			// The balance is divided by 1024 to give the MB figure, for example 5120 shows as
			// "5MB". If the proxy is not running, the text becomes the STOPED description in grey.
			if (entity.remindType != ICGProxyStatus.REMINDER_USER_NORMAL) {
				String showMsg = "提醒类型:" + ICGProxyStatus.getRemindCodeDescription(entity.remindType) + "\r\n"
						+ "剩余流量:" + entity.currTrafficBalance / 1024 + "MB";
				Boolean changeColor = false;
				if (!isStartAgent) {
					changeColor = true;
					showMsg = ICGProxyStatus.getDescription(ICGProxyStatus.STOPED);
				}
				updateFBService(true, changeColor, showMsg);
				stopAgentMonitor();
			} else {
				String showMsg = "提醒类型:" + ICGProxyStatus.getRemindCodeDescription(entity.remindType) + "\r\n"
						+ "剩余流量:" + entity.currTrafficBalance / 1024 + "MB";
				Boolean changeColor = false;
				if (!isStartAgent) {
					changeColor = true;
					showMsg = ICGProxyStatus.getDescription(ICGProxyStatus.STOPED);
				}
				updateFBService(true, changeColor, showMsg);
			}
		}
		// Reschedules only while isStartAgent is true, so any stop above, or an earlier one, ends
		// polling.
		getAppUserRemindWithDelay(Constants.QUERY_MEMBER_INTERVAL);
	}

	/**
	 * The on-demand result goes only to onAppUserInfoReceiveForManual and schedules nothing.
	 */
	private void doHandlerReminderManual(ReminderEntity entity) {
		if (entity != null && entity.result == ICGProxyStatus.SUCCESS) {
			listener.onAppUserInfoReceiveForManual(entity.remindType,
					ICGProxyStatus.getRemindCodeDescription(entity.remindType), entity.currTrafficBalance,
					entity.currTrafficLimit);
		}
	}

	private void getAppUserRemindWithDelay(long delayMillis) {
		if (isStartAgent) {
			handler.sendEmptyMessageDelayed(Constants.APP_USER_REMIND, delayMillis);
		}
	}

	/**
	 * Runs on the main looper. NetworkChangeReceiver is also built with this handler, so its
	 * messages arrive here as well.
	 */
	private void handleMessage(Message msg) {
		LogUtil.d("handle message-->" + msg);
		Bundle bundle = msg.getData();
		switch (msg.what) {
		case Constants.AGENT_NOTICE:
			LogUtil.i("doHandlerAgent AGENT_NOTICE");
			doHandlerAgent((AgentEntity) bundle.getSerializable("bk_result"));
			break;
		case Constants.APP_USER_REMIND:
			getAppUserRemind(mobile);
			break;
		case Constants.APP_USER_REMIND_MANUAL:
			if (!TextUtils.isEmpty(mobile)) {
				getAppUserRemindManual(mobile);
			}
			break;
		case Constants.GET_AGENT_RESULT:
			LogUtil.i("doHandlerAgent GET_AGENT_RESULT");
			doHandlerAgent((AgentEntity) bundle.getSerializable("bk_result"));
			break;
		case Constants.APP_USER_REMIND_RESULT:
			doHandlerReminder((ReminderEntity) bundle.getSerializable("bk_result"));
			break;
		case Constants.APP_USER_REMIND_MANUAL_RESULT:
			doHandlerReminderManual((ReminderEntity) bundle.getSerializable("bk_result"));
			break;
		case Constants.GET_AGENT:
			LogUtil.d("handleMessage getAgent");
			// This path runs getAgent on the handler thread, unlike initProxy, which runs it on a
			// new thread.
			getAgent(mobile);
			break;
		case Constants.STOP_AGENET:
			stopAgentMonitorWithoutListener();
			break;
		case Constants.REAPPLY_AGENT:
			beginAgentMonitor(mobile);
			break;
		default:
			break;
		}
	}

	/**
	 * Forwards every message to the manager on the looper of the context given at construction.
	 */
	static class ProxyHandler extends Handler {
		private ICGProxyManager manager;

		public ProxyHandler(ICGProxyManager manager, Context context) {
			super(context.getMainLooper());
			this.manager = manager;
		}

		public void handleMessage(Message msg) {
			if (manager == null) {
				LogUtil.e("ICGProxyManager recycle");
			} else {
				manager.handleMessage(msg);
			}
		}
	}

	/**
	 * 接收本地服务端口号信息的广播接收者
	 *
	 *    注意：<br>
	 *    1、广播的action必须为com.mortals.icg.sdk <br>
	 *    2、广播接收者中需设置接收http端口的port字符串<br>
	 *    3、广播接收者中需设置接收https端口的sslport字符串<br>
	 */
	public static class RedirectReceiver extends BroadcastReceiver {

		/**
		 * Set by initProxy. A broadcast before that makes onReceive throw NullPointerException,
		 * which its RuntimeException catch swallows.
		 */
		private static ICGProxyManager iCGProxyManager;

		/**
		 * Kept across broadcasts, so the ports may arrive separately, for example {port:8080} then
		 * {sslport:8443}. Only positive values overwrite, and startRedirectServer resets both to
		 * 0.
		 */
		private static int port = 0;
		private static int sslport = 0;

		public static void setICGProxyManager(ICGProxyManager icgProxyManager) {
			iCGProxyManager = icgProxyManager;
		}

		public static void setPort(int port) {
			RedirectReceiver.port = port;
		}

		public static void setSslPort(int sslport) {
			RedirectReceiver.sslport = sslport;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null action also throws inside equalsIgnoreCase; that exception reaches the
			// RuntimeException catch and is ignored.
			if (intent != null && intent.getAction().equalsIgnoreCase("com.fenvario.icg.sdk")) {
				try {
					int localport = intent.getExtras().getInt("port");
					int localsslport = intent.getExtras().getInt("sslport");
					if (localport > 0) {
						port = localport;
					}
					if (localsslport > 0) {
						sslport = localsslport;
					}
					// Finishes the deferred HTTP start only while a proxy start is in progress and
					// only after both ports are known.
					if (iCGProxyManager.isStartAgent) {
						if (port > 0 && sslport > 0) {
							iCGProxyManager.server_port = port;
							iCGProxyManager.ssl_server_port = sslport;
							try {
								iCGProxyManager.startLowerService(iCGProxyManager.agentEntity);
								iCGProxyManager.proxyStatus = ProxyStatus.AGENTING;
							} catch (ICGProxyException e) {
								iCGProxyManager.proxyStatus = ProxyStatus.AGENT_ERROR;
								try {
									iCGProxyManager.stopLowerService();
								} catch (ICGProxyException _ex) {
								}
								try {
									iCGProxyManager.stopRedirectServer();
								} catch (ICGProxyException _ex) {
								}
								// The failure status goes back through sendNotice and reaches
								// doHandlerAgent as a later notice.
								iCGProxyManager.sendNotice(e.getStatus());
							}
							if (iCGProxyManager.listener != null) {
								// Reports true only when the server result was SUCCESS and the
								// lower service reached AGENTING.
								iCGProxyManager.listener.onAgentStateChanged(iCGProxyManager.agentEntity.result == ICGProxyStatus.SUCCESS
										&& iCGProxyManager.proxyStatus == ProxyStatus.AGENTING,
										iCGProxyManager.agentEntity.getResult(), iCGProxyManager.agentEntity.getMsg());
							}
							if (iCGProxyManager.proxyStatus != ProxyStatus.AGENTING) {// 出错处理、关闭代理功能、停止定时任务
								iCGProxyManager.updateFBService(true, true,
										ICGProxyStatus.getDescription(ICGProxyStatus.STOPED));
								iCGProxyManager.stopAgentMonitor();
							}
						}
					}
				} catch (RuntimeException e) {
				}
			}
		}
	}

	private List<String> getIPPortList(final String domain, final boolean isHttps) {
		final List<String> list = new ArrayList<String>();
		String host = domain;
		String port = (isHttps == true ? "443" : "80");
		if (domain.contains(":")) {
			host = domain.substring(0, domain.indexOf(":"));
			port = domain.substring(domain.indexOf(":") + 1);
		}
		final String host_str = host;
		final String port_str = port;
		try {
			// The lookup runs on its own thread, off the caller's thread, where Android would
			// reject network access on the main thread; join then makes the caller wait for the
			// full result.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						InetAddress[] address = InetAddress.getAllByName(host_str);
						for (int i = 0; i < address.length; i++) {
							list.add(address[i].getHostAddress() + ":" + port_str);
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Joins entries with "!" inside brackets, so ["a:80","b:80"] gives "[a:80!b:80]". An empty
	 * list gives "[]" and a null list gives "]".
	 */
	private String strList2String(List<String> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			sb.append("[");
			for (String aList : list) {
				sb.append(aList).append("!");
			}
		}
		return sb.toString().endsWith("!") ? sb.toString().substring(0, sb.toString().length() - 1) + "]"
				: sb.toString() + "]";
	}

	/**
	 * 初始化代理（显示浮窗、打开网络状态监听、非手动模式）
	 * 
	 * @param context
	 *            android.content.Context 上下文对象，应用程序上下文，防止内存泄漏。
	 * @param partyId
	 *            String 分句.
	 * @param partySecret
	 *            String 秘钥.
	 * @param appId
	 *            String 应用id.
	 * @param appSign
	 *            String 签名.
	 * @param icgServer
	 *            String 服务地址.
	 * @param mobile
	 *            String 手机号码.
	 * @param workMode
	 *            WorkMode 工作模式 {@link WorkMode#WIFI} 或者
	 *            {@link WorkMode#NORMAL}.
	 * @param listener
	 *            {@link OnICGProxyListener}代理服务监听器实例对象.
	 */
	public void initProxy(Context context, String partyId, String partySecret, String appId, String appSign,
			String icgServer, String mobile, WorkMode workMode, OnICGProxyListener listener) {
		// Uses the defaults: float ball shown, network listener on, automatic mode.
		initProxy(context, partyId, partySecret, appId, appSign, icgServer, mobile, workMode, true, true, false,
				listener);
	}

	/**
	 * 初始化代理
	 * 
	 * @param context
	 *            android.content.Context 上下文对象，应用程序上下文，防止内存泄漏。
	 * @param partyId
	 *            String 分句.
	 * @param partySecret
	 *            String 秘钥.
	 * @param appId
	 *            String 应用id.
	 * @param appSign
	 *            String 签名.
	 * @param icgServer
	 *            String 服务地址.
	 * @param mobile
	 *            String 手机号码.
	 * @param workMode
	 *            WorkMode 工作模式 {@link WorkMode#WIFI} 或者
	 *            {@link WorkMode#NORMAL}.
	 * @param showWindowFloat
	 *            boolean 是否显示浮窗.
	 * @param startNetworkListener
	 *            boolean 是否打开网络状态监听.
	 * @param manual
	 *            boolean 是否手动启动代理.
	 * @param listener
	 *            {@link OnICGProxyListener}代理服务监听器实例对象.
	 */
	public void initProxy(Context context, String partyId, String partySecret, String appId, String appSign,
			String icgServer, String mobile, WorkMode workMode, boolean showWindowFloat,
			boolean startNetworkListener, boolean manual, OnICGProxyListener listener) {
		// Passes a null area code, which is stored as an empty string.
		initProxy(context, partyId, partySecret, appId, appSign, icgServer, mobile, null, workMode,
				showWindowFloat, startNetworkListener, manual, listener);
	}


	/**
	 * 初始化代理
	 * 
	 * @param context
	 *            android.content.Context 上下文对象，应用程序上下文，防止内存泄漏。
	 * @param partyId
	 *            String 分句.
	 * @param partySecret
	 *            String 秘钥.
	 * @param appId
	 *            String 应用id.
	 * @param appSign
	 *            String 签名.
	 * @param icgServer
	 *            String 服务地址.
	 * @param mobile
	 *            String 手机号码.
	 * @param areacode
	 *            String 区号.
	 * @param workMode
	 *            WorkMode 工作模式 {@link WorkMode#WIFI} 或者
	 *            {@link WorkMode#NORMAL}.
	 * @param showWindowFloat
	 *            boolean 是否显示浮窗.
	 * @param startNetworkListener
	 *            boolean 是否打开网络状态监听.
	 * @param isManual
	 *            boolean 是否手动启动代理.
	 * @param listener
	 *            {@link OnICGProxyListener}代理服务监听器实例对象.
	 */
	public void initProxy(Context context, String partyId, String partySecret, String appId, String appSign,
			String icgServer, String mobile, String areacode, WorkMode workMode, boolean showWindowFloat,
			boolean startNetworkListener, boolean isManual, OnICGProxyListener listener) {
		// A repeat call is reported through the listener stored by the first call, not the one
		// passed now, and changes nothing.
		if (mContext != null) {
			this.listener.onExceptionResult(ICGProxyStatus.SDK_REPEAT_INIT, "SDK重复初始化");
			return;
		}
		LogUtil.i("init proxy");
		// Keeps only the application context, so the singleton does not hold an Activity.
		mContext = context.getApplicationContext();
		this.partyId = partyId == null ? "" : partyId.trim();
		this.partySecret = partySecret == null ? "" : partySecret.trim();
		this.appId = appId == null ? "" : appId.trim();
		this.appSign = appSign == null ? "" : appSign.trim();
		this.icgServer = icgServer == null ? "" : icgServer.trim();
		handler = new ProxyHandler(this, context);
		service = new ICGHttpService(handler);
		this.workMode = workMode;
		workEnvironment = WorkEnvironment.PRODUCTION;
		agentEntity = null;
		this.listener = listener;
		this.areacode = areacode == null ? "" : areacode.trim();
		this.mobile = mobile == null ? "" : mobile.trim();
		this.isManual = isManual;
		this.isShowFloat = showWindowFloat;
		networkListener = new NetworkChangeReceiver(context, handler, this.workMode);
		// Points the static broadcast receiver at this manager so it can finish HTTP starts.
		RedirectReceiver.setICGProxyManager(this);
		isStartAgent = false;
		// Removes any GET_AGENT_DELAY message still queued before the new request starts.
		handler.removeMessages(Constants.GET_AGENT_DELAY);
		if (startNetworkListener) {
			setOnNetworkChange(mContext);
		}
		NetworkUtil.init(context);
		final String tmobile = this.mobile;
		// getAgent runs on a new thread, so initProxy returns before the network check and the
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("initProxy getAgent");
				getAgent(tmobile);
			}
		}).start();
	}

	/**
	 * Handles REAPPLY_AGENT by marking the proxy as started, registering the receiver again if
	 * needed and repeating getAgent. A call while a request or proxy is active is ignored by
	 * getAgent's status check.
	 */
	private void beginAgentMonitor(String mobile) {
		Context context = mContext;
		isStartAgent = true;
		this.mobile = mobile;
		setOnNetworkChange(context);
		NetworkUtil.init(context);
		final String tmobile = this.mobile;
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("beginAgentMonitor getAgent");
				getAgent(tmobile);
			}
		}).start();
	}

	/**
	 * 重新设置回调
	 * 
	 * @param listener
	 *            {@link OnICGProxyListener}代理服务监听器实例对象.
	 */
	public void setOnICGProxyListener(OnICGProxyListener listener) {
		// A null listener is rejected and logged, and the previous listener stays.
		if (listener != null) {
			this.listener = listener;
		} else {
			LogUtil.w("ICGProxyManager set listener error");
		}
	}
	
	/**
	 * 获取代理状态
	 * 
	 * @return boolean 代理是否已经启动。<br>
	 *         true---代理已启动<br>
	 *         false---代理未启动或已停止
	 */
	public boolean getProxyStatus() {
		// Returns isStartAgent, not proxyStatus, so it is already true while a request is pending.
		return isStartAgent;
	}

	/**
	 * 获取当前工作模式
	 * 
	 * @return WorkMode 如果为 {@link WorkMode#WIFI} 表示当前处于只在WIFI环境下工作<br>
	 *         如果为 {@link WorkMode#NORMAL} 表示当前处于非WIFI和WIFI环境下都可工作
	 */
	public WorkMode getWorkMode() {
		return workMode;
	}

	/**
	 * 获取当前服务环境
	 * 
	 * @return WorkEnvironment 工作环境 {@link WorkEnvironment#PRODUCTION}
	 */
	public WorkEnvironment getWorkEnvironment() {
		return workEnvironment;
	}

	/**
	 * 获取请求服务器地址
	 * 
	 * @return 服务器地址
	 */
	public String getIcgServer() {
		return icgServer;
	}

	/**
	 * 获取当前网络状态
	 * 
	 * @return int 网络状态值
	 */
	public int getNetworkType() {
		// Uses the receiver's value when it exists and otherwise queries NetworkUtil with
		// mContext.
		return networkListener != null ? networkListener.getNetworkType() : NetworkUtil.getNetworkType(mContext);
	}

	/**
	 * 关闭代理服务
	 */
	public void closeProxy() {
		// Stops the proxy while mContext is still set, because stopRedirectServer needs it. It
		// then unregisters and unbinds, and clears mContext last, which allows initProxy to run
		// again. Errors are logged, not thrown.
		try {
			LogUtil.i("close proxy");
			// 停止监听网络状态
			stopAgentMonitor();
			if (mContext != null) {
				cancleNetworkChange(mContext);
			}
			stopFBService();
			mContext = null;
		} catch (Exception e) {
			LogUtil.e("close proxy error:" + e.getMessage());
		}
	}


	/**
	 * 日志调试开关
	 * 
	 * @param debug
	 *            boolean false---关闭<br>
	 *            true---打开
	 */
	public static void setDebugEnabled(boolean debug) {
		LogUtil.setDebug(debug);
	}

	/**
	 * 清空debug日志缓存
	 */
	public static void clearDebugCache() {
		LogUtil.setCacheEnabled(false);
	}

	/**
	 * 返回{@link #partySecret}
	 * 
	 * @return partySecret
	 */
	public String getPartySecret() {
		return partySecret;
	}

	/**
	 * 返回{@link #partyId}
	 * 
	 * @return partyId
	 */
	public String getPartyId() {
		return partyId;
	}

	/**
	 * 返回{@link #appId}
	 *
	 * @return appId
	 */
	public String getAppId() {
		return appId;
	}

	/**
	 * 返回{@link #appSign}
	 *
	 * @return appSign
	 */
	public String getAppSign() {
		return appSign;
	}

	/**
	 * 返回{@link #xAppId}
	 *
	 * @return xAppId
	 */
	public String getXAppId() {
		return xAppId;
	}


	  /**
     * 获取直接请求地址
     * @param rawUrl 原URL.
     * @return 获取直接请求地址
     * @throws ICGProxyException
     */
    public String getDirectAddress(String rawUrl)
            throws ICGProxyException {
        // Unlike getDirectUrl, each invalid case throws here: empty input, a non-http scheme, or a
        // proxy that is not AGENTING.
        if (TextUtils.isEmpty(rawUrl)) {
            throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.PARAM_ERROR));
        }
        rawUrl = rawUrl.trim();
        if (!rawUrl.toLowerCase().startsWith("http://") && !rawUrl.toLowerCase().startsWith("https://")) {
            throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.PARAM_ERROR));
        }
        if (proxyStatus != ProxyStatus.AGENTING) {
            throw new ICGProxyException(ICGProxyStatus.SDK_NOT_INIT, ICGProxyStatus.getDescription(ICGProxyStatus.SDK_NOT_INIT));
        }
        try {

            // Gives "x_app_auth=appId|token|" with host[:port] added below; the port is included
            // only when the URL states one, since getPort returns -1 otherwise.
            String xAppAuth = "x_app_auth=" + agentEntity.appId + "|" + agentEntity.token + "|";


            URL url = null;
            url = new URL(rawUrl);
            String host = url.getHost();
            int port = url.getPort();
            String xAppHost = "";

            if (port > 0) {
                xAppHost = "x_app_host=" + host + ":" + String.valueOf(port);
                xAppAuth = xAppAuth + host + ":" + String.valueOf(port);
            } else {
                xAppHost = "x_app_host=" + host;
                xAppAuth = xAppAuth + host;
            }



            String main = "";
            String protocal = "";
            String ip = "";
            if (url.getProtocol().toLowerCase().endsWith("http")) {
                main = rawUrl.substring(7);
                protocal = "http://";
                ip = agentEntity.proxyIp + ":" + agentEntity.proxyPort;
            } else if (url.getProtocol().toLowerCase().endsWith("https")) {
                main = rawUrl.substring(8);
                protocal = "https://";
                ip = agentEntity.proxyIp + ":" + agentEntity.proxySslPort;
            } else {
                throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.PARAM_ERROR) + "not http");
            }
            String url_add_str = xAppAuth;
            if (main.contains("/")) {
                url_add_str = main;
                url_add_str = url_add_str.substring(url_add_str.indexOf("/"));
                if (url_add_str.contains("?")) {
                    url_add_str = url_add_str + "&" + xAppAuth;
                } else {
                    url_add_str = url_add_str + "?" + xAppAuth;
                }
            } else {
                // Without a path, an existing query is kept and extended with "&"; otherwise only
                // "?x_app_auth=..." is added.
                if (!main.contains("?")) {
                    url_add_str = "?" + xAppAuth;
                } else {
                    url_add_str = main.substring(main.indexOf("?")) + "&" + xAppAuth;
                }
            }
            rawUrl = protocal + ip + url_add_str;
        } catch (MalformedURLException e) {
            throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, e.getMessage());

        }

		return rawUrl;
    }

	/**
	 * 获取请求地址
	 * @param rawUrl 原URL.
	 * @return 代理后URL
	 * @throws ICGProxyException
	 */
	public String getDirectUrl(String rawUrl) throws ICGProxyException {
		// Empty input, a non-http scheme or a proxy that is not AGENTING returns the original,
		// untrimmed string instead of throwing.
		if (!TextUtils.isEmpty(rawUrl)) {
			String trimmedUrl = rawUrl.trim();
			if ((!trimmedUrl.toLowerCase().startsWith("http://")) && (!trimmedUrl.toLowerCase().startsWith("https://"))) {
				return rawUrl;
			}
			if (proxyStatus != ProxyStatus.AGENTING) {
				return rawUrl;
			}

			try {

				String xAppToken = "x_app_token=" + agentEntity.token;
				// This local shadows the xAppId field and takes its value from the server entity.
				String xAppId = "x_app_id=" + agentEntity.xAppId;

				URL url = null;
				url = new URL(trimmedUrl);
				String host = url.getHost();
				int port = url.getPort();
				String xAppHost = "";

				if (port > 0) {
					xAppHost = "x_app_host=" + host + ":" + String.valueOf(port);
				} else {
					xAppHost = "x_app_host=" + host;
				}

				String main = "";
				String protocal = "";
				String ip = "";
				if (url.getProtocol().toLowerCase().endsWith("http")) {
					main = trimmedUrl.substring(7);
					protocal = "http://";
					ip = agentEntity.proxyIp + ":" + agentEntity.proxyPort;
				} else if (url.getProtocol().toLowerCase().endsWith("https")) {
					main = trimmedUrl.substring(8);
					protocal = "https://";
					ip = agentEntity.proxyIp + ":" + agentEntity.proxySslPort;
				} else {
					return rawUrl;
				}
				String url_add_str = "";
				if (main.contains("/")) {
					url_add_str = main;
					url_add_str = url_add_str.substring(url_add_str.indexOf("/"));
					if (url_add_str.contains("?")) {
						url_add_str = url_add_str + "&" + xAppHost + "&" + xAppToken + "&" + xAppId;
					} else {
						url_add_str = url_add_str + "?" + xAppHost + "&" + xAppToken + "&" + xAppId;
					}
				} else {
					if (main.contains("?")) {
						url_add_str = main.substring(main.indexOf("?")) + "&" + xAppHost + "&" + xAppToken + "&" + xAppId;
					} else {
						url_add_str = "?" + xAppHost + "&" + xAppToken + "&" + xAppId;
					}
				}

				rawUrl = protocal + ip + url_add_str;
			} catch (MalformedURLException e) {
				throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, e.getMessage());
			}
		}
		return rawUrl;
	}


	/**
	 * 主动获取余量提醒（通过OnICGProxyListener#onAppUserInfoReceiveForManual回调）
	 */
	public void getAppUserInfo() {
		// Before initProxy the handler is null and nothing happens. The query also runs only when
		// a mobile number is stored.
		if(handler != null) {
			handler.sendEmptyMessage(Constants.APP_USER_REMIND_MANUAL);
		}
	}

	/**
	 * 获取当前应用手机号码
	 * 
	 * @return 手机号码
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * 获取用于手动请求AppServer的授权信息
	 * 
	 * @param mqttTopic
	 *            String 客户端的回调主题
	 * @return TcpHeaderItem {@link TcpHeaderItem}
	 * @throws ICGProxyException
	 */
	public TcpHeaderItem getAuthHeader(String mqttTopic) throws ICGProxyException {
		// Builds a header of 69 + topic length bytes: two fixed leading bytes, 32 token bytes at
		// offset 2, 15 xAppId bytes at 34, 16 constant bytes at 49, the topic length as four
		// decimal digits at 65, and the topic from 69. Topic "a/b" gives 72 bytes with the length
		// field "0003".
		if (TextUtils.isEmpty(mqttTopic)) {
			throw new ICGProxyException(ICGProxyStatus.PARAM_ERROR, ICGProxyStatus.getDescription(ICGProxyStatus.PARAM_ERROR));
		}
		if (proxyStatus != ProxyStatus.AGENTING) {
			throw new ICGProxyException(ICGProxyStatus.SDK_NOT_INIT, ICGProxyStatus.getDescription(ICGProxyStatus.SDK_NOT_INIT));
		}
		TcpHeaderItem result = null;
		// A token shorter than 32 bytes or an xAppId shorter than 15 makes arraycopy throw; the
		// empty catch then returns null instead of an exception.
		try {
			byte[] authInfo = new byte[69 + mqttTopic.length()];
			authInfo[0] = (byte) 0xEF;
			authInfo[1] = (byte) 0xEE;
			System.arraycopy(agentEntity.token.getBytes(), 0, authInfo, 2, 32);
			System.arraycopy(agentEntity.xAppId.getBytes(), 0, authInfo, 34, 15);
			byte KEY[] = "0123456789012345".getBytes();
			System.arraycopy(KEY, 0, authInfo, 49, 16);
			System.arraycopy(String.format("%04d", mqttTopic.length()).getBytes(), 0, authInfo, 65, 4);
			System.arraycopy(mqttTopic.getBytes(), 0, authInfo, 69, mqttTopic.length());
			result = new TcpHeaderItem(agentEntity.proxyIp, agentEntity.proxyPort, agentEntity.proxySslPort, authInfo);
		} catch (Exception e) {
		}
		return result;
	}

}
