/*
 * Turns stored circle thumbnails into little-planet thumbnails, one photo per service run. Each
 * onHandleIntent asks DBAdapter for the pending circle thumbnails and passes the first one to
 * ImageUtility.generateLittlePlanet. The listener writes the bitmap as a quality-100 JPEG in
 * app-private storage, points the photo's app thumbnail name at it, saves the row, and starts this
 * service again so the next pending photo is handled. When the list is empty, a local broadcast
 * with ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB ends the chain. The static create method uses
 * the same generator to return a single bitmap directly.
 */
package com.galvitro.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvitro.db.DBAdapter;
import com.galvitro.entity.Photo;
import com.galvitro.eventlistener.OnGenerateLittlePlanetListener;
import com.galvitro.util.ImageUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

public class LittlePlanet extends IntentService {
    public static final String ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB = "ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB";
    /**
     * Used as both width and height in every generateLittlePlanet call here, so each thumbnail is
     * requested at 210 by 210 pixels.
     */
    private static final int LITTLE_PLANET_THUMB_SIDE_LENGTH = 210;

    public LittlePlanet() {
        super("THETA360 LittlePlanet IntentService");
        Timber.i("LittlePlanet Service Start");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DBAdapter adapter;
        List<Photo> circleTumbs;
        Timber.i("WorkQueue Set");
        adapter = new DBAdapter(this);
        // Only the first entry is handled per intent. The others are reached because the listener
        // restarts the service, and each restart queries the list again.
        circleTumbs = adapter.selectCircleThumbInApp();
        if (!circleTumbs.isEmpty()) {
            Photo photo = circleTumbs.get(0);
            registLittlePlanet(photo);
        } else {
            // An empty list ends the chain. Receivers registered with LocalBroadcastManager for
            // this action learn that no pending thumbnails remain.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
            localBroadcastManager.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("LittlePlanet Service End : onDestroy");
    }

    /**
     * Returns whatever bitmap the listener has stored by the time generateLittlePlanet returns, or
     * null if the callback has not run by then or delivered null. Unlike the queued path, nothing
     * is written to disk or to the database.
     */
    public static Bitmap create(File file) throws IOException {
        // The anonymous listener can only capture effectively final locals, so the holder gives it
        // somewhere to write the bitmap.
        final AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
        ImageUtility.generateLittlePlanet(file, LITTLE_PLANET_THUMB_SIDE_LENGTH, LITTLE_PLANET_THUMB_SIDE_LENGTH, new OnGenerateLittlePlanetListener() {
            public void onCreate(String filePath, Bitmap bitmap) {
                bitmapRef.set(bitmap);
            }
        });
        return bitmapRef.get();
    }

    private void registLittlePlanet(final Photo photoCircle) {

        OnGenerateLittlePlanetListener listener;

        listener = new OnGenerateLittlePlanetListener() {

            @Override
            public void onCreate(String photoPath, Bitmap circleBitmap) {

                // Keeps the text after the last slash, so "/data/x/R001.JPG" gives "R001.JPG". A
                // path with no slash is kept whole, because lastIndexOf returns -1 and
                // substring(0) is the whole string.
                String photoName = photoPath.substring(photoPath.lastIndexOf("/") + 1);

                // This return comes before the try block, so the finally clause does not run and
                // this path queues no restart.
                if (circleBitmap == null) {
                    Timber.d("%s's little-planet bmp is null.", photoName);
                    return;
                }

                Photo targetPhoto;
                String photoCameraThumbFileName = null;
                String photoLittlePlanetFileName = null;

                DBAdapter adapter = null;
                FileOutputStream fos = null; // Need to close at the final operation.

                try {

                    adapter = new DBAdapter(getApplicationContext());
                    // Looks the row up by full path first, then by bare file name. If neither
                    // lookup finds it, the photo is skipped, but finally still restarts the
                    // service.
                    targetPhoto = adapter.select(photoPath, null, null, null);
                    if (targetPhoto == null) {
                        targetPhoto = adapter.select(photoName, null, null, null); // Failed to get DB information by photoPath. Retry by fileName.
                        if (targetPhoto == null) { // Protection from throwing NullPointException.
                            Timber.d("It was deleted already.");
                            return;
                        }
                    }

                    // The app thumbnail name goes into photoCameraThumbFileName and the camera
                    // thumbnail name into photoLittlePlanetFileName. The prefix check below tests
                    // the first one, so rows already converted are skipped.
                    photoCameraThumbFileName = targetPhoto.getAppThumbFileName();
                    photoLittlePlanetFileName = targetPhoto.getCameraThumbFileName();

                    // Protection from applying double LittlePlanet
                    if (photoCameraThumbFileName != null && photoCameraThumbFileName.startsWith("little_planet_thumbs_")) {
                        Timber.d("It is a little-planet already.");
                        return;
                    }

                    // When there is no stacking circle thumbnail on the app, the photo's file name is used.
                    if (photoCameraThumbFileName == null && photoLittlePlanetFileName == null) {
                        // Pass
                    } else {
                        // The output name comes from the app thumbnail name when it is set,
                        // otherwise from the camera thumbnail name. It falls back to the path's
                        // last segment only when both are null.
                        photoName = photoCameraThumbFileName == null ? photoLittlePlanetFileName : photoCameraThumbFileName;
                    }

                    // For example, "camera_thumbs_R001.JPG" becomes
                    // "little_planet_thumbs_R001.JPG". That prefix is what the earlier check looks
                    // for, so a later pass over the same row returns early.
                    String littlePlanetFileName = "little_planet_thumbs_" + photoName.replace("camera_thumbs_", "");
                    // MODE_PRIVATE replaces any existing file of the same name in the app's files
                    // directory.
                    fos = openFileOutput(littlePlanetFileName, Context.MODE_PRIVATE);
                    if (!circleBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        Timber.d("Can not save bmp.");
                        return;
                    }

                    targetPhoto.setImageFilePath(targetPhoto.getImageFilePath());
                    // The row is saved only after the JPEG has been written, so the database never
                    // names a file this path failed to produce.
                    targetPhoto.setAppThumbFileName(littlePlanetFileName);
                    adapter.save(targetPhoto);
                    Timber.d("It had LittlePlaneted.");
                } catch (FileNotFoundException e) {
                    Timber.e(e, "generateLittlePlanet::onCreate::FileNotFoundException...");
                } catch (IOException e) {
                    Timber.e(e, "generateLittlePlanet::onCreate::IOException...");
                } finally {
                    if (null != fos) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            Timber.e(e, "Stream flush or close is failed.");
                        }
                    }
                    // Runs after every path that enters the try block, early returns included, and
                    // queues the next run. This is what walks the pending list one photo at a
                    // time.
                    startService(new Intent(getBaseContext(), LittlePlanet.class));
                }
            }
        };

        try {
            File photoFile = photoCircle.getImageFile(getApplicationContext());
            // A null or missing file skips generation, so the listener never runs and this run
            // queues neither a restart nor the completion broadcast. The same holds when the catch
            // below is taken.
            if (photoFile != null && photoFile.exists()) {
                ImageUtility.generateLittlePlanet(photoFile, LITTLE_PLANET_THUMB_SIDE_LENGTH, LITTLE_PLANET_THUMB_SIDE_LENGTH, listener);
            }
        } catch (IOException | OutOfMemoryError e) {
            Timber.e(e, "failed to generate littleplanet");
        }

    }
}
