package IxdaLor;

import backend.Backend;

import c.l.a.views.FragmentApkGridNewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The install tracker's queue: downloads run one at a time, and one the server can't serve fails
 * and lets the one queued behind it run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTrackerTest {

    @Test
    public void aFailedDownloadLetsTheQueuedOneRun() throws Exception {
        Backend.install();
        FragmentApkGridNewTest.bindDownloadService();
        AppInstallTracker.getInstance().startDownload("com.sample.gone", "http://apk.cdn.example/apk/gone.apk", "gone.apk", "page_0", true);
        AppInstallTracker.getInstance().startDownload("com.sample.ledger", "http://apk.cdn.example/apk/ledger.apk", "ledger.apk", "page_0", true);
        FragmentApkGridNewTest.waitFor(() -> PluginManager2.getInstance().isPluginInstalled("com.sample.ledger"));
    }
}
