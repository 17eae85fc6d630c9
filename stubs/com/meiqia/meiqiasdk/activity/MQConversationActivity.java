// Stand-in for the Meiqia customer-service SDK's conversation screen. No chat service can be had
// here: the screen names the conversation it was opened for, keeps what the user writes in it,
// and reports its life to the listener set in MQConfig.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.util.MQConfig;

import IxdaLor.MQConversationListener;

public class MQConversationActivity extends Activity {

    public static final String GROUP_ID = "groupId";

    private TextView messagesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        String group = getIntent().getStringExtra(GROUP_ID);
        titleView.setText(TextUtils.isEmpty(group) ? "客服" : "客服 " + group);
        root.addView(titleView);
        messagesView = new TextView(this);
        root.addView(messagesView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    messagesView.append(text + "\n");
                    input.setText("");
                }
            }
        });
        root.addView(send);
        setContentView(root);
        MQConversationListener callback = MQConfig.getLifecycleListener();
        if (callback != null) {
            callback.onActivityCreate(this, savedInstanceState);
            callback.onActivityCreate(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        MQConversationListener callback = MQConfig.getLifecycleListener();
        if (callback != null) {
            callback.onActivityStart(this, null);
            callback.onActivityStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (MQConfig.getLifecycleListener() != null) {
            MQConfig.getLifecycleListener().onActivityResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MQConfig.getLifecycleListener() != null) {
            MQConfig.getLifecycleListener().onActivityPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MQConfig.getLifecycleListener() != null) {
            MQConfig.getLifecycleListener().onActivityDestroy(this);
        }
    }
}
