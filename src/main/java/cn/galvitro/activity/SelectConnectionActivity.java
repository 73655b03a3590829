/*
 * Lets the user pick a camera connection by three routes: joining a camera Wi-Fi access point,
 * finding the camera on the current network through NSD service discovery (client mode), or waking
 * it over Bluetooth LE. Each route moves its own status enum through scanning, connecting and
 * startup states. Asynchronous results arrive through broadcast receivers, AsyncTask callbacks and
 * a shared event receiver. All routes converge on callActivity, which opens the shooting or album
 * screen once the camera reports connected. Progress dialogs are shown per attempt and always
 * nulled after dismissal, so every teardown path checks for null first.
 */
package cn.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.R;
import cn.galvitro.ThetaApplication;
import cn.galvitro.autoconnection.CallingActivityType;
import cn.galvitro.autoconnection.DiscoveryListener;
import cn.galvitro.autoconnection.NsdServiceSelectDialog;
import cn.galvitro.autoconnection.ResolveListener;
import cn.galvitro.autoconnection.ThetaSearcher;
import cn.galvitro.connectiontask.GetConnectStatusAsyncTask;
import cn.galvitro.connectiontask.TryConnectToCLModeAsyncTask;
import cn.galvitro.entity.ThetaConnectStatus;
import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.receiver.ThetaEventReceiver;
import cn.galvitro.util.ClModeAuthManager;
import cn.galvitro.util.FirebaseTracking;
import cn.galvitro.util.PrefSettingOptionsUtil;
import cn.galvitro.view.ThetaToast;
import cn.galvitro.view.dialog.DigestAuthenticationDialog;
import cn.galvitro.view.dialog.SimpleProgressDialog;
import cn.galvitro.view.dialog.ThetaDialogFragment;
import cn.galvitro.view.selectConnection.OnSelectSsidListener;
import cn.galvitro.view.selectConnection.SelectSsidAdapter;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SelectConnectionActivity extends ThetaBaseActivity {

  RecyclerView connectableListView;
  RecyclerView unregisteredListView;

  /**
   * connectableAdapter lists scanned camera SSIDs that already have a saved network configuration;
   * unregisteredAdapter lists those without one. Both are refilled on each scan result broadcast.
   */
  SelectSsidAdapter connectableAdapter;
  SelectSsidAdapter unregisteredAdapter;

  /**
   * Registered only for the span of one scan; it unregisters itself on the first result, and
   * stopReceiver removes it if the scan never answers.
   */
  BroadcastReceiver scanningSsidReceiver;
  BroadcastReceiver monitoringSsidReceiver;

  /**
   * scanProgress covers a Wi-Fi scan and connectProgress covers a connection attempt; each is set
   * to null after dismissal, and the null checks scattered through the class depend on that.
   */
  SimpleProgressDialog scanProgress;
  SimpleProgressDialog connectProgress;

  WifiManager wifiManager;
  /**
   * Keys are SSIDs with their surrounding quotes removed, so they match raw ScanResult SSIDs; the
   * map is rebuilt on every onResume.
   */
  Map<String, WifiConfiguration> savedWifiConfigList = new HashMap<>();

  ThetaEventReceiver eventReceiver = null;

  String bleDeviceId;
  String bleUuid;

  /**
   * Network id of the access point being joined. It is set to -1 after a newly added network is
   * removed, and doRetryAPConnect compares it against the network the phone actually joined.
   */
  int connectingId;
  /**
   * Set to true only when another screen has been launched; onStop then tears everything down and
   * finishes this activity.
   */
  boolean isFinish = false;

  /**
   * Each transport keeps its own state. onWifiDisconnect reads the AP and client-mode states to
   * decide whether an attempt was under way and a failure dialog is due.
   */
  ConnectApStatus connectApStatus = ConnectApStatus.IDLE;
  ConnectClStatus connectClStatus = ConnectClStatus.IDLE;
  ConnectBleStatus connectBleStatus = ConnectBleStatus.IDLE;

  static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";

  CallingActivityType activityType;

  ThetaToast wifiDisableToast;
  ThetaToast failedToConnectToast;

  ClModeAuthManager authManager;
  ThetaSearcher searcher;

  private ConnectFailureDialog connectFailureDialog;

  /**
   * Counts AP re-join attempts made by doRetryAPConnect; it returns to 0 once the limit of 3 is
   * reached.
   */
  private int retryCnt = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_connection);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.title_select_connected_theta);
    toolbar.inflateMenu(R.menu.menu_reload);
    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        // The reload item rescans only while Wi-Fi is on; otherwise it resets the AP state and
        // warns the user. The false return leaves that case unhandled for the toolbar.
        if (item.getItemId() == R.id.reload_ssid) {
          if (wifiManager.isWifiEnabled()) {
            startWiFiScan();
            return true;
          } else {
            connectApStatus = ConnectApStatus.IDLE;
            wifiDisableToast.show();
          }
        }
        return false;
      }
    });

    // Decides both where callActivity navigates and whether the BLE button is offered, since BLE
    // is enabled only for SHOOTING.
    activityType = (CallingActivityType) getIntent().getSerializableExtra(ACTIVITY_TYPE);

    wifiDisableToast = new ThetaToast(getApplicationContext(), R.string.text_disabled_wifi,
        Toast.LENGTH_LONG);
    failedToConnectToast = new ThetaToast(getApplicationContext(), R.string.text_failed_to_connect,
        Toast.LENGTH_LONG);
    authManager = new ClModeAuthManager(getApplicationContext());
    searcher = new ThetaSearcher(getApplicationContext(),
        (NsdManager) getSystemService(NSD_SERVICE));

    wifiManager = (WifiManager) getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    connectableListView = (RecyclerView) findViewById(R.id.connectable_theta_list);
    connectableListView.setHasFixedSize(false);
    connectableListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    unregisteredListView = (RecyclerView) findViewById(R.id.saved_theta_list);
    unregisteredListView.setHasFixedSize(false);
    unregisteredListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
    Button buttonTryClConnect = (Button) findViewById(R.id.button_try_cl_connect);
    TextView textClLink = (TextView) findViewById(R.id.text_cl_link);
    String faqClLink = getString(R.string.uri_theta_faq_cl);
    textClLink.setMovementMethod(LinkMovementMethod.getInstance());
    textClLink.setText(
            Html.fromHtml(String.format(getString(R.string.text_weblink_cl), faqClLink)));

    // The client-mode button is offered only when the phone is already on a network that is not a
    // camera access point. Client mode searches the current network for the camera rather than
    // joining the camera's own AP.
    WifiInfo currentInfo = wifiManager.getConnectionInfo();
    if (currentInfo == null) {
      buttonTryClConnect.setVisibility(View.GONE);
      textClLink.setVisibility(View.GONE);
      Timber.w("WifiInfo is Null.");
    } else {
      // getSSID returns the name wrapped in quotes, so they are removed before the checks. For
      // example, "\"HomeNet\"" becomes HomeNet, which is neither the unknown placeholder nor a
      // camera name, so the button is shown.
      String ssid = currentInfo.getSSID().replaceAll("\"", "");
      boolean enable = true;
      enable &= ssid != null;
      enable &= !ssid.equals("<unknown ssid>");
      enable &= !ssid.endsWith(".OSC");
      enable &= !ssid.startsWith("THETA");

      if (enable) {
        buttonTryClConnect.setVisibility(View.VISIBLE);
        textClLink.setVisibility(View.VISIBLE);
        buttonTryClConnect.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (wifiManager.isWifiEnabled()) {
              connectClStatus = ConnectClStatus.SCANNING;
              startThetaSearch();
            } else {
              connectClStatus = ConnectClStatus.IDLE;
              wifiDisableToast.show();
            }
          }
        });
      } else {
        buttonTryClConnect.setVisibility(View.GONE);
        textClLink.setVisibility(View.GONE);
      }
    }

    // BLE needs both a remembered device id and the app UUID to be non-empty; if either is
    // missing, the button is hidden and the state is DISABLE.
    SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    bleDeviceId = PrefSettingOptionsUtil.getBluetoothDevicePref(pref);
    bleUuid = ThetaApplication.getAppUuid();
    Button buttonTryBleConnect = (Button) findViewById(R.id.button_try_ble_connect);

    if ((activityType == CallingActivityType.SHOOTING)
        && (bleDeviceId != null) && (!bleDeviceId.equals(""))
        && (bleUuid != null) && (!bleUuid.equals(""))) {
      connectBleStatus = ConnectBleStatus.IDLE;

      buttonTryBleConnect.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          connectProgress = new SimpleProgressDialog();
          connectProgress.showAllowingStateLoss(getFragmentManager());
          // With Bluetooth on, the next step follows the link state the controller already holds.
          // If Bluetooth is off, the system enable dialog is requested and the flow resumes in
          // onActivityResult.
          if (BleConnector.checkPhoneBluetoothPower(getApplicationContext())) {
            BleConnectStatus status = ThetaController.getBleConnectStatus();
            Timber.d("Start connect to BLE(%s)", status.toString());

            switch (status) {
              case UNCONNECTED:
                rescanBle();
                break;
              // A scan already running is treated as a failed attempt rather than waited on.
              case SCANNING:
                connectBleStatus = ConnectBleStatus.IDLE;
                if (connectProgress != null) {
                  connectProgress.dismissAllowingStateLoss();
                  connectProgress = null;
                }
                failedToConnectToast.show();
                break;
              case CONNECTING:
                // The link is already being made, so the flow waits; the eventReceiver's
                // onBleConnect sees CONNECTING and checks the camera status.
                connectBleStatus = ConnectBleStatus.CONNECTING;
                break;
              case CONNECTED:
                // The link is already up, so the camera power state is queried directly; isRetry
                // false allows one rescan if the power query fails.
                startConnectionForBle(false);
                break;
              default:
                break;
            }
          } else {
            if (connectProgress != null) {
              connectProgress.dismissAllowingStateLoss();
              connectProgress = null;
            }
            connectBleStatus = ConnectBleStatus.WAKEUP_BLUETOOTH;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_DIALOG);
          }
        }
      });
    } else {
      connectBleStatus = ConnectBleStatus.DISABLE;
      buttonTryBleConnect.setVisibility(View.GONE);
    }

    // If the phone is already on a camera AP, no network switch is needed and the status is
    // queried directly. Otherwise the saved configuration is enabled, and the outcome arrives
    // later through the event receiver's onWifiConnect or onWifiDisconnect.
    connectableAdapter = new SelectSsidAdapter(new OnSelectSsidListener() {
      @Override
      public void onItemClick(final String ssid) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());
        Timber.d("Start connect to %s", ssid);

        if (ThetaController.isConnectedApMode()) {
          connectApStatus = ConnectApStatus.STARTUP;
          new GetConnectStatusAsyncTask(getApplicationContext(),
              new GetConnectStatusAsyncTask.CallBack() {
                @Override
                public void onComplete(ThetaConnectStatus status) {
                  callActivity(status);
                }
              }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          connectApStatus = ConnectApStatus.CONNECTING_REGISTERED_AP;
          // Only SSIDs found in savedWifiConfigList are put in this adapter, which is why the
          // lookup expects a configuration.
          WifiConfiguration configuration = savedWifiConfigList.get(ssid);
          if (wifiManager.isWifiEnabled()) {
            connectingId = configuration.networkId;
            Timber.d("Start connect to %s(%d)", ssid, connectingId);
            wifiManager.enableNetwork(configuration.networkId, true);
          } else {
            wifiDisableToast.show();
            if (connectProgress != null) {
              connectProgress.dismissAllowingStateLoss();
              connectProgress = null;
            }
          }
        }
      }
    });
    // Creates a new WPA-PSK configuration for a camera the phone has never joined, then enables
    // it. Its network id is kept so it can be removed if the join fails.
    unregisteredAdapter = new SelectSsidAdapter(new OnSelectSsidListener() {
      @Override
      public void onItemClick(final String ssid) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());
        WifiConfiguration config = new WifiConfiguration();
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        config.SSID = "\"" + ssid + "\"";
        // The pre-shared key is made of the digits contained in the SSID
        config.preSharedKey = "\"" + ssid.replaceAll("[^0-9]", "") + "\"";
        // addNetwork returns -1 on failure. For an example SSID AB12CD345.OSC, the stripped-digit
        // key would be 12345. Any id of 0 or more proceeds to enableNetwork.
        connectingId = wifiManager.addNetwork(config);
        if (connectingId > -1) {
          connectApStatus = ConnectApStatus.CONNECTING_NEW_AP;
          Timber.d("Start connect to %s(%d)", ssid, connectingId);
          wifiManager.enableNetwork(connectingId, true);
        } else {
          connectApStatus = ConnectApStatus.IDLE;
          Timber.d("Failed addNetwork %s", ssid);
          failedToConnectToast.show();
          if (connectProgress != null) {
            connectProgress.dismissAllowingStateLoss();
            connectProgress = null;
          }
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only an accepted Bluetooth enable request continues to rescanBle. A refusal leaves the state
    // at WAKEUP_BLUETOOTH with no dialog shown.
    if ((requestCode == REQUEST_CODE_BLUETOOTH_DIALOG)
        && (resultCode == RESULT_OK)) {
      connectProgress = new SimpleProgressDialog();
      connectProgress.showAllowingStateLoss(getFragmentManager());

      rescanBle();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults
  ) {
    // Denying fine location finishes the screen, because reading scan results can throw
    // SecurityException without it.
    if ((requestCode == PERMISSION_REQUEST_FINE_LOCATION) && (permissions.length > 0)
        && (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]))) {
      if ((grantResults.length > 0) && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
        finish();
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Rebuilt on each resume so networks saved or removed while the activity was paused are
    // reflected before the next scan sorts results.
    savedWifiConfigList.clear();
    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
    if ((list != null) && (!list.isEmpty())) {
      for (WifiConfiguration config : list) {
        String s = config.SSID.replaceAll("\"", "");
        if (s.startsWith("THETA") || s.endsWith(".OSC")) {
          savedWifiConfigList.put(s, config);
        }
      }
    }
    if (wifiManager.isWifiEnabled()) {
      startWiFiScan();
    }
    // The event receiver is obtained once per activity instance; its callbacks drive the Wi-Fi and
    // BLE outcomes of attempts started from this screen.
    if (eventReceiver == null) {
      eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
          new ThetaEventReceiver.ThetaEventCallback() {
            @Override
            public void onWifiConnect(ThetaConnectStatus status) {
              Timber.d("onWifiConnect");
              // The phone has joined a network: the receivers are dropped and the reported status
              // is handed to callActivity.
              connectApStatus = ConnectApStatus.STARTUP;
              stopReceiver();
              callActivity(status);
            }

            @Override
            public void onWifiDisconnect() {
              Timber.d("onWifiDisconnect");
              stopReceiver();

              // A retry re-enables the target network, so nothing is torn down and no failure is
              // reported for this disconnect.
              if (doRetryAPConnect()) {
                return;
              }

              // A network added by this screen is removed after a failed join, so a bad attempt
              // leaves no saved configuration behind.
              if (connectApStatus.isConnectingNewAp()) {
                wifiManager.removeNetwork(connectingId);
                connectingId = -1;
              }
              // The failure dialog appears only if an AP or client-mode attempt was in progress.
              // Unrelated disconnects merely close dialogs.
              if (connectApStatus.isConnecting() || connectApStatus.isStartUp()
                  || connectClStatus.isConnecting() || connectClStatus.isStartUp()) {
                if (connectApStatus.isConnecting() || connectApStatus.isStartUp()) {
                  connectApStatus = ConnectApStatus.IDLE;
                }
                if (connectClStatus.isConnecting() || connectClStatus.isStartUp()) {
                  connectClStatus = ConnectClStatus.IDLE;
                }
                showDialogConnectFailure();
              }

              if (connectProgress != null) {
                connectProgress.dismissAllowingStateLoss();
                connectProgress = null;
              }
              if (scanProgress != null) {
                scanProgress.dismissAllowingStateLoss();
                scanProgress = null;
              }

              showFirmupNotification();

            }

            @Override
            public void onBleConnect() {
              Timber.d("onBleConnect %s", connectBleStatus.toString());

              // CONNECTING means the user asked for BLE from this screen, so the camera power
              // state is checked. Any other state only records that the link is up.
              if (connectBleStatus.isConnecting()) {
                new GetConnectStatusAsyncTask(getApplicationContext(),
                    new GetConnectStatusAsyncTask.CallBack() {
                      @Override
                      public void onComplete(ThetaConnectStatus status) {
                        if (status.isConnectedBle()) {
                          switch (status.getCameraPower()) {
                            case ON:
                              connectBleStatus = ConnectBleStatus.STARTUP;
                              // The HTTP API status is reset to UNCONNECTED before handing over,
                              // because this connection came over BLE rather than Wi-Fi.
                              ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                              callActivity(status);
                              break;
                            case SLEEP:
                              // A sleeping camera prompts PowerOnDialog, whose OK button leads to
                              // cameraPowerOn.
                              connectBleStatus = ConnectBleStatus.SLEEPING;
                              PowerOnDialog.newInstance().showAllowingStateLoss(getFragmentManager());
                              if (connectProgress != null) {
                                connectProgress.dismissAllowingStateLoss();
                                connectProgress = null;
                              }
                              break;
                            case FAILED:
                              connectBleStatus = ConnectBleStatus.IDLE;
                              if (connectProgress != null) {
                                connectProgress.dismissAllowingStateLoss();
                                connectProgress = null;
                              }
                              failedToConnectToast.show();
                              break;
                            default:
                              break;
                          }
                        } else {
                            connectBleStatus = ConnectBleStatus.DISABLE;
                            if (connectProgress != null) {
                              connectProgress.dismissAllowingStateLoss();
                              connectProgress = null;
                            }
                            failedToConnectToast.show();
                        }
                      }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
              } else {
                connectBleStatus = ConnectBleStatus.CONNECTED;
                if (connectProgress != null) {
                  connectProgress.dismissAllowingStateLoss();
                  connectProgress = null;
                }
              }
            }

            @Override
            public void onBleDisconnect() {
              Timber.i("onBleDisconnect");
              // The failure toast appears only if a connect attempt still had its progress dialog
              // open.
              connectBleStatus = ConnectBleStatus.DISABLE;
              if (connectProgress != null) {
                connectProgress.dismissAllowingStateLoss();
                connectProgress = null;
                failedToConnectToast.show();
              }
            }

            @Override
            public void onDisconnect() {
              if (connectProgress != null) {
                connectProgress.dismissAllowingStateLoss();
                connectProgress = null;
                failedToConnectToast.show();
              }
            }
          });

    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // isFinish is true only after callActivity has launched the next screen, so this teardown
    // never runs on an ordinary trip to the background.
    if (isFinish) {
      eventReceiver.destroy();
      stopReceiver();
      if (scanProgress != null) {
        scanProgress.dismissAllowingStateLoss();
        scanProgress = null;
      }
      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
      finish();
    }
    // A failure dialog is dropped on every stop, whether or not the activity finishes.
    if (connectFailureDialog != null) {
      connectFailureDialog.dismissAllowingStateLoss();
      connectFailureDialog = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back tears down receivers and dialogs, but the key is still passed to super, so the default
    // back handling goes ahead.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      eventReceiver.destroy();
      stopReceiver();
      if (scanProgress != null) {
        scanProgress.dismissAllowingStateLoss();
        scanProgress = null;
      }
      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Every successful route ends here. If the app is in the foreground it either blocks on a
   * running plugin or opens the destination screen; if not, it only records the connected
   * transports and clears the progress dialog.
   */
  private void callActivity(ThetaConnectStatus status) {
    if (isApplicationForeground(this)) {
      // While a plugin runs, the camera is not usable from here, so all three states return to
      // IDLE and every dialog closes.
      if (status.isPluginRunning()) {
        connectApStatus = ConnectApStatus.IDLE;
        connectClStatus = ConnectClStatus.IDLE;
        connectBleStatus = ConnectBleStatus.IDLE;
        // The toast is posted to the UI thread so it shows whichever thread reached callActivity.
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            isRunningPluginToast.show();
          }
        });
        if (connectProgress != null) {
          connectProgress.dismissAllowingStateLoss();
          connectProgress = null;
        }
        if (scanProgress != null) {
          scanProgress.dismissAllowingStateLoss();
          scanProgress = null;
        }
      } else if (status.isConnectedTheta()) {
        Timber.d("callActivity Success. move to %s", activityType.toString());
        // Setting isFinish before starting the next screen makes the following onStop finish this
        // one. Any other activityType connects without navigating.
        switch (activityType) {
          case SHOOTING:
            isFinish = true;
            ShootingActivityHandler.startShootingActivity(this, status, null);
            Bundle bundle = null;
            FirebaseTracking.track(getApplicationContext(), "open_capture_view_controller", bundle);
            break;

          case CAMERA_ALBUM:
            isFinish = true;
            CameraAlbumActivity.startView(this);
            break;

          default:
            break;
        }
        FirebaseTracking.connect(getApplicationContext(), status);
      }
    } else {
      Timber.d("Activity is BackGround.");
      // No screen is opened from the background. The states are marked CONNECTED, and isFinish
      // stays false so onStop keeps this screen alive.
      isFinish = false;
      if (status.isConnectedApMode()) {
        connectApStatus = ConnectApStatus.CONNECTED;
      }
      if (status.isConnectedClMode()) {
        connectClStatus = ConnectClStatus.CONNECTED;
      }
      if (status.isConnectedBle()) {
        connectBleStatus = ConnectBleStatus.CONNECTED;
      }
      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
    }
  }

  /**
   * Shows scanProgress, registers a one-shot receiver for scan results, then starts the scan.
   * Registering first means a fast result cannot be missed.
   */
  private void startWiFiScan() {
    scanProgress = new SimpleProgressDialog();
    scanProgress.showAllowingStateLoss(getFragmentManager());
    scanningSsidReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, final Intent intent) {
        connectApStatus = ConnectApStatus.IDLE;
        connectableAdapter.clear();
        unregisteredAdapter.clear();
        try {
          List<ScanResult> list = wifiManager.getScanResults();
          for (ScanResult result : list) {
            String s = result.SSID;
            // Only camera-like names are listed. The raw ScanResult SSID has no quotes, so it
            // matches the keys stored by onResume directly.
            if (s.startsWith("THETA") || s.endsWith(".OSC")) {
              WifiConfiguration config = savedWifiConfigList.get(result.SSID);
              if (config != null) {
                connectableAdapter.add(result.SSID);
              } else {
                unregisteredAdapter.add(result.SSID);
              }
            }
          }
        } catch (SecurityException e) {
          // Reading results without location permission throws; the permission dialog is shown and
          // the lists are left empty.
          ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        }
        connectableListView.setAdapter(connectableAdapter);
        unregisteredListView.setAdapter(unregisteredAdapter);

        // stopReceiver may already have unregistered this receiver, in which case
        // unregisterReceiver throws IllegalArgumentException.
        try {
          unregisterReceiver(scanningSsidReceiver);
          scanningSsidReceiver = null;
        } catch (final IllegalArgumentException e) {
          // Do nothing
        }

        if (scanProgress != null) {
          scanProgress.dismissAllowingStateLoss();
          scanProgress = null;
        }
      }
    };
    registerReceiver(scanningSsidReceiver, new IntentFilter(
        WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    // When startScan refuses, no broadcast is guaranteed to come, so the progress dialog is closed
    // here rather than in the receiver.
    if (wifiManager.startScan()) {
      connectApStatus = ConnectApStatus.SCANNING;
    } else {
      connectApStatus = ConnectApStatus.IDLE;
      Toast.makeText(this, R.string.text_scan_failed, Toast.LENGTH_LONG).show();
      Timber.w("Wifi startScan false");
      scanProgress.dismissAllowingStateLoss();
      scanProgress = null;
    }
  }

  /**
   * Null checks make the method safe to call repeatedly; each receiver is unregistered at most
   * once and then nulled.
   */
  private void stopReceiver() {
    if (scanningSsidReceiver != null) {
      unregisterReceiver(scanningSsidReceiver);
      scanningSsidReceiver = null;
    }
    if (monitoringSsidReceiver != null) {
      unregisterReceiver(monitoringSsidReceiver);
      monitoringSsidReceiver = null;

    }
  }

  /**
   * Queries the camera over an existing BLE link. isRetry false means one FAILED power read
   * triggers rescanBle to rebuild the link; isRetry true, or no BLE link at all, ends in the
   * failure toast.
   */
  private void startConnectionForBle(final boolean isRetry) {
    connectBleStatus = ConnectBleStatus.STARTUP;
    new GetConnectStatusAsyncTask(getApplicationContext(), new GetConnectStatusAsyncTask.CallBack() {
      @Override
      public void onComplete(ThetaConnectStatus status) {
        if (status.isConnectedBle()) {
          switch (status.getCameraPower()) {
            case ON:
              ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
              callActivity(status);
              break;
            case SLEEP:
              connectBleStatus = ConnectBleStatus.SLEEPING;
              PowerOnDialog.newInstance().showAllowingStateLoss(getFragmentManager());
              if (connectProgress != null) {
                connectProgress.dismissAllowingStateLoss();
                connectProgress = null;
              }
              break;
            case FAILED:
              if (isRetry) {
                if (connectProgress != null) {
                  connectProgress.dismissAllowingStateLoss();
                  connectProgress = null;
                }
                failedToConnectToast.show();
              } else {
                rescanBle();
              }
              break;
            default:
              break;
          }
        } else {
          if (connectProgress != null) {
            connectProgress.dismissAllowingStateLoss();
            connectProgress = null;
          }
          failedToConnectToast.show();
        }
      }
    }).executeOnExecutor((AsyncTask.THREAD_POOL_EXECUTOR));

  }

  /**
   * Rebuilds the BLE link to the remembered device. A true result only means the reconnect
   * started; completion arrives via the event receiver's onBleConnect while the state is
   * CONNECTING.
   */
  private void rescanBle() {
    connectBleStatus = ConnectBleStatus.SCANNING;
    new ThetaApplication.BleReConnectTask(bleDeviceId, bleUuid, getApplicationContext(), getFragmentManager(), new ThetaApplication.BleReConnectTask.CallBack() {
      @Override
      public void onComplete(boolean result) {
        Timber.i("start scan result = %b", result);
        if (result) {
          connectBleStatus = ConnectBleStatus.CONNECTING;
        } else {
          connectBleStatus = ConnectBleStatus.IDLE;
          if (connectProgress != null) {
            connectProgress.dismissAllowingStateLoss();
            connectProgress = null;
          }
          failedToConnectToast.show();
        }
      }
    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Reached from PowerOnDialog's OK button; the state shows that a power-on command is pending.
   */
  private void cameraPowerOn() {
    connectBleStatus = ConnectBleStatus.WAKEUP_POWER;
    new CameraPowerOnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private class CameraPowerOnTask extends AsyncTask<Void, Void, Boolean> {

    private SimpleProgressDialog simpleProgressDialog = null;

    @Override
    protected void onPreExecute() {
      simpleProgressDialog = new SimpleProgressDialog();
      simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
    }

    /**
     * Both exception types are mapped to false, so onPostExecute only ever sees success or
     * failure.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
      boolean resultCameraPowerOn = false;

      try {
        return ThetaController.cameraPowerOn();
      } catch (ThetaIOException e) {
        resultCameraPowerOn = false;
      } catch (ThetaException e) {
        resultCameraPowerOn = false;
      }

      return resultCameraPowerOn;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      // After a successful power-on the BLE link is dropped and rebuilt, with a new
      // connectProgress covering the reconnect.
      if (result) {
        BleConnector.disconnect();
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());
        rescanBle();
      } else {
        connectBleStatus = ConnectBleStatus.IDLE;
        failedToConnectToast.show();
      }
      // The task's own dialog closes last in both branches; connectProgress is separate and stays
      // open during the rescan.
      if (simpleProgressDialog != null) {
        simpleProgressDialog.dismissAllowingStateLoss();
      }
    }
  }

  private void startThetaSearch() {
    // A discovery result opens a service selection dialog and returns the client-mode state to
    // IDLE. Resolving starts only when startThetaResolve is called with the chosen service.
    searcher.startDiscovery(getFragmentManager(), new DiscoveryListener() {
      @Override
      public void onDiscovered(ArrayList<NsdServiceInfo> services) {
        connectClStatus = ConnectClStatus.IDLE;
        NsdServiceSelectDialog.newInstance(services).showAllowingStateLoss(getFragmentManager());
      }

      @Override
      public void onFailed() {
        connectClStatus = ConnectClStatus.IDLE;
        String faqLink = getString(R.string.uri_theta_faq_cl);
        connectFailureDialog =
            ConnectFailureDialog.newInstance(R.string.text_failed_to_find, faqLink, null);
        connectFailureDialog.showAllowingStateLoss(getFragmentManager());
      }
    });
  }

  /**
   * Resolves the chosen NSD service to a host, then attempts a client-mode connection to it. The
   * outcome is reported through tryClModeConnection.
   */
  public void startThetaResolve(NsdServiceInfo info) {
    connectClStatus = ConnectClStatus.CONNECTING;
    searcher.resolveService(info, new ResolveListener() {
      @Override
      public void onResolved(NsdServiceInfo resolvedInfo) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());

        String digest = authManager.getDigestAuthPass();
        String accessToken = authManager.getAuthenticateHeader();
        // Stored credentials are applied only when both the digest password and the token are
        // non-empty; otherwise the connection attempt goes ahead without them.
        if (!digest.isEmpty() && !accessToken.isEmpty()) {
          ThetaController.setAuthAccountInfo(resolvedInfo.getServiceName(), digest, accessToken);
        }
        // IP, connect status and service name are set on the controller before the task starts,
        // since the connection task runs against that shared state.
        ThetaController.setIpAddress(resolvedInfo.getHost().getHostAddress());
        ThetaController.setConnectStatus(ConnectOscApiStatus.CL_CONNECTING);
        ThetaController.setServiceName(resolvedInfo.getServiceName());
        new TryConnectToCLModeAsyncTask(getApplicationContext(), resolvedInfo,
            tryClModeConnection).execute();
      }

      @Override
      public void onFailed() {
        connectClStatus = ConnectClStatus.IDLE;
        failedToConnectToast.show();
      }
    });
  }

  /**
   * Retries client mode after an authentication error: the entered password is saved for later
   * resolves and applied before the same connection task runs again.
   */
  public void startDigestAuthentication(NsdServiceInfo info, String pass) {
    connectProgress = new SimpleProgressDialog();
    connectProgress.showAllowingStateLoss(getFragmentManager());
    authManager.setDigestAuthPass(pass);
    ThetaController.setAuthAccountInfo(info.getServiceName(), pass);
    new TryConnectToCLModeAsyncTask(getApplicationContext(), info,
        tryClModeConnection).execute();
  }

  private void showDialogConnectFailure() {
    connectFailureDialog = ConnectFailureDialog.newInstance(R.string.text_connect_faifure,
        getString(R.string.uri_theta_faq_wifi_connection), R.drawable.connect_guide_img_06);
    connectFailureDialog.showAllowingStateLoss(getFragmentManager());

  }

  /**
   * Shared by both client-mode connection paths. Success marks the API status CL_CONNECTED before
   * callActivity; an auth error asks for a digest password, which leads back through
   * startDigestAuthentication.
   */
  private TryConnectToCLModeAsyncTask.CallBack tryClModeConnection = new TryConnectToCLModeAsyncTask.CallBack() {
    @Override
    public void onComplete(ThetaConnectStatus status) {
      ThetaController.setConnectStatus(ConnectOscApiStatus.CL_CONNECTED);
      connectClStatus = ConnectClStatus.STARTUP;
      callActivity(status);
    }

    @Override
    public void onDisconnect() {
      connectClStatus = ConnectClStatus.IDLE;
      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
      failedToConnectToast.show();
    }

    @Override
    public void onAuthenticationError(NsdServiceInfo serviceInfo) {
      connectClStatus = ConnectClStatus.IDLE;
      DigestAuthenticationDialog.newInstance(serviceInfo).showAllowingStateLoss(getFragmentManager());
      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
    }
  };

  /**
   * If the app is in the background, the launch is stored in onActivityStartListener and runs when
   * that listener is invoked, instead of starting a screen from the background.
   */
  public static void startView(final Activity activity,final CallingActivityType cType) {
    if (isApplicationForeground(activity)) {
      startShareSettingView(activity,cType);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startShareSettingView(activity,cType);
        }
      };
    }
  }

  private static void startShareSettingView(Activity activity,CallingActivityType cType) {
    Intent intenet = new Intent(activity, SelectConnectionActivity.class);
    // SINGLE_TOP together with CLEAR_TOP reuses an existing instance on the stack and clears the
    // screens above it, rather than stacking a second copy.
    intenet.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intenet.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intenet.putExtra(ACTIVITY_TYPE, cType);
    activity.startActivity(intenet);
  }

  /**
   * A failed join to a saved network is retried, and a newly added network is also removed
   * afterwards. isConnecting covers both of those states.
   */
  private enum ConnectApStatus {
    DISABLE,
    CONNECTED,
    IDLE,
    SCANNING,
    CONNECTING_REGISTERED_AP,
    CONNECTING_NEW_AP,
    STARTUP,
    ;

    public boolean isScanning() {
      if (this == SCANNING) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isConnecting() {
      if ((this == CONNECTING_REGISTERED_AP) || (this == CONNECTING_NEW_AP)) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isConnectingNewAp() {
      if (this == CONNECTING_NEW_AP) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isStartUp() {
      if (this == STARTUP) {
        return true;
      } else {
        return false;
      }
    }
  }

  private enum ConnectClStatus {
    DISABLE,
    CONNECTED,
    IDLE,
    SCANNING,
    CONNECTING,
    STARTUP,
    ;

    public boolean isScanning() {
      if (this == SCANNING) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isConnecting() {
      if (this == CONNECTING) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isStartUp() {
      if (this == STARTUP) {
        return true;
      } else {
        return false;
      }
    }
  }

  private enum ConnectBleStatus {
    DISABLE,
    CONNECTED,
    SLEEPING,
    IDLE,
    SCANNING,
    CONNECTING,
    STARTUP,
    WAKEUP_POWER,
    WAKEUP_BLUETOOTH,
    ;

    public boolean isScanning() {
      if (this == SCANNING) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isConnecting() {
      if (this == CONNECTING) {
        return true;
      } else {
        return false;
      }
    }

    public boolean isStartUp() {
      if (this == STARTUP) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Failure dialog with a message, an optional link and an optional image. It is rebuilt from its
   * arguments so it survives recreation.
   */
  public static class ConnectFailureDialog extends ThetaDialogFragment {
    private static final String ARGS_TEXT = "args_text";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_IMAGE = "args_image";

    public ConnectFailureDialog() {
    }

    /**
     * image may be null to hide the picture, and url may be null for plain text; both are stored
     * as Serializable in the arguments.
     */
    public static ConnectFailureDialog newInstance(int text, String url, Integer image) {
      ConnectFailureDialog instance = new ConnectFailureDialog();
      Bundle args = new Bundle();
      args.putSerializable(ARGS_TEXT, text);
      args.putSerializable(ARGS_URL, url);
      args.putSerializable(ARGS_IMAGE, image);
      instance.setArguments(args);
      return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      int text = (Integer) getArguments().getSerializable(ARGS_TEXT);
      String url = (String) getArguments().getSerializable(ARGS_URL);
      Integer image = (Integer) getArguments().getSerializable(ARGS_IMAGE);

      LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
          LAYOUT_INFLATER_SERVICE);
      View layout = inflater.inflate(R.layout.dialog_connect_failure, null);

      TextView textMessage = (TextView) layout.findViewById(R.id.text_connect_failure_dialog);
      // With a url, the message resource is used as a format string with the url inserted, then
      // parsed as HTML and made clickable.
      if (url == null) {
        textMessage.setText(text);
      } else {
        textMessage.setMovementMethod(LinkMovementMethod.getInstance());
        textMessage.setText(
          Html.fromHtml(String.format(getString(text), url)));
      }

      ImageView imageView = (ImageView) layout.findViewById(R.id.image_connect_failure_dialog);
      if (image == null) {
        imageView.setVisibility(View.GONE);
      } else {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(image);
      }

      AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setView(layout);

      builder.setPositiveButton(R.string.btn_label_ok, null);
      return builder.create();
    }
  }

  /**
   * Asks whether to wake a sleeping camera. OK calls cameraPowerOn only when the host activity is
   * this one; No just cancels.
   */
  public static class PowerOnDialog extends ThetaDialogFragment {

    public static PowerOnDialog newInstance() {
      return new PowerOnDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

      builder.setMessage(R.string.text_camera_power_on);
      builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Activity activity = getActivity();
          if (activity instanceof SelectConnectionActivity) {
            ((SelectConnectionActivity) activity).cameraPowerOn();
          }
          dialog.dismiss();
        }
      });
      builder.setNegativeButton(R.string.btn_label_no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.cancel();
        }
      });
      return builder.create();
    }
  }

  /**
   * Re-enables the target network when the phone drifted to another network during a join. With
   * retryCnt 0, 1 and 2 the method re-enables and increments; on the fourth disconnect retryCnt is
   * 3, so it resets to 0 and returns false, letting the failure handling run.
   */
  private boolean doRetryAPConnect() {
    if (!connectApStatus.isConnecting()) return false;

    if (retryCnt >= 3) {
      retryCnt = 0;
      return false;
    }

    WifiInfo currentInfo = wifiManager.getConnectionInfo();
    String ssid = currentInfo.getSSID().replaceAll("\"", "");
    boolean isSkip = false;
    int networkId = currentInfo.getNetworkId();

    isSkip |= ssid.startsWith("THETA");
    isSkip |= ssid.endsWith("OSC");
    isSkip |= networkId == connectingId;
    isSkip |= !connectApStatus.isConnecting();

    // The method skips when the phone is already on a camera network or on the target id itself;
    // the disconnect then counts as a real failure.
    if (isSkip) return false;

    wifiManager.disableNetwork(networkId);
    wifiManager.enableNetwork(connectingId, true);
    retryCnt++;

    return true;
  }
}
