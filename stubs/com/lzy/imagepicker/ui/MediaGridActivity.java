// Part of the stand-in for the ImagePicker library: a grid of the device's media (from the media
// store), in which the user taps up to a limit of items and confirms; the picked items go back to
// the caller.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

abstract class MediaGridActivity extends Activity {

    private final List<String> paths = new ArrayList<>();
    private final ArrayList<ImageItem> picked = new ArrayList<>();
    private int limit;
    private Button confirm;

    /** Where the media are listed. */
    abstract Uri mediaUri();

    /** The most items the user may pick. */
    abstract int limit(Intent intent);

    /** Hands the picked items back. */
    abstract void deliver(ArrayList<ImageItem> items);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = Math.max(1, limit(getIntent()));
        loadPaths();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final MediaAdapter adapter = new MediaAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = find(paths.get(position));
                if (item != null) {
                    picked.remove(item);
                } else if (picked.size() < limit) {
                    item = new ImageItem();
                    item.path = paths.get(position);
                    picked.add(item);
                }
                updateConfirm();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        confirm = new Button(this);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliver(picked);
                finish();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        updateConfirm();
    }

    private void loadPaths() {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(mediaUri(), new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private ImageItem find(String path) {
        for (ImageItem item : picked) {
            if (item.path.equals(path)) {
                return item;
            }
        }
        return null;
    }

    private void updateConfirm() {
        confirm.setText("完成(" + picked.size() + "/" + limit + ")");
        confirm.setEnabled(!picked.isEmpty());
    }

    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MediaGridActivity.this);
                int size = parent.getWidth() / 3;
                imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, size > 0 ? size : 300));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String path = paths.get(position);
            Glide.with(MediaGridActivity.this).load(new File(path)).into(imageView);
            boolean selected = find(path) != null;
            imageView.setPadding(selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0, selected ? 8 : 0);
            imageView.setBackgroundColor(selected ? Color.parseColor("#1E88E5") : Color.TRANSPARENT);
            return imageView;
        }
    }
}
