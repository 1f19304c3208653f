package uz.asdgroup.spot.views.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import uz.asdgroup.spot.R;

/**
 * Holder for fragment_requests_item. Fields stay non-private so ButterKnife can set them.
 */
public class RequestListAdapter$ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item) ViewGroup item;
        @Bind(R.id.count) TextView count;
        @Bind(R.id.category) TextView category;
        @Bind(R.id.description) TextView description;
        @Bind(R.id.time) TextView time;
        /**
         * Spinner on the last row while more requests load.
         */
        @Bind(R.id.load_more) ProgressBar load_more;
        @Bind(R.id.ic_time) ImageView ic_time;

        public RequestListAdapter$ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
