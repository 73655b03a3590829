/*
 * Shows a list of access points by SSID, briefly flashes chosen rows, and reports taps and
 * popup-menu deletes through two listener interfaces. setItemList only swaps the list and records
 * which positions to flash; it does not notify the RecyclerView, so the caller must do that.
 * Binding a row clears the recorded positions, so a flash can only happen on the first bind after
 * setItemList. remove deletes from the held list and refreshes everything. Each row's menu button
 * opens a themed popup, and choosing any of its items asks the delete listener to act on that
 * row's position.
 */
package com.galvitro.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.TransitionDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.AccessPoint;

import java.util.List;

public class CLmodeRecycleViewAdapter extends RecyclerView.Adapter {
    private static final int FLASH_DURATION = 1000;
    private Context context;
    private List<AccessPoint> itemList;
    /**
     * An empty array makes the flash loop in onBindViewHolder a no-op until setItemList supplies
     * positions.
     */
    private int[] changedRowPositions = new int[0];
    private OnItemClickListener onItemClickListener;
    private OnItemDeleteClickListener onItemDeleteClickListener;
    public CLmodeRecycleViewAdapter(Context context, List<AccessPoint> items) {
        this.context = context;
        this.itemList = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener listener) {
        this.onItemDeleteClickListener = listener;
    }

    public void setItemList(List<AccessPoint> list) {
        setItemList(list, new int[0]);
    }

    /**
     * The list is held by reference rather than copied, so remove() and getItemList() work on the
     * caller's list.
     */
    public void setItemList(List<AccessPoint> list, int... changedRowPositions) {
        this.changedRowPositions = changedRowPositions;
        this.itemList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cl_mode_list, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView rowText = (TextView) holder.itemView.findViewById(R.id.cl_mode_list_value);
        // A leading newline is put before the SSID, which shifts the text down one line inside the
        // row.
        rowText.setText("\n" + itemList.get(position).getSsid());
        rowText.setTextColor(Color.BLACK);

        for (int changer : changedRowPositions) {
            if (position == changer) {
                // The row layout's background has to be a TransitionDrawable, or this cast throws
                // ClassCastException.
                final TransitionDrawable transition = (TransitionDrawable) holder.itemView.getBackground();
                // startTransition(0) jumps straight to the second layer, and reverseTransition
                // then fades back to the first over FLASH_DURATION (1000 ms), which gives a
                // one-second flash.
                transition.startTransition(0);
                transition.reverseTransition(FLASH_DURATION);
            }
        }

        // The reset comes after any bind, so given positions {3, 5}, binding row 0 first clears
        // them and neither row 3 nor row 5 flashes.
        changedRowPositions = new int[0];
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return itemList == null ? 0 : itemList.size();
    }

    public void remove(int position) {
        itemList.remove(position);
        // Refreshes the whole list, so rows after the removed one rebind with their new positions.
        notifyDataSetChanged();
    }

    public List<AccessPoint> getItemList() {
        return this.itemList;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        TextView menuView;

        public ViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.cl_mode_list_value);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != onItemClickListener) {
                        // getLayoutPosition gives the row's current position in the layout. A null
                        // click listener means taps are ignored.
                        onItemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            menuView = (TextView) view.findViewById(R.id.list_item_menu);
            // Each tap builds a new popup anchored to the menu view and styled through a
            // ContextThemeWrapper.
            menuView.setOnClickListener(new TextView.OnClickListener() {
                @Override
                public void onClick(View view) {

                    /**
                     * ThemeをスタイルとしたContextThemeWrapperを生成
                     */
                    ContextThemeWrapper contextWrapper =
                            new ContextThemeWrapper(context, R.style.PopupMenu);

                    //ContextThemeWrapperを引数にPopupMenuを生成
                    PopupMenu popup = new PopupMenu(contextWrapper, view);

                    //R.menu.menu_cl_popupを設定
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_cl_popup, popup.getMenu());

                    //メニューを表示する
                    popup.show();

                    //メニューアイテムクリックリスナをセット
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        // The chosen item is not inspected, so every entry in menu_cl_popup
                        // reports a delete for this row.
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            //リスナーコール
                            onItemDeleteClickListener.onItemDeleteClick(getLayoutPosition());
                            // Returning true marks the menu click as handled.
                            return true;
                        }
                    });
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int pos);
    }

    public interface OnItemDeleteClickListener {
        void onItemDeleteClick(int position);
    }
}
