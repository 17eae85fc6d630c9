/*
 * Shows the details of one withdrawal, found by the "id" intent extra. onCreate binds the views
 * and calls getDetail. On success, getDetail's callback copies the server's data object into the
 * fields and calls updateView, which turns the status code and channel into an icon, labels and
 * visible rows. A failed request or a non-1 code swaps the scroll view for the no-data layout, and
 * tapping that layout calls getDetail again. onClick also sends the underlined error text to the
 * withdraw screen and the support row to a customer-service conversation.
 */
package c.l.a.views;

import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

import android.graphics.Paint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBoxWithdrawDetailActivity extends AppBoxBaseActivity implements View.OnClickListener {
	private ImageView img_status;
	private TextView tv_status,tv_message,tv_channel,tv_amount,tv_start_time,
			tv_finish_time,tv_finish_time_title,tv_hint,tv_error_message;
	private RelativeLayout layout_no_data;
	private LinearLayout lay_finish_time;
	private ScrollView scrollView;
	private LinearLayout lay_hint;
	private LinearLayout lay_startMQ;
	/**
	 * Read once in onCreate and passed unchanged to every getDetail request, including retries.
	 */
	private String id;

	/**
	 * This field and the six below are written only in getDetail's success branch and read only by
	 * updateView.
	 */
	private double amount;
	private String channel;
	private String l_status_message;
	private int l_status;
	private String extract_time;
	private String finished_time;
	private String error_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_detail);
		id = getIntent().getStringExtra("id");

		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(this);
		title.setText("提现详情");

		img_status = (ImageView) findViewById(R.id.img_status);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_channel = (TextView) findViewById(R.id.tv_channel);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_finish_time = (TextView) findViewById(R.id.tv_finish_time);
		lay_finish_time = (LinearLayout) findViewById(R.id.lay_finish_time);
		lay_hint = (LinearLayout) findViewById(R.id.lay_hint);
		tv_finish_time_title = (TextView) findViewById(R.id.tv_finish_time_title);

		scrollView = (ScrollView) findViewById(R.id.lay_main);
		layout_no_data = (RelativeLayout) findViewById(R.id.layout_no_data);
		layout_no_data.setOnClickListener(this);

		tv_error_message = (TextView) findViewById(R.id.tv_error_message);
		tv_error_message.setOnClickListener(this);
		// The underline and main color make the error text look like a link; onClick opens the
		// withdraw screen when it is tapped.
		Paint paint = tv_error_message.getPaint();
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setColor(getResources().getColor(R.color.appbox_main_color));

		tv_hint = (TextView) findViewById(R.id.tv_hint);

		lay_startMQ = (LinearLayout) findViewById(R.id.lay_startMQ);
		lay_startMQ.setOnClickListener(this);
		// Called last because the response callback writes to the view fields bound above.
		getDetail();
	}
	private void getDetail() {
		ApiClient.getInstance().api.getWithdrawDetail(id).enqueue(new ResponseCallback() {
			@Override
			public void OnSucceed(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optInt gives 0 when "code" is missing, so a reply without a code takes the
					// no-data branch.
					int code = jsonObject.optInt("code");
					String message = jsonObject.optString("message");
					if (code == 1) {
						layout_no_data.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
						JSONObject data = jsonObject.optJSONObject("data");
						// The opt getters do not throw on missing keys: a missing amount becomes
						// NaN and a missing string becomes "", so updateView still runs.
						amount = data.optDouble("amount");
						channel = data.optString("channel");
						l_status_message = data.optString("l_status_message");
						l_status = data.optInt("l_status");
						extract_time = data.optString("extract_time");
						finished_time = data.optString("finished_time");
						error_msg = data.optString("error_msg");
						updateView();
					} else {
						layout_no_data.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
						if(StringUtils.isNotBlank(message)){
							ToastUtils.show(AppBoxWithdrawDetailActivity.this,message, Toast.LENGTH_LONG);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnFailed(int code, String detail_message) {
				layout_no_data.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
			}
		});
	}
	private void updateView() {
		// Each case sets only the views it changes, so a view a case does not touch keeps the
		// layout default or the value from an earlier call. An unknown status changes none of the
		// status views.
		switch (l_status) {
			case 1:
				//等待审核
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_checking));
				tv_status.setText("提现审核中");
				lay_finish_time.setVisibility(View.GONE);
				tv_message.setVisibility(View.GONE);
				break;
			case 2:
				//审核通过。打款中
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_sending));
				tv_status.setText("提现打款中");
				lay_finish_time.setVisibility(View.GONE);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(l_status_message);
				break;
			case 3:
				//微信
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_get));
				tv_status.setText("提现已领取");
				lay_finish_time.setVisibility(View.VISIBLE);
				tv_finish_time.setText(finished_time);
				tv_message.setVisibility(View.GONE);
				break;
			case 4:
				//提现被退回
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_back));
				tv_status.setText("提现被退回");
				lay_finish_time.setVisibility(View.VISIBLE);
				tv_finish_time_title.setText("被退回");
				tv_finish_time.setText(finished_time);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(l_status_message);
				break;
			case 5:
				//提现已到账
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_ok));
				tv_status.setText("提现已到账");
				lay_finish_time.setVisibility(View.VISIBLE);
				tv_finish_time.setText(finished_time);
				tv_message.setVisibility(View.GONE);
				break;
			// Statuses 6 and 8 share one failure display.
			case 6:
			case 8:
				//提现失败
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_failed));
				tv_status.setText("提现失败");
				// The finish-time row appears only when finished_time is not blank, and its title
				// is relabelled for this case.
				if(StringUtils.isNotBlank(finished_time)) {
					lay_finish_time.setVisibility(View.VISIBLE);
					tv_finish_time_title.setText("退款时间");
					tv_finish_time.setText(finished_time);
				}else{
					lay_finish_time.setVisibility(View.GONE);
				}

				// A non-blank error_msg replaces the plain message with the tappable error text
				// and reveals the support row. No other case makes lay_startMQ visible.
				if(StringUtils.isNotBlank(error_msg)){
					tv_message.setVisibility(View.GONE);
					tv_error_message.setVisibility(View.VISIBLE);
					tv_error_message.setText(error_msg);
					lay_startMQ.setVisibility(View.VISIBLE);
				}else {
					tv_message.setVisibility(View.VISIBLE);
					tv_error_message.setVisibility(View.GONE);
					tv_message.setText(l_status_message);
				}
				break;
			case 7:
				//已发放
				img_status.setImageDrawable(getResources().getDrawable(R.drawable.ic_withdraw_send));
				tv_status.setText("提现已发放");
				lay_finish_time.setVisibility(View.VISIBLE);
				tv_finish_time.setText(finished_time);
				tv_message.setVisibility(View.VISIBLE);
				tv_message.setText(l_status_message);
				break;
			default:
				break;
		}
		if("yzh_wechat".equals(channel)){
			lay_hint.setVisibility(View.GONE);
			tv_hint.setText(Html.fromHtml("申请提现后，您可以到<font color='#878EF6'>微信</font>-><font color='#878EF6'>服务通知</font>中领取您提现的金额。超过24小时未领取将会被微信退回"));
		}else{
			lay_hint.setVisibility(View.GONE);
		}

		// Substrings are checked in order and the first match wins. For example, "yzh_wechat" gets
		// the WeChat label. A channel that matches none leaves tv_channel as it was.
		if(StringUtils.isNotBlank(channel)) {
			if (channel.contains("wechat")) {
				tv_channel.setText("提现到微信");
			} else if (channel.contains("alipay")) {
				tv_channel.setText("提现到支付宝");
			} else if (channel.contains("qq")) {
				tv_channel.setText("提现到QQ");
			} else if (channel.contains("phone")) {
				tv_channel.setText("提现到话费");
			}
		}
		// %s prints the double through Double.toString, so 10 shows as "10.0元" and 0.3 as "0.3元".
		tv_amount.setText(String.format("%s元",amount));
		tv_start_time.setText(extract_time);
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.tv_error_message:
				//跳转提现界面
				AppBoxWithdrawActivityNew1.startWithDrawActivity(AppBoxWithdrawDetailActivity.this, "withdraw_detail");
				break;
			// Lets the user retry after a failed load.
			case R.id.layout_no_data:
				getDetail();
				break;
			case R.id.lay_startMQ:
				//打开客服
				startActivity(new Intent(AppBoxWithdrawDetailActivity.this, MQConversationActivity.class)
						.putExtra(MQConversationActivity.GROUP_ID, "YOUR_MQ_APP_KEY"));

				break;

		}
	}

	@Override
	protected String getPageId() {
		return "p_withdraw_detail";
	}

}
