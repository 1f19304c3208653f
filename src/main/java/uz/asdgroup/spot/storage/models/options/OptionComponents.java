/*
 * Option catalogue made of location and category trees plus a bonus rate. Trees nodes nest through
 * children and point to their parent by parent_id, which is 0 when unset. Only Trees implements
 * Serializable, so single nodes can be serialized but the containers cannot.
 */
package uz.asdgroup.spot.storage.models.options;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class OptionComponents {
    public Locations locations = new Locations();
    public Categories categories = new Categories();
    public PaymentRates payment_rates = new PaymentRates();

    public static class Locations {
        public List<Trees> trees = new ArrayList<>();
    }

    public static class Categories {
        public List<Trees> trees = new ArrayList<>();
    }

    public static class PaymentRates {
        public int bonus = 0;
    }

    @SuppressWarnings("CanBeFinal")
    public static class Trees implements Serializable{
        public String name_uz;
        public String name_ru;
        public String description_ru;
        public String description_uz;
        public String type;
        public int id;
        public String hint_ru;
        public String hint_uz;
        public int position;
        public int parent_id = 0;
        public List<Trees> children = new ArrayList<>();

        /**
         * Falls back to name_ru for any language other than uz, null included, because equals is
         * called on the literal.
         */
        public String getName(String lang) {
            if ("ru".equals(lang)) {
                return name_ru;
            }
            else if ("uz".equals(lang)) {
                return name_uz;
            }
            return name_ru;
        }
    }
}
