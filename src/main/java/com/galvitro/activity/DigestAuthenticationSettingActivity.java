/*
 * Lets the user enter a new password and send it to the camera as an option. A text watcher
 * re-validates on every edit, and the set button is enabled only for ASCII text of 8 to 63
 * characters. Clicking the button sends the password through SetOptionsAsyncTask. On completion a
 * completion dialog is shown whose only way out is its close button, which finishes the activity
 * and records a tracking event. If the device is busy, a toast appears and the screen stays open;
 * any other error shows a toast and closes the screen. The event receiver created in onResume is
 * destroyed on the next resume and in finish.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.connectiontask.SetOptionsAsyncTask;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.ThetaConnectStatus;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.receiver.ThetaEventReceiver;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.util.FirebaseTracking;
import com.galvitro.util.PasswordUtil;
import com.galvitro.view.SettingRow;
import com.galvitro.view.dialog.ThetaDialogFragment;

import timber.log.Timber;

public class DigestAuthenticationSettingActivity extends SettingTabBaseActivity {

  /**
   * Both bounds are inclusive in checkPassword; the maximum is also enforced by an input filter on
   * the field.
   */
  private static final int MIN_PASSWORD_LENGTH = 8;
  private static final int MAX_PASSWORD_LENGTH = 63;

  private TextView textSerialNumber = null;
  private EditText editPassword = null;
  private SettingRow passWordSetButton = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.activity_digest_authentication);
    super.onCreate(savedInstanceState);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    editPassword = findViewById(R.id.edit_password);
    editPassword.setHint(String.format(getString(R.string.text_hint),
        getString(R.string.label_cl_password)));
    // The LengthFilter truncates typed or pasted text at 63 characters, so typing can never break
    // the upper bound in checkPassword.
    editPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_PASSWORD_LENGTH)});
    editPassword.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Runs after every change, including deletions, so the button state always follows the
        // current text.
        checkPassword();
      }
    });

    passWordSetButton = findViewById(R.id.btn_digest_auth_password);
    // Starts disabled because the watcher fires only on edits; an untouched empty field must not
    // be submittable.
    passWordSetButton.setEnabled(false);
    passWordSetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String passwordText = editPassword.getText().toString();

        // The Options object sent here carries only the password.
        new SetOptionsAsyncTask(getApplicationContext(), new Options().setPassword(passwordText),
            new SetOptionsAsyncTask.CallBackTask() {
              @Override
              public void onComplete(Options options, boolean result) {
                SettigCompleteDialog dialog = new SettigCompleteDialog();
                dialog.showAllowingStateLoss(getFragmentManager());
              }

              @Override
              public void onError(ThetaCommandResult result) {
                Timber.d("SetOptionsAsyncTask:onError result=%s", result);
                // A busy device gets a toast and the screen stays open so the user can retry; any
                // other failure shows a toast and closes the screen.
                if (result.equals(ThetaCommandResult.FAIL_DEVICE_BUSY)) {
                  DigestAuthenticationSettingActivity.deviceBusyToast.show();
                } else {
                  DigestAuthenticationSettingActivity.failedToConnectToast.show();
                  DigestAuthenticationSettingActivity.this.finish();
                }
              }
            }).execute();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Same replacement rule as in every resume: the old receiver is destroyed before a new one is
    // made.
    if (eventReceiver != null) {
      eventReceiver.destroy();
    }

    eventReceiver = ThetaEventReceiver.getInstance(getApplicationContext(),
        new ThetaEventReceiver.ThetaEventCallback() {
          @Override
          public void onWifiDisconnect() {
            DigestAuthenticationSettingActivity.failedToConnectToast.show();
            DigestAuthenticationSettingActivity.this.showFirmupNotification();
            DigestAuthenticationSettingActivity.this.finish();
          }

          @Override
          public void onDisconnect() {
            DigestAuthenticationSettingActivity.failedToConnectToast.show();
            DigestAuthenticationSettingActivity.this.finish();
          }

          @Override
          public void onWifiConnect(ThetaConnectStatus status) {

          }

          @Override
          public void onBleConnect() {

          }

          @Override
          public void onBleDisconnect() {

          }
        });
  }

  @Override
  protected void onPause() {
    super.onPause();
  }


  @Override
  public void finish() {
    // The receiver is released when closing too, not only on the next resume.
    if (eventReceiver != null) {
      eventReceiver.destroy();
    }

    super.finish();
  }

  public static void startView(final Activity activity) {
    if (ThetaBaseActivity.isApplicationForeground(activity)) {
      startDigestSettingView(activity);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startDigestSettingView(activity);
        }
      };
    }
  }

  private static void startDigestSettingView(Activity activity) {
    Intent intent = new Intent(activity, DigestAuthenticationSettingActivity.class);
    // SINGLE_TOP with CLEAR_TOP reuses an existing instance and removes any activities above it.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }

  /**
   * If the text is not ASCII, an error is shown, the button is disabled, and the length check is
   * skipped. Otherwise the error is cleared and the button is enabled only when the length is 8 to
   * 63. For example, 7 ASCII characters leave the button disabled, 8 enable it, and empty text
   * clears the error but keeps the button disabled.
   */
  private void checkPassword() {
    final int length = editPassword.length();
    // The length > 0 guard means empty text never shows the error, whatever checkAscii returns for
    // it.
    if (!PasswordUtil.checkAscii(editPassword.getText().toString()) && length > 0) {
      editPassword.setError(getString(R.string.error_invalid_password));
      passWordSetButton.setEnabled(false);
      return;
    } else {
      editPassword.setError(null);
    }
    if (MIN_PASSWORD_LENGTH <= length && MAX_PASSWORD_LENGTH >= length) {
      passWordSetButton.setEnabled(true);
    } else {
      passWordSetButton.setEnabled(false);
    }
  }

  /**
   * A dialog that reports a successful setting; its close button finishes the host activity and
   * records a "wifi_password_changed" tracking event. newInstance attaches an empty argument
   * bundle. Because setCanceledOnTouchOutside(false) and setCancelable(false) are both set, back
   * presses and outside touches cannot dismiss it, so the close button is the only way out.
   */
  public static class SettigCompleteDialog extends ThetaDialogFragment {

    public static SettigCompleteDialog newInstance() {
      SettigCompleteDialog settingCompleteDialog = new SettigCompleteDialog();
      Bundle bundle = new Bundle();
      settingCompleteDialog.setArguments(bundle);
      return settingCompleteDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

      AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
      builder.setMessage(R.string.text_setting_complete);
      builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

          // The activity is finished only if the fragment is still attached.
          if (getActivity() != null) {
            getActivity().finish();
          }
          FirebaseTracking
              .track(SettigCompleteDialog.this.getActivity().getApplicationContext(),
                  "wifi_password_changed", null);
        }
      });
      final AlertDialog dialog = builder.create();
      dialog.setCanceledOnTouchOutside(false);
      setCancelable(false);

      return dialog;
    }
  }

}
