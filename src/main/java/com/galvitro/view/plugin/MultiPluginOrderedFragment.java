/*
 * Lets the user reorder plugins by dragging rows up and down, or remove them by swiping left, then
 * reports the resulting order. onCreate reads the plugin list and order list from the arguments,
 * and PluginOrdersViewAdapter then holds the working order. An ItemTouchHelper callback turns
 * gestures into adapter moves and removals. The adapter reports its size back through
 * onChangeListSize, which can lock further swipes and drawing. The done menu item passes the
 * adapter's current order to the inherited listener, while the back key returns to the listener
 * without saving.
 */
package com.galvitro.view.plugin;

import android.graphics.Canvas;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.galvitro.R;
import com.galvitro.thetalibrary.http.entity.Plugins;

import java.util.ArrayList;

public class MultiPluginOrderedFragment extends PluginSettingBaseFragment implements PluginOrdersViewAdapter.ChangeListSizeListener {

    private ArrayList<Plugins> pluginsList;
    private ArrayList<String> pluginOrders;
    private PluginOrdersViewAdapter adapter;
    /**
     * Becomes true in clearView once a drag ends on a different row from the one it started on.
     */
    private boolean isChange = false;
    /**
     * Set to false once the adapter reports a single item; after that, swipes are ignored and
     * onChildDraw and onChildDrawOver draw nothing.
     */
    private boolean canMove = true;
    private RecyclerView plugin_listView;
    private ItemTouchHelper touchHelper;

    /**
     * Adapter position of the row picked up by the latest gesture, recorded in onSelectedChanged.
     */
    private int startPosition;
    /**
     * Target of the most recent onMove step, compared with startPosition when the gesture ends.
     */
    private int movedPosition;

    public static MultiPluginOrderedFragment newInstance(ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrders) {
        MultiPluginOrderedFragment fragment = new MultiPluginOrderedFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("EXTENDED_APPLICATIONS", pluginsList);
        args.putStringArrayList("PLUGIN_ORDER_LIST", pluginOrders);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            pluginsList = getArguments().getParcelableArrayList("EXTENDED_APPLICATIONS");
            pluginOrders = getArguments().getStringArrayList("PLUGIN_ORDER_LIST");
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_multi_plugin_selected, container, false);

        // The root view must be focusable and hold focus for its OnKeyListener to receive the back
        // key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release triggers the listener, so one press fires it once; the
                // release is consumed, and other keys return false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mListener != null) {
                        mListener.onClickSettingPluginButton();
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });

        adapter = new PluginOrdersViewAdapter(getActivity().getApplicationContext(), pluginsList, pluginOrders);
        // Registers this fragment so the adapter can call onChangeListSize when its item count
        // changes.
        adapter.setChangeListSizeListener(this);


        plugin_listView = (RecyclerView) view.findViewById(R.id.order_recycle_view);
        plugin_listView.setHasFixedSize(false);
        plugin_listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        plugin_listView.setAdapter(adapter);

        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // For an order list such as [a, "", ""], indexOf("") returns 1, so every row gets
                // zero flags and no drag or swipe can start.
                if (pluginOrders.indexOf("") == 1) {
                    // With only one plugin in the list it can be neither moved nor removed
                    return 0;
                }
                // Swipes are allowed only toward the left and drags only vertically; both flag
                // sets are combined into one value.
                int swipeFlags = makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT);
                int dragFlags = makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN);

                return swipeFlags | dragFlags;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int position_source = source.getAdapterPosition();
                int position_target = target.getAdapterPosition();

                // A drag across several rows arrives as a series of single-step calls, each of
                // which animates the move and then reorders the adapter data.
                adapter.notifyItemMoved(position_source, position_target);
                adapter.moveItem(position_source, position_target);

                // Overwritten at every step, so a drag from 0 through 1 to 2 leaves 2 here.
                movedPosition = position_target;

                return true;
            }


            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                if (canMove) {
                    adapter.removeItem(viewHolder.getAdapterPosition());
                    // Reassigning the same adapter makes the RecyclerView rebind all rows after
                    // the removal.
                    plugin_listView.setAdapter(adapter);
                    plugin_listView.invalidate();
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                 // super is not called, so the whole itemView is never translated. During a swipe
                 // only the foreground slides, leaving the background in place under it, while
                 // during a drag both layers move together.
                 if (canMove) {
                    PluginOrdersViewAdapter.ViewHolder holder = (PluginOrdersViewAdapter.ViewHolder) viewHolder;
                    LinearLayout fv = holder.foregroundView;
                    getDefaultUIUtil().onDraw(c, recyclerView, fv, dX, dY, actionState, isCurrentlyActive);
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        RelativeLayout bv = holder.backgroundView;
                        getDefaultUIUtil().onDraw(c, recyclerView, bv, dX, dY, actionState, isCurrentlyActive);
                    }
                 }

            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // Applies the same foreground and background split as onChildDraw, for the
                // draw-over pass.
                if (canMove) {
                    PluginOrdersViewAdapter.ViewHolder holder = (PluginOrdersViewAdapter.ViewHolder) viewHolder;
                    LinearLayout fv = holder.foregroundView;
                    getDefaultUIUtil().onDrawOver(c, recyclerView, fv, dX, dY, actionState, isCurrentlyActive);
                    if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                        RelativeLayout bv = holder.backgroundView;
                        getDefaultUIUtil().onDrawOver(c, recyclerView, bv, dX, dY, actionState, isCurrentlyActive);
                    }
                }

            }

            @Override
            public int convertToAbsoluteDirection(int flags, int layoutDirection) {
                return super.convertToAbsoluteDirection(flags, layoutDirection);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (viewHolder != null) {

                    // Runs for swipes as well as drags, so startPosition always holds the row
                    // selected by the latest gesture.
                    startPosition = viewHolder.getAdapterPosition();

                    LinearLayout fv = ((PluginOrdersViewAdapter.ViewHolder) viewHolder).foregroundView;
                    getDefaultUIUtil().onSelected(fv);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                PluginOrdersViewAdapter.ViewHolder holder = (PluginOrdersViewAdapter.ViewHolder) viewHolder;

                //すべてのviewに対してclearViewを実行
                LinearLayout fv = holder.foregroundView;
                // Both layers were translated on their own in onChildDraw, so each is reset here
                // in addition to the default reset of the item view.
                getDefaultUIUtil().clearView(fv);

                RelativeLayout bv = holder.backgroundView;
                getDefaultUIUtil().clearView(bv);

                // Rebinds every row after the gesture so the displayed rows match the adapter's
                // reordered data.
                adapter.notifyDataSetChanged();

                // For example, a row picked up at 0 and released at 2 gives startPosition 0 and
                // movedPosition 2, so isChange is set; dropping it back on 0 leaves isChange
                // unchanged.
                if (startPosition != movedPosition) {
                    isChange = true;
                }

            }

        });

        touchHelper.attachToRecyclerView(plugin_listView);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_plugin_done, menu);
        MenuItem nextItem = menu.findItem(R.id.popup_menu_item);

        nextItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (mListener != null) {
                    // The order comes from the adapter, where moves and removals were applied.
                    // Returning false leaves the item to normal menu handling.
                    mListener.onChangePluginsOrder(adapter.getOrderedPluginPackageList());
                }
                return false;
            }
        });
    }

    @Override
    public void onChangeListSize(int listSize) {

        // No other size resets canMove to true, so once the list shrinks to one item, gestures
        // stay locked for this instance.
        if (listSize == 1) {
            canMove = false;
        }

    }
}
