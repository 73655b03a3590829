/*
 * Base screen for the album tab activities, setting up the tab bar and the "no image" message that
 * each subclass drives. On every resume it marks the device-image tab as current and shows or
 * hides the message based on the subclass's answer. Static flags for transfer and selection state
 * are shared by all instances and read by the back-key handler, which asks the subclass to change
 * phase through changePhaseTo. Helpers query the camera's capture mode, group photos by localized
 * capture date, post a transfer count to the title, and show a one-time hint for the 360 tab.
 */
package com.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import com.galvitro.entity.Photo;
import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.view.dialog.ThetaDialogFragment;
import com.galvitro.view.hint.HintMaskView;
import com.galvitro.view.hint.HintView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public abstract class AlbumTabBaseActivity extends ThetaBaseActivity {

    /**
     * Sentinel that getCaptureMode returns when the camera query fails or reports
     * "_liveStreaming", so callers can compare against it instead of a real mode.
     */
    protected static final String NOT_CONNECTED = "notConnected";

    protected LinearLayout tab;

    /**
     * These flags are static, so every instance of every subclass in the process sees the same
     * values; setting one in one album screen affects the back key in another.
     */
    protected static boolean isTransfer;
    protected static boolean isTransferCancel;
    protected static boolean selectMode;

    private TextView noImageText;

    /**
     * Passed to the subclass's changePhaseTo; the back key requests BROWSING whenever selectMode
     * is set.
     */
    protected enum Phase {
        BROWSING,
        SELECTING,
        TRANSFERRING,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups return null unless a content view is already set when this runs;
        // updateNoImageMessageVisibility checks for a null noImageText.
        tab = (LinearLayout) findViewById(R.id.tab_bar);
        noImageText = (TextView) findViewById(R.id.no_image_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Run on every resume, so the tab bar shows the device-image tab as current again after
        // returning from another screen.
        resetTabIcon();
        updateNoImageMessageVisibility();
    }


    @Override
    protected void resetTabIcon() {
        {
            ImageView tabCameraImageImageView = (ImageView) findViewById(R.id.imageView_nav_device_image);
            TextView tabCameraImagetextView = (TextView) findViewById(R.id.textView_nav_device_image);
            if (tabCameraImageImageView != null && tabCameraImagetextView != null) {
                tabCameraImageImageView.setImageResource(R.drawable.tab_device_image_current);
                tabCameraImagetextView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_active));
            }
        }
        {
            ImageView tabViewer = (ImageView) findViewById(R.id.imageView_nav_camera_image);
            TextView tabViewerTextView = (TextView) findViewById(R.id.textView_nav_camera_image);
            if (tabViewer != null && tabViewerTextView != null) {
                tabViewer.setImageResource(R.drawable.tab_camera_image_normal);
                tabViewerTextView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
            }
        }
        {
            ImageView tab360ImageView = (ImageView) findViewById(R.id.imageView_nav_theta360);
            TextView tab360TextView = (TextView) findViewById(R.id.textView_nav_theta360);
            if (tab360ImageView != null && tab360TextView != null) {
                tab360ImageView.setImageResource(R.drawable.tab_theta360_normal);
                tab360TextView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
            }
        }
        {
            ImageView tabSetting = (ImageView) findViewById(R.id.imageView_nav_setting);
            TextView tabSettingTextView = (TextView) findViewById(R.id.textView_nav_setting);
            if (tabSetting != null && tabSettingTextView != null) {
                tabSetting.setImageResource(R.drawable.tab_setting_normal);
                tabSettingTextView.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled without calling super: in select mode it returns to browsing, while a
        // transfer runs it does nothing, and otherwise it finishes the activity; every key returns
        // false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (selectMode) {
                changePhaseTo(Phase.BROWSING);
            } else {
                if (isTransfer) return false;
                finish();
            }
        }
        return false;
    }

    abstract void changePhaseTo(Phase phase);

    protected String getCaptureMode() {
        String captureMode = NOT_CONNECTED;
        try {
            // Asks the camera for its captureMode option; either exception type yields
            // NOT_CONNECTED, but only ThetaException is logged.
            ThetaController mController = ThetaController.getInstance(getApplicationContext());
            captureMode = mController.getOptions(new OptionNames().captureMode())
                    .getCaptureMode();
            // Live streaming is reported like a lost connection, so "_liveStreaming" becomes
            // "notConnected".
            if (captureMode.equals("_liveStreaming")) {
                captureMode = NOT_CONNECTED;
            }
        } catch (ThetaException e) {
            Timber.e(e);
            captureMode = NOT_CONNECTED;
        } catch (ThetaIOException e) {
            captureMode = NOT_CONNECTED;
        }
        return captureMode;
    }

    /**
     * Group by CaptureDate.
     *
     * @param photos Photo list(This list should come in order)
     * @return grouped inventory, using capture date as key
     */
    protected Map<String, List<Photo>> groupThumbsByCaptureDate(List<Photo> photos) {
        // The pattern comes from a localized string resource, so the grouping key is the date text
        // as formatted for the device locale.
        SimpleDateFormat dateFormatter = new SimpleDateFormat(getResources().getString(R.string.locarized_date_pattern),
                Locale.getDefault());
        Map<String, List<Photo>> grouped = new LinkedHashMap<String, List<Photo>>(); // keeps insertion order
        // Groups keep the order in which each date is first seen. Photos dated A, A, B, A give
        // keys A then B, with three photos under A, so a date that reappears later is merged into
        // its earlier group.
        for (Photo photo : photos) {
            String captureDate = photo.getLocarizedCaptureDate(dateFormatter);
            List<Photo> list = grouped.get(captureDate);
            // The first photo of a date creates that date's list; later photos are appended to it.
            if (list == null) {
                list = new ArrayList<Photo>();
                list.add(photo);
                grouped.put(captureDate, list);
            } else {
                grouped.get(captureDate).add(photo);
            }
        }
        return grouped;
    }

    protected void changeTitleTransferCount(final int transferCount) {
        // Posted to the UI thread so transfer code on a worker thread can call this; a count of 3
        // is formatted into the transfer_count string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(String.format(getString(R.string.transfer_count), transferCount));
            }
        });
    }

    protected abstract boolean isNeedViewNoImageMessage();

    protected void updateNoImageMessageVisibility() {
        if (noImageText == null) {
            return;
        }

        // The message is shown only when the subclass asks for it and is hidden otherwise.
        int visibility = View.GONE;
        if (isNeedViewNoImageMessage()) {
            visibility = View.VISIBLE;
        }
        noImageText.setVisibility(visibility);
    }

    protected void showTheta360Hint() {
        // The flag lives in private preferences and is set only when the hint's OK button is
        // tapped, so the hint appears on every call until the user confirms it once.
        final SharedPreferences pref = getSharedPreferences("RICOH_THETA", Activity.MODE_PRIVATE);
        boolean isShowed = pref.getBoolean("SHARED_PREFERENCE_KEY_NOTICE_360TAB", false);

        if (isShowed == false) {
            HintView.showHintView(findViewById(R.id.imageView_nav_theta360),
                    ((HintView) findViewById(R.id.hint_view_timeline)),
                    findViewById(R.id.hint_ok_button_top),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pref.edit().putBoolean("SHARED_PREFERENCE_KEY_NOTICE_360TAB", true).apply();
                            HintView.finishHintView(((HintView) findViewById(R.id.hint_view_timeline)));
                        }
                    }, getResources().getDisplayMetrics().density,
                    HintView.HintType.VIEW_TOP_RIGHT,
                    R.string.notice_tab_360_label,
                    HintMaskView.MaskViewType.CIRCLE);
        }
    }

    public static class SelectFileTypeDialog extends ThetaDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog));
            // Item order matters: index 0 opens SelectGalleryContentActivity for "image/jpeg" and
            // index 1 for "video/mp4".
            final String[] items = {getString(R.string.text_photo),
                    getString(R.string.text_movie)};
            // The host activity is captured when the dialog is built so the click handler can
            // start the gallery screen from it.
            final Activity albumActivity = getActivity();
            dialog.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_select_file_type_dialog_title)
                    .setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    SelectGalleryContentActivity.startView(
                                            albumActivity, "image/jpeg");
                                    break;
                                case 1:
                                    SelectGalleryContentActivity.startView(
                                            albumActivity, "video/mp4");
                                    break;
                            }
                        }
                    });
            return dialog.create();
        }
    }
}
