/*
 * Creates square little planet thumbnails for photos, one at a time, on an IntentService worker
 * thread. Each intent asks the database for photos that still need one and generates a thumbnail
 * for the first. The generation callback writes it as a JPEG to private storage, records its name
 * on the photo and starts the service again, so the next intent picks up the next photo. When the
 * query returns nothing, a local broadcast announces completion. The static create method
 * generates a thumbnail for a file and returns it without saving.
 */
package cn.galvitro.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;
import cn.galvitro.eventlistener.OnGenerateLittlePlanetListener;
import cn.galvitro.util.ImageUtility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Littleplanet生成処理.
 */
public class LittlePlanet extends IntentService {

    /**
     * Generated thumbnails are square, 210 by 210 pixels.
     */
    private static final int LITTLE_PLANET_THUMB_SIDE_LENGTH = 210;
    /**
     * Sent by local broadcast when the database query finds no photo left to process.
     */
    public static final String ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB
            = "ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB";

    public LittlePlanet() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("THETA360 LittlePlanet IntentService");
        Timber.i("LittlePlanet Service Start");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.i("WorkQueue Set");
        // Only the first photo is handled per intent; the listener restarts this service
        // afterwards, so photos are processed one per intent until the list comes back empty.
        List<Photo> list = new DBAdapter(this).selectCircleThumbInApp();
        if (!list.isEmpty()) {
            registLittlePlanet(list.get(0));
        } else {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_COMPLETE_CREATE_LITTLE_PLANET_THUMB);
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
            manager.sendBroadcast(broadcastIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("LittlePlanet Service End : onDestroy");
    }

    /**
     * サムネイルイメージを生成する.
     *
     * @param file サムネイルファイル
     * @return ビットマップ
     * @throws IOException IOExcepiton
     */
    public static Bitmap create(final File file) throws IOException {
        // Holder the anonymous listener can write to. The result is whatever the listener stored
        // by the time generateLittlePlanet returns, or null if it has not run by then.
        final AtomicReference<Bitmap> now = new AtomicReference<Bitmap>();
        ImageUtility.generateLittlePlanet(file, LITTLE_PLANET_THUMB_SIDE_LENGTH,
                LITTLE_PLANET_THUMB_SIDE_LENGTH, new OnGenerateLittlePlanetListener() {
                    @Override
                    public void onCreate(String path, Bitmap bitmap) {
                        now.set(bitmap);
                    }
                }
        );
        return now.get();
    }

    /**
     * 写真のLittleplanetサムネイルを生成して保存し、サービスを再起動する.
     */
    private void registLittlePlanet(final Photo photo) {

        OnGenerateLittlePlanetListener onGenerateLittlePlanetListener =
                new OnGenerateLittlePlanetListener() {

                    @Override
                    public void onCreate(String path, Bitmap bitmap) {

                        // Text after the last slash, e.g. /DCIM/R0010012.JPG gives R0010012.JPG;
                        // it serves as the fallback lookup key and the fallback thumbnail name.
                        String fileName = path.substring(path.lastIndexOf("/") + 1);

                        // This return comes before the try, so no restart is issued for a null
                        // bitmap and further photos are not processed from here.
                        if (bitmap == null) {
                            Timber.d("%s's little-planet bmp is null.", fileName);
                            return;
                        }

                        FileOutputStream fileOutputStream = null;

                        try {
                            DBAdapter dba = new DBAdapter(getApplicationContext());
                            // Looked up by full path first, then by bare file name; if neither
                            // matches, the photo counts as deleted, and the finally block still
                            // restarts the service.
                            Photo photo = dba.select(path, null, null, null);
                            if (photo == null) {
                                photo = dba.select(fileName, null, null, null);
                                if (photo == null) {
                                    Timber.d("It was deleted already.");
                                    return;
                                }
                            }

                            String thumbFileName = photo.getAppThumbFileName();

                            String camera_thumb = photo.getCameraThumbFileName();
                            // The prefix marks a photo that already has its little planet
                            // thumbnail, so it is not regenerated.
                            if (thumbFileName != null
                                    && thumbFileName.startsWith("little_planet_thumbs_")) {
                                Timber.d("It is a little-planet already.");
                                return;
                            }

                            // Name precedence is app thumbnail, then camera thumbnail, then the
                            // source file name; camera_thumbs_ is dropped and
                            // little_planet_thumbs_ added, e.g. camera_thumbs_R0010012.JPG becomes
                            // little_planet_thumbs_R0010012.JPG.
                            if (thumbFileName != null || camera_thumb != null) {
                                fileName = thumbFileName != null ? thumbFileName : camera_thumb;
                            }

                            fileName = "little_planet_thumbs_"
                                        + fileName.replace("camera_thumbs_", "");

                            // Written to app-private storage at JPEG quality 100; the database is
                            // updated only after compress succeeds.
                            fileOutputStream = openFileOutput(fileName, MODE_PRIVATE);
                            if (!bitmap.compress(Bitmap.CompressFormat.JPEG,
                                    100, fileOutputStream)) {
                                Timber.d("Can not save bmp.");
                                fileOutputStream.flush();
                                fileOutputStream.close();
                                return;
                            }
                            photo.setImageFilePath(photo.getImageFilePath());
                            photo.setAppThumbFileName(fileName);
                            dba.save(photo);

                            Timber.d("It had LittlePlaneted.");
                        } catch (FileNotFoundException e) {
                            Timber.e(e, "generateLittlePlanet::onCreate::FileNotFoundException...");
                        } catch (IOException e) {
                            Timber.e(e, "generateLittlePlanet::onCreate::IOException...");
                        } finally {
                            try{
                                if(fileOutputStream != null) {
                                    fileOutputStream.flush();
                                    fileOutputStream.close();
                                }
                            }catch (IOException e){
                                Timber.e(e, "Stream flush or close is failed.");
                            }

                            // Restarting in finally hands the next photo to a new intent whether
                            // this one was saved, skipped or failed with an I/O error.
                            startService(new Intent(getBaseContext(),
                                    LittlePlanet.class));
                        }
                    }

                };

        try {
            // If the image file is missing, or generation throws before the callback runs, no
            // restart happens and the completion broadcast is not sent.
            File target = photo.getImageFile(getApplicationContext());
            if (target != null && target.exists()) {
                ImageUtility.generateLittlePlanet(target,
                        LITTLE_PLANET_THUMB_SIDE_LENGTH,
                        LITTLE_PLANET_THUMB_SIDE_LENGTH, onGenerateLittlePlanetListener);
            }
        } catch (IOException | OutOfMemoryError e) { // IOException hides FileNotFoundException.
            Timber.e(e, "failed to generate littleplanet");
        }
    }

}
