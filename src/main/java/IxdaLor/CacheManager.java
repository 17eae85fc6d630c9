/*
 * Keeps one process-wide copy of the user's remote configuration and hands out its values with
 * built-in defaults. fetchConfig requests the config through ApiClient, turns the "data" object
 * into a Config, stores it and copies four activity image strings into static fields. It then
 * calls the one-shot callback before telling every registered StateListener true; reset clears the
 * same state and tells them false. The listener list and image fields are static, while config
 * lives on the single instance from getInstance, so reset needs that instance to exist.
 * checkMarketScore is a separate one-off request that reports a single flag.
 */
package IxdaLor;

import android.text.TextUtils;

import c.l.a.AppBoxApplication;
import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class CacheManager {

	/**
	 * Zero-length array used only as the monitor for the lazy creation in getInstance.
	 */
	private static final    byte[]              lock      = new byte[0];
	private static CacheManager instance;
	private static final List<StateListener> listeners = new ArrayList<>();
	public static String activityImg = "";
	public static String activityImgUrl = "";
	public static String activityRedEnvelopeImg = "";
	public static String activityRedEnvelopeImgUrl = "";
	private Config config;

	/**
	 * Checks instance once without the lock and again inside it, so concurrent first calls end up
	 * sharing one CacheManager.
	 */
	public static CacheManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CacheManager();
				}
			}
		}

		return instance;
	}

	/**
	 * 检查是否需要显示去市场评分
	 */
	public static Call<ResponseBody> checkMarketScore(StateListener listener, String support) {
		// A failure calls nothing back; on success the listener gets data.market_score_guide, or
		// false when that key is absent. The Call is returned so the caller can cancel it.
		Call<ResponseBody> call = ApiClient.getInstance().api.getMarketScore(UserManager.getInstance().getYid(), support);
		call.enqueue(new ResponseCallback() {
			@Override
			public void OnFailed(int errorCode, String errorMsg) {
			}

			@Override
			public void OnSucceed(String json) {
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (listener != null) {
						listener.call(jsonObject.getJSONObject("data").optBoolean("market_score_guide", false));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return call;
	}

	public static void addListener(StateListener listener) {
		if (listener != null) {
			// Uses the same monitor that notifyListeners holds while iterating, so an addition
			// from another thread waits until a notification pass ends.
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(StateListener listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Runs every listener on the calling thread while holding the list's lock; a listener must not
	 * add or remove listeners from inside call, since the list is being iterated.
	 */
	private static void notifyListeners(boolean hasConfig) {
		synchronized (listeners) {
			for (StateListener l : listeners) {
				l.call(hasConfig);
			}
		}
	}

	public static boolean hasActivityImages() {
		// Requires both the image and its link to be non-empty; the red-envelope pair is not part
		// of this check.
		return !TextUtils.isEmpty(activityImg) && !TextUtils.isEmpty(activityImgUrl);
	}

	public static void reset() {
		// instance must already exist, so getInstance has to run before reset.
		instance.config = null;
		activityImg = "";
		activityImgUrl = "";
		activityRedEnvelopeImg = "";
		activityRedEnvelopeImgUrl = "";
		notifyListeners(false);
	}

	public void fetchConfig(final ConfigCallback callback) {
		// The request is asynchronous; an empty body or a failed request leaves the current config
		// as it was.
		ApiClient.getInstance().api.getUserConfig(UserManager.getInstance().getYid(), null).enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String json) {
				if (!TextUtils.isEmpty(json)) {
					try {
						final JSONObject res = new JSONObject(json);
						final JSONObject data = res.getJSONObject("data");
						if (data != null) {
							CacheManager manager = CacheManager.this;
							data.toString();
							Config cacheManager = new Config();
							// A missing key takes the fallback written here, not the Config field
							// default: a response without extract_cash_low_value yields 0.1, while
							// a bare Config holds 0.
							cacheManager.taxRate = data.optDouble("tax_rate", 0.0d);
							cacheManager.extractCashLowValue = data.optDouble("extract_cash_low_value", 0.1d);
							cacheManager.endOfMonth = data.optBoolean("end_of_month", false);
							cacheManager.wechatTaxRate = data.optDouble("wechat_tax_rate", 0);
							cacheManager.wechatExtractCashLowValue = data.optDouble("wechat_extract_cash_low_value", 1);
							// flash_coin_rate is read twice with different fallbacks: when absent
							// the double becomes 100000 and the int 1000, and a present 2500.7
							// becomes 2500.7 and 2500.
							cacheManager.flashCoinRate = data.optDouble("flash_coin_rate", 100000);
							cacheManager.flashCoinRateInt = data.optInt("flash_coin_rate", 1000);
							cacheManager.showApprentice = data.optBoolean("show_apprentice", false);
							cacheManager.cashTicketToDiamond = data.optInt("cash_ticket_to_diamond", 1000);
							cacheManager.vipCashTicketToDiamond = data.optInt("vip_cash_ticket_to_diamond", 2000);
							cacheManager.cheatDefense = data.optBoolean("cheat_defense", false);
							cacheManager.cheatDefenseThreshold = data.optInt("cheat_defense_threshold", 1);
							cacheManager.apprenticeCopy = data.optString("apprentice_copy");
							// If the key exists but is not an array, optJSONArray gives null,
							// toString throws and the catch below clears config.
							if (data.has("allow_extract_type")) {
								cacheManager.allowExtractTypes = data.optJSONArray("allow_extract_type").toString();
							}
							// These statics are overwritten on each successful parse, with an
							// empty string for any missing key.
							activityImg = data.optString("activity_img");
							activityImgUrl = data.optString("activity_img_url");
							activityRedEnvelopeImg = data.optString("activity_red_envelope_img");
							activityRedEnvelopeImgUrl = data.optString("activity_red_envelope_img_url");

							manager.config = cacheManager;
							// The callback sees the new config before the listeners hear true.
							if (callback != null) {
								callback.call(CacheManager.this.config);
							}
							notifyListeners(true);
						}
					} catch (Exception e) {
						// A parse failure drops any earlier config, so the getters return their
						// defaults, but no listener is notified.
						CacheManager.this.config = null;
					}
				}
			}

			@Override
			public void OnFailed(int errorCode, String errorMsg) {
			}
		});
    }

    public void fetchConfigSilently() {
        fetchConfig(null);
    }

    public double getExtractCashLowValue() {
        // Reads the field once into a local, so the null check and the read use the same object
        // even if reset runs in between.
        final Config config = this.config;
        return config == null ? 0.1d : config.extractCashLowValue;
    }

    public double getFlashCoinRate() {
        final Config config = this.config;
        return config == null ? 100000 : config.flashCoinRate;
    }

    public int getFlashCoinRateInt() {
        final Config config = this.config;
        return config == null ? 1000 : config.flashCoinRateInt;
    }

    public String getShareApkDesc() {
        final Config config = this.config;
        if (config == null || TextUtils.isEmpty(config.apprenticeCopy)) {
            // Falls back to the app's share_apk_desc string when there is no config or its text is
            // empty.
            return AppBoxApplication.getAppContext().getString(R.string.share_apk_desc);
        }
        return config.apprenticeCopy;
    }

    public boolean isCheatDefense() {
        boolean v = false;
        // The catch turns a null config into false instead of a NullPointerException.
        try {
            v = config.cheatDefense;
        } catch (Exception ignored) {
        }
        return v;
    }

    public int getCheatDefenseThreshold() {
        // Starts at 1, so a null config yields a threshold of 1.
        int v = 1;
        try {
            v = config.cheatDefenseThreshold;
        } catch (Exception ignored) {
        }
        return v;
    }

    public String getAllowExtractTypes() {
        final Config config = this.config;
        // Returns a JSON array as text; with no config it is the four-type list, matching the
        // Config field default.
        return config == null ? "[\"alipay\", \"wechat\", \"phone\", \"qq\"]" : config.allowExtractTypes;
    }

    public interface ConfigCallback {
        void call(Config config);
    }

    /**
     * Plain holder of parsed values; its field defaults only matter for a Config built elsewhere,
     * because fetchConfig sets every field except allowExtractTypes, which keeps the four-type
     * list when the key is absent.
     */
    public static class Config {
		public double taxRate                  = 0.0d; // 税率
        public double extractCashLowValue; // 提现的最低额度
        public boolean endOfMonth; // 是否月末
        public double wechatTaxRate = 0.0d; // 微信税率
        public double wechatExtractCashLowValue; // 微信提币最低额度
        public double flashCoinRate = 0.0d; // 闪币汇率
        public int flashCoinRateInt = 1000; // 闪币汇率
        public boolean showApprentice = false; // 是否显示徒弟
        public int cashTicketToDiamond = 1000; // 兑换钻石比例
        public int vipCashTicketToDiamond = 2000; // vip兑换钻石比例
        public boolean cheatDefense = false; // 是否开启防作弊
        public int cheatDefenseThreshold = 1; // 防作弊阈值
        public String apprenticeCopy; // 徒弟相关信息
        public String allowExtractTypes = "[\"alipay\", \"wechat\", \"phone\", \"qq\"]";
    }

}
