package IxdaLor;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import c.l.a.AppBoxApplication;
import c.l.a.R;
import c.l.a.views.AppBoxHomeActivity;
import c.l.a.views.customviews.TinyRedPackItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts the feed pages shown in this session; flush adds them to the stored total when the home
 * screen closes, and clear drops both when the account changes.
 * Also holds the on-the-hour red packet of the home navigation: the packet is the first small
 * red packet of ConfigManager whose time has run out, and listeners hear its state once a second.
 */
public class SessionManager {
    private static SessionManager instance;
    private int pageShowCount;
    private final List<SessionListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            notifyStateChanged();
            if (!listeners.isEmpty()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public interface SessionListener {
        void onStateChanged();
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public void onPageShown() {
        pageShowCount++;
    }

    public void flush() {
        if (pageShowCount > 0) {
            int total = SharedPrefs.getInt2("file_user_data", "key_page_show_count", 0);
            SharedPrefs.putInt("file_user_data", "key_page_show_count", total + pageShowCount);
            pageShowCount = 0;
        }
    }

    public void clear() {
        pageShowCount = 0;
        SharedPrefs.putInt("file_user_data", "key_page_show_count", 0);
    }

    public boolean isCanReceive() {
        return ConfigManager.getInstance().hasUnopenedPack();
    }

    public boolean isHourWaiting() {
        return !isCanReceive();
    }

    /**
     * "领取" when the packet can be opened, else the time left to the next one, else the packet's
     * name while no countdown runs.
     */
    public String getStateText() {
        if (isCanReceive()) {
            return AppBoxApplication.getAppContext().getString(R.string.red_packets_state_finished);
        }
        if (ConfigManager.remainingTime > 0) {
            return TinyRedPackItemView.secondsToTimeStr(ConfigManager.remainingTime / 1000);
        }
        return AppBoxApplication.getAppContext().getString(R.string.red_packets_hour_title);
    }

    public void refreshState() {
        ConfigManager.getInstance().loadRedPacks(new ConfigManager.RedPackLoadCallback() {
            @Override
            public void onLoadSucceed() {
                notifyStateChanged();
            }

            @Override
            public void onLoadFailed() {
            }
        });
    }

    public void addListener(SessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            if (listeners.size() == 1) {
                handler.postDelayed(tick, 1000);
            }
        }
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    private void notifyStateChanged() {
        for (SessionListener listener : new ArrayList<>(listeners)) {
            listener.onStateChanged();
        }
    }

    /**
     * Opens the ready packet and shows its coins. Logged out, a click shows the packet's own amount
     * without a server call, as the small packet window does; an automatic show then does nothing.
     */
    public void openWindow(boolean auto, final AppBoxHomeActivity activity) {
        RedPack pack = ConfigManager.getInstance().getUnopenedPack();
        if (pack == null || activity == null) {
            return;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            if (!auto) {
                PopupHelper.showTinyRedPacketDialog(activity, pack.getFlashCoin());
            }
            return;
        }
        ConfigManager.getInstance().openRedPack(pack.getId(), new ConfigManager.RedPackOpenCallback() {
            @Override
            public void onOpenSucceed(int numberOfFlashCoin) {
                PopupHelper.showTinyRedPacketDialog(activity, numberOfFlashCoin);
                notifyStateChanged();
            }

            @Override
            public void onOpenFailed(String failedReason) {
                Toast.makeText(activity, failedReason, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
