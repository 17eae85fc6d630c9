/*
 * Builds the vertical list of app sections for the bottom half of the aggregation page from
 * AppListManager's subarea map. loadItems walks the map and, for each subarea it keeps, adds a
 * title row and then an app-grid row, both made by createItem or createExpandableItem. It then
 * passes the rebuilt list to one BottomAdapter and refreshes it. A reward guide row can be placed
 * at the head of the same list by addUseNumberGuide and taken out again by removeUseNumberGuide,
 * so those two methods and loadItems all edit the shared items list.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;
import c.l.a.model.SuperApk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AggregationBottomFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    /**
     * Shared row list. loadItems clears and refills it, and the guide methods insert into or
     * remove from it. The adapter is handed this same instance.
     */
    private List<AppDataItem> items = new ArrayList<>();
    private BottomAdapter adapter;
    /**
     * Reused guide row. Keeping one instance lets items.contains detect that it is already
     * present, so the guide is never inserted twice.
     */
    private AppDataItem useNumberGuideItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_aggregation_bottom_layout, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadItems(false);
    }

    /**
     * Rebuilds every row from the current subarea map and notifies the adapter once at the end.
     */
    public void loadItems(boolean updateApkContent) {
        if (items != null) {
            items.clear();
        }

        Map<String, AppSubarea> subareaMap = AppListManager.getInstance().getSubareaMap();
        Iterator<Map.Entry<String, AppSubarea>> it = subareaMap.entrySet().iterator();
        // Running row counter stored in each item's minLines. The first section row gets 0. The
        // guide row is not counted, so when the guide is present, the row with 0 sits at list
        // position 1.
        int minLines = -1;

        // Passes false because the single notifyDataSetChanged at the end of this method covers
        // the guide row too.
        addUseNumberGuide(false);

        while (it.hasNext()) {
            Map.Entry<String, AppSubarea> entry = it.next();
            String key = entry.getKey();

            // This key never produces rows here.
            if ("common_app_list".equals(key)) {
                continue;
            }

            // The recent-use section appears only when the home app list is non-empty. Otherwise
            // it adds no rows at all.
            if ("last_use_app_list".equals(key)) {
                List<SuperApk> lastUseAppList = AppListManager.getInstance().getHomeAppList();  // 最近常用列表
                if (lastUseAppList != null && lastUseAppList.size() > 0) {
                    AppSubarea subarea = entry.getValue();

                    AppDataItem item = createItem(key, subarea);
                    item.rightShowText = getString(R.string.last_use_app_more_text);
                    item.minLines = ++minLines;
                    items.add(item);

                    item = createExpandableItem(key, subarea);
                    item.minLines = ++minLines;
                    // Replaces the list that createExpandableItem filled from the subarea. The
                    // grid therefore shows the recent apps, with no add_more entry.
                    item.superApks = lastUseAppList;
                    items.add(item);
                }
            } else {
                AppSubarea subarea = entry.getValue();
                AppDataItem item;
                // Applet category titles use view type 5. AppTypeAdapterFactory inflates type 5
                // with the second title layout. Every other title uses type 1.
                if (key.contains("category_applets")) {
                    item = new AppDataItem();
                    item.key = key;
                    item.editEnable = subarea.isEditable();
                    item.viewType = 5;
                    item.iconUrl = subarea.getImgUrl();
                    item.name = subarea.getName();
                    if (item.editEnable && (AppListManager.isStarList(key) || AppListManager.isPracticalList(key))) {
                        item.rightShowText = getString(R.string.app_edit_text);
                    }
                    item.minLines = ++minLines;
                    items.add(item);
                } else {
                    item = createItem(key, subarea);
                    item.minLines = ++minLines;
                    items.add(item);
                }
                // Every kept subarea, titled either way, is followed by its grid row.
                item = createExpandableItem(key, subarea);
                item.minLines = ++minLines;
                items.add(item);
            }
        }
        // The adapter is created once. Later calls attach it to a recreated view if needed, hand it
        // the rebuilt list and notify.
        if (adapter == null) {
            adapter = new BottomAdapter();
        }
        // After the view is recreated, the RecyclerView is new and needs the existing adapter
        // attached again.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * 创建一个标题性质的item
     *
     * @param key     是这个标题的id
     * @param subarea 小分区参数
     */
    private AppDataItem createItem(String key, AppSubarea subarea) {
        AppDataItem item = new AppDataItem();
        item.key = key;
        item.editEnable = subarea.isEditable();
        item.viewType = 1;
        item.iconUrl = subarea.getImgUrl();
        item.name = subarea.getName();
        // Only editable star or practical lists get the edit label on their title.
        if (item.editEnable && (AppListManager.isStarList(key) || AppListManager.isPracticalList(key))) {
            item.rightShowText = getString(R.string.app_edit_text);
        }
        return item;
    }

    /**
     * 创建应用列表item
     *
     * @param key     key
     * @param subarea 小分区参数
     */
    private AppDataItem createExpandableItem(String key, AppSubarea subarea) {
        AppDataItem item = new AppDataItem();
        item.key = key;
        item.editEnable = subarea.isEditable();

        item.iconUrl = subarea.getImgUrl();
        item.rightShowText = getString(R.string.app_edit_text);
        item.oneLineNum = subarea.getMaxRanks();
        item.maxLines = subarea.getMaxLines();
        // Fewer than 5 per row selects big icons and type 2. AppTypeAdapterFactory builds type 2
        // as a 4-column GridHolder. Otherwise type 3 is used.
        if (item.oneLineNum < 5) {
            item.useBigIcon = true;
            item.viewType = 2;
        } else {
            item.viewType = 3;
        }
        item.name = subarea.getName();

        if (item.superApks == null) {
            item.superApks = new ArrayList<>();
        }

        if (subarea.getAppList() != null) {
            item.superApks.addAll(subarea.getAppList());
        }

        // 可编辑且未满的分区末尾增加 add_more 条目
        if (item.editEnable && !AppListManager.isSuggestList(key) && !AppListManager.isAppletCategory(key)
                && (item.superApks == null ? 0 : item.superApks.size()) < item.maxLines * item.oneLineNum) {

            // Placeholder app whose name marks the add slot. For example, with maxLines 2, 5 per
            // row and 9 apps, 9 < 10, so this becomes the tenth cell. With 10 apps, nothing is
            // added.
            SuperApk apk = new SuperApk();
            apk.setAppName("add_more");
            item.superApks.add(apk);
        }

        return item;
    }

    /**
     * Ignored until onCreateView has created the RecyclerView.
     */
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the bound views on return without rebuilding the rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only when reward info exists with a non-empty rewardId. A useNumber below 6 puts the
     * guide at position 0. Otherwise the guide is removed. The notify flag lets loadItems skip an
     * extra refresh.
     */
    public void addUseNumberGuide(boolean notify) {
        if (ReadTimeManager.rewardInfo != null && !TextUtils.isEmpty(ReadTimeManager.rewardInfo.rewardId)) {
            if (ReadTimeManager.rewardInfo.useNumber < 6) {
                if (useNumberGuideItem == null) {
                    useNumberGuideItem = new AppDataItem();
                    useNumberGuideItem.key = "app_use_number_guide";
                    useNumberGuideItem.viewType = 6;
                }
                if (items.contains(useNumberGuideItem)) {
                    return;
                }
                if (items != null) {
                    items.add(0, useNumberGuideItem);
                }
                if (adapter != null && notify) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                removeUseNumberGuide();
            }
        }
    }

    /**
     * Repeats the useNumber check so that direct callers also remove the guide only at 6 or more.
     * Its refresh does not depend on a notify flag.
     */
    public void removeUseNumberGuide() {
        if (ReadTimeManager.rewardInfo != null && ReadTimeManager.rewardInfo.useNumber >= 6)
            if (!TextUtils.isEmpty(ReadTimeManager.rewardInfo.rewardId) && useNumberGuideItem != null && items.contains(useNumberGuideItem)) {
                items.remove(useNumberGuideItem);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
    }
}
