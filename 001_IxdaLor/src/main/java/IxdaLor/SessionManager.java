package IxdaLor;

/**
 * Counts the feed pages shown in this session; flush adds them to the stored total when the home
 * screen closes, and clear drops both when the account changes.
 */
public class SessionManager {
    private static SessionManager instance;
    private int pageShowCount;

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
}
