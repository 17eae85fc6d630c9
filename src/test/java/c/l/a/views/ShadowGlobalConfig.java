package c.l.a.views;

import c.l.a.utils.GlobalConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GlobalConfig's static block loads the app's native library "net", which the JVM resolves to its
 * own libnet, already loaded outside the Robolectric sandbox; the tests skip that load.
 */
@Implements(GlobalConfig.class)
public class ShadowGlobalConfig {

    @Implementation
    protected static void __staticInitializer__() {
    }
}
