/*
 * Shows a store's requests in a RecyclerView: a store item row for type 0 and a divider row for
 * any other type. Binding colours a status glyph from response count and state, and bolds unread
 * active requests. It drives one CountdownBuilder, shared by all rows, for requests with time
 * left. A one-shot loading flag puts a progress bar on the last row, and taps go to
 * StoreRequestItemListener through the callback field.
 */
package uz.asdgroup.spot.views.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.storage.models.StoreRequestsList;
import uz.asdgroup.spot.utils.CountdownBuilder;
import uz.asdgroup.spot.utils.ViewUtils;

/**
 * Adapter for the store's requests list
 */
public class StoreRequestListAdapter extends RecyclerView.Adapter<StoreRequestListAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied, and read live, so changes to it need a
     * notify call.
     */
    private List<StoreRequestsList.Request> requests;
    /**
     * One builder serves every row; each bind reconfigures it for that row before using it.
     */
    private CountdownBuilder countdown;
    /**
     * Set by progressBar and cleared by the bind that shows the spinner, so only one bind of the
     * last row shows it.
     */
    private boolean loadingMore = false;
    /**
     * Colour ints are resolved in onCreateViewHolder, and binding relies on a holder having been
     * created first.
     */
    private int greenColor;
    private int blackColor;
    private int grayColor;
    /**
     * Package-private so StoreRequestItemClickListener can read it; it may be null.
     */
    StoreRequestItemListener callback;

    public StoreRequestListAdapter(List<StoreRequestsList.Request> requests) {
        this.requests = requests;
        countdown = new CountdownBuilder();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 selects the store item layout; any other value selects the divider.
        return requests.get(position).type;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Rows whose type is not 0 get nothing bound, because their holder has no views bound.
        StoreRequestsList.Request request = requests.get(position);

        // item
        if (request.type == 0) {
            holder.status.setTypeface(SpotApplication.session.get(3));
            holder.description.setTextColor(blackColor);

            // Any responses show the first glyph, green unless the request is disabled or expired,
            // gray otherwise. For example, 3 responses on an expired request show it gray.
            if (request.total_responses > 0) {
                if (!"disabled".equals(request.request.state) && !"expired".equals(request.request.state)) {
                    holder.status.setTextColor(greenColor);
                } else {
                    holder.status.setTextColor(grayColor);
                }
                holder.status.setText("\uf00c");
            } else {
                // With no responses, a disabled or expired request gets an empty status and a gray
                // description; any other state shows the second glyph in green.
                if ("disabled".equals(request.request.state) || "expired".equals(request.request.state)) {
                    holder.status.setTextColor(grayColor);
                    holder.status.setText("");
                    holder.description.setTextColor(grayColor);
                } else {
                    holder.status.setTextColor(greenColor);
                    holder.status.setText("\uf111");
                }
            }

            // Only an unread request in state active is bold. Both branches set the style because
            // holders are reused.
            if (!request.read && "active".equals(request.request.state)) {
                holder.description.setTypeface(null, Typeface.BOLD);
            } else {
                holder.description.setTypeface(null, Typeface.NORMAL);
            }

            ViewUtils.setText(holder.description, request.request.description);
            ViewUtils.setText(holder.category, request.request.category_name);

            // Time starts as the plain date with the icon hidden, and the countdown branch below
            // may change both.
            ViewUtils.setText(holder.time, request.request.formatted_date);
            holder.ic_time.setVisibility(View.GONE);

            // These setters load this row's icon, remaining time, colours, finish text and
            // position into the shared builder before it is cleared or started for this row.
            countdown.setIco(holder.ic_time);
            countdown.setRemainingTime(request.request.remaining_time);
            countdown.setFinishTextColor(grayColor);
            countdown.setActiveTextColor(greenColor);
            countdown.setFinishText(request.request.formatted_date);
            countdown.setPosition(position);

            // Only a positive remaining_time shows the icon and starts a countdown. Zero or
            // negative shows the date in gray at normal weight.
            if (request.request.remaining_time > 0) {
                holder.ic_time.setVisibility(View.VISIBLE);
                // clearTimer runs on the time view before it gets new content, since a recycled
                // holder may have shown another row.
                countdown.clearTimer(holder.time);
                countdown.start(holder.time);
            } else {
                countdown.clearTimer(holder.time);
                ViewUtils.setText(holder.time, request.request.formatted_date);
                holder.time.setTextColor(grayColor);
                holder.time.setTypeface(null, Typeface.NORMAL);
            }

            // progress
            if (position == requests.size() - 1 && loadingMore) {
                holder.load_more.setVisibility(View.VISIBLE);
                loadingMore = false;
            } else {
                holder.load_more.setVisibility(View.GONE);
            }

            // on click
            holder.item.setOnClickListener(
                    new StoreRequestItemClickListener(this, position)
            );
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // Resolved again on every holder creation and kept in fields for binding.
        greenColor = parent.getContext().getResources().getColor(R.color.text_green);
        blackColor = parent.getContext().getResources().getColor(R.color.text_black);
        grayColor = parent.getContext().getResources().getColor(R.color.text_gray);

        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_requests_item_store, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_requests_item_divider, parent, false);
        }

        return new ViewHolder(v, viewType);
    }

    /**
     * Rebinds only the last row so its progress bar follows the flag. With an empty list nothing
     * is notified, and the flag waits for the next bind of a last row.
     */
    public void progressBar(Boolean loading) {
        loadingMore = loading;
        if (requests != null && requests.size() > 0) {
            notifyItemChanged(requests.size() - 1);
        }
    }

    /**
     * Null is accepted; the click listener checks for it before each call.
     */
    public void setCallback(StoreRequestItemListener callback) {
        this.callback = callback;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.item)
        ViewGroup item;

        @Bind(R.id.status)
        TextView status;

        @Bind(R.id.category)
        TextView category;

        @Bind(R.id.description)
        TextView description;

        @Bind(R.id.time)
        TextView time;

        @Bind(R.id.load_more)
        ProgressBar load_more;

        @Bind(R.id.ic_time)
        ImageView ic_time;

        /**
         * Views are bound only for type 0, so divider holders keep null fields, matching
         * onBindViewHolder, which touches them only for type 0.
         */
        public ViewHolder(View itemView, int type) {
            super(itemView);
            if (type == 0) {
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
