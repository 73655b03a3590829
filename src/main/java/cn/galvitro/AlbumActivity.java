/*
 * Shows the album top screen, whose list rows lead to app storage, the device gallery and, when a
 * camera capture mode could be read, camera storage, plus a picture and hint that reflect the
 * connection state. The list is not built directly: drawList starts CheckStillCaptureModeTask,
 * which reads the capture mode off the UI thread and hands it to drawView to build the rows and
 * set the connection views. Pull-to-refresh either asks the user to switch Wi-Fi to the camera or
 * starts a connection task, and processAfterNetworkSwitching starts the same task after a switch.
 */
package cn.galvitro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.eventlistener.OnOverScrollRefreshListener;
import com.galvitro.util.WifiController;
import cn.galvitro.view.AlbumListArrayAdapter;
import cn.galvitro.view.AlbumListRow;
import com.galvitro.view.OverScrollableScrollView;
import com.galvitro.view.dialog.ThetaDialogFragment;

import java.util.ArrayList;
import java.util.List;
import com.galvitro.activity.AppAlbumActivity;
import com.galvitro.activity.CameraAlbumActivity;
import com.galvitro.activity.SelectGalleryContentActivity;

/**
 * Status of connection and top screen which show link of album.
 */
public class AlbumActivity extends AlbumTabBaseActivity {
    // MimeType value of jpeg.
    private static final String MIME_TYPE_JPEG = "image/jpeg";
    // MimeType value of mp4.
    private static final String MIME_TYPE_MP4 = "video/mp4";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups done in the superclass's
        // onCreate find this layout's views.
        setContentView(R.layout.activity_album);
        
        super.onCreate(savedInstanceState);
        
        //Pull-to-Refresh
        final OverScrollableScrollView scrollView = (OverScrollableScrollView)findViewById(R.id.pull_refresh_scrollview);
        scrollView.setOnOverScrollRefreshListener(new OnOverScrollRefreshListener() {
            @Override
            public void onRefresh () {
                // When the phone is not on the camera's network, refreshing only prompts for a
                // network switch; otherwise it starts a connection task directly.
                if(!WifiController.isConnectedToOsc(AlbumActivity.this)) {
                        switchNetworkToCamera(R.string.text_choose_network_to_theta);
                } else {
                    new CameraConnectionTask(true).execute();
                }
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    @SuppressWarnings("deprecation")
    protected void drawList() {
        // The capture mode comes from a camera query, so it is fetched in a background task and
        // the list is drawn only when that task finishes.
        new CheckStillCaptureModeTask().execute();
    }
    
    /**
     * Runs on the UI thread from onPostExecute, with NOT_CONNECTED or a mode string read from the
     * camera.
     */
    private void drawView(String captureMode) {
        List<AlbumListRow> albumListRowList = new ArrayList<AlbumListRow>();
        
        AlbumListRow albumListRowApp = new AlbumListRow();
        albumListRowApp.setIcon(getResources().getDrawable(R.drawable.img1));
        albumListRowApp.setText(getString(R.string.title_in_storage));
        albumListRowList.add(albumListRowApp);
        albumListRowApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAlbumActivity.startView(AlbumActivity.this);
            }
        });
        
        AlbumListRow albumListRowGallery = new AlbumListRow();
        albumListRowGallery.setIcon(getResources().getDrawable(R.drawable.gallery));
        albumListRowGallery.setText(getString(R.string.gallery));
        albumListRowList.add(albumListRowGallery);        
        albumListRowGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectFileTypeDialog()
                        .showAllowingStateLoss(getFragmentManager());
            }
        });
        
        // The camera storage row is added only when a mode was read, so the list holds three rows
        // when connected and two otherwise.
        if (!NOT_CONNECTED.equals(captureMode)) {
            AlbumListRow albumListRowCamera = new AlbumListRow();
            albumListRowCamera.setIcon(getResources().getDrawable(R.drawable.img2));
            albumListRowCamera.setText(getString(R.string.title_cam_storage));
            albumListRowList.add(albumListRowCamera);
            albumListRowCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connection is checked again at click time against the current SSID, since
                    // the network can change after the list was drawn.
                    String ssid = WifiController.getSSID(wifiManager);
                    if(!WifiController.isConnectedToChinaCamera(ssid)){
                        Toast.makeText(getApplicationContext(), 
                                getString(R.string.text_failed_to_connect_invalid),
                                Toast.LENGTH_LONG).show();
                    } else {
                        CameraAlbumActivity.startView(AlbumActivity.this);
                    }
                }
            });
        }

        View howToConnect = findViewById(R.id.how_to_connct_message);
        ImageView connectionStatusPicture = (ImageView)findViewById(R.id.connection_status_picture);
        // Only "image" and "_video" get the connected picture; a mode such as "_liveStreaming" has
        // already become NOT_CONNECTED and gets the disconnected picture, and any other mode gets
        // the camera row but also the disconnected picture.
        if (captureMode.equals("image") || captureMode.equals("_video")) {
            connectionStatusPicture.setImageResource(R.drawable.img4);
            howToConnect.setVisibility(View.GONE);
        } else {
            connectionStatusPicture.setImageResource(R.drawable.img3);

            SharedPreferences sharedPrefs = getSharedPreferences("RICOH_THETA", Context.MODE_PRIVATE);
            boolean hasBeenConnectedToCameraOnce = sharedPrefs.getBoolean("has_been_connected_to_camera_once", false);
            // The connection hint is shown only to users who have connected to a camera before,
            // read from a private preferences flag that defaults to false.
            if (hasBeenConnectedToCameraOnce) {
                howToConnect.setVisibility(View.VISIBLE);
            } else {
                howToConnect.setVisibility(View.GONE);
            }
        }

        AlbumListArrayAdapter albumListArrayAdapter = new AlbumListArrayAdapter(this, R.layout.listlayout_album, albumListRowList);
        ListView albumList = (ListView)findViewById(R.id.album_list);
        albumList
                .setAdapter(albumListArrayAdapter);
        
        // Runs after every redraw when a Wi-Fi manager exists.
        if(wifiManager != null){
            WifiController.enableAllNetworks(wifiManager);
        }
    }
    
    /**
     * Start this activity.<br>
     * If the application is not in the foreground, the start is deferred.<br>
     * @param activity Call from where.
     */
    public static void startView(final Activity activity) {
        // When the app is in the background, the start is kept in the shared static listener
        // instead, and each later call replaces any earlier pending start.
        if (isApplicationForeground(activity)) {
            startViewAlbum(activity);
        } else {
            onActivityStartListener = new OnActivityStartListener(){
                @Override
                public void onStartActivity() {
                    startViewAlbum(activity);
                }           
            };
        }
    }
    
    private static void startViewAlbum(Activity activity){
        Intent intent = new Intent(activity, AlbumActivity.class);
        // Together these flags make an existing instance in the task come to the top, finishing
        // activities above it, instead of a new copy being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        activity.startActivity(intent);
    }


    @Override
    protected void processAfterNetworkSwitching() {
        // Uses false here, where the pull-to-refresh path passes true.
        new CameraConnectionTask(false).execute();
    }


    /**
     * Dialog that asks file types selection.
     */
    public static class SelectFileTypeDialog extends ThetaDialogFragment {
        /**
         * The class is public and static so the framework can recreate the fragment without an
         * enclosing activity.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            String[] selectArray = { getString(R.string.text_photo),
                    getString(R.string.text_movie) };

            // The activity is captured when the dialog is built because the click listener runs
            // later, after the dialog is shown.
            final Activity albumActivity = getActivity();
            builder.setIcon(R.drawable.ic_launcher)
                    .setTitle(R.string.text_select_file_type_dialog_title)
                    .setItems(selectArray, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Item order follows selectArray: index 0 is the photo item and opens
                            // the gallery picker for JPEG, index 1 is the movie item and opens it
                            // for MP4.
                            switch (which) {
                            case 0:
                                SelectGalleryContentActivity.startView(albumActivity, MIME_TYPE_JPEG);
                                break;
                            case 1:
                                SelectGalleryContentActivity.startView(albumActivity, MIME_TYPE_MP4);
                                break;
                            default:
                                break;
                            }
                        }

                    });
            return builder.create();
        }
    }
    
    private class CheckStillCaptureModeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // getCaptureMode never throws its camera exceptions; failures come back as
            // NOT_CONNECTED.
            return getCaptureMode();
        }

        @Override
        protected void onPostExecute(String captureMode) {
            // onPostExecute runs on the UI thread, so drawView can touch views.
            drawView(captureMode);
        }
    }

}
