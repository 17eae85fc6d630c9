package IxdaLor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The feed lists' load more: a list that settles with its footer in view asks for the next page,
 * and a failed page shows the retry footer, which loads again only when tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {

    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private final int[] loads = new int[2];

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new LoadMoreAdapter(activity, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        adapter.setOnLoadMoreListener(new LoadMoreAdapter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads[0]++;
            }

            @Override
            public void onRetry() {
                loads[1]++;
            }
        });
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView, new FrameLayout.LayoutParams(480, 800));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void settle() {
        recyclerView.getLayoutManager().onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        recyclerView.smoothScrollBy(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settlingAtTheFooterLoadsTheNextPageOnce() {
        assertEquals(4, adapter.getItemCount());
        settle();
        assertEquals(1, loads[0]);

        // While that page loads, settling again asks for nothing more.
        settle();
        assertEquals(1, loads[0]);

        adapter.resetLoadingState();
        settle();
        assertEquals(2, loads[0]);
    }

    @Test
    public void failedPageShowsRetryFooterThatReloadsOnTap() {
        adapter.showLoadFailed();
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals(0, loads[0]);

        View footer = recyclerView.getLayoutManager().findViewByPosition(adapter.getItemCount() - 1);
        assertEquals("加载失败，点击重试", ((TextView) footer).getText().toString());
        footer.performClick();
        assertEquals(1, loads[1]);
    }
}
