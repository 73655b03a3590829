/*
 * Lets the user pick a photo or video of a given MIME type from the device gallery and opens the
 * choice in a spherical viewer. startView launches the screen at once when the app is in the
 * foreground, or else stores a deferred start in the shared onActivityStartListener. onResume
 * opens the system picker until the first activity result arrives. onActivityResult then hands a
 * pick to StartGallerySphereTask, reopens the picker when the viewer is cancelled, or finishes.
 * The task asks for storage permission on the UI thread and blocks on the shared countDownLatch
 * until onRequestPermissionsResult releases it. It then resolves the content type and file path
 * and opens the movie or photo viewer, or shows a toast and reopens the picker.
 */
package com.galvitro.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import cn.galvitro.R;
import com.galvitro.eventlistener.OnActivityStartListener;
import com.galvitro.util.FileUtil;
import com.galvitro.view.ThetaToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class SelectGalleryContentActivity extends ThetaBaseActivity {

    /**
     * This key reads the launch intent extra, and the separate key below stores the value in the
     * saved-state bundle.
     */
    private static final String INTENT_KEY_MIME_TYPE = "INTENT_KEY_MIME_TYPE";
    private static final String BUNDLE_KEY_MIME_TYPE = "BUNDLE_KEY_MIME_TYPE";

    /**
     * Cleared in onActivityResult, which Android calls before onResume. Returning from the picker
     * or the viewer therefore does not open a second picker.
     */
    private boolean openedFromAlbumActivity = true;
    /**
     * Passed to the picker as its type filter. It also picks the toast when no file path is found:
     * "image/jpeg" gives the photo message, and anything else the movie message.
     */
    private String mimeType;

    private ThetaToast failedToGetContentTypeToast;
    private ThetaToast selectSavedPhotoToast;
    private ThetaToast selectSavedMovieToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_gallery_content);

        Intent intent = getIntent();
        this.mimeType = intent.getStringExtra(SelectGalleryContentActivity.INTENT_KEY_MIME_TYPE);
    }

    @Override
    public void onResume(){
            super.onResume();

        if (openedFromAlbumActivity) {
            SelectGalleryContentActivity.selectContent(this, this.mimeType);
        }
    }

    /**
     * When the app is in the background, the start is wrapped in a listener held in a shared field
     * and runs when onStartActivity is later called. A second deferred call replaces the first.
     */
    public static void startView(Activity activity, String mimeType){
        if(isApplicationForeground(activity)){
            startSelectGalleryContentView(activity, mimeType);
        }
        else {
            final Activity activityFinal = activity;
            final String mimeTypeFinal = mimeType;
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startSelectGalleryContentView(activityFinal, mimeTypeFinal);
                }
            };
        }

    }

    private static void startSelectGalleryContentView(Activity activity, String mimeType){
        Intent intent = new Intent(activity, SelectGalleryContentActivity.class);
        // With SINGLE_TOP and CLEAR_TOP together, an instance already in the task is brought
        // forward and the activities above it are removed, instead of a new instance being
        // created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(SelectGalleryContentActivity.INTENT_KEY_MIME_TYPE, mimeType);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        openedFromAlbumActivity = false;

        // Code 2 is the pick request. Code 3 is the viewer opened on the picked item, so a cancel
        // with that code reopens the picker. Every other outcome closes the screen.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_GALLERY_CONTENT) {
            (new StartGallerySphereTask(intent)).execute();
        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQUEST_CODE_OPEN_GALLERY_CONTENT) {
            SelectGalleryContentActivity.selectContent(this, this.mimeType);
        } else {
            finish();
        }

    }

    /**
     * Static so the background task can relaunch the picker through an explicit activity. The pick
     * intent carries only a type and no data URI, and its result comes back under
     * REQUEST_CODE_SELECT_GALLERY_CONTENT.
     */
    private static void selectContent(Activity activity, String mimeType) {
        final String selectType = mimeType;
        Intent getIntent = new Intent();
        getIntent.setType(selectType);
        getIntent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(getIntent, REQUEST_CODE_SELECT_GALLERY_CONTENT);
    }

    private class StartGallerySphereTask extends AsyncTask<Void, Void, Void> {
        private Intent intent;

        private StartGallerySphereTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            // This runs on the UI thread before doInBackground. The latch therefore exists before
            // the background wait, and it is created only when permission is missing.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                countDownLatch = new CountDownLatch(1);
                requestPermissions(
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_START_SPHERE_VIEW
                );
            }
        }

        @Override
        protected Void doInBackground(final Void... voids) {
            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The background thread blocks until onRequestPermissionsResult counts down
                    // the shared latch. If that callback never fires, this thread waits
                    // indefinitely. The latch is created in onPreExecute before the request is
                    // sent.
                    countDownLatch.await();
                }

                // Permission is checked again after the wait, so a denied request falls through to
                // the permission toast rather than reading the file.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Uri data = intent.getData();
                    String decodedUri = data.getAuthority();
                    if ((decodedUri != null) && decodedUri.equals("com.google.android.apps.photos.contentprovider")) {
                        // Google Photos image selected.
                        String[] splitByPath = intent.getDataString().split("/");
                        final String uriString = Uri.decode(splitByPath[5]);
                        data = Uri.parse(uriString);
                    }
                    // Both lookups use the URI after any rewrite above.
                    String contentType = getContentType(SelectGalleryContentActivity.this, data);
                    String filePath = FileUtil.getFilePath(SelectGalleryContentActivity.this, data);
                    // With no local path the picked item cannot be opened, so the user is told
                    // which kind to choose and the picker opens again. The task then returns
                    // early.
                    if (filePath == null) {
                        if (mimeType.equals("image/jpeg")) {
                            selectSavedPhotoToast.showWithUI(SelectGalleryContentActivity.this);
                        } else {
                            selectSavedMovieToast.showWithUI(SelectGalleryContentActivity.this);
                        }
                        SelectGalleryContentActivity.selectContent(SelectGalleryContentActivity.this, mimeType);
                        return null;
                    }

                    File file = new File(filePath);
                    // A known type and an existing file are both required. Otherwise the
                    // data-corrupt toast is shown and the picker reopens.
                    if (contentType != null && file.exists()) {
                        // Types match by prefix, so a type carrying parameters still matches.
                        // Videos are opened by URI, and JPEG images by file path.
                        if (contentType.startsWith("video/mp4") || contentType.startsWith("video/mpeg")) {
                            MovieSphereViewActivity.startFromGallery(SelectGalleryContentActivity.this, data);
                        } else if (contentType.startsWith("image/jpeg")) {
                            GallerySphereViewActivity.startViewWithGallery(SelectGalleryContentActivity.this, filePath);
                        } else {
                            failedToGetContentTypeToast.showWithUI(SelectGalleryContentActivity.this);
                            SelectGalleryContentActivity.selectContent(SelectGalleryContentActivity.this, mimeType);
                        }
                    } else {
                        failedToGetContentTypeToast.showWithUI(SelectGalleryContentActivity.this);
                        SelectGalleryContentActivity.selectContent(SelectGalleryContentActivity.this, mimeType);
                    }
                } else {
                    checkPermission.showWithUI(SelectGalleryContentActivity.this);
                }
            } catch (InterruptedException e) {
            }

            return null;
        }

    }

    /**
     * The resolver's reported type is used first. Failing that, the "mime_type" column of the
     * first row is queried. null is returned when there is no cursor or no rows, and the finally
     * block closes the cursor on both return paths.
     */
    private static String getContentType(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();
        String type = cr.getType(uri);
        if (type != null) {
            return type;
        }

        Cursor cursor = cr.query(uri, new String[] {"mime_type"}, null, null, null);
        if (cursor == null)
            return null;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected void makeToast() {
        // The base toasts are built first, and these three fields stay null until this method
        // runs.
        super.makeToast();

        failedToGetContentTypeToast = new ThetaToast(getApplicationContext(), R.string.err_data_corrupt, Toast.LENGTH_LONG);
        selectSavedPhotoToast = new ThetaToast(getApplicationContext(), R.string.select_saved_photo, Toast.LENGTH_LONG);
        selectSavedMovieToast = new ThetaToast(getApplicationContext(), R.string.select_saved_movie, Toast.LENGTH_LONG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the type after recreation, overwriting the value read from the intent in
        // onCreate.
        this.mimeType = savedInstanceState.getString(SelectGalleryContentActivity.BUNDLE_KEY_MIME_TYPE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(SelectGalleryContentActivity.BUNDLE_KEY_MIME_TYPE, this.mimeType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A request matches when its code is ours and it either carries no permissions or lists
        // the storage permission first. Denial shows a toast and finishes the screen. In every
        // matching case the latch is counted down, so the background thread wakes and re-checks
        // permission itself.
        if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW && (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0]))) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                checkPermission.show();
                finish();
            }
            countDownLatch.countDown();
        }
        // The base class sees every result, including the ones handled above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
