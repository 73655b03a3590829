/*
 * Wraps every command to the camera behind one object and sends each command over HTTP (Wi-Fi) or
 * Bluetooth LE, chosen by the current connection state. The connection state lives in static
 * fields (context, connector, ipAddress, sessionId, connectStatus, info), so every caller reads
 * and writes the same values. getInstance(Context) reads the phone's Wi-Fi SSID, builds a
 * ThetaConnector and calls startConnection. startConnection fetches the camera info, opens a
 * session for older models and sets connectStatus. Instance methods then either post an execute
 * request carrying a command name and parameters, adding sessionId in OSC1 mode, or call the
 * matching BleConnector method. Every HTTP call passes through the private get/post wrappers,
 * which attach the camera's current error list to selected failures, so getInstance(Context) or
 * startConnection must run before any request.
 */
package com.galvitro.thetalibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.event.StateUpdateChecker;
import com.galvitro.thetalibrary.event.StateUpdateListener;
import com.galvitro.thetalibrary.eventlistener.ConvertProgressingListener;
import com.galvitro.thetalibrary.eventlistener.DataReceivingListener;
import com.galvitro.thetalibrary.eventlistener.FirmProgressListener;
import com.galvitro.thetalibrary.eventlistener.PreviewEventListener;
import com.galvitro.thetalibrary.http.ThetaConnector;
import com.galvitro.thetalibrary.http.entity.AccessPoint;
import com.galvitro.thetalibrary.http.entity.Applications;
import com.galvitro.thetalibrary.http.entity.BluetoothDeviceResponseBody;
import com.galvitro.thetalibrary.http.entity.CameraState;
import com.galvitro.thetalibrary.http.entity.CaptureResponseBody;
import com.galvitro.thetalibrary.http.entity.CommandsRequestBody;
import com.galvitro.thetalibrary.http.entity.CommandsResponseBody;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.ConvertVideoFormats;
import com.galvitro.thetalibrary.http.entity.ConvertVideoFormatsResult;
import com.galvitro.thetalibrary.http.entity.DeleteAccessPointParameter;
import com.galvitro.thetalibrary.http.entity.GetImageParameters;
import com.galvitro.thetalibrary.http.entity.GetOptionsParameters;
import com.galvitro.thetalibrary.http.entity.GetOptionsResponseBody;
import com.galvitro.thetalibrary.http.entity.GetPluginOrdersResponseBody;
import com.galvitro.thetalibrary.http.entity.GetReleaseCountResponseBody;
import com.galvitro.thetalibrary.http.entity.GetVideoParameters;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.ListAccessPointResponseBody;
import com.galvitro.thetalibrary.http.entity.ListAllParameters;
import com.galvitro.thetalibrary.http.entity.ListAllResponseBody;
import com.galvitro.thetalibrary.http.entity.ListApplicationsRsponseBody;
import com.galvitro.thetalibrary.http.entity.ListFilesParameters;
import com.galvitro.thetalibrary.http.entity.ListPluginsResponseBody;
import com.galvitro.thetalibrary.http.entity.MetadataResponseBody;
import com.galvitro.thetalibrary.http.entity.MySettingsModeParameters;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.Parameters;
import com.galvitro.thetalibrary.http.entity.Plugins;
import com.galvitro.thetalibrary.http.entity.PluginsControlParameters;
import com.galvitro.thetalibrary.http.entity.PluginsOrdersParameters;
import com.galvitro.thetalibrary.http.entity.ReleaseCounts;
import com.galvitro.thetalibrary.http.entity.RequestBody;
import com.galvitro.thetalibrary.http.entity.SetAccessPointParameter;
import com.galvitro.thetalibrary.http.entity.SetBluetoothDeviceParameters;
import com.galvitro.thetalibrary.http.entity.SetMySettingFullParameters;
import com.galvitro.thetalibrary.http.entity.SetMySettingParameters;
import com.galvitro.thetalibrary.http.entity.SetOptionParameters;
import com.galvitro.thetalibrary.http.entity.SetPluginsParameters;
import com.galvitro.thetalibrary.http.entity.StartCaptureParameters;
import com.galvitro.thetalibrary.http.entity.StartSessionParameters;
import com.galvitro.thetalibrary.http.entity.StartSessionResponseBody;
import com.galvitro.thetalibrary.http.entity.StateResponseBody;
import com.galvitro.thetalibrary.http.entity.StatusRequestBody;
import com.galvitro.thetalibrary.http.entity.StatusResponseBody;
import com.galvitro.thetalibrary.http.entity.WifiConnectionMode;
import com.galvitro.thetalibrary.http.reference.FirmWareCancel;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;

import cn.galvitro.lib.http.entity.FileUriParameters;

import java.io.File;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import timber.log.Timber;

/**
 * RICOH THETA API Lib for Android
 */
public class ThetaController {

    /**
     * Upload path that writeFile and writeFileWithContentLength pass to the connector.
     */
    private static final String WRITE_FILE = "/_writeFile";

    public static final String LICENCE = "/legal-information/open-source-licenses";

    public static final String THETA_S_MODEL_NAME = "RICOH THETA S";

    public static final String THETA_SC_MODEL_NAME = "RICOH THETA SC";

    public static final String THETA_SC2_MODEL_NAME = "RICOH THETA SC2";

    public static final String THETA_SC2_FOR_BUSINESS_MODEL_NAME = "RICOH THETA SC2 for Business";

    public static final String THETA_SC2_FOR_BUSINESS_MODEL_NAME_ABBREVIATION = "SC2B";

    public static final String THETA_V_MODEL_NAME = "RICOH THETA V";

    public static final String THETA_Z1_MODEL_NAME = "RICOH THETA Z1";

    /**
     * getInstance treats any SSID starting with this prefix as the camera's own access point.
     */
    public static final String THETA_SSID_PREFIX = "THETA";

    /**
     * Capture status that startConnection checks to decide that a failed clock sync can be
     * ignored.
     */
    private static final String CAPTURE_STATUS_SHOOTING = "shooting";

    /**
     * Command state that makes checkErrorOnShooting look up the camera's error list.
     */
    private static final String COMMANDS_EXECUTE_RESPONSE_STATE_ERROR = "error";

    /**
     * Command names sent as the name of an execute request. Where a pair exists, such as
     * start/stop capture or live preview, the underscore form is used in OSC1 mode and the plain
     * form in OSC2 mode.
     */
    private static final String CAMERA_CLOSE_SESSION = "camera.closeSession";

    private static final String CAMERA_START_SESSION = "camera.startSession";

    private static final String CAMERA_START_CAPTURE = "camera._startCapture";

    private static final String CAMERA_START_CAPTURE2 = "camera.startCapture";

    private static final String CAMERA_STOP_CAPTURE = "camera._stopCapture";

    private static final String CAMERA_STOP_CAPTURE2 = "camera.stopCapture";

    private static final String CAMERA_FINISH_WLAN = "camera._finishWlan";

    private static final String CAMERA_DELETE = "camera.delete";

    private static final String CAMERA_GET_OPTIONS = "camera.getOptions";

    private static final String CAMERA_SET_OPTIONS = "camera.setOptions";

    private static final String CAMERA_TAKE_PICTURE = "camera.takePicture";

    private static final String CAMERA_STOP_SELF_TIMER = "camera._stopSelfTimer";

    private static final String CAMERA_GET_LIVEPREVIEW = "camera._getLivePreview";

    private static final String CAMERA_GET_LIVEPREVIEW2 = "camera.getLivePreview";

    private static final String CAMERA_GET_MY_SETTING = "camera._getMySetting";

    private static final String CAMERA_SET_MY_SETTING = "camera._setMySetting";

    private static final String CAMERA_DELETE_MY_SETTING = "camera._deleteMySetting";

    private static final String CAMERA_GET_RELEASE_COUNTS = "camera._getReleaseCounts";

    private static final String CAMERA_PLUGIN_CONTROL = "camera._pluginControl";

    private static final String CAMERA_GET_PLUGIN_ORDERS = "camera._getPluginOrders";

    private static final String CAMERA_SET_PLUGIN_ORDERS = "camera._setPluginOrders";

    private static final String CAMERA_SET_PLUGIN = "camera._setPlugin";

    private static final String CAMERA_LIST_PLUGINS = "camera._listPlugins";

    private static final String CAMERA_LIST_APPLICATIONS = "camera._listApplications";

    private static final String CAMERA_SET_BLUETOOTH_DEVICE = "camera._setBluetoothDevice";

    private static final String CAMERA_LIST_FILES = "camera.listFiles";

    private static final String CAMERA_LIST_ALL = "camera._listAll";

    private static final String CAMERA_GET_IMAGE = "camera.getImage";

    private static final String CAMERA_GET_VIDEO = "camera._getVideo";

    private static final String CAMERA_GET_METADATA = "camera.getMetadata";

    private static final String CAMERA_CONVERT_VIDEO_FORMAT = "camera._convertVideoFormats";

    private static final String CAMERA_CANCEL_VIDEO_CONVERT = "camera._cancelVideoConvert";

    private static final String CAMERA_LIST_ACCCESS_POINT = "camera._listAccessPoints";

    private static final String CAMERA_SET_ACCCESS_POINT = "camera._setAccessPoint";

    private static final String CAMERA_DELETE_ACCCESS_POINT = "camera._deleteAccessPoint";

    /**
     * State endpoint used by getState, getMySettingState and getCameraErrors; it is always
     * requested by POST with no body.
     */
    public static final String OSC_STATE = "/osc/state";

    public static final String OSC_CHECK_FOR_UPDATE = "/osc/checkForUpdates";

    public static final String OSC_SSID_POSTFIX = ".OSC";

    public static final String COMMANDS_EXECUTE = "/osc/commands/execute";

    /**
     * Endpoint polled by getStatus with a command id to follow long-running commands such as video
     * conversion.
     */
    private static final String COMMANDS_STATUS = "/osc/commands/status";

    private static final String OSC_INFO = "/osc/info";

    /**
     * Holds each listed model name with its spaces removed, five entries in all; the
     * business-variant name is not among them.
     */
    public static final List<String> ALL_MODELS = Arrays.asList(
            THETA_S_MODEL_NAME.replace(" ", ""),
            THETA_SC_MODEL_NAME.replace(" ", ""),
            THETA_SC2_MODEL_NAME.replace(" ", ""),
            THETA_V_MODEL_NAME.replace(" ", ""),
            THETA_Z1_MODEL_NAME.replace(" ", ""));

    /**
     * Parses and formats capture timestamps as colon-separated date parts and a 24-hour time in
     * the device's default locale.
     */
    public static final SimpleDateFormat CAPTURE_DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());

    /**
     * Milliseconds cameraPowerOn waits after sending the power-on request over BLE.
     */
    private static final int BLE_WAKEUP_WAIT = 1500;

    /**
     * Eagerly created single instance; the private constructor means every caller shares it and
     * all of the static state below.
     */
    private static final ThetaController instance = new ThetaController();

    /**
     * Cached camera info. getInfo reuses it while connected, setConnectStatus(UNCONNECTED) clears
     * it, and closeSession clears it only when BLE is also unconnected.
     */
    public static InfoResponseBody info;

    /**
     * Context stored by startConnection and passed to every connector and BleConnector call; it
     * stays null until startConnection runs.
     */
    private static Context context;

    /**
     * Session id from startSession or resetSessionId. It is attached to requests only in OSC1 mode
     * and is set to null on close, on disconnect and on most connection failures.
     */
    private static String sessionId = null;

    /**
     * Created only by the Wi-Fi branches of getInstance(Context); the BLE-only branch leaves it as
     * it was, so it may still be null.
     */
    private static ThetaConnector connector = null;

    /**
     * Starts as the camera's access-point address. setIpAddress changes it for client mode, and
     * the Wi-Fi-SSID branches of getInstance reset it.
     */
    private static String ipAddress = "192.168.1.1";

    /**
     * Only stored and returned here; no request in this class reads it.
     */
    private static String serviceName = null;

    /**
     * Current HTTP connection mode. It picks the command names, whether sessionId is attached, and
     * whether methods use HTTP or fall back to BLE.
     */
    private static ConnectOscApiStatus connectStatus = ConnectOscApiStatus.UNCONNECTED;

    public static ConnectOscApiStatus getConnectionStatus() {
        return connectStatus;
    }

    public static void setConnectStatus(ConnectOscApiStatus connectStatus) {
        // Moving to UNCONNECTED also drops the session id and the cached info, so the next
        // startConnection fetches info again.
        ThetaController.connectStatus = connectStatus;
        if(connectStatus == ConnectOscApiStatus.UNCONNECTED){
            sessionId = null;
            info = null;
        }
    }

    /**
     * Auth information setter<br>
     * Setting the auth user and password required to communicating a THETA in HTTP_DIGEST mode.
     * @param user ID for basic authentication 
     * @param password Password for basic authentication
     */
    public static void setAuthAccountInfo(String user, String password) {
        // Credentials are held statically by ThetaConnector, so they apply to every request sent
        // after this call until they are cleared.
        ThetaConnector.setAuthInfo(user, password);
    }

    /**
     * Auth information setter<br>
     * Setting the auth user and password required to communicating a THETA in HTTP_DIGEST mode.
     * @param user Auth user for basic authentication
     * @param password Auth password for basic authentication
     * @param realm realm for basic authentication
     */
    public static void setAuthAccountInfo(String user, String password, String realm) {
        ThetaConnector.setAuthInfo(user, password, realm);
    }

    /**
     * Auth information Clear
     */
    public static void clearAuthAccountInfo() {
        // Passing nulls removes the stored credentials; deleteAccessPoint also calls this after a
        // successful delete.
        ThetaConnector.setAuthInfo(null,null);
    }

    public static void setIpAddress(String ipAddress) {
        // The new address takes effect only when getInstance(Context) next builds a ThetaConnector
        // with it; the existing connector is not replaced here.
        ThetaController.ipAddress = ipAddress;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static WifiConnectionMode getConnectionMode() {
        // Exact string comparison against the access-point address: that value means AP mode, and
        // any other stored address means client mode.
        if (ipAddress.equals("192.168.1.1")) {
            return WifiConnectionMode.AP_MODE;
        } else {
            return WifiConnectionMode.CL_MODE;
        }
    }

    private ThetaController() {
    }

    /**
     * Return a ThetaController instance.<br>
     *     Retrieves Object information from THETA and saves in a ThetaController instance. <br>
     * @param context Context
     * @param forceHttp Forcibly use HTTP. (Disable BLE)
     * @return THETA Object information
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public static ThetaController getInstance(Context context, boolean forceHttp) throws ThetaException, ThetaIOException {
        // The checks run in a fixed order. An SSID ending in the OSC suffix or starting with the
        // prefix selects AP mode at the default address, honouring forceHttp. Otherwise a
        // client-mode status reuses the stored ipAddress: CL_CONNECTING forces the HTTP handshake
        // and CL_CONNECTED does not. With none of these, only an existing BLE-only link is
        // accepted, without a new connector. Otherwise ThetaIOException is thrown.
        WifiManager pref = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = pref.getConnectionInfo();
        // The reported SSID may be wrapped in double quotes, so they are stripped before the
        // suffix and prefix checks.
        String realSsid = wifiInfo.getSSID().replaceAll("\"", "");

        if (realSsid.endsWith(".OSC")) {
            // Resetting the address here drops any client-mode address set earlier, because the
            // phone is on the camera's own network.
            ipAddress = "192.168.1.1";
            connector = new ThetaConnector(ipAddress);
            return startConnection(context, forceHttp);
        }

        if (realSsid.startsWith(THETA_SSID_PREFIX)) {
            ipAddress = "192.168.1.1";
            connector = new ThetaConnector(ipAddress);
            return startConnection(context, forceHttp);
        }

        if (connectStatus == ConnectOscApiStatus.CL_CONNECTING) {
            connector = new ThetaConnector(ipAddress);
            // Passing true makes startConnection run the full HTTP handshake even if the status
            // already counts as connected.
            return startConnection(context, true);
        }

        if (connectStatus == ConnectOscApiStatus.CL_CONNECTED) {
            connector = new ThetaConnector(ipAddress);
            // Passing false lets startConnection skip the handshake when connectStatus already
            // reports a Wi-Fi connection.
            return startConnection(context, false);
        }

        // This path keeps the existing connector unchanged, because BLE requests do not use it.
        if (!isConnectedOnlyBle()) {
            throw new ThetaIOException("THETA is not connected WiFi.");
        }
        return startConnection(context, false);
    }

    /**
     * Return a ThetaController instance.<br>
     *     Retrieves Object information from THETA and saves in a ThetaController instance. <br>
     * @param context Context 
     * @return THETA Object information
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public static ThetaController getInstance(Context context) throws ThetaException, ThetaIOException {
        // Same as getInstance(context, false): BLE is used when it is the only link.
        return getInstance(context, false);
    }

    public static ThetaController getInstance() {
        // Returns the shared object without any connection work; its methods still need
        // startConnection to have run.
        return instance;
    }

    public static ThetaController startConnection(Context context, boolean forceHttp) throws ThetaException, ThetaIOException{
        // The context is stored first because every request issued below, and every later one,
        // reads this static field.
        ThetaController.context = context;

        // The handshake runs only when Wi-Fi is not yet connected or when it is forced; otherwise
        // the existing state is kept and the shared instance is returned.
        if (!connectStatus.isConnectedWiFi() || forceHttp) {

            // BLE path: info is fetched once over BLE. The clock is synced only when BLE reports
            // the camera powered on, and with Wi-Fi down the setOptions call also goes over BLE.
            if (!forceHttp && isConnectedBle()) {
                if (info == null) {
                    info = getInstance().getInfo(forceHttp);
                    if (getInstance().getCameraPower() == StateTable.CameraPower.ON.getValue()) {
                        getInstance().setOptions(new Options().setDateTimeZone(new Date()));
                    }
                }

            } else {

                try {
                    // Waits one second before the first HTTP request. An interrupt during the wait
                    // drops the session id and is reported as ThetaIOException.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    sessionId = null;
                    throw new ThetaIOException(e.getMessage());
                }

                // This always goes over HTTP: forceHttp true fetches directly, and otherwise both
                // the Wi-Fi and BLE branches of getInfo are ruled out here. The result replaces
                // the cache.
                info = getInstance().getInfo(forceHttp);
                String model = info.getModel();
                // Exact model-name match picks the mode. The two older models open a session and
                // use OSC1. The three newer models use OSC2 at the AP address or client mode
                // elsewhere. Any other model string, or null, leaves connectStatus unchanged.
                if (model != null && (model.equals(THETA_S_MODEL_NAME) || model.equals(THETA_SC_MODEL_NAME))) {
                    try {
                        // startSession posts regardless of connectStatus, so it can run before the
                        // status is switched to OSC1.
                        getInstance().startSession();
                        connectStatus = ConnectOscApiStatus.OSC1_CONNECTED;
                    } catch (ThetaException | ThetaIOException  e) {
                        sessionId = null;
                        throw e;
                    }
                } else if ( model != null && (model.equals(THETA_V_MODEL_NAME) || model.equals(THETA_Z1_MODEL_NAME) || model.equals(THETA_SC2_MODEL_NAME))) {
                    if (ipAddress.equals("192.168.1.1")) {
                        connectStatus = ConnectOscApiStatus.OSC2_CONNECTED;
                    } else {
                        connectStatus = ConnectOscApiStatus.CL_CONNECTED;
                    }
                }

                try {
                    // Reads camera state before setting the clock; while a plugin is running the
                    // clock sync is skipped and the connection counts as done.
                    StateResponseBody stateResponseBody = getInstance().getState();
                    if(stateResponseBody.getState().isPluginRunning()){
                        return getInstance();
                    }
                    getInstance().setOptions(new Options().setDateTimeZone(new Date()));
                } catch (ThetaException e) {
                    // Failure handling comes in four cases. A disabled command or unavailable
                    // service is ignored. If a fresh state read shows the camera shooting, the
                    // failure is ignored too, although that read can itself throw. An
                    // authentication error is rethrown with the session id kept. Any other error
                    // clears the session id and is rethrown.
                    if (ThetaException.STATUS_DISABLED_COMMAND == e.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                        return getInstance();
                    } else if (getInstance().getState().getState().getCaptureStatus().equals(CAPTURE_STATUS_SHOOTING)) {
                        return getInstance();
                    } else if ( ThetaException.STATUS_AUTHENTICATION_ERROR == e.getStatus() ) {
                        throw e;
                    }
                    sessionId = null;
                    throw e;
                } catch (ThetaIOException e) {
                    sessionId = null;
                    throw e;
                }
            }
        }
        return getInstance();
    }

    public static void setServiceName(String serviceName) {
        ThetaController.serviceName = serviceName;
    }

    public static String getServiceName() {
        return serviceName;
    }

    public void startSession() throws ThetaException, ThetaIOException {
        // Timeout 0 is sent as the session parameter. The id read from the result is kept
        // statically for OSC1 requests, closeSession and finishWlan.
        StartSessionParameters param = new StartSessionParameters();
        param.setTimeout(0);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_START_SESSION, param);
        StartSessionResponseBody res = post(context, COMMANDS_EXECUTE, body, StartSessionResponseBody.class);
        sessionId = res.getResults().getSessionId();
    }

    /**
     * Connect the BLE of THETA.<br>
     * @param serialNumber Serial number of THETA
     * @param wifiPassPhrase Wi-Fi Password.
     * @return Returns true if connected successfully.
     * @throws ThetaIOException IO error caused by THETA.
     */
    public boolean connectBle(String serialNumber, String wifiPassPhrase) throws ThetaIOException{
        // Scanning is done by BleConnector using the context stored by startConnection.
        return BleConnector.startScan(context, serialNumber, wifiPassPhrase);
    }

    public boolean connectBle(String serialNumber, String wifiPassPhrase, boolean scWakeUp) throws ThetaIOException{
        return BleConnector.startScan(context, serialNumber, wifiPassPhrase, scWakeUp);
    }

    public static boolean checkPhoneBluetoothPower() {
        // Static, but it still relies on the context stored by startConnection.
        return BleConnector.checkPhoneBluetoothPower(context);
    }

    public static boolean isConnectTheta() {
        // True when either link is up: a Wi-Fi OSC status or an active BLE connection.
        if (connectStatus.isConnectedWiFi() || BleConnector.isConnectBle()) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isConnectedWiFi() {
        return connectStatus.isConnectedWiFi();
    }

    public static boolean isConnectedApMode() {
        return connectStatus.isConnectedApMode();
    }

    public static boolean isConnectedBle() {
        return BleConnector.isConnectBle();
    }
    
    public static boolean isConnectedOnlyBle() {
        // Wi-Fi takes precedence: this is true only when BLE is connected and connectStatus
        // reports no Wi-Fi connection.
        if (connectStatus.isConnectedWiFi()) {
            return false;
        } else if (BleConnector.isConnectBle()) {
            return true;
        } else {
            return false;
        }
    }
    
    public static BleConnectStatus getBleConnectStatus() {
        return BleConnector.getBleConnectStatus();
    }

    /**
     * Set up the setting of THETA.
     * @param options Options to be set.
     * @return Execution results
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public CommandsResponseBody setOptions(Options options) throws ThetaException, ThetaIOException {
        // Options are formatted once and then sent over Wi-Fi if connected, else over BLE. The BLE
        // path stores no response, so it returns null.
        CommandsResponseBody res = null;
        Options setOption = options.getFormattedSetOptions();

        if (isConnectedWiFi()) {
            SetOptionParameters param = new SetOptionParameters();
            if(connectStatus.isConnectedOsc1()) {
                param.setSessionId(sessionId);
            }
            param.setOptions(setOption);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_OPTIONS, param);
            try {
                res = post(context, COMMANDS_EXECUTE, body, CommandsResponseBody.class);
            } catch (ThetaException e) {
                // An invalid-session error re-reads the session id from camera state and repeats
                // the call with the formatted options through this same method.
                if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                    instance.resetSessionId();
                    res = instance.setOptions(setOption);
                } else {
                    throw e;
                }
            }
        } else if(isConnectedBle()) {
            BleConnector.setOptions(setOption);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return res;
    }

    /**
     * Acquire the setting from THETA.
     * @param optionNames Option names to be acquired.
     * @return Acquire results
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public Options getOptions(OptionNames optionNames) throws ThetaException, ThetaIOException {
        // Same routing and invalid-session retry as setOptions. Here the BLE path returns the
        // options that BleConnector reads.
        Options ret = null;
        if (isConnectedWiFi()) {
            GetOptionsParameters param = new GetOptionsParameters();
            if(connectStatus.isConnectedOsc1()) {
                param.setSessionId(sessionId);
            }
            param.setOptionNames(optionNames);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_OPTIONS, param);
            try {
                GetOptionsResponseBody res = post(context, COMMANDS_EXECUTE, body, GetOptionsResponseBody.class);
                ret = res.getResults().getOptions();
            } catch (ThetaException e) {
                if (ThetaException.STATUS_INVALID_SESSION_ID == e.getStatus()) {
                    instance.resetSessionId();
                    ret = instance.getOptions(optionNames);
                } else {
                    throw e;
                }
            }
        } else if (isConnectedBle()) {
            ret = BleConnector.getOptions(optionNames);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return ret;
    }

    /**
     * Takes a still image.
     * @return ID for identifying the capture command.
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public String takePicture() throws ThetaException, ThetaIOException {
        // Over Wi-Fi the returned id comes from checkErrorOnShooting, which can throw on camera
        // shooting errors. Over BLE a fixed string stands in for a command id.
        String captureId = null;
        if (isConnectedWiFi()) {
            Parameters param = new Parameters();
            if(connectStatus.isConnectedOsc1()) {
                param.setSessionId(sessionId);
            }
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_TAKE_PICTURE, param);
            CaptureResponseBody ret = post(context, COMMANDS_EXECUTE, body, CaptureResponseBody.class);
            captureId = checkErrorOnShooting(context, ret);
        } else if (isConnectedBle()) {
            BleConnector.takePicture();
            captureId = "takePictureBle";
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return captureId;
    }

    /**
     * No session id is attached here, even in OSC1 mode; the raw response bytes are discarded.
     */
    public void stopSelfTimer() throws ThetaException, ThetaIOException {
        if (isConnectedWiFi()) {
            Parameters param = new Parameters();
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_STOP_SELF_TIMER, param);
            post(context, COMMANDS_EXECUTE, body);
        } else if (isConnectedBle()) {
            BleConnector.stopSelfTimer();
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
    }

    /**
     * Start shooting.<br>
     * Examples of use are shown below.<br>
     * <br>
     * Start video shooting：{@code startCapture(ShootingMethod.MOVIE);}<br>
     * Start interval shooting：{@code startCapture(ShootingMethod.INTERVAL);}<br>
     * @param shootingMethod Start shooting(video or interval)
     * @return ID for identifying the capture command.
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */

    public String startCapture(String shootingMethod) throws ThetaException, ThetaIOException{
        // The command name depends on the API mode: OSC1 uses the underscore variant with the
        // session id, and OSC2 uses the standard name. Over BLE the returned id is the fixed
        // prefix plus the method string, so "interval" gives "startCaptureBleinterval".
        String captureId;
        CommandsRequestBody body = null;
        if (isConnectedWiFi()) {
            StartCaptureParameters param = new StartCaptureParameters();
            param.setMode(shootingMethod);
            if(connectStatus.isConnectedOsc1()) {
                param.setSessionId(sessionId);
                body = new CommandsRequestBody(CAMERA_START_CAPTURE, param);
            } else if(connectStatus.isConnectedOsc2()) {
                body = new CommandsRequestBody(CAMERA_START_CAPTURE2, param);
            }
            CaptureResponseBody ret = post(context, COMMANDS_EXECUTE, body, CaptureResponseBody.class);
            captureId = checkErrorOnShooting(context, ret);
        } else if (isConnectedBle()){
            BleConnector.startCapture(shootingMethod);
            captureId = "startCaptureBle" + shootingMethod;
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return captureId;
    }

    public void stopCapture() throws ThetaException, ThetaIOException {
        // Same mode-dependent command selection as startCapture; the response body is ignored.
        CommandsRequestBody body = null;
        if (isConnectedWiFi()) {
            Parameters param = new Parameters();
            if(connectStatus.isConnectedOsc1()) {
                param.setSessionId(sessionId);
                body = new CommandsRequestBody(CAMERA_STOP_CAPTURE, param);
            } else if(connectStatus.isConnectedOsc2()) {
                body = new CommandsRequestBody(CAMERA_STOP_CAPTURE2, param);
            }
            post(context, COMMANDS_EXECUTE, body);
        } else if (isConnectedBle()){
            BleConnector.stopCapture();
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
    }

    /**
     * Sets the Bluetooth device.
     * @param uuid UUID of BLE device.
     * @return Bluetooth device.
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public String setBluetoothDevice(String uuid) throws ThetaException, ThetaIOException{
        // OSC1 returns null without sending anything; in OSC2 mode the camera's reported device
        // name is returned.
        SetBluetoothDeviceParameters param = new SetBluetoothDeviceParameters();
        param.setUuid(uuid);
        CommandsRequestBody body = null;

        if(connectStatus.isConnectedOsc1()) {
            return null;
        } else if(connectStatus.isConnectedOsc2()) {
            body = new CommandsRequestBody(CAMERA_SET_BLUETOOTH_DEVICE, param);
        }
        BluetoothDeviceResponseBody res = post(context, COMMANDS_EXECUTE, body, BluetoothDeviceResponseBody.class);
        return res.getResults().getDeviceName();
    }

    public StateResponseBody getState() throws ThetaException, ThetaIOException {
        // Wi-Fi wins over BLE. The HTTP form posts with no body to the state endpoint.
        StateResponseBody ret = null;
        if (isConnectedWiFi()) {
            ret = post(context, OSC_STATE, null, StateResponseBody.class);
        } else if (isConnectedBle()){
            ret = BleConnector.getState();
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return ret;
    }

    public boolean getMySettingState() throws ThetaException, ThetaIOException {
        // Reads only the my-setting-changed flag, over Wi-Fi or through BleConnector's state.
        boolean state;
        if (isConnectedWiFi()) {
            StateResponseBody res = post(context, OSC_STATE, null, StateResponseBody.class);
            state = res.getState().isMySettingChanged();
        } else if (isConnectedBle()){
            state = BleConnector.getMySettingState().getState().isMySettingChanged();
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return state;
    }
    
    public void resetSessionId() throws ThetaException, ThetaIOException{
        // Replaces the stored session id with the one the camera reports in its state. The
        // invalid-session retries in setOptions and getOptions depend on this.
        StateResponseBody res = getInstance().getState();
        sessionId = res.getState().getSessionId();
    }
    
    public HttpURLConnection getLivePreview() throws ThetaException, ThetaIOException {
        // No Wi-Fi or BLE check is made. The connector builds the preview connection, and the
        // caller reads the stream from it.
        CommandsRequestBody body = null;
        Parameters param = new Parameters();
        if (connectStatus.isConnectedOsc1()) {
            param.setSessionId(sessionId);
            body = new CommandsRequestBody(CAMERA_GET_LIVEPREVIEW, param);
        } else if (connectStatus.isConnectedOsc2()) {
            body = new CommandsRequestBody(CAMERA_GET_LIVEPREVIEW2, param);
        }
        return connector.initHttpLivePreviewConnection(context, COMMANDS_EXECUTE, body);
    }

    public void setPreviewEventListener(PreviewEventListener listener) throws ThetaException{
        // The listener is stored on the preview service class, so it is shared by all users of
        // that service.
        PreviewEventListeningService.setEventListener(listener);
    }

    public void setMySetting(Options options) throws ThetaException, ThetaIOException{
        // This overload sends plain option parameters without a mode and makes no connection
        // check, so it always goes over HTTP.
        SetOptionParameters param = new SetOptionParameters();
        param.setOptions(options);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_MY_SETTING, param);
        post(context, COMMANDS_EXECUTE, body);
    }

    public Options getMySetting(OptionNames optionNames) throws ThetaException, ThetaIOException{
        // HTTP-only counterpart of the overload above; it returns the options listed in the
        // response results.
        GetOptionsParameters param = new GetOptionsParameters();
        param.setOptionNames(optionNames);
        Options options;
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_MY_SETTING, param);
        GetOptionsResponseBody res = post(context, COMMANDS_EXECUTE, body, GetOptionsResponseBody.class);
        options = res.getResults().getOptions();
        return options;
    }

    public void setMySetting(String myMode, Options options) throws ThetaException, ThetaIOException{
        // Wi-Fi is tried first; the BLE branch is reached only when BLE is the sole link.
        if(isConnectedWiFi()) {
            SetMySettingParameters param = new SetMySettingParameters(myMode, options);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_MY_SETTING, param);
            post(context, COMMANDS_EXECUTE, body);
        } else if(isConnectedOnlyBle()) {
            BleConnector.setMySetting(myMode, options);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
    }

    public Options getMySetting(String myMode) throws ThetaException, ThetaIOException{
        // Same routing as setMySetting(String, Options); over Wi-Fi the mode alone selects which
        // stored settings come back.
        Options options;
        if(isConnectedWiFi()) {
            MySettingsModeParameters param = new MySettingsModeParameters(myMode);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_MY_SETTING, param);
            GetOptionsResponseBody res = post(context, COMMANDS_EXECUTE, body, GetOptionsResponseBody.class);
            options = res.getResults().getOptions();
        } else if(isConnectedOnlyBle()) {
            options = BleConnector.getMySetting(myMode);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return options;
    }

    public void setFullParamMySetting(String myMode, Options options) throws ThetaException, ThetaIOException{
        // Differs from setMySetting(String, Options) only in the Wi-Fi parameter type. Over BLE it
        // makes the identical BleConnector call.
        if(isConnectedWiFi()) {
            SetMySettingFullParameters param = new SetMySettingFullParameters(myMode, options);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_MY_SETTING, param);
            post(context, COMMANDS_EXECUTE, body);
        } else if(isConnectedOnlyBle()) {
            BleConnector.setMySetting(myMode, options);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
    }

    public Options getFullParamMySetting(String myMode) throws ThetaException, ThetaIOException{
        // Builds exactly the same request and BLE call as getMySetting(String).
        Options options;
        if(isConnectedWiFi()) {
            MySettingsModeParameters param = new MySettingsModeParameters(myMode);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_MY_SETTING, param);
            GetOptionsResponseBody res = post(context, COMMANDS_EXECUTE, body, GetOptionsResponseBody.class);
            options = res.getResults().getOptions();
        } else if(isConnectedOnlyBle()) {
            options = BleConnector.getMySetting(myMode);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
        return options;
    }

    public void deleteMySetting(String myMode) throws ThetaException, ThetaIOException{
        // Wi-Fi first, then BLE when it is the only link; neither throws ThetaIOException.
        if(isConnectedWiFi()) {
            MySettingsModeParameters param = new MySettingsModeParameters(myMode);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_DELETE_MY_SETTING, param);
            post(context, COMMANDS_EXECUTE, body);
        } else if(isConnectedOnlyBle()) {
            BleConnector.deleteMySetting(myMode);
        } else {
            throw new ThetaIOException("Not connected to RICOH THETA.");
        }
    }

    /**
     * Information of connected THETA and initialization.
     * @return Information of THETA
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public InfoResponseBody getInfo() throws ThetaException, ThetaIOException{
        // Delegates with forceHttp false, so a cached info is returned when either link is up.
        return getInfo(false);
    }

    /**
     * Information of connected THETA and initialization.
     * @param forceHttp Forcibly use HTTP. (Disable BLE)
     * @return Information of THETA
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public InfoResponseBody getInfo(Boolean forceHttp) throws ThetaException, ThetaIOException{
        // forceHttp always fetches fresh over HTTP and leaves the cache untouched. A Wi-Fi or BLE
        // link fills the cache once and reuses it. With no link, info is fetched over HTTP without
        // caching. A null argument throws NullPointerException when unboxed.
        InfoResponseBody ret;
        if (forceHttp) {
            ret = get(context, OSC_INFO, InfoResponseBody.class);
        } else if (isConnectedWiFi()) {
            if (info == null) {
                info = get(context, OSC_INFO, InfoResponseBody.class);
            }
            ret = info;
        } else if (isConnectedBle()) {
            if (info == null) {
                info = BleConnector.getInfo();
            }
            ret = info;
        } else {
            ret = get(context, OSC_INFO, InfoResponseBody.class);
        }
        return ret;
    }

    /**
     * Get a list of files.<br>
     * This property {@code startPosition} is used for continuous acquisition.
     * @param entryCount File list acquisition count
     * @param continuationToken Token for continuous acquisition
     * @param detail If this property is true, detailed information is included in the returned list.
     * @param fileType Type of file for which the list is to be displayed. Choose images, all, or multi-shot.
     * @param startPosition Start position for acquisition
     * @return Files List
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public ListAllResponseBody listAll(int entryCount, String continuationToken, boolean detail, String fileType, int startPosition
    )throws ThetaException, ThetaIOException{

        // OSC1 uses the listAll command, paged by continuation token, and ignores fileType and
        // startPosition. OSC2 delegates to the position-based listFiles with thumbnails always
        // requested, no size limit (0), and the token ignored. Any other mode returns null.
        if (connectStatus.isConnectedOsc1()) {
            ListAllParameters param = new ListAllParameters(entryCount);
            param.setContinuationToken(continuationToken);
            param.setDetail(detail);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_ALL, param);
            ListAllResponseBody ret = post(context, COMMANDS_EXECUTE, body, ListAllResponseBody.class);
            return ret;
        } else if (connectStatus.isConnectedOsc2()) {
            return listFiles(entryCount, true, fileType, startPosition,0);
        }

        return null;
    }

    /**
     * Get a list of files.<br>
     * This method is for OSC API 2.0 only.
     * This property {@code startPosition} is used for continuous acquisition.
     * @param entryCount File list acquisition count
     * @param includeThumb If this property is true, a thumbnail-obtaining URL is included in the returned metadata.
     * @param fileType Type of file for which the list is to be displayed. Choose images, all, or multi-shot.
     * @param startPosition Start position for acquisition
     * @param maxThumbSize The maximum pixel at which the application can receive the thumbnail data. The value is the longer one of width or height.
     * @return Files List
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    private ListAllResponseBody listFiles(int entryCount, boolean includeThumb, String fileType, int startPosition, int maxThumbSize)throws ThetaException, ThetaIOException{

            // Paging is by numeric start position, for example entryCount 20 and startPosition 40
            // asks for entries from position 40 on.
            ListFilesParameters param = new ListFilesParameters(fileType, entryCount, maxThumbSize);
        param.setStartPosition(startPosition);
        param.setDetail(includeThumb);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_FILES, param);
        ListAllResponseBody ret = post(context, COMMANDS_EXECUTE, body, ListAllResponseBody.class);
        return ret;
    }

    /**
     * Get a list of files.<br>
     * This method is for OSC API 2.0 only.
     * this property `startFileUrl` is used for continuous acquisition.
     * @param entryCount File list acquisition count
     * @param includeThumb If this property is true, a thumbnail-obtaining URL is included in the returned metadata.
     * @param fileType Type of file for which the list is to be displayed. Choose images, all, or multi-shot.
     * @param startFileUrl Start file url for acquisition<br>
     *        Ex) "http://192.168.1.1/files/150100525831424d42080bbf91504a00/100RICOH/R0010015.JPG"
     * @param maxThumbSize The maximum pixel at which the application can receive the thumbnail data. The value is the longer one of width or height.
     * @return Files List
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public ListAllResponseBody listFiles(int entryCount, boolean includeThumb, String fileType, String startFileUrl, int maxThumbSize)throws ThetaException, ThetaIOException {
        // Paging is by the URL of the file to start from, the form shown in the example above,
        // rather than by position. No mode check is made.
        ListFilesParameters param = new ListFilesParameters(fileType, entryCount, maxThumbSize);
        param.setStartFileUrl(startFileUrl);
        param.setDetail(includeThumb);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_FILES, param);
        ListAllResponseBody ret = post(context, COMMANDS_EXECUTE, body, ListAllResponseBody.class);
        return ret;
    }

    public ArrayList<Applications> listApplications()throws ThetaException, ThetaIOException {
        // OSC1 returns null. OSC2 asks over HTTP. Any other status falls through to BleConnector's
        // list, even when no link is up.
        if (connectStatus.isConnectedOsc1()) {
            return null;
        }

        if (connectStatus.isConnectedOsc2()) {
            Parameters param = new Parameters();
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_APPLICATIONS, param);
            ListApplicationsRsponseBody receive = post(context, COMMANDS_EXECUTE, body, ListApplicationsRsponseBody.class);
            return receive.getResults().getApplications();
        }

        return BleConnector.getApplicationsList();
    }

    public ArrayList<Plugins> listPlugins()throws ThetaException, ThetaIOException {
        // Only OSC2 sends the request; every other status returns null.
        if (connectStatus.isConnectedOsc1()) {
            return null;
        }

        if (connectStatus.isConnectedOsc2()) {
            Parameters param = new Parameters();
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_PLUGINS, param);
            ListPluginsResponseBody receive = post(context, COMMANDS_EXECUTE, body, ListPluginsResponseBody.class);
            return receive.getResults().getPlugins();
        }
        return null;
    }

    public void setPlugin(Plugins plugins)throws ThetaException, ThetaIOException {
        // A silent no-op unless the status is OSC2.
        if (connectStatus.isConnectedOsc1()) {
            return;
        }

        if (connectStatus.isConnectedOsc2()) {
            SetPluginsParameters parameters = new SetPluginsParameters(plugins);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_PLUGIN, parameters);
            post(context, COMMANDS_EXECUTE, body);
        }
    }

    public void pluginControl(String packageName)throws ThetaException, ThetaIOException {
        // OSC2 only; the single-argument form sends the package name with no status value.
        if (connectStatus.isConnectedOsc1()) {
            return;
        }

        if (connectStatus.isConnectedOsc2()) {
            PluginsControlParameters parameters = new PluginsControlParameters(packageName);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_PLUGIN_CONTROL, parameters);
            post(context, COMMANDS_EXECUTE, body);
        }
    }

    public void pluginControl(String packageName, String status)throws ThetaException, ThetaIOException {
        // Same as the one-argument form, with a status value added to the parameters.
        if (connectStatus.isConnectedOsc1()) {
            return;
        }

        if (connectStatus.isConnectedOsc2()) {
            PluginsControlParameters parameters = new PluginsControlParameters(packageName, status);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_PLUGIN_CONTROL, parameters);
            post(context, COMMANDS_EXECUTE, body);
        }
    }

    public ArrayList<String> getPluginOrders()throws ThetaException, ThetaIOException {
        // Returns the camera's plugin order list in OSC2 mode and null otherwise.
        if (connectStatus.isConnectedOsc1()) {
            return null;
        }
        if (connectStatus.isConnectedOsc2()) {
            Parameters parameters = new Parameters();
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_PLUGIN_ORDERS, parameters);
            GetPluginOrdersResponseBody responseBody = post(context, COMMANDS_EXECUTE, body, GetPluginOrdersResponseBody.class);
            return responseBody.getResults().getPluginOrders();
        }
        return null;
    }

    public void setPluginOrders(List<String> pluginOrders)throws ThetaException, ThetaIOException {
        // Sends the list as given in OSC2 mode; otherwise it does nothing.
        if (connectStatus.isConnectedOsc1()) {
            return;
        }

        if (connectStatus.isConnectedOsc2()) {
            PluginsOrdersParameters parameters = new PluginsOrdersParameters(pluginOrders);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_PLUGIN_ORDERS, parameters);
            post(context, COMMANDS_EXECUTE, body);
        }
    }

    /**
     * Acquire the still image <br>
     * When the transfer is started, the notice of total file size will be notified from the callback process that has been set.<br>
     * Each time the status of transfer changes, the notice of volume of transferred data and transfer status will be notified from the callback process that has been set.<br>
     * Alternatively, nothing is notified when an error occurs or when the transfer has been completed.
     * @param fileUri File URL of the transfer target.
     * @param dataReceivingListener Download notification
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public void getImage(String fileUri, DataReceivingListener dataReceivingListener) throws ThetaException, ThetaIOException {
        // OSC1 posts a getImage command and streams the body to the listener. OSC2 downloads the
        // file path with a plain GET. Any other status does nothing and notifies nothing.
        if (connectStatus.isConnectedOsc1()) {
            GetImageParameters param = new GetImageParameters(fileUri);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_IMAGE, param);
            post(context, COMMANDS_EXECUTE, body, dataReceivingListener, fileUri);

        } else if (connectStatus.isConnectedOsc2()) {
            getDownloadFile(fileUri, dataReceivingListener, null);
        }
    }

    /**
     * Acquire the video <br>
     * When the transfer is started, the notice of total file size will be notified from the callback process that has been set.<br>
     * Each time the status of transfer changes, the notice of volume of transferred data and transfer status will be notified from the callback process that has been set.<br>
     * Alternatively, nothing is notified when an error occurs or when the transfer has been completed.
     * @param fileUri File URL of the transfer target.
     * @param dataReceivingListener Download notification
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public void getVideo(String fileUri, DataReceivingListener dataReceivingListener) throws ThetaException, ThetaIOException {
        // Same split as getImage, using the video command in OSC1 mode.
        if (connectStatus.isConnectedOsc1()) {
            GetVideoParameters param = new GetVideoParameters(fileUri);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_VIDEO, param);
            post(context, COMMANDS_EXECUTE, body, dataReceivingListener, fileUri);

        } else if (connectStatus.isConnectedOsc2()) {
            getDownloadFile(fileUri, dataReceivingListener, null);
        }
    }

    private void getDownloadFile(String fileUri, DataReceivingListener dataReceivingListener, CommandsRequestBody param) throws ThetaException, ThetaIOException {
        String path;
        int subIndex = fileUri.indexOf("/files");
        if( subIndex > 0 ) {
            path = fileUri.substring(subIndex);
        } else {
            path = fileUri;
        }
        get(context, path, param, dataReceivingListener, fileUri);
    }

    /**
     * Stop the file acquisition<br>
     * @param fileUri File URL of the transfer target. In OSC API 1.0 mode (old API level) The filename in the file list can be specified.<br>
     * Ex. THETA_S_aabbcc2016071213340936.JPG<br>
     */
    public void cancelTransfer(String fileUri) {
        // Delegates to the connector, so a connector must already have been created by
        // getInstance(Context).
        connector.cancelTransfer(fileUri);
    }

    public byte[] getImageThumbnail(String fileUri) throws ThetaException, ThetaIOException {
        // OSC1 posts getImage with type thumb and returns the response bytes. OSC2 fetches the
        // file path with a thumb query. Any other status returns null.
        byte[] ret = null;
        CommandsRequestBody body;

        if (connectStatus.isConnectedOsc1()) {
            GetImageParameters param = new GetImageParameters(fileUri);
            param.setType("thumb");
            body = new CommandsRequestBody(CAMERA_GET_IMAGE, param);
            ret = post(context, COMMANDS_EXECUTE, body);

        } else if (connectStatus.isConnectedOsc2()) {
            ret = getDownloadFileThumbnail(fileUri, null);
        }

        return ret;
    }

    public byte[] getVideoThumbnail(String fileUri) throws ThetaException, ThetaIOException {
        // Same as getImageThumbnail but with the video command in OSC1 mode.
        byte[] ret = null;
        CommandsRequestBody body;

        if (connectStatus.isConnectedOsc1()) {
            GetVideoParameters param = new GetVideoParameters(fileUri);
            param.setType("thumb");
            body = new CommandsRequestBody(CAMERA_GET_VIDEO, param);
            ret = post(context, COMMANDS_EXECUTE, body);

        } else if (connectStatus.isConnectedOsc2()) {
            ret = getDownloadFileThumbnail(fileUri, null);
        }

        return ret;
    }

    private byte[] getDownloadFileThumbnail(String fileUri, CommandsRequestBody param) throws ThetaException, ThetaIOException {
        String ip;
        // Drops the scheme and numeric host by length: with a host string of 11 characters, the
        // first 18 characters go, leaving the path from its leading slash. If no dotted number is
        // found the host string is empty, so only the 7-character scheme is removed.
        if (fileUri.indexOf("http://") != -1) {
            ip = getIpAddress(fileUri);
            fileUri = fileUri.substring(7 + ip.length());
        }
        String path = fileUri.concat("?type=thumb");
        byte[] ret = get( context, path, param);
        return ret;
    }
    
    static String getIpAddress(String url) {

        Pattern p = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)");
        Matcher m = p.matcher(url);

        if (m.find()) {
            StringBuilder sb = new StringBuilder(16);
            for (int i = 1; i <= m.groupCount(); i++) {
                int v = Integer.parseInt(m.group(i));
                if (v < 0 || v > 255) {
                    return "";
                }
                if (sb.length() != 0) {
                    sb.append('.');
                }

                sb.append(v);
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    
    public MetadataResponseBody getMetadata(String fileUri) throws ThetaException, ThetaIOException{
        // Sent only in OSC1 mode; every other status returns null without a request.
        MetadataResponseBody ret = null;

        if (connectStatus.isConnectedOsc1()) {
            FileUriParameters param = new FileUriParameters(fileUri);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_METADATA, param);
            ret = post(context, COMMANDS_EXECUTE, body, MetadataResponseBody.class);
        }

        return ret;
    }

    /**
     * Delete File<br>
     * @param fileUri File URL of the deleted target. In OSC API 1.0 mode (old API level) The filename in the file list can be specified.<br>
     * Ex. THETA_S_aabbcc2016071213340936.JPG<br>
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public void delete(String fileUri) throws ThetaException, ThetaIOException{
        // OSC1 posts the name or URI as given. OSC2 wraps it in a one-element array for the
        // multi-file delete, and any other status does nothing.
        if (connectStatus.isConnectedOsc1()) {
            FileUriParameters param = new FileUriParameters(fileUri);
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_DELETE, param);
            post(context, COMMANDS_EXECUTE, body);

        } else if (connectStatus.isConnectedOsc2()) {
            delete(new String[] {fileUri});
        }
    }

    /**
     * Multi File Delete<br>
     * @param parameters : File URL of the deleted target.<br>
     * FileUrl example: "http://192.168.1.1/files/150100525738442d42080bba7739e000/100RICOH/R0010016.JPG"<br>
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public void delete(String[] parameters) throws ThetaException, ThetaIOException{
        // No mode check is made; the whole array goes in a single delete command.
        FileUriParameters param = new FileUriParameters(parameters);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_DELETE, param);
        post(context, COMMANDS_EXECUTE, body);
    }

    /**
     * Stop wireless LAN.<br>
     * @throws ThetaException A error has occurred. 
     * @throws ThetaIOException IO error caused by THETA.
     */
    public void finishWlan() throws ThetaException, ThetaIOException{
        // Attaches the stored session id, which is null unless startSession ran.
        Parameters param = new Parameters();
        param.setSessionId(sessionId);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_FINISH_WLAN, param);
        post(context, COMMANDS_EXECUTE, body);
    }

    public static boolean cameraPowerOn() throws ThetaIOException, ThetaException {
        // Acts only when BLE is the sole link. It sends power-on, waits 1500 ms and then reports
        // true without checking the camera. If interrupted 400 ms in, the elapsed time is below
        // the limit, so it sleeps 400 ms more; if interrupted past 1500 ms, it returns at once.
        // Otherwise it returns false.
        boolean connected = false;
        if (isConnectedOnlyBle()) {
            BleConnector.setCameraPower(StateTable.CameraPower.ON.getValue());
            long startTime = System.currentTimeMillis();
            long waitTime = BLE_WAKEUP_WAIT;
            while (true) {
                try {
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                    // after an interrupt, sleep again for the time already elapsed
                    waitTime = System.currentTimeMillis() - startTime;
                    if (waitTime < BLE_WAKEUP_WAIT) {
                        continue;
                    }
                }
                connected = true;
                break;
            }
        }
        return connected;
    }

    public int getCameraPower() throws ThetaIOException, ThetaException  {
        // Without BLE this reports the OFF value even when Wi-Fi is connected. startConnection's
        // BLE path uses it to decide whether to set the clock.
        if (isConnectedBle()) {
            return BleConnector.getCameraPower();
        } else {
            return StateTable.CameraPower.OFF.getValue();
        }
    }

    public String convertVideoFile(ConvertVideoFormats parameters, ConvertProgressingListener convertProgressingListener, int shootingTime) throws ThetaIOException, ThetaException {
        // OSC1 performs no conversion: it reports full progress and returns the given file URL
        // unchanged.
        if (connectStatus.isConnectedOsc1()) {
            convertProgressingListener.onConvert((float) 1.0);
            return parameters.getFileUrl();
        }
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_CONVERT_VIDEO_FORMAT, parameters);
        ConvertVideoFormatsResult convertVideoFormatsResult = post(context, COMMANDS_EXECUTE, body, ConvertVideoFormatsResult.class);

        // Every other value is reported as status 1009 with the camera error list. The "done" case
        // reports 0.0 progress before returning the converted file URL. A null state throws
        // NullPointerException in the string switch.
        String state = convertVideoFormatsResult.getState();
        switch (state) {
            case "inProgress":
                convertProgressingListener.onConvert((float) 0.0);
                return convertingMonitor(convertVideoFormatsResult.getId(), convertProgressingListener, shootingTime);
            case "done":
                convertProgressingListener.onConvert((float) 0.0);
                return convertVideoFormatsResult.getResults().getFileUrl();
            default:
                throw new ThetaException(1009, parameters.getFileUrl(), getCameraErrors(context));
        }
    }

    private String convertingMonitor(String id, ConvertProgressingListener convertProgressingListener, int shootingTime) throws ThetaIOException, ThetaException {
        StatusResponseBody statusResponseBody = getStatus(id);
        String state = statusResponseBody.getState();
        // The poll interval is 3% of shootingTime in whole seconds with integer division, never
        // below 1. For example, 600 gives 18 seconds and 20 gives 0, raised to 1.
        int sleep = shootingTime * 3 / 100;
        if (sleep < 1) {
            sleep = 1;
        }

        switch (state) {
            case "done":
                convertProgressingListener.onConvert((float) 1.0);
                return statusResponseBody.getResults().getFileUrl();
            case "inProgress":
                // Each pass sleeps, then reports the completion from the previous response, then
                // polls again. Interrupts during the sleeps are ignored.
                while ("inProgress".equals(state)) {
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(sleep));
                    } catch (InterruptedException e) {
                    }
                    Float progressCompletion = statusResponseBody.getProgress().getCompletion();
                    if (progressCompletion != null) {
                        convertProgressingListener.onConvert(progressCompletion);
                    }
                    // One ThetaIOException is tolerated per poll: it is logged, followed by a
                    // 5-second wait and a single repeat; a second failure propagates.
                    try {
                        statusResponseBody = getStatus(id);
                    } catch (ThetaIOException e) {
                        Timber.e(e, "convertingMonitor: ThetaIOException");
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e2) {
                        }
                        statusResponseBody = getStatus(id);
                    }

                    state = statusResponseBody.getState();
                }
                // An error whose code is canceledConversion becomes the canceled status, and any
                // other error becomes the undefined status. Any other final state reports full
                // progress and returns the converted file URL.
                if ("error".equals(state)) {
                    if(statusResponseBody.getError().getCode().equals("canceledConversion")) {
                        throw new ThetaException(ThetaException.STATUS_CANCELED_CONVERTING, statusResponseBody.getError().getMessage(), getCameraErrors(context));
                    } else {
                        throw new ThetaException(ThetaException.STATUS_UNDEFINED_ERROR, statusResponseBody.getError().getMessage(), getCameraErrors(context));
                    }
                } else {
                    convertProgressingListener.onConvert((float) 1.0);
                    return statusResponseBody.getResults().getFileUrl();
                }
            // The inProgress case never falls through here, because each of its paths returns or
            // throws.
            default:
                throw new ThetaException(ThetaException.STATUS_UNDEFINED_ERROR, statusResponseBody.getError().getMessage(), getCameraErrors(context));
        }
    }

    public void cancelConvert() throws ThetaException, ThetaIOException {
        // OSC1 sends nothing. Otherwise the cancel command is posted whatever the current status,
        // and an in-progress convertingMonitor sees the canceled error code.
        if (connectStatus.isConnectedOsc1()) {
            return;
        }

        Parameters param = new Parameters();
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_CANCEL_VIDEO_CONVERT, param);
        post(context, COMMANDS_EXECUTE, body, CommandsResponseBody.class);
    }

    public void getCapturedPicture() throws ThetaIOException, ThetaException {
        // Only the BLE-only link is handled; over Wi-Fi this does nothing.
        if (isConnectedOnlyBle()) {
            BleConnector.getCapturedPictures();
        }
    }

    public void checkForUpdates(StateUpdateListener stateUpdateListener) throws ThetaException, ThetaIOException {
        // Wi-Fi starts the HTTP state poller with no previous hash. BLE-only registers the
        // listener with BleConnector instead. With neither link nothing happens.
        if (isConnectedWiFi()) {
            StateUpdateChecker.start(context, null, stateUpdateListener);

        } else if (isConnectedOnlyBle()) {
            BleConnector.setStateUpdateListener(stateUpdateListener);
        }
    }

    public void checkForUpdates(CameraState previousHash, StateUpdateListener stateUpdateListener) throws ThetaException, ThetaIOException {
        // Same as the one-argument form, but the poller starts from the given hash. The BLE path
        // ignores the hash.
        if (isConnectedWiFi()) {
            StateUpdateChecker.start(context, previousHash, stateUpdateListener);

        } else if (isConnectedOnlyBle()) {
            BleConnector.setStateUpdateListener(stateUpdateListener);
        }
    }

    public void checkForUpdates(OptionNames optionNames, CameraState previousHash, StateUpdateListener stateUpdateListener) throws ThetaException, ThetaIOException {
        // Adds option names to watch over Wi-Fi; the BLE path registers only the listener.
        if (isConnectedWiFi()) {
            StateUpdateChecker.start(context, optionNames, previousHash, stateUpdateListener);

        } else if (isConnectedOnlyBle()) {
            BleConnector.setStateUpdateListener(stateUpdateListener);
        }
    }

    public static void stopCheckingForUpdates() {
        // Stops the HTTP poller started by any checkForUpdates overload; BLE listeners are not
        // touched.
        StateUpdateChecker.stop();
    }

    public void writeFile(File file, String fileName, FirmProgressListener firmProgressListener, FirmWareCancel cancel) throws ThetaException, ThetaIOException {
        // Passes the current ipAddress and false as the final connector argument.
        connector.request(context, WRITE_FILE,file, fileName, firmProgressListener, ipAddress, cancel, false);
    }

    public void writeFileWithContentLength(File file, String fileName, FirmProgressListener firmProgressListener, FirmWareCancel cancel) throws ThetaException, ThetaIOException {
        // Identical to writeFile except that the final connector argument is true.
        connector.request(context, WRITE_FILE, file, fileName, firmProgressListener, ipAddress, cancel, true);
    }

    public void setTimeout(int ms) {
        // Only values above 15000 ms are accepted: 10000 is ignored and 20000 is stored. The value
        // is static, so it affects every later request.
        if (ms > 15000) {
            ThetaConnector.timeout = ms;
        }
    }

    public void setDefaultTimeout() {
        // Restores the 15000 ms default that setTimeout refuses to go below.
        ThetaConnector.timeout = 15000;
    }

    public int getTimeout() {
        return ThetaConnector.timeout;
    }

    public void closeSession() {
        try {
            // Only OSC1 sends a close command, and its failure is only logged. The finally block
            // always resets the status and session id. Cached info survives while a BLE link
            // remains, so BLE calls can keep using it.
            if (connectStatus.isConnectedOsc1()) {
                Parameters param = new Parameters();
                param.setSessionId(sessionId);
                CommandsRequestBody body = new CommandsRequestBody(CAMERA_CLOSE_SESSION, param);
                post(context, COMMANDS_EXECUTE, body);
            }
        } catch (ThetaIOException | ThetaException e) {
            Timber.e(e, "closeSession");
        } finally {
            connectStatus = ConnectOscApiStatus.UNCONNECTED;
            sessionId = null;
            if(BleConnector.getBleConnectStatus() == BleConnectStatus.UNCONNECTED) {
                info = null;
            }
        }
    }
    
    public StatusResponseBody getStatus(String id) throws ThetaException, ThetaIOException{
        // Posts the command id to the status endpoint; convertingMonitor calls this on every poll.
        StatusRequestBody body = new StatusRequestBody(id);
        StatusResponseBody ret = post(context, COMMANDS_STATUS, body, StatusResponseBody.class);
        return ret;
    }

    private static <T> T get(Context context, String path, Class<T> resultType) throws ThetaException, ThetaIOException{
        try {
            // Status 1006 is rethrown with the camera error list attached, which costs one extra
            // state request using the stored context, not the argument. If that request fails, its
            // exception propagates in place of the original.
            return connector.httpRequest(context, "GET", path, null, resultType);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            } else {
                throw e;
            }
        } catch (ThetaIOException e) {
            throw e;
        }
    }

    private static void get(Context context, String path, CommandsRequestBody parameters, DataReceivingListener dataReceivingListener, String fileUri) throws ThetaException, ThetaIOException{
        try {
            // Streams the GET body to the listener, with the same 1006 enrichment as the typed
            // get.
            connector.httpRequest(context, "GET", path, parameters, dataReceivingListener, fileUri);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            } else {
                throw e;
            }
        } catch (ThetaIOException e) {
            throw e;
        }
    }
    private static byte[] get(Context context, String path, CommandsRequestBody parameters) throws ThetaException, ThetaIOException{
        try {
            // Returns the raw GET body, used for OSC2 thumbnails, with the same 1006 enrichment.
            return connector.httpRequest(context, "GET", path, parameters);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            } else {
                throw e;
            }
        } catch (ThetaIOException e) {
            throw e;
        }
    }

    public static <T> T post(Context context, String path, RequestBody parameters, Class<T> resultType) throws ThetaException, ThetaIOException{
        try {
            // Public so other classes can send typed commands. It attaches the camera error list
            // for three statuses: 1006, service unavailable and canceled shooting. Every other
            // failure is rethrown as is.
            return connector.httpRequest(context, "POST", path, parameters, resultType);
        } catch (ThetaException e) {
            if ((1006 == e.getStatus()) || 
                    (ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) ||
                    (ThetaException.STATUS_CANCELED_SHOOTING == e.getStatus())) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
                
            } else {
                throw e;
            }
            
        } catch (ThetaIOException e) {
            throw e;
        }
    }
    private static void post(Context context, String path, CommandsRequestBody parameters, DataReceivingListener dataReceivingListener, String fileUri) throws ThetaException, ThetaIOException{
        try {
            // POST variant that streams the response to a listener; OSC1 image and video downloads
            // use it.
            connector.httpRequest(context, "POST", path, parameters, dataReceivingListener, fileUri);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            } else {
                throw e;
            }
        } catch (ThetaIOException e) {
            throw e;
        }
    }

    private static byte[] post(Context context, String path, CommandsRequestBody parameters) throws ThetaException, ThetaIOException {
        try {
            // Returns the raw POST body; commands whose result is ignored use it, as do OSC1
            // thumbnails.
            return connector.httpRequest(context, "POST", path, parameters);
        } catch (ThetaException e) {
            if (1006 == e.getStatus()) {
                throw new ThetaException(e.getStatus(), e.getMessage(), getCameraErrors(ThetaController.context));
            } else {
                throw e;
            }
        } catch (ThetaIOException e) {
            throw e;
        }
    }

    private static String[] getCameraErrors(Context context) throws ThetaException, ThetaIOException{
        // Reads the camera's current error list from the state endpoint; the result may be null,
        // which checkErrorOnShooting handles.
        StateResponseBody res = post(context, OSC_STATE, null, StateResponseBody.class);
        return res.getState().getCameraError();
    }

    private static String checkErrorOnShooting(Context context, CaptureResponseBody ret) throws ThetaException, ThetaIOException{
        // Throws only when the command state is "error" and a camera error appears in the
        // shooting-error list. The message has the form name(id):state, for example
        // "camera.takePicture(7):error". Otherwise the id is returned even for an error state.
        if (ret.getState().equals(COMMANDS_EXECUTE_RESPONSE_STATE_ERROR)) {
            String[] errors = getCameraErrors(context);
            if ( errors != null ) {
                for ( String error : errors ) {
                    for (String shottingError : ThetaException.SHOOTING_ERROR_LIST) {
                        if ( shottingError.equals(error) ) {
                            throw new ThetaException(1006, ret.getName() + "(" + ret.getId() + "):" + ret.getState(), errors);
                        }
                    }
                }
            }
        }
        return ret.getId();
    }

    private static boolean DiffWithinOneMinute() throws ThetaException, ThetaIOException {
        // Reads the camera clock through getOptions, so the current Wi-Fi or BLE routing applies.
        // A missing value counts as not within range.
        OptionNames names = new OptionNames().dateTimeZone();
        Options options = getInstance().getOptions(names);

        if ( options.getDateTimeZone() == null ) {
            return false;
        }

        // The difference is in whole seconds, truncated toward zero, and must be strictly inside
        // ±60. A camera 59.9 s ahead gives 59 and passes; 60.2 s ahead gives 60 and fails.
        long diff =(options.getDateTimeZone().getTime() -  new Date().getTime()) / 1000 ;
        if (-60 < diff && diff < 60) {
            return true;
        } else {
            return false;
        }
    }

    public ListAccessPointResponseBody listAccessPoints() throws ThetaException, ThetaIOException {
        // Sends an empty access-point parameter object as the command parameters and returns the
        // typed response.
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_LIST_ACCCESS_POINT, new SetAccessPointParameter());
        ListAccessPointResponseBody ret = post(context, COMMANDS_EXECUTE, body, ListAccessPointResponseBody.class);
        return ret;
    }

    public void setAccessPoint(AccessPoint accessPoint) throws ThetaException, ThetaIOException {
        // Copies all nine access-point fields one by one into the request parameters; the response
        // is ignored.
        SetAccessPointParameter accessPointParameter = new SetAccessPointParameter();
        accessPointParameter.setSsid(accessPoint.getSsid());
        accessPointParameter.setSsidStealth(accessPoint.getSsidStealth());
        accessPointParameter.setSecurity(accessPoint.getSecurity());
        accessPointParameter.setPassword(accessPoint.getPassword());
        accessPointParameter.setConnectionPriority(accessPoint.getConnectionPriority());
        accessPointParameter.setIpAddressAllocation(accessPoint.getIpAddressAllocation());
        accessPointParameter.setIpAddress(accessPoint.getIpAddress());
        accessPointParameter.setSubnetMask(accessPoint.getSubnetMask());
        accessPointParameter.setDefaultGateway(accessPoint.getDefaultGateway());

        CommandsRequestBody body = new CommandsRequestBody(CAMERA_SET_ACCCESS_POINT, accessPointParameter);
        post(context, COMMANDS_EXECUTE, body);
    }

    public void deleteAccessPoint(String ssid) throws ThetaException, ThetaIOException {
        // Stored credentials are cleared only after the delete request succeeds; a failed request
        // throws first and leaves them in place.
        DeleteAccessPointParameter param = new DeleteAccessPointParameter();
        param.setSsid(ssid);
        CommandsRequestBody body = new CommandsRequestBody(CAMERA_DELETE_ACCCESS_POINT, param);
        post(context, COMMANDS_EXECUTE, body);

        ThetaController.clearAuthAccountInfo();
    }

    public ReleaseCounts getReleaseCounts() throws ThetaException, ThetaIOException {
        // Returns the release counts only in OSC2 mode and null in every other mode.
        if (connectStatus.isConnectedOsc1()) {
            return null;
        }

        if (connectStatus.isConnectedOsc2()) {
            Parameters param = new Parameters();
            CommandsRequestBody body = new CommandsRequestBody(CAMERA_GET_RELEASE_COUNTS, param);
            GetReleaseCountResponseBody receive = post(context, COMMANDS_EXECUTE, body, GetReleaseCountResponseBody.class);
            return receive.getResults();
        }

        return null;
    }

}
