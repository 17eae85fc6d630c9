package c.l.a.homemall.ui.activity;

import IxdaLor.ApiClient;
import IxdaLor.HomeMallAdapter;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商城专区页：按卡片或横幅给的专区参数从服务器取商品列表，用 HomeMallAdapter 显示
 */
public class BusnessAreaActivity extends AppBoxBaseActivity {

    private HomeMallAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litemall_list);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String productName = getIntent().getStringExtra("product_name");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeMallAdapter(this);
        recyclerView.setAdapter(adapter);

        JSONObject data = new JSONObject();
        try {
            data.put("yid", UserManager.getInstance().getYid());
            data.put("user_id", UserManager.getInstance().getUserId());
            data.put("product_name", productName);
            data.put("from", getIntent().getStringExtra("from"));
            Serializable params = getIntent().getSerializableExtra("params");
            if (params instanceof Map) {
                data.put("params", new JSONObject((Map) params));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data.toString());
        ApiClient.getInstance().setProductName(productName).api.getBusnessAreaGoods(body).enqueue(new ResponseCallback() {
            @Override
            public void OnSucceed(String text) {
                try {
                    JSONObject result = new JSONObject(text);
                    if (result.getInt("code") != 1) {
                        return;
                    }
                    JSONObject dataObj = result.getJSONObject("data");
                    JSONArray list = dataObj.getJSONArray("list");
                    ArrayList<LiteMallRecyclerViewData2> items = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        LiteMallRecyclerViewData2 item = LiteMallRecyclerViewData2.fromJSON(list.getJSONObject(i));
                        if (item != null) {
                            item.trace_id = dataObj.optString("trace_id");
                            items.add(item);
                        }
                    }
                    adapter.setItems(items);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFailed(int status, String error) {
                ToastUtils.show(BusnessAreaActivity.this, getString(R.string.no_errow_network), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_busness_area";
    }
}
