/*
 * Shows a dialog asking the user to open the system Wi-Fi settings and reports the outcome through
 * CallbackResult. OK launches the settings screen for a result. When that returns,
 * onWifiSettingResult runs and the dialog closes. The Cancel button and the back key both call
 * onCancel and then dismiss. Title id, message id and message text are kept in the saved-instance
 * bundle, but the callback is not. After a recreation through the no-arg constructor it stays
 * null, and every path then only dismisses.
 */
package com.galvitro.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;

import cn.galvitro.R;
import com.galvitro.view.dialog.ThetaDialogFragment;

/**
 * Connect Wifi Dialog class.
 */
public class ConnectWifiDialog extends ThetaDialogFragment {

    /**
     * Request Code for calling WiFi settings.
     */
    final static int REQUEST_CODE_OPEN_WIFI_SETTING = 0;
    /**
     * Literal message text; when non-null it is shown instead of the messageId resource.
     */
    String message;
    int messageId;
    /**
     * Title string resource id; 0 means the dialog gets no title.
     */
    int titleId;
    CallbackResult callbackResult;

    private static final String KEY_TITLE_ID = "titleId";
    private static final String KEY_MESSAGE_ID = "messageId";
    private static final String KEY_MESSAGE = "message";

    /**
     * Used when the fragment is recreated; fields are then filled only from the bundle in
     * onCreate.
     */
    public ConnectWifiDialog() {
    }

    public ConnectWifiDialog(int titleId, int messageId, CallbackResult callbackResult){
        this.titleId = titleId;
        this.messageId = messageId;
        this.callbackResult = callbackResult;
    }

    public ConnectWifiDialog(int titleId, String message, CallbackResult callbackResult){
        this.titleId = titleId;
        this.message = message;
        this.callbackResult = callbackResult;
    }

    public interface CallbackResult {
        // call back by call WiFi settings
        void onWifiSettingResult();
        // call back by click Cancel button
        void onCancel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is null on first creation, so constructor values are kept; otherwise the
        // restored values replace them.
        if (savedInstanceState != null) {
            titleId = savedInstanceState.getInt(KEY_TITLE_ID);
            messageId = savedInstanceState.getInt(KEY_MESSAGE_ID);
            message = savedInstanceState.getString(KEY_MESSAGE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TITLE_ID, titleId);
        outState.putInt(KEY_MESSAGE_ID, messageId);
        outState.putString(KEY_MESSAGE, message);
    }

    /**
     * onCreateDialog
     *
     * @return alert dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        if (titleId != 0)builder.setTitle(titleId);
        if (message != null) builder.setMessage(message);
        else builder.setMessage(getString(messageId));
        // Buttons get null listeners here and real ones after show(), because a builder listener
        // always closes the dialog on click, while a listener set on the button view keeps it open
        // while Wi-Fi settings is shown.
        builder.setPositiveButton(R.string.btn_label_ok, null);
        builder.setNegativeButton(R.string.btn_label_no, null);

        // show() must come first, since getButton returns null until the dialog has been created.
        final AlertDialog dialog = builder.show();

        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                // The dialog stays open; the result arrives in onActivityResult under this request
                // code.
                startActivityForResult(intent, REQUEST_CODE_OPEN_WIFI_SETTING);
            }
        });

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callbackResult != null) {
                    callbackResult.onCancel();
                }
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Called when activity resulted.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only the settings request code is handled, and resultCode and data are ignored, so any
        // return from settings counts as a result.
        switch (requestCode) {
            case REQUEST_CODE_OPEN_WIFI_SETTING:
                if (callbackResult != null) {
                    callbackResult.onWifiSettingResult();
                }
                dismiss();
                return;
        }
    }

    /**
     * Called when dialog canceled by push back key.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Mirrors the Cancel button so the caller sees onCancel whichever way the dialog is
        // cancelled.
        if (callbackResult != null) {
            callbackResult.onCancel();
        }
        dismiss();
    }
}
