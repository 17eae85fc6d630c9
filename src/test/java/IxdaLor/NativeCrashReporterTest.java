package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import backend.Backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 66: a native crash dump left on the device is zipped, uploaded to the log server and removed. */
@RunWith(RobolectricTestRunner.class)
public class NativeCrashReporterTest {

    @Test
    public void pendingDumpIsUploadedAndRemoved() throws Exception {
        Backend.install();
        Context app = RuntimeEnvironment.getApplication();
        NativeCrashReporter reporter = NativeCrashReporter.getInstance(app);
        File dump = new File(app.getExternalFilesDir("NativeCrash"), "crash-1.dmp");
        try (FileOutputStream out = new FileOutputStream(dump)) {
            out.write("signal 11 (SIGSEGV)".getBytes("UTF-8"));
        }
        int before = Backend.received("/upload/crash").size();

        reporter.startUploadThread();
        for (int i = 0; i < 200 && Backend.received("/upload/crash").size() == before; i++) {
            Thread.sleep(25);
        }
        List<JsonObject> uploads = Backend.received("/upload/crash");
        assertEquals(before + 1, uploads.size());
        JsonObject upload = uploads.get(uploads.size() - 1);
        assertEquals("native", upload.get("type").getAsString());
        assertEquals("log.appserver.example", upload.get("host").getAsString());
        for (int i = 0; i < 40 && dump.exists(); i++) {
            Thread.sleep(25);
        }
        assertFalse(dump.exists());
    }
}
