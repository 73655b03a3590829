/*
 * Fills a list with the platform select-dialog row, each row showing an item's text with its icon
 * drawn to the left.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter for a list that has icons.
 */
public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconContainer> {

    /**
     * Interface provides icon drawable.
     */
    public interface IconContainer {
        Drawable getIcon();
    }

    public IconListAdapter(Context context, List<? extends IconContainer> list) {
        // The list is copied to an array, and ArrayAdapter wraps an array in a fixed-size list, so
        // add and remove on this adapter throw.
        this(context, list.toArray(new IconListAdapter.IconContainer[list.size()]));
    }

    private IconListAdapter(Context context, IconContainer[] objects) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass fills text1 with the item's toString. The icon is set on every call, so a
        // recycled row never keeps a previous item's icon.
        View result = super.getView(position, convertView, parent);
        TextView titleText = (TextView) result.findViewById(android.R.id.text1);
        titleText.setCompoundDrawablesWithIntrinsicBounds(getItem(position).getIcon(), null, null, null);
        titleText.setCompoundDrawablePadding(dpToPx(8));
        return result;
    }

    private int dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Rounds to the nearest pixel: 8 dp at density 1.33125 is 10.65, and adding 0.5 before
        // truncating gives 11.
        return (int) (dp * metrics.density + 0.5f);
    }
}
