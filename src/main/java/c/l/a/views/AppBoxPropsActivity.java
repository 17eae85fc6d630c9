/*
 * Shows the user's cash ticket and VIP cash ticket counts, read from UserManager, and opens the
 * extract-ticket screen for either type. The counts are redrawn on create and on every resume.
 * They are also redrawn when a local broadcast arrives with action
 * "action_refresh_user_info_state" and reason "reason_refresh_user_info_state". The receiver is
 * registered at the end of onCreate and unregistered in onDestroy, so it lives exactly as long as
 * the activity.
 */
package c.l.a.views;

import IxdaLor.StringUtils;
import IxdaLor.UserManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import c.l.a.R;

public class AppBoxPropsActivity extends AppBoxBaseActivity{
    private MsgReceiver msgReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_props_layout);
        // The view fields are declared near the end of the class and must be looked up before
        // refreshUI runs below, since it writes to two of them.
        cash_ticket_num = (TextView) findViewById(R.id.cash_ticket_num);
        vip_cash_ticket_num = (TextView) findViewById(R.id.vip_cash_ticket_num);
        action_btn1 = (TextView) findViewById(R.id.action_btn1);
        action_extract= (TextView) findViewById(R.id.action_extract);
        action_use = (TextView) findViewById(R.id.action_use);
        String  title = getString(R.string.props);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(title);
        View back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // First fill, so the counts are in place before the first resume; onResume repeats it.
        refreshUI();
        action_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppBoxPropsActivity.this,AppBoxExtractTicketActivity.class);
                // Both extract buttons open the same activity and differ only in the ticket type
                // they put under this key.
                intent.putExtra("key_ticket_type", "cash_ticket");
                startActivity(intent);
            }
        });
        action_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppBoxPropsActivity.this,AppBoxExtractTicketActivity.class);
                intent.putExtra("key_ticket_type", "vip_cash_ticket");
                startActivity(intent);
            }
        });
        action_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // 广播注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_refresh_user_info_state");
        msgReceiver = new MsgReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(msgReceiver,intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 不要忘记取消广播监听
        LocalBroadcastManager.getInstance(this).unregisterReceiver(msgReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUI();
    }

    private void refreshUI() {
        // Concatenating with an empty string turns the count into text, whatever numeric type
        // UserManager returns.
        cash_ticket_num.setText("" + UserManager.getInstance().getCashTicket());
        vip_cash_ticket_num.setText("" + UserManager.getInstance().getVipCashTicket());
    }

    @Override
    protected String getPageId() {
        return "AppBoxPropsActivity";
    }


    private TextView cash_ticket_num;
    private TextView vip_cash_ticket_num;
    private TextView action_btn1;
    private  TextView action_extract;
    private TextView action_use;


    /**
     * Registered only for the refresh action. Both the action and the reason are checked, so other
     * reasons on that action leave the counts untouched.
     */
    class MsgReceiver extends BroadcastReceiver {
        private MsgReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.isEqual("action_refresh_user_info_state", intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (StringUtils.isEqual("reason_refresh_user_info_state", reason)) {
                    AppBoxPropsActivity.this.refreshUI();
                }
            }
        }
    }
}
