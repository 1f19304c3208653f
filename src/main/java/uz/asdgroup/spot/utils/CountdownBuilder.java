package uz.asdgroup.spot.utils;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Fluent setup for countdown labels. Each TextView gets its own timer, kept in timers so that
 * clearTimer can cancel it later.
 */
public class CountdownBuilder {

    private ImageView icon;

    String finishText;

    private int activeTextColor;

    int finishTextColor;

    private long remainingTime;

    String intro;

    private int position = 0;

    private HashMap<TextView, CountdownTimer> timers = new HashMap<>();

    DateHelper timeUtils = DateHelper.getInstance(null);

    /**
     * Only cancels the timer. The entry stays in the map.
     */
    public CountdownBuilder clearTimer(TextView textView) {
        CountdownTimer countdownTimer = this.timers.get(textView);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        return this;
    }

    public CountdownBuilder setActiveTextColor(int i) {
        this.activeTextColor = i;
        return this;
    }

    public CountdownBuilder setFinishText(String str) {
        this.finishText = str;
        return this;
    }

    public CountdownBuilder setFinishTextColor(int i) {
        this.finishTextColor = i;
        return this;
    }

    public CountdownBuilder setIco(ImageView imageView) {
        this.icon = imageView;
        return this;
    }

    public CountdownBuilder setIntro(String str) {
        this.intro = str;
        return this;
    }

    public CountdownBuilder setPosition(int i) {
        this.position = i;
        return this;
    }

    public CountdownBuilder setRemainingTime(long j) {
        this.remainingTime = j;
        return this;
    }

    public CountdownBuilder start(TextView textView) {
        // remainingTime is an absolute end time in seconds. For example, an end of 1000 with the
        // current time 940 gives 60000 ms. An end time in the past gives a duration of zero or
        // less, so the first tick finishes at once.
        long millis = TimeUnit.SECONDS.toMillis(this.remainingTime - DateHelper.getCurrentTimeInSeconds());
        textView.setTextColor(this.activeTextColor);
        // A second start on the same view overwrites the map entry, so only the newest timer can
        // be reached by clearTimer.
        this.timers.put(textView, new TextCountdown(this, millis, 1000L, textView).start());
        return this;
    }
}
