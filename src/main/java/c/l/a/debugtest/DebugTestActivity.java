/*
 * A debug screen that lists two hard-coded entries in a three-column grid. Tapping any entry fires
 * the same implicit intent with a fixed article URI, whichever entry it is. The back view finishes
 * the activity. Clicks on the cancel_login view that reach this activity's own listener either log
 * out a logged-in user and close the screen, or open the login screen. The inner adapter reads the
 * activity's items list directly.
 */
package c.l.a.debugtest;

import IxdaLor.UserManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import c.l.a.R;
import c.l.a.views.AppBoxBaseActivity;
import c.l.a.views.AppBoxLoginActivity;

import java.util.ArrayList;
import java.util.List;

public class DebugTestActivity extends AppBoxBaseActivity implements View.OnClickListener {
    private Handler handler = new Handler();

    private RecyclerView recyclerView;
    private List<Item> items;

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_test_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyvlerview);
        GridLayoutManager gridlayoutManager = new GridLayoutManager(this, 3);
        gridlayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridlayoutManager);
        if(items == null) {
            items = new ArrayList<Item>();
        }
        Item item = new Item();
        item.title = "今日头条信息流";
        item.key = "key_open_jrtt_app";
        items.add(item);

        Item item1 = new Item();
        item1.title = "爱奇艺信息流";
        item1.key = "key_open_aqy_app";
        items.add(item1);

        recyclerView.setAdapter(new ItemListAdapter());

        ((TextView) findViewById(R.id.title)).setText("test demo");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel_login view is handled; any other id passed to this listener does
        // nothing.
        if (v.getId() == R.id.cancel_login) {
            if (UserManager.getInstance().isLoggedIn()) {
                UserManager.getInstance().logout(true);
                finish();
            } else {
                startActivity(AppBoxLoginActivity.newIntent(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public ItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
        }
    }

    class ItemListAdapter extends RecyclerView.Adapter {

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflating against the parent with attachToRoot set to false gives the row the grid's
            // layout params while leaving attachment to RecyclerView.
            View view = LayoutInflater.from(DebugTestActivity.this).inflate(R.layout.test_list_item, parent, false);
            ItemViewHolder viewHolder = new ItemViewHolder(view);
            return viewHolder;
        }

        public void bindItemViewHolder(ItemViewHolder holder, int position) {
            final Item item = items.get(position);
            holder.nameView.setText(item.title);
            // A fresh listener is set on every bind. It replaces the listener from the holder's
            // previous position when rows are recycled.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries only data, so the system picks a handler from the URI.
                    // startActivity throws ActivityNotFoundException if nothing matches.
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("qnreading://article_detail?nm=NEW2017112002119300"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows nothing until items exists.
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
            bindItemViewHolder((ItemViewHolder) holder, position);
        }
    }

    /**
     * One grid entry: title is the text shown in the row, and key is a label kept alongside it.
     */
    static class Item {
        public String title;
        public String key;
    }
}
