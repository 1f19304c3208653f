/*
 * Provides static checks for nine-digit phone numbers and a helper that marks an EditText with an
 * error message.
 */
package uz.asdgroup.spot.utils;

import android.text.TextUtils;
import android.widget.EditText;

import uz.asdgroup.spot.SpotApplication;

public class Validator {

    /**
     * Only the digits are counted, so "90 123-45-67", which has 9 digits, passes.
     */
    public static boolean contactNumber(String phone) {
        return phone != null && !TextUtils.isEmpty(phone) && AppUtils.getOnlyDigits(phone).length() == 9;
    }

    /**
     * Also requires the first digit to be 9 and the second to be one of 0, 1, 3, 4, 5, 7, 8, 9. So
     * "991234567" passes and "921234567" fails.
     */
    public static boolean number(String digits) {
        boolean validNumber = true;
        if (digits == null || TextUtils.isEmpty(digits)) {
            validNumber = false;
        } else {
            String onlyDigits = AppUtils.getOnlyDigits(digits);
            if (onlyDigits.length() != 9) {
                validNumber = false;
            } else {
                String operatorDigit = onlyDigits.substring(0, 1);
                String secondDigit = onlyDigits.substring(1, 2);
                if (!operatorDigit.equals("9") || !"01345789".contains(secondDigit)) {
                    validNumber = false;
                }
            }
        }
        return validNumber;
    }

    /**
     * Returns isInvalid. When it is true, the field gets focus and the formatted resource string
     * as its error. An earlier error is never cleared here.
     */
    public static boolean validateEditText(boolean isInvalid, EditText editText, int stringResourceId, Object... formatArgs) {
        if (!isInvalid) {
            return false;
        }
        editText.requestFocus();
        editText.setError(SpotApplication.appContext.getString(stringResourceId, formatArgs));
        return true;
    }
}
