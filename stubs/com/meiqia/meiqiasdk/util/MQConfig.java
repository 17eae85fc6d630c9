// Stand-in for the Meiqia customer-service SDK's MQConfig: holds the listener that follows the
// life of the conversation screen.
package com.meiqia.meiqiasdk.util;

import IxdaLor.MQConversationListener;

public class MQConfig {

    private static MQConversationListener lifecycleListener;

    public static void setLifecycleListener(MQConversationListener listener) {
        lifecycleListener = listener;
    }

    public static MQConversationListener getLifecycleListener() {
        return lifecycleListener;
    }
}
