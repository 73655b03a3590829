/*
 * Lists the access points stored on the connected camera and lets the user add, edit, delete and
 * reorder them. Every change goes through an async task, and each success calls
 * getAccessPointList(false), which fetches the list again into autoAccessPointList and runs
 * initialAfterProcess to refresh the screen. The adapter is built once, on the first load, over
 * autoAccessPointList itself, so later loads reach it by clearing and refilling that list in
 * place. The ItemTouchHelper callbacks share the drag state in fromPos, toPos, list,
 * priority_list, isLongTap and isIgnoreClearView.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.connectiontask.DeleteAccessPointAsyncTask;
import com.galvitro.connectiontask.GetAccessPointAsyncTask;
import com.galvitro.connectiontask.SetAccessPointAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.http.entity.AccessPoint;
import com.galvitro.thetalibrary.http.entity.ListAccessPointResponseBody;
import com.galvitro.view.CLDividerItemDecoration;
import com.galvitro.view.CLmodeRecycleViewAdapter;
import com.galvitro.view.dialog.AccessPointSettingDialog;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CLModeAPSettingActivity
        extends SettingTabBaseActivity
        implements AccessPointSettingDialog.NoticeDialogListener {

    /**
     * Upper limit on stored access points; setCLModeView disables the add button once
     * autoAccessPointList holds this many or more.
     */
    protected static final int CLMODE_MAX_NUMBER = 5;
    /**
     * Working list used during a drag; filled from the adapter's item list by getProiorityList and
     * onMove, and set back to null in clearView.
     */
    List<AccessPoint> list;
    private CLmodeRecycleViewAdapter clmodeRecycleViewAdapter;
    /**
     * Backing list for the adapter; it is only cleared and refilled, never reassigned, so the
     * adapter keeps seeing its current contents.
     */
    private List<AccessPoint> autoAccessPointList = new ArrayList<>();
    /**
     * Progress dialog of the most recent load; each getAccessPointList call replaces it, and
     * initialAfterProcess dismisses it.
     */
    private SimpleProgressDialog simpleProgressDialog = null;
    private RecyclerView recyclerView = null;
    private ImageView addButtonImageView = null;
    private ImageView addCLSettingButton = null;
    private ItemTouchHelper.SimpleCallback simpleCallback = null;
    /**
     * Adapter positions of the last move, recorded in onMove and read in clearView; both go back
     * to 0 after each drop.
     */
    private int fromPos = 0;
    private int toPos = 0;
    /**
     * True from the start of a drag until its drop is handled; while set, item taps and the add
     * button open no dialog.
     */
    private boolean isLongTap = false;
    /**
     * Set by a swipe so that the clearView following it sends no priority change; cleared again by
     * that clearView or by onMove.
     */
    private boolean isIgnoreClearView;
    /**
     * Priorities 1..n by list position, built when a drag starts; e.g. three items give {1, 2, 3},
     * and a row dropped at index 1 is sent with priority 2.
     */
    private int[] priority_list;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_cl_mode_ap_setting);
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The first load passes true so that the adapter, listeners, divider and touch helper are
        // set up only once; every later reload passes false.
        getAccessPointList(true);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // The receiver from an earlier resume is destroyed before a new one is obtained, so the
        // old callbacks do not run alongside the new ones.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }

        eventReceiver = ThetaEventReceiver
                .getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onBleConnect() {

                    }

                    @Override
                    public void onBleDisconnect() {

                    }

                    @Override
                    public void onWifiDisconnect() {
                        // Losing Wi-Fi shows the connection failure toast and the firmware-update
                        // notification, then closes the screen; a general disconnect does the same
                        // without the notification.
                        failedToConnectToast.show();
                        showFirmupNotification();
                        CLModeAPSettingActivity.this.finish();
                    }

                    @Override
                    public void onDisconnect() {
                        failedToConnectToast.show();
                        CLModeAPSettingActivity.this.finish();
                    }

                    @Override
                    public void onWifiConnect(ThetaConnectStatus status) {

                    }
                });
    }

    private void getAccessPointList(final boolean isFirst) {

        // A new progress dialog is shown for every load, including the reloads after add, edit,
        // delete and reorder; the error path closes the screen instead of refreshing it.
        simpleProgressDialog = new SimpleProgressDialog();
        simpleProgressDialog.show(getFragmentManager(), "SimpleProgressDialog");

        GetAccessPointAsyncTask task =
                new GetAccessPointAsyncTask(getApplicationContext(), null, new GetAccessPointAsyncTask.CallBackTask() {

                    @Override
                    public void onComplete(ListAccessPointResponseBody listAccessPoint) {

                        // When the camera returns no access point list, autoAccessPointList keeps
                        // its previous contents instead of being emptied, and the screen is still
                        // refreshed.
                        if (listAccessPoint.getResults().getAccessPoints() != null) {
                            autoAccessPointList.clear();
                            autoAccessPointList.addAll(listAccessPoint.getResults().getAccessPoints());
                        }

                        initialAfterProcess(isFirst);

                    }

                    @Override
                    public void onError(ThetaCommandResult thetaCommandResult) {
                        Timber.e("GetAccessPoint:error:%s", thetaCommandResult);
                        failMessageToast.show();
                        CLModeAPSettingActivity.this.finish();
                    }

                });

        task.execute();
    }

    /**
     * Runs after every successful load: the view lookup and layout manager are refreshed each
     * time, listeners and the touch helper only on the first load, and the add button state each
     * time, before the progress dialog is dismissed.
     */
    private void initialAfterProcess(boolean isFirst) {
        initialRecyclerView(isFirst);
        if (isFirst) {
            initializeCLModeView();
        }
        setCLModeView();

        if (simpleProgressDialog != null) {
            simpleProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Deletes the access point with this SSID on the camera and reloads the list on success.
     */
    private void deleteAccessPoint(final String ssid) {
        DeleteAccessPointAsyncTask deleteAccessPointAsyncTask =
                new DeleteAccessPointAsyncTask(getApplicationContext(), ssid,
                        new DeleteAccessPointAsyncTask.CallBackTask() {

                            @Override
                            public void onComplete() {
                                getAccessPointList(false);
                            }

                            @Override
                            public void onError(ThetaCommandResult thetaCommandResult) {
                                Timber.e("DeleteAccessPointAsyncTask:error:%s",
                                        thetaCommandResult);
                                // Only parameter errors close the screen with a toast; any other
                                // error is just logged and the list stays as it was.
                                switch (thetaCommandResult) {
                                    case FAIL_MISSING_PARAMETER:
                                    case FAIL_INVALID_PARAMETER:
                                        Toast.makeText(CLModeAPSettingActivity.this,
                                                getString(R.string.text_fail_delete_ap),
                                                Toast.LENGTH_LONG).show();
                                        CLModeAPSettingActivity.this.finish();
                                        break;
                                    default:
                                        break;
                                 }
                            }
                        });

        deleteAccessPointAsyncTask.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        // The event receiver is destroyed before finishing so its disconnect callbacks stop acting
        // on this activity.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        super.finish();
    }

    private void initialRecyclerView(boolean isFirst) {
        recyclerView = (RecyclerView) findViewById(R.id.cl_recycle_view);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // The adapter wraps autoAccessPointList and is created only on the first load; reloads
        // reuse it because they refill the same list.
        if (isFirst) {
            clmodeRecycleViewAdapter =
                    new CLmodeRecycleViewAdapter(getApplicationContext(), autoAccessPointList);
        }

    }

    /**
     * Wires up taps, delete buttons, drag-to-reorder and swipe-to-delete; called only from the
     * first load.
     */
    private void initializeCLModeView() {
        clmodeRecycleViewAdapter
                .setOnItemClickListener(new CLmodeRecycleViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Taps are ignored while a drag is in progress, so a long press that
                        // starts a drag does not also open the edit dialog.
                        if (!isLongTap) {
                            AccessPointSettingDialog.newInstance(autoAccessPointList.get(position))
                                    .showAllowingStateLoss(getFragmentManager());
                        }
                    }
                });
        clmodeRecycleViewAdapter
                .setOnItemDeleteClickListener(new CLmodeRecycleViewAdapter.OnItemDeleteClickListener() {
                    @Override
                    public void onItemDeleteClick(int position) {
                        String ssid = clmodeRecycleViewAdapter.getItemList().get(position).getSsid();
                        deleteAccessPoint(ssid);
                    }
                });

        // Vertical drags reorder rows; horizontal swipes in either direction delete them.
        simpleCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                fromPos = viewHolder.getAdapterPosition();
                toPos = target.getAdapterPosition();

                list = clmodeRecycleViewAdapter.getItemList();

                // The adapter is told of the move and the list is changed to match; e.g. with [A,
                // B, C] and a move from 0 to 1, remove(0) gives [B, C] and add(1, A) gives [B, A,
                // C].
                clmodeRecycleViewAdapter.notifyItemMoved(fromPos, toPos);
                list.add(toPos, list.remove(fromPos));

                // A real move re-enables the priority update in clearView even if a swipe flag was
                // left set.
                isIgnoreClearView = false;
                return true;
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // After a swipe the row was already deleted, so the drop handling is skipped once
                // and the flag cleared.
                if (isIgnoreClearView) {
                    isIgnoreClearView = false;
                    return;
                }
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                clmodeRecycleViewAdapter.notifyDataSetChanged();
                // Only the dropped row is sent, with the priority of its new index from
                // priority_list; a drag released without any move leaves toPos at 0, so the first
                // row is sent with priority 1.
                AccessPoint accessPoint = new AccessPoint();
                accessPoint.setSsid(clmodeRecycleViewAdapter.getItemList().get(toPos).getSsid());
                accessPoint.setConnectionPriority(priority_list[toPos]);
                accessPoint.setSsidStealth(true);
                SetAccessPointAsyncTask setAccessPointAsyncTask = new SetAccessPointAsyncTask(getApplicationContext(), accessPoint, new SetAccessPointAsyncTask.CallBackTask() {
                    @Override
                    public void onComplete() {
                        // On success the list is fetched again from the camera without rebuilding
                        // the adapter.
                        getAccessPointList(false);
                    }

                    @Override
                    public void onError(ThetaCommandResult thetaCommandResult) {
                        Timber.e("SetAccessPointAsyncTask:error:%s",
                                thetaCommandResult);
                        // Parameter and mode-mismatch errors close the screen with a toast; other
                        // errors are only logged.
                        switch (thetaCommandResult) {
                            case FAIL_MISSING_PARAMETER:
                            case FAIL_INVALID_PARAMETER:
                            case FAIL_MODE_MISMATCH:
                                Toast.makeText(CLModeAPSettingActivity.this,
                                        getString(R.string.text_fail_ap),
                                        Toast.LENGTH_LONG).show();
                                CLModeAPSettingActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }
                });
                setAccessPointAsyncTask.execute();
                // Resets the drag state and drops the reference to the working list. That list is
                // the adapter's own item list, so it is left intact for the screen to keep showing.
                fromPos = 0;
                toPos = 0;
                list = null;
                isLongTap = false;

            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Deletes by the SSID at the swiped position; the flag stops the following
                // clearView from sending a priority update.
                int position = viewHolder.getAdapterPosition();
                String ssid = clmodeRecycleViewAdapter.getItemList().get(position).getSsid();
                deleteAccessPoint(ssid);
                isIgnoreClearView = true;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);

                // Starting a drag highlights the row, blocks taps and the add button, and builds
                // priorities 1..n for the current item count.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                    isLongTap = true;
                    getProiorityList();
                }
                else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE){
                    isIgnoreClearView = true;
                }
            }

        };

        recyclerView.setAdapter(clmodeRecycleViewAdapter);
        recyclerView.addItemDecoration(
                new CLDividerItemDecoration(recyclerView.getContext(), R.drawable.line));

        addCLSettingButton = (ImageView) findViewById(R.id.btn_add_cl_setting);

        addCLSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the setting dialog with an empty AccessPoint to add a new entry, unless a
                // drag is in progress.
                if (!isLongTap) {
                    AccessPointSettingDialog.newInstance(new AccessPoint())
                            .showAllowingStateLoss(getFragmentManager());
                }
            }
        });

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void getProiorityList () {
        // Builds priorities 1..n from the adapter's current item count; an empty list gives an
        // empty array.
        list = clmodeRecycleViewAdapter.getItemList();
        priority_list = new int[list.size()];
        for (int i= 0; i< list.size(); i++) {
            priority_list[i] = i + 1;
        }
    }

    private void setCLModeView() {
        // Looks up the same view as addCLSettingButton; e.g. with five stored entries it is
        // disabled, with four it is enabled.
        addButtonImageView = (ImageView) findViewById(R.id.btn_add_cl_setting);
        if (CLMODE_MAX_NUMBER <= autoAccessPointList.size()) {
            addButtonImageView.setEnabled(false);
        } else {
            addButtonImageView.setEnabled(true);
        }
    }

    /**
     * Opens this screen now if the app is in the foreground; otherwise it stores a listener in the
     * shared onActivityStartListener that opens the screen when called later.
     */
    public static void startView(final Activity activity) {
        if (isApplicationForeground(activity)) {
            startCLModeSettingView(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startCLModeSettingView(activity);
                }
            };
        }
    }

    private static void startCLModeSettingView(Activity activity) {
        Intent intent = new Intent(activity, CLModeAPSettingActivity.class);
        // SINGLE_TOP with CLEAR_TOP reuses an existing instance in the task and removes any
        // activities above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDialogPositiveClick(ThetaDialogFragment dialog) {
        // A confirmed add or edit dialog triggers a reload, so the list and the add button state
        // reflect the camera's stored entries.
        getAccessPointList(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDialogNegativeClick(ThetaDialogFragment dialog) {
    }

}
