/*
 * Implements a CountdownTimer that writes the time left into one TextView on each tick. It
 * prefixes the builder's intro, and on finish it switches the view to the finish color and text.
 * intro, finishTextColor and timeUtils are read from the builder each time they are needed, while
 * finishText is copied when the timer is made.
 */
package uz.asdgroup.spot.utils;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

class TextCountdown extends CountdownTimer {

    final CountdownBuilder countdown;

    final TextView textView;

    /**
     * The row's own finish text: the shared builder's is set again by every later bind.
     */
    final String finishText;

    TextCountdown(CountdownBuilder countdown, long millisInFuture, long countDownInterval, TextView textView) {
        super(millisInFuture, countDownInterval);
        this.countdown = countdown;
        this.textView = textView;
        this.finishText = countdown.finishText;
    }

    @Override
    public void onFinish() {
        this.textView.setTextColor(this.countdown.finishTextColor);
        ViewUtils.setText(this.textView, this.finishText);
    }

    @Override
    public void onTick(long time) {
        // The text is built as the intro and a space if there is an intro, then the "H" value with
        // the suffix ч and a space when the hour part applies, then minutes and seconds joined by
        // a colon.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(this.countdown.intro)) {
            sb.append(this.countdown.intro).append(" ");
        }
        // The hour part is added only when at least 60 whole minutes remain.
        if (TimeUnit.MILLISECONDS.toMinutes(time) >= 60L) {
            sb.append(this.countdown.timeUtils.getDateFormat(time, "H")).append("ч").append(" ");
        }
        String minutes = this.countdown.timeUtils.getDateFormat(time, "mm");
        String seconds = this.countdown.timeUtils.getDateFormat(time, "ss");
        sb.append(minutes).append(":").append(seconds);
        this.textView.setText(sb.toString());
    }
}
