/*
 * Hosts a single home fragment. It is chosen first by the TabConfig market flags and then, when
 * neither is set, by AppBoxHomeActivity.isMarketMode.
 */
package c.l.a.views;

import IxdaLor.TabConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import c.l.a.R;

public class AppWallActivity extends AppBoxBaseActivity {
    public static String from = "app_fragment_from";
    public static void enterAppWallActivity(Context from) {
        Intent intent = new Intent(from, AppWallActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall_layout);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a duplicate.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment;
        if (TabConfig.isFragmentMarket()) {
            fragment = new FragmentHomeMarket();
        } else if (TabConfig.isFragmentNoMarket()) {
            fragment = new FragmentHome();
        } else if (AppBoxHomeActivity.isMarketMode){
            fragment = new FragmentHomeMarket();
        } else {
            fragment = new FragmentHome();
        }
        Bundle bundle = new Bundle();
        // The static field from is the argument key, and its value tells the fragment it is hosted
        // by this activity.
        bundle.putString(from,"AppWallActivity");
        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    protected String getPageId() {
        return null;
    }
}
