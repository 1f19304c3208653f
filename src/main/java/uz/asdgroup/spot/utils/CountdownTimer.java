/*
 * Runs a countdown by repeated posts to a TimerHandler. start() creates a CountdownTick and posts
 * it with no delay, and that tick calls onTick and onFinish, which subclasses override.
 */
package uz.asdgroup.spot.utils;

public class CountdownTimer {

    private Boolean cancelled = false;

    long millisLeft;

    long interval;

    TimerHandler handler;

    Runnable tickTask;

    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisLeft = millisInFuture;
        this.interval = countDownInterval;
        this.handler = new TimerHandler();
    }

    /**
     * Before start() this does nothing, because tickTask is only set there. After start() it
     * removes the posted tick from the handler, so the chain of ticks stops.
     */
    public void cancel() {
        if (this.handler != null && this.tickTask != null) {
            this.cancelled = true;
            this.handler.removeCallbacks(this.tickTask);
        }
    }

    public void onFinish() {
    }

    public void onStart(long time) {
    }

    public void onTick(long time) {
    }

    public CountdownTimer start() {
        onStart(this.millisLeft);
        this.cancelled = false;
        this.tickTask = new CountdownTick(this);
        this.handler.postDelayed(this.tickTask, 0L);
        return this;
    }
}
