/*
 * Gives settings-tab screens a shared look. On each resume the bottom navigation is redrawn with
 * the settings tab current and the other tabs unfocused. makeSettingRow fills one row layout with
 * a title, a status, an optional icon, a click handler and a checkbox state. Subclasses call
 * makeSettingRow with the ids of the row layouts in their own screen.
 */
package com.galvitro.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;

abstract class SettingTabBaseActivity extends ThetaBaseActivity {
    /**
     * The first three values set only the checkbox. DISABLED also hides the checkbox, disables the
     * row and greys both texts.
     */
    protected enum SettingRowStatus {
        CHECKBOX_INVISIBLE,
        CHECKBOX_VISIBLE_CHECKED,
        CHECKBOX_VISIBLE_UNCHECKED,
        DISABLED
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after the base resume so that the settings tab is shown as current on every return
        // to the screen.
        resetTabIcon();
    }

    @Override
    protected void resetTabIcon() {
        ImageView m_imageView_nav_device_image = (ImageView) findViewById(R.id.imageView_nav_device_image);
        TextView m_textView_nav_device_image = (TextView) findViewById(R.id.textView_nav_device_image);
        // Each tab is updated only when both its icon and its label exist, so a layout without a
        // given tab is skipped.
        if (m_imageView_nav_device_image != null && m_textView_nav_device_image != null) {
            m_imageView_nav_device_image.setImageResource(R.drawable.tab_device_image_normal);
            m_textView_nav_device_image.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView m_imageView_nav_camera_image = (ImageView) findViewById(R.id.imageView_nav_camera_image);
        TextView m_textView_nav_camera_image = (TextView) findViewById(R.id.textView_nav_camera_image);
        if (m_imageView_nav_camera_image != null && m_textView_nav_camera_image != null) {
            m_imageView_nav_camera_image.setImageResource(R.drawable.tab_camera_image_normal);
            m_textView_nav_camera_image.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView m_imageView_nav_theta360 = (ImageView) findViewById(R.id.imageView_nav_theta360);
        TextView m_textView_nav_theta360 = (TextView) findViewById(R.id.textView_nav_theta360);
        if (m_imageView_nav_theta360 != null && m_textView_nav_theta360 != null) {
            m_imageView_nav_theta360.setImageResource(R.drawable.tab_theta360_normal);
            m_textView_nav_theta360.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        ImageView m_imageView_nav_setting = (ImageView) findViewById(R.id.imageView_nav_setting);
        TextView m_textView_nav_setting = (TextView) findViewById(R.id.textView_nav_setting);
        if (m_imageView_nav_setting != null && m_textView_nav_setting != null) {
            // Only the settings tab gets the current drawable and the active text color.
            m_imageView_nav_setting.setImageResource(R.drawable.tab_setting_current);
            m_textView_nav_setting.setTextColor(getResources().getColor(R.color.nav_bar_text_color_active));
        }
    }

    /**
     * res_id must name a LinearLayout that contains the title, status and switch views, and the
     * icon view when icon is given. switchStatus must not be null, because a switch on a null enum
     * throws NullPointerException.
     */
    protected void makeSettingRow(int res_id, String title, String status,
                                  View.OnClickListener click, Integer icon, SettingRowStatus switchStatus) {

        LinearLayout layout = (LinearLayout) findViewById(res_id);

        TextView textView = (TextView) layout.findViewById(R.id.setting_list_text);
        textView.setText(title);

        TextView statusView = (TextView) layout.findViewById(R.id.setting_list_status);

        // A null status clears the text, so a reused row does not keep an old value.
        if(status != null) {
            statusView.setText(status);
        }else{
            statusView.setText("");
        }

        // On a clickable row, the status is colored as the tappable part when present, and the
        // title otherwise. Rows without a click handler use the plain enabled colors for both
        // texts.
        if(click != null){
            layout.setOnClickListener(click);

            if(status != null) {
                statusView.setTextColor(getResources().getColor(R.color.clickable_text_color));
                textView.setTextColor(getResources().getColor(R.color.text_color_enabled));
            }else{
                textView.setTextColor(getResources().getColor(R.color.clickable_text_color));
                statusView.setTextColor(getResources().getColor(R.color.text_color_status_enabled));
            }
        }else{
            textView.setTextColor(getResources().getColor(R.color.text_color_enabled));
            statusView.setTextColor(getResources().getColor(R.color.text_color_status_enabled));
        }

        // The icon view is only ever made visible here. A null icon leaves its current visibility
        // unchanged.
        if(icon != null){
            ImageView iconView = (ImageView) layout.findViewById(R.id.setting_list_icon);
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(icon);
        }

        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.setting_list_switch);

        // The row is enabled again on every call, so a row disabled before turns active unless
        // DISABLED is passed again.
        layout.setEnabled(true);

        switch(switchStatus){
            case CHECKBOX_INVISIBLE:
                checkBox.setVisibility(View.GONE);
                break;
            case CHECKBOX_VISIBLE_CHECKED:
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                break;
            case CHECKBOX_VISIBLE_UNCHECKED:
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(false);
                break;
            // This case runs after the colors above are set, so its grey overrides them and the
            // row ignores taps.
            case DISABLED:
                checkBox.setVisibility(View.GONE);
                layout.setEnabled(false);
                textView.setTextColor(getResources().getColor(R.color.text_color_disabled));
                statusView.setTextColor(getResources().getColor(R.color.text_color_disabled));
                break;
            default:
                break;
        }
    }
}
