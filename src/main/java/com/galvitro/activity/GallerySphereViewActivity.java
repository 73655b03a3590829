/*
 * A sphere viewer for a gallery image, with a logo toolbar and the post status area hidden. The VR
 * button is kept only when the device has the sensor that head tracking needs; clicking it opens a
 * dialog for changing the view. Screen-mode changes go through ScreenHelper. The gallery opens the
 * viewer for a result under REQUEST_CODE_OPEN_GALLERY_CONTENT.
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

import cn.galvitro.R;
import com.galvitro.view.sphere.ScreenHelper;

public class GallerySphereViewActivity extends SphereViewBaseActivity {

  public static final String ACTIVITY_PATH = "sphere/galleryview";

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_no_menu_sphereview);

    Toolbar toolbar = findViewById(R.id.toolbar_sphere);
    setSupportActionBar(toolbar);
    final ActionBar abar = getSupportActionBar();
    abar.setCustomView(R.layout.sphereview_logo);
    abar.setDisplayShowTitleEnabled(false);
    abar.setDisplayShowCustomEnabled(true);

  }

  @Override
  public void onStart() {
    super.onStart();
    btnHeaderVR = (ImageButton) findViewById(R.id.btn_vr_up);
    // With the sensor, the button starts INVISIBLE so it keeps its space until shown; without it,
    // the button is GONE and its reference is cleared, so the ScreenHelper calls get null.
    if (headTrackingManager.hasRequiredSensor()) {
      btnHeaderVR.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ChangeViewDialog dialog = new ChangeViewDialog();
          dialog.showAllowingStateLoss(getFragmentManager());
        }
      });
      btnHeaderVR.setVisibility(View.INVISIBLE);
    } else {
      btnHeaderVR.setVisibility(View.GONE);
      btnHeaderVR = null;
    }
    postStatusArea.setVisibility(View.INVISIBLE);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }



  @Override
  protected void showHintView() {
    // no hint activity at gallery view
  }

  /**
   * Starts GallerySphereViewActivity with the image file path.
   */
  public static void startViewWithGallery(Activity activity, String filePath) {
    Intent intent = new Intent(activity, GallerySphereViewActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra("SPHERE_IMAGE_FILENAME", filePath);
    // Started for a result, so the caller receives it under REQUEST_CODE_OPEN_GALLERY_CONTENT.
    activity.startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY_CONTENT);
  }

  @Override
  void setLongPress(boolean longPress) {

  }

  protected void initLightsOutMode() {
    // Same resolution rule as setLightsOutMode: null unless the renderer is single-texture with
    // texture reduction.
    ScreenHelper.initScreenMode(this, currentStatus, postStatusArea, btnHeaderVR, glView,
        renderer.isMultiTexture() || !renderer.isTextureReduction() ? null : resolution,
        animeFadeout);
  }

  @Override
  protected void setLightsOutMode(boolean backPress) {
    ScreenHelper.setScreenMode(this, currentStatus, postStatusArea, btnHeaderVR, glView,
        renderer.isMultiTexture() || !renderer.isTextureReduction() ? null : resolution,
        animeFadeout,
        bottomBar, backPress, headTrackingManager.isStarted());
  }

  @Override
  protected String getRedirectDestinationAfterLogin() {
    // ACTIVITY_PATH also serves as the redirect path after login.
    return GallerySphereViewActivity.ACTIVITY_PATH;
  }
}
