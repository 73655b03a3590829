/*
 * Shows the bracket shots in a RecyclerView, one row per BracketParameters entry. Each row carries
 * a one-based number and a shutter speed, ISO and white balance summary. The caller supplies the
 * list through the constructor or setItemList and then has to ask the RecyclerView to refresh.
 * Positions passed along with the list make those rows flash on the next bind. Row taps and popup
 * menu choices go to the two listener interfaces with the row's current layout position, and
 * remove deletes an entry from the shared list and redraws every row.
 */
package com.galvitro.view.bracketList;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.thetalibrary.http.entity.BracketParameters;

import java.util.List;

public class BracketRecycleViewAdapter extends RecyclerView.Adapter {
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;

    /**
     * Time in milliseconds for a highlighted row to fade back to its normal background.
     */
    private static final int FLASH_DURATION = 1000;

    private Context context;
    private List<BracketParameters> itemList;
    /**
     * Row positions to highlight. setItemList fills it and every onBindViewHolder call empties it,
     * so it only affects the next bind.
     */
    private int[] changedRowPositions = {};

    public BracketRecycleViewAdapter(Context context,
                                     List<BracketParameters> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    public void setItemList(List<BracketParameters> itemList) {
        setItemList(itemList, new int[0]);
    }

    /**
     * Stores the list reference and the flash positions without notifying the RecyclerView, so the
     * caller must trigger a refresh afterwards. With no positions, as from the one-argument
     * overload, no row flashes.
     */
    public void setItemList(List<BracketParameters> itemList,
                            int... changedRowPositions) {
        this.changedRowPositions = changedRowPositions;
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bracket_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The index is a one-based count padded to two digits: position 0 shows 01, position 11 shows
     * 12, and position 99 shows 100. ISO is shown through the raw value's toString, while shutter
     * speed and white balance go through their setting-value lookups to get display labels.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.bracket_list_index)).setText(
                String.format("%02d", position + 1));
        ((TextView) holder.itemView.findViewById(R.id.bracket_list_value)).setText(context.getString(R.string.bracket_setting_shutter_speed, AppShutterSpeed.getFromValue(itemList.get(position).getShutterSpeed()).toString(context)) + ", " + context.getString(R.string.bracket_setting_iso, itemList.get(position).getIso().toString()) + ", " + context.getString(R.string.bracket_setting_WB, AppColorTemperature.getFromValue(itemList.get(position).getColorTemperature()).toString(context)));

        for (int changedRowPosition : changedRowPositions) {
            if (position == changedRowPosition) {
                // The row background has to be a TransitionDrawable or this cast throws.
                // startTransition(0) jumps straight to the highlight layer, and reverseTransition
                // then fades back over FLASH_DURATION.
                TransitionDrawable tDrawable = (TransitionDrawable) holder.itemView.getBackground();
                tDrawable.startTransition(0);
                tDrawable.reverseTransition(FLASH_DURATION);
            }
        }
        // The array is cleared after any row is bound. A listed row therefore flashes only if it
        // is the first row bound after setItemList, and later rebinds while scrolling do not flash
        // it again.
        changedRowPositions = new int[0];
    }

    @Override
    public int getItemCount() {
        if (itemList == null) {
            return 0;
        }
        return itemList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        TextView menuView;

        public ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.bracket_list_value);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // getLayoutPosition is read at click time, so the listener gets the row's
                        // position as it is laid out now, not the position it was first bound at.
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            menuView = itemView.findViewById(R.id.list_item_menu);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PopupMenu
                    PopupMenu popupMenu = new PopupMenu(BracketRecycleViewAdapter.this.context, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_bracket_popup, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Every item in this popup menu is treated as a delete request for
                            // this row. The delete listener has to be set before the menu is used,
                            // because it is called without a null check. Returning true marks the
                            // click as handled.
                            onItemDeleteClickListener.onItemDeleteClick(getLayoutPosition());
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * List.remove(int) throws for a position outside 0 to size-1 and needs a modifiable list. The
     * list is the caller's own object, so the caller sees the removal too. notifyDataSetChanged
     * rebinds every row, so the numbers below the removed row shift down by one.
     */
    public void remove(int position) {
        itemList.remove(position);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(int position);
    }
}
