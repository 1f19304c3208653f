/*
 * Describes the ttl choices for a request or an offer, each with labels in two languages, a price
 * and a default flag.
 */
package uz.asdgroup.spot.storage.models.options;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.utils.AppUtils;

@SuppressWarnings("WeakerAccess")
public class Requests {
    public Fields fields = new Fields();

    public static class Fields {
        public Ttl ttl = new Ttl();
    }

    public static class Ttl {
        public List<Choices> choices = new ArrayList<>();
    }

    public static class Choices {
        public int value;
        public String label_ru;
        public String label_uz;
        public int price;

        /**
         * Gson maps the JSON key default, which is a Java keyword, to this boxed field; it stays
         * null when the key is absent.
         */
        @SerializedName("default")
        public Boolean isDefault;

        /**
         * Any language other than uz, null included, yields label_ru.
         */
        public String getName(String lang) {
            if ("ru".equals(lang)) {
                return label_ru;
            }
            else if ("uz".equals(lang)) {
                return label_uz;
            }
            return label_ru;
        }

        public String getPriceBonus() {
            return String.format("%s %s", price, AppUtils.pluralsBonuses(price));
        }

        /**
         * Multiplies price by userBonuses in int arithmetic, e.g. price 2 and 5000 give
         * currencyFormat(10000) plus the sum string; a product above Integer.MAX_VALUE wraps.
         */
        public String getPriceBonusSum(int userBonuses) {
            return String.format("%s %s", AppUtils.currencyFormat(price * userBonuses), SpotApplication.appContext.getString(R.string.sum));
        }
    }
}
