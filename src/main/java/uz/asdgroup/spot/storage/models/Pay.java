/*
 * Named Boolean setting with a key; the constructor takes the key first, then name and value,
 * unlike the field order.
 */
package uz.asdgroup.spot.storage.models;

@SuppressWarnings("CanBeFinal")
public class Pay {
    public String name;
    public Boolean value;
    public String key;

    public Pay(String key, String name, Boolean value) {
        this.name = name;
        this.value = value;
        this.key = key;
    }
}
