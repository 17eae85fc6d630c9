/*
 * Hosts a three-page ViewPager of installed, SD-card and system app lists, titled with the
 * safe-mode label and the plugin count. The lifecycle callbacks set the flags that dump prints
 * beside the activity's identity hash and task id.
 */
package c.l.a.safemode;

import android.support.v4.app.Fragment;
import IxdaLor.InstalledAppsFragment;
import IxdaLor.PluginManager;
import IxdaLor.SdcardAppsFragment;
import IxdaLor.SystemAppsFragment;
import android.support.v4.app.FragmentPagerAdapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class SafeModeActivity extends AppBoxBaseActivity {
    private static final String TAG = SafeModeActivity.class.getSimpleName();

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer,
                     String[] args) {
        writer.print("\t");
        writer.print(prefix);
        writer.print("\n\t\tLocal FragmentActivity:" + this);
        // Printed directly after the activity's own string with no separator.
        writer.print(Integer.toHexString(System.identityHashCode(this)));
        writer.print(" Stack Id:" + getTaskId());
        writer.print("\n\t\tState:");
        writer.print(" mCreated=");
        writer.print(mCreated);
        writer.print(" mResumed=");
        writer.print(mResumed);
        writer.print(" mStopped=");
        writer.print(mStopped);
        writer.print(" mReallyStopped=");
        writer.println(mReallyStopped);
    }

    boolean mCreated;
    boolean mResumed;
    boolean mStopped;
    boolean mReallyStopped;

    @Override
    protected String getPageId() {
        return null;
    }

    private FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 and 1 pick their fragments; every other position yields the system-apps
            // fragment, matching the three titles below.
            return position == 0 ? new InstalledAppsFragment() : position == 1 ? new SdcardAppsFragment() : new SystemAppsFragment();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getItem.
            return position == 0 ? "已安装" : position == 1 ? "SDCARD待安装" : "系统待安装";

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a count of 7 this sets the title to the safe-mode string followed by "(7)".
        setTitle(String.format("%s(%s)", getString(R.string.safemode), PluginManager.getInstance().getPluginCount()));
        setContentView(R.layout.safemode_activity);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // The limit of 4 exceeds the 3 pages, so each page stays attached once created instead of
        // being torn down when swiped away.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared here and set in onResume so dump reports whether the activity is in the
        // foreground.
        mResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        mStopped = false;
        mReallyStopped = false;
        // mCreated is set on the first onStart and never cleared in this class, so it stays true
        // afterwards.
        if (!mCreated) {
            mCreated = true;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        mStopped = true;
    }
}
