/*
 * Switches the sphere viewer between a normal and a fullscreen layout by animating its chrome in
 * or out. Each setScreenMode overload and initScreenMode first sets the window flags, then slides
 * the toolbar, overlays and bottom bars with 200 ms animations, and finally resizes the fullscreen
 * view through ScreenUtil. A ShareStatus of Sharing keeps the window and toolbar out of
 * fullscreen, while the bottom bar and EXIF panel still slide away. Every slide helper returns at
 * once for a null view, and moves views on their absolute Y, toggling visibility at the start or
 * end of the animation.
 */
package com.galvitro.view.sphere;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.movie.MovieController;
import com.galvitro.sphere.ShareStatus;

public class ScreenHelper {
    /**
     * Length in milliseconds of every slide, and also the delay before the resolution label is
     * hidden.
     */
    private static final int DURATION_TAP = 200;

    private ScreenHelper() {
    }

    /**
     * EXIF variant. The window mode is set first because getFullscreenLayoutParams, called last,
     * reads FLAG_FULLSCREEN from the window to decide whether the status bar is shown.
     */
    public static void setScreenMode(AppCompatActivity activity, ShareStatus status,
                                     View postStatusArea, View fullscreenView,
                                     TextView resolutionTextView, final Animation hideAnimation,
                                     View exifView, View exifInfoView, View bottomBar,
                                     final boolean isShowFullScreen, final boolean isShowExifInfo,
                                     final boolean isShowBar) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_sphere);

        setWindowMode(status, activity.getWindow(), isShowFullScreen, isShowBar);
        Resources resources = activity.getResources();
        slideToolbarTo(status, (Toolbar) activity.findViewById(R.id.toolbar_sphere), isShowFullScreen);
        // The toolbar height is taken before relayout, and it becomes the Y at which the
        // post-status area comes to rest.
        slidePostStatusAreaTo(status, postStatusArea, toolbar.getHeight(), isShowFullScreen);
        slideResolutionTo(status, resolutionTextView, hideAnimation, isShowFullScreen);
        slideExifViewTo(status, exifView, exifInfoView, resources, isShowFullScreen, isShowExifInfo, isShowBar);
        slideBottomBarTo(status, bottomBar, resources, isShowFullScreen);
        // isShowBar is passed as the navigation-bar flag, so when it is false no navigation-bar
        // width or height is added to the fullscreen view.
        fullscreenView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(activity, isShowBar));

    }

    /**
     * VR variant, with no EXIF panel. The VR button and the post-status area both use the toolbar
     * height as their resting Y.
     */
    public static void setScreenMode(Activity activity, ShareStatus status,
                                     View postStatusArea, View vrButton,
                                     View fullscreenView, TextView resolutionTextView,
                                     final Animation hideAnimation, View bottomBar,
                                     final boolean isShowFullScreen, final boolean isShowBar) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_sphere);

        setWindowMode(status, activity.getWindow(), isShowFullScreen, isShowBar);
        Resources resources = activity.getResources();
        slideToolbarTo(status, toolbar, isShowFullScreen);
        slidePostStatusAreaTo(status, postStatusArea, toolbar.getHeight(), isShowFullScreen);
        slideVrButtonTo(status, vrButton, toolbar.getHeight(), isShowFullScreen);
        slideResolutionTo(status, resolutionTextView, hideAnimation, isShowFullScreen);
        slideBottomBarTo(status, bottomBar, resources, isShowFullScreen);
        fullscreenView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(activity, isShowBar));

    }

    /**
     * Movie variant that always uses ShowSphere. Only the window flags, the toolbar and the
     * controller panel are moved; the panel is treated as a bottom bar.
     */
    public static void setScreenMode(Activity activity, View fullscreenView,
                                     MovieController movieController,
                                     final boolean isShowFullScreen,
                                     final boolean isShowBar) {
        Resources resources = activity.getResources();

        setWindowMode(ShareStatus.ShowSphere, activity.getWindow(), isShowFullScreen, isShowBar);
        slideToolbarTo(ShareStatus.ShowSphere, (Toolbar) activity.findViewById(R.id.toolbar_sphere), isShowFullScreen);
        slideBottomBarTo(ShareStatus.ShowSphere, movieController.getControllerPanel(), resources, isShowFullScreen);
        fullscreenView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(activity, isShowBar));

    }

    /**
     * Initial state: fullscreen is forced with isShowBar false, so the navigation bar is not
     * hidden by flag, yet the fullscreen view is sized as if the navigation bar were shown. The
     * bottom bar is not touched.
     */
    public static void initScreenMode(Activity activity, ShareStatus status,
                                      View postStatusArea, View vrButton,
                                      View fullscreenView, TextView resolutionTextView,
                                      final Animation hideAnimation) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_sphere);
        setWindowMode(status, activity.getWindow(), true, false);
        Resources resources = activity.getResources();
        slideToolbarTo(status, (Toolbar) activity.findViewById(R.id.toolbar_sphere), true);
        slidePostStatusAreaTo(status, postStatusArea, toolbar.getHeight(), true);
        slideVrButtonTo(status, vrButton, toolbar.getHeight(), true);
        slideResolutionTo(status, resolutionTextView, hideAnimation, true);
        fullscreenView.setLayoutParams(ScreenUtil.getFullscreenLayoutParams(activity, true));
    }


    /**
     * Fullscreen applies only outside Sharing, and the navigation bar is hidden only when
     * isShowBar is also true. Otherwise the flag is cleared, and setting SYSTEM_UI_FLAG_VISIBLE
     * replaces any earlier hide-navigation flag.
     */
    private static void setWindowMode(ShareStatus status, Window window, boolean isShowFullScreen,
                                      final boolean isShowBar) {
        if (isShowFullScreen && !status.equals(ShareStatus.Sharing)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (isShowBar) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private static void slideToolbarTo(ShareStatus status, final Toolbar toolbar,
                                       boolean isShowFullScreen) {
        if (toolbar == null) {
            return;
        }
        if (isShowFullScreen && !status.equals(ShareStatus.Sharing)) {
            // Shifts the toolbar up by its bottom coordinate, so its whole extent leaves the top
            // edge. For example, a toolbar spanning 24 to 80 px moves by -80. It is set INVISIBLE
            // once the slide ends.
            toolbar.animate().translationY(-toolbar.getBottom())
                    .setInterpolator(new AccelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            toolbar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .setDuration(DURATION_TAP).start();
        } else {
            // Visibility is restored when the animation starts, so the toolbar is drawn while it
            // slides back to translation 0.
            toolbar.animate().translationY(0f)
                    .setInterpolator(new DecelerateInterpolator())
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            toolbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .setDuration(DURATION_TAP).start();
        }

    }

    private static void slidePostStatusAreaTo(ShareStatus status, View postStatusArea, float
            toolbarHeight, boolean isShowFullScreen) {
        if (postStatusArea == null) {
            return;
        }
        // Fullscreen hides this area in every status, unlike the toolbar, which stays while
        // Sharing. The area ends at minus its own height, just above the top edge.
        if (isShowFullScreen) {
            slideOut(postStatusArea, postStatusArea.getY(), -postStatusArea.getHeight());
        } else {
            // On leaving fullscreen the area slides back only for statuses other than ShowSphere
            // and Cancel; for those two it stays where it is.
            if (!status.equals(ShareStatus.ShowSphere) && !status.equals(ShareStatus.Cancel)) {
                slideIn(postStatusArea, postStatusArea.getY(), toolbarHeight);
            }
        }
    }

    private static void slideVrButtonTo(ShareStatus status, View vrButton, float toolbarHeight,
                                        boolean isShowFullScreen) {
        if (vrButton == null) {
            return;
        }
        if (isShowFullScreen && !status.equals(ShareStatus.Sharing)) {
            slideOut(vrButton, vrButton.getY(), -vrButton.getHeight());
        } else {
            // This is the reverse of the post-status area's rule: the button returns only for
            // ShowSphere or Cancel. While Sharing, neither branch moves it.
            if (status.equals(ShareStatus.ShowSphere) || status.equals(ShareStatus.Cancel)) {
                slideIn(vrButton, vrButton.getY(), toolbarHeight);
            }
        }
    }

    private static void slideResolutionTo(ShareStatus status, final TextView textView,
                                          final Animation hideAnimation, boolean isShowFullScreen) {
        if (textView == null) {
            return;
        }
        if (isShowFullScreen) {
            // The label is hidden after a DURATION_TAP delay, the same length as the slides. new
            // Handler() binds to the calling thread's looper, so this must run on a looper thread
            // such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cancelling first stops a running hideAnimation before the label is hidden.
                    hideAnimation.cancel();
                    textView.setVisibility(View.INVISIBLE);
                }
            }, DURATION_TAP);
        } else {
            // Leaving fullscreen shows the label again and restarts hideAnimation on it.
            textView.setVisibility(View.VISIBLE);
            textView.startAnimation(hideAnimation);
        }
    }

    public static void slideExifViewTo(ShareStatus status, View exifView, View exifInfoView,
                                       Resources resources, boolean isShowFullScreen,
                                       boolean isShowExifInfo,
                                       boolean isShowBar) {
        if (exifView == null || exifInfoView == null) {
            return;
        }

        // Targets are absolute Y values worked out from the screen height. For example, with 1920
        // px, a 100 px panel, a 300 px info view and a 72 px status bar, the panel slides out from
        // 1520 to 1920 and slides in from 1920 to 1448.
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        if (status.equals(ShareStatus.Sharing)) {
            slideOut(exifView, heightPixels - exifView.getHeight() - exifInfoView.getHeight(), heightPixels);
        } else if (isShowFullScreen || isShowBar) {
            slideOut(exifView, heightPixels - exifView.getHeight() - exifInfoView.getHeight(), heightPixels);
        } else {
            if (isShowExifInfo) {
                slideIn(exifView, heightPixels, heightPixels - exifView.getHeight() - exifInfoView.getHeight() - ScreenUtil.getStatusBarHeight(resources));
            }
        }
    }

    private static void slideBottomBarTo(ShareStatus status, final View bottomBar, Resources
            resources, boolean isShowFullScreen) {
        if (bottomBar == null) {
            return;
        }
        int heightPixels = resources.getDisplayMetrics().heightPixels;
        // Sharing hides the bar even outside fullscreen. When not fullscreen the bar is always
        // slid in, even if it is already showing.
        if (status.equals(ShareStatus.Sharing)) {
            slideOut(bottomBar, heightPixels - bottomBar.getHeight(), heightPixels);
        } else if (isShowFullScreen) {
            slideOut(bottomBar, heightPixels - bottomBar.getHeight(), heightPixels);
        } else {
            // With 1920 px, a 150 px bar and a 72 px status bar, the bar slides in from 1920 to
            // 1698; sliding out runs from 1770 to 1920.
            slideIn(bottomBar, heightPixels, heightPixels - bottomBar.getHeight() - ScreenUtil.getStatusBarHeight(resources));
        }
    }

    private static void slideIn(final View view, float start, float end) {
        // The animator begins at the given start rather than at the view's current Y, so the view
        // jumps there first. Visibility is set at the start so the slide can be seen, and again at
        // the end.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.Y, start, end)
                .setDuration(DURATION_TAP);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.start();
    }

    private static void slideOut(final View view, float start, float end) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, View.Y, start, end)
                .setDuration(DURATION_TAP);
        // The view stays visible while it moves and becomes INVISIBLE only at the end, which keeps
        // its layout space.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.INVISIBLE);
            }
        });
        objectAnimator.start();
    }

    /**
     * Sets logo_space to half the screen width minus toolbar_base's left offset minus half the
     * logo width. For example, 1080 px, a 16 px offset and a 200 px logo give 540 - 16 - 100 =
     * 424. Call it after layout: before layout the logo width is 0.
     */
    public static void setLogoPosition(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        View logoView = activity.findViewById(R.id.logo);
        int[] location = new int[2];
        logoView.getLocationInWindow(location);
        int logoWidth = logoView.getWidth();
        int leftBarMargin = activity.findViewById(R.id.toolbar_base).getLeft();
        View logoView1 = activity.findViewById(R.id.logo_space);
        ViewGroup.LayoutParams lp = logoView1.getLayoutParams();
        int width = screenWidth / 2 - leftBarMargin - logoWidth / 2;
        lp.width = width;
        logoView1.setLayoutParams(lp);
    }
}
