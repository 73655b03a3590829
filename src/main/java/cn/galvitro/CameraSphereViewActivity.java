package cn.galvitro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.WindowManager;

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.util.GoogleAnalyticsTracking;

import java.util.HashMap;

/**
 * An application to view an image just after acquiring it from camera.
 */
public class CameraSphereViewActivity extends SphereViewBaseActivity {

  /**
   * Used as the path part of the redirect URL, so the login flow can reopen this screen.
   */
  public final static String ACTIVITY_PATH = "sphere/cameraview";

  /**
   * Start activity.
   * 
   * @param activity Parent activity
   * @param imageFileName Image file name to view
   */
  public static void startView(final Activity activity, final String imageFileName) {
    // When the app is in the background, the launch is kept in onActivityStartListener and runs
    // later; only the most recent pending launch is stored.
    if (isApplicationForeground(activity) == true) {
      startViewSphereViewActivity(activity, imageFileName);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startViewSphereViewActivity(activity, imageFileName);
        }
      };
    }
  }

  /**
   * The image travels as the "SPHERE_IMAGE_FILENAME" extra; the login redirect in
   * processAfterNetworkSwitching uses the same key.
   */
  private static void startViewSphereViewActivity(Activity activity, String imageFileName) {
    Intent intent = new Intent(activity, CameraSphereViewActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
    activity.startActivity(intent);
  }

  /**
   * Start activity.
   * 
   * @param activity Parent activity
   * @param imageFileName Image file name to view
   * @param requestCode Request code
   */
  public static void startViewForResult(final Activity activity, final String imageFileName, final int requestCode) {
    if (isApplicationForeground(activity) == true) {
      startViewSphereViewActivityForResult(activity, imageFileName, requestCode);
    } else {
      onActivityStartListener = new OnActivityStartListener() {
        @Override
        public void onStartActivity() {
          startViewSphereViewActivityForResult(activity, imageFileName, requestCode);
        }
      };
    }
  }

  /**
   * Same intent as startViewSphereViewActivity, but the parent gets a result back under
   * requestCode.
   */
  private static void startViewSphereViewActivityForResult(Activity activity, String imageFileName, int requestCode) {
    Intent intent = new Intent(activity, CameraSphereViewActivity.class);
    intent.setAction(Intent.ACTION_VIEW);
    intent.putExtra("SPHERE_IMAGE_FILENAME", imageFileName);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  void post() {
    switchNetworkAndPost(ProcessAfterNetworkSwitching.TO_POST, R.string.text_choose_network_to_change_for_share);
  }

  /**
   * Camera specific part of operation to disappear the UI component while image is viewed.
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
          // Slides the status area up by its own height, moving it fully above the top edge.
          slideOut(postStatusArea, postStatusArea.getY(), -postStatusArea.getHeight());
      }

    } else {
      getActionBar().show();
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      if (isPostStatusEnabled) {
          // The status area returns to just below the title bar, not to screen position zero.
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

  @Override
  void makeAnalysticTrackAddInvoker(Context context, String category, String action, String label) {
    // The suffix separates views from the camera from the same events raised in the gallery
    // screen.
    GoogleAnalyticsTracking.track(context, category, action, label + " from camera");
  }

  /**
   * Opens the post screen, or the login screen first when not logged in.
   */
  @Override
  protected void processAfterNetworkSwitching() {
    if (isLoggedIn() == true) {
      PostActivity.startView(CameraSphereViewActivity.this, file.getAbsolutePath(), null);
    } else {
      // The map and the redirect URL both carry the file path, so the post screen can open once
      // login completes.
      HashMap<String, String> parameterMap = new HashMap<String, String>();
      parameterMap.put("redirectTo", "post");
      parameterMap.put("SPHERE_IMAGE_FILENAME", file.getAbsolutePath());
      // Example: "<scheme>://sphere/cameraview?SPHERE_IMAGE_FILENAME=/path/img.jpg"; the path is
      // added without URL encoding.
      String redirectUrl =
          getScheme() + "://" + ACTIVITY_PATH + "?"
              + "SPHERE_IMAGE_FILENAME" + "=" + file.getAbsolutePath();
      LoginStartActivity.startView(CameraSphereViewActivity.this, redirectUrl, parameterMap);
    }
  }

}
