/*
 * Adds or replaces one query parameter in a URL string after UTF-8 URL-encoding its value; a null
 * or empty value returns the URL unchanged.
 */
package IxdaLor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlParamBuilder {

    /**
     * 参数拼接
     *
     * @param url   拼接参数的url
     * @param key   要处理的参数 key
     * @param value 要处理的参数 key对应的 value
     * @return 处理完成的url
     */
    public static String appendParam(String url, String key, String value) {
        if (value != null && !"".equals(value)) {
            try {
                value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            //原来的url不包含要处理的key=
            if (url.indexOf("&" + key + "=") < 0 && url.indexOf("?" + key + "=") < 0) {
                //原来的url存在?，接下来的参数用&拼接
                if (url.indexOf("?") > 0) {
                    return url + "&" + key + "=" + value;
                } else {//没有?，说明是第一个参数，使用?
                    return url + "?" + key + "=" + value;
                }
            } else {
                //原来的url包含要处理的key=
                if (url.indexOf("&" + key + "=") >= 0) {
                    // Only the first occurrence is rewritten, and the "&" form wins when both
                    // forms appear. The old value is matched as a run of letters, digits and
                    // underscores, so "?x=2&id=1" gives "?x=2&id=5".
                    return url.replaceFirst("\\&" + key + "\\=\\w+\\&", "&" + key + "=" + value + "&")//&id=1&
                            .replaceFirst("\\&" + key + "\\=\\w+", "&" + key + "=" + value);//&id=1
                } else {
                    return url.replaceFirst("\\?" + key + "\\=\\w+\\&", "?" + key + "=" + value + "&")//?id=1&
                            .replaceFirst("\\?" + key + "\\=\\w+", "?" + key + "=" + value);//?id=1
                }
            }
        }
        return url;
    }

}
