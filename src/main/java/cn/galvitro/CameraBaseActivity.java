/*
 * Base activity for camera screens that, while a camera is connected and the stored GPS preference
 * is on, sends the phone's location to the camera. onStart checks the connection, the preference
 * and the fine-location permission, then starts updates on the listener built in onCreate. Each
 * location that listener reports runs a SetLocationTask, which writes the position into the
 * camera's options. A denied permission turns the preference off, onStop stops updates, and
 * onResume closes the screen when no camera is connected.
 */
package cn.galvitro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galvitro.eventlistener.OnLocationChangeListener;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.Options;

import org.joda.time.DateTime;

/**
 * Common base for screens that work with the connected camera.
 */
public class CameraBaseActivity extends ThetaBaseActivity {
  /**
   * Built in makeToast for subclasses to show when the camera lacks capacity; it is null until
   * makeToast runs.
   */
  protected Toast insufficientCapacityToast;
  private SharedPreferences pref;
  private OnLocationChangeListener locationListener;

  @Override
  protected void onNewIntent(Intent intent) {
    // Replacing the stored intent makes later getIntent calls return this newer intent rather than
    // the one that first created the activity.
    super.onNewIntent(intent);
    // Set again to Intent you get starting this Activity
    setIntent(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The same preferences file is read in onStart and SetLocationTask; a missing GPS key reads as
    // true, so location is sent by default.
    pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
    // The listener is created once and reused; each location it reports starts a new background
    // task, so camera writes happen off the UI thread.
    locationListener = new OnLocationChangeListener(this) {
      @Override
      public void onLocationChanged(Location location) {
        Log.d("CameraBaseActivity", "location changed.");
        new SetLocationTask().execute(location);
      }
    };
  }

  @Override
  protected void onStart() {
    super.onStart();

    // Camera connection check and permission check
    if (checkCameraIsConnected()) {
      boolean gpsEnabled = pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true);
      if (gpsEnabled) {
        // With permission already granted, updates start now; otherwise the request is made and
        // handling continues in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
          if (gpsEnabled) {
            try {
              locationListener.startLocationUpdate();
            } catch (SecurityException e) {
              Log.d("CameraActivity", "Permission is not granted.");
            }
          }
        } else {
          // Ask for permission.
          // Sequel is in onRequestPermissionsResult.
          String permissions[] = {Manifest.permission.ACCESS_FINE_LOCATION};
          requestPermissions(permissions, PERMISSION_REQUEST_FINE_LOCATION);
        }
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[],
      int[] grantResults) {
    switch (requestCode) {
      case PERMISSION_REQUEST_FINE_LOCATION:
        // Only the first entry of the result is checked; an empty result leaves everything
        // unchanged.
        if (permissions.length > 0 && grantResults.length > 0
            && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])) {
          if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted.
            locationListener.startLocationUpdate();
          } else {
            // GPS enabled reset
            SharedPreferences pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            // Storing false means later onStart calls skip both the update and the permission
            // request, so a denial is not asked again.
            editor.putBoolean("SHARED_PREFERENCE_KEY_GPS", false);
            editor.commit();
            new ResetGpsPropertyTask().execute();

          }

        }
        break;
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // If the Camera is not connected, display a notification and close this screen.
    if (!checkCameraIsConnected()) {
      failedToConnectToast.show();
      finish();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with the start in onStart or onRequestPermissionsResult so location updates stop
    // whenever the screen is no longer visible.
    locationListener.stopLocationUpdate();

  }

  /**
   * One task runs in the background per reported location.
   */
  class SetLocationTask extends AsyncTask<Location, Void, Void> {
    @Override
    protected Void doInBackground(Location... location) {
      try {
        ThetaController theta =
            com.galvitro.thetalibrary.ThetaController.getInstance(getApplicationContext());
        // The preference is read again here, so a location queued just before GPS was turned off
        // is not sent.
        boolean gpsEnabled = pref.getBoolean("SHARED_PREFERENCE_KEY_GPS", true);
        if (gpsEnabled && location[0] != null) {
          // The timestamp is the device time when the task runs, not the time of the location fix.
          GpsInfo gpsInfo =
              new GpsInfo(location[0].getLatitude(), location[0].getLongitude(),
                  location[0].getAltitude(), new DateTime());
          theta.setOptions(new Options().setGpsInfo(gpsInfo));
        }
      } catch (ThetaException e) {
        // Failures are only logged; the next reported location starts a new attempt.
        Log.e("CameraActivity", "Failed setting GPS.", e);
      } catch (ThetaIOException e) {
        Log.e("CameraActivity", "Failed setting GPS.", e);
      }
      return null;
    }
  }

  /**
   * The lint warning is suppressed because the toast is only created here and is shown later by
   * other code.
   */
  @SuppressLint("ShowToast")
  @Override
  protected void makeToast() {
    super.makeToast();
    insufficientCapacityToast =
        Toast.makeText(getApplicationContext(), R.string.text_insufficient_capacity,
            Toast.LENGTH_LONG);
  }
}
