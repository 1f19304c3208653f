/*
 * UI-thread half of the countdown: it shows the remaining minutes and seconds, or at under one
 * second swaps in the resend link and stops the timer.
 */
package uz.asdgroup.spot.controllers.fragments;

import android.view.View;

class CountdownUiUpdater implements Runnable {
  final CountdownTask task;

  CountdownUiUpdater(CountdownTask countdownTask) {
    task = countdownTask;
  }

  @Override public void run() {
    if (task.fragment.remainingMillis >= 1000) {
      // For example, 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, shown unpadded as "2:5".
      int minutes = task.fragment.remainingMillis / 1000 / 60;
      int secs = task.fragment.remainingMillis / 1000 - 60 * minutes;
      task.fragment.timerView.setText(minutes + ":" + secs);
    } else {
      task.fragment.timerView.setVisibility(View.GONE);
      task.fragment.resendView.setVisibility(View.VISIBLE);
      task.fragment.stopCountdown();
    }
  }
}
