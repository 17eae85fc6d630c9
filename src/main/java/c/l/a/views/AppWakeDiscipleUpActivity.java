/*
 * Shows the server's list of dormant apprentices and lets the user send each one a recall message
 * by WeChat, QQ, SMS or a copied link. Each onResume calls getRecallList. Its callback refills
 * mDatas, switches between the list layout and the empty layout, stores the share titles and URLs
 * in fields, and then rebuilds the RecyclerView adapter. Tapping a row saves currentCLickPosition
 * and opens a bottom dialog whose four entries go to onClick. Each entry shares, then reports the
 * recall for that row's apprentice_id through activateRecalling, then closes the dialog.
 */
package c.l.a.views;

import IxdaLor.ToastUtils;
import IxdaLor.StringUtils;
import IxdaLor.ResponseCallback;
import IxdaLor.ApiClient;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.wakeup.OnItemClickListener;
import c.l.a.views.wakeup.RecallData;
import c.l.a.views.wakeup.WakeUpRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 沉默徒弟列表
 */

public class AppWakeDiscipleUpActivity extends AppShareBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private View networkTag;
    private View loading_view;
    private List<RecallData> mDatas;

    private LinearLayout ll_recall_list;
    private RelativeLayout ll_recall_list_none;
    private TextView btn_recall_list_none;

    /**
     * The share texts start empty and are set only when getRecallList parses the share_url object,
     * so a share made before a successful fetch uses empty strings.
     */
    private String copy_title = "";
    private String copy_url = "";
    private String wx_title = "";
    private String wx_url = "";
    private String qq_title = "";
    private String qq_url = "";
    private String sms_group_send_desc = "";

    /**
     * Row index set by the item click listener, then read by the SMS case and by activateRecalling
     * once a dialog entry is tapped.
     */
    private int currentCLickPosition = 0;
    private AlertDialog dialog;

    /**
     * SMS URI scheme prefix; sendSMS compares the joined string against this same text to spot an
     * empty phone number.
     */
    private String uriStr = "smsto:";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_wake_up_activity);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("唤醒好友");
        findViewById(R.id.back).setOnClickListener(this);
        initView();
        initCLick();

        // Tapping the network error view, which refreshUi shows after a failed fetch, retries the
        // request.
        networkTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecallList();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The fetch runs on every resume, so the list is reloaded each time the user comes back to
        // this screen.
        getRecallList();
    }

    private void initCLick() {
        btn_recall_list_none.setOnClickListener(this);
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        WakeUpRecyclerViewAdapter adapter = new WakeUpRecyclerViewAdapter(this, mDatas);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Only non-negative adapter positions open the dialog.
                if (position >= 0) {
                    currentCLickPosition = position;
                    showDialog();
                }
            }
        });
    }

    private void getRecallList() {
        // The list is created once and the same instance is reused, so the adapter built in
        // initRecyclerView always sees the current contents.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        ApiClient.getInstance().api.getRecallApi().enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    JSONObject data = result.getJSONObject("data");
                    JSONArray jsonArray = data.getJSONArray("apprentice_list");
                    int feedCount = jsonArray.length();
                    if (feedCount >= 0 && mDatas != null) {
                        // Old rows are cleared before refilling, so repeated fetches, such as one
                        // per resume, do not duplicate entries.
                        mDatas.clear();
                    }
                    for (int i = 0; i < feedCount; i++) {
                        JSONObject jsonObjecChild = jsonArray.getJSONObject(i);
                        String phone_number = jsonObjecChild.optString("phone_number");
                        String wechat_nickname = jsonObjecChild.optString("wechat_nickname");
                        String apprentice_id = jsonObjecChild.optString("apprentice_id");

                        // Entries with a blank phone_number are dropped. For example, three
                        // apprentices with one empty number give two rows, and the list layout is
                        // shown.
                        if (StringUtils.isNotBlank(phone_number)) {
                            RecallData recallData = new RecallData(phone_number, wechat_nickname, apprentice_id);
                            mDatas.add(recallData);
                        }
                    }

                    if (mDatas.size() > 0) {
                        ll_recall_list_none.setVisibility(View.GONE);
                        ll_recall_list.setVisibility(View.VISIBLE);
                    } else {
                        ll_recall_list_none.setVisibility(View.VISIBLE);
                        ll_recall_list.setVisibility(View.GONE);
                    }

                    // share_url is parsed after the list is built. A missing key throws
                    // JSONException after mDatas is already filled; fields assigned before the
                    // failing key keep their new values, and the rest keep their old ones.
                    JSONObject jsonObjecShare = data.getJSONObject("share_url");
                    copy_title = jsonObjecShare.getString("copy_title");
                    copy_url = jsonObjecShare.getString("copy_url");

                    qq_title = jsonObjecShare.getString("qq_title");
                    qq_url = jsonObjecShare.getString("qq_url");

                    sms_group_send_desc = jsonObjecShare.getString("sms_group_send_desc");

                    wx_title = jsonObjecShare.getString("wx_title");
                    wx_url = jsonObjecShare.getString("wx_url");

                } catch (JSONException e) {
                    e.printStackTrace();
                    // In the exception path the list or empty layout is chosen from whatever rows
                    // were added before parsing stopped.
                    if (mDatas != null) {
                        if (mDatas.size() > 0) {
                            ll_recall_list_none.setVisibility(View.GONE);
                            ll_recall_list.setVisibility(View.VISIBLE);
                        } else {
                            ll_recall_list_none.setVisibility(View.VISIBLE);
                            ll_recall_list.setVisibility(View.GONE);
                        }
                    }
                }

                // Reached after success or a parse error alike, so a new adapter is built over
                // mDatas each time. refreshUi(true) hides the error and loading views.
                initRecyclerView();
                refreshUi(true);
            }

            @Override
            public void OnFailed(int errorCode, String errorInfo) {
                // On network failure mDatas and the adapter stay as they were, and only the error
                // view is shown.
                refreshUi(false);
            }
        });
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rl_wake_disciple_up);
        networkTag = findViewById(R.id.network_view);
        loading_view = findViewById(R.id.loading_view);
        ll_recall_list = (LinearLayout) findViewById(R.id.ll_recall_list);
        ll_recall_list_none = (RelativeLayout) findViewById(R.id.ll_recall_list_none);
        btn_recall_list_none = (TextView) findViewById(R.id.btn_recall_list_none);
    }

    @Override
    protected String getPageId() {
        return "p_task_recall";
    }

    /**
     * 激活唤醒反馈
     */
    private void activateRecalling(final int share_type) {
        // The apprentice is taken from the row saved by the last item click.
        final String apprentice_id = mDatas.get(currentCLickPosition).getApprentice_id();
        ApiClient.getInstance().api.activateRecall(apprentice_id).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String data) {
                // Only the copy-link type (4) reloads the list here; for types 1 to 3 the list is
                // reloaded by the next onResume.
                if (share_type == 4) {
                    getRecallList();
                }
            }

            @Override
            public void OnFailed(int errorCode, String errorInfo) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-state button and the back button both close the screen.
            case R.id.btn_recall_list_none:
            case R.id.back:
                finish();
                break;
            case R.id.rl_recall_share_wx:
                shareToWx(wx_url, wx_title);
                activateRecalling(1);
                dismissDialog();
                break;
            case R.id.rl_recall_share_qq:
                shareToQQ(qq_url, qq_title, "分享给你，一起来瓜分奖励呗");
                activateRecalling(2);
                dismissDialog();
                break;
            case R.id.rl_recall_share_sms:
                // The number is joined to "smsto:" to form the SENDTO URI, e.g.
                // "smsto:13800000000".
                String phone_number = mDatas.get(currentCLickPosition).getPhone_number();
                sendSMS(uriStr + phone_number);
                activateRecalling(3);
                dismissDialog();
                break;
            case R.id.rl_recall_share_copy_url:
                // Title and URL are joined with no separator before copying.
                copyShareUrl((copy_title + copy_url));
                activateRecalling(4);
                dismissDialog();
                break;
        }
    }

    private void sendSMS(final String smsString) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty number leaves only "smsto:", so a toast is shown instead of starting an
                // SMS activity.
                if (TextUtils.equals("smsto:", smsString)) {
                    ToastUtils.show(AppWakeDiscipleUpActivity.this, "无读取通讯录权限，请开启后再试", Toast.LENGTH_SHORT);
                } else {
                    Uri smsToUri = Uri.parse(smsString);
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    // The sms_body extra fills the message with the server's group send text.
                    sendIntent.putExtra("sms_body", sms_group_send_desc);
                    startActivity(sendIntent);
                }
            }
        });
    }

    private void refreshUi(boolean loadSuccess) {
        // Network callbacks can arrive after the activity is destroyed; in that case the views are
        // left alone.
        if (activityDestoried)
            return;
        networkTag.setVisibility(loadSuccess ? View.GONE : View.VISIBLE);
        loading_view.setVisibility(View.GONE);

    }

    private void showDialog() {
        // A new dialog is built on every row tap. show() is called first, so the content view set
        // below replaces the AlertDialog's own layout.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();

        try {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            Point point = new Point();
            defaultDisplay.getSize(point);
            // The dialog is as wide as the display and sits at the bottom with no dim and a
            // transparent background, so it looks like a bottom sheet.
            layoutParams.width = point.x;

            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setAttributes(layoutParams);
            View view1 = LayoutInflater.from(this).inflate(R.layout.window_recall_share, null);
            dialog.getWindow().setContentView(view1);
            dialog.getWindow().setDimAmount(0f);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable());

            RelativeLayout rl_recall_share_wx = (RelativeLayout) view1.findViewById(R.id.rl_recall_share_wx);
            RelativeLayout rl_recall_share_qq = (RelativeLayout) view1.findViewById(R.id.rl_recall_share_qq);
            RelativeLayout rl_recall_share_sms = (RelativeLayout) view1.findViewById(R.id.rl_recall_share_sms);
            RelativeLayout rl_recall_share_copy_url = (RelativeLayout) view1.findViewById(R.id.rl_recall_share_copy_url);

            // All four entries share the activity's onClick, which tells them apart by view id.
            rl_recall_share_wx.setOnClickListener(this);
            rl_recall_share_qq.setOnClickListener(this);
            rl_recall_share_sms.setOnClickListener(this);
            rl_recall_share_copy_url.setOnClickListener(this);

        } catch (Exception e) {
            // Any failure while setting up the window shows a toast; the dialog created above is
            // not dismissed here.
            ToastUtils.show(this, "数据错误 请稍后尝试", Toast.LENGTH_SHORT);

        }
    }

    private void dismissDialog() {
        try {
            // Cancels only a dialog that is still showing, then drops the reference so the next
            // showDialog starts fresh.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception ignore) {

        }
    }
}
