package IxdaLor;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Encoding of the messages that JsBridgeDispatcher exchanges with the page's WeixinJSBridge: a
 * message is signed with the SHA-1 hex of its text, and a set-result payload arrives Base64-encoded.
 */
final class Codec {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private Codec() {
    }

    static String hash(String text) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        return FileUtils2.toHexString(digest.digest(text.getBytes(UTF_8)));
    }

    static String decode(String payload) {
        return new String(Base64.decode(payload, Base64.DEFAULT), UTF_8);
    }
}
