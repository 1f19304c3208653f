package uz.asdgroup.spot.views.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import uz.asdgroup.spot.R;

/**
 * Holder for fragment_request_item_response, used for every view type other than 0 and 3. viewType
 * is not stored.
 */
public class RequestAdapter$ResponseViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.image) NetworkImageView image;
        @Bind(R.id.card_view) CardView card_view;
        @Bind(R.id.date) TextView date;
        @Bind(R.id.price) TextView price;
        @Bind(R.id.store) TextView store;
        @Bind(R.id.description) TextView description;
        /**
         * These are groups, not text views. The adapter writes into the TextView at child index 1
         * of each.
         */
        @Bind(R.id.phone) ViewGroup phone;
        @Bind(R.id.address) ViewGroup address;
        @Bind(R.id.district) ViewGroup district;


        public RequestAdapter$ResponseViewHolder(View v, int viewType) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
