/*
 * Runs one step of a CountdownTimer on its handler. It reports the time left, lowers it by the
 * interval and posts itself again, or calls onFinish once the time left is zero or below.
 */
package uz.asdgroup.spot.utils;

class CountdownTick implements Runnable {

    final CountdownTimer timer;

    CountdownTick(CountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        if (this.timer.millisLeft <= 0) {
            this.timer.onFinish();
            return;
        }
        this.timer.onTick(this.timer.millisLeft);
        // With 2500 ms left and a 1000 ms interval, ticks report 2500, 1500 and 500, and the next
        // run sees -500 and finishes.
        this.timer.millisLeft -= this.timer.interval;
        // Reschedule itself for the next tick
        this.timer.handler.removeCallbacks(this.timer.tickTask);
        this.timer.handler.postDelayed(this.timer.tickTask, this.timer.interval);
    }
}
