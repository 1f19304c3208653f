/*
 * Sets a Pay entry's value from its checkbox in DialogAdapterPay and asks the adapter to rebind
 * its rows. It refuses to uncheck while getCheckedItemsCount is below 2.
 */
package uz.asdgroup.spot.views.adapters;

import android.view.View;
import android.widget.CheckBox;

import uz.asdgroup.spot.storage.models.Pay;

class PayCheckClickListener implements View.OnClickListener {

    final DialogAdapterPay adapter;
    final Pay pay;
    final int position;

    PayCheckClickListener(DialogAdapterPay adapter, Pay pay, int position) {
        this.adapter = adapter;
        this.pay = pay;
        this.position = position;
    }

    @Override
    public void onClick(View v) {

        // Example: with one checked item, unchecking it leaves pay.value true and the model
        // untouched; only the rebind runs.
        if (adapter.getCheckedItemsCount() < 2 && !((CheckBox) v).isChecked()) {
            adapter.notifyDataSetChanged();
        } else {
            pay.value = ((CheckBox) v).isChecked();
            adapter.items.set(position, pay);
            adapter.notifyDataSetChanged();
        }
    }
}
