/*
 * Checks SyncUpdatingAdapter's gate. Two calls to awaitIfNeeded on the test thread return without
 * blocking, while a call from a second thread stays blocked until countDown opens the gate.
 */
package com.cyralia.onepulse.adapter;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Test;

public class SyncUpdatingAdapterTest {

    @Test
    public void aChangeLeftOpenBlocksNoLaterCallOnItsThreadButHoldsOtherThreadsUntilCountDown() throws Exception {
        final SyncUpdatingAdapter adapter = new SyncUpdatingAdapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 0;
            }
        };
        // as ActivityFeedAdapter's constructor does, then a fragment before replacing the adapter
        adapter.awaitIfNeeded();
        adapter.awaitIfNeeded();

        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                adapter.awaitIfNeeded();
            }
        });
        other.start();
        // A 300 ms join that leaves the thread alive shows it is still held inside awaitIfNeeded.
        other.join(300);
        assertTrue(other.isAlive());
        adapter.countDown();
        // After countDown, the other thread must be released and finish within two seconds.
        other.join(2000);
        assertFalse(other.isAlive());
    }
}
