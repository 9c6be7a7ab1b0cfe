/*
 * Checks that EndlessRecyclerOnScrollListener asks for page 2 when a 20-row list is scrolled to
 * its end, and for page 3 after the list grows to 40 rows and reaches its end again. The
 * RecyclerView has fixed 100 px rows and is measured and laid out by hand at 400×500, so it
 * scrolls without being attached to a window.
 */
package com.cyralia.onepulse.listeners;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerOnScrollListenerTest {

    /**
     * The count the adapter reports. It is a field so that the test can grow it to 40 before
     * notifying the insert.
     */
    private int rows = 20;

    @Test
    public void asksForTheNextPageEachTimeTheGrownListReachesItsEnd() {
        final List<Integer> pages = new ArrayList<>();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        LinearLayoutManager layoutManager = new LinearLayoutManager(list.getContext());
        list.setLayoutManager(layoutManager);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // Rows are 100 px tall, so five fill the 500 px list and 20 rows span 2000 px.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return rows;
            }
        };
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                pages.add(page);
            }
        });
        // Measured and laid out by hand because the list has no window to do it.
        layOut(list);
        // After 300 px the visible rows are 3 to 7 of 20, far from the end, so no page is
        // requested.
        list.scrollBy(0, 300);
        assertEquals(Arrays.<Integer>asList(), pages);

        // The 5000 px scroll stops at the end of the 20 rows. Across both scrolls, exactly one
        // request, for page 2, must be recorded.
        list.scrollBy(0, 5000);
        list.scrollBy(0, 100);
        assertEquals(Arrays.asList(2), pages);

        rows = 40;
        // Reports rows 20 to 39 as inserted and lays the list out again, so the next scroll sees
        // 40 rows.
        adapter.notifyItemRangeInserted(20, 20);
        layOut(list);
        list.scrollBy(0, 5000);
        // The page number continues from 2 to 3 rather than restarting.
        assertEquals(Arrays.asList(2, 3), pages);
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 500);
    }
}
