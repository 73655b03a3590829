/*
 * Computes screen sizes for the sphere viewer: status-bar and navigation-bar heights, and layout
 * params that stretch a view across the whole display. getFullscreenLayoutParams checks for a
 * software navigation bar and, from the window's fullscreen flag, whether the status bar shows. It
 * then enlarges the view by those bar sizes and pulls it outward with negative margins.
 */
package com.galvitro.view.sphere;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.galvitro.util.BuildUtil;

public class ScreenUtil {
    private ScreenUtil() {
    }

    /**
     * Uses the platform status_bar_height dimension. If the identifier is 0 it falls back to 25
     * dp, rounded up; at density 2.75 that is 68.75, which becomes 69 px.
     */
    public static int getStatusBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        final float dp = 25f;
        return (int) Math.ceil(dp * resources.getDisplayMetrics().density);
    }

    /**
     * Same lookup for navigation_bar_height, with a 48 dp fallback.
     */
    private static int getNavigationBarHeight(Resources resources) {
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        final float dp = 48f;
        return (int) Math.ceil(dp * resources.getDisplayMetrics().density);
    }

    public static ViewGroup.LayoutParams getFullscreenLayoutParams(Activity activity, boolean isShowNavigationBar) {
        // Workaround to can not get max width and height when hide NavigationBar and StatusBar.
        // Therefore, keep height of NavigateBar and StatusBar, and set margin as minus.
        int navigationBarHeight = 0;
        int statusBarHeight = 0;
        boolean existNavigationBar = hasNavigationBar();
        boolean isShowStatusBar = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        // With no software navigation bar and no visible status bar, plain MATCH_PARENT params
        // with no margins are returned.
        if (existNavigationBar || isShowStatusBar) {
            Resources resources = activity.getResources();
            if (existNavigationBar) {
                navigationBarHeight = getNavigationBarHeight(resources);
            }
            if (isShowStatusBar) {
                statusBarHeight = getStatusBarHeight(resources);
            }
        } else {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        boolean alignNavBarBottom = isNavigationBarOnBottom(activity.getResources());
        // A side bar adds width, a bottom bar adds height, and neither is added when
        // isShowNavigationBar is false. For example, 1080×1920 with a 126 px bottom bar and a 63
        // px status bar gives 1080×2046, with top margin -63 and bottom margin -126.
        int addNavWidth = (alignNavBarBottom || !isShowNavigationBar) ? 0 : navigationBarHeight;
        int addNavHeight = (!alignNavBarBottom || !isShowNavigationBar) ? 0 : navigationBarHeight;

        if (BuildUtil.isGalaxyS10(activity)) {
            // This overwrites addNavHeight even when isShowNavigationBar is false. It also fills
            // displayMetrics with the real display metrics, so the size below then comes from the
            // full display.
            addNavHeight = getBottomNavBarOverflow(activity, displayMetrics);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                displayMetrics.widthPixels + addNavWidth, displayMetrics.heightPixels + addNavHeight);

        layoutParams.setMargins(0,
                isShowStatusBar ? -statusBarHeight : 0,
                -addNavWidth,
                -addNavHeight
        );
        return layoutParams;
    }


    /**
     * A navigation bar counts as present only when the device reports neither a BACK nor a HOME
     * hardware key.
     */
    private static boolean hasNavigationBar() {
        return (!KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME));
    }

    private static boolean isNavigationBarOnBottom(Resources resources) {
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The bar is treated as bottom-aligned when the smallest width is at least 600 dp, or when
        // the display is not wider than it is tall.
        return (configuration.smallestScreenWidthDp >= 600
                || metrics.widthPixels <= metrics.heightPixels);
    }

    // Samsung Galaxy S10 resolution workaround
    private static int getBottomNavBarOverflow(final Activity activity, final DisplayMetrics display) {
        // Returns the real height below the visible frame's bottom. For example, a real height of
        // 3040 with a frame ending at 2890 gives 150.
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(display);
        return display.heightPixels - (rectangle.top + rectangle.height());
    }
}
