package cn.galvitro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.WindowManager;

import cn.galvitro.util.GoogleAnalyticsTracking;

import java.util.HashMap;

/**
 * An application to view gallery images.
 */
public class GallerySphereViewActivity extends SphereViewBaseActivity {

  /**
   * Used as the path part of the redirect URL, so the login flow can reopen this screen.
   */
  public final static String ACTIVITY_PATH = "sphere/galleryview";

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  void post() {
    switchNetworkAndPost(ProcessAfterNetworkSwitching.TO_POST, R.string.text_choose_network_to_change_for_share);
  }

  /**
   * Gallery specific part of operation to disappear the UI component while image is viewed.
   * 
   * @param isShow true to hide the UI components, false to show them again
   */
  @Override
  void setLightsOutMode(boolean isShow) {
    // isShow true hides the bars, which is why resizeGlView receives the negated value.
    if (isShow == true) {
      // Hide action bar, status bar
      getActionBar().hide();
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // Hide layer for image selection
      slideOut(bottomBar, getResources().getDisplayMetrics().heightPixels - bottomBar.getHeight(), getResources()
          .getDisplayMetrics().heightPixels);

      // Animation to slide out the post status area
      if (isPostStatusEnabled) {
          slideOut(postStatusArea, postStatusArea.getY(), -postStatusArea.getHeight());
      }
    } else {
      getActionBar().show();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      if (isPostStatusEnabled) {
          slideIn(postStatusArea, postStatusArea.getY(), getResources().getDimension(R.dimen.titlebar_height));
      } else {
          // Ends at screen height minus bar height minus status bar height, so the bar sits above
          // the status bar inset.
          slideIn(bottomBar, getResources().getDisplayMetrics().heightPixels, getResources().getDisplayMetrics().heightPixels
                  - bottomBar.getHeight() - statusBarHeight);
      }
    }

    // Modify size of image drawing area
    resizeGlView(!isShow);
  }

  /**
   * Start activity to view a gallery image.
   * 
   * @param activity Parent activity
   * @param photoPath Image file path
   */
  public static void startViewWithGallery(Activity activity, String photoPath) {
    // Unlike the camera screen, this starts at once with no foreground check, and always uses
    // request code 3.
    Intent intent = new Intent(activity, GallerySphereViewActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra("SPHERE_IMAGE_FILENAME", photoPath);
    activity.startActivityForResult(intent, REQUEST_CODE_OPEN_GALLERY_CONTENT);
    // Recorded as a success once the launch is requested, whatever happens in the new screen.
    GoogleAnalyticsTracking.track(activity.getApplicationContext(), "uiAction", "view_photo_from_photos", "success");
  }

  @Override
  void makeAnalysticTrackAddInvoker(Context context, String category, String action, String label) {
    // The suffix separates gallery views from the same events raised in the camera screen.
    GoogleAnalyticsTracking.track(context, category, action, label + " from gallery");
  }

  /**
   * Opens the post screen, or the login screen first when not logged in.
   */
  @Override
  protected void processAfterNetworkSwitching() {
    if (isLoggedIn() == true) {
      PostActivity.startView(GallerySphereViewActivity.this, file.getAbsolutePath(), null);
    } else {
      HashMap<String, String> parameterMap = new HashMap<String, String>();
      parameterMap.put("redirectTo", "post");
      parameterMap.put("SPHERE_IMAGE_FILENAME", file.getAbsolutePath());
      // Example: "<scheme>://sphere/galleryview?SPHERE_IMAGE_FILENAME=/path/img.jpg"; the path is
      // added without URL encoding.
      String redirectUrl =
          getScheme() + "://" + ACTIVITY_PATH + "?"
              + "SPHERE_IMAGE_FILENAME" + "=" + file.getAbsolutePath();
      LoginStartActivity.startView(GallerySphereViewActivity.this, redirectUrl, parameterMap);
    }
  }

}
