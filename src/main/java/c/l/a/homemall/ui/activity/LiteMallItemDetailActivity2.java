package c.l.a.homemall.ui.activity;

import IxdaLor.ImageLoader2;
import IxdaLor.ProductCommentFragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.homemall.entity.LiteMallGoods;
import c.l.a.homemall.entity.LiteMallRecyclerViewData2;
import c.l.a.views.AppBoxBaseActivity;

/**
 * 商品详情页：显示列表给的商品（名称、图片、价格）和商品评论
 */
public class LiteMallItemDetailActivity2 extends AppBoxBaseActivity {

    public static void startItemDetailDetailActivity(Context context, LiteMallGoods goods, LiteMallRecyclerViewData2 data) {
        Intent intent = new Intent(context, LiteMallItemDetailActivity2.class);
        intent.putExtra("id", String.valueOf(goods.getId()));
        intent.putExtra("name", goods.getName());
        intent.putExtra("goods", goods);
        intent.putExtra("is_lite_mall_page", true);
        intent.putExtra("rec_trace_id", data.trace_id);
        intent.putExtra("product_name", data.getProduct_name());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_litemall_item_detail);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("name"));
        ((TextView) findViewById(R.id.goods_name)).setText(getIntent().getStringExtra("name"));
        LiteMallGoods goods = (LiteMallGoods) getIntent().getSerializableExtra("goods");
        if (goods != null) {
            ((TextView) findViewById(R.id.goods_price)).setText("￥" + goods.getPdd_min_group_price());
            ImageLoader2.loadImage((ImageView) findViewById(R.id.goods_img), goods.getPicUrl(), R.drawable.litemall_imageview_holder_big);
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (savedInstanceState == null) {
            ProductCommentFragment comments = new ProductCommentFragment();
            Bundle args = new Bundle();
            args.putString("product_name", getIntent().getStringExtra("product_name"));
            comments.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.comment_container, comments).commit();
        }
    }

    @Override
    protected String getPageId() {
        return "p_litemall_item_detail";
    }
}
