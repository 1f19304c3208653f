/*
 * Holds the views of the offer screen layout and forwards one BannerViewModel, the notice, into
 * the included notice banner binding. The constructor resolves 13 view slots through mapBindings
 * using the static include and id tables, then invalidates everything so the first pass binds all.
 * setNotice, and field changes on the registered notice, set bits in dirtyFlags and request a
 * rebind. executeBindings later consumes those bits, hands the notice to viewNotice and flushes
 * it. Bit 0x1 marks a notice change and 0x2 a full invalidation.
 */
package uz.asdgroup.spot;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import uz.asdgroup.spot.databinding.ViewNoticeBinding;
import uz.asdgroup.spot.storage.banner.BannerViewModel;
import uz.asdgroup.spot.views.widgets.AdjustableImageView;
import uz.asdgroup.spot.views.widgets.CustomTextView;

public class FragmentOfferBinding extends ViewDataBinding {

    /**
     * Says that slot 2, the notice container, holds the view_notice layout, whose binding lands in
     * slot 3.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot indexes 4 to 12 for views found by id rather than by binding tag.
     */
    private static final SparseIntArray sViewsWithIds;

    public final CustomTextView date;
    public final CustomTextView description;
    public final LinearLayout district;
    public final LinearLayout noticeContainer;
    public final LinearLayout phoneLayout;
    public final AdjustableImageView preview;
    public final SwipeRefreshLayout refreshLayout;
    public final CustomTextView storeName;
    public final CustomTextView title;
    public final CustomTextView url;
    public final CustomTextView urlTitle;
    private BannerViewModel notice;
    private final FrameLayout rootFrame;

    private final ViewNoticeBinding viewNotice;
    /**
     * Starts with every bit set, so the first executeBindings treats all inputs as changed.
     */
    private long dirtyFlags = -1L;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(2, new String[]{"view_notice"},
                new int[]{3}, new int[]{R.layout.view_notice});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.date, 4);
        sViewsWithIds.put(R.id.preview, 5);
        sViewsWithIds.put(R.id.title, 6);
        sViewsWithIds.put(R.id.description, 7);
        sViewsWithIds.put(R.id.url_title, 8);
        sViewsWithIds.put(R.id.url, 9);
        sViewsWithIds.put(R.id.store_name, 10);
        sViewsWithIds.put(R.id.phone, 11);
        sViewsWithIds.put(R.id.district, 12);
    }

    public FragmentOfferBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 is the count of observed local fields; the notice is local field 0.
        super(bindingComponent, root, 1);
        Object[] objects = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        date = (CustomTextView) objects[4];
        description = (CustomTextView) objects[7];
        district = (LinearLayout) objects[12];
        rootFrame = (FrameLayout) objects[1];
        // Slots 0, 1 and 2 are reached through their layout tags, so those tags are cleared after
        // mapping; views found by id keep theirs.
        rootFrame.setTag(null);
        viewNotice = (ViewNoticeBinding) objects[3];
        noticeContainer = (LinearLayout) objects[2];
        noticeContainer.setTag(null);
        phoneLayout = (LinearLayout) objects[11];
        preview = (AdjustableImageView) objects[5];
        refreshLayout = (SwipeRefreshLayout) objects[0];
        refreshLayout.setTag(null);
        storeName = (CustomTextView) objects[10];
        title = (CustomTextView) objects[6];
        url = (CustomTextView) objects[9];
        urlTitle = (CustomTextView) objects[8];
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any change to the registered notice reported as field 0 marks bit 0x1 and returns true so a
     * rebind follows. Other field ids return false, since this layout only passes the whole object
     * to the include.
     */
    private boolean onNoticeChange(BannerViewModel notice, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    public static FragmentOfferBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static FragmentOfferBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view whose root tag is not this layout's, for example one inflated from a different
        // layout, is rejected with a RuntimeException.
        if (!"layout/fragment_offer_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FragmentOfferBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Flags are copied and cleared under the lock, so a change arriving during binding sets
        // fresh bits for the next pass instead of being wiped.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BannerViewModel notice = this.notice;
        // Mask 0x3 covers both a notice change and a full invalidation. After invalidateAll the
        // flags are 0x2, and 0x2 & 0x3 is 2, so the notice is re-registered and passed on.
        if ((dirtyFlags & 0x3) != 0) {
            updateRegistration(0, notice);
        }
        if ((dirtyFlags & 0x3) != 0) {
            viewNotice.setNotice(notice);
        }
        // Runs on every pass, so the include's own pending changes are applied now instead of
        // waiting for its own rebind.
        viewNotice.executePendingBindings();
    }

    public BannerViewModel getNotice() {
        return notice;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // A pending change inside the include also counts as pending here.
        if (viewNotice.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs; dropping a pending 0x1 loses nothing because
            // executeBindings tests both bits together.
            dirtyFlags = 0x2;
        }
        viewNotice.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object,
                                    int fieldId) {
        switch (localFieldId) {
            case 0:
                return onNoticeChange((BannerViewModel) object, fieldId);
        }
        return false;
    }

    public void setNotice(BannerViewModel notice) {
        // Registering before storing moves the change listener from the old notice to the new one.
        updateRegistration(0, notice);
        this.notice = notice;
        synchronized (this) {
            dirtyFlags |= 0x1;
        }
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            // Only variable id 6 is taken as the notice; any other id returns false to say nothing
            // was set.
            case 6:
                setNotice((BannerViewModel) variable);
                return true;
            default:
                return false;
        }
    }
}
