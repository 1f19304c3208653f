/*
 * Choice sets for requests and for offers, both of the same Requests type.
 */
package uz.asdgroup.spot.storage.models.options;

@SuppressWarnings("CanBeFinal")
public class OptionResources {
    public Requests requests = new Requests();
    public Requests offers = new Requests();
}
