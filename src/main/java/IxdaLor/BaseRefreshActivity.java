/*
 * Base screen that places subclass content inside a shared wrapper with a title bar, a back
 * button, a pull-to-refresh spinner and a status area. onCreate sets the wrapper layout, fills in
 * the title from getTitleRes, and then gives the content frame to addContent. The show*View
 * methods switch between the content frame and the status container, which holds either a
 * network-error view or a no-data view, and each also sets the spinner state. Subclasses call
 * these as loading progresses and override clickRetry to reload after an error.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;

public abstract class BaseRefreshActivity extends AppBoxBaseActivity implements View.OnClickListener{
    protected View roottview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View status_container;
    protected FrameLayout contentView;
    private View noDataContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView has to run before any findViewById, and addContent comes last so the
        // subclass gets an already resolved contentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_wrapper_layout);
        findViewById(R.id.back).setOnClickListener(this);
        roottview = findViewById(R.id.rootview);
        ((TextView) findViewById(R.id.title)).setText(getTitleRes());
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        // Gives the pull-to-refresh spinner the app's colour resource instead of the default
        // colours.
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        status_container = findViewById(R.id.status_container);
        contentView = (FrameLayout)findViewById(R.id.content_layout);
        addContent(contentView);
    }

    public int getNoDataViewRes(){
        return R.layout.base_no_data_layout;
    }

    /**
     * Hides the content and the error view and stops the spinner.
     */
    protected void showNoDataView(){
        contentView.setVisibility(View.GONE);
        status_container.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(false);
        findViewById(R.id.network_view).setVisibility(View.GONE);
        RelativeLayout mNoDataView = (RelativeLayout) findViewById(R.id.no_data_view);
        mNoDataView.setVisibility(View.VISIBLE);
        // The no-data layout is inflated only once and kept in noDataContent, so repeated calls do
        // not add more children to the container.
        if (noDataContent == null) {
            // It is inflated with a null parent and then added by hand, so the container's default
            // layout params apply.
            noDataContent = LayoutInflater.from(this).inflate(getNoDataViewRes(), null);
            mNoDataView.addView(noDataContent);
        }
    }

    /**
     * Each call sets a new click listener on the whole status container, replacing the one before.
     * A tap anywhere there calls clickRetry.
     */
    protected void showErrorView(){
        contentView.setVisibility(View.GONE);
        status_container.setVisibility(View.VISIBLE);
        findViewById(R.id.network_view).setVisibility(View.VISIBLE);
        findViewById(R.id.no_data_view).setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        status_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickRetry();
            }
        });
    }

    /**
     * 需要具体的Activity重写
     */
    public void clickRetry(){

    }

    /**
     * Shows the content frame, hides the status container and stops the spinner. The error and
     * no-data subviews keep their visibility, but they are hidden together with the container.
     */
    protected void showNormalView(){
        contentView.setVisibility(View.VISIBLE);
        status_container.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * The spinner keeps running while the content is hidden, and both status subviews are cleared,
     * so only the loading state shows.
     */
    protected void showLoadingView(){
        contentView.setVisibility(View.GONE);
        status_container.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setRefreshing(true);
        findViewById(R.id.network_view).setVisibility(View.GONE);
        findViewById(R.id.no_data_view).setVisibility(View.GONE);
    }

    /**
     * Lets a subclass turn pull-to-refresh off, for example while the content cannot be reloaded.
     */
    public void refreshViewEnableInActivity(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public abstract int getTitleRes();
    public abstract void addContent(FrameLayout frameLayout);

    @Override
    public void onClick(View view) {
        // Handles only the back button, which closes the activity. Clicks from other views
        // registered with this listener do nothing here.
        if (view.getId() == R.id.back) {
            finish();
        }
    }

}
