/*
 * Connecting runs as a chain of Android callbacks that ends on one latch. startScan arms
 * connecting and blocks, the scan callback connects to the first matching device, services are
 * discovered, and notifications are enabled one characteristic at a time; only then does status
 * become CONNECTED and the latch open. Every read or write goes through operate, which holds
 * operationLock, starts one GATT call and waits on pending until the read or write callback stores
 * the answer in pendingValue. Any disconnect wakes both latches, so no caller stays blocked, and a
 * drop of a finished link is broadcast.
 */
package com.galvitro.thetalibrary.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;

import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.entity.BleBody;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.BleState;
import com.galvitro.thetalibrary.ble.entity.Characteristic;
import com.galvitro.thetalibrary.ble.entity.Descriptor;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.MySettingTable;
import com.galvitro.thetalibrary.event.BleStateUpdateListener;
import com.galvitro.thetalibrary.event.StateUpdateListener;
import com.galvitro.thetalibrary.http.entity.Applications;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * The Bluetooth LE link of ThetaController: finds the camera whose name holds the given serial
 * number, connects to it, and reads and writes its characteristics one at a time (each call waits
 * for the camera's answer), converting them with BleConverter. Like ThetaController, it holds one
 * link for the whole app in static fields. Calls that talk to the camera block: run them off the
 * main thread.
 */
@SuppressLint("MissingPermission")
public class BleConnector {

    /**
     * Action of the broadcast sent when a finished link drops; this class always puts true under
     * INTENT_KEY_LOST_CONNECTION.
     */
    public static final String LOST_CONNECTION_BROADCAST_FILTER = "com.galvitro.thetalibrary.ble.LOST_CONNECTION";

    public static final String INTENT_KEY_LOST_CONNECTION = "lostConnection";

    /**
     * startScan waits this plus OPERATION_TIMEOUT_MILLIS, 15 seconds in all, to cover scanning,
     * connecting and notification setup together.
     */
    private static final long SCAN_TIMEOUT_MILLIS = 10000;

    /**
     * Longest wait for the camera's answer to one read or write.
     */
    private static final long OPERATION_TIMEOUT_MILLIS = 5000;

    /**
     * The standard Client Characteristic Configuration descriptor that turns notifications on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Volatile because the Bluetooth callbacks change it on their own thread while callers read
     * it. SCANNING, CONNECTING, CONNECTED and UNCONNECTED follow the steps of connecting.
     */
    private static volatile BleConnectStatus status = BleConnectStatus.UNCONNECTED;

    /**
     * The application context, kept from startScan so scans can be stopped and broadcasts sent
     * later.
     */
    private static Context context;

    private static BluetoothGatt gatt;

    /**
     * The full BLE name of the connected camera; startScan checks the serial number against it
     * before reusing a link.
     */
    private static String deviceId;

    /**
     * The serial number the scan callback looks for inside device names.
     */
    private static String searchedName;

    /**
     * Counted down once the connection attempt ends, either way; startScan then reads status to
     * tell success from failure.
     */
    private static CountDownLatch connecting;

    private static StateUpdateListener stateUpdateListener;

    private static BleStateUpdateListener bleStateUpdateListener;

    /**
     * Serialises operate so that only one read or write is outstanding, because pending and
     * pendingValue hold a single answer.
     */
    private static final Object operationLock = new Object();

    /**
     * Latch of the operation in progress; its callback or a disconnect releases it.
     */
    private static CountDownLatch pending;

    /**
     * The answer of the current operation: the bytes read, an empty array for a successful write,
     * or null for failure.
     */
    private static byte[] pendingValue;

    /**
     * Characteristics whose notifications are still to be enabled during connection setup.
     */
    private static final ArrayDeque<BluetoothGattCharacteristic> notifyQueue = new ArrayDeque<>();

    private BleConnector() {
    }

    private static final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            // Names are matched by substring, so the first device whose name contains the serial
            // number wins.
            if (name == null || searchedName == null || !name.contains(searchedName)) {
                return;
            }
            // The scan has to stop before status changes, because stopScan only acts while status
            // is still SCANNING.
            stopScan();
            deviceId = name;
            status = BleConnectStatus.CONNECTING;
            // autoConnect false asks for a direct connection over LE, and setup goes on in
            // gattCallback.
            gatt = result.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Timber.e("BLE scan failed: %d", errorCode);
            status = BleConnectStatus.UNCONNECTED;
            // Wakes startScan, which sees UNCONNECTED and reports failure.
            release(connecting);
        }
    };

    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int state, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Setup goes on in onServicesDiscovered, and status stays CONNECTING until the
                // notifications are set.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Read before status is overwritten, so that only a link which had finished setup
                // counts as lost.
                boolean wasConnected = status == BleConnectStatus.CONNECTED;
                status = BleConnectStatus.UNCONNECTED;
                g.close();
                // The field is cleared only if it still holds this link, so a newer connection
                // made meanwhile is kept.
                if (gatt == g) {
                    gatt = null;
                }
                // Wakes a blocked read or write and a waiting startScan; a woken startScan finds
                // status UNCONNECTED and fails.
                release(pending);
                release(connecting);
                if (wasConnected) {
                    // The link dropped without being asked to: the app hears of it by broadcast.
                    if (bleStateUpdateListener != null) {
                        bleStateUpdateListener.onDisconnect();
                    }
                    if (context != null) {
                        context.sendBroadcast(new Intent(LOST_CONNECTION_BROADCAST_FILTER)
                                .putExtra(INTENT_KEY_LOST_CONNECTION, true));
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int state) {
            // The model number characteristic is required; without it the link is dropped, and the
            // disconnect callback then wakes startScan.
            if (state != BluetoothGatt.GATT_SUCCESS || find(Characteristic.MODEL_NUMBER_STRING_CHARA_UUID) == null) {
                Timber.w("BLE: the camera's services were not found");
                g.disconnect();
                return;
            }
            // Notifications are turned on one descriptor at a time; the chain goes on in
            // onDescriptorWrite and ends by reporting the link.
            notifyQueue.clear();
            // Characteristics the camera lacks are skipped.
            for (Descriptor descriptor : Descriptor.values()) {
                BluetoothGattCharacteristic target = find(descriptor.getCharacteristic());
                if (target != null) {
                    notifyQueue.add(target);
                }
            }
            // An empty queue finishes setup at once.
            enableNextNotification(g);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int state) {
            // The next descriptor is written whatever this write's status was; a failed enable is
            // not retried.
            enableNextNotification(g);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int state) {
            // A failed read leaves pendingValue null, which operate reports as failure.
            finish(state == BluetoothGatt.GATT_SUCCESS ? characteristic.getValue() : null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int state) {
            // Writes bring back no data, so an empty array is what tells success apart from null.
            finish(state == BluetoothGatt.GATT_SUCCESS ? new byte[0] : null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications arrive unasked, outside operate, so they go straight to the listener
            // path.
            notifyChange(Characteristic.getChara(characteristic.getUuid().toString()), characteristic.getValue());
        }
    };

    /**
     * Also false when the device has no Bluetooth adapter.
     */
    public static boolean checkPhoneBluetoothPower(Context context) {
        BluetoothAdapter adapter = adapter(context);
        return adapter != null && adapter.isEnabled();
    }

    public static boolean startScan(Context context, String serialNumber, String authKey) throws ThetaIOException {
        return startScan(context, serialNumber, authKey, false);
    }

    /**
     * Looks for the camera whose BLE name holds serialNumber and connects to it, waiting for the
     * outcome. The key, when given, is then written to the camera's authentication
     * characteristic. A link to the same camera is kept unless forceConnect asks for a new one.
     *
     * @return true when connected
     */
    public static boolean startScan(Context context, String serialNumber, String authKey, boolean forceConnect) throws ThetaIOException {
        // Kept before any check so that stopScan and later broadcasts have a context.
        BleConnector.context = context.getApplicationContext();
        if (!checkPhoneBluetoothPower(context)) {
            throw new ThetaIOException("Bluetooth is off.");
        }
        // An existing link is reused only when the connected name contains the same serial number.
        if (status == BleConnectStatus.CONNECTED && !forceConnect && deviceId != null && deviceId.contains(serialNumber)) {
            return true;
        }
        // Any earlier scan or link is torn down first, which also wakes anyone still waiting on
        // it.
        disconnect();
        BluetoothLeScanner scanner = adapter(context).getBluetoothLeScanner();
        if (scanner == null) {
            throw new ThetaIOException("Bluetooth LE scanning is not available.");
        }
        searchedName = serialNumber;
        // Armed before the scan starts, so a fast callback always finds this latch to release.
        connecting = new CountDownLatch(1);
        status = BleConnectStatus.SCANNING;
        scanner.startScan(scanCallback);
        // Times out after 15 seconds, for example when no device matches; a released latch with
        // any status other than CONNECTED means setup failed.
        boolean answered = await(connecting, SCAN_TIMEOUT_MILLIS + OPERATION_TIMEOUT_MILLIS);
        if (!answered || status != BleConnectStatus.CONNECTED) {
            Timber.w("BLE: no camera %s connected", serialNumber);
            // Stops a scan that is still running and closes a half-made link.
            disconnect();
            return false;
        }
        if (authKey != null && !authKey.isEmpty()) {
            // A failed key write throws ThetaIOException while the link stays up, and onConnect is
            // not called.
            write(Characteristic.AUTH_BLUETOOTH_DEVICE_CHARA_UUID, authKey.getBytes(StandardCharsets.UTF_8));
        }
        if (bleStateUpdateListener != null) {
            bleStateUpdateListener.onConnect();
        }
        return true;
    }

    public static boolean isConnectBle() {
        return status == BleConnectStatus.CONNECTED;
    }

    public static BleConnectStatus getBleConnectStatus() {
        return status;
    }

    /**
     * The BLE name of the camera connected last.
     */
    public static String getDeviceID() {
        return deviceId;
    }

    /**
     * Stops a scan and closes the link at once.
     */
    public static void disconnect() {
        // Has to come before status is reset, because stopScan only acts while SCANNING.
        stopScan();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // With status UNCONNECTED, a later disconnect callback finds wasConnected false and sends
        // no lost-connection broadcast.
        status = BleConnectStatus.UNCONNECTED;
        release(pending);
        release(connecting);
    }

    /**
     * Asks the camera to drop the link; the link's end is reported as a lost connection.
     */
    public static void gattDisconnect() {
        if (gatt != null) {
            // Status and latches are left to onConnectionStateChange.
            gatt.disconnect();
        }
    }

    public static void setStateUpdateListener(StateUpdateListener listener) {
        stateUpdateListener = listener;
    }

    public static void setBleStateUpdateListener(BleStateUpdateListener listener) {
        bleStateUpdateListener = listener;
    }

    public static void removeBleStateUpdateListener() {
        bleStateUpdateListener = null;
    }

    public static InfoResponseBody getInfo() throws ThetaIOException {
        InfoResponseBody info = new InfoResponseBody();
        // Each characteristic the converter lists is read in turn, one blocking round trip each;
        // the first failure throws and drops what was gathered.
        for (BleBody body : BleConverter.infoToBleBody()) {
            BleConverter.bleBodyToInfo(info, body.getCharacteristicUUID(), read(body.getCharacteristicUUID()));
        }
        return info;
    }

    public static StateResponseBody getState() throws ThetaIOException {
        BleState state = new BleState();
        for (BleBody body : BleConverter.stateToBleBody()) {
            BleConverter.bleBodyToState(state, body.getCharacteristicUUID(), read(body.getCharacteristicUUID()));
        }
        // The camera error is a characteristic of its own, read after the others.
        state.setCameraError(BleConverter.bleBodyToCameraError(read(Characteristic.CAMERA_ERROR_CHARA_UUID)));
        return state.getStateResponseBody();
    }

    public static StateResponseBody getMySettingState() throws ThetaIOException {
        BleState state = new BleState();
        BleBody body = BleConverter.mySettingChangeBleBody();
        BleConverter.bleBodyToState(state, body.getCharacteristicUUID(), read(body.getCharacteristicUUID()));
        return state.getStateResponseBody();
    }

    public static Options getOptions(OptionNames optionNames) throws ThetaIOException {
        Options options = new Options();
        for (BleBody body : BleConverter.optionNamesToBleBody(optionNames)) {
            BleConverter.bleBodyToOptions(options, body.getCharacteristicUUID(), read(body.getCharacteristicUUID()));
        }
        return options;
    }

    public static void setOptions(Options options) throws ThetaIOException {
        // Each option becomes one write; a failure stops the loop and leaves the earlier options
        // written.
        for (BleBody body : BleConverter.optionsToBleBody(options).values()) {
            write(body.getCharacteristicUUID(), body.getValue());
        }
    }

    public static void takePicture() throws ThetaIOException {
        write(Characteristic.TAKE_PICTURE_CHARA_UUID, new byte[]{ExecuteTable.TakePicture.SHOOTING.getValue()});
    }

    public static void startCapture(String shootingMethod) throws ThetaIOException {
        // The name has to match a ContinuousShooting constant, or nothing is written.
        ExecuteTable.ContinuousShooting method = ExecuteTable.ContinuousShooting.nameOf(shootingMethod);
        if (method == null) {
            throw new ThetaIOException("Unknown shooting method: " + shootingMethod);
        }
        write(Characteristic.CONTINUOUS_SHOOTING_CHARA_UUID, new byte[]{method.getValue()});
    }

    public static void stopCapture() throws ThetaIOException {
        write(Characteristic.CONTINUOUS_SHOOTING_CHARA_UUID, new byte[]{ExecuteTable.ContinuousShooting.IDLE.getValue()});
    }

    public static void stopSelfTimer() throws ThetaIOException {
        write(Characteristic.COUNTDOWN_STATUS_CHARA_UUID, new byte[]{ExecuteTable.CountdownStatus.CANCELED_SHOOTING.getValue()});
    }

    /**
     * Selects the My Setting of the capture mode ("image" or "video"), then writes its body; the
     * shooting method of options names the setting (normal when it has none).
     */
    public static void setMySetting(String myMode, Options options) throws ThetaIOException {
        MySettingTable.CaptureMode mode = selectMySetting(myMode);
        MySettingTable.MySetting mySetting = MySettingTable.MySetting.nameOf(options.getShootingMethod());
        if (mySetting == null) {
            mySetting = MySettingTable.MySetting.NORMAL;
        }
        // selectMySetting has already written the capture mode, so this body goes to that mode's
        // setting.
        write(Characteristic.MY_SETTING, BleConverter.optionsToMySettingBody(mode, mySetting, options));
    }

    public static Options getMySetting(String myMode) throws ThetaIOException {
        MySettingTable.CaptureMode mode = selectMySetting(myMode);
        Options options = new Options();
        BleConverter.bleBodyToMySetting(mode, options, read(Characteristic.MY_SETTING));
        return options;
    }

    public static void deleteMySetting(String myMode) throws ThetaIOException {
        MySettingTable.DeleteMySetting mode = MySettingTable.DeleteMySetting.nameOf(myMode);
        if (mode == null) {
            throw new ThetaIOException("Unknown My Setting mode: " + myMode);
        }
        write(Characteristic.DELETE_MY_SETTING, new byte[]{mode.getValue()});
    }

    public static void setCameraPower(int power) throws ThetaIOException {
        // Only the low 8 bits of power are sent.
        write(Characteristic.CAMERA_POWER_CHARA_UUID, new byte[]{(byte) power});
    }

    public static int getCameraPower() throws ThetaIOException {
        // The first byte comes back signed, so 0xFF gives -1.
        return read(Characteristic.CAMERA_POWER_CHARA_UUID)[0];
    }

    /**
     * The application list holds the number of applications first; each one is selected in turn
     * and its information and status read.
     */
    public static ArrayList<Applications> getApplicationsList() throws ThetaIOException {
        byte[] list = read(Characteristic.APPLICATION_LIST_CHARA_UUID);
        // An empty answer counts as no applications; the count byte is read unsigned, so at most
        // 255.
        int count = list.length == 0 ? 0 : list[0] & 0xff;
        ArrayList<Applications> applications = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The index is written before the two reads so that the camera answers for application
            // i; these calls have to stay in this order.
            write(Characteristic.SELECTED_APPLICATION_CHARA_UUID, new byte[]{(byte) i});
            Applications application = new Applications();
            BleConverter.bleBodyToApplications(application, Characteristic.APPLICATION_INFORMATION_CHARA_UUID,
                    read(Characteristic.APPLICATION_INFORMATION_CHARA_UUID));
            BleConverter.bleBodyToApplications(application, Characteristic.APPLICATION_STATUS_CHARA_UUID,
                    read(Characteristic.APPLICATION_STATUS_CHARA_UUID));
            applications.add(application);
        }
        return applications;
    }

    /**
     * Reads the number of pictures taken and tells the state listener.
     */
    public static void getCapturedPictures() throws ThetaIOException {
        notifyChange(Characteristic.CAPTURED_PICTURES_CHARA_UUID, read(Characteristic.CAPTURED_PICTURES_CHARA_UUID));
    }

    private static MySettingTable.CaptureMode selectMySetting(String myMode) throws ThetaIOException {
        MySettingTable.CaptureMode mode = MySettingTable.CaptureMode.nameOf(myMode);
        if (mode == null) {
            throw new ThetaIOException("Unknown My Setting mode: " + myMode);
        }
        // Selecting the capture mode is itself a write, made before MY_SETTING is read or written.
        write(Characteristic.MY_SETTING_CAPTURE_MODE, new byte[]{mode.getValue()});
        return mode;
    }

    /**
     * Passes a value the camera sent (or that was read) to the state listener.
     */
    private static void notifyChange(Characteristic characteristic, byte[] value) {
        // Copied to a local first, so a listener removed meanwhile can't turn null between the
        // check and the call.
        StateUpdateListener listener = stateUpdateListener;
        if (listener == null || characteristic == null || value == null || value.length == 0) {
            return;
        }
        switch (characteristic) {
            case CAPTURED_PICTURES_CHARA_UUID:
                // The count is read unsigned, 0 to 255.
                listener.onCapturedPicturesChange(value[0] & 0xff);
                break;
            case COUNTDOWN_STATUS_CHARA_UUID:
                listener.onBleSelfTimerStateChange(ExecuteTable.CountdownStatus.valueOf(value[0]));
                break;
            case CAMERA_POWER_CHARA_UUID:
                listener.onCameraPowerChanged(value[0]);
                break;
            default:
                Timber.d("BLE notification of %s", characteristic);
                break;
        }
    }

    private static BluetoothAdapter adapter(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private static void stopScan() {
        // Only a scan in progress is stopped; once CONNECTING has begun, this does nothing.
        if (status == BleConnectStatus.SCANNING && context != null) {
            BluetoothAdapter adapter = adapter(context);
            if (adapter != null && adapter.getBluetoothLeScanner() != null) {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            }
        }
    }

    private static void enableNextNotification(BluetoothGatt g) {
        // Called from onServicesDiscovered and from each onDescriptorWrite; polling an empty queue
        // finishes setup.
        BluetoothGattCharacteristic target = notifyQueue.poll();
        if (target == null) {
            status = BleConnectStatus.CONNECTED;
            release(connecting);
            return;
        }
        g.setCharacteristicNotification(target, true);
        BluetoothGattDescriptor descriptor = target.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without the configuration descriptor, or whose write can't start, is
        // passed over so the chain never waits on a callback that won't come.
        if (descriptor == null) {
            enableNextNotification(g);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!g.writeDescriptor(descriptor)) {
            enableNextNotification(g);
        }
    }

    private static BluetoothGattCharacteristic find(Characteristic characteristic) {
        BluetoothGatt g = gatt;
        if (g == null) {
            return null;
        }
        // A null gatt or a missing service gives null, which callers treat as a missing
        // characteristic.
        BluetoothGattService service = g.getService(UUID.fromString(characteristic.getBleService().toString()));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristic.getUuid()));
    }

    private static byte[] read(Characteristic characteristic) throws ThetaIOException {
        return operate(characteristic, null);
    }

    private static void write(Characteristic characteristic, byte[] value) throws ThetaIOException {
        operate(characteristic, value);
    }

    /**
     * One GATT operation at a time: reads (value null) or writes the characteristic and waits for
     * the camera's answer.
     */
    private static byte[] operate(Characteristic characteristic, byte[] value) throws ThetaIOException {
        synchronized (operationLock) {
            // Fails at once while scanning or connecting, or after a drop.
            if (status != BleConnectStatus.CONNECTED) {
                throw new ThetaIOException("Not connected to the camera by Bluetooth.");
            }
            BluetoothGattCharacteristic target = find(characteristic);
            if (target == null) {
                throw new ThetaIOException("The camera has no " + characteristic + ".");
            }
            CountDownLatch latch = new CountDownLatch(1);
            // Set before the GATT call so that its callback, on another thread, finds this latch.
            pending = latch;
            // Cleared so that an answer left over from an earlier operation can't count as this
            // one's.
            pendingValue = null;
            boolean started;
            if (value == null) {
                started = gatt.readCharacteristic(target);
            } else {
                // setValue stores the bytes on the characteristic object, and writeCharacteristic
                // then sends them.
                target.setValue(value);
                started = gatt.writeCharacteristic(target);
            }
            // Three failures share one message: the call didn't start, no answer came within 5
            // seconds, or the answer was a failure or a disconnect.
            if (!started || !await(latch, OPERATION_TIMEOUT_MILLIS) || pendingValue == null) {
                throw new ThetaIOException("Bluetooth " + (value == null ? "read" : "write") + " of " + characteristic + " failed.");
            }
            return pendingValue;
        }
    }

    private static void finish(byte[] value) {
        // The value is stored before the latch is released, so the waiting thread sees it once it
        // wakes.
        pendingValue = value;
        release(pending);
    }

    private static void release(CountDownLatch latch) {
        // Null when no connection or operation was ever started; counting down a latch that is
        // already at zero does nothing.
        if (latch != null) {
            latch.countDown();
        }
    }

    private static boolean await(CountDownLatch latch, long millis) {
        try {
            return latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and an interrupted wait counts as a
            // timeout.
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
