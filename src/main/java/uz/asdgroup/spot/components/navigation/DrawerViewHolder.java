/*
 * One holder type serves both layouts. findViewById returns null for ids missing from the inflated
 * layout, so binding code must use only the fields its own layout provides.
 */
package uz.asdgroup.spot.components.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uz.asdgroup.spot.R;

public class DrawerViewHolder extends RecyclerView.ViewHolder {

    public TextView itemName;
    public TextView username;
    public ViewGroup phone;
    public ViewGroup balance;
    public ViewGroup userContainer;

    public DrawerViewHolder(View itemView) {
        super(itemView);

        itemName = (TextView) itemView.findViewById(R.id.item_name);
        username = (TextView) itemView.findViewById(R.id.username);
        phone = (ViewGroup) itemView.findViewById(R.id.phone);
        balance = (ViewGroup) itemView.findViewById(R.id.balance);
        userContainer = (ViewGroup) itemView.findViewById(R.id.user_container);
    }
}
