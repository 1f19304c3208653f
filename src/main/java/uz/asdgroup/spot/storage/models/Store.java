/*
 * Serializable store record with its location, contacts, accepted payments and category ids.
 */
package uz.asdgroup.spot.storage.models;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
public class Store implements Serializable {
    public int id;
    public String name;
    public double longitude;
    public double latitude;
    public String address;
    public int location_id;
    public String[] phone_numbers;
    public boolean accept_cash;
    public boolean accept_bank_clearing;
    public boolean accept_debit_card;
    public int[] category_ids;

    /**
     * Copies category_ids into a boxed list, e.g. {3, 7} gives [3, 7]; category_ids must be
     * non-null because its length is read directly.
     */
    public ArrayList<Integer> getCategory_ids() {
        ArrayList<Integer> data = new ArrayList<>();
        for (int i = 0; i < category_ids.length; i++) {
            data.add(category_ids[i]);
        }
        return data;
    }
}
