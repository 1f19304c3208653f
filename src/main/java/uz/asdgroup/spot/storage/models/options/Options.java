/*
 * Root of the options data, joining components and resources; both are non-null by default.
 */
package uz.asdgroup.spot.storage.models.options;

public class Options {
    public OptionComponents components = new OptionComponents();
    public OptionResources resources = new OptionResources();
}
