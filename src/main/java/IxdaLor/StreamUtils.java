/*
 * Reads a whole InputStream into one String using a chosen charset, UTF-8 by default, and closes
 * the stream afterwards.
 */
package IxdaLor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 输入流操作的封装工具类
 */
public class StreamUtils {
    //默认编码
    public static String DEFAULT_ENCODING = "UTF-8";

    /**
     * 通过InputStream返回String（UTF-8编码）
     */
    public static String readToString(InputStream in) {
        return readToString(in, DEFAULT_ENCODING);
    }

    /**
     * 通过InputStream返回String
     *
     * @param in       内容流
     * @param encoding 编码
     * @return 读取到的字符串
     */
    public static String readToString(InputStream in, String encoding) {
        // Null input returns null without touching anything. An unknown encoding or a read error
        // also returns null, after the stream is closed.
        if (in == null)
            return null;

        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, encoding));
            String line;
            // readLine drops line terminators and none are added back, so "a\nb\r\nc" becomes
            // "abc".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path once the input is non-null, including success, so the caller must
            // not reuse the stream.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
