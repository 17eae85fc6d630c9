package IxdaLor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdadSdkManagerTest {

    @Test
    public void startTaskKeepsTheIdsWhereTheTaskQueriesReadThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A stored OAID keeps the manager from asking the device's id SDK for one.
        PrefsHelper.getInstance(activity).putString(ConfigKeys.oaidKey, "oaid-0");

        MdadSdkManager.getInstance(activity).startTask(activity, "cid-1", "cuid-2", "app", "key", null);

        PrefsHelper prefs = PrefsHelper.getInstance(activity);
        assertEquals("cid-1", prefs.getString(ConfigKeys.appIdKey));
        assertEquals("cuid-2", prefs.getString(ConfigKeys.userIdKey));
    }
}
