/*
 * Wraps a pull-down drawer with a dimming shape behind it and a two-column grid of three status
 * tiles inside. Drawer events arrive here both through the open and close listeners and through
 * this class, registered as the drawer's StateListener. Each event is passed on to the single
 * optional outer listener and also drives the dimming view's visibility and alpha. Opening the
 * drawer rebinds every tile, so its description is read fresh from the plugin and power-saving
 * managers, and reports an open event. Drag positions become an alpha ratio using the handle
 * travel worked out in onFinishInflate.
 */
package c.l.a.views.customviews;

import IxdaLor.PluginManager2;
import IxdaLor.PowerSavingManager;
import IxdaLor.StatsReporter;

import android.content.Context;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

public class WrapperSlidingDrawer extends RelativeLayout implements MultiSlidingDrawer.StateListener {

    private MultiSlidingDrawer multiSlidingDrawer;
    private View shapeview;
    /**
     * Travel used to scale drag positions to alpha; it stays -1 until onFinishInflate sets it.
     */
    private float mHandleTop = -1;
    /**
     * Previous drag position, kept to tell which way the drag is going.
     */
    private float lastMoveValue = 0;
    private MultiSlidingDrawer.StateListener stateListener;
    private RecyclerView recyclerView;
    private List<ItemData> mData = new ArrayList<>();
    private RecyclerViewAdapter recyclerViewAdapter;
    private static final String key_running_app = "key_running_app";
    private static final String key_power_time = "key_power_time";
    private static final String key_clear_bg_process = "key_clear_bg_process";



    public WrapperSlidingDrawer(Context context) {
        this(context, null);

    }

    public WrapperSlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.slide_down_layout, this);
        multiSlidingDrawer = (MultiSlidingDrawer) findViewById(R.id.drawer);
        shapeview = findViewById(R.id.shape);
        // Tapping the dimmed area closes the drawer with animation; the close callback then hides
        // the shape.
        shapeview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                multiSlidingDrawer.animateClose();
            }
        });
        multiSlidingDrawer.setOnDrawerOpenListener(new MultiSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                WrapperSlidingDrawer.this.onDrawerOpened();
            }
        });
        multiSlidingDrawer.setOnDrawerCloseListener(new MultiSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                WrapperSlidingDrawer.this.onDrawerClosed();
            }
        });
        // Registering this view as the state listener is what routes drag and animation-start
        // callbacks through scrollMove and the startAnimate methods here.
        multiSlidingDrawer.setStateListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyvlerview);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext() , 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The list is filled before the adapter is created and attached, so the grid starts with
        // all three tiles.
        initData();
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Adds the three tiles in a fixed order; each key later picks which manager supplies the
     * tile's description in onBindViewHolder.
     */
    private void initData() {
        ItemData item1 = new ItemData();
        item1.name = getContext().getString(R.string.running_app);
        item1.key = key_running_app;
        item1.iconRes = R.drawable.image_app;
        mData.add(item1);
        ItemData item2 = new ItemData();
        item2.name = getContext().getString(R.string.power_time);
        item2.key = key_power_time;
        item2.iconRes = R.drawable.image_pow;
        mData.add(item2);
        ItemData item3 = new ItemData();
        item3.name = getContext().getString(R.string.clear_bg_process);
        item3.key = key_clear_bg_process;
        item3.iconRes = R.drawable.image_clean;
        mData.add(item3);
    }

    public void closeSlidingDrawerView() {
        multiSlidingDrawer.animateClose();
    }

    public boolean isOpened() {
        return multiSlidingDrawer.isOpened();
    }

    @Override
    public void onDrawerClosed() {
        if (stateListener != null) {
            stateListener.onDrawerClosed();
        }
        shapeview.setVisibility(GONE);
        shapeview.setAlpha(0);
    }

    @Override
    public void onDrawerOpened() {
        if (stateListener != null) {
            stateListener.onDrawerOpened();
        }
        shapeview.setVisibility(VISIBLE);
        shapeview.setAlpha(1);
        // Rebinding refreshes the counts shown on every tile each time the drawer opens; the null
        // check covers a call before init has created the adapter.
        if(recyclerViewAdapter!=null){
            recyclerViewAdapter.notifyDataSetChanged();
        }
        StatsReporter.reportLabelEvent("home_slid_drawer", "open", null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int tem1 = getContext().getResources().getDimensionPixelOffset(R.dimen.sliding_view_size);
        int tem2 = getContext().getResources().getDimensionPixelOffset(R.dimen.pull_down_btn_size);
        // The handle's travel is the sliding view size minus the pull-down button size, both in
        // pixels; with 300 and 60 it is 240.
        mHandleTop = tem1 - tem2;

    }

    @Override
    public void scrollMove(float moveposition) {
        shapeview.setVisibility(VISIBLE);
        float value = 0;
        // A zero travel would divide by zero, so the shape is made transparent and zero is passed
        // on instead.
        if (mHandleTop == 0) {
            shapeview.setAlpha(0);
            value = 0;
        } else {
            // Alpha is the drag position as a share of the travel; position 120 over travel 240
            // gives 0.5.
            value = moveposition / mHandleTop;
            shapeview.setAlpha(value);
        }

        // A position larger than the last one flips the sign, so in that case the outer listener
        // gets -0.5 and can tell the drag direction.
        if (moveposition > lastMoveValue) {
            value = -value;
        }

        lastMoveValue = moveposition;

        if (stateListener != null) {
            stateListener.scrollMove(value);
        }



    }

    /**
     * Only one outer listener is held; a later call replaces it, and null turns forwarding off.
     */
    public void setStateListener(MultiSlidingDrawer.StateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void startAnimateClose() {
        if (stateListener != null) {
            stateListener.startAnimateClose();
        }
    }

    @Override
    public void startAnimateOpen() {
        if (stateListener != null) {
            stateListener.startAnimateOpen();
        }
    }


    static class ItemData {
        public String name;
        public String key;
        public int iconRes;
        public String desc;

    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        TextView desc;
        View rootView;


        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.name);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            rootView = itemView.findViewById(R.id.root);
            desc = (TextView)itemView.findViewById(R.id.desc);
        }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Name and icon come from the list; the description is read live from a manager chosen
            // by the item key, and a key matching none leaves the text unchanged.
            ItemData item = mData.get(position);
            holder.name.setText(item.name);
            holder.icon.setImageResource(item.iconRes);
            if(key_running_app.equals(item.key)){
                try {
                    List<String> pluginnames = PluginManager2.getInstance().getPluginNames();
                    // A null plugin list counts as zero apps.
                    int size = pluginnames == null? 0 : pluginnames.size();
                    holder.desc.setText(size + "个应用");
                } catch (RemoteException e) {
                    // If the plugin manager call fails, a zero count is shown instead of a blank
                    // or stale description.
                    e.printStackTrace();
                    holder.desc.setText("０个应用");
                }

            } else if(key_power_time.equals(item.key)){
                String[] todayDisplay = PowerSavingManager.getInstance().getTodayPowerSavingInfo();
                // This needs getTodayPowerSavingInfo to return at least two elements; index 1 is shown
                // with an hours suffix.
                holder.desc.setText(todayDisplay[1] + "小时");

            }else if(key_clear_bg_process.equals(item.key)){
                // Shows today's count from the power-saving manager with a count suffix.
                holder.desc.setText(PowerSavingManager.getInstance().getTodayCount() + "个");
            }


        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because the RecyclerView adds the item view itself.
            View	view	= LayoutInflater.from(getContext()).inflate(R.layout.sliding_drawer_list_item, parent, false);
            return new ViewHolder(view);
        }

    }
}
