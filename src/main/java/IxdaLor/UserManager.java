package IxdaLor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.presenters.FeedHelper;
import c.l.a.push.GTPushIntentService;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

/**
 * Process-wide account state. The fields are static, so every caller sees the same login. yid,
 * user name and user id are also kept in the "file_user_data" prefs.
 */
public class UserManager {
	private static UserManager instance = null;
	private static String yid = "";
	private static String userName = "";
	private static String userId = "";
	private static double cashBalance = 0;
	private static String alipayAccount = "";
	private static String realName = "";
	private static String wechatOpenId = "";
	private static String phoneNumber = "";
	private static boolean hasPassword = true;
	private static int trafficBalance = 0;
	private static int monthTrafficCharge = -1;
	private static String accountType = "";
	private static String gender = "";
	private boolean userDataLoaded = false;
	private static final byte[] lock = new byte[0];
	private Context context = null;
	private UserManager.RegisterCallback registerCallback;
	private UserManager.LoginCallback smsCallback;
	private UserManager.AutoLoginCallback autoLoginCallback;
	private long flashCoinBalance = 0;
	private long diamondBalance = 0;
	private long vipCashTicket = 0;
	private long cashTicket = 0;
	public String qq = "";
	/**
	 * True for a device guest account, which has no password to reset; this version signs in
	 * by phone only, so it stays false.
	 */
	public static boolean guest = false;
	/**
	 * From the last profile refresh: whether the account is in good standing, the exchange offer
	 * and whether today's exchanges are used up. offlineCacheAvailable is set once a profile has
	 * been loaded, so the wallet can show it without a network.
	 */
	public boolean accountNormal = true;
	public String exchangeTip = "";
	public boolean exchangeLimitReached = false;
	public boolean offlineCacheAvailable = false;

	public interface RegisterCallback {
		void onSucceed(String message);

		void onFailed(int code, String message);
	}

	/**
	 * A login answers onSucceed(message); a phone change answers onSucceed(message, phone, yid).
	 */
	public interface LoginCallback {
		void onFailed(int code, String message);

		default void onSucceed(String message) {
		}

		default void onSucceed(String message, String phone, String yid) {
		}
	}

	public interface BindCallback {
		void onSuccess(String type);

		void onFailed(String fromType, String message);
	}

	public interface AutoLoginCallback {
		void onFailed(int code, String message);

		void onSucceed(String message);
	}

	/**
	 * Restores the saved account, so isLoggedIn stays true across restarts. The yid also goes into
	 * the device params so later requests carry it.
	 */
	private UserManager() {
		context = AppBoxApplication.getRootContext();
		yid = SharedPrefs.getString2("file_user_data", "key_user_account_yid", "");
		userName = SharedPrefs.getString2("file_user_data", "key_user_account_uname", "");
		userId = SharedPrefs.getString2("file_user_data", "key_user_account_uid", "");
		CommonParams.putParam("yid", yid);
	}

	/**
	 * Puts the user's ids, balances and profile fields back to their logged-out defaults before
	 * the broadcast and the reloads, so they see the logged-out state. With clearStorage false the
	 * saved ids stay, and the next launch restores them. x and y are only passed on to
	 * loadTasksWithRect.
	 */
	private void clearSession(boolean clearStorage, int x, int y) {
		yid = "";
		userName = "";
		userId = "";
		cashBalance = 0;
		flashCoinBalance = 0;
		diamondBalance = 0;
		vipCashTicket = 0;
		cashTicket = 0;
		alipayAccount = "";
		wechatOpenId = "";
		realName = "";
		phoneNumber = "";
		hasPassword = true;
		trafficBalance = 0;
		// -1 makes getRemainingTraffic return 0 until a refresh that includes traffic sets it
		// again.
		monthTrafficCharge = -1;
		qq = "";
		shareUrl = "";
		inviteUrl = "";
		readTimePlan = "";
		withdrawState = "";
		userLevel = "";
		avatar = "";
		birthday = "";
		bucket = "";
		gender = "";
		minWithdrawAmount = 0;
		cashInvitationNum = 0;
		cashNormalNum = 0;
		accountNormal = true;
		exchangeTip = "";
		exchangeLimitReached = false;
		offlineCacheAvailable = false;
		bindStatus = false;
		setAccountType("");
		CommonParams.removeParam("yid");
		// 重新拉取 Config
		AppConfigManager.getInstance().fetchConfigSilently();
		if (clearStorage) {
			SharedPrefs.putString("file_user_data", "key_user_account_yid", "");
			SharedPrefs.putString("file_user_data", "key_user_account_uname", "");
			SharedPrefs.putString("file_user_data", "key_user_account_uid", "");
		}
		notifyAccountChanged();
		RedPacketManager.getInstance().loadTasksWithRect(x, y, true, null);
		ConfigManager.getInstance().loadRedPacks(null);
		AppConfigManager.reset();
		BannerManager.loadBanners("red_envelope_page");
	}

	/**
	 * Created lazily. The second check inside the lock stops a caller that lost the race from
	 * building another instance.
	 */
	public static UserManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new UserManager();
				}
			}
		}
		return instance;
	}

	private void notifyAccountChanged() {
		Intent intent = new Intent();
		intent.setAction("action_refresh_account_state");
		intent.putExtra("reason", "reason_refresh_account_state");
		AppBoxApplication.getRootContext().sendBroadcast(intent);
		LocalBroadcastManager.getInstance(AppBoxApplication.getRootContext()).sendBroadcast(intent);
	}

	/**
	 * Only a positive monthly charge gives a value, so both -1 (logged out) and 0 (missing from
	 * the server) give 0. For example, charge 500 and balance 200 give (500 - 200) * 1024 =
	 * 307200.
	 */
	public long getRemainingTraffic() {
		long temp = 0L;
		if (monthTrafficCharge > 0) {
			temp = (monthTrafficCharge - trafficBalance) * 1024;
		}
		return temp;
	}

	/**
	 * On network failure the callback gets null. The Call is returned so the caller can cancel it.
	 */
	public Call<ResponseBody> fetchUserData(String key, final ApiResult.CashInfoCallback callback) {
		Call<ResponseBody> call = ApiClient.getInstance().api.extractCashCopy(getInstance().getYid(), key);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnFailed(int errorCode, String message) {
				if (callback != null){
					callback.call(null);
				}
			}
			@Override
			public void OnSucceed(String responseText) {
				ApiResult info = ApiResult.fromJson(responseText);
				if (callback != null) {
					callback.call(info);
				}
			}
		});
		return call;
	}

	public void setTrafficBalance(int traffic) {
		trafficBalance = traffic;
	}

	/**
	 * Saves the new yid and refreshes the profile without the traffic fields, so those keep their
	 * current values.
	 */
	public void saveYid(String newYid) {
		yid = newYid;
		GTPushIntentService.bindSavedClientId();
		CommonParams.putParam("yid", yid);
		SharedPrefs.putString("file_user_data", "key_user_account_yid", newYid);
		refreshUserInfo(false);
		RedPacketManager.getInstance().refresh();
		AppConfigManager.getInstance().fetchConfigSilently();
	}
	
	public boolean autoLoginTried = false;
	
	/**
	 * A null or empty token does nothing, and the callback is never called. The callback is kept
	 * in a field, so a later call replaces it.
	 */
	public void autoLogin(String token, final UserManager.AutoLoginCallback callback, final int x, final int y) {
		if (!TextUtils.isEmpty(token)) {
			autoLoginCallback = callback;
			Call<ResponseBody> call = ApiClient.getInstance().api.autoLogin(token);
			call.enqueue(new ResponseCallback() {
				@Override
				public void OnSucceed(String responseText) {
					try {
						JSONObject object = new JSONObject(responseText);
						int code = object.getInt("code");
						String message = object.getString("message");
						// Code 1 means success. Any other code carries a message for the callback.
						if (code == 1) {
							String newYid = object.getJSONObject("data").getString("yid");
							// The device param is set before the refresh calls below, so their
							// requests use the new yid.
							CommonParams.putParam("yid", newYid);
							userName = object.getJSONObject("data").getString("user_name");
							userId = object.getJSONObject("data").getString("user_id");
							yid = newYid;
							SharedPrefs.putString("file_user_data", "key_user_account_yid", newYid);
							SharedPrefs.putString("file_user_data", "key_user_account_uname", userName);
							SharedPrefs.putString("file_user_data", "key_user_account_uid", userId);
							
							// 重新拉取 Config
							AppConfigManager.getInstance().fetchConfigSilently();
							refreshUserInfo(true);
							RedPacketManager.getInstance().loadTasksWithRect(x, y, true, null);
							ConfigManager.getInstance().loadRedPacks(null);
							// Set only on success. After that, tryAutoLogin no longer retries.
							autoLoginTried = true;

							if (autoLoginCallback != null) {
								autoLoginCallback.onSucceed(message);
							}
						} else {
							if (autoLoginCallback != null) {
								autoLoginCallback.onFailed(code, message);
							}
							Map<String, String> param = new HashMap<>();
							param.put("response", responseText);
							StatisticsReporter.onOurEvent("auto_login_failed", "c.l.a", null, param);
							// The server rejected the token, so the session and the saved ids are
							// wiped. The next launch then does not try the same token again.
							clearSession(true, x, y);
						}
					} catch (Exception e) {
						if (autoLoginCallback != null && context != null) {
							autoLoginCallback.onFailed(-1, context.getString(R.string.error_unknown));
						}
						Map<String, String> param = new HashMap<>();
						param.put("exception", e.getMessage());
						StatisticsReporter.onOurEvent("auto_login_failed", "c.l.a", null, param);
						clearSession(true, x, y);
					}
				}

				// A transport failure leaves the session and saved ids untouched, so a later
				// attempt can retry.
				@Override
				public void OnFailed(int errorCode, String message) {
					if (autoLoginCallback != null && context != null) {
						autoLoginCallback.onFailed(-1, context.getString(R.string.error_unknown));
					}
				}
			});
		}
	}

	/**
	 * smsCallback is shared with loginWithPassword, so the latest caller of either one gets the
	 * result.
	 */
	public void loginWithCode(String phone, String code, final LoginCallback callback) {
		smsCallback = callback;
		Call<ResponseBody> call = ApiClient.getInstance().api.submitLoginSms(phone, code);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					int code = object.getInt("code");
					String message = object.getString("message");
					if (code == 1) {
						String y = object.getJSONObject("data").getString("yid");
						CommonParams.putParam("yid", y);
						UserManager.yid = y;
						userName = object.getJSONObject("data").getString("user_name");
						userId = object.getJSONObject("data").getString("user_id");
						SharedPrefs.putString("file_user_data", "key_user_account_yid", y);
						SharedPrefs.putString("file_user_data", "key_user_account_uname", userName);
						SharedPrefs.putString("file_user_data", "key_user_account_uid", userId);
						// 重新拉取 Config
						AppConfigManager.getInstance().fetchConfigSilently();
						RedPacketManager.getInstance().refresh();
						// Runs after the new yid is stored.
						GTPushIntentService.bindSavedClientId();
						refreshUserInfo(true);
						ConfigManager.getInstance().loadRedPacks(null);
						if (smsCallback != null) {
							smsCallback.onSucceed(message);
						}
						notifyAccountChanged();
						BannerManager.loadBanners("red_envelope_page");
					} else if (smsCallback != null) {
						smsCallback.onFailed(code, message);
					}
				} catch (Exception e) {
					if (smsCallback != null && context != null) {
						smsCallback.onFailed(-1, context.getString(R.string.error_unknown));
					}
				}
			}

			@Override
			public void OnFailed(int errorCode, String message) {
				if (smsCallback != null && context != null) {
					smsCallback.onFailed(-1, context.getString(R.string.error_unknown));
				}
			}
		});
	}

	/**
	 * Same success handling as the logins. The profile refresh here depends on registerCallback
	 * being set.
	 */
	public void register(String phone, String code, String password, String inviteCode, final RegisterCallback callback) {
		registerCallback = callback;
		Call<ResponseBody> call = ApiClient.getInstance().api.submitRegistration(phone, code, password, inviteCode);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					int code = object.getInt("code");
					String msg = object.getString("message");
					if (code == 1) {
						String y = object.getJSONObject("data").getString("yid");
						CommonParams.putParam("yid", y);
						userName = object.getJSONObject("data").getString("user_name");
						userId = object.getJSONObject("data").getString("user_id");
						yid = y;
						SharedPrefs.putString("file_user_data", "key_user_account_yid", y);
						SharedPrefs.putString("file_user_data", "key_user_account_uname", userName);
						SharedPrefs.putString("file_user_data", "key_user_account_uid", userId);
						// 重新拉取 Config
						AppConfigManager.getInstance().fetchConfigSilently();
						RedPacketManager.getInstance().refresh();
						GTPushIntentService.bindSavedClientId();
						ConfigManager.getInstance().loadRedPacks(null);
						if (registerCallback != null) {
							refreshUserInfo(true);
						}
						registerCallback.onSucceed(msg);
						notifyAccountChanged();
					} else if (registerCallback != null) {
						registerCallback.onFailed(code, msg);
					}
				} catch (Exception e) {
					if (registerCallback != null && context != null) {
						registerCallback.onFailed(-1, context.getString(R.string.error_unknown));
					}
				}
			}

			@Override
			public void OnFailed(int errorCode, String message) {
				if (registerCallback != null && context != null) {
					registerCallback.onFailed(-1, context.getString(R.string.error_unknown));
				}
			}
		});
	}

	/**
	 * -1, -1 is passed as the rect for the task reload.
	 */
	public void logout(boolean clearStorage) {
		clearSession(clearStorage, -1, -1);
	}

	public void setMonthTrafficCharge(int value) {
		monthTrafficCharge = value;
	}

	/**
	 * "free_flow" creates the shortcut each time it is set, including on every profile refresh.
	 * Clearing to "" creates none.
	 */
	/**
	 * A tourist account must log in with a phone before it may withdraw or open banner pages.
	 */
	public static boolean needLogin = false;

	/**
	 * A tourist sees the login notice once when the home screen opens.
	 */
	public static boolean showTravelDialog = false;

	public void setAccountType(String type) {
		accountType = type;
		needLogin = "tourists".equals(type);
		showTravelDialog = needLogin;
		if ("free_flow".equals(type)) {
			FreeFlowHelper.createWeixinShortcut(context);
		}
	}

	public void loginWithPassword(String account, String password, final LoginCallback callback) {
		smsCallback = callback;
		Call<ResponseBody> call = ApiClient.getInstance().api.loginWithPassword(account, password);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					int code = object.getInt("code");
					String message = object.getString("message");
					if (code == 1) {
						String y = object.getJSONObject("data").getString("yid");
						CommonParams.putParam("yid", y);
						yid = y;
						userName = object.getJSONObject("data").getString("user_name");
						userId = object.getJSONObject("data").getString("user_id");
						SharedPrefs.putString("file_user_data", "key_user_account_yid", y);
						SharedPrefs.putString("file_user_data", "key_user_account_uname", userName);
						SharedPrefs.putString("file_user_data", "key_user_account_uid", userId);
						// 重新拉取 Config
						AppConfigManager.getInstance().fetchConfigSilently();
						RedPacketManager.getInstance().refresh();
						GTPushIntentService.bindSavedClientId();
						refreshUserInfo(true);
						ConfigManager.getInstance().loadRedPacks(null);
						if (smsCallback != null) {
							smsCallback.onSucceed(message);
						}
						notifyAccountChanged();
						BannerManager.loadBanners("red_envelope_page");
					} else if (smsCallback != null) {
						smsCallback.onFailed(code, message);
					}
				} catch (Exception ex) {
					if (smsCallback != null) {
						smsCallback.onFailed(-1, "未知错误");
					}
				}
			}
			@Override
			public void OnFailed(int errorCode, String message) {
				if (smsCallback != null && context != null) {
					smsCallback.onFailed(-1, context.getString(R.string.error_unknown));
				}
			}
		});
	}

	private boolean loading = false;

	/**
	 * With includeTraffic false, trafficBalance and monthTrafficCharge keep their current values.
	 * A code other than 1, or a parse error, changes no field and sends no broadcast.
	 */
	public void refreshUserInfo(boolean includeTraffic) {
		loading = true;
		Call<ResponseBody> call = ApiClient.getInstance().api.getBehaviorInfo(yid);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				// Cleared on both the success and failure paths, so it is never left set after a
				// response.
				loading = false;
				try {
					JSONObject object = new JSONObject(responseText);
					int code = object.getInt("code");
					if (code == 1) {
						JSONObject info = object.getJSONObject("data").getJSONObject("user_info");
						userId = info.getString("_id");
						userName = info.optString("user_name", "");
						SharedPrefs.putString("file_user_data", "key_user_account_uname", userName);
						SharedPrefs.putString("file_user_data", "key_user_account_uid", userId);

						// Fields missing from the response fall back to org.json defaults: NaN for
						// the double, 0 for the longs, "" for the strings.
						cashBalance = info.optDouble("cash_balance");
						alipayAccount = info.optString("alipay_account", "");
						wechatOpenId = info.optString("wechat_open_id", "");
						realName = info.optString("real_name", "");
						phoneNumber = info.optString("phone_number", "");
						hasPassword = info.optBoolean("has_password", true);

						flashCoinBalance = info.optLong("flash_coin_balance");
						diamondBalance = info.optLong("diamond_balance");
						vipCashTicket = info.optLong("vip_cash_ticket");
						cashTicket = info.optLong("cash_ticket");

						qq = info.optString("qq");
						shareUrl = info.optString("share_url", "");
						userLevel = info.optString("user_level", "");
						readTimePlan = info.optString("read_time_plan", "");
						avatar = info.optString("head_img", "");
						birthday = info.optString("birthday", "");
						bucket = info.optString("bucket", "");
						withdrawState = info.optString("withdraw_state", "");
						minWithdrawAmount = info.optDouble("min_withdraw_amount", 0);
						cashInvitationNum = info.optDouble("cash_invitation_num", 0);
						cashNormalNum = info.optDouble("cash_normal_num", 0);
						inviteUrl = info.optString("invite_url", "");
						gender = info.optString("gender", "");
						accountNormal = info.optBoolean("account_normal", true);
						exchangeTip = info.optString("exchange_tip", "");
						exchangeLimitReached = info.optBoolean("exchange_limit_reached", false);
						offlineCacheAvailable = true;

						if (includeTraffic) {
							trafficBalance = info.optInt("traffic_balance", 0);
							// A missing charge becomes 0, which getRemainingTraffic treats as
							// having no traffic.
							monthTrafficCharge = info.optInt("month_traffic_charge", 0);
						}

						setAccountType(info.optString("type", ""));
						
						Intent intent = new Intent();
						intent.setAction("action_refresh_user_info_state");
						intent.putExtra("reason", "reason_refresh_user_info_state");
						AppBoxApplication.getRootContext().sendBroadcast(intent);
						LocalBroadcastManager.getInstance(AppBoxApplication.getRootContext()).sendBroadcast(intent);
					}
				} catch (Exception e) {
					return;
				}
			}
			@Override
			public void OnFailed(int errorCode, String message) {
				loading = false;
			}
		});
		// Runs right after the request is queued, without waiting for the response.
		FeedHelper.updatePluginCache(AppBoxApplication.getRootContext());
	}

	private boolean bindStatus = false;
	/**
	 * The two accounts a bind would merge, as the server describes them when the phone number or
	 * WeChat is already registered; totalBalance is what the merged account would hold.
	 */
	public String phoneNickname = "";
	public String phoneHeadUrl = "";
	public double phoneBalance = 0;
	public long phoneFlashCoin = 0;
	private String wechatNickname = "";
	private String wechatHeadUrl = "";
	private double wechatBalance = 0;
	private long wechatFlashCoin = 0;
	public double totalBalance = 0;

	private void saveBindAccounts(JSONObject data) {
		JSONObject phone = data.optJSONObject("phone_account");
		if (phone != null) {
			phoneNickname = phone.optString("nickname", "");
			phoneHeadUrl = phone.optString("head_url", "");
			phoneBalance = phone.optDouble("cash_balance", 0);
			phoneFlashCoin = phone.optLong("flash_coin_balance");
		}
		JSONObject wechat = data.optJSONObject("wechat_account");
		if (wechat != null) {
			wechatNickname = wechat.optString("nickname", "");
			wechatHeadUrl = wechat.optString("head_url", "");
			wechatBalance = wechat.optDouble("cash_balance", 0);
			wechatFlashCoin = wechat.optLong("flash_coin_balance");
		}
		totalBalance = data.optDouble("total_balance", 0);
	}

	public String getWechatNickname() {
		return wechatNickname;
	}

	public String getWechatHeadUrl() {
		return wechatHeadUrl;
	}

	public double getWechatBalance() {
		return wechatBalance;
	}

	public long getWechatFlashCoin() {
		return wechatFlashCoin;
	}

	public void setBindStatus(boolean bound) {
		bindStatus = bound;
	}

	public void bindPhone(String phone, String code, BindCallback callback) {
		bindPhone(phone, code, "1", callback);
	}

	/**
	 * The server's data.type goes to onSuccess: "1" when the number is now bound to this account.
	 * Any other code fails with the server's message; a transport or parse error with
	 * error_unknown.
	 */
	public void bindPhone(final String phone, String code, String type, final BindCallback callback) {
		ApiClient.getInstance().api.bindPhone(yid, phone, code, type).enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					if (object.getInt("code") == 1) {
						JSONObject data = object.optJSONObject("data");
						String result = data == null ? "1" : data.optString("type", "1");
						if ("1".equals(result)) {
							phoneNumber = phone;
							refreshUserInfo(false);
						} else {
							saveBindAccounts(data);
						}
						callback.onSuccess(result);
					} else {
						callback.onFailed("bind_phone", object.optString("message"));
					}
				} catch (Exception e) {
					callback.onFailed("bind_phone", context.getString(R.string.error_unknown));
				}
			}

			@Override
			public void OnFailed(int errorCode, String message) {
				callback.onFailed("bind_phone", context.getString(R.string.error_unknown));
			}
		});
	}

	/**
	 * Binds the WeChat account the user signed in with; a WeChat already registered answers a type
	 * other than "1" with both accounts, as bindPhone does.
	 */
	public void bindWechat(final BindCallback callback) {
		ApiClient.getInstance().api.bindWechat(yid, wechatOpenId).enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					if (object.getInt("code") == 1) {
						JSONObject data = object.optJSONObject("data");
						String result = data == null ? "1" : data.optString("type", "1");
						if ("1".equals(result)) {
							refreshUserInfo(false);
						} else {
							saveBindAccounts(data);
						}
						callback.onSuccess(result);
					} else {
						callback.onFailed("bind_wechat", object.optString("message"));
					}
				} catch (Exception e) {
					callback.onFailed("bind_wechat", context.getString(R.string.error_unknown));
				}
			}

			@Override
			public void OnFailed(int errorCode, String message) {
				callback.onFailed("bind_wechat", context.getString(R.string.error_unknown));
			}
		});
	}

	/**
	 * Moves the account to a new phone number; on success the callback gets the server message,
	 * the new number and the yid.
	 */
	public void updatePhone(final String phone, String code, final LoginCallback callback) {
		ApiClient.getInstance().api.updatePhone(yid, phone, code).enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String responseText) {
				try {
					JSONObject object = new JSONObject(responseText);
					int code = object.getInt("code");
					String message = object.optString("message");
					if (code == 1) {
						phoneNumber = phone;
						refreshUserInfo(false);
						callback.onSucceed(message, phone, yid);
					} else {
						callback.onFailed(code, message);
					}
				} catch (Exception e) {
					callback.onFailed(-1, context.getString(R.string.error_unknown));
				}
			}

			@Override
			public void OnFailed(int errorCode, String message) {
				callback.onFailed(-1, context.getString(R.string.error_unknown));
			}
		});
	}

	public String getAccountType() {
		return accountType;
	}

	public void setWechatOpenId(String value) {
		wechatOpenId = value;
	}

	/**
	 * Logged in means only that a yid is present. clearSession makes this false.
	 */
	public boolean isLoggedIn() {
		return !StringUtils.isEmpty(yid);
	}

	public boolean isLogin() {
		return isLoggedIn();
	}

	/**
	 * The yid is the token that the user's requests carry.
	 */
	public String getToken() {
		return yid;
	}

	public String getUserToken() {
		return yid;
	}

	/**
	 * The flash-coin balance: what admiring a video costs and what the home screen shows.
	 */
	public long getBalance() {
		return flashCoinBalance;
	}

	/**
	 * Video-ad rewards go only to a logged-in user.
	 */
	public boolean isVideoEnabled() {
		return isLoggedIn();
	}

	/**
	 * Set when a reward changed the balance; the feed fetches its reward info once and clears it.
	 */
	public boolean needRefresh = false;

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * Refreshes the profile; the traffic fields keep their values.
	 */
	public void refreshUserInfo() {
		refreshUserInfo(false);
	}

	/**
	 * Set when the server answers that this account signed in on another device.
	 */
	public boolean loggedInElsewhere = false;

	public void setLoggedIn(boolean elsewhere) {
		loggedInElsewhere = elsewhere;
	}

	/**
	 * The user's invite page and the link that shares it, from the last profile refresh.
	 */
	private String shareUrl = "";
	private String inviteUrl = "";

	public String getShareUrl() {
		return shareUrl;
	}

	public String getInviteUrl() {
		return inviteUrl;
	}

	/**
	 * The withdraw page reads the profile through this name.
	 */
	public static UserManager getUserInfo() {
		return getInstance();
	}

	public String getUid() {
		return userId;
	}

	/**
	 * Withdrawing needs a bound phone.
	 */
	public boolean needBindPhone() {
		return !bindStatus && StringUtils.isEmpty(phoneNumber);
	}

	public boolean isRealNameVerified() {
		return StringUtils.isNotEmpty(realName);
	}

	/**
	 * From the last profile refresh: the user's level, the smallest amount the user may withdraw,
	 * and the cash earned by invitations and by the user's own tasks.
	 */
	private String userLevel = "";
	private double minWithdrawAmount = 0;
	public static double cashInvitationNum = 0;
	public static double cashNormalNum = 0;

	public String getUserLevel() {
		return userLevel;
	}

	public double getMinWithdrawAmount() {
		return minWithdrawAmount;
	}

	/**
	 * From the last profile refresh: how reading time is rewarded ("read_time_float" for the
	 * floating timer, "-1" for none) and the state of the user's last withdraw ("finished" once
	 * paid).
	 */
	public String readTimePlan = "";
	public String withdrawState = "";

	/**
	 * From the last profile refresh: the head image, the birthday as yyyy-MM-dd and the test
	 * bucket ("A" or "B") the server put the user in.
	 */
	private String avatar = "";
	private String birthday = "";
	private String bucket = "";

	public String getAvatar() {
		return avatar;
	}

	public String getUserAvatar() {
		return avatar;
	}

	public String getHeadImg() {
		return avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getBucket() {
		return bucket;
	}

	public String getNickName() {
		return userName;
	}

	public String getAccountId() {
		return userId;
	}

	public String getPhoneNum() {
		return phoneNumber;
	}

	public String getOpenId() {
		return wechatOpenId;
	}

	public long getCoinBalance() {
		return flashCoinBalance;
	}

	public String getUserType() {
		return accountType;
	}

	public String getTravelStatus() {
		return getTravelFlag();
	}

	/**
	 * The cash balance in yuan with two decimals, as the home screen shows it.
	 */
	public String getCashText() {
		return String.format("%.2f", cashBalance);
	}

	public String getUserName() {
		return userName;
	}

	public String getUserId() {
		return userId;
	}

	public int getTrafficBalance() {
		return trafficBalance;
	}

	public int getMonthTrafficCharge() {
		return monthTrafficCharge;
	}

	public double getCashBalance() {
		return cashBalance;
	}

	public boolean hasAlipayAccount() {
		return StringUtils.isNotEmpty(alipayAccount);
	}

	public String getWechatOpenId() {
		return wechatOpenId;
	}

	public String getAlipayAccount() {
		return alipayAccount;
	}

	public String getRealName() {
		return realName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getYid() {
		return yid;
	}

	public long getFlashCoinBalance() {
		return flashCoinBalance;
	}

	public long getDiamondBalance() {
		return diamondBalance;
	}

	public long getCashTicket() {
		return cashTicket;
	}

	public long getVipCashTicket() {
		return vipCashTicket;
	}

	/**
	 * Uses the saved yid as the login token and does nothing once an auto login has succeeded. Any
	 * exception is caught and printed.
	 */
	public void tryAutoLogin() {
		try {
			if (!autoLoginTried) {
				autoLogin(getYid(), null, -1, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the logged-in user's data once per process.
	 */
	public void initUserData() {
		if (!userDataLoaded && isLoggedIn()) {
			userDataLoaded = true;
			refreshUserInfo(false);
		}
	}

	public String getGender() {
		return gender;
	}

	/**
	 * "1" for a tourist account, which has no phone bound yet.
	 */
	public String getTravelFlag() {
		return "tourists".equals(accountType) ? "1" : "0";
	}

	public boolean hasWindowSize() {
		return SharedPrefs.getInt2("file_user_data", "key_screen_height", 0) > 0;
	}

	public void saveWindowSize(int screenHeight, int rectBottom) {
		updateWindowSize(screenHeight, rectBottom);
	}

	public void updateWindowSize(int screenHeight, int rectBottom) {
		SharedPrefs.putInt("file_user_data", "key_screen_height", screenHeight);
		SharedPrefs.putInt("file_user_data", "key_rect_bottom", rectBottom);
	}

	private boolean dialogShowing = false;
	private boolean gameOver = true;

	public void setDialogShowing(boolean showing) {
		dialogShowing = showing;
	}

	public void setGameOver(boolean over) {
		gameOver = over;
	}
}
