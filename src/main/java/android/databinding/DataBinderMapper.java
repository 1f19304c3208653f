package android.databinding;

import android.view.View;

import uz.asdgroup.spot.FragmentOfferBinding;
import uz.asdgroup.spot.R;
import uz.asdgroup.spot.databinding.ViewNoticeBinding;

/**
 * Tells the data binding library which binding class belongs to a layout: fragment_offer to
 * FragmentOfferBinding, view_notice to ViewNoticeBinding.
 */
class DataBinderMapper {

    final static int TARGET_MIN_SDK = 16;

    /**
     * Names of the binding ids the bindings use, by id: 0 is every property, 6 the notice
     * variable, the others the properties of BannerViewModel.
     */
    private static final String[] BR_NAMES = {
            "_all",
            "backgroundColor",
            "description",
            "ico",
            "icoColor",
            "isVisible",
            "notice",
            "showEnableAction",
            "showProlongAction",
            "title"
    };

    public DataBinderMapper() {
    }

    /**
     * Null for a layout without a binding class.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.fragment_offer) {
            return FragmentOfferBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.view_notice) {
            return ViewNoticeBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * Several roots come only from <merge> layouts, and neither bound layout is one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * The layout whose root carries the tag, 0 for any other tag.
     */
    int getLayoutId(String tag) {
        if ("layout/fragment_offer_0".equals(tag)) {
            return R.layout.fragment_offer;
        }
        if ("layout/view_notice_0".equals(tag)) {
            return R.layout.view_notice;
        }
        return 0;
    }

    /**
     * Null for an unknown id.
     */
    String convertBrIdToString(int id) {
        if (id < 0 || id >= BR_NAMES.length) {
            return null;
        }
        return BR_NAMES[id];
    }
}
