/*
 * A sphere viewer with no menu, opened from another app with an image file name. On creation it
 * either offers to re-share after an earlier failure, or switches the network away from the camera
 * and then goes on to posting. A logged-in user goes to the post screen; a user who is not logged
 * in gets the current view rendered into a file and is sent to login. Results that come back from
 * posting or login close the viewer when they do not succeed. startView launches the viewer in a
 * new task, clearing any existing one.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.sphere.ShareStatus;
import com.galvitro.util.NetworkSwitcher;
import com.galvitro.view.sphere.ScreenHelper;

import java.io.File;
import java.io.IOException;

import timber.log.Timber;
import cn.galvitro.activity.PostActivity;

public class ExternalApplicationSphereViewActivity extends SphereViewBaseActivity {

  /**
   * Set in finish and checked in onCreate after super.onCreate, so if the base class already
   * finished the activity, sharing and toolbar setup are skipped.
   */
  private boolean isFinished = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_no_menu_sphereview);
    if (isFinished) {
      return;
    }

    // After an earlier failure, touches are enabled again and a re-share dialog is offered;
    // otherwise the status moves to Sharing and posting begins.
    if (currentStatus.equals(ShareStatus.Failure)) {
      untouchable = false;
      new ReShareDialog().show(getFragmentManager(), null);
    } else {
      this.currentStatus = ShareStatus.Sharing;
      // Only onSuccess is overridden, so posting or login starts only after the network switch
      // succeeds.
      switchNetworkToGeneralNetworkIfConnectedOsc(new NetworkSwitcher.SimpleListener() {
        @Override
        public void onSuccess() {
          if (isLoggedIn()) {
            Intent data = getIntent();
            String sphereImageFileName = data.getStringExtra("SPHERE_IMAGE_FILENAME");
            // startView puts only SPHERE_IMAGE_FILENAME, so this thumbnail extra is null when the
            // screen is launched that way.
            String smallSphereImageFileName = data
                .getStringExtra("EXTRA_NAME_THUMB_FILE_NAME");
            boolean sns = false;
            PostActivity.startView(ExternalApplicationSphereViewActivity.this,
                sphereImageFileName, smallSphereImageFileName, sns);
          } else {
            try {
              // The renderer's current sight is rendered into a file, which is passed to login
              // together with the redirect path.
              File composedFile = renderer
                  .designateComposition(ExternalApplicationSphereViewActivity.this,
                      renderer.getSight(), file);
              PostUtil.startLoginActivity(ExternalApplicationSphereViewActivity.this, composedFile,
                  postUtil.getRedirectDestinationAfterLogin());
            } catch (IOException e) {
              // An IOException only shows a toast; the activity stays open.
              Toast.makeText(ExternalApplicationSphereViewActivity.this.getApplicationContext(),
                  R.string.general_error_occurred,
                  Toast.LENGTH_LONG).show();
            }
          }
        }
      });
    }

    Toolbar toolbar = findViewById(R.id.toolbar_sphere);
    setSupportActionBar(toolbar);
    final ActionBar abar = getSupportActionBar();
    abar.setCustomView(R.layout.sphereview_logo);
    abar.setDisplayShowTitleEnabled(false);
    abar.setDisplayShowCustomEnabled(true);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The VR button is hidden and its reference cleared, so setLightsOutMode later passes null for
    // it.
    btnHeaderVR = (ImageButton) findViewById(R.id.btn_vr_up);
    btnHeaderVR.setVisibility(View.GONE);
    btnHeaderVR = null;
  }

  @Override
  public void finish() {
    super.finish();
    isFinished = true;
  }

  /**
   * Starts ExternalApplicationSphereViewActivity with the image file path.
   */
  public static void startView(Activity activity, String filePath) {
    Intent intent = new Intent(activity, ExternalApplicationSphereViewActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    // CLEAR_TASK requires NEW_TASK; together they start the viewer as the only activity in its
    // task.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("SPHERE_IMAGE_FILENAME", filePath);
    activity.startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // A post that succeeds is handed to the base class, and one that fails closes the viewer.
    // After login the viewer closes if the user is still not logged in. Any other request code is
    // handed to the base class and the viewer then closes.
    switch (requestCode) {
      case REQUEST_CODE_POST: // post
        if (RESULT_OK == resultCode) {
          Timber.d("POST RESULT OK");
          super.onActivityResult(requestCode, resultCode, data);
        } else {
          Timber.d("POST RESUT NOT OK");
          finish();
        }
        break;
      case REQUEST_CODE_LOGINSTART: // login
        if (!isLoggedIn()) {
          Timber.d("REQUEST_CODE_LOGINSTART: is not login");
          finish();
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        Timber.d("OTHER requestCode:%d", requestCode);
        break;
    }
  }

  @Override
  protected void showHintView() {
  }

  @Override
  void setLongPress(boolean longPress) {
    // Nothing to do.
  }

  @Override
  protected void setLightsOutMode(boolean backPress) {
    // resolution is passed only for a single-texture renderer that uses texture reduction; for
    // example, isMultiTexture false and isTextureReduction true pass resolution, and any other
    // combination passes null.
    ScreenHelper
        .setScreenMode(this, currentStatus, postStatusArea, btnHeaderVR, glView, renderer
                .isMultiTexture() || !renderer.isTextureReduction() ? null : resolution,
            animeFadeout,
            bottomBar, backPress, headTrackingManager.isStarted());
  }

  @Override
  protected String getRedirectDestinationAfterLogin() {
    // Path given to login as the place to return to afterwards.
    return "sphere/externalappview";
  }

  /**
   * Returning false keeps the options menu from being shown.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // no menu
    return false;
  }
}
