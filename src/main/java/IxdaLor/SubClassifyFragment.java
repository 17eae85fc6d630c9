/*
 * Shows the apps of one AppDataItem in a five-column grid. setData must be called before the view
 * is created, because onViewCreated is the only place that reads the item and hands its superApks
 * to ClassifyAdapter. A later setData call does not change the shown list. Scroll state changes
 * are forwarded to ImageLoader2.
 */
package IxdaLor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c.l.a.R;

import java.util.ArrayList;
import java.util.List;

public class SubClassifyFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private ClassifyAdapter adapter;

    /**
     * Read only in onViewCreated. A null value leaves the adapter without data.
     */
    private AppDataItem data;

    public void setData(AppDataItem data) {
        this.data = data;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_sub_classify_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.classify_content);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);


        // This five-column grid replaces the linear manager set just above and is the layout
        // manager that stays in use. The spacing passed to GridSpaceDecoration is a raw 50.
        GridLayoutManager manager = new GridLayoutManager(getContext(),5);
        manager.setAutoMeasureEnabled(true);
        manager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new GridSpaceDecoration(5, 50, false));

        adapter = new ClassifyAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Each scroll state change, such as idle or dragging, is reported to the image
                // loader with the current context.
                ImageLoader2.setScrollState(getContext(),newState);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<AppDataItem> subClassifies = new ArrayList<>();
        if (data != null) {
            subClassifies.add(data);
        }
        // The list holds at most the one item, so its superApks become the adapter's data.
        if (subClassifies.size() > 0) {
            adapter.setData(subClassifies.get(0).superApks);
            adapter.notifyDataSetChanged();
        }
    }
}
