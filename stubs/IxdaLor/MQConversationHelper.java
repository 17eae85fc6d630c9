// Stand-in for the Meiqia customer-service SDK's conversation manager: once a conversation screen
// is gone, release drops the listener that followed it.
package IxdaLor;

import android.app.Activity;

import com.meiqia.meiqiasdk.util.MQConfig;

public class MQConversationHelper {

    private MQConversationHelper() {
    }

    public static MQConversationHelper forActivity(Activity activity) {
        return new MQConversationHelper();
    }

    public void release() {
        MQConfig.setLifecycleListener(null);
    }
}
