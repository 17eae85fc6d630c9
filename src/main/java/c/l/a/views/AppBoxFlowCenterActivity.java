/*
 * Shows the traffic center: after the content view is laid out it requests the user's traffic
 * stats, and on success refreshUI picks one of three layouts. Which layout appears depends on the
 * account type and monthly charge held in UserManager, not on values in the response; the response
 * only supplies the numbers shown. The request is held in responseBodyCall, so a reload or
 * onDestroy can cancel the call still in flight. Retrying after an error and every resume after
 * the first both call loadData again.
 */
package c.l.a.views;

import IxdaLor.ApiClient;
import IxdaLor.BaseRefreshActivity;
import IxdaLor.ResponseCallback;
import IxdaLor.StatsReporter;
import IxdaLor.UserManager;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 流量中心页面
 */

public class AppBoxFlowCenterActivity extends BaseRefreshActivity{

    // 已开通微信免流量时显示
    private View wx_free_flow_opened;
    // 未开通微信免流量时显示
    private View wx_free_flow_no_open;
    /**
     * The last request sent, kept so that a new load or onDestroy can cancel it.
     */
    Call<ResponseBody> responseBodyCall;

    private void loadData() {
        showLoadingView();
        // Cancels the previous request before a new one starts, so only the latest response
        // updates the views.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }

        responseBodyCall = ApiClient.getInstance().api
                .queryTraffic(UserManager.getInstance().getYid());

        responseBodyCall.enqueue(new ResponseCallback() {
            @Override
            public void OnFailed(int errorcode, String errormsg) {
                showErrorView();
            }

            @Override
            public void OnSucceed(String res) {
                refreshViewEnableInActivity(false);

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // optJSONObject returns null for a missing or non-object data value, and that
                    // case shows the error view.
                    JSONObject data = jsonObject.optJSONObject("data");
                    // If data is absent the error view is shown so the user can retry.
                    if (data != null) {
                        data.optDouble("traffic_balance");
                        data.optDouble("month_traffic_charge");
                        double total_traffic_use = data.optDouble("total_traffic_use");
                        double beat_percent = data.optDouble("beat_percent");
                        double beat_amount = data.optDouble("beat_amount");

                        // Numbers are shown through plain string concatenation, so a total of 12.5
                        // is shown as 12.5M and a percent of 80.0 as 80.0%.
                        refreshUI(total_traffic_use + "M",
                                beat_percent + "%",
                                beat_amount + "");
                    } else {
                        showErrorView();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorView();
                }
            }
        });
    }

    private void refreshUI(String totalTrafficUse, String beatPercent, String beatAmount) {
        showNormalView();
        // Only the account type free_flow counts, and the monthly charge then decides between the
        // opened view and the not-yet-open view.
        boolean isWxFreeFlowAccount = "free_flow".equals(UserManager.getInstance().getAccountType());
        // A charge above 0 shows the saved traffic and the comparison text; the string resource is
        // filled with percent and amount and then read as HTML.
        if (isWxFreeFlowAccount && UserManager.getInstance().getMonthTrafficCharge() > 0) {
            wx_free_flow_no_open.setVisibility(View.GONE);
            wx_free_flow_opened.setVisibility(View.VISIBLE);
            TextView save_traffic_number = (TextView) findViewById(R.id.save_traffic_number);
            save_traffic_number.setText(totalTrafficUse);
            TextView save_traffic_text_des = (TextView) findViewById(R.id.save_traffic_text_des);
            String content = getString(R.string.save_traffic_desc, beatPercent, beatAmount);
            save_traffic_text_des.setText(Html.fromHtml(content));

        } else if (isWxFreeFlowAccount && UserManager.getInstance().getMonthTrafficCharge() == 0) {
            // With charge exactly 0 the not-open view shows a link to AppBoxBindWXActivity, whose
            // success path stores a new charge that is read on the next resume.
            wx_free_flow_no_open.setVisibility(View.VISIBLE);
            wx_free_flow_opened.setVisibility(View.GONE);
            findViewById(R.id.go_open_wx_free_flow_text).setVisibility(View.VISIBLE);
            findViewById(R.id.go_open_wx_free_flow_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(AppBoxFlowCenterActivity.this, AppBoxBindWXActivity.class);
                    startActivity(mIntent);
                }
            });

        } else {
            // Any other account type, or a negative charge, shows the not-open view without the
            // link.
            wx_free_flow_no_open.setVisibility(View.VISIBLE);
            wx_free_flow_opened.setVisibility(View.GONE);
            findViewById(R.id.go_open_wx_free_flow_text).setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitleRes() {
        return R.string.flow_center;
    }

    @Override
    protected String getPageId() {
        return "mobile_data_center";
    }

    @Override
    public void addContent(FrameLayout container) {
        // The stats request is posted to run after the content view is attached, so the view
        // fields set just above are in place before refreshUI uses them.
        View contentView = LayoutInflater.from(this).inflate(R.layout.flow_center_activity_layout, null);
        container.addView(contentView);
        wx_free_flow_opened = findViewById(R.id.wx_free_flow_opened);
        wx_free_flow_no_open = findViewById(R.id.wx_free_flow_no_open);
        findViewById(R.id.user_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent webIntent = new Intent(AppBoxFlowCenterActivity.this, UniversalWebViewActivity.class);
                webIntent.putExtra("url", getString(R.string.free_flow_useragreement_url));
                webIntent.putExtra("key_title", getString(R.string.bind_wx_page_user_agreement2));
                startActivity(webIntent);
            }
        });
        findViewById(R.id.bug_flow_package).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.reportLabelEvent("buy_more_click", null, null);
                Toast.makeText(AppBoxFlowCenterActivity.this, "该功能尚未开通", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.view_flow_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent=new Intent(AppBoxFlowCenterActivity.this,UniversalWebViewActivity.class);
                mIntent.putExtra("url","http://static.appbox.example/networkoperator.html");
                mIntent.putExtra("key_title","流量详单");
                startActivity(mIntent);
            }
        });
        contentView.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    /**
     * The base class handles the retry first, then the data is requested again.
     */
    @Override
    public void clickRetry() {
        super.clickRetry();
        loadData();
    }

    /**
     * The first load comes from the post in addContent, so the first resume must not load a second
     * time.
     */
    private boolean isFirstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, for example on return from the bind page, reload so the layout reflects
        // the values it stored.
        if (!isFirstResume) {
            loadData();
        }
        isFirstResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a pending callback from updating views after the activity has been destroyed.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
    }
}
