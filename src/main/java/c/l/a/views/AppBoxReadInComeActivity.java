/*
 * Hosts an income screen in one of two modes, chosen by the "channel_type" intent extra. Without
 * the extra it shows reading-income texts and adds AppBoxReadIncomeFragment. With it, it shows
 * channel-income texts and reuses or adds AppBoxChannelIncomeFragment, passing it the channel
 * type. Either fragment reports its total back through setTotal_income. PageTag read counts are
 * reset on every resume, and reward states on destroy.
 */
package c.l.a.views;

import IxdaLor.PageTag;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import c.l.a.R;

public class AppBoxReadInComeActivity extends AppBoxBaseActivity {
    private TextView total_income;
    private ImageView img_title;
    private TextView tv_income_title;
    private String channel_type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_income_layout);
        // Null or empty selects the reading mode below.
        channel_type = getIntent().getStringExtra("channel_type");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title =(TextView) findViewById(R.id.title);
        TextView tv_article_award = (TextView) findViewById(R.id.text1);
        TextView tv_mutil_group_award = (TextView) findViewById(R.id.text2);
        total_income = (TextView) findViewById(R.id.total_income);
        tv_income_title = (TextView) findViewById(R.id.tv_income_title);
        img_title = (ImageView)findViewById(R.id.img_title);
        findViewById(R.id.goto_balance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the wallet balance screen; this activity stays on the back stack beneath
                // it.
                startActivity(new Intent(AppBoxReadInComeActivity.this, AppBoxWalletBalanceActivity.class));
            }
        });
        if(TextUtils.isEmpty(channel_type)){
            title.setText(getString(R.string.read_income));
            tv_article_award.setText("阅读资讯每30秒可获得最高1000闪电币奖励");
            tv_mutil_group_award.setText("每篇资讯最多可领奖2次,从首页进入新的资讯才能继续领奖");
            tv_mutil_group_award.setVisibility(View.VISIBLE);
            tv_income_title.setText("今日阅读总收益：");
            img_title.setImageResource(R.drawable.income_process);
            // Added only on a fresh start. After recreation the fragment manager restores the
            // existing fragment, and adding another would put a second copy in the container.
            if (savedInstanceState == null) {
            AppBoxReadIncomeFragment fragment = new AppBoxReadIncomeFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss();
            }
        }else{
            title.setText("红包收益");
            tv_article_award.setText("每30秒可获得最高1000闪电币奖励");
            // Content channels show the tiered-reward hint and game channels hide it. Any other
            // value matches no case and keeps the visibility the layout gives.
            switch (channel_type) {
                case "toutiao_news":
                case "video_group":
                case "novel":
                case "comic":
                case "wyyl":
                    tv_mutil_group_award.setVisibility(View.VISIBLE);
                    tv_mutil_group_award.setText("在第3/10/20/30/40/50/60圈时可获得额外的阶梯奖励哦~");
                    break;
                case "ssgames":
                case "fishman":
                case "emperor_legend":
                case "doudizhu":
                case "game_module":
                    tv_mutil_group_award.setVisibility(View.GONE);
                    break;
            }
            tv_income_title.setText("今日总收益：");
            img_title.setImageResource(R.drawable.income_process_new);
            // After a recreation the restored fragment is reused; it does not keep its channel
            // type, so that is set again.
            AppBoxChannelIncomeFragment fragment = (AppBoxChannelIncomeFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment == null) {
                fragment = new AppBoxChannelIncomeFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment)
                        .commitAllowingStateLoss();
            }
            fragment.setChannel_type(channel_type);
        }


    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, not only the first time it is shown.
        PageTag.resetReadCounts();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        PageTag.resetRewardStates();
    }
    public void setTotal_income(String s) {
        // Called by the hosted fragment after each load. total_income is assigned in onCreate, so
        // calls must come after that.
        total_income.setText(s);
    }
    @Override
    protected String getPageId() {
        return null;
    }
}
