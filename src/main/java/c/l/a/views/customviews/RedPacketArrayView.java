/*
 * A non-scrolling RecyclerView grid that shows a row of red packets parsed from a JSON array and
 * marks each one as done, current or pending against a one-based current position. setData stores
 * that position, can switch the grid from 6 to 12 columns, parses the items and installs a fresh
 * adapter. When isOpenRedPacket is true and the current item is bound, its tag plays an opening
 * animation, and 1800 ms later a shared Handler advances the position, clears the flag and rebinds
 * every item; detaching the view cancels that pending step.
 */
package c.l.a.views.customviews;

import IxdaLor.ResourceRepairer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedPacketArrayView extends RecyclerView {
    public RedPacketArrayView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public RedPacketArrayView(Context context) {
        this(context, null);
    }

    private void init() {
        // Nested scrolling is turned off and focus is disabled, so the grid neither scrolls inside
        // a scrolling parent nor takes focus.
        setNestedScrollingEnabled(false);
        setHasFixedSize(true);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Six columns is the default; setData with fullScreen set replaces this manager with a
        // 12-column one.
        GridLayoutManager gm = new GridLayoutManager(getContext(), 6);
        gm.setAutoMeasureEnabled(true);
        gm.setSmoothScrollbarEnabled(true);
        setLayoutManager(gm);
    }

    private class RecyclerViewAdapter extends
            Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The drawables are cleared around inflation and restored in finally whenever they
            // were obtained. If anything inside the try throws, the drawables are restored first,
            // and then the item layout is inflated again outside the guard.
            ResourceRepairer.repairResources(parent.getContext());
            Object re = null;
            try {
                re = ResourceRepairer.clearPreloadedDrawables(parent.getContext().getResources());

                return new ViewHolder(LayoutInflater.from
                        (
                                parent.getContext()
                        ).inflate(R.layout.redpacket_array_item_layout, parent, false
                        )
                );
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (re != null) {
                    ResourceRepairer.restorePreloadedDrawables(parent.getContext().getResources(), re);
                }
            }

            return new ViewHolder(LayoutInflater.from
                    (
                            parent.getContext()
                    ).inflate(R.layout.redpacket_array_item_layout, parent, false
                    )
            );
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ItemData id = mDatas.get(position);
            ResourceRepairer.repairResources(holder.itemView.getContext());
            Object r = null;
            try {
                r = ResourceRepairer.clearPreloadedDrawables(holder.itemView.getContext().getResources());
                // Any other type, including a missing one, leaves the icon unchanged, so a
                // recycled holder keeps its earlier icon.
                switch (id.type) {
                    case "A":
                        holder.icon.setImageResource(R.drawable.repacket_l);
                        break;
                    case "B":
                        holder.icon.setImageResource(R.drawable.repacket_m);
                        break;
                    case "C":
                        holder.icon.setImageResource(R.drawable.repacket_h);
                        break;
                    case "D":
                        holder.icon.setImageResource(R.drawable.repacket_t);
                        break;
                }

                // Item indexes are zero-based and the current position is one-based. With current
                // 3, indexes 0 and 1 show as done, index 2 is current, and index 3 and above are
                // pending.
                if (mCurrentRedPacketIndex == id.index + 1) {

                    if (!isOpenRedPacket) {
                        holder.tag.setImageResource(R.drawable.repacket_current);
                    } else {


                        holder.tag.setImageResource(R.drawable.redpacket_array_status_admin);
                        // The cast works only because redpacket_array_status_admin is used as an
                        // animation-list drawable.
                        AnimationDrawable anim = (AnimationDrawable) holder.tag
                                .getDrawable();
                        anim.start();

                        // Rebinding the current item, for example after notifyDataSetChanged,
                        // would otherwise queue a second advance; clearing first keeps only one
                        // pending step.
                        handler.removeCallbacksAndMessages(null);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The next item becomes current with the flag cleared, so it shows
                                // the plain current tag and does not animate again until the
                                // caller sets isOpenRedPacket.
                                mCurrentRedPacketIndex++;
                                isOpenRedPacket = false;
                                notifyDataSetChanged();
                            }
                        }, 1800);

                    }
                } else if (mCurrentRedPacketIndex > id.index + 1) {
                    holder.tag.setImageResource(R.drawable.repacket_ok);
                } else {
                    holder.tag.setImageResource(R.drawable.repacket_unfinished);
                }

                // Connector colours, with current 3: index 0 gets line_2 on both sides, index 1
                // (the item just before current) gets line_2 then line_1, and index 2 onward gets
                // line_1 on both sides.
                if (mCurrentRedPacketIndex - 1 == id.index + 1) {
                    holder.line1.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_2));
                    holder.line2.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_1));
                } else if (id.index + 1 < mCurrentRedPacketIndex) {
                    holder.line1.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_2));
                    holder.line2.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_2));
                } else {
                    holder.line1.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_1));
                    holder.line2.setBackgroundColor(holder.itemView.getResources().getColor(R.color.redpacket_array_line_1));
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (r != null) {
                    ResourceRepairer.restorePreloadedDrawables(holder.itemView.getContext().getResources(), r);
                }
            }

        }


        @Override
        public int getItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        View line1;
        View line2;
        ImageView tag;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            tag = (ImageView) itemView.findViewById(R.id.new_tag);
            line1 = itemView.findViewById(R.id.line1);
            line2 = itemView.findViewById(R.id.line2);
        }
    }


    /**
     * setData clears and refills this list in place; the adapter reads it directly by position.
     */
    private List<ItemData> mDatas = new ArrayList<>();

    /**
     * type chooses the icon, and index is the JSON "index" value that is compared with the current
     * position, not the item's place in the list.
     */
    class ItemData {
        String type;
        int index;
    }

    private int mCurrentRedPacketIndex = 0;

    public void setData(String data, int current) {
        setData(data, current, false);
    }

    /**
     * When fullScreen is false, the layout manager already set stays in place, so an earlier
     * 12-column grid is kept. If data is not a JSON array, the list stays empty because it is
     * cleared before parsing. If an element is not an object, the null it yields throws and is
     * caught, which keeps only the items parsed before it. Missing keys give an empty type and
     * index 0.
     */
    public void setData(String data, int current, boolean fullScreen) {
        mCurrentRedPacketIndex = current;
        if (fullScreen) {
            GridLayoutManager gm = new GridLayoutManager(getContext(), 12);
            gm.setAutoMeasureEnabled(true);
            gm.setSmoothScrollbarEnabled(true);
            setLayoutManager(gm);
        }
        try {
            mDatas.clear();
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                ItemData id = new ItemData();
                id.type = jsonObject.optString("type");
                id.index = jsonObject.optInt("index");
                mDatas.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new adapter is set on every call, so every item is rebound with the new data and
        // position.
        setAdapter(new RecyclerViewAdapter());
    }

    /**
     * Read only while the current item is being bound, so it should be set before setData or
     * before a rebind for the opening animation to play.
     */
    public boolean isOpenRedPacket = false;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * view.
     */
    private Handler handler = new Handler();

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops any pending advance so that it cannot change the position or rebind after the view
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

}
