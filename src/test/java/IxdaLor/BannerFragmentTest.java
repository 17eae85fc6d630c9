package IxdaLor;

import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;

import c.l.a.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BannerFragmentTest {

    @Test
    public void theBannerComesBackWhenItsActivityIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BannerFragment(null, "B")).commitNow();
        host.recreate();
        assertNotNull(host.get().getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.banner_view));
    }
}
