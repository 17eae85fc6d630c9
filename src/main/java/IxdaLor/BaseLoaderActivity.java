/*
 * Base activity for screens that load one page of data through a BaseListLoader and switch between
 * a content area, a no-data view and a no-network view inside a SwipeRefreshLayout. onCreate
 * builds the shared layout and asks the subclass for the content view, the loader and an optional
 * no-data view. It also registers itself as the result callback of any loader it creates. The
 * first onResume calls loadData, which hides all three views and starts the loader. The loader
 * reports back through loadNormal, loadPullDown or loadPullUp, which pick the view to show, and a
 * pull gesture goes through onRefresh to loadDataPullDown.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import c.l.a.R;
import c.l.a.views.AppShareBaseActivity;
import c.l.a.views.customviews.CustomTitleView;

/**
 * 加载数据类型Activity的基类，比如下拉刷新列表
 */
public abstract class BaseLoaderActivity extends AppShareBaseActivity implements DataResultCallback, SwipeRefreshLayout
        .OnRefreshListener, View.OnClickListener {
    /**
     * Read once in onCreate, so a subclass must assign it before calling super.onCreate for it to
     * reach the title bar.
     */
    public String title;
    public BaseListLoader dataLoader;//数据加载器
    public BaseRecyclerAdapter adapter;

    public CustomTitleView titleBar;//title布局

    private SwipeRefreshLayout swipeRefreshLayout;

    private FrameLayout contentView;//内容窗口，基类中会动态add内容窗口的布局

    //自定义无数据界面，避免设置内容时出现不同的样式
    protected ViewGroup noDataView;

    //自定义无网络界面，避免设置内容时出现不同的样式
    protected View networkView;

    private View shapeView;//阴影区域，只有部分界面显示

    /**
     * Set from shouldLoadData during onCreate; when false, onResume never starts the first load.
     */
    private boolean needLoad = true;//默认加载数据 如果在子类重写shouldLoadData方法，并设置是否加载数据
    protected boolean showShape = false;//默认不显示阴影区域
    /**
     * Cleared on the first resume, so later resumes do not reload.
     */
    protected boolean firstResume = true;//第一次调用resume方法

    private static final String TAG = "aha";//TAG

    //如果在该方法中，需要设置是否加载数据，则调用该方法，并进行设置
    public boolean shouldLoadData() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flag = getWindow().getDecorView().getSystemUiVisibility();
        // Clears the fullscreen, hide-navigation, layout-stable, layout-fullscreen and
        // immersive-sticky flags while keeping any other visibility flags already set.
        int flat = flag & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_FULLSCREEN & ~View
                .SYSTEM_UI_FLAG_LAYOUT_STABLE & ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION & ~View
                .SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flat);
        setContentView(R.layout.base_loader_activity_layout);//设置layout
        titleBar = (CustomTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(title);//设置title名称

        shapeView = findViewById(R.id.shape);
        if (showShape) {
            shapeView.setVisibility(View.VISIBLE);
        }


        contentView = (FrameLayout) findViewById(R.id.content);
        View contentLayout = createContentView();
        if (contentLayout == null) {
            // A content view is required; a null return aborts creation with an exception.
            throw new RuntimeException("content view not is null!");
        }
        contentView.addView(contentLayout);

        //初始化SwipeRefreshLayout刷新控件
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        //创建数据加载器，子类需实现createDataLoader方法
        if (dataLoader == null) {
            dataLoader = createDataLoader();
            if (dataLoader != null) {
                dataLoader.addDataResultCall(this);
            }
        }
        needLoad = shouldLoadData();


        //设置无数据界面布局
        noDataView = (ViewGroup) findViewById(R.id.no_data_view);
        View noDataLayout = getNoDataView();
        // A null no-data view falls back to the default layout; either way the view fills the
        // no-data container.
        if (noDataLayout == null) {
            RelativeLayout.LayoutParams noDataLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            noDataView.addView(LayoutInflater.from(this).inflate(R.layout.base_no_data_layout, null),
                    noDataLayoutParams);
        } else {
            RelativeLayout.LayoutParams noDataLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            noDataView.addView(noDataLayout, noDataLayoutParams);
        }

        //设置无网络界面布局
        networkView = findViewById(R.id.network_view);
        // Tapping the no-network view retries through onClick.
        networkView.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!needLoad) {
            return;
        }
        //第一次进入loadData
        if (firstResume) {
            firstResume = false;
            loadData();
        }
    }


    protected void loadData() {
        if (dataLoader == null) {
            return;
        }
        //加载状态3：正在加载
        if (dataLoader.getLoadState() == BaseListLoader.LOAD_STATE_LOADING) {
            return;
        }
        if (!dataLoader.isEmpty(this.getPageId()))//不为null，为上次缓存的数据
        {
            return;
        }

        // Marked as loading before the request, so a second call, such as a quick retry tap, stops
        // at the guard above.
        dataLoader.setLoadState(BaseListLoader.LOAD_STATE_LOADING);
        swipeRefreshLayout.setRefreshing(true);
        //将所有界面状态都隐藏
        setViewVisibility(networkView, false);
        setViewVisibility(contentView, false);
        setViewVisibility(noDataView, false);

        dataLoader.loadData(null);
    }

    protected void setViewVisibility(View view, boolean isVisibility) {
        if (view != null) {
            view.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dataLoader != null) {
            dataLoader.cancel();
        }
    }


    @Override
    public void onClick(View v) {
        // Both ids go through loadData and its guards, so a retry while cached data exists does
        // nothing.
        if (v.getId() == R.id.network_view) {
            loadData();
        } else if (v.getId() == R.id.no_data_view) {
            loadData();
        }
    }

    private void showContentView() {
        swipeRefreshLayout.setRefreshing(false);
        //显示内容界面
        swipeRefreshLayout.setEnabled(false);//禁止刷新
        setViewVisibility(networkView, false);
        setViewVisibility(contentView, true);
        setViewVisibility(noDataView, false);

    }


    @Override
    public void loadNormal(boolean isSuccess, int responseCount, Object param) {
        if (dataLoader == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // Three outcomes: failure with no items shows the no-network view, success with no items
        // shows the no-data view, and anything else shows content; for example isSuccess=false
        // with responseCount=3 still takes the content branch.
        if (responseCount == 0 && !isSuccess) {
            //没有网络
            //显示无网络界面
            setViewVisibility(networkView, true);
            //隐藏内容界面
            setViewVisibility(contentView, false);
            setViewVisibility(noDataView, false);
            swipeRefreshLayout.setRefreshing(false);
        } else if (isSuccess && responseCount == 0) {
            //显示无数据界面
            setViewVisibility(networkView, false);
            setViewVisibility(contentView, false);
            setViewVisibility(noDataView, true);
            swipeRefreshLayout.setRefreshing(false);
        } else {
            showContentView();
        }
    }

    @Override
    public void loadPullDown(boolean isSuccess, int responseCount, Object param) {
        if (dataLoader == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(false);
        // A pull-down result with zero items leaves the current views as they are; only a
        // non-empty result switches to content.
        if (responseCount > 0) {
            showContentView();
        }
    }

    @Override
    public void loadPullUp(boolean isSuccess, int responseCount, Object param) {
        if (dataLoader == null) {
            return;
        }
        // Loading more only stops the spinner; which view is visible does not change.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (dataLoader == null) {
            // With no loader, the spinner that the gesture started is stopped at once.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        dataLoader.loadDataPullDown(null);
    }

    /**
     * 创建数据加载器，所有的activity继承该activity均需要实现
     */
    public abstract BaseListLoader createDataLoader();


    /**
     * 更新 显示或隐藏titlebar
     */
    public void setTitleBarVisibility(boolean isVisible) {
        if (titleBar != null) {
            titleBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 获取内容界面，子类需要实现
     */
    public abstract View createContentView();

    /**
     * 获取无数据界面，子类需要实现
     *
     * @return 如果为null，则使用默认的
     */
    public abstract View getNoDataView();
}
