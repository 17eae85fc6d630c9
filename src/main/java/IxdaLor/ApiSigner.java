/*
 * Produces request signatures. For a map, the key/value pairs are sorted by key and joined into
 * one string, the secret key is put in front, and the MD5 digest is returned as lowercase hex. If
 * hashing throws, an empty string is returned.
 */
package IxdaLor;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名生成类
 */
class ApiSigner {

    /**
     * 生成签名
     *
     * @param paramsMap 参数Map表示
     * @return String 签名
     */
    static String sign(HashMap<String, Object> paramsMap) {
        try {
            // Example: {b=2, a=1, c=""} gives SECRET_KEY + "a1b2", because c has an empty value
            // and is dropped.
            String plain = ApiConfig.SECRET_KEY + buildSignString(paramsMap);

            // 签名采用md5 且转换为16进制小写
            String cipher = HexUtils.bytesToHex(
                    MessageDigest.getInstance("MD5")
                            .digest(plain.getBytes())).toLowerCase();
            return cipher;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        return "";
    }

    /**
     * 签名一条已拼好的参数串，与上面同样按密钥加明文取md5
     */
    static String sign(String unparsed) {
        try {
            // Unlike the map overload, the text is hashed exactly as given, so the caller must
            // already have sorted and joined the pairs.
            return HexUtils.bytesToHex(MessageDigest.getInstance("MD5")
                    .digest((ApiConfig.SECRET_KEY + unparsed).getBytes())).toLowerCase();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return "";
    }

    /**
     * 根据参数生成签名的明文字符串:
     * 按参数名升序排序，跳过空参数名和空参数值，依次拼接参数名和参数值
     *
     * @param paramsMap 参数
     * @return String
     */
    private static String buildSignString(Map<String, Object> paramsMap) {
        try {
            List<Map.Entry<String, Object>> infoIds =
                    new ArrayList<Map.Entry<String, Object>>(paramsMap.entrySet());
            // String.compareTo orders by UTF-16 code units, so upper-case keys sort before
            // lower-case ones ("Z" before "a"). A null key makes compareTo throw, and the method
            // then returns null.
            Collections.sort(infoIds, new Comparator<Map.Entry<String, Object>>() {
                //升序排序
                public int compare(Map.Entry<String, Object> o1,
                                   Map.Entry<String, Object> o2) {
                    return o1.getKey().compareTo(o2.getKey());
                }
            });

            StringBuilder signBuilder = new StringBuilder();
            for (Map.Entry entry : infoIds) {
                Object value = entry.getValue();
                String sv = String.valueOf(value);
                // Null values are skipped before String.valueOf could turn them into "null". Empty
                // keys and empty values are skipped too, so they never change the signature.
                if (!TextUtils.isEmpty((String) entry.getKey()) && value != null && !TextUtils.isEmpty(sv)) {
                    signBuilder.append(entry.getKey()).append(entry.getValue());
                }
            }

            return signBuilder.toString();
        } catch (Exception e) {
        }

        // Reached only when something above threw.
        return null;
    }
}
