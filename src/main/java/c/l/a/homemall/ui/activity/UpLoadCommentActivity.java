package c.l.a.homemall.ui.activity;

import IxdaLor.ApiClient;
import IxdaLor.ImageLoader2;
import IxdaLor.ResponseCallback;
import IxdaLor.ToastUtils;
import IxdaLor.UserManager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 写评价页：显示订单的商品图和评价可得的佣金，提交评价内容
 */
public class UpLoadCommentActivity extends AppBoxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_comment);
        final String orderId = getIntent().getStringExtra("order_id");
        ((TextView) findViewById(R.id.title)).setText(R.string.litemall_upload_comment_title);
        ImageLoader2.loadImage((ImageView) findViewById(R.id.goods_img), getIntent().getStringExtra("imgUrl"), R.drawable.litemall_imageview_holder_big);
        ((TextView) findViewById(R.id.rebate_count_tv)).setText("写评价可得¥" + getIntent().getDoubleExtra("yongjin", 0));
        final EditText contentView = (EditText) findViewById(R.id.content);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentView.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(UpLoadCommentActivity.this, "请输入评价内容", Toast.LENGTH_SHORT);
                    return;
                }
                JSONObject data = new JSONObject();
                try {
                    data.put("yid", UserManager.getInstance().getYid());
                    data.put("user_id", UserManager.getInstance().getUserId());
                    data.put("order_id", orderId);
                    data.put("content", content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data.toString());
                ApiClient.getInstance().api.uploadComment(body).enqueue(new ResponseCallback() {
                    @Override
                    public void OnSucceed(String text) {
                        try {
                            JSONObject result = new JSONObject(text);
                            if (result.getInt("code") == 1) {
                                ToastUtils.show(UpLoadCommentActivity.this, "评价成功", Toast.LENGTH_SHORT);
                                finish();
                            } else {
                                ToastUtils.show(UpLoadCommentActivity.this, result.optString("msg"), Toast.LENGTH_SHORT);
                            }
                        } catch (Exception e) {
                            ToastUtils.show(UpLoadCommentActivity.this, "评价失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void OnFailed(int status, String error) {
                        ToastUtils.show(UpLoadCommentActivity.this, "评价失败", Toast.LENGTH_SHORT);
                    }
                });
            }
        });
    }

    @Override
    protected String getPageId() {
        return "p_litemall_upload_comment";
    }
}
