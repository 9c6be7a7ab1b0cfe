package com.cyralia.onepulse.utils;

import java.util.TimerTask;

/**
 * Counts down a length of time, calling onTick every interval and onFinish at the end, both on a
 * background thread. It can be paused and resumed; start always runs the full length again.
 */
public abstract class Timer {

    private final long interval;
    private final long duration;
    private java.util.Timer timer;
    private long endTime;
    private long remaining = -1;

    public Timer(long interval, long duration) {
        this.interval = interval;
        this.duration = duration;
    }

    protected abstract void onTick();

    protected abstract void onFinish();

    public synchronized void start() {
        cancel();
        run(duration);
    }

    public synchronized void cancel() {
        stop();
        remaining = -1;
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    /**
     * Keeps the time left; resume goes on from there.
     */
    public synchronized void pause() {
        if (timer != null) {
            stop();
            remaining = Math.max(0, endTime - System.currentTimeMillis());
        }
    }

    /**
     * Does nothing unless the timer was paused.
     */
    public synchronized void resume() {
        if (timer == null && remaining >= 0) {
            run(remaining);
            remaining = -1;
        }
    }

    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void run(long length) {
        final java.util.Timer own = new java.util.Timer("Timer", true);
        timer = own;
        endTime = System.currentTimeMillis() + length;
        own.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                onTick();
            }
        }, interval, interval);
        own.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (Timer.this) {
                    if (timer != own) {
                        return;
                    }
                    stop();
                }
                onFinish();
            }
        }, length);
    }
}
