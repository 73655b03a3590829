/*
 * Hosts a screen that swaps plugin fragments into view_container and answers their button
 * callbacks by running camera tasks on the thread-pool executor. Callers launch it through
 * startView, which puts the plugin list and, optionally, an order list into the intent. Whether
 * that order list exists decides, at every view change, between the single-plugin and multi-plugin
 * fragments. Booting a plugin may first change Bluetooth options, then boots, logs a tracking
 * event and closes. The pluginsList and pluginOrders fields are shared state that task callbacks
 * replace before the view is rebuilt.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppBluetoothRole;
import com.galvitro.connectiontask.GetCameraStatusTask;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.PluginsStartAsyncTask;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.SetPluginOrdersTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.thetalibrary.http.entity.State;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.plugin.MultiPluginOrderedFragment;
import com.galvitro.view.plugin.MultiPluginSelectFragment;
import com.galvitro.view.plugin.MultiPluginSettingFragment;
import com.galvitro.view.plugin.PluginSelectedFragment;
import com.galvitro.view.plugin.PluginSettingBaseFragment;
import com.galvitro.view.plugin.PluginSettingFragment;

import java.util.ArrayList;

import timber.log.Timber;

public class PluginSettingActivity extends ThetaBaseActivity implements PluginSettingBaseFragment.OnFragmentInteractionListener {

    private final static String EXTENDED_APPLICATIONS = "EXTENDED_APPLICATIONS";
    private final static String PLUGIN_ACTION_BOOT = "boot";
    private final static String BLUETOOTH_POWER_OFF = "OFF";
    private final static String PLUGIN_ORDER_LIST = "PLUGIN_ORDER_LIST";

    private ArrayList<Plugins> pluginsList;
    private ArrayList<String> pluginOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate runs with the
        // content view already in place.
        super.setContentView(R.layout.activity_plugin_setting_top);
        super.onCreate(savedInstanceState);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // pluginOrders stays null when the two-argument startView launched the activity, because
        // that path puts no order extra in the intent; that null is the mode switch used by every
        // view change below.
        pluginsList = getIntent().getParcelableArrayListExtra(EXTENDED_APPLICATIONS);
        pluginOrders = getIntent().getStringArrayListExtra(PLUGIN_ORDER_LIST);

        this.changePluginSettingView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A receiver from an earlier resume is destroyed before a new one is obtained, so that
        // callbacks bound to a previous resume are released first.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        eventReceiver = ThetaEventReceiver.getInstance(
                getApplicationContext(),
                new ThetaEventReceiver.ThetaEventCallback() {
                    @Override
                    public void onWifiConnect(ThetaConnectStatus connectStatus) {}

                    @Override
                    public void onWifiDisconnect() {
                        // Losing Wi-Fi also shows the firmware-update notification before closing;
                        // a general disconnect only shows the toast and closes.
                        failedToConnectToast.show();
                        showFirmupNotification();
                        finish();
                    }

                    @Override
                    public void onBleConnect() {}

                    @Override
                    public void onBleDisconnect() {}

                    @Override
                    public void onDisconnect() {
                        failedToConnectToast.show();
                        finish();
                    }
                });
    }

    @Override
    public void finish() {
        // Every exit path, including the finish calls inside task callbacks, passes through here,
        // so the event receiver is always released on close.
        if (eventReceiver != null) {
            eventReceiver.destroy();
        }
        super.finish();
    }

    public static void startView(Activity activity, ArrayList<Plugins> pluginsList) {
        // When the app is in the background, the launch is deferred by storing a listener in the
        // shared static onActivityStartListener. Each call overwrites that field, so only the
        // latest deferred request is kept.
        if(ThetaBaseActivity.isApplicationForeground(activity)) {
            startPluginView(activity, pluginsList);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startPluginView(activity, pluginsList);
                }
            };
        }
    }

    private static void startPluginView(Activity activity, ArrayList<Plugins> pluginsList) {
        Intent intent = new Intent(activity, PluginSettingActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an existing instance in the task has the activities above
        // it cleared and receives this intent instead of being recreated. onCreate, which reads
        // the extras, then does not run again for it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra(EXTENDED_APPLICATIONS, pluginsList);
        activity.startActivity(intent);
    }

    /**
     * This variant also carries the order list, so the launched screen starts in multi-plugin
     * mode.
     */
    public static void startView(Activity activity, ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrderList) {
        if(ThetaBaseActivity.isApplicationForeground(activity)) {
            startPluginView(activity, pluginsList, pluginOrderList);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startPluginView(activity, pluginsList, pluginOrderList);
                }
            };
        }
    }

    private static void startPluginView(Activity activity, ArrayList<Plugins> pluginsList, ArrayList<String> pluginOrderList) {
        Intent intent = new Intent(activity, PluginSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putParcelableArrayListExtra(EXTENDED_APPLICATIONS, pluginsList);
        intent.putStringArrayListExtra(PLUGIN_ORDER_LIST, pluginOrderList);
        activity.startActivity(intent);
    }

    /**
     * commitAllowingStateLoss lets this run from task callbacks that may arrive after the state
     * was saved; a plain commit would throw IllegalStateException there.
     */
    private void changePluginSettingView() {
        if (pluginOrders == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.view_container, PluginSettingFragment.newInstance(pluginsList));
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.view_container, MultiPluginSettingFragment.newInstance(pluginsList, pluginOrders));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClickSelectedPluginButton() {
        // The same null check as in changePluginSettingView picks the view of selected or ordered
        // plugins for the current mode.
        if (pluginOrders == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.view_container, PluginSelectedFragment.newInstance(pluginsList));
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.view_container, MultiPluginOrderedFragment.newInstance(pluginsList, pluginOrders));
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onClickOpenPluginSetting(final String packageName, final boolean isRemoteControlPlugin) {
        // The connection status is fetched first, because the boot path depends on the camera
        // firmware and its current Bluetooth power and role.
        new GetConnectStatusAsyncTask(getApplicationContext(), getFragmentManager(), new GetConnectStatusAsyncTask.CallBack() {

            @Override
            public void onComplete(ThetaConnectStatus connectStatus) {

                // A remote-control plugin always boots directly, with no change to the Bluetooth
                // options.
                if (!isRemoteControlPlugin) {

                    //firmware supports the BLE remote controller: switch to peripheral role before booting
                    if(connectStatus.getCameraFirmVersion().canUseBleRemoteController()) {
                        // If Bluetooth is on and the role equals CENTRAL, power OFF is sent
                        // together with the PERIPHERAL role. In every other case only the role is
                        // sent and the power is left as it is.
                        if (connectStatus.getBluetoothPower().isPowerOn() && AppBluetoothRole.CENTRAL.getValue().equals(connectStatus.getBluetoothRole().getValue())) {
                            setBluetoothOptions(BLUETOOTH_POWER_OFF, AppBluetoothRole.PERIPHERAL.getValue(), packageName);
                        } else {
                            setBluetoothOptions(null, AppBluetoothRole.PERIPHERAL.getValue(), packageName);
                        }
                    } else {
                        bootPlugin(packageName);
                    }

                } else {

                    bootPlugin(packageName);

                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * A null argument leaves that option unset, so only the supplied fields go into the request.
     * The plugin boots only after the options are applied.
     */
    private void setBluetoothOptions(final String bluetoothPower, final String bluetoothRole, final String packageName) {
        Options setOptions = new Options();
        if (bluetoothPower != null) {
            setOptions.setBluetoothPower(bluetoothPower);
        }
        if (bluetoothRole != null) {
            setOptions.setBluetoothRole(bluetoothRole);
        }
        new SetOptionsAsyncTask(getApplicationContext(), setOptions, new SetOptionsAsyncTask.CallBackTask() {
            @Override
            public void onComplete(Options options, boolean change) {
                bootPlugin(packageName);
            }

            @Override
            public void onError(ThetaCommandResult resultInfo) {
                Timber.d("failed setBluetoothOptions:%s", resultInfo);
                switch (resultInfo) {
                    // A busy camera only shows a toast and keeps the screen open. Any other error
                    // drops the GATT connection and closes the activity.
                    case FAIL_DEVICE_BUSY:
                        deviceBusyToast.show();
                        break;
                    default:
                        BleConnector.gattDisconnect();
                        failedToConnectToast.show();
                        finish();
                        break;

                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    private void bootPlugin(final String packageName) {
        new PluginsStartAsyncTask(getApplicationContext(), getFragmentManager(), packageName, PLUGIN_ACTION_BOOT, new PluginsStartAsyncTask.PluginsControlCallback() {
            @Override
            public void onComplete() {

                // The loop picks the name of the last plugin whose isBoot is true, or null if none
                // is. pluginsList is not refreshed after booting, so the flag reflects the list as
                // last loaded.
                String pluginName = null;
                for(Plugins plugins : pluginsList){
                    if (plugins.isBoot()){
                        pluginName = plugins.getPluginName();
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("name", pluginName);
                FirebaseTracking.track(getApplicationContext(), "plugin_boot_success", bundle);

                // On success the activity closes at once.
                finish();
            }

            @Override
            public void onError(ThetaCommandResult resultInfo) {
                String text;
                text = getString(R.string.text_plugin_start_failed);
                // The dialog is created with finish set to true, so pressing Close on it ends this
                // activity.
                ErrorDialog.newInstance(null, text, true).showAllowingStateLoss(getFragmentManager());

                String pluginName = null;
                    for(Plugins plugins : pluginsList){
                        if (plugins.isBoot()){
                            pluginName = plugins.getPluginName();
                        }
                    }
                Bundle bundle = new Bundle();
                bundle.putString("name", pluginName);
                FirebaseTracking.track(getApplicationContext(), "plugin_boot_failed", bundle);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onClickSettingPluginButton() {
        // The camera status is fetched again and pluginsList is replaced with the result, then the
        // view is rebuilt in the current mode; pluginOrders is left unchanged.
        new GetCameraStatusTask(getApplicationContext(), getFragmentManager(), new GetCameraStatusTask.GetCameraStatusCallback() {
            @Override
            public void onComplete(ArrayList<Plugins> plugins, State state) {
                pluginsList = plugins;
                changePluginSettingView();
            }

            @Override
            public void onError(ThetaCommandResult resultInfo) {
                ErrorDialog.newInstance(null, getString(R.string.text_plugin_getting_failed), true).showAllowingStateLoss(getFragmentManager());
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onClickAddPluginButton(int selectedOrder) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The order slot the user tapped is handed to the selection fragment along with the
        // current plugin and order lists.
        transaction.replace(R.id.view_container, MultiPluginSelectFragment.newInstance(selectedOrder, pluginsList, pluginOrders));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onChangePluginsOrder(final ArrayList<String> orderList) {
        // The requested order is sent to the camera; on success pluginOrders becomes the list the
        // camera returns, not the one requested.
        new SetPluginOrdersTask(getApplicationContext(), getFragmentManager(), orderList, new SetPluginOrdersTask.CallBack() {
            @Override
            public void onComplete(ArrayList<String> changedOrderList) {
                pluginOrders = changedOrderList;
                changePluginSettingView();
                StringBuilder str = new StringBuilder();
                // The event string is the first entry followed by "(", then each later non-empty
                // entry after ", ", closed by ")". For ["a","b","","c"] this gives "a(, b, c)".
                // The first entry is appended even when it is empty, and an empty list yields just
                // ")".
                for (int i = 0; i < changedOrderList.size(); i++) {
                    if (i == 0) {
                        str.append(changedOrderList.get(0)).append("(");
                    } else if (!changedOrderList.get(i).isEmpty()) {
                        str.append(", ").append(changedOrderList.get(i));
                    }
                }
                str.append(")");
                Bundle bundle = new Bundle();
                bundle.putString("order", str.toString());
                FirebaseTracking.track(getApplicationContext(), "plugin_order_changed", bundle);

            }

            @Override
            public void onError(ThetaCommandResult resultInfo) {
                // On failure the stored pluginOrders is untouched, so rebuilding the view shows
                // the previous order again.
                Toast.makeText(getApplicationContext(), R.string.text_isrunning_plugin, Toast.LENGTH_LONG).show();
                changePluginSettingView();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onError(String title, String message, boolean finishApplication) {
        // Errors reported by fragments are shown in the same dialog type that task errors use.
        ErrorDialog.newInstance(title, message, finishApplication).showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Title, message and the finish flag are stored in the fragment's arguments Bundle, so a
     * dialog the framework recreates still has them.
     */
    public static class ErrorDialog extends ThetaDialogFragment {
        private static final String TITLE = "TITLE";
        private static final String MESSAGE = "MESSAGE";
        private static final String FINISH = "FINISH";

        public static ErrorDialog newInstance(String title, String errorMessage, boolean finishApplication) {
            ErrorDialog frag = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(TITLE, title);
            args.putString(MESSAGE, errorMessage);
            args.putBoolean(FINISH, finishApplication);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final String title = getArguments().getString(TITLE);
            final String errorMessage = getArguments().getString(MESSAGE);
            // getBoolean returns false when the key is absent, so the dialog then leaves the
            // activity open.
            final boolean isActivityFinish = getArguments().getBoolean(FINISH);

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // With a null title, no title is set and only the message is shown.
            if (title != null) {
                builder.setTitle(title);
            }
            builder.setMessage(errorMessage);

            builder.setCancelable(false);
            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                    if (isActivityFinish) {
                        // Only the hosting activity is finished here, whatever the flag is called.
                        getActivity().finish();
                    }
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // setCancelable(false) on the fragment blocks the back key,
            // setCanceledOnTouchOutside(false) blocks outside taps, and the builder flag blocks
            // cancelling too, so Close is the only way to dismiss the dialog.
            setCancelable(false);
            return dialog;
        }
    }
}
