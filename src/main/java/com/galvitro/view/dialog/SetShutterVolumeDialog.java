/*
 * Lists the shutter volume levels and preselects the one matching the volume passed in. On a tap
 * it runs SetShutterVolumeTask and closes itself. The task is an inner AsyncTask that writes the
 * volume through ThetaController while a SimpleProgressDialog is shown. On success, whichever of
 * three settings activities hosts it receives the volume. A busy camera shows a toast, and any
 * other failure shows the connection-failure toast and finishes the activity.
 */
package com.galvitro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;

import cn.galvitro.R;
import com.galvitro.activity.MovieSettingActivity;
import com.galvitro.activity.ShootSettingActivity;
import com.galvitro.activity.ThetaBaseActivity;
import com.galvitro.activity.ThetaSettingActivity;
import com.galvitro.camera.settingvalue.AppShutterVolume;
import com.galvitro.connectiontask.ThetaCommandResult;
import com.galvitro.entity.CameraFirmVersion;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.Options;

import timber.log.Timber;

public class SetShutterVolumeDialog extends ThetaDialogFragment {
    /**
     * This key holds the raw volume value; both factories store an int under it.
     */
    private static final String VOLUME = "VOLUME";
    /**
     * Static, so every instance shares one label array, which is refilled on each onCreateDialog.
     * Its length equals the number of AppShutterVolume constants, so each ordinal has a slot.
     */
    private static final String[] text = new String[AppShutterVolume.values().length];
    /**
     * Set only by the private constructor that the factories use. It is not stored in the
     * arguments Bundle, so a fragment recreated through the public no-argument constructor holds
     * null here.
     */
    private CameraFirmVersion firmVersion;

    private SetShutterVolumeDialog(CameraFirmVersion firmVersion) {
        this.firmVersion = firmVersion;
    }

    public SetShutterVolumeDialog() {
    }

    /**
     * Stores the constant's numeric volume, so both overloads produce the same argument shape.
     */
    public static SetShutterVolumeDialog newInstance(AppShutterVolume shutterVolume, CameraFirmVersion firmVersion) {
        SetShutterVolumeDialog fragment = new SetShutterVolumeDialog(firmVersion);
        Bundle arg = new Bundle();
        arg.putInt(VOLUME, shutterVolume.getShutterVolume());
        fragment.setArguments(arg);
        return fragment;
    }

    public static SetShutterVolumeDialog newInstance(int shutterVolume, CameraFirmVersion firmVersion) {
        SetShutterVolumeDialog fragment = new SetShutterVolumeDialog(firmVersion);
        Bundle arg = new Bundle();
        arg.putInt(VOLUME, shutterVolume);
        fragment.setArguments(arg);
        return fragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        for (AppShutterVolume appShutterVolume : AppShutterVolume.values()) {
            text[appShutterVolume.ordinal()] = appShutterVolume.toString(getActivity());
        }

        // The raw volume is mapped back to its constant, whose ordinal is the row to preselect.
        final int currentShutterVolume = AppShutterVolume.getFromValue(getArguments().getInt(VOLUME)).ordinal();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.text_shutter_vol);
        builder.setSingleChoiceItems(text, currentShutterVolume,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The tapped row index equals the ordinal, because the label array was
                        // filled by ordinal.
                        AppShutterVolume[] shutterVolumeSet = AppShutterVolume.values();
                        // executeOnExecutor runs onPreExecute synchronously on this thread. The
                        // progress dialog is therefore shown before the dismiss call on the next
                        // line.
                        new SetShutterVolumeTask(shutterVolumeSet[which].getShutterVolume(), getActivity(), firmVersion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        dismissAllowingStateLoss();
                    }
                });

        return builder.create();
    }

    /**
     * Being an inner class, its getFragmentManager call reaches the enclosing dialog's fragment
     * manager.
     */
    public class SetShutterVolumeTask extends AsyncTask<Void, Void, ThetaCommandResult> {
        private int shutterVolume;
        private SimpleProgressDialog dialog;
        private Activity activity;
        private CameraFirmVersion firmVersion;

        public SetShutterVolumeTask(int shutterVolume, Activity activity, CameraFirmVersion firmVersion) {
            this.shutterVolume = shutterVolume;
            this.activity = activity;
            this.firmVersion = firmVersion;
        }

        @Override
        protected void onPreExecute() {
            // This runs before the enclosing dialog's dismissAllowingStateLoss, while the dialog
            // still belongs to its fragment manager.
            dialog = new SimpleProgressDialog();
            dialog.show(getFragmentManager(), "SimpleProgressDialog");
        }

        @Override
        protected ThetaCommandResult doInBackground(Void... voids) {
            // Runs off the main thread and turns every outcome into a ThetaCommandResult instead
            // of throwing.
            try {
                ThetaController.getInstance(activity.getApplicationContext())
                        .setOptions(new Options().setShutterVolume(shutterVolume));
                return ThetaCommandResult.SUCCESS;
            } catch (ThetaException e) {
                Timber.e(e, "error occurred when getFromValue shutterVolume");
                // Statuses 1002 and 1007 mean the camera is busy rather than disconnected
                if (e.getStatus() == ThetaException.STATUS_DISABLED_COMMAND || ThetaException.STATUS_SERVICE_UNAVAILABLE == e.getStatus()) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                } else {
                    // Any other ThetaException status is reported as a disconnection, the same as
                    // an I/O failure.
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }
            } catch (ThetaIOException e) {
                Timber.e(e, "error occurred when getFromValue shutterVolume");
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ThetaCommandResult result) {
            // The progress dialog is dismissed only if its Dialog exists, that is, if it was
            // actually created.
            if (dialog != null && dialog.getDialog() != null) {
                dialog.dismissAllowingStateLoss();
            }

            switch (result) {
                case SUCCESS:
                    // The checks run in order and at most one activity is updated. Any other host
                    // receives nothing.
                    if (activity instanceof ThetaSettingActivity) {
                        ((ThetaSettingActivity) activity).updateShutterVolume(shutterVolume);
                    } else if (activity instanceof ShootSettingActivity) {
                        ((ShootSettingActivity) activity).updateShutterVolume(shutterVolume);
                    } else if (activity instanceof MovieSettingActivity) {
                        ((MovieSettingActivity) activity).updateShutterVolume(shutterVolume);
                    }
                    break;

                case FAIL_DEVICE_BUSY:
                    // Both toasts are static members of ThetaBaseActivity. A busy camera leaves
                    // the activity open.
                    ThetaBaseActivity.deviceBusyToast.show();
                    break;

                // This covers FAIL_CAMERA_DISCONNECTED and any other result value, and it closes
                // the hosting activity.
                default:
                    ThetaBaseActivity.failedToConnectToast.show();
                    activity.finish();
                    break;
            }
        }
    }

}
