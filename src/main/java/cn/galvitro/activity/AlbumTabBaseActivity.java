/*
 * Base screen for the album tabs. onCreate looks up the tab bar and the "no image" label. Each
 * onResume marks the device-image tab as current and shows or hides that label by asking the
 * subclass's isNeedViewNoImageMessage. The back key reads the static selectMode and isTransfer
 * flags, which every subclass shares, and hands phase changes to the subclass's changePhaseTo.
 * Helpers query the camera's capture mode, group photos by their localized capture date, update
 * the transfer-count title from any thread, and offer a dialog for picking photo or movie content.
 */
package cn.galvitro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvitro.R;
import cn.galvitro.entity.Photo;
import cn.galvitro.view.dialog.ThetaDialogFragment;

import com.galvitro.thetalibrary.ThetaController;
import com.galvitro.thetalibrary.ThetaException;
import com.galvitro.thetalibrary.ThetaIOException;
import com.galvitro.thetalibrary.http.entity.OptionNames;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Class of basic operation of camera roll Tab.
 */
public abstract class AlbumTabBaseActivity extends ThetaBaseActivity {

    /**
     * Returned by getCaptureMode instead of a real mode when the camera query fails or the camera
     * reports "_liveStreaming".
     */
    protected static final String NOT_CONNECTED = "notConnected";

    /** Tab */
    protected LinearLayout tab;

    /** Flag of Selection mode */
    protected static boolean selectMode;

    /** Flag of Share mode */
    protected static boolean isTransfer;

    /** Cancellation flag of Share mode */
    protected static boolean isTransferCancel;

    /**
     * Screen states handed to changePhaseTo; the back key uses BROWSING to leave selection.
     */
    protected enum Phase {
        BROWSING, SELECTING, TRANSFERRING,
    }

    /**
     * Stays null when the layout has no such view; updateNoImageMessageVisibility checks for that.
     */
    private TextView noImageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The lookups below only find views if the subclass set its content view before calling
        // this; otherwise tab and noImageText stay null.
        super.onCreate(savedInstanceState);
        tab = (LinearLayout)findViewById(R.id.tab_bar);
        noImageText = (TextView) findViewById(R.id.no_image_text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from another tab restores this tab's highlight and
        // the current "no image" state.
        resetTabIcon();
        updateNoImageMessageVisibility();
    }

    /**
     * Reset Tab
     */
    @Override
    protected void resetTabIcon() {
        // Each tab is restyled only when both its icon and label exist, so a layout without some
        // tab skips it. The device-image tab gets the "current" icon and active color; the other
        // three get the normal icon and unfocused color.
        ImageView iv = (ImageView)findViewById(R.id.imageView_nav_device_image);
        TextView tv = (TextView)findViewById(R.id.textView_nav_device_image);
        if(null != iv && null != tv) {
            iv.setImageResource(R.drawable.tab_device_image_current);
            tv.setTextColor(getResources().getColor(R.color.nav_bar_text_color_active));
        }

        iv = (ImageView)findViewById(R.id.imageView_nav_camera_image);
        tv = (TextView)findViewById(R.id.textView_nav_camera_image);
        if(null != iv && null != tv) {
            iv.setImageResource(R.drawable.tab_camera_image_normal);
            tv.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        iv = (ImageView)findViewById(R.id.imageView_nav_theta360);
        tv = (TextView)findViewById(R.id.textView_nav_theta360);
        if(null != iv && null != tv) {
            iv.setImageResource(R.drawable.tab_theta360_normal);
            tv.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }

        iv = (ImageView)findViewById(R.id.imageView_nav_setting);
        tv = (TextView)findViewById(R.id.textView_nav_setting);
        if(null != iv && null != tv) {
            iv.setImageResource(R.drawable.tab_setting_normal);
            tv.setTextColor(getResources().getColor(R.color.nav_bar_text_color_unfocused));
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The superclass handler is never called, so back-key handling consists only of the
        // branches here. Selection mode returns to browsing, and otherwise the activity finishes
        // unless a transfer is running.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (selectMode) {
                changePhaseTo(Phase.BROWSING);
            } else if (isTransfer) {
                // While a transfer runs, the back key is ignored.
                return false;
            } else {
                finish();
            }
        }
        // Every key, back included, reports false.
        return false;
    }

    abstract void changePhaseTo(Phase phase);

    /**
     * Get capture mode
     * @return Set mode of camera, or NOT_CONNECTED when the camera is not reachable
     * or is live streaming
     */
    protected String getCaptureMode() {
        // The camera is queried synchronously on the calling thread.
        try {
            String captureMode =  ThetaController.getInstance(getApplicationContext())
                    .getOptions(new OptionNames().captureMode())
                    .getCaptureMode();
            // A camera in live streaming is reported the same way as an unreachable one.
            if(captureMode.equals("_liveStreaming")) {
                captureMode = NOT_CONNECTED;
            }
            return captureMode;
        } catch (ThetaException e) {
            // ThetaException is logged, while ThetaIOException returns NOT_CONNECTED silently.
            Timber.e(e);
            return NOT_CONNECTED;
        } catch (ThetaIOException e) {
            return NOT_CONNECTED;
        }
    }

    /**
     * Group Photo objects by capture date.
     *
     * @param thumbs
     *            Photo List
     * @return Map mapping capture date and Photo object
     */
    protected Map<String, List<Photo>> groupThumbsByCaptureDate(List<Photo> thumbs) {
        // The date pattern comes from a localized string resource and is applied with the default
        // locale, so group keys follow the user's language.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(R.string.locarized_date_pattern), Locale.getDefault());
        // LinkedHashMap keeps dates in first-seen order, and each list keeps input order. For
        // example, photos p1..p4 dated A, A, B, A give {A: [p1, p2, p4], B: [p3]}. An empty input
        // gives an empty map.
        Map<String, List<Photo>> mappedByDate = new LinkedHashMap<>();
        for (Photo thumb : thumbs) {
            String dateText = thumb.getLocarizedCaptureDate(sdf);
            List<Photo> mappedThumbs;
            if (mappedByDate.get(dateText) == null) {
                mappedThumbs = new ArrayList<>();
                mappedThumbs.add(thumb);
                mappedByDate.put(dateText, mappedThumbs);
            } else {
                mappedThumbs = mappedByDate.get(dateText);
                mappedThumbs.add(thumb);
            }
        }
        return mappedByDate;
    }

    /**
     * Update the caption of the operated file number.
     * @param transferCount Number of operation files.
     */
    protected void changeTitleTransferCount(final int transferCount) {
        // The title is posted to the UI thread, so this can be called from a worker thread. A
        // count of 3 is formatted into the transfer_count string.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        setTitle(String.format(getString(R.string.transfer_count), transferCount));
                    }
                });
    }

    protected void updateNoImageMessageVisibility() {
        if (noImageText == null) {
            // view doesn't exist.
            return;
        }
        // GONE rather than INVISIBLE, so the hidden label takes no layout space.
        int visibility = isNeedViewNoImageMessage() ? View.VISIBLE : View.GONE;
        noImageText.setVisibility(visibility);
    }

    /**
     * Gets if the "No file is found in loading" to be handled.
     *
     * @return Boolean Whether to handle "No file is found in loading."
     */
    protected abstract boolean isNeedViewNoImageMessage();

    /**
     * Lists "photo" and "movie". The chosen item opens SelectGalleryContentActivity with the
     * matching MIME type.
     */
    public static class SelectFileTypeDialog extends ThetaDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(getActivity(), R.style.ThetaDialog)
            );
            // Item index 0 maps to "image/jpeg" and index 1 to "video/mp4" in onClick below, so
            // the order here must match.
            final CharSequence[] objects = new CharSequence[2];
            objects[0] = getString(R.string.text_photo);
            objects[1] = getString(R.string.text_movie);
            // The host activity is captured once when the dialog is built and used as the launch
            // context on click.
            final Activity albumActivity = getActivity();

            builder.setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.text_select_file_type_dialog_title)
                    .setItems(objects, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case 0:     // Photo
                                    SelectGalleryContentActivity.startView(
                                            albumActivity, "image/jpeg");
                                    break;
                                case 1:     // Movie
                                    SelectGalleryContentActivity.startView(
                                            albumActivity, "video/mp4");
                                    break;
                                // Any other index does nothing.
                                default:    // Other
                            }
                        }
                    });
            return builder.create();
        }
    }
}
