/*
 * Rebuilds the field's text from its digits after every edit, grouping them by how many there are.
 * It reads the field's current text rather than the Editable passed in. Because the new text is
 * appended into a cleared field, the cursor always ends up at the end.
 */
package uz.asdgroup.spot.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Formats the entered digits as "XX XXX-XX-XX" while the user types.
 */
public class PhoneNumberFormatter implements TextWatcher {

    private StringBuilder builder;

    private EditText editText;

    public PhoneNumberFormatter(EditText editText) {
        this.editText = editText;
        this.builder = new StringBuilder();
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Detach while rewriting the text so this watcher is not triggered again
        this.editText.removeTextChangedListener(this);
        try {
            // The builder is reused on every edit, so it is emptied first to keep earlier text
            // out.
            this.builder.setLength(0);
            this.builder.append(this.editText.getText());
            int length = AppUtils.getOnlyDigits(this.builder.toString()).length();
            String onlyDigits = AppUtils.getOnlyDigits(this.builder.toString());
            // With 3 to 5 digits, a space goes after the first two: "998" becomes "99 8".
            if (length > 2 && length <= 5) {
                this.builder.setLength(0);
                this.builder.append(onlyDigits.substring(0, 2));
                this.builder.append(" ");
                this.builder.append(onlyDigits.substring(2));
            }
            // With 6 or 7 digits, "9981234" becomes "99 812-34".
            if (length > 5 && length <= 7) {
                this.builder.setLength(0);
                this.builder.append(onlyDigits.substring(0, 2));
                this.builder.append(" ");
                this.builder.append(onlyDigits.substring(2, 5));
                this.builder.append("-");
                this.builder.append(onlyDigits.substring(5));
            }
            // With 8 or 9 digits, "998123456" becomes "99 812-34-56".
            if (length > 7 && length <= 9) {
                this.builder.setLength(0);
                this.builder.append(onlyDigits.substring(0, 2));
                this.builder.append(" ");
                this.builder.append(onlyDigits.substring(2, 5));
                this.builder.append("-");
                this.builder.append(onlyDigits.substring(5, 7));
                this.builder.append("-");
                this.builder.append(onlyDigits.substring(7));
            }
            // Exactly 2 digits stay without a space, so deleting the space in "99 " leaves "99".
            // With 0 or 1 digits, or more than 9, no branch runs and the text stays as typed,
            // non-digits included.
            if (length == 2) {
                this.builder.setLength(0);
                this.builder.append(onlyDigits);
            }
            // Clearing and then appending moves the cursor to the end, even after an edit in the
            // middle.
            this.editText.setText("");
            this.editText.append(this.builder.toString());
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // The watcher is reattached even if formatting threw, so later edits are still formatted.
        this.editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
