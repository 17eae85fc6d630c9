package IxdaLor;

import android.os.Bundle;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

/**
 * Follows the life of the Meiqia conversation screen (set through MQConfig).
 */
public interface MQConversationListener {

    void onActivityCreate(MQConversationActivity activity, Bundle savedInstanceState);

    void onActivityCreate(MQConversationActivity activity);

    void onActivityStart(MQConversationActivity activity, Bundle savedInstanceState);

    void onActivityStart(MQConversationActivity activity);

    void onActivityResume(MQConversationActivity activity);

    void onActivityPause(MQConversationActivity activity);

    void onActivityDestroy(MQConversationActivity activity);
}
