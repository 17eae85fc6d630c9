package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import com.tencent.smtt.sdk.ValueCallback;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A mini-app package made here (config, one page, a service script) is opened and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class WxAppPackageTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The package layout WxAppPackage reads: entry count at 14, then name, offset, size, then the files. */
    static byte[] packageBytes(Map<String, byte[]> files) throws Exception {
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        int indexSize = 14 + 4;
        for (String name : files.keySet()) {
            indexSize += 12 + name.getBytes(StandardCharsets.UTF_8).length;
        }
        out.write(new byte[14]);
        out.writeInt(files.size());
        int offset = indexSize;
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            byte[] name = file.getKey().getBytes(StandardCharsets.UTF_8);
            out.writeInt(name.length);
            out.write(name);
            out.writeInt(offset);
            out.writeInt(file.getValue().length);
            offset += file.getValue().length;
        }
        for (byte[] content : files.values()) {
            out.write(content);
        }
        return index.toByteArray();
    }

    private File writePackage(Map<String, String> files) throws Exception {
        Map<String, byte[]> bytes = new LinkedHashMap<>();
        for (Map.Entry<String, String> file : files.entrySet()) {
            bytes.put(file.getKey(), file.getValue().getBytes(StandardCharsets.UTF_8));
        }
        File pkg = folder.newFile("demo.wxapkg");
        try (FileOutputStream fos = new FileOutputStream(pkg)) {
            fos.write(packageBytes(bytes));
        }
        return pkg;
    }

    @Test
    public void opensPackageAndReadsConfigPagesAndScript() throws Exception {
        Map<String, String> files = new LinkedHashMap<>();
        files.put("/app-config.json", "{\"entryPagePath\":\"pages/index/index.html\","
                + "\"global\":{\"window\":{\"backgroundColor\":\"#abc\",\"navigationBarTitleText\":\"Demo\"}},"
                + "\"page\":{\"pages/index/index.html\":{\"window\":{\"navigationBarTitleText\":\"Home\"}}}}");
        files.put("/pages/index/index.html", "<div>hello</div>");
        files.put("/app-service.js", "wx.getSystemInfoSync();");
        File pkg = writePackage(files);

        Intent intent = new Intent().putExtra("pagepath", "pages/index/index.html?id=7");
        final AtomicReference<WxAppPackage> opened = new AtomicReference<>();
        WxAppPackage.open("wxdemo", pkg.getAbsolutePath(), intent, new ValueCallback<WxAppPackage>() {
            @Override
            public void onReceiveValue(WxAppPackage value) {
                opened.set(value);
            }
        });
        for (int i = 0; i < 200 && opened.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        WxAppPackage app = opened.get();
        assertTrue(app.isReady());
        assertEquals("pages/index/index.html", app.getAppConfig().optString("entryPagePath"));
        assertEquals("<div>hello</div>", new String(app.readPage("/pages/index/index.html"), StandardCharsets.UTF_8));
        assertEquals("wx.getSystemInfoSync();", new String(app.readBytes("/app-service.js"), StandardCharsets.UTF_8));
        assertEquals(0, app.readPage("/missing.js").length);
        // The page window keeps its own title and takes the rest from the global window.
        assertEquals("Home", app.getPageConfig("pages/index/index.html?x=1").optString("navigationBarTitleText"));
        assertEquals("#abc", app.getPageConfig("pages/index/index.html").optString("backgroundColor"));
        assertEquals(Color.parseColor("#aabbcc"), app.getBackgroundColor());
        // The launch path and its query come from the intent.
        assertEquals("pages/index/index.html", app.getConfig().getJSONObject("appLaunchInfo").getString("path"));
        assertEquals("7", app.getConfig().getJSONObject("appLaunchInfo").getJSONObject("query").getString("id"));
    }
}
