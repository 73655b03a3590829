/*
 * Hosts a settings screen that can show a live preview from the camera above a scrolling settings
 * list. onCreate builds the shared layout, hides the preview when only a BLE link exists, and
 * shows a divider once the list scrolls. Each onResume on Wi-Fi starts InitiateViewTask, which
 * checks the capture mode, sizes the preview for the camera model, and wires the controller to the
 * preview view and the event service. onPostExecute then starts drawing or closes the screen.
 * onPause stops the view and the service and cancels the task, and the static
 * ThetaBaseActivity.untouchable flag is raised while the task talks to the camera.
 */
package com.galvitro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import cn.galvitro.R;
import com.galvitro.camera.settingvalue.AppPreviewSize;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.service.PreviewEventListeningService;
import com.galvitro.util.ThetaLibUtil;
import com.galvitro.view.EquiPreviewSurfaceView;
import com.galvitro.view.shooting.parts.ObservableScrollView;

abstract class PreviewSettingBaseActivity extends SettingTabBaseActivity {
    /**
     * Kept so onPause can cancel it. A new instance replaces it on every onResume that finds a
     * Wi-Fi connection.
     */
    private InitiateViewTask initiateViewTask;
    /**
     * Given to the controller as its preview event listener by the task, and started only when the
     * task returns SUCCESS.
     */
    protected EquiPreviewSurfaceView equiPreviewSurfaceView;

    /**
     * onPostExecute acts only on SUCCESS and FAIL_CAMERA_DISCONNECTED. Every other value,
     * including FAIL_MODE_MISMATCH and FAIL_DEVICE_BUSY, leaves the screen open with the preview
     * not started.
     */
    protected enum ThetaCommandResult {
        SUCCESS,
        SUCCESS_INTERVAL,
        CANCEL,
        FAIL_CAMERA_DISCONNECTED,
        FAIL_STORE_FULL,
        FAIL_SAVE_IMAGE,
        FAIL_DEVICE_BUSY,
        FAIL_ILLEGAL_STATE,
        FAIL_MODE_MISMATCH,
        FAIL_INVALID_PARAMETER,
        SUCCESS_COMPOSITE,
        SUCCESS_SELFTIMER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_timeline);
        setSupportActionBar(toolbar);

        equiPreviewSurfaceView = (EquiPreviewSurfaceView) findViewById(R.id.equi_preview_surface_view);

        if(ThetaController.isConnectedOnlyBle()){
            // hide preview
            equiPreviewSurfaceView.setVisibility(View.GONE);
        }

        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.my_setting_scroll);
        // The divider shows only while the scroll offset is strictly greater than the threshold.
        // If the dimension resolves to 32 px, a top of 33 shows the border and a top of 32 hides
        // it.
        scrollView.setOnScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            // Both values are resolved once, when the listener is built, rather than on every
            // scroll callback.
            private final View border = findViewById(R.id.my_setting_border);
            private final int threshold = getResources().getDimensionPixelSize(R.dimen.common_padding_large);

            @Override
            public void onScrollChanged(int left, int top, int oldl, int oldt) {
                if(top > threshold){
                    border.setVisibility(View.VISIBLE);
                }else{
                    border.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The view is stopped before the service, and the task is cancelled with interruption. A
        // cancelled task returns early in onPostExecute, so the preview is not restarted after the
        // screen has paused.
        this.equiPreviewSurfaceView.stop();
        PreviewEventListeningService.stop();

        if (initiateViewTask != null) {
            initiateViewTask.cancel(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without Wi-Fi no task runs, and initiateViewTask keeps whatever instance it last held.
        if ( ThetaController.isConnectedWiFi() ) {
            this.initiateViewTask = new InitiateViewTask();
            this.initiateViewTask.execute();
        }
    }

    private class InitiateViewTask extends AsyncTask<String, Void, ThetaCommandResult> {
        @Override
        protected ThetaCommandResult doInBackground(final String... urls) {
            // Set on the background thread before any camera call. It is cleared only in
            // onPostExecute, on the path where the task was not cancelled.
            ThetaBaseActivity.untouchable = true;
            ThetaController theta =  null;
            try {
                theta = ThetaController.getInstance(getApplicationContext());

                String cm = theta.getOptions(new OptionNames().captureMode()).getCaptureMode();
                // A camera in live-streaming mode is reported as disconnected, and no preview
                // wiring is done.
                if ( cm != null && cm.equals("_liveStreaming") ) {
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // The static preview size is set from the model before the listener is attached
                // and the service started.
                EquiPreviewSurfaceView.setPreviewSize( AppPreviewSize.getPreviewSize( theta.getInfo().getModel() ) );

                theta.setPreviewEventListener(equiPreviewSurfaceView);
                // The service receives the controller before start() is called on it.
                PreviewEventListeningService.setTheta(theta);

                PreviewEventListeningService.start();

                return ThetaCommandResult.SUCCESS;
            } catch (ThetaException te) {
                try {
                    String cm = theta.getOptions(new OptionNames().captureMode()).getCaptureMode();
                    if ( ThetaLibUtil.CAPTURE_MODE_VIDEO.contains(cm) ) {
                        return ThetaCommandResult.FAIL_MODE_MISMATCH;
                    }
                    if ( cm != null && cm.equals("_liveStreaming") ) {
                        closeIllegalConnection();
                        return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                    }
                } catch (ThetaException te2) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                } catch (ThetaIOException ioe) {
                    closeIllegalConnection();
                    return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
                }

                // The disabled-command and service-unavailable statuses count as a busy camera,
                // and the connection stays open. Every other status closes it.
                if ( ThetaException.STATUS_DISABLED_COMMAND == te.getStatus() || ThetaException.STATUS_SERVICE_UNAVAILABLE == te.getStatus() ) {
                    return ThetaCommandResult.FAIL_DEVICE_BUSY;
                }
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            } catch (ThetaIOException e) {
                closeIllegalConnection();
                return ThetaCommandResult.FAIL_CAMERA_DISCONNECTED;
            }
        }

        @Override
        protected void onPostExecute(ThetaCommandResult r) {
            if (isCancelled()) {
                // Do nothing
                return;
            }

            ThetaBaseActivity.untouchable = false;

            // SUCCESS starts drawing frames. FAIL_CAMERA_DISCONNECTED shows the connection toast
            // and leaves this screen.
            switch (r) {
                case SUCCESS:
                    equiPreviewSurfaceView.start();
                    break;
                case FAIL_CAMERA_DISCONNECTED:
                    failedToConnectToast.show();
                    finish();
                    break;
                default:
                    break;
            }
        }

    }
}
