/*
 * Base activity for the settings-tab screens. Each time the screen resumes, it marks the settings
 * tab icon as current and the album tab icon as normal. It also gives subclasses makeSettingRow,
 * which fills one row layout's title, status text, optional icon and checkbox. The text colours of
 * that row depend on whether it is clickable, whether it has a status and whether it is disabled.
 */
package cn.galvitro;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingTabBaseActivity extends ThetaBaseActivity {

    /**
     * Chooses the checkbox state for a row. DISABLED also hides the checkbox and turns the whole
     * row off.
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
        //レイアウト更新
        resetTabIcon();
    }

    @Override
    protected void resetTabIcon() {
        // A layout without the tab bar returns null from findViewById, so each icon is updated
        // only when it is present.
        ImageView btnAlbum = (ImageView) findViewById(R.id.imageView_album);
        if (btnAlbum != null) {
            btnAlbum.setImageResource(R.drawable.tab_album_normal);
        }
        ImageView btnSetting = (ImageView) findViewById(R.id.imageView_setting);
        if (btnSetting != null) {
            btnSetting.setImageResource(R.drawable.tab_setting_current);
        }
    }

    /**
     * The layout at layoutId must contain setting_list_text, setting_list_status and
     * setting_list_switch. The call fails if any is missing or if settingItem is null, since a
     * switch on a null enum throws.
     */
    protected void makeSettingRow(int layoutId, String rowTitle, String rowStatus,
                                  View.OnClickListener onClickListener, Integer iconId, SettingRowStatus settingItem) {
        LinearLayout layout = (LinearLayout) findViewById(layoutId);
        TextView title = (TextView) layout.findViewById(R.id.setting_list_text);
        title.setText(rowTitle);
        TextView statusTextView = (TextView) layout.findViewById(R.id.setting_list_status);
        if (rowStatus != null) {
            statusTextView.setText(rowStatus);
        } else {
            statusTextView.setText("");
        }
        // A clickable row with a status gets the clickable colour on the status text. A clickable
        // row without one gets it on the title. Rows without a listener use the plain enabled
        // colours.
        if (onClickListener != null) {
            layout.setOnClickListener(onClickListener);
            if (rowStatus != null) {
                statusTextView.setTextColor(getResources().getColor(R.color.element_clickable));
                title.setTextColor(getResources().getColor(R.color.text_color_enabled));
            } else {
                title.setTextColor(getResources().getColor(R.color.element_clickable));
                statusTextView.setTextColor(getResources().getColor(R.color.text_color_status_enabled));
            }
        } else {
            title.setTextColor(getResources().getColor(R.color.text_color_enabled));
            statusTextView.setTextColor(getResources().getColor(R.color.text_color_status_enabled));
        }
        // A null iconId leaves the icon's visibility as it already is.
        if (iconId != null) {
            ImageView icon = (ImageView) layout.findViewById(R.id.setting_list_icon);
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconId);
        }
        CheckBox checkbox = (CheckBox) layout.findViewById(R.id.setting_list_switch);
        // The row is re-enabled on every call, so a row drawn as DISABLED earlier becomes active
        // again when redrawn with another status.
        layout.setEnabled(true);
        switch (settingItem) {
            case CHECKBOX_INVISIBLE:
                checkbox.setVisibility(View.GONE);
                break;
            case CHECKBOX_VISIBLE_CHECKED:
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(true);
                break;
            case CHECKBOX_VISIBLE_UNCHECKED:
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(false);
                break;
            case DISABLED:
                checkbox.setVisibility(View.GONE);
                layout.setEnabled(false);
                // Runs after the colour choice above, so DISABLED overrides any clickable
                // colouring.
                title.setTextColor(getResources().getColor(R.color.text_color_disabled));
                statusTextView.setTextColor(getResources().getColor(R.color.text_color_disabled));
                break;
        }
    }
}
