// Stand-in for the Meiqia customer-service SDK's conversation intent builder: the intent opens the
// stand-in conversation screen with the client and the group it is for.
package IxdaLor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.meiqia.core.MQScheduleRule;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQConversationBuilder {

    public static final String CLIENT_ID = "clientId";
    public static final String CLIENT_INFO = "clientInfo";
    public static final String CLIENT_FIELDS = "clientFields";
    public static final String SCHEDULE_RULE = "scheduleRule";

    private final Intent intent;

    public MQConversationBuilder(Context context) {
        intent = new Intent(context, MQConversationActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public MQConversationBuilder setClientId(String clientId) {
        intent.putExtra(CLIENT_ID, clientId);
        return this;
    }

    public MQConversationBuilder setClientInfo(HashMap<String, String> clientInfo) {
        intent.putExtra(CLIENT_INFO, clientInfo);
        return this;
    }

    public MQConversationBuilder setClientFields(HashMap<String, String> clientFields) {
        intent.putExtra(CLIENT_FIELDS, clientFields);
        return this;
    }

    public MQConversationBuilder setGroupId(String groupId) {
        intent.putExtra(MQConversationActivity.GROUP_ID, groupId);
        return this;
    }

    public MQConversationBuilder setScheduleRule(MQScheduleRule rule) {
        intent.putExtra(SCHEDULE_RULE, rule.name());
        return this;
    }

    public Intent build() {
        return intent;
    }
}
