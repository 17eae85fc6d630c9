/*
 * Lets the user redeem one of two ticket balances, chosen by a type string in the launching
 * intent. onCreate reads that type, fills the title, content and description for it with the
 * matching balance from UserManager, and wires the action button to extract(). extract() sends the
 * user's yid, the type and the entered count through buyProp, and the JSON reply decides between
 * refreshing user info and closing the page, or showing the server's message. The pending call is
 * kept in a field so onDestroy can cancel it.
 */
package c.l.a.views;

import IxdaLor.UserManager;
import IxdaLor.ToastUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class AppBoxExtractTicketActivity extends AppBoxBaseActivity {

    public static final String key_ticket = "cash_ticket";
    public static final String key_ticket_vip = "vip_cash_ticket";
    /**
     * Name of the intent extra whose value is expected to be key_ticket or key_ticket_vip.
     */
    public static final String key_ticket_type = "key_ticket_type";

    private Call<ResponseBody> extractCashcall;
    private TextView ticket_content;
    private TextView ticket_desc;
    private TextView action;
    private EditText number;
    /**
     * Raw value of that extra, null if the extra is absent; when it matches neither constant the
     * layout's default texts stay, yet extract() still sends it as is.
     */
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.extract_ticket_layout);

        ticket_content = findViewById(R.id.ticket_content);
        ticket_desc = findViewById(R.id.ticket_desc);
        action = findViewById(R.id.action);
        number = findViewById(R.id.number);



        Intent intent = getIntent();
        if(intent != null){
            type = intent.getStringExtra(key_ticket_type);

            TextView title = findViewById(R.id.title);
            if(key_ticket.equals(type)){
                title.setText(getString(R.string.extract_ticket_title));
                // The balance is turned into text by joining it to an empty string before it fills
                // the format resource, so a balance of 5 is passed as "5".
                String contentString = String.format(getString(R.string.extract_ticket_content), "" + UserManager.getInstance().getCashTicket());
                ticket_content.setText(contentString);
                ticket_desc.setText(getString(R.string.extract_ticket_desc));
            }else if(key_ticket_vip.equals(type)){
                title.setText(getString(R.string.extract_vip_ticket_title));
                String contentString = String.format(getString(R.string.extract_vip_ticket_content), "" + UserManager.getInstance().getVipCashTicket());
                ticket_content.setText(contentString);
                ticket_desc.setText(getString(R.string.extract_vip_ticket_desc));
            }
        }

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                extract();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request still held in the field when the page is destroyed.
        if (extractCashcall != null)
            extractCashcall.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void extract() {
        // Only an empty field is rejected here; the count is trimmed when sent but never parsed as
        // a number on this side.
        if (TextUtils.isEmpty(number.getText())) {
            ToastUtils.show(this, "请输入兑换券个数", Toast.LENGTH_SHORT);
            return;
        }


        number.getText().toString();
        extractCashcall = ApiClient.getInstance().api.buyProp(UserManager.getInstance().getYid(),type, number.getText().toString().trim());
        extractCashcall.enqueue(new ResponseCallback() {

            @Override
            public void OnSucceed(String result) {
                // A null or empty reply body falls through silently, with no toast and the page
                // left open.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject response = new JSONObject(result);
                        int code = response.optInt("code");
                        String message = response.optString("message");
                        // optInt gives 0 when "code" is missing, so such a reply takes the else
                        // branch and shows the message, which optString gives as "" when absent;
                        // codes 1 and -9999 are both handled as success.
                        if (code == 1 || code == -9999) {
                            // User info is refreshed before the page closes, so the balance held
                            // by UserManager can pick up the redemption.
                            UserManager.getInstance().refreshUserInfo(true);
                            ToastUtils.show(AppBoxExtractTicketActivity.this, getString(R.string.extract_success), Toast.LENGTH_SHORT);
                            number.setText("");
                            finish();
                        } else
                            ToastUtils.show(AppBoxExtractTicketActivity.this, message, Toast.LENGTH_SHORT);

                    } catch (JSONException e) {
                        ToastUtils.show(AppBoxExtractTicketActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT);
                    }
                }
            }

            @Override
            public void OnFailed(int code, String message) {
                // The failure code and message passed in are ignored; the same fixed text is shown
                // for every failure.
                ToastUtils.show(AppBoxExtractTicketActivity.this, "unknown mistake", Toast.LENGTH_SHORT);
            }
        });
    }


    @Override
    protected String getPageId() {
        return "AppBoxExtractTicketActivity";
    }
}
