/*
 * Shows a list of RequestsList.Request items, one row each, with the response count, description,
 * category, and either a live countdown or the end date. onCreateViewHolder inflates the row and
 * reads the three text colors. onBindViewHolder styles the row from the request's state and
 * response count, and configures a single CountdownBuilder shared by all rows. progressBar
 * switches a loading indicator on the last row by setting a flag and asking for that row to be
 * bound again.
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
import uz.asdgroup.spot.storage.models.RequestsList;
import uz.asdgroup.spot.utils.CountdownBuilder;
import uz.asdgroup.spot.utils.ViewUtils;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.ViewHolder> {

    private int greenColor;
    private int blackColor;
    private int grayColor;

    RequestItemListener callback;
    private CountdownBuilder countdown;
    private boolean loadingMore = false;
    /**
     * Kept by reference, so getItemCount and every bind read the caller's list as it is at that
     * moment.
     */
    private List<RequestsList.Request> requests;

    public RequestListAdapter(List<RequestsList.Request> requests) {
        this.requests = requests;
        this.countdown = new CountdownBuilder();
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder h, final int pos) {
        RequestsList.Request request = requests.get(pos);

        // An active request gets a bold green count and a bold black description. An inactive one
        // with responses keeps those colors at normal weight. An inactive one with none is gray
        // and normal. Each branch sets every property, so a recycled row loses the previous row's
        // style.
        if ("active".equals(request.state)) {
            h.count.setTextColor(greenColor);
            h.count.setTypeface(null, Typeface.BOLD);
            h.description.setTextColor(blackColor);
            h.description.setTypeface(null, Typeface.BOLD);
        } else if (request.total_responses > 0) {
            h.count.setTextColor(greenColor);
            h.count.setTypeface(null, Typeface.NORMAL);
            h.description.setTextColor(blackColor);
            h.description.setTypeface(null, Typeface.NORMAL);
        } else {
            h.count.setTextColor(grayColor);
            h.count.setTypeface(null, Typeface.NORMAL);
            h.description.setTextColor(grayColor);
            h.description.setTypeface(null, Typeface.NORMAL);
        }
        ViewUtils.setText(h.count, String.valueOf(request.total_responses));
        ViewUtils.setText(h.description, request.description);
        ViewUtils.setText(h.category, request.category_name);

        // ic_time is hidden first and shown only when the countdown starts. The icon and the row's
        // values go to the shared countdown before start.
        h.ic_time.setVisibility(View.GONE);
        countdown.setIco(h.ic_time);
        countdown.setRemainingTime(request.remaining_time);
        countdown.setFinishTextColor(grayColor);
        countdown.setActiveTextColor(greenColor);
        countdown.setFinishText(request.formatted_date);
        countdown.setPosition(pos);

        // The countdown runs only for an active request with time left. For example,
        // remaining_time 120 in any other state shows the formatted date in gray at normal weight.
        if (request.remaining_time > 0 && "active".equals(request.state)) {
            h.ic_time.setVisibility(View.VISIBLE);
            countdown.clearTimer(h.time);
            countdown.start(h.time);
        } else {
            countdown.clearTimer(h.time);
            ViewUtils.setText(h.time, request.formatted_date);
            h.time.setTextColor(grayColor);
            h.time.setTypeface(null, Typeface.NORMAL);
        }

        // The loader shows on the last row only after progressBar(true). The flag is cleared on
        // that bind, so a later bind of the last row hides the loader unless progressBar(true) is
        // called again.
        if (pos == requests.size() - 1 && loadingMore) {
            h.load_more.setVisibility(View.VISIBLE);
            loadingMore = false;
        } else {
            h.load_more.setVisibility(View.GONE);
        }

        // The listener is built with this adapter and the position the row was bound at.
        h.item.setOnClickListener(new RequestItemClickListener(this, pos));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_requests_item, parent, false);
        greenColor = parent.getContext().getResources().getColor(R.color.text_green);
        blackColor = parent.getContext().getResources().getColor(R.color.text_black);
        grayColor = parent.getContext().getResources().getColor(R.color.text_gray);

        return new ViewHolder(itemView);

    }

    public void setCallback(RequestItemListener callback) {
        this.callback = callback;
    }

    /**
     * Sets the flag that the last row's bind reads, and asks for that row to be bound again. With
     * a null or empty list, nothing is bound again, and the flag waits for a later bind of a last
     * row.
     */
    public void progressBar(Boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (requests != null && requests.size() > 0) {
            notifyItemChanged(requests.size() - 1);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item) ViewGroup item;
        @Bind(R.id.count) TextView count;
        @Bind(R.id.category) TextView category;
        @Bind(R.id.description) TextView description;
        @Bind(R.id.time) TextView time;
        @Bind(R.id.load_more) ProgressBar load_more;
        @Bind(R.id.ic_time) ImageView ic_time;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

}
