/*
 * Lists the bracket shots in a RecyclerView with four settings per row, each turned into a display
 * label through its setting-value lookup. Aperture, shutter speed and ISO appear on the first line
 * and white balance on the second. The list and optional flash positions arrive through the
 * constructor or setItemList, and the caller triggers the refresh. onBindViewHolder then fills the
 * labels and highlights matching rows once. Row taps and popup menu choices are passed to the two
 * listener interfaces with the row's layout position, and remove edits the shared list and redraws
 * every row.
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
import com.galvitro.camera.settingvalue.AppApertureValue;
import com.galvitro.camera.settingvalue.AppColorTemperature;
import com.galvitro.camera.settingvalue.AppShootingIsoSpeed;
import com.galvitro.camera.settingvalue.AppShutterSpeed;
import com.galvitro.thetalibrary.http.entity.BracketParameters;

import java.util.List;

public class FullParamBracketRecycleViewAdapter extends RecyclerView.Adapter {
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;

    /**
     * Time in milliseconds for a highlighted row to fade back to its normal background.
     */
    private static final int FLASH_DURATION = 1000;

    private Context context;
    private List<BracketParameters> itemList;
    /**
     * Row positions to highlight. setItemList sets it and each onBindViewHolder call clears it, so
     * it applies only to the next bind.
     */
    private int[] changedRowPositions = {};

    public FullParamBracketRecycleViewAdapter(Context context,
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
     * Keeps the list reference and flash positions without any notify call, so the caller must
     * refresh the RecyclerView for them to show. The one-argument overload passes an empty array,
     * which means no row flashes.
     */
    public void setItemList(List<BracketParameters> itemList,
                            int... changedRowPositions) {
        this.changedRowPositions = changedRowPositions;
        this.itemList = itemList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.full_param_bracket_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The number is one-based and zero-padded to two digits: position 0 gives 01, position 9 gives
     * 10, and position 99 gives 100.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.bracket_list_index)).setText(
                String.format("%02d", position + 1));
        // The labels are built in one order and placed in another. The first text view gets
        // aperture, shutter speed and ISO joined by commas, and the second gets only white
        // balance.
        TextView ssTextView = holder.itemView.findViewById(R.id.bracket_list_value_1);
        String bracketSettingShutterSpeed = context.getString(R.string.bracket_setting_ss, AppShutterSpeed.getFromValue(itemList.get(position).getShutterSpeed()).toString(context));
        // ISO goes through AppShootingIsoSpeed here, so it shows as a formatted label rather than
        // the raw value's toString.
        String bracketSettingIso = context.getString(R.string.bracket_setting_iso, AppShootingIsoSpeed.getFromValue(itemList.get(position).getIso()).toString(context));
        String bracketSettingAperture = context.getString(R.string.bracket_setting_f, AppApertureValue.getFromValue(itemList.get(position).getAperture()).toString(context));
        TextView wbTextView = holder.itemView.findViewById(R.id.bracket_list_value_2);
        String bracketSettingWb = context.getString(R.string.bracket_setting_WB, AppColorTemperature.getFromValue(itemList.get(position).getColorTemperature()).toString(context));
        // F, SS, ISO
        ssTextView.setText(bracketSettingAperture + ", " + bracketSettingShutterSpeed + ", " + bracketSettingIso);
        // WB
        wbTextView.setText(bracketSettingWb);

        for (int changedRowPosition : changedRowPositions) {
            if (position == changedRowPosition) {
                // The row background has to be a TransitionDrawable or the cast fails.
                // startTransition(0) shows the highlight at once, and reverseTransition fades it
                // out over FLASH_DURATION.
                TransitionDrawable tDrawable = (TransitionDrawable) holder.itemView.getBackground();
                tDrawable.startTransition(0);
                tDrawable.reverseTransition(FLASH_DURATION);
            }
        }
        // The positions are cleared after any single bind. A listed row flashes only if it is the
        // first one bound after setItemList, and scrolling it back into view shows no flash.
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
                        // The position is taken when the click happens, so it matches the row's
                        // current place in the layout.
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            menuView = itemView.findViewById(R.id.list_item_menu);
            menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // PopupMenu
                    PopupMenu popupMenu = new PopupMenu(FullParamBracketRecycleViewAdapter.this.context, view);
                    popupMenu.getMenuInflater().inflate(R.menu.menu_bracket_popup, popupMenu.getMenu());
                    popupMenu.show();

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Any item chosen from this menu becomes a delete request for the row.
                            // The delete listener is called without a null check, so it must be
                            // set first. Returning true tells the menu the click was consumed.
                            onItemDeleteClickListener.onItemDeleteClick(getLayoutPosition());
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes from the caller's own list, which must be modifiable, and throws for a position
     * outside 0 to size-1. The full refresh renumbers every row after the removed one.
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
