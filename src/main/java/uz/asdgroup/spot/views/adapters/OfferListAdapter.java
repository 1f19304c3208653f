/*
 * Shows offers in a RecyclerView, casting each element of the generic list to Offers.Offer at bind
 * time, so the list must hold only offers. Each row gets its title, date and store name through
 * ViewUtils, an optional preview image through ViewUtils.setBackgroundPicasso, a title color
 * chosen by state, and an OfferClickListener given this adapter and the position. progressBar sets
 * a flag and rebinds the last row, which shows the load_more spinner once and then clears the
 * flag.
 */
package uz.asdgroup.spot.views.adapters;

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
import uz.asdgroup.spot.storage.models.Offers;
import uz.asdgroup.spot.utils.CountdownBuilder;
import uz.asdgroup.spot.utils.ViewUtils;

public class OfferListAdapter<T> extends RecyclerView.Adapter<OfferListAdapter.ViewHolder> {
    private List<T> items;
    /**
     * Resolved in onCreateViewHolder. A holder is always created before it is bound, so the colors
     * are set by the time onBindViewHolder reads them.
     */
    private int grayColor;
    private int blackColor;
    private boolean loadingMore = false;
    int type = 0;
    private CountdownBuilder countdown = new CountdownBuilder();

    OfferSelectListener callback;

    public OfferListAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        final Offers.Offer item = (Offers.Offer)this.items.get(pos);

        // A null state counts as active and gets black; any other state string gets gray.
        if (item.state == null || "active".equals(item.state)) {
            holder.title.setTextColor(this.blackColor);
        }
        else {
            holder.title.setTextColor(this.grayColor);
        }

        ViewUtils.setText(holder.title, item.title);
        ViewUtils.setText(holder.date, item.created_at_formatted);

        if (item.store != null) {
            ViewUtils.setText(holder.description, item.store.name);
        }
        else {
            // Passing null clears the description a recycled row may still show from an offer that
            // had a store.
            ViewUtils.setText(holder.description, null);
        }

        if (item.image != null && item.image.medium != null) {
            holder.preview.setVisibility(View.VISIBLE);
            ViewUtils.setBackgroundPicasso(holder.preview, item.image.medium.url, null);
        }
        else {
            // Hidden so a recycled row does not keep the preview of a previous offer.
            holder.preview.setVisibility(View.GONE);
        }

        // The flag is used up by the first bind of the last row. Example with 10 items:
        // progressBar(true) rebinds position 9, which shows the spinner and resets the flag. Later
        // rebinds hide it unless progressBar(true) is called again.
        if (pos == this.items.size() - 1 && this.loadingMore) {
            holder.load_more.setVisibility(View.VISIBLE);
            this.loadingMore = false;
        }
        else {
            holder.load_more.setVisibility(View.GONE);
        }

        holder.item.setOnClickListener(new OfferClickListener(this, pos));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.fragment_offers_list_item, parent, false);

        this.grayColor = parent.getContext().getResources().getColor(R.color.text_gray);
        this.blackColor = parent.getContext().getResources().getColor(R.color.text_black);

        return new ViewHolder(view);
    }

    public void progressBar(Boolean enable) {
        this.loadingMore = enable;

        // With an empty list the flag is stored without a rebind, and it takes effect at the next
        // bind of whatever row is last.
        if (items != null && items.size() > 0) {
            notifyItemChanged(this.items.size() - 1);
        }
    }

    public void setCallback(OfferSelectListener callback) {
        this.callback = callback;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item) ViewGroup item;
        @Bind(R.id.title) TextView title;
        @Bind(R.id.description) TextView description;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.load_more) ProgressBar load_more;
        @Bind(R.id.preview) ImageView preview;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
