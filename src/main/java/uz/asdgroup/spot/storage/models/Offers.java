/*
 * One page of offers with a next flag, each offer carrying its image sizes and its store. Every
 * class here, and the referenced Store, implements Serializable, so a whole Offers graph can go
 * through Java serialization. Adding a field of a non-serializable type would make that
 * serialization fail.
 */
package uz.asdgroup.spot.storage.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class Offers implements Serializable {
    public boolean next;
    public List<Offers.Offer> offers = new ArrayList<>();

    public static class Offer implements Serializable {
        public String title;
        public int category_id;
        public int id;
        public String description;
        public int total_views;
        public OfferImage image;
        public Store store;
        public String state;
        public String url;
        public String moderator_report;
        public String created_at;
        public String created_at_formatted;
        public String published_at;
        public String expired_at;
        /**
         * The date fields are kept as strings; none is parsed in this class.
         */
        public int ttl;
    }

    @SuppressWarnings("CanBeFinal")
    public static class OfferImage implements Serializable {
        public ImageData medium;
        public ImageData small;
    }

    @SuppressWarnings("CanBeFinal")
    public  static class ImageData implements Serializable {
        public int width;
        public int height;
        public String url;
    }
}
