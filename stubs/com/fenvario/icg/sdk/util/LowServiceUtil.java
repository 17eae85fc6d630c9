// Stand-in for the ICG SDK's low layer: on a device it opens a VPN tun interface and sends the
// listed routes through the proxy. Here it only keeps the configuration it was started with, so
// that the SDK runs; no traffic is redirected.
package com.fenvario.icg.sdk.util;

public class LowServiceUtil {

    private static final LowServiceUtil instance = new LowServiceUtil();

    private String mode;
    private String routers;
    private String localAddress;

    public static LowServiceUtil getInstance() {
        return instance;
    }

    /**
     * Returns 0 when started, -1 when the token or the mode is missing.
     */
    public synchronized int startLowService(String xAppId, String token, String partySecret, String appRequestUrl,
            String mode, String routers, String device, String localAddress) {
        if (token == null || token.isEmpty() || mode == null) {
            return -1;
        }
        this.mode = mode;
        this.routers = routers;
        this.localAddress = localAddress;
        return 0;
    }

    public synchronized int stopLowService() {
        mode = null;
        routers = null;
        localAddress = null;
        return 0;
    }
}
