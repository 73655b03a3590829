/*
 * Opens the system picker for a MIME type chosen by the caller and sends the picked item to a
 * viewer that suits its content type: MP4 or MPEG videos to the movie sphere view, JPEG images to
 * the gallery sphere view. An item whose type or file can't be resolved, or whose type matches
 * neither, shows a corrupted-data toast and reopens the picker. The picker opens from onResume
 * only until the first activity result arrives; later reopenings are made explicitly from the
 * result handler. The MIME type is kept across recreation through the saved instance state.
 */
package cn.galvitro;

import android.Manifest;
import android.annotation.SuppressLint;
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

import cn.galvitro.eventlistener.OnActivityStartListener;
import cn.galvitro.util.FileUtil;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class SelectGalleryContentActivity extends ThetaBaseActivity {

    private static final String INTENT_KEY_MIME_TYPE = "INTENT_KEY_MIME_TYPE";
    private static final String BUNDLE_KEY_MIME_TYPE = "BUNDLE_KEY_MIME_TYPE";
    private static final String CONTENT_TYPE_MP4 = "video/mp4";
    private static final String CONTENT_TYPE_MPEG = "video/mpeg";
    private static final String CONTENT_TYPE_JPEG = "image/jpeg";

    private Toast failedToGetContentTypeToast;
    /**
     * True until the first picker result, so the first resume opens the picker; onActivityResult
     * runs before the following onResume and clears it, so returning from the picker doesn't
     * reopen it a second time.
     */
    private boolean openedFromAlbumActivity = true;

    private String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_gallery_content);

        mimeType = this.getIntent().getStringExtra(INTENT_KEY_MIME_TYPE);
    }

    @Override
    public void onResume() {

        super.onResume();
        if (openedFromAlbumActivity) {
            selectContent(this, mimeType);
        }
    }

    public static void startView(final Activity activity, final String mimeType) {

        if (isApplicationForeground(activity)) {
            startSelectGalleryContentView(activity, mimeType);
        } else {
            onActivityStartListener = new OnActivityStartListener() {
                @Override
                public void onStartActivity() {
                    startSelectGalleryContentView(activity, mimeType);
                }
            };
        }

    }

    private static void startSelectGalleryContentView(final Activity activity, final String mimeType) {
        Intent intent = new Intent(activity, SelectGalleryContentActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The MIME type travels as an extra and is read back into mimeType in onCreate.
        intent.putExtra(INTENT_KEY_MIME_TYPE, mimeType);

        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        openedFromAlbumActivity = false;
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_GALLERY_CONTENT) {

            // The picked URI is resolved both to a content type and to a file path; the path must
            // point to an existing file before either viewer is started.
            Uri uri = data.getData();
            String contentType = getContentType(this, uri);
            String filePath = FileUtil.getFilePath(this, uri);

            File file = new File(filePath);
            if ((contentType == null) || (file == null) || (!file.exists())) {
                failedToGetContentTypeToast.show();
                selectContent(this, mimeType);
            } else if (contentType.startsWith(CONTENT_TYPE_MP4) || contentType.startsWith(CONTENT_TYPE_MPEG)) {
                MovieSphereViewActivity.startFromGallery(this, uri);
            } else if (contentType.startsWith(CONTENT_TYPE_JPEG)) {
                GallerySphereViewActivity.startViewWithGallery(this, filePath);
            } else {
                failedToGetContentTypeToast.show();
                selectContent(this, mimeType);
            }
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_CODE_OPEN_GALLERY_CONTENT) {
            selectContent(this, mimeType);
        } else {
            finish();
        }
    }

    /**
     * ACTION_PICK restricted to the given MIME type; the answer arrives in onActivityResult under
     * REQUEST_CODE_SELECT_GALLERY_CONTENT.
     */
    private static void selectContent(Activity activity, String mimeType) {
        Intent intent = new Intent();
        intent.setType(mimeType);
        intent.setAction(Intent.ACTION_PICK);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_GALLERY_CONTENT);
    }

    /**
     * Asks the content resolver for the type first; only if that is null does it read the
     * mime_type column of the first row, returning null for a null or empty cursor, and closing
     * the cursor in every case.
     */
    private static String getContentType(Context context, Uri uri) {
        ContentResolver cr = context.getContentResolver();

        String contentType = cr.getType(uri);

        if (contentType == null) {

            String[] columns = {"mime_type"};
            Cursor cusor = cr.query(uri, columns, null, null, null);
            if (cusor == null) {
                return null;
            } else {
                try {
                    if (cusor.moveToFirst()) {
                        contentType = cusor.getString(0);
                    }
                } finally {
                    cusor.close();
                }
            }

        }

        return contentType;
    }

    @Override
    @SuppressLint("ShowToast")
    protected void makeToast() {
        super.makeToast();

        // Built once with the application context and shown later from several paths; the lint
        // suppression covers creating a toast without showing it at once.
        failedToGetContentTypeToast = Toast.makeText(getApplicationContext(), R.string.err_data_corrupt, Toast.LENGTH_LONG);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        mimeType = savedInstanceState.getString(BUNDLE_KEY_MIME_TYPE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(BUNDLE_KEY_MIME_TYPE, mimeType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_START_SPHERE_VIEW) {
            // An empty permissions array is also accepted, which Android reports when the request
            // was interrupted; in that case only the latch is released.
            if (permissions.length == 0 || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[0])) {
                // A denial shows the permission message and closes the screen.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    checkPermission.show();
                    finish();
                }
                // Released on every answer for this request, so a background thread waiting in
                // StartGallerySphereTask always resumes.
                countDownLatch.countDown();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same routing as onActivityResult, but first makes sure write access to external storage is
     * granted, waiting off the UI thread for the user's answer.
     */
    private class StartGallerySphereTask extends AsyncTask<Void, Void, Void> {

        private Intent intent;

        private StartGallerySphereTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the latch exists before the
            // background thread can wait on it.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                countDownLatch = new CountDownLatch(1);
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_START_SPHERE_VIEW);
            }
        }

        protected Void doInBackground(Void... args) {

            try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // wait until the permission request has been answered
                    countDownLatch.await();
                }
                // Permission is checked again after the wait; if it is still missing, only the
                // permission message is shown.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    String contentType = getContentType(SelectGalleryContentActivity.this, intent.getData());
                    if (contentType != null) {
                        if (contentType.startsWith(CONTENT_TYPE_MP4) || contentType.startsWith(CONTENT_TYPE_MPEG)) {
                            MovieSphereViewActivity.startFromGallery(SelectGalleryContentActivity.this, intent.getData());
                        } else if (contentType.startsWith(CONTENT_TYPE_JPEG)) {
                            String filePath = FileUtil.getFilePath(SelectGalleryContentActivity.this, intent.getData());
                            GallerySphereViewActivity.startViewWithGallery(SelectGalleryContentActivity.this, filePath);
                        } else {
                            failedToGetContentTypeToast.show();
                            selectContent(SelectGalleryContentActivity.this, mimeType);
                        }
                    } else {
                        failedToGetContentTypeToast.show();
                        selectContent(SelectGalleryContentActivity.this, mimeType);
                    }
                } else {
                    // Reached when the user denied the request; no viewer is started.
                    checkPermission.show();
                }
            } catch (InterruptedException e) {
            }
            // An interrupted wait is ignored and the task ends without routing the item.
            return null;
        }
    }

}
