/*
 * Backs a list view with the transaction history of the activity's user device, one row per
 * transaction showing its date, type name, status name and amount. The history is fetched again
 * through getHistory on every count, item and row call, so the adapter follows whatever list the
 * device holds at that moment. When the activity has no device, or the device has no history, the
 * adapter reports zero rows. The type label comes from the device's getTransTypeString, not from a
 * field of the transaction.
 */
package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.user_device.EMCoreUserDevice;

import java.util.List;

public class EMHistoryAdapter extends BaseAdapter {
    private EMCoreActivity activity;

    public EMHistoryAdapter(EMCoreActivity aActivity) {
        this.activity = aActivity;
    }

    /**
     * Returns null when the activity has no user device; getCount turns that into zero rows.
     */
    private List<EMTTransaction> getHistory() {
        EMCoreUserDevice userDevice = activity.getUserDevice();
        if (userDevice == null) {
            return null;
        }
        return userDevice.getHistory();
    }

    @Override
    public int getCount() {
        List<EMTTransaction> history = this.getHistory();
        return history == null ? 0 : history.size();
    }

    @Override
    public Object getItem(int position) {
        List<EMTTransaction> history = this.getHistory();
        // An out-of-range position throws from List.get; it is not range-checked here.
        return history == null ? null : history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = null;
        if (convertView != null) {
            theView = convertView;
        } else {
            // The activity serves as the context for the inflater, so rows use the activity's
            // theme.
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return null;
            }
            theView = inflater.inflate(R.layout.history_row_layout, parent, false);
        }

        EMCoreUserDevice userDevice = activity.getUserDevice();
        // When the device or the history is gone, null is returned and the view inflated or
        // recycled above is discarded without being bound.
        if (userDevice == null) {
            return null;
        }
        List<EMTTransaction> history = this.getHistory();
        if (history == null) {
            return null;
        }

        EMTTransaction trans = history.get(position);
        TextView transDateView = (TextView) theView.findViewById(R.id.trans_date);
        transDateView.setText(trans.transDate);

        TextView transTypeView = (TextView) theView.findViewById(R.id.trans_type_name);
        // The type text is built by the device from the whole transaction, not read from a single
        // field.
        transTypeView.setText(userDevice.getTransTypeString(trans));

        TextView transStatusTypeView = (TextView) theView.findViewById(R.id.trans_status_type_name);
        transStatusTypeView.setText(trans.transStatusTypeName);

        TextView amountInCurrencyView = (TextView) theView.findViewById(R.id.amount_in_currency);
        amountInCurrencyView.setText(trans.amountInCurrency);

        return theView;
    }
}
