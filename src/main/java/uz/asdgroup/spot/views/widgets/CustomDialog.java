package uz.asdgroup.spot.views.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Builds the app's alert, confirm, input and list dialogs. Title, message, id and input value are
 * kept between builds, so one instance serves a whole screen; each dialog reports the id it was
 * built with. Results go to the Callback with a
 * type ("confirm", "input_positive", "list", "single_choice", "multi_choice") and the dialog id.
 */
public class CustomDialog {

    /**
     * Receives the result of a dialog built by CustomDialog.
     */
    public interface Callback {
        void onDialogResult(String type, Data data);
    }

    /**
     * What a dialog reports: the id set with setId, the picked position, the input field of an
     * input dialog and the dialog itself.
     */
    public static class Data {
        public int id;
        public int position = -1;
        public EditText input;
        public DialogInterface dialog;
    }

    private final Context context;
    private Callback callback;
    private String title;
    private String message;
    private String inputValue;
    private int id;

    public CustomDialog(Context context) {
        this.context = context;
    }

    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CustomDialog setId(int id) {
        this.id = id;
        return this;
    }

    public CustomDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public CustomDialog setInputValue(String inputValue) {
        this.inputValue = inputValue;
        return this;
    }

    /**
     * Asks whether to call the number; OK opens the dialer with it. Rows without a number show
     * nothing.
     */
    public static void buildPhone(final Activity activity, final String phone) {
        if (activity == null || TextUtils.isEmpty(phone)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(phone)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Title and message with one button that only closes the dialog.
     */
    public void buildAlert() {
        builder().setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Title and message with one button that runs the given listener. It cannot be cancelled, so
     * the retry is the way on.
     */
    public void buildRetry(DialogInterface.OnClickListener listener) {
        builder().setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Reports "confirm" on OK (yes) only; cancel (no) just closes the dialog.
     */
    public void buildConfirm() {
        final int dialogId = id;
        builder().setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("confirm", dialogId, dialog, -1, null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A text field filled with the input value. OK reports "input_positive" with the field.
     */
    public void buildInput() {
        final int dialogId = id;
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        input.setText(inputValue);
        if (inputValue != null) {
            input.setSelection(inputValue.length());
        }
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        FrameLayout container = new FrameLayout(context);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(input);

        builder().setView(container)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send("input_positive", dialogId, dialog, -1, input);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Plain list of texts; a tap reports "list" with the position.
     */
    public void buildSimpleList(String[] items) {
        builder().setItems(items, new ListClickListener(id))
                .show();
    }

    /**
     * List drawn by the adapter; a tap reports "list" with the position.
     */
    public void buildList(ArrayAdapter<?> adapter) {
        builder().setAdapter(adapter, new ListClickListener(id))
                .show();
    }

    /**
     * The adapter's rows keep their own selection. Closing the dialog reports "single_choice",
     * so the caller reads the adapter's selection.
     */
    public void buildListSingleChoice(ArrayAdapter<?> adapter) {
        buildChoice(adapter, "single_choice");
    }

    /**
     * The adapter's rows keep their own checks. Closing the dialog reports "multi_choice", so the
     * caller reads the checked items.
     */
    public void buildListMultiChoice(ArrayAdapter<?> adapter) {
        buildChoice(adapter, "multi_choice");
    }

    private void buildChoice(ArrayAdapter<?> adapter, final String type) {
        final int dialogId = id;
        AlertDialog dialog = builder().setAdapter(adapter, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                send(type, dialogId, dialog, -1, null);
            }
        });
        dialog.show();
    }

    private AlertDialog.Builder builder() {
        return new AlertDialog.Builder(context).setTitle(title);
    }

    private void send(String type, int dialogId, DialogInterface dialog, int position, EditText input) {
        if (callback != null) {
            Data data = new Data();
            data.id = dialogId;
            data.position = position;
            data.input = input;
            data.dialog = dialog;
            callback.onDialogResult(type, data);
        }
    }

    /**
     * Reports the tapped row of a list dialog as "list".
     */
    private class ListClickListener implements DialogInterface.OnClickListener {
        final int dialogId;

        ListClickListener(int dialogId) {
            this.dialogId = dialogId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            send("list", dialogId, dialog, which, null);
        }
    }
}
