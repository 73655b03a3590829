/*
 * Splash and initialization screen. If it is launched while its task is only being brought to the
 * front, it finishes at once. Otherwise, on first boot, CreateSampleTask copies each asset under
 * samples into internal storage and saves a Photo record for it. It then marks the boot flag and
 * starts the LittlePlanet service. Separately, ShowSplashTask waits two seconds, opens the album
 * and finishes this screen.
 */
package cn.galvitro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import cn.galvitro.db.DBAdapter;
import cn.galvitro.entity.Photo;
import cn.galvitro.service.LittlePlanet;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Initialization screen.
 */
public class TitleActivity extends ThetaBaseActivity {

    /**
     * PREF_BOOT_FLAG holds PREF_DEFAULT, or is absent, until samples have been set up, then
     * PREF_INITIALIZED.
     */
    private static final String PREF_INITIALIZED = "initialized";
    private static final String PREF_DEFAULT = "first";
    private static final String PREF_BOOT_FLAG = "boot";
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    private static final String SAMPLE_IMAGE_FOLDER = "samples";
    private SharedPreferences pref;

    private class ShowSplashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... param) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted sleep is only logged; the album still opens.
                Log.e("ShowSplashTask", "Thread.sleep error", e);
            }
            AlbumActivity.startView(TitleActivity.this);
            // Finishing removes the splash from the back stack, so Back from the album does not
            // return to it.
            finish();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);

        // This flag means an existing task was brought forward. Finishing avoids showing the
        // splash and opening the album a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            pref = getSharedPreferences("RICOH_THETA", MODE_PRIVATE);

            // A missing key returns PREF_DEFAULT, so a fresh install counts as first boot.
            if (pref.getString(PREF_BOOT_FLAG, PREF_DEFAULT).equals(PREF_DEFAULT)) {
                new CreateSampleTask().execute();
            }

            new ShowSplashTask().execute();
        }

    }

    private class CreateSampleTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... param) {
            try {

                //Get images and metadata of sample
                DBAdapter dbAdapter = new DBAdapter(TitleActivity.this);
                String[] fileList = getResources().getAssets().list(SAMPLE_IMAGE_FOLDER);
                if (fileList != null && fileList.length > 0) {
                    AssetManager as = getResources().getAssets();
                    InputStream input = null;
                    FileOutputStream output = null;
                    for (String imageFileName : fileList) {
                        try {
                            // Each sample is written to an internal file with the same name,
                            // overwriting any existing one.
                            input = as.open(SAMPLE_IMAGE_FOLDER + "/" + imageFileName);
                            output = openFileOutput(imageFileName, MODE_PRIVATE);
                            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                            int readData = 0;
                            // read returns -1 at the end of the stream. Only readData bytes are
                            // written, because the last read may fill the buffer partly. For
                            // example, a 2500-byte file is copied as 1024, 1024 and 452 bytes.
                            while (-1 != (readData = input.read(buffer))) {
                                output.write(buffer, 0, readData);
                            }
                            // The record is saved only after the whole copy succeeds, because an
                            // IOException jumps past it. Every sample gets the same fixed capture
                            // date and JPG format.
                            Photo photo = new Photo();
                            photo.setImageFilePath(imageFileName);
                            photo.setCaptureDate("2015-09-01T00:00:00+0000");
                            photo.setObjectFormat("JPG");
                            dbAdapter.save(photo);
                        } catch (IOException e) {
                            // A sample that cannot be copied is skipped
                        } finally {
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (output != null) {
                                    output.close();
                                }
                            } catch (IOException e) {
                                input = null;
                                output = null;
                            }
                        }
                    }
                }
            } catch (IOException e) {
            }
            // Written even when some or all copies failed, so sample setup is tried only on the
            // first boot.
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(PREF_BOOT_FLAG, PREF_INITIALIZED).commit();
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // onPostExecute runs on the UI thread after the samples are stored, so the service
            // starts once the records exist.
            startService(new Intent(getBaseContext(), LittlePlanet.class));
        }
    }

}
