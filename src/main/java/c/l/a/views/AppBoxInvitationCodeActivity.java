/*
 * Lets the user type an invitation code and redeem it through
 * RedPacketManager.openRedPacketDirect. The field is prefilled from AppConfig2.invitationCode when
 * that is set. On success the stored code is cleared, user info is refreshed and a red packet
 * dialog is shown; closing the dialog finishes the screen. isLoading blocks repeat requests, and
 * the pending call is cancelled in onDestroy.
 */
package c.l.a.views;

import IxdaLor.AppConfig2;
import IxdaLor.PopupHelper;
import IxdaLor.RedPacketManager;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class AppBoxInvitationCodeActivity extends AppBoxBaseActivity {

    private TextView action;
    private EditText invitation_code;

    /**
     * Kept so onDestroy can cancel a request still in flight when the screen closes.
     */
    private Call<ResponseBody> extractCashcall;
    /**
     * Set when a request starts and cleared in both callbacks, so taps during a request are
     * ignored.
     */
    private boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitation_code_layout);
        action = (TextView) findViewById(R.id.action);
        invitation_code = (EditText) findViewById(R.id.invitation_code);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                extract();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.invitation_code));

        // Places the cursor after the prefilled code.
        if(!TextUtils.isEmpty(AppConfig2.invitationCode)) {
            invitation_code.setText(AppConfig2.invitationCode);
            invitation_code.setSelection(invitation_code.getText().length());
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (extractCashcall != null) {
            extractCashcall.cancel();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void extract() {
        // An empty field shows the hint text as a toast; this check runs before the loading guard.
        if (TextUtils.isEmpty(invitation_code.getText())) {
            ToastUtils.show(this, getString(R.string.invitation_code_hint), Toast.LENGTH_SHORT);
            return;
        }
        if (isLoading) {
            return;
        }
        invitation_code.getText().toString();
        isLoading = true;
        extractCashcall = RedPacketManager.getInstance().openRedPacketDirect(invitation_code.getText().toString(),
                new RedPacketManager.OpenPacketCallback() {
                    @Override
                    public void onSucceed(double totalMoney, String userName, long at15Questions, long currentProgress, int packetCount, int packetType, long maxNeedQuestions, boolean isLimited) {
                        isLoading = false;
                        // Cleared after a successful redemption so the code is not prefilled
                        // again.
                        AppConfig2.invitationCode = "";
                        UserManager.getInstance().refreshUserInfo(false);
                        Dialog dialog = PopupHelper.showOpenRedPacketDialog(AppBoxInvitationCodeActivity.this, totalMoney, "", getString(R.string.invitation_code_redpacket_text), 1L, currentProgress, packetCount);
                        // The screen finishes only when the dialog is dismissed; if no dialog is
                        // returned, the activity stays open.
                        if (dialog != null) {
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    dialogInterface.dismiss();
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Resetting the flag allows a retry; the server's error text is shown as
                        // is.
                        isLoading = false;
                        ToastUtils.show(AppBoxInvitationCodeActivity.this, error, Toast.LENGTH_SHORT);
                    }
                });
    }

    @Override
    protected String getPageId() {
        return "p_user_code";
    }
}
