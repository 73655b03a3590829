/*
 * Base for thumbnail-list screens under the camera album tab, marking that tab as current in the
 * bottom navigation bar each time a screen resumes.
 */
package com.galvitro.activity;

import android.widget.ImageView;
import android.widget.TextView;

import cn.galvitro.R;

public abstract class CameraAlbumTabBaseActivity extends ThumbListBaseActivity {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Tab icons are reset on every resume, after the base class's own onResume has run.
        resetTabIcon();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void resetTabIcon() {
        ImageView imageDevice = (ImageView) findViewById(R.id.imageView_nav_device_image);
        TextView textDevice = (TextView) findViewById(R.id.textView_nav_device_image);
        // Each icon and label pair is updated only when both views exist in the current layout, so
        // layouts without the navigation bar are left untouched.
        if (imageDevice != null && textDevice != null) {
            imageDevice.setImageResource(R.drawable.tab_device_image_normal);
            textDevice.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView imageCamera = (ImageView) findViewById(R.id.imageView_nav_camera_image);
        TextView textCamera = (TextView) findViewById(R.id.textView_nav_camera_image);
        if (imageCamera != null && textCamera != null) {
            // The camera tab is the only one given the current icon and the active text color; the
            // device, 360 and setting tabs get the normal icon and the unfocused color.
            imageCamera.setImageResource(R.drawable.tab_camera_image_current);
            textCamera.setTextColor(getResources().getColor(R.color.nav_bar_text_color_active));
        }

        ImageView image360 = (ImageView) findViewById(R.id.imageView_nav_theta360);
        TextView text360 = (TextView) findViewById(R.id.textView_nav_theta360);
        if (image360 != null && text360 != null) {
            image360.setImageResource(R.drawable.tab_theta360_normal);
            text360.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView imageSetting = (ImageView) findViewById(R.id.imageView_nav_setting);
        TextView textSetting = (TextView) findViewById(R.id.textView_nav_setting);
        if (imageSetting != null && textSetting != null) {
            imageSetting.setImageResource(R.drawable.tab_setting_normal);
            textSetting.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

    }

}
