/*
 * Shows one BannerViewModel, the notice, in a banner: icon glyph and color, title, description,
 * background color, whether the banner shows at all, and whether each of two action views shows.
 * Each observable property of the notice has its own bit in dirtyFlags, set by onNoticeChange, and
 * executeBindings reads and applies only the properties whose bits are set. Replacing the notice
 * sets 0x1 and invalidateAll sets 0x200. Every property mask includes both bits, so either one
 * refreshes all views. Flags are snapshotted and cleared under the object's lock before binding.
 */
package uz.asdgroup.spot.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.banner.BannerViewModel;
import uz.asdgroup.spot.views.widgets.CustomTextView;
import uz.asdgroup.spot.views.widgets.IcoTextView;

public class ViewNoticeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    public final IcoTextView icon;
    public final LinearLayout container;
    public final CustomTextView enableAction;
    public final CustomTextView prolongAction;
    private BannerViewModel notice;
    private final CustomTextView descriptionView;

    private final CustomTextView titleView;
    /**
     * All bits set, so the first pass binds every property.
     */
    private long dirtyFlags = -1L;

    static {
        // No layouts are included inside this one.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The container view is found by id into slot 6; the other six slots are found through
        // their binding tags.
        sViewsWithIds.put(R.id.notice, 6);
    }

    public ViewNoticeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 1);
        // Seven slots: 0 root, 1 icon, 2 title, 3 description, 4 and 5 the two actions, 6 the
        // container.
        Object[] objects = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        icon = (IcoTextView) objects[1];
        // Views found by tag have their tags cleared once mapped.
        icon.setTag(null);
        rootLayout = (LinearLayout) objects[0];
        rootLayout.setTag(null);
        titleView = (CustomTextView) objects[2];
        titleView.setTag(null);
        descriptionView = (CustomTextView) objects[3];
        descriptionView.setTag(null);
        container = (LinearLayout) objects[6];
        enableAction = (CustomTextView) objects[4];
        enableAction.setTag(null);
        prolongAction = (CustomTextView) objects[5];
        prolongAction.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Declared after the constructor but still assigned there, from slot 0; a final field only
     * needs assignment before construction ends.
     */
    private final LinearLayout rootLayout;

    /**
     * Maps each changed notice field id to one dirty bit: 0 whole object 0x1, 5 visibility 0x2, 1
     * background 0x4, 3 icon 0x8, 4 icon color 0x10, 9 title 0x20, 2 description 0x40, 7 enable
     * action 0x80, 8 prolong action 0x100. Field 6 and unknown ids return false, so no rebind is
     * requested.
     */
    private boolean onNoticeChange(BannerViewModel notice, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            case 1: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            case 2: {
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
            case 3: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            case 4: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            case 5: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            case 7: {
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            }
            case 8: {
                synchronized (this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            }
            case 9: {
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    public static ViewNoticeBinding bind(View view, DataBindingComponent bindingComponent) {
        // Accepts only a view tagged as the root of the view_notice layout; any other tag throws.
        if (!"layout/view_notice_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ViewNoticeBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // These defaults apply when the notice is null: color 0, null texts, and false flags that
        // turn into GONE.
        int backgroundColor = 0;
        String ico = null;
        int visibility = 0;
        int icoColor = 0;
        String title = null;
        boolean isVisible = false;
        String description = null;
        int showEnableActionVisibility = 0;
        int prolongActionVisibility = 0;
        boolean showEnableAction = false;
        BannerViewModel notice = this.notice;
        boolean showProlongAction = false;
        // 0x3ff covers the ten bits 0x1 to 0x200, so any pending change enters this block and
        // re-registers the current notice.
        if ((dirtyFlags & 0x3ff) != 0) {
            updateRegistration(0, notice);
            // Each mask is the property's own bit plus 0x1 and 0x200. For example, a
            // description-only change sets 0x40, which passes only the 0x241 test, so only
            // descriptionView is rewritten.
            if ((dirtyFlags & 0x205) != 0) {
                if (notice != null) {
                    backgroundColor = notice.getBackgroundColor();
                }
            }
            if ((dirtyFlags & 0x203) != 0) {
                if (notice != null) {
                    isVisible = notice.getIsVisible();
                }
                if ((dirtyFlags & 0x203) != 0) {
                    if (isVisible) {
                        dirtyFlags |= 0x2000;
                    } else {
                        dirtyFlags |= 0x1000;
                    }
                }
                // false maps to GONE, not INVISIBLE, so the hidden banner takes no space.
                visibility = isVisible ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x211) != 0) {
                if (notice != null) {
                    icoColor = notice.getIcoColor();
                }
            }
            if ((dirtyFlags & 0x281) != 0) {
                if (notice != null) {
                    showEnableAction = notice.getShowEnableAction();
                }
                if ((dirtyFlags & 0x281) != 0) {
                    if (showEnableAction) {
                        dirtyFlags |= 0x8000;
                    } else {
                        dirtyFlags |= 0x4000;
                    }
                }
                showEnableActionVisibility = showEnableAction ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x301) != 0) {
                if (notice != null) {
                    showProlongAction = notice.getShowProlongAction();
                }
                if ((dirtyFlags & 0x301) != 0) {
                    if (showProlongAction) {
                        dirtyFlags |= 0x800;
                    } else {
                        dirtyFlags |= 0x400;
                    }
                }
                prolongActionVisibility = showProlongAction ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x209) != 0) {
                if (notice != null) {
                    ico = notice.getIco();
                }
            }
            if ((dirtyFlags & 0x221) != 0) {
                if (notice != null) {
                    title = notice.getTitle();
                }
            }
            if ((dirtyFlags & 0x241) != 0) {
                if (notice != null) {
                    description = notice.getDescription();
                }
            }
        }
        // Views are written outside the block above using the same masks, so a view is only
        // touched when its bit was set.
        if ((dirtyFlags & 0x209) != 0) {
            icon.setText(ico);
        }
        if ((dirtyFlags & 0x211) != 0) {
            icon.setTextColor(icoColor);
        }
        if ((dirtyFlags & 0x203) != 0) {
            rootLayout.setVisibility(visibility);
        }
        if ((dirtyFlags & 0x205) != 0) {
            // The color int is wrapped in a drawable before becoming the background; with a null
            // notice it is color 0.
            ViewBindingAdapter.setBackground(rootLayout, Converters.convertColorToDrawable(backgroundColor));
        }
        if ((dirtyFlags & 0x221) != 0) {
            titleView.setText(title);
        }
        if ((dirtyFlags & 0x241) != 0) {
            descriptionView.setText(description);
        }
        if ((dirtyFlags & 0x281) != 0) {
            enableAction.setVisibility(showEnableActionVisibility);
        }
        if ((dirtyFlags & 0x301) != 0) {
            prolongAction.setVisibility(prolongActionVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing is included here, so only this binding's own flags count.
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x200 is part of every property mask, so this one bit rebinds all views.
            dirtyFlags = 0x200;
        }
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
        // Moves the listener to the new notice before storing it; bit 0x1 then rebinds every
        // property.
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
            // Variable id 6 is the notice, the same id FragmentOfferBinding accepts; other ids
            // return false.
            case 6:
                setNotice((BannerViewModel) variable);
                return true;
            default:
                return false;
        }
    }
}
