/*
 * Fills the navigation drawer's RecyclerView. The row whose view type equals HEADER's ordinal
 * shows the stored user, and every other row shows a menu entry. Each row's click listener reports
 * a position to the shared callbacks field. The highlighted row is tracked in selectedPosition,
 * and selectPosition refreshes both the old and the new row so that the highlight moves. The items
 * list is shared with the owning fragment, which refills it in place and then notifies this
 * adapter.
 */
package uz.asdgroup.spot.components.navigation;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.storage.models.User;
import uz.asdgroup.spot.storage.sqlite.UserDB;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.ViewUtils;

/**
 * Adapter for the navigation drawer list: a user header followed by menu rows.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerViewHolder> {

    /**
     * Package-visible so the click listeners can read it; while it is null, clicks are ignored.
     */
    NavigationDrawerCallbacks callbacks;
    List<DrawerItem> items;

    /**
     * Stays -1 in this class, which matches no row.
     */
    private int pendingPosition;
    /**
     * Defaults to 0, the header row, until selectPosition is called.
     */
    private int selectedPosition;
    private UserDB userDb;

    public DrawerAdapter(List<DrawerItem> items, UserDB userDb) {

        this.pendingPosition = -1;
        this.items = items;
        this.userDb = userDb;
    }

    private void bindHeader(DrawerViewHolder viewHolder, int position) {

        // With no stored user, the header keeps whatever the inflated or recycled views already
        // show.
        User user = userDb.get();
        if (user != null) {

            ViewUtils.setText(viewHolder.username, user.name);
            ViewUtils.setViewDescription(viewHolder.phone, 1, AppUtils.phoneFormat(user.phone_number));
            ViewUtils.setViewDescription(viewHolder.balance, 1, String.format("%s / %s", user.getBalance(), user.getBonuses()));
            // A header click reports the header's own adapter position.
            viewHolder.userContainer.setOnClickListener(new HeaderClickListener(this, position));

            // The phone's first child and the balance block show only for users with a store. Both
            // branches set visibility because holders are recycled.
            if(!user.has_store) {

                ViewUtils.gone(viewHolder.phone.getChildAt(0));
                ViewUtils.gone(viewHolder.balance);

            } else {

                ViewUtils.visible(viewHolder.phone.getChildAt(0));
                ViewUtils.visible(viewHolder.balance);
            }
        }
    }

    private void bindItem(DrawerViewHolder viewHolder, int position) {

        try {
            viewHolder.itemName.setText(items.get(position).getText());
            viewHolder.itemName.setCompoundDrawablesWithIntrinsicBounds(items.get(position).getDrawable(), null, null, null);
            // The listener reads the item's stored adapterPosition at click time rather than using
            // this raw index.
            viewHolder.itemView.setOnClickListener(new ItemClickListener(this, position));

            int viewType = items.get(position).getViewType();
            // Help and contacts rows never show a selection highlight
            if (viewType != 4 && viewType != 5) {

                // Both branches set the background, because a recycled holder may still carry an
                // earlier highlight.
                if (this.selectedPosition == position || this.pendingPosition == position) {

                    viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.selected_dark));

                } else {

                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public int getItemCount() {

        // A null list gives zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        // The item's own view type is used. HEADER's ordinal (0) picks the header layout, and any
        // other value, such as the 1 to 6 that getMenu assigns, picks the row layout.
        return items.get(position).getViewType();
    }

    public void incrementSelectPosition() {

        // Called after the menu gains a row, and moves the highlight down by one.
        selectPosition( this.selectedPosition + 1 );
    }

    public void decrementSelectPosition() {

        // Called after the menu loses a row, and moves the highlight up by one.
        selectPosition( this.selectedPosition - 1 );
    }

    @Override
    public void onBindViewHolder(DrawerViewHolder holder, int position) {

        if(getItemViewType(position) == ItemType.HEADER.ordinal()) {

            bindHeader(holder, position);

        } else {

            bindItem(holder, position);
        }
    }

    @Override
    public DrawerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v;

        if(viewType == ItemType.HEADER.ordinal()) {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navigation_drawer_header, viewGroup, false);

        } else {

            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.navigation_drawer_row, viewGroup, false);
        }

        return new DrawerViewHolder(v);
    }

    public void selectPosition(int pos) {

        // Both the previous and the new row are rebound. For example, selecting 3 while 2 is
        // selected rebinds rows 2 and 3.
        int prev = this.selectedPosition;

        this.selectedPosition = pos;
        notifyItemChanged(prev);
        notifyItemChanged(pos);
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {

        callbacks = navigationDrawerCallbacks;
    }
}
