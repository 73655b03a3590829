/*
 * Lets the user connect to a camera in one of three ways and then opens the screen named by the
 * caller's CallingActivityType. Wi-Fi access points come from a scan filtered by SSID. They are
 * split into a list of networks the device already knows and a list it does not. CL mode finds
 * cameras through NSD discovery and resolve, with digest authentication when needed. BLE is
 * offered only for shooting when a device id and app UUID are stored. Three status enums track
 * each path, and ThetaEventReceiver callbacks move them on. Every attempt shows connectProgress,
 * and each success or failure branch dismisses it and sets it back to null.
 */
package com.galvitro.activity;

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
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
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
import com.galvitro.autoconnection.CallingActivityType;
import com.galvitro.autoconnection.DiscoveryListener;
import com.galvitro.autoconnection.NsdServiceSelectDialog;
import com.galvitro.autoconnection.ResolveListener;
import com.galvitro.autoconnection.ThetaSearcher;
import com.galvitro.connectiontask.GetConnectStatusAsyncTask;
import com.galvitro.connectiontask.TryConnectToCLModeAsyncTask;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.ble.BleConnector;
import com.galvitro.thetalibrary.ble.entity.BleConnectStatus;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.util.ClModeAuthManager;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PrefSettingOptionsUtil;
import com.galvitro.view.ThetaToast;
import com.galvitro.view.dialog.DigestAuthenticationDialog;
import com.galvitro.view.dialog.SimpleProgressDialog;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.selectConnection.OnSelectSsidListener;
import com.galvitro.view.selectConnection.SelectSsidAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class SelectConnectionActivity extends ThetaBaseActivity {

  /**
   * Intent extra key: startShareSettingView writes the CallingActivityType under it and onCreate
   * reads it back.
   */
  final static String ACTIVITY_TYPE = "ACTIVITY_TYPE";
  /**
   * Scan results and saved configurations are kept only when the SSID starts with this prefix or
   * ends with SSID_SUFFIX_OSC.
   */
  private final String SSID_PREFIX_THETA = "THETA";
  private final String SSID_SUFFIX_OSC = ".OSC";
  /**
   * Saved Wi-Fi configurations of camera networks, keyed by SSID with quotes stripped. onResume
   * rebuilds it. Before Android Q it supplies the network id to enable and decides which list a
   * scan result goes to.
   */
  Map<String, WifiConfiguration> savedWifiConfigList = new HashMap<String, WifiConfiguration>();
  CallingActivityType activityType;
  ThetaEventReceiver eventReceiver = null;
  /**
   * Set by callActivity when it opens the next screen. onStop then tears down the receivers and
   * dialogs and finishes this activity.
   */
  boolean isFinish = false;
  /**
   * Network id being joined before Android Q. doRetryAPConnect re-enables it, and onWifiDisconnect
   * removes a newly added one and resets this to -1.
   */
  int connectingId;
  ConnectApStatus connectApStatus = ConnectApStatus.IDLE;
  ConnectClStatus connectClStatus = ConnectClStatus.IDLE;
  ConnectBleStatus connectBleStatus = ConnectBleStatus.IDLE;
  /**
   * Set by addNetwork so the onResume that follows skips the automatic rescan. onResume clears it
   * straight after checking it.
   */
  boolean isAddedNetwork = false;
  ConnectivityManager.NetworkCallback networkCallback;
  RecyclerView connectableListView;
  SelectSsidAdapter connectableAdapter;
  RecyclerView unregisteredListView;
  SelectSsidAdapter unregisteredAdapter;
  /**
   * Both progress dialogs follow one rule: non-null only while shown, and every dismiss is
   * followed by setting the field to null, so the null checks elsewhere avoid dismissing twice.
   */
  SimpleProgressDialog scanProgress;
  SimpleProgressDialog connectProgress;
  ThetaToast wifiDisableToast;
  ThetaToast failedToConnectToast;
  BroadcastReceiver scanningSsidReceiver;
  BroadcastReceiver monitoringSsidReceiver;
  ClModeAuthManager authManager;
  ThetaSearcher searcher;
  WifiManager wifiManager;
  String bleDeviceId;
  String bleUuid;
  private ConnectFailureDialog connectFailureDialog;
  /**
   * Counts AP reconnection retries in doRetryAPConnect, which resets it to 0 once the limit of 3
   * is reached.
   */
  private int retryCnt = 0;
  /**
   * Shared by startThetaResolve and startDigestAuthentication, so a first CL attempt and a retry
   * with a password end in the same three outcomes.
   */
  private TryConnectToCLModeAsyncTask.CallBack tryClModeConnection =
      new TryConnectToCLModeAsyncTask.CallBack() {

        @Override
        public void onComplete(ThetaConnectStatus statusInfo) {
          // The controller is marked CL_CONNECTED before callActivity so later screens see a CL
          // connection.
          ThetaController.setConnectStatus(ConnectOscApiStatus.CL_CONNECTED);
          connectClStatus = ConnectClStatus.STARTUP;
          callActivity(statusInfo);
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
          // On an authentication error the attempt goes back to IDLE and a password dialog for
          // this service is shown instead of the failure toast.
          connectClStatus = ConnectClStatus.IDLE;
          DigestAuthenticationDialog.newInstance(serviceInfo)
              .showAllowingStateLoss(getFragmentManager());
          if (connectProgress != null) {
            connectProgress.dismissAllowingStateLoss();
            connectProgress = null;
          }
        }
      };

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
        // Reload rescans only while Wi-Fi is on. Otherwise it shows the disabled toast and returns
        // false, as for any other menu item.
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

    Intent intent = getIntent();
    activityType =
        (CallingActivityType) intent.getSerializableExtra(SelectConnectionActivity.ACTIVITY_TYPE);

    wifiDisableToast =
        new ThetaToast(getApplicationContext(), R.string.text_disabled_wifi, Toast.LENGTH_LONG);
    failedToConnectToast =
        new ThetaToast(getApplicationContext(), R.string.text_failed_to_connect, Toast.LENGTH_LONG);
    authManager = new ClModeAuthManager(getApplicationContext());
    searcher = new ThetaSearcher(getApplicationContext(),
        (NsdManager) getSystemService(Context.NSD_SERVICE));

    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    connectableListView = (RecyclerView) findViewById(R.id.connectable_theta_list);
    connectableListView.setHasFixedSize(false);
    connectableListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    unregisteredListView = (RecyclerView) findViewById(R.id.saved_theta_list);
    unregisteredListView.setHasFixedSize(false);
    unregisteredListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    Button clConnectButton = (Button) findViewById(R.id.button_try_cl_connect);
    TextView clConnectLink = (TextView) findViewById(R.id.text_cl_link);
    String linkUrl = getString(R.string.uri_theta_faq_cl) + getString(
        R.string.param_utm_source_and_medium);
    clConnectLink.setMovementMethod(LinkMovementMethod.getInstance());
    clConnectLink
        .setText(Html.fromHtml(String.format(getString(R.string.text_weblink_cl), linkUrl)));

    // getConnectionInfo can return null. Both CL controls are then hidden, because the current
    // network cannot be checked.
    WifiInfo initialConnectionInfo = wifiManager.getConnectionInfo();
    if (initialConnectionInfo == null) {
      clConnectButton.setVisibility(View.GONE);
      clConnectLink.setVisibility(View.GONE);
      Timber.w("WifiInfo is Null.");
    } else {

      // getSSID wraps a known SSID in double quotes, so stripping them gives the bare name. For
      // example "\"HomeNet\"" becomes HomeNet, which is the form the prefix and suffix checks
      // expect.
      String currentSSID = initialConnectionInfo.getSSID().replaceAll("\"", "");

      // True only for a known SSID that does not end with SSID_SUFFIX_OSC. The "<unknown ssid>"
      // text is excluded explicitly.
      boolean isSSID = (currentSSID != null &
          !currentSSID.equals("<unknown ssid>") &
          !currentSSID.endsWith(SSID_SUFFIX_OSC));
      // CL connection is offered only while on a network that is not a THETA access point
      if (isSSID & !currentSSID.startsWith(SSID_PREFIX_THETA)) {
        clConnectButton.setVisibility(View.VISIBLE);
        clConnectLink.setVisibility(View.VISIBLE);

        clConnectButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Wi-Fi must be on for NSD discovery. The status goes to SCANNING only when discovery
            // actually starts.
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
        clConnectButton.setVisibility(View.GONE);
        clConnectLink.setVisibility(View.GONE);
      }
    }

    // For BLE Event
    SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    // BLE needs both a stored device id and the app UUID. Either being null or empty disables the
    // button below.
    bleDeviceId = PrefSettingOptionsUtil.getBluetoothDevicePref(pref);
    bleUuid = ThetaApplication.getAppUuid();
    final Button bleConnectButton = (Button) findViewById(R.id.button_try_ble_connect);
    // The BLE path is offered only when the caller is SHOOTING. In every other case
    // connectBleStatus is DISABLE and the button is hidden.
    if (activityType == CallingActivityType.SHOOTING && (bleDeviceId != null &&
        !bleDeviceId.equals("")) && (bleUuid != null && !bleUuid.equals(""))) {
      connectBleStatus = ConnectBleStatus.IDLE;
      bleConnectButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The progress dialog is shown before the library status is checked. Branches that fail
          // or wait for another screen dismiss it, while CONNECTING keeps it up until onBleConnect
          // arrives.
          connectProgress = new SimpleProgressDialog();
          connectProgress.showAllowingStateLoss(getFragmentManager());

          if (BleConnector.checkPhoneBluetoothPower(getApplicationContext())) {
            BleConnectStatus bleStatus = ThetaController.getBleConnectStatus();
            Timber.d("Start connect to BLE(%s)", bleStatus.toString());
            switch (bleStatus) {
              case CONNECTED:
                // Already connected over BLE: ask for the camera state right away, with one rescan
                // allowed if the camera reports FAILED.
                startConnectionForBle(false);
                break;
              case CONNECTING:
                // A connection is already under way. Marking it CONNECTING makes onBleConnect
                // query the camera state instead of only recording CONNECTED.
                connectBleStatus = ConnectBleStatus.CONNECTING;
                break;
              case SCANNING:
                // A scan already in progress is treated as a failed attempt rather than waited on.
                connectBleStatus = ConnectBleStatus.IDLE;
                if (connectProgress != null) {
                  connectProgress.dismissAllowingStateLoss();
                  connectProgress = null;
                }
                failedToConnectToast.show();
                break;
              case UNCONNECTED:
                rescanBle();
                break;
              default:
                break;
            }
          } else {
            if (connectProgress != null) {
              connectProgress.dismissAllowingStateLoss();
              connectProgress = null;
            }
            // Bluetooth is off: the system enable request is started, and onActivityResult
            // continues with rescanBle only when the user accepts.
            connectBleStatus = ConnectBleStatus.WAKEUP_BLUETOOTH;
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent, REQUEST_CODE_BLUETOOTH_DIALOG);
          }
        }
      });

    } else {
      connectBleStatus = ConnectBleStatus.DISABLE;
      bleConnectButton.setVisibility(View.GONE);
    }

    // Tapped SSIDs here are networks the device already knows, or on Android Q and later SSIDs
    // stored by addSSIDToPref.
    connectableAdapter = new SelectSsidAdapter(new OnSelectSsidListener() {

      @Override
      public void onItemClick(String ssid) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());

        Timber.d("Start connect to %s", ssid);
        // When the controller already reports an AP-mode connection, no Wi-Fi change is needed;
        // only the camera state is fetched before navigating.
        if (ThetaController.isConnectedApMode()) {
          // Already connected to a THETA access point: only check the camera state
          connectApStatus = ConnectApStatus.STARTUP;

          new GetConnectStatusAsyncTask(getApplicationContext(),
              new GetConnectStatusAsyncTask.CallBack() {

                @Override
                public void onComplete(ThetaConnectStatus statusInfo) {
                  callActivity(statusInfo);
                }
              }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
          // From Android Q apps join networks through a network request; older releases enable the
          // saved configuration directly.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            addNetwork(ssid);
          } else {
            connectApStatus = ConnectApStatus.CONNECTING_REGISTERED_AP;

            // The result of enableNetwork arrives later through the event receiver's onWifiConnect
            // or onWifiDisconnect, not from this call.
            WifiConfiguration config = savedWifiConfigList.get(ssid);
            if (wifiManager.isWifiEnabled()) {
              connectingId = config.networkId;
              Timber.d("Start connect to %s(%d)", ssid, connectingId);
              wifiManager.enableNetwork(config.networkId, true);
            } else {
              wifiDisableToast.show();
              if (connectProgress != null) {
                connectProgress.dismissAllowingStateLoss();
                connectProgress = null;
              }
            }
          }
        }
      }
    });
    // SSIDs the device has no saved network for, so a configuration is built from the SSID itself.
    unregisteredAdapter = new SelectSsidAdapter(new OnSelectSsidListener() {

      @Override
      public void onItemClick(String ssid) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          addNetwork(ssid);

        } else {
          // The passphrase is the SSID with every non-digit removed, both wrapped in quotes as
          // WifiConfiguration requires. For example SSID THETA12AB34 gives preSharedKey "1234".
          WifiConfiguration conf = new WifiConfiguration();
          conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
          conf.SSID = "\"" + ssid + "\"";
          conf.preSharedKey = "\"" + ssid.replaceAll("[^0-9]", "") + "\"";
          // addNetwork returns -1 on failure, so any non-negative id counts as added.
          connectingId = wifiManager.addNetwork(conf);
          if (connectingId > -1) {
            // CONNECTING_NEW_AP tells onWifiDisconnect to remove this network again if the join
            // fails.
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
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the Bluetooth enable request is handled. On cancel nothing runs and connectBleStatus
    // stays WAKEUP_BLUETOOTH.
    if (requestCode == REQUEST_CODE_BLUETOOTH_DIALOG) {
      if (resultCode == RESULT_OK) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());
        rescanBle();
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Denying fine location finishes the activity.
    if (requestCode == PERMISSION_REQUEST_FINE_LOCATION) {
      if (permissions.length > 0 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          finish();
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The saved list is rebuilt on every resume, because networks may have been added or removed
    // while the activity was away.
    savedWifiConfigList.clear();
    List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
    if (configuredNetworks != null && !configuredNetworks.isEmpty()) {
      for (WifiConfiguration wifiConfig : configuredNetworks) {
        if (!TextUtils.isEmpty(wifiConfig.SSID)) {
          String savedSSID = wifiConfig.SSID.replaceAll("\"", "");
          if (savedSSID.startsWith(SSID_PREFIX_THETA) || savedSSID.endsWith(SSID_SUFFIX_OSC)) {
            savedWifiConfigList.put(savedSSID, wifiConfig);
          }
        }
      }
    }

    // A rescan is skipped once after addNetwork, since the system approval screen for the network
    // request makes the activity resume.
    if (wifiManager.isWifiEnabled() && !isAddedNetwork) {
      startWiFiScan();
    }
    isAddedNetwork = false;

    // The receiver is obtained once per instance; later resumes reuse it, and onStop or Back
    // destroys it.
    if (eventReceiver == null) {
      eventReceiver = ThetaEventReceiver
          .getInstance(getApplicationContext(), new ThetaEventReceiver.ThetaEventCallback() {

            @Override
            public void onWifiConnect(ThetaConnectStatus statusInfo) {
              Timber.d("onWifiConnect");
              // A Wi-Fi join succeeded: scanning stops and callActivity decides where to go from
              // the camera state.
              connectApStatus = ConnectApStatus.STARTUP;
              stopReceiver();
              callActivity(statusInfo);
            }

            @Override
            public void onWifiDisconnect() {
              Timber.d("onWifiDisconnect");
              stopReceiver();
              // A disconnect while joining may be the phone drifting back to another network.
              // doRetryAPConnect pushes it back to the target up to three times before this is
              // treated as a failure.
              if (doRetryAPConnect()) {
                return;
              }
              if (connectApStatus.isConnectingNewAp()) {
                // A network added by this screen is removed after a failed join, so a failed
                // configuration does not stay saved.
                wifiManager.removeNetwork(connectingId);
                connectingId = -1;
              }

              // The failure dialog appears only when an AP or CL attempt was actually in progress.
              // A disconnect while idle just clears the dialogs.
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
              // Only a BLE connection this screen started continues to the camera state check. Any
              // other BLE connect is just recorded as CONNECTED.
              if (connectBleStatus.isConnecting()) {
                new GetConnectStatusAsyncTask(getApplicationContext(),
                    new GetConnectStatusAsyncTask.CallBack() {

                      @Override
                      public void onComplete(ThetaConnectStatus statusInfo) {
                        if (statusInfo.isConnectedBle()) {
                          // Camera power decides the outcome: ON moves to the next screen, SLEEP
                          // offers to wake the camera through PowerOnDialog, and FAILED ends the
                          // attempt with a toast.
                          switch (statusInfo.getCameraPower()) {
                            case ON:
                              connectBleStatus = ConnectBleStatus.STARTUP;
                              // The API connection status is set to UNCONNECTED before moving on,
                              // since the camera is reached over BLE here rather than over Wi-Fi.
                              ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                              callActivity(statusInfo);
                              break;
                            case SLEEP:
                              connectBleStatus = ConnectBleStatus.SLEEPING;
                              PowerOnDialog.newInstance()
                                  .showAllowingStateLoss(getFragmentManager());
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
              connectBleStatus = ConnectBleStatus.DISABLE;
              // The failure toast is shown only when a connection attempt was showing progress, so
              // a disconnect while idle stays silent.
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

    // isFinish is true only after callActivity opened the next screen, so everything is torn down
    // and this screen leaves the back stack.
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
    // The failure dialog is dismissed on every stop, whether or not the activity finishes.
    if (connectFailureDialog != null) {
      connectFailureDialog.dismissAllowingStateLoss();
      connectFailureDialog = null;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      // Back tears down the receivers and dialogs before the default handling closes the activity.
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
   * Single place where every successful path (AP, CL, BLE) ends. It either opens the next screen,
   * reports a running plugin, or records the connection for later when the app is in the
   * background.
   */
  private void callActivity(final ThetaConnectStatus statusInfo) {
    if (isApplicationForeground(this)) {
      if (statusInfo.isPluginRunning()) {
        //clear the ConnectStatus
        connectApStatus = ConnectApStatus.IDLE;
        connectClStatus = ConnectClStatus.IDLE;
        connectBleStatus = ConnectBleStatus.IDLE;

        // callActivity is also reached from asynchronous callbacks, so the toast is posted to the
        // UI thread.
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
      } else if (statusInfo.isConnectedTheta()) {
        Timber.d("callActivity Success. move to %s", activityType.toString());
        // Only SHOOTING and CAMERA_ALBUM navigate and set isFinish. Any other type stays on this
        // screen with the progress dialog still up.
        switch (activityType) {
          case SHOOTING:
            isFinish = true;
            ShootingActivityHandler.startShootingActivity(this, statusInfo, null);
            FirebaseTracking
                .track(getApplicationContext(), "open_capture_view_controller", null);
            break;
          case CAMERA_ALBUM:
            isFinish = true;
            CameraAlbumActivity.startView(this);
            break;
          default:
            break;
        }

        FirebaseTracking.connect(getApplicationContext(), statusInfo);
        sendReleaseCountsToFirebase();
      }
    } else {
      Timber.d("Activity is BackGround.");
      // In the background nothing is opened. The statuses record the connection, and isFinish
      // stays false so onStop does not finish the screen.
      isFinish = false;
      if (statusInfo.isConnectedApMode()) {
        connectApStatus = ConnectApStatus.CONNECTED;
      }
      if (statusInfo.isConnectedClMode()) {
        connectClStatus = ConnectClStatus.CONNECTED;
      }
      if (statusInfo.isConnectedBle()) {
        connectBleStatus = ConnectBleStatus.CONNECTED;
      }

      if (connectProgress != null) {
        connectProgress.dismissAllowingStateLoss();
        connectProgress = null;
      }
    }
  }

  /**
   * Android Q and later join path: requests a specific Wi-Fi network instead of saving a
   * configuration, and the system asks the user to approve it.
   */
  private void addNetwork(String ssid) {
    isAddedNetwork = true;

    final String SSID = ssid;
    WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new WifiNetworkSpecifier.Builder();
    wifiNetworkSpecifierBuilder.setSsid(SSID);

    // Same passphrase rule as the older path: only the digits of the SSID are kept.
    String password = ssid.replaceAll("[^0-9]", "");
    wifiNetworkSpecifierBuilder.setWpa2Passphrase(password);

    final WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();

    NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
    networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
    // The INTERNET capability is removed so the request can match an access point that gives no
    // internet access.
    networkRequestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    networkRequestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);

    final NetworkRequest networkRequest = networkRequestBuilder.build();
    final ConnectivityManager connectivityManager =
        (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    connectivityManager.requestNetwork(networkRequest,
        networkCallback = new ConnectivityManager.NetworkCallback() {
          @Override
          public void onAvailable(Network network) {
            Timber.d("onAvailable network");
            super.onAvailable(network);
            // Binding the process sends this app's traffic over the camera network. Saving the
            // SSID makes later scans list it as connectable.
            connectivityManager.bindProcessToNetwork(network);
            addSSIDToPref(SSID);
          }

          @Override
          public void onUnavailable() {
            Timber.d("onUnavailable network");
            if (connectProgress != null) {
              connectProgress.dismissAllowingStateLoss();
              connectProgress = null;
            }
            failedToConnectToast.show();
          }

          @Override
          public void onLost(Network network) {
            Timber.d("onLost network");
            // When the network is lost, the process binding is undone and the callback is
            // unregistered.
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.unregisterNetworkCallback(networkCallback);
          }
        });
  }

  /**
   * The receiver is registered before startScan so the results broadcast cannot arrive before
   * anyone listens for it.
   */
  private void startWiFiScan() {
    scanProgress = new SimpleProgressDialog();
    scanProgress.showAllowingStateLoss(getFragmentManager());

    scanningSsidReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context c, Intent intent) {
        // Each results broadcast rebuilds both lists from scratch, so a rescan never leaves stale
        // SSIDs.
        connectApStatus = ConnectApStatus.IDLE;
        connectableAdapter.clear();
        unregisteredAdapter.clear();
        try {
          List<ScanResult> scanResultList = wifiManager.getScanResults();
          for (ScanResult scanResult : scanResultList) {
            if (scanResult.SSID.startsWith(SSID_PREFIX_THETA) || scanResult.SSID
                .endsWith(SSID_SUFFIX_OSC)) {
              WifiConfiguration conf = savedWifiConfigList.get(scanResult.SSID);
              // On Android Q and later saved configurations are not used. The SSIDs stored by
              // addSSIDToPref decide which list a result goes to.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (isContains(scanResult.SSID)) {
                  connectableAdapter.add(scanResult.SSID);
                } else {
                  unregisteredAdapter.add(scanResult.SSID);
                }
              } else {
                if (conf != null) {
                  connectableAdapter.add(scanResult.SSID);
                } else {
                  unregisteredAdapter.add(scanResult.SSID);
                }
              }
            }
          }
        } catch (SecurityException e) {
          // getScanResults throws SecurityException without the needed permission. The lists are
          // then left empty and a permission dialog is shown.
          ShowPermissionDialog.newInstance().showAllowingStateLoss(getFragmentManager());
        }
        connectableListView.setAdapter(connectableAdapter);
        unregisteredListView.setAdapter(unregisteredAdapter);
        // stopReceiver may already have unregistered it, so the resulting IllegalArgumentException
        // is ignored.
        try {
          unregisterReceiver(scanningSsidReceiver);
          scanningSsidReceiver = null;
        } catch (IllegalArgumentException e) {
          //nop
        }
        if (scanProgress != null) {
          scanProgress.dismissAllowingStateLoss();
          scanProgress = null;
        }
      }
    };

    registerReceiver(scanningSsidReceiver,
        new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

    // startScan returns false when the system refuses the scan. The status returns to IDLE and the
    // progress dialog closes, while the receiver stays registered until stopReceiver.
    boolean result = wifiManager.startScan();
    if (result) {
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
   * SSIDs are joined with a leading comma: an empty value plus SSID A gives ",A", then ",A,B". The
   * check is a substring test, so an SSID found inside a longer stored one counts as present.
   */
  private void addSSIDToPref(String ssid) {
    SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    String ssidList = pref.getString("SHARED_PREFERENCE_KEY_VERSION_Q_SSID_LIST", "");
    if (!ssidList.contains(ssid)) {
      ssidList = ssidList + "," + ssid;
      pref.edit().putString("SHARED_PREFERENCE_KEY_VERSION_Q_SSID_LIST", ssidList).apply();
    }
  }

  /**
   * Substring test on the joined list, so for a stored ",THETA12" the SSID THETA1 also counts as
   * contained.
   */
  private Boolean isContains(String SSID) {
    SharedPreferences pref = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
    String ssidList = pref.getString("SHARED_PREFERENCE_KEY_VERSION_Q_SSID_LIST", "");
    return ssidList.contains(SSID);
  }

  /**
   * Each receiver is unregistered only when its field is set, and the field is then cleared so a
   * second call does nothing.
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
   * The reScan flag limits retries. A FAILED camera state with reScan false triggers one
   * rescanBle, while true ends the attempt. Every call here passes false.
   */
  private void startConnectionForBle(final boolean reScan) {
    connectBleStatus = ConnectBleStatus.STARTUP;
    new GetConnectStatusAsyncTask(getApplicationContext(),
        new GetConnectStatusAsyncTask.CallBack() {

          @Override
          public void onComplete(ThetaConnectStatus statusInfo) {
            if (statusInfo.isConnectedBle()) {
              switch (statusInfo.getCameraPower()) {
                case ON:
                  ThetaController.setConnectStatus(ConnectOscApiStatus.UNCONNECTED);
                  callActivity(statusInfo);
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
                  if (reScan) {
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
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void rescanBle() {
    // SCANNING is set before the task starts. The callback then moves to CONNECTING, so the
    // following onBleConnect runs the camera state check, or to IDLE with a toast.
    connectBleStatus = ConnectBleStatus.SCANNING;
    new ThetaApplication.BleReConnectTask(bleDeviceId, bleUuid, getApplicationContext(),
        getFragmentManager(), new ThetaApplication.BleReConnectTask.CallBack() {
      @Override
      public void onComplete(boolean isSuccess) {
        Timber.i("start scan result = %b", isSuccess);
        if (isSuccess) {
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
   * Called from PowerOnDialog's OK button after the camera reported SLEEP.
   */
  private void cameraPowerOn() {
    connectBleStatus = ConnectBleStatus.WAKEUP_POWER;
    new CameraPowerOnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void startThetaSearch() {
    // Discovered services are offered in NsdServiceSelectDialog. If none are found, a failure
    // dialog with the help link is shown.
    searcher.startDiscovery(getFragmentManager(), new DiscoveryListener() {

      @Override
      public void onDiscovered(final ArrayList<NsdServiceInfo> serviceList) {
        connectClStatus = ConnectClStatus.IDLE;
        NsdServiceSelectDialog.newInstance(serviceList).showAllowingStateLoss(getFragmentManager());
      }

      @Override
      public void onFailed() {
        connectClStatus = ConnectClStatus.IDLE;
        String linkUrl =
            getString(R.string.uri_theta_faq_cl) + getString(R.string.param_utm_source_and_medium);
        connectFailureDialog =
            ConnectFailureDialog.newInstance(R.string.text_failed_to_find, linkUrl, null);
        connectFailureDialog.showAllowingStateLoss(getFragmentManager());
      }
    });
  }

  /**
   * Resolves the chosen NSD service to a host, then sets up the controller and starts the CL
   * connection task.
   */
  public void startThetaResolve(NsdServiceInfo serviceInfo) {
    connectClStatus = ConnectClStatus.CONNECTING;
    searcher.resolveService(serviceInfo, new ResolveListener() {

      @Override
      public void onResolved(NsdServiceInfo serviceInfo) {
        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());

        // Stored digest credentials are applied only when both the password and the header are
        // non-empty; otherwise the first request goes out without them.
        String password = authManager.getDigestAuthPass();
        String authHeader = authManager.getAuthenticateHeader();
        if (password.isEmpty() == false && authHeader.isEmpty() == false) {
          ThetaController
              .setAuthAccountInfo(serviceInfo.getServiceName(), password, authHeader);
        }
        // The controller's address, status and service name are all set before the task runs, so
        // the task talks to the resolved host.
        ThetaController.setIpAddress(serviceInfo.getHost().getHostAddress());
        ThetaController.setConnectStatus(ConnectOscApiStatus.CL_CONNECTING);
        ThetaController.setServiceName(serviceInfo.getServiceName());

        new TryConnectToCLModeAsyncTask(getApplicationContext(), serviceInfo, tryClModeConnection)
            .execute();
      }

      @Override
      public void onFailed() {
        connectClStatus = ConnectClStatus.IDLE;
        failedToConnectToast.show();
      }
    });
  }

  /**
   * Retries CL mode with a password entered by the user. The password is saved in authManager, so
   * a later resolve can reuse it.
   */
  public void startDigestAuthentication(final NsdServiceInfo serviceInfo, final String password) {
    connectProgress = new SimpleProgressDialog();
    connectProgress.showAllowingStateLoss(getFragmentManager());

    authManager.setDigestAuthPass(password);
    ThetaController.setAuthAccountInfo(serviceInfo.getServiceName(), password);

    new TryConnectToCLModeAsyncTask(getApplicationContext(), serviceInfo, tryClModeConnection)
        .execute();
  }

  private void showDialogConnectFailure() {
    // The AP failure dialog points at the Wi-Fi connection help page and includes a guide image.
    String linkUrl = getString(R.string.uri_theta_faq_wifi_connection);
    connectFailureDialog =
        ConnectFailureDialog.newInstance(R.string.text_connect_faifure, linkUrl,
            R.drawable.connect_guide_img_06);
    connectFailureDialog.showAllowingStateLoss(getFragmentManager());
  }

  /**
   * Opens the screen at once when the app is in the foreground. Otherwise the start is stored in
   * onActivityStartListener and runs later.
   */
  public static void startView(final Activity activity, final CallingActivityType activityType) {
    if (isApplicationForeground(activity)) {
      startShareSettingView(activity, activityType);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startShareSettingView(activity, activityType);
        }
      };
    }
  }

  private static void startShareSettingView(Activity activity, CallingActivityType activityType) {
    // CLEAR_TOP together with SINGLE_TOP reuses an instance already in the task and clears the
    // activities above it, instead of stacking a second copy.
    activity.startActivity(
        new Intent(activity, SelectConnectionActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .putExtra(SelectConnectionActivity.ACTIVITY_TYPE, activityType));
  }

  /**
   * Returns true when it has pushed the phone back toward the target network, and false when the
   * disconnect should be handled as usual.
   */
  private boolean doRetryAPConnect() {

    if (!connectApStatus.isConnecting()) {
      return false;
    }

    // Allows three retries: retryCnt 0, 1 and 2 each retry, and at 3 the counter resets and the
    // failure goes ahead.
    if (retryCnt >= 3) {
      retryCnt = 0;
      return false;
    }

    WifiInfo connectionInfo = wifiManager.getConnectionInfo();
    String currentSSID = connectionInfo.getSSID().replaceAll("\"", "");
    int currentId = connectionInfo.getNetworkId();

    boolean isThetaAp = false;
    boolean isParrotAp = false;

    // The current network counts as a camera network when its SSID has the camera prefix or ends
    // with "OSC".
    if (currentSSID.startsWith(SSID_PREFIX_THETA)) {
      isThetaAp = true;
    } else if (currentSSID.endsWith("OSC")) {
      isParrotAp = true;
    }

    isThetaAp |= isParrotAp;
    isThetaAp |= (currentId == connectingId);
    isThetaAp |= !connectApStatus.isConnecting();

    // No retry is made when the phone is already on a camera network or on the network being
    // joined.
    if (isThetaAp) {
      return false;
    }
    // The network the phone moved to is disabled and the target is enabled again, counting one
    // retry.
    wifiManager.disableNetwork(currentId);
    wifiManager.enableNetwork(connectingId, true);
    retryCnt++;
    return true;
  }

  /**
   * Wakes a sleeping camera off the UI thread, with its own progress dialog around the call.
   */
  private class CameraPowerOnTask extends AsyncTask<Void, Void, Boolean> {

    private SimpleProgressDialog simpleProgressDialog = null;

    @Override
    protected void onPreExecute() {
      simpleProgressDialog = new SimpleProgressDialog();
      simpleProgressDialog.showAllowingStateLoss(getFragmentManager());
    }

    @Override
    protected Boolean doInBackground(Void... arg) {
      // Both controller exceptions count as a failed power-on and produce false.
      try {
        return ThetaController.cameraPowerOn();
      } catch (ThetaIOException e) {
        // Failed to Power on Camera
      } catch (ThetaException e) {
        // Failed to Power on Camera
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
      if (result) {
        // After a successful power-on the BLE link is dropped and rescanned, with a new
        // connectProgress covering the reconnection.
        BleConnector.disconnect();

        connectProgress = new SimpleProgressDialog();
        connectProgress.showAllowingStateLoss(getFragmentManager());

        rescanBle();
      } else {
        connectBleStatus = ConnectBleStatus.IDLE;
        failedToConnectToast.show();
      }

      if (simpleProgressDialog != null) {
        simpleProgressDialog.dismissAllowingStateLoss();
      }
    }
  }

  /**
   * Failure dialog with optional help link and image. Its arguments go through the Bundle so they
   * survive the fragment being recreated.
   */
  public static class ConnectFailureDialog extends ThetaDialogFragment {

    private static final String ARGS_TEXT = "args_text";
    private static final String ARGS_URL = "args_url";
    private static final String ARGS_IMAGE = "args_image";

    public ConnectFailureDialog() {
      super();
    }

    public static ConnectFailureDialog newInstance(int textResId, String linkUrl,
        Integer drawableResId) {
      ConnectFailureDialog f = new ConnectFailureDialog();

      Bundle args = new Bundle();
      args.putSerializable(ARGS_TEXT, textResId);
      args.putSerializable(ARGS_URL, linkUrl);
      // A null drawable id is stored as is, and onCreateDialog then hides the image.
      args.putSerializable(ARGS_IMAGE, drawableResId);
      f.setArguments(args);

      return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      int textResId = (int) getArguments().getSerializable(ARGS_TEXT);
      String linkUrl = (String) getArguments().getSerializable(ARGS_URL);
      Integer drawableResId = (Integer) getArguments().getSerializable(ARGS_IMAGE);

      LayoutInflater inflater = (LayoutInflater) getActivity()
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View customView = inflater.inflate(R.layout.dialog_connect_failure, null);

      TextView textView = (TextView) customView.findViewById(R.id.text_connect_failure_dialog);
      // With a link, the text resource is used as a format pattern with the URL as its argument
      // and rendered as HTML with clickable links; without one it is shown as plain text.
      if (linkUrl == null) {
        textView.setText(textResId);
      } else {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(Html.fromHtml(String.format(getString(textResId), linkUrl)));
      }

      ImageView imageView = (ImageView) customView.findViewById(R.id.image_connect_failure_dialog);
      if (drawableResId == null) {
        imageView.setVisibility(View.GONE);
      } else {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(drawableResId);
      }

      AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setView(customView);

      builder.setPositiveButton(R.string.btn_label_ok, null);

      return builder.create();
    }
  }

  /**
   * Asks whether to wake the sleeping camera. OK calls cameraPowerOn on the hosting activity, and
   * the negative button only cancels.
   */
  public static class PowerOnDialog extends ThetaDialogFragment {

    public static PowerOnDialog newInstance() {
      PowerOnDialog f = new PowerOnDialog();
      return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      AlertDialog.Builder builder =
          new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));

      // Message
      builder.setMessage(R.string.text_camera_power_on);

      // OK
      builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          Activity activitity = getActivity();
          // The check keeps OK harmless when the dialog is hosted by some other activity.
          if (activitity instanceof SelectConnectionActivity) {
            ((SelectConnectionActivity) activitity).cameraPowerOn();
          }
          dialog.dismiss();
        }
      });

      // Cancel
      builder.setNegativeButton(R.string.btn_label_no, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
      return builder.create();
    }
  }

  /**
   * BLE connection states. CONNECTING means the user started the attempt and onBleConnect must
   * check the camera state, and STARTUP means a state check is running.
   */
  private enum ConnectBleStatus {
    DISABLE, CONNECTED, SLEEPING, IDLE, SCANNING, CONNECTING, STARTUP, WAKEUP_POWER, WAKEUP_BLUETOOTH;

    public boolean isScanning() {
      return this == SCANNING;
    }

    public boolean isConnecting() {
      return this == CONNECTING;
    }

    public boolean isStartUp() {
      return this == STARTUP;
    }
  }

  /**
   * CL mode states: SCANNING while NSD discovery runs, CONNECTING from resolve to the connection
   * task, STARTUP once connected.
   */
  private enum ConnectClStatus {
    DISABLE, CONNECTED, IDLE, SCANNING, CONNECTING, STARTUP;

    public boolean isScanning() {
      return this == SCANNING;
    }

    public boolean isConnecting() {
      return this == CONNECTING;
    }

    public boolean isStartUp() {
      return this == STARTUP;
    }
  }

  /**
   * Wi-Fi AP states. Both CONNECTING values count as connecting, and only CONNECTING_NEW_AP tells
   * onWifiDisconnect to remove the added network.
   */
  private enum ConnectApStatus {
    DISABLE, CONNECTED, IDLE, SCANNING, CONNECTING_REGISTERED_AP, CONNECTING_NEW_AP, STARTUP;

    public boolean isScanning() {
      return this == SCANNING;
    }

    public boolean isConnecting() {
      return this == CONNECTING_REGISTERED_AP || this == CONNECTING_NEW_AP;
    }

    public boolean isConnectingNewAp() {
      return this == CONNECTING_NEW_AP;
    }

    public boolean isStartUp() {
      return this == STARTUP;
    }
  }
}
