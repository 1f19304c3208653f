/*
 * Profile of the current user, with display helpers for the balance and the bonuses.
 */
package uz.asdgroup.spot.storage.models;

import android.content.res.Resources;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.utils.AppUtils;

@SuppressWarnings("WeakerAccess")
public class User {
    public int id = 0;
    public String name = null;
    public String phone_number = null;
    public String language = "ru";
    public String email = null;
    public String sim_id = null;

    public Boolean has_store = false;
    public float balance = 0.f;
    public int bonuses = 0;

    /**
     * Truncates balance to int before formatting, e.g. 1500.75 formats as 1500 followed by the sum
     * string. SpotApplication.appContext must be set before this is called.
     */
    public String getBalance() {
        Resources resources = SpotApplication.appContext.getResources();
        return String.format("%s %s", AppUtils.currencyFormat((int)balance), resources.getString(R.string.sum));
    }

    /**
     * Puts the raw count before its plural word from AppUtils.
     */
    public String getBonuses() {
        return String.format("%s %s", bonuses, AppUtils.pluralsBonuses(bonuses));
    }
}
