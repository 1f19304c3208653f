/*
 * One cached row, made of a URL key, its raw response text and a row id.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings({"CanBeFinal", "WeakerAccess"})
public class CacheModel {
    public int id = 0;
    public String url = "";
    public String raw_data = "";

    public CacheModel(int id, String url, String raw_data) {
        this.id = id;
        this.url = url;
        this.raw_data = raw_data;
    }

    // Sets id to 0; CacheManager.save builds its entries this way.
    public CacheModel(String path, String raw_data) {
        this(0, path, raw_data);
    }
}
