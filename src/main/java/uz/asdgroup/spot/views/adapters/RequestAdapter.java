/*
 * Feeds a RecyclerView with a mixed list of RequestListItem rows, in which each item's type picks
 * both the row layout and the way it is filled. onCreateViewHolder inflates the request layout for
 * types 0 and 3 and the response layout for every other type, and it also loads the strings and
 * colors that later binds use. onBindViewHolder copies fields of the item's request, store request
 * or response into a RequestContact or ResponseRowData and hands it to renderRequest or
 * renderResponse, which fill the holder's views. Click listeners are built with this adapter,
 * which also holds the RequestActionListener given to setCallback.
 */
package uz.asdgroup.spot.views.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import uz.asdgroup.spot.R;
import uz.asdgroup.spot.SpotApplication;
import uz.asdgroup.spot.utils.AppUtils;
import uz.asdgroup.spot.utils.CountdownBuilder;
import uz.asdgroup.spot.utils.ViewUtils;

public class RequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Text colors read in onCreateViewHolder. They stay 0 until the first holder is created, which
     * RecyclerView does before it binds any row.
     */
    private int greenColor;
    private int grayColor;
    private int blackColor;

    RequestActionListener callback;

    private boolean loading = false;
    private List<RequestListItem> items;
    /**
     * One CountdownBuilder is shared by every request row. Each renderRequest call reconfigures it
     * with that row's time, colors, texts and position, then clears the timer and starts it or
     * not, so the setters must run before start for each row.
     */
    private CountdownBuilder countdown;
    /**
     * Both titles are loaded in onCreateViewHolder. timeRemainingTitle becomes the countdown
     * intro, and priceTitle is put in front of a response's price.
     */
    private String timeRemainingTitle;
    private String priceTitle;

    /**
     * The list is kept by reference, not copied, so the caller's later changes show once a notify
     * call is made. A null list makes getItemCount throw.
     */
    public RequestAdapter(List<RequestListItem> items) {
        this.items = items;
        countdown = new CountdownBuilder();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's type field is the view type, so its values drive both the layout choice in
        // onCreateViewHolder and the branch taken in onBindViewHolder.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder h, final int pos) {

        RequestListItem item = items.get(pos);

        // Type 0 reads item.request, type 3 reads item.storeRequest, and types 1 and 4 read
        // item.response. A holder of any other type gets no content here.
        if (item.type == 0) {
            RequestViewHolder holder = (RequestViewHolder) h;
            RequestContact entity = new RequestContact();

            entity.totalResponses = item.request.total_responses;
            entity.remainingTime = item.request.remaining_time;
            entity.description = item.request.description;
            entity.payType = item.request.pay_type;
            entity.image = item.request.image;
            entity.formattedDate = item.request.formatted_date;
            entity.state = item.request.state;

            renderRequest(holder, entity, pos);
            // Both response views are reset to hidden first. With responses, only the title shows.
            // With none, an active request shows the description, and any other state shows
            // neither. For example, totalResponses 0 with state "active" shows only
            // response_description.
            holder.response_title.setVisibility(View.GONE);
            holder.response_description.setVisibility(View.GONE);
            if (entity.totalResponses > 0) {
                holder.response_title.setVisibility(View.VISIBLE);
                holder.response_description.setVisibility(View.GONE);
            } else if ("active".equals(entity.state)) {
                holder.response_description.setVisibility(View.VISIBLE);
            }
        } else if (item.type == 3) {
            RequestViewHolder holder = (RequestViewHolder) h;
            // Store variant: state is left null, and the response count comes from
            // storeRequest rather than the inner request.
            RequestContact entity = new RequestContact();
            entity.description = item.storeRequest.request.description;
            entity.payType = item.storeRequest.request.pay_type;
            entity.image = item.storeRequest.request.image;
            entity.totalResponses = item.storeRequest.total_responses;
            entity.remainingTime = item.storeRequest.request.remaining_time;
            entity.formattedDate = item.storeRequest.request.formatted_date;

            renderRequest(holder, entity, pos);
            holder.store_actions.setVisibility(View.GONE);
            holder.store_notice.setVisibility(View.GONE);

            // store_actions must hold two TextViews, taken by index: child 0 is respond and child
            // 1 is reject. The casts fail if the layout differs.
            TextView respond = (TextView) holder.store_actions.getChildAt(0);
            TextView reject = (TextView) holder.store_actions.getChildAt(1);
            respond.setTypeface(SpotApplication.session.get(3));
            reject.setTypeface(SpotApplication.session.get(3));

            // Once total_responses is above 0, the row stops here with actions and notice hidden.
            // The rejected flag and the state are then not checked.
            if (item.storeRequest.total_responses > 0) {
                holder.store_actions.setVisibility(View.GONE);
                return;
            }

            // A rejected or inactive request shows the actions dimmed to 0.4 alpha plus the
            // notice. Listeners a recycled holder got for an active request are removed.
            if (item.storeRequest.rejected || !"active".equals(item.storeRequest.request.state)) {
                holder.store_actions.setVisibility(View.VISIBLE);
                holder.store_actions.setAlpha(0.4f);
                holder.store_notice.setVisibility(View.VISIBLE);
                respond.setOnClickListener(null);
                reject.setOnClickListener(null);
            } else if ("active".equals(item.storeRequest.request.state)) {
                holder.store_actions.setVisibility(View.VISIBLE);
                holder.store_actions.setAlpha(1f);
                respond.setOnClickListener(new SendResponseClickListener(this));
                reject.setOnClickListener(new RejectClickListener(this));
            }
        } else if (item.type == 1) {
            // Type 1 also fills the store name, phone, address and location from the response's
            // store. The phone comes from AppUtils.getStoreNumber over the store's phone_numbers.
            ResponseViewHolder holder = (ResponseViewHolder) h;
            ResponseRowData entity = new ResponseRowData();
            entity.date = item.response.formatted_date;
            entity.description = item.response.description;
            entity.storeName = item.response.store.name;
            entity.phone = AppUtils.getStoreNumber(item.response.store.phone_numbers, true);
            entity.address = item.response.store.address;
            entity.locationName = item.response.location_name;
            entity.image = item.response.image;
            entity.price = item.response.price;

            renderResponse(holder, entity);
        } else if (item.type == 4) {
            // Type 4 copies only date, description, image and price. The store name, phone,
            // address and location of the entity are left unset and are rendered as such.
            ResponseViewHolder holder = (ResponseViewHolder) h;
            ResponseRowData entity = new ResponseRowData();
            entity.date = item.response.formatted_date;
            entity.description = item.response.description;
            entity.image = item.response.image;
            entity.price = item.response.price;

            renderResponse(holder, entity);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        Context context = parent.getContext();
        // Strings and colors are read again from the parent's resources on every holder creation,
        // and binds use the values read last.
        timeRemainingTitle = context.getResources().getString(R.string.time_remaining);
        priceTitle = context.getResources().getString(R.string.response_price);
        greenColor = context.getResources().getColor(R.color.text_green);
        grayColor = context.getResources().getColor(R.color.text_gray);
        blackColor = context.getResources().getColor(R.color.text_black);
        RecyclerView.ViewHolder vh;

        // view types 0 and 3 show a request, all others a response
        if (viewType == 0 || viewType == 3) {
            itemView = LayoutInflater.from(context).inflate(R.layout.fragment_request_item, parent, false);
            vh = new RequestViewHolder(itemView, viewType);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.fragment_request_item_response, parent, false);
            vh = new ResponseViewHolder(itemView, viewType);

        }

        return vh;
    }

    /**
     * Fills the parts shared by both request types. The callers adjust the response and store
     * views afterwards, so those views keep whatever state they had before this call until then.
     */
    public void renderRequest(RequestViewHolder holder, RequestContact entity, int pos) {
        ViewUtils.setText(holder.request_name, entity.description);

        // When setText returns false, the whole row holding the title is hidden, not just the
        // value; otherwise it is shown again, as a recycled holder may have hidden it.
        if (!ViewUtils.setText(holder.pay_type, entity.payType)) {
            ((ViewGroup) holder.pay_type_title.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) holder.pay_type_title.getParent()).setVisibility(View.VISIBLE);
        }
        // The rule is the same as for pay type. Without a preview image, the row around
        // preview_title is hidden. With one, the preview gets a click listener built with this
        // adapter and entity.
        if (!ViewUtils.setBackground(holder.preview, entity.image)) {
            ((ViewGroup) holder.preview_title.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) holder.preview_title.getParent()).setVisibility(View.VISIBLE);
            holder.preview.setOnClickListener(new ThumbnailClickListener(this, entity));
        }

        countdown.setRemainingTime(entity.remainingTime);
        countdown.setFinishTextColor(blackColor);
        countdown.setActiveTextColor(greenColor);
        countdown.setFinishText(entity.formattedDate);
        countdown.setIntro(timeRemainingTitle);
        countdown.setPosition(pos);
        // A positive remaining time runs the shared countdown in time_remaining. Zero or less
        // shows the formatted date in black instead. clearTimer is called on both paths before the
        // view gets new content.
        if (entity.remainingTime > 0) {
            countdown.clearTimer(holder.time_remaining);
            countdown.start(holder.time_remaining);
        } else {
            countdown.clearTimer(holder.time_remaining);
            ViewUtils.setText(holder.time_remaining, entity.formattedDate);
            holder.time_remaining.setTextColor(blackColor);
        }

        // The progress bar shows only when the request has responses and the whole list holds
        // fewer than two items. For example, totalResponses 3 with one item shows it, and once a
        // second item is added getItemCount is 2 and the bar hides.
        if (entity.totalResponses > 0 && getItemCount() < 2) {
            holder.progressbar.setVisibility(View.VISIBLE);
        } else {
            holder.progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a response row from entity. The phone, address and district groups take their text in
     * the child at index 1, and the phone is run through AppUtils.phoneFormat first.
     */
    public void renderResponse(ResponseViewHolder holder, ResponseRowData entity) {
        ViewUtils.setText(holder.date, entity.date);
        ViewUtils.setText(holder.description, entity.description);
        ViewUtils.setText(holder.store, entity.storeName);
        ViewUtils.setText((TextView) holder.phone.getChildAt(1), AppUtils.phoneFormat(entity.phone), true);
        ViewUtils.setText((TextView) holder.address.getChildAt(1), entity.address, true);
        ViewUtils.setText((TextView) holder.district.getChildAt(1), entity.locationName, true);
        ViewUtils.setText(holder.price, entity.price);

        // The raw price set above is replaced by the title and value when it is not empty. For
        // example, a title T with price "5000" gives "T: 5000".
        if (!TextUtils.isEmpty(entity.price)) {
            ViewUtils.setText(holder.price, priceTitle + ": " + entity.price);
        }

        // The image is clickable only when a background was set; else the image a recycled
        // holder showed is hidden.
        if (ViewUtils.setBackground(holder.image, entity.image)) {
            holder.image.setOnClickListener(new ImageClickListener(this, entity));
        } else {
            holder.image.setVisibility(View.GONE);
        }

        // The whole card gets a new click listener built with this adapter and entity on every
        // bind, whatever fields the entity holds.
        holder.card_view.setOnClickListener(new PhoneClickListener(this, entity));
    }

    public void setCallback(RequestActionListener callback) {
        this.callback = callback;
    }

    /**
     * Holder for the request layout used by types 0 and 3. Its fields are filled in the
     * constructor by ButterKnife through RequestAdapter$RequestViewHolder$$ViewBinder, which is
     * why they are not private.
     */
    public static class RequestViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.request_name) TextView request_name;
        @Bind(R.id.pay_type) TextView pay_type;
        @Bind(R.id.preview_title) TextView preview_title;
        @Bind(R.id.pay_type_title) TextView pay_type_title;
        @Bind(R.id.time_remaining) TextView time_remaining;
        @Bind(R.id.response_title) TextView response_title;
        @Bind(R.id.store_notice) TextView store_notice;
        @Bind(R.id.response_description) TextView response_description;
        @Bind(R.id.store_actions) ViewGroup store_actions;
        @Bind(R.id.preview) NetworkImageView preview;
        @Bind(R.id.progressbar) ProgressBar progressbar;

        public RequestViewHolder(View v, int viewType) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Holder for the response layout used by every type other than 0 and 3. Its fields are filled
     * by RequestAdapter$ResponseViewHolder$$ViewBinder when the constructor binds.
     */
    public static class ResponseViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) NetworkImageView image;
        @Bind(R.id.card_view) CardView card_view;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.price) TextView price;
        @Bind(R.id.store) TextView store;
        @Bind(R.id.description) TextView description;
        @Bind(R.id.phone) ViewGroup phone;
        @Bind(R.id.address) ViewGroup address;
        @Bind(R.id.district) ViewGroup district;


        public ResponseViewHolder(View v, int viewType) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

}
