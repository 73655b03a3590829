/*
 * Lets the user set a new Wi-Fi password on the connected camera. The text field caps input at 63
 * characters and enables the OK button only for lengths 8 to 63. OK opens
 * ChangeWifiPasswordConfirmDialog, whose change button runs ChangeWifiPasswordTask with the
 * field's current text. The task sends the password as a camera option in the background and maps
 * the outcome to a ChangeWifiPasswordResult, which onPostExecute turns into a completion dialog, a
 * toast, or closing the screen. onResume shows the phone's current network name and closes the
 * screen when no camera is connected.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.lib.ThetaController;
import cn.galvitro.lib.ThetaException;
import cn.galvitro.lib.ThetaIOException;
import cn.galvitro.lib.http.entity.Options;
import cn.galvitro.util.GoogleAnalyticsTracking;
import cn.galvitro.util.WifiController;
import cn.galvitro.view.SimpleProgressDialogFragment;
import cn.galvitro.view.ThetaDialogFragment;

/**
 * An Activity to change the camera's wifi password.
 */
public class ChangeWifiPasswordActivity extends SettingTabBaseActivity {

  private Button okButton;
  private EditText passwordEditText;

  /**
   * This upper bound is enforced twice: by the input filter, so typing stops at 63, and again by
   * checkPassword.
   */
  private static final int MAX_PASSWORD_LENGTH = 63;
  private static final int MIN_PASSWORD_LENGTH = 8;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_change_wifi_password);
    super.onCreate(savedInstanceState);

    // Nothing here sets another result, so a caller that started this screen for a result receives
    // RESULT_CANCELED.
    setResult(RESULT_CANCELED);

    okButton = (Button) findViewById(R.id.btn_change_wifi_password);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Confirm to change the password
        ChangeWifiPasswordConfirmDialog dialog = new ChangeWifiPasswordConfirmDialog();
        dialog.show(getFragmentManager(), null);
      }
    });

    passwordEditText = (EditText) findViewById(R.id.wifi_password);
    // LengthFilter drops characters beyond 63, so pasting a longer text keeps only its first 63.
    passwordEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)});
    passwordEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // No operation.
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // No operation.
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Runs after every edit, so the OK button tracks the current length.
        checkPassword();
      }
    });

  }

  @Override
  protected void onResume() {
    super.onResume();

    if (checkCameraIsConnected()) {
      TextView text = (TextView) findViewById(R.id.setting_list_text);
      text.setText(R.string.text_wifi_status);

      // Shows which network the phone itself is on; a null SSID from getSSID is shown as the
      // disconnected text.
      WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      String ssid = WifiController.getSSID(wifiManager);
      if (ssid == null) {
        ssid = getString(R.string.text_wifi_status_disconnected);
      }
      TextView wifiStatus = (TextView) findViewById(R.id.setting_list_status);
      wifiStatus.setText(ssid);

    } else {
      // If the Camera is not connected, display a notification and close this screen.
      failedToConnectToast.show();
      finish();
    }
  }

  /**
   * Outcome of ChangeWifiPasswordTask; each value selects one branch in onPostExecute.
   */
  private enum ChangeWifiPasswordResult {
    SUCCESS, FAIL_CAMERA_DISCONNECTED, FAIL_DEVICE_BUSY, FAIL_INVALID_VALUE
  }

  private void checkPassword() {
    int length = passwordEditText.length();
    // The range is inclusive: 7 characters disable the button, while 8 and 63 enable it.
    if (MIN_PASSWORD_LENGTH <= length && MAX_PASSWORD_LENGTH >= length) {
      okButton.setEnabled(true);
    } else {
      okButton.setEnabled(false);
    }
  }

  /**
   * In the foreground the screen opens at once; otherwise opening is deferred by storing a
   * listener in the shared static onActivityStartListener, replacing any pending one.
   */
  public static void startView(final Activity activity) {
    if (isApplicationForeground(activity) == true) {
      startViewChangeWifiPassword(activity);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startViewChangeWifiPassword(activity);
        }
      };
    }
  }

  private static void startViewChangeWifiPassword(Activity activity) {
    Intent intent = new Intent(activity, ChangeWifiPasswordActivity.class);
    // Together these reuse an instance already in the task and remove the activities above it,
    // instead of stacking a new copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }

  /**
   * A class used to execute WiFi password change.
   */
  private class ChangeWifiPasswordTask extends AsyncTask<String, Void, ChangeWifiPasswordResult> {

    private SimpleProgressDialogFragment dialog;

    @Override
    protected void onPreExecute() {
      // Shown on the UI thread before the background call, and dismissed in onPostExecute whatever
      // the outcome.
      dialog = new SimpleProgressDialogFragment();
      dialog.show(getFragmentManager(), "SimpleProgressDialog");
    }

    @Override
    protected ChangeWifiPasswordResult doInBackground(String... password) {
      try {
        ThetaController theta = cn.galvitro.lib.ThetaController.getInstance(getApplicationContext());

        // password[0] is the text passed to execute by the confirm dialog.
        theta.setOptions(new Options().setWifiPassword(password[0]));

        return ChangeWifiPasswordResult.SUCCESS;
      } catch (ThetaException e) {
        Log.e("ChangeWifiPasswordTask", "error occurred when set wifiPassword.", e);
        // Busy or unavailable statuses mean the camera refused for now, status 1006 is reported as
        // an invalid password, and any other status is treated like a lost connection.
        if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND
            || e.getStatus() == ThetaException.STATUS_SERVICE_UNAVAILABLE) {
          return ChangeWifiPasswordResult.FAIL_DEVICE_BUSY;
        } else if (e.getStatus() == 1006) {
          return ChangeWifiPasswordResult.FAIL_INVALID_VALUE;
        } else {
          return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
        }
      } catch (ThetaIOException e) {
        Log.e("ChangeWifiPasswordTask", "error occurred when set wifiPassword.", e);
        // Network or I/O failures are also treated as a lost connection.
        return ChangeWifiPasswordResult.FAIL_CAMERA_DISCONNECTED;
      }
    }

    @Override
    protected void onPostExecute(ChangeWifiPasswordResult result) {

      // dismissAllowingStateLoss lets the dialog close even after the activity's state was saved;
      // a null getDialog means it is not showing.
      if (dialog != null && dialog.getDialog() != null) {
        dialog.dismissAllowingStateLoss();
      }

      switch (result) {
        case SUCCESS:
          CompleteChangeWifiPasswordDialog completeDialog =
              new CompleteChangeWifiPasswordDialog();
          completeDialog.show(getFragmentManager(), null);
          break;
        case FAIL_DEVICE_BUSY:
          deviceBusyToast.show(); // Notification showing the Camera is currently busy
          break;
        case FAIL_INVALID_VALUE:
          Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_password),
              Toast.LENGTH_LONG).show();
          break;
        case FAIL_CAMERA_DISCONNECTED:
          // Closes the screen, as onResume does when the camera is gone.
          failedToConnectToast.show();
          finish();
          break;
      }
    }
  }


  public static class CompleteChangeWifiPasswordDialog extends ThetaDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
          R.style.ThetaDialog));
      builder.setMessage(R.string.text_change_wifi_password_done);
      // OK only closes the dialog; the screen stays open for another change.
      builder.setPositiveButton(R.string.btn_label_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // No operation.
        }
      });
      AlertDialog dialog = builder.create();
      return dialog;
    }
  }

  /**
   * A class used to check to start to changing WiFi password.
   */
  public static class ChangeWifiPasswordConfirmDialog extends ThetaDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),
          R.style.ThetaDialog));
      builder.setMessage(R.string.text_change_wifi_password_confirm);

      // The "change" button
      builder.setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Run password-changing processing
          ChangeWifiPasswordActivity activity = (ChangeWifiPasswordActivity) getActivity();
          activity
              .new ChangeWifiPasswordTask().execute(activity.passwordEditText.getText().toString());
          // To send analytics
          GoogleAnalyticsTracking.track(activity, "uiAction",
              "change_wifi_password", "execution");
        }
      });
      // Cancel closes the dialog without sending anything.
      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // No operation.
        }
      });
      AlertDialog dialog = builder.create();
      return dialog;
    }
  }

}
