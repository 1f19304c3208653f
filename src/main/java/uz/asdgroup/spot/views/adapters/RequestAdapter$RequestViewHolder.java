package uz.asdgroup.spot.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.toolbox.NetworkImageView;

import uz.asdgroup.spot.R;

/**
 * Holder for fragment_request_item, used for view types 0 and 3. viewType is accepted but not
 * stored. Annotated fields must stay non-private for ButterKnife to fill them.
 */
public class RequestAdapter$RequestViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.request_name) TextView request_name;
        @Bind(R.id.pay_type) TextView pay_type;
        @Bind(R.id.preview_title) TextView preview_title;
        @Bind(R.id.pay_type_title) TextView pay_type_title;
        @Bind(R.id.time_remaining) TextView time_remaining;
        @Bind(R.id.response_title) TextView response_title;
        @Bind(R.id.store_notice) TextView store_notice;
        @Bind(R.id.response_description) TextView response_description;
        /**
         * Children 0 and 1 must be the respond and reject TextViews.
         */
        @Bind(R.id.store_actions) ViewGroup store_actions;
        @Bind(R.id.preview) NetworkImageView preview;
        @Bind(R.id.progressbar) ProgressBar progressbar;

        public RequestAdapter$RequestViewHolder(View v, int viewType) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
