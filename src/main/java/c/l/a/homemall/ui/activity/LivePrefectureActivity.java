package c.l.a.homemall.ui.activity;

import IxdaLor.ApiClient;
import IxdaLor.LiveHomeAdapter;
import IxdaLor.ResponseCallback;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.views.AppBoxBaseActivity;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播专区页：从服务器取直播间列表，用 LiveHomeAdapter 显示
 */
public class LivePrefectureActivity extends AppBoxBaseActivity {

    private final ArrayList<LiteMallRecyclerViewData2> dataList = new ArrayList<>();
    private LiveHomeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litemall_list);
        ((TextView) findViewById(R.id.title)).setText(R.string.live_prefecture_title);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String productName = getIntent().getStringExtra("product_name");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LiveHomeAdapter(this, dataList);
        adapter.setProductName(productName);
        recyclerView.setAdapter(adapter);

        JSONObject data = new JSONObject();
        try {
            data.put("yid", UserManager.getInstance().getYid());
            data.put("user_id", UserManager.getInstance().getUserId());
            data.put("product_name", productName);
            data.put("rec_trace_id", getIntent().getStringExtra("rec_trace_id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data.toString());
        ApiClient.getInstance().setProductName(productName).api.getLivePrefectureList(body).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String text) {
                try {
                    JSONObject result = new JSONObject(text);
                    if (result.getInt("code") != 1) {
                        return;
                    }
                    JSONObject dataObj = result.getJSONObject("data");
                    JSONArray list = dataObj.getJSONArray("list");
                    dataList.clear();
                    for (int i = 0; i < list.length(); i++) {
                        LiteMallRecyclerViewData2 item = LiteMallRecyclerViewData2.fromJSON(list.getJSONObject(i));
                        if (item != null) {
                            item.trace_id = dataObj.optString("trace_id");
                            dataList.add(item);
                        }
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int status, String error) {
                ToastUtils.show(LivePrefectureActivity.this, getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_live_prefecture";
    }
}
