/*
 * Keeps display settings for countdowns shown in text views and starts one timer per view. Setters
 * fill shared fields and return the builder for chaining. start(TextView) turns the stored end
 * time, in seconds, into milliseconds left and passes the builder itself to a TextCountdown, which
 * reads intro, finishTextColor and timeUtils from it while it runs. Timers are stored per view, so
 * clearTimer can cancel the one last started on a view.
 */
package uz.asdgroup.spot.utils;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CountdownBuilder {

    private ImageView icon;

    String finishText;

    private int activeTextColor;

    int finishTextColor;

    private long remainingTime;

    String intro;

    private int position = 0;

    /**
     * Keyed by view. Starting on a view that already has an entry replaces that entry.
     */
    private HashMap<TextView, CountdownTimer> timers = new HashMap<>();

    DateHelper timeUtils = DateHelper.getInstance(null);

    /**
     * Cancels the view's timer but leaves its map entry in place. A view with no timer is a no-op.
     */
    public CountdownBuilder clearTimer(TextView textView) {
        CountdownTimer countdownTimer = this.timers.get(textView);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        return this;
    }

    public CountdownBuilder setActiveTextColor(int activeTextColor) {
        this.activeTextColor = activeTextColor;
        return this;
    }

    public CountdownBuilder setFinishText(String finishText) {
        this.finishText = finishText;
        return this;
    }

    public CountdownBuilder setFinishTextColor(int finishTextColor) {
        this.finishTextColor = finishTextColor;
        return this;
    }

    public CountdownBuilder setIco(ImageView imageView) {
        this.icon = imageView;
        return this;
    }

    public CountdownBuilder setIntro(String intro) {
        this.intro = intro;
        return this;
    }

    public CountdownBuilder setPosition(int position) {
        this.position = position;
        return this;
    }

    public CountdownBuilder setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
        return this;
    }

    public CountdownBuilder start(TextView textView) {
        // remainingTime is treated as an end point in seconds, not a duration: an end of 1000 at
        // current time 940 gives 60 s, so 60000 ms. An end time already past gives a negative
        // count, and the first tick then finishes at once.
        long millis = TimeUnit.SECONDS.toMillis(this.remainingTime - DateHelper.getCurrentTimeInSeconds());
        textView.setTextColor(this.activeTextColor);
        // Ticks every 1000 ms. start() posts the first tick with no delay, so the text is filled
        // right away.
        this.timers.put(textView, new TextCountdown(this, millis, 1000L, textView).start());
        return this;
    }
}
