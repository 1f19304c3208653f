/*
 * Timer task for the SMS-code countdown: it subtracts the wall-clock time since the previous tick
 * from the fragment's remaining time, then posts a UI update.
 */
package uz.asdgroup.spot.controllers.fragments;

import java.util.TimerTask;

import uz.asdgroup.spot.utils.AppUtils;

class CountdownTask extends TimerTask {
  final RegisterConfirmFragment fragment;

  CountdownTask(RegisterConfirmFragment registerConfirmFragment) {
    fragment = registerConfirmFragment;
  }

  @Override public void run() {
    double now = System.currentTimeMillis();
    double deltaTime = now - fragment.lastTickMillis;
    // Counts real elapsed time instead of assuming 1000 ms; for example, with 120000 left and a
    // delta of 1003, 118997 remains.
    fragment.remainingMillis = (int) (fragment.remainingMillis - deltaTime);
    fragment.lastTickMillis = now;
    AppUtils.runOnUIThread(new CountdownUiUpdater(this));
  }
}
