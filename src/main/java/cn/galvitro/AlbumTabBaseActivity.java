/*
 * Base for activities under the album tab: on every resume it shows the album tab icon as current
 * and the settings icon as normal. It also reads the camera's capture mode, folding live streaming
 * mode and camera errors into the single NOT_CONNECTED value, which AlbumActivity uses to decide
 * what to draw.
 */
package cn.galvitro;

import android.util.Log;
import android.widget.ImageView;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;

/**
 * Album tab operation class
 */
public class AlbumTabBaseActivity extends ThetaBaseActivity {
    /**
     * Sentinel capture mode meaning no usable camera mode, compared with equals by subclasses.
     */
    protected static final String NOT_CONNECTED = "notConnected";

    @Override
    protected void onResume() {
        super.onResume();
        resetTabIcon();
    }
    
    @Override
    protected void resetTabIcon() {
        ImageView btnAlbum = (ImageView) findViewById(R.id.imageView_album);
        // Layouts without the tab views are skipped without error.
        if (btnAlbum != null) {
            btnAlbum.setImageResource(R.drawable.tab_album_current);
        }
        ImageView btnSetting = (ImageView) findViewById(R.id.imageView_setting);
        if (btnSetting != null) {
            btnSetting.setImageResource(R.drawable.tab_setting_normal);
        }
    }
    
    /**
     * Used from AlbumActivity's background task, since it queries the camera for the captureMode
     * option.
     */
    protected String getCaptureMode() {
        String captureMode;
        try {
            ThetaController camera = ThetaController.getInstance(getApplicationContext());
            Options options = camera.getOptions(new OptionNames().captureMode());
            captureMode = options.getCaptureMode();
            if (captureMode.equals("_liveStreaming")) {
                /* Live streaming mode is treated as not connected. */
                captureMode = NOT_CONNECTED;
            }
        } catch (ThetaException e) {
            // Camera-reported errors are logged with their status as the tag; I/O failures below
            // fall back to NOT_CONNECTED without logging.
            Log.e(String.valueOf(e.getStatus()), e.getMessage(), e);
            captureMode = NOT_CONNECTED;
        } catch (ThetaIOException e) {
            captureMode = NOT_CONNECTED;
        }
        return captureMode;
    }
}
