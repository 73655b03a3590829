/*
 * Marks the Theta360 tab as current in the bottom navigation bar each time an activity of this
 * type resumes. resetTabIcon gives the Theta360 icon and label the current drawable and the active
 * color. It puts the device-image, camera-image and settings tabs back to their normal drawables
 * and the unfocused color.
 */
package com.galvitro.activity;

import android.widget.ImageView;
import android.widget.TextView;

import cn.galvitro.R;

public class Theta360TabBaseActivity extends ThetaBaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Called after super.onResume, so these icon settings are the last applied on resume.
        resetTabIcon();
    }

    @Override
    protected void resetTabIcon() {
        ImageView imageView_nav_device_image = (ImageView) findViewById(R.id.imageView_nav_device_image);
        TextView textView_nav_device_image = (TextView) findViewById(R.id.textView_nav_device_image);
        // Each tab is updated only when both its icon and its label exist in the current layout. A
        // layout without a given tab is skipped instead of failing with a NullPointerException.
        if(imageView_nav_device_image != null && textView_nav_device_image != null) {
            imageView_nav_device_image.setImageResource(R.drawable.tab_device_image_normal);
            textView_nav_device_image.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView imageView_nav_camera_image = (ImageView) findViewById(R.id.imageView_nav_camera_image);
        TextView textView_nav_camera_image = (TextView) findViewById(R.id.textView_nav_camera_image);
        if(imageView_nav_camera_image != null && textView_nav_camera_image != null) {
            imageView_nav_camera_image.setImageResource(R.drawable.tab_camera_image_normal);
            textView_nav_camera_image.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView imageView_nav_theta360 = (ImageView) findViewById(R.id.imageView_nav_theta360);
        TextView textView_nav_theta360 = (TextView) findViewById(R.id.textView_nav_theta360);
        if(imageView_nav_theta360 != null && textView_nav_theta360 != null) {
            imageView_nav_theta360.setImageResource(R.drawable.tab_theta360_current);
            textView_nav_theta360.setTextColor(getResources().getColor(R.color.nav_bar_text_color_active));
        }

        ImageView imageView_nav_setting = (ImageView) findViewById(R.id.imageView_nav_setting);
        TextView textView_nav_setting = (TextView) findViewById(R.id.textView_nav_setting);
        if(imageView_nav_setting != null && textView_nav_setting != null) {
            imageView_nav_setting.setImageResource(R.drawable.tab_setting_normal);
            textView_nav_setting.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }
    }
}
