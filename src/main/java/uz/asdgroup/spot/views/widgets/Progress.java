package uz.asdgroup.spot.views.widgets;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import uz.asdgroup.spot.utils.ViewVisibility;

/**
 * Request progress shown one of four ways: 1 a progress dialog, 2 an indeterminate bar in the
 * toolbar area, 3 a progress view in the layout, 4 nothing. action(1) shows it, action(0) hides it.
 */
public class Progress {

    private final int mode;
    private final Activity activity;
    private String title;
    private String content;
    private ProgressDialog dialog;
    private View view;

    public Progress(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    public Progress setTitle(String title) {
        this.title = title;
        return this;
    }

    public Progress setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Mode 1: an indeterminate dialog with the title and content, which the user cannot cancel.
     */
    public Progress buildProgress() {
        dialog = new ProgressDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return this;
    }

    /**
     * Mode 2: the toolbar's progress bar, shown indeterminate.
     */
    public Progress buildToolbar(ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setIndeterminate(true);
        }
        view = progressBar;
        return this;
    }

    /**
     * Mode 3: a progress view inside the layout.
     */
    public Progress buildLayout(ViewGroup layout) {
        view = layout;
        return this;
    }

    /**
     * 1 shows the progress and 0 hides it.
     */
    public void action(int what) {
        switch (mode) {
            case 1:
                if (dialog == null) {
                    break;
                }
                if (what == 1) {
                    if (!dialog.isShowing() && !activity.isFinishing()) {
                        dialog.show();
                    }
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            case 2:
            case 3:
                if (what == 1) {
                    ViewVisibility.visible(view);
                } else {
                    ViewVisibility.gone(view);
                }
                break;
        }
    }
}
