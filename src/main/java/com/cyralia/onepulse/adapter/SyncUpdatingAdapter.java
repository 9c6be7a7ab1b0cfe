package com.cyralia.onepulse.adapter;

/**
 * An adapter whose data changes run one at a time: a change starts with awaitIfNeeded, which
 * waits while another thread's change is in flight, and ends with countDown. A thread never waits
 * for its own change, so a change left open (no countDown) blocks no later call on that thread.
 */
public abstract class SyncUpdatingAdapter extends BaseRecyclerAdapter {

    private final Object lock = new Object();
    private Thread changing;

    public void awaitIfNeeded() {
        synchronized (lock) {
            Thread current = Thread.currentThread();
            while (changing != null && changing != current && changing.isAlive()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    current.interrupt();
                    return;
                }
            }
            changing = current;
        }
    }

    protected void countDown() {
        synchronized (lock) {
            changing = null;
            lock.notifyAll();
        }
    }
}
