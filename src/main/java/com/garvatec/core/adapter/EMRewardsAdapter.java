/*
 * Lists the user device's action items that are not marked hidden, one row each with the item's
 * short text and currency amount. getActionItems fetches and filters the device list once, then
 * serves the cached result from mActionItems. Later changes to the device's list are therefore not
 * seen by this adapter instance. While no device is available, the cache stays null and each call
 * tries again.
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
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.user_device.EMCoreUserDevice;

import java.util.ArrayList;
import java.util.List;

public class EMRewardsAdapter extends BaseAdapter {
    private EMCoreActivity activity;
    /**
     * Filtered cache, set on first use. Because the filter returns null for a null or empty source
     * list, that case also leaves the field null, and the next call filters again.
     */
    private List<EMTActionItem> mActionItems;

    public EMRewardsAdapter(EMCoreActivity aActivity) {
        this.activity = aActivity;
    }

    private List<EMTActionItem> getActionItems() {
        if (this.mActionItems == null) {
            EMCoreUserDevice userDevice = activity.getUserDevice();
            if (userDevice == null) {
                return null;
            }
            this.mActionItems = filterHiddenItemsFromActionItems(userDevice.getActionItems());
        }
        return this.mActionItems;
    }

    /**
     * Returns null for null or empty input; otherwise returns a new list in the same order, with
     * the input left unchanged. For example, items whose isHidden values are "TRUE", "false" and
     * null give a list of the last two.
     */
    public static List<EMTActionItem> filterHiddenItemsFromActionItems(List<EMTActionItem> aActionItems) {
        if (aActionItems == null || aActionItems.size() == 0) { return null; }
        List<EMTActionItem> actionItems = new ArrayList<>();
        for (EMTActionItem actionItem: aActionItems) {
            // A null isHidden counts as visible, and "true" matches in any letter case.
            boolean isHidden = (actionItem.isHidden != null && actionItem.isHidden.equalsIgnoreCase("true"));
            if (!isHidden) {
                actionItems.add(actionItem);
            }
        }
        return actionItems;
    }

    @Override
    public int getCount() {
        List<EMTActionItem> actionItems = this.getActionItems();
        return actionItems == null ? 0 : actionItems.size();
    }

    @Override
    public Object getItem(int position) {
        List<EMTActionItem> actionItems = this.getActionItems();
        return actionItems == null ? null : actionItems.get(position);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View theView = null;
        if (convertView != null) {
            theView = convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null) {
                return null;
            }
            theView = inflater.inflate(R.layout.reward_row_layout, parent, false);
        }

        List<EMTActionItem> actionItems = this.getActionItems();
        // Without items the row is returned as null, and the inflated view is dropped.
        if (actionItems == null) {
            return null;
        }

        EMTActionItem actionItem = actionItems.get(position);
        // A null entry in the device's list also yields a null row instead of a blank one.
        if (actionItem == null) {
            return null;
        }

        TextView rewardNameView = (TextView) theView.findViewById(R.id.reward_name);
        rewardNameView.setText(actionItem.shortText);

        TextView amountInCurrencyView = (TextView) theView.findViewById(R.id.amount_in_currency);
        amountInCurrencyView.setText(actionItem.amountInCurrency);

        return theView;
    }
}
