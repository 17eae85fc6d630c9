package IxdaLor;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件接口支持的编码，按名字查找
 */
public class CharsetRegistry {

    public interface Codec {
        ByteBuffer encode(String text);

        String decode(ByteBuffer buffer);
    }

    public static final Map<String, Codec> codecs = new HashMap<>();

    static {
        Codec utf8 = charset("UTF-8");
        codecs.put("utf8", utf8);
        codecs.put("utf-8", utf8);
        codecs.put("ascii", charset("US-ASCII"));
        Codec latin1 = charset("ISO-8859-1");
        codecs.put("latin1", latin1);
        codecs.put("binary", latin1);
        Codec utf16le = charset("UTF-16LE");
        codecs.put("ucs2", utf16le);
        codecs.put("ucs-2", utf16le);
        codecs.put("utf16le", utf16le);
        codecs.put("utf-16le", utf16le);
        codecs.put("base64", new Codec() {
            @Override
            public ByteBuffer encode(String text) {
                return ByteBuffer.wrap(Base64.decode(text, Base64.DEFAULT));
            }

            @Override
            public String decode(ByteBuffer buffer) {
                return Base64.encodeToString(bytes(buffer), Base64.NO_WRAP);
            }
        });
        codecs.put("hex", new Codec() {
            @Override
            public ByteBuffer encode(String text) {
                byte[] out = new byte[text.length() / 2];
                for (int i = 0; i < out.length; i++) {
                    out[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
                }
                return ByteBuffer.wrap(out);
            }

            @Override
            public String decode(ByteBuffer buffer) {
                return FileUtils2.toHexString(bytes(buffer));
            }
        });
    }

    private static Codec charset(final String name) {
        final Charset charset = Charset.forName(name);
        return new Codec() {
            @Override
            public ByteBuffer encode(String text) {
                return ByteBuffer.wrap(text.getBytes(charset));
            }

            @Override
            public String decode(ByteBuffer buffer) {
                return new String(bytes(buffer), charset);
            }
        };
    }

    static byte[] bytes(ByteBuffer buffer) {
        ByteBuffer copy = buffer.duplicate();
        byte[] out = new byte[copy.remaining()];
        copy.get(out);
        return out;
    }
}
