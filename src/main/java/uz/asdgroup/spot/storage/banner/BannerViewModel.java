/*
 * Holds a banner's text, icon, colours and visibility flags for Android data binding, each exposed
 * through a @Bindable getter. Setters return this so calls can be chained, but none of them fires
 * a change event. After setting values the caller must call notifyChange so that bound views read
 * every getter again.
 */
package uz.asdgroup.spot.storage.banner;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

@SuppressWarnings("SameReturnValue")
public class BannerViewModel extends BaseObservable {

    private String title;
    private String description;
    private String icon;

    private int backgroundColor;
    private int iconColor;

    /**
     * All three flags start false, so a new banner is hidden and shows no action buttons until
     * these are set.
     */
    private boolean visible = false;
    private boolean showEnableAction = false;
    private boolean showProlongAction = false;


    @Bindable
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Bindable
    public String getDescription() {
        return description;
    }

    @Bindable
    public String getIco() {
        return icon;
    }

    @Bindable
    public int getIcoColor() {
        return iconColor;
    }

    @Bindable
    public boolean getIsVisible() {
        return visible;
    }

    @Bindable
    public boolean getShowEnableAction() {
        return showEnableAction;
    }

    @Bindable
    public boolean getShowProlongAction() {
        return showProlongAction;
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    /**
     * Overridden only to add synchronized, so concurrent change notifications on this object run
     * one at a time.
     */
    @Override
    public synchronized void notifyChange() {
        super.notifyChange();
    }

    /**
     * Like every setter here, it stores the value and returns this without notifying, e.g.
     * model.setTitle(t).setIsVisible(true).notifyChange().
     */
    public BannerViewModel setBackgroundColor(int value) {
        backgroundColor = value;
        return this;
    }

    public BannerViewModel setDescription(String value) {
        description = value;
        return this;
    }

    public BannerViewModel setIco(String value) {
        icon = value;
        return this;
    }

    public BannerViewModel setIcoColor(int value) {
        iconColor = value;
        return this;
    }

    public BannerViewModel setIsVisible(boolean value) {
        visible = value;
        return this;
    }

    public BannerViewModel setShowEnableAction(boolean value) {
        showEnableAction = value;
        return this;
    }

    public BannerViewModel setShowProlongAction(boolean value) {
        showProlongAction = value;
        return this;
    }

    public BannerViewModel setTitle(String value) {
        title = value;
        return this;
    }
}
