/*
 * Static values: appendSignedParams sends key, platform and version; ApiSigner prefixes the secret
 * before hashing.
 */
package IxdaLor;

/**
 * API接口配置
 */
public class ApiConfig {
    public static String APP_KEY = "YOUR_APP_KEY";
    public static String SECRET_KEY = "YOUR_SECRET_KEY";
    public static String VERSION = "v1.9.0";
    public static int PLATFORM = 1;
    private static String sessionToken = "";
}
