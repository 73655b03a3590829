/*
 * Stores photo and video records in one SQLite table and looks them up, lists, counts, deletes and
 * steps through them by capture time. A private SQLiteOpenHelper creates the table or migrates
 * older schema versions. Public methods reach the database only through openDb and closeDb pairs,
 * so nothing stays open between calls. Writes commit only when they reach
 * setTransactionSuccessful; reads end their transaction without it. One shared mapper turns rows
 * into Photo objects, and the shared date format ties how capture dates are written to how they
 * are read back.
 */
package com.galvitro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvitro.entity.Filter;
import com.galvitro.entity.Photo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBAdapter {

    public static final String TABLE_NAME_PHOTO             = "photo";
    public static final String COL_PHOTO_ID                 = "photo_id";
    public static final String COL_IMAGE_FILEPATH           = "image_filepath";
    public static final String COL_APP_THUMB_FILENAME       = "app_thumb_filename";
    public static final String COL_CAMERA_THUMB_FILENAME    = "camera_thumb_filename";
    public static final String COL_OBJECT_FORMAT            = "object_format";
    public static final String COL_OBJECT_COMPRESSED_SIZE   = "object_compressed_size";
    public static final String COL_CAPTURE_DATE             = "capture_date";
    public static final String COL_FILENAME                 = "filename";
    public static final String COL_VIDEO_FILENAME           = "video_filename";
    public static final String COL_VIDEO_PLAY_TIME          = "video_play_time";
    public static final String COL_SERIAL_NUMBER            = "serial_number";
    public static final String COL_FAVORITE                 = "favorite";
    public static final String COL_MODEL_NAME               = "model_name";

    /**
     * Writes capture dates as local time with a numeric zone offset, using the default locale and
     * time zone. The navigation queries and the capture-date sort compare these strings as text,
     * so text order matches time order only while all stored values share one offset.
     */
    private static final SimpleDateFormat iso8601DateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    private Context context;
    private DatabaseHelper dbHelper;
    /**
     * Reassigned by each openDb; closeDb treats null as never opened and returns without touching
     * the helper.
     */
    private SQLiteDatabase db;
    /**
     * Resolves to 3, the newest VersionEnum entry; it must name the last entry so that a fresh
     * CREATE_NEW_TABLE and a fully migrated older table end up with the same columns.
     */
    private static final int DB_VERSION = VersionEnum.MODEL_NAME.getVersion();

    /**
     * Maps each schema version number to a migration starting point; the declaration order matches
     * the order of the fall-through cases in onUpgrade.
     */
    private enum VersionEnum {
        DEFAULT(1),
        FAVORITE(2),
        MODEL_NAME(3);

        private int version;

        VersionEnum(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }

        /**
         * Linear search over the values; any undeclared number falls back to DEFAULT, so onUpgrade
         * then runs every migration from the start. For example, 2 gives FAVORITE, while 0 or 9
         * give DEFAULT.
         */
        static public VersionEnum getFromVersion(int version) {
            for (VersionEnum v : VersionEnum.values()) {
                if (version == v.getVersion()) {
                    return v;
                }
            }

            return VersionEnum.DEFAULT;
        }

    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Full current schema for fresh installs. The three path columns are UNIQUE, so no two
         * rows share the same non-null image path or thumbnail name, which is what lets select
         * identify a row by any one of them.
         */
        private static final String CREATE_NEW_TABLE = "CREATE TABLE " + TABLE_NAME_PHOTO + " (" +
                COL_PHOTO_ID                + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                COL_IMAGE_FILEPATH          + " TEXT UNIQUE, " +
                COL_APP_THUMB_FILENAME      + " TEXT UNIQUE, " +
                COL_CAMERA_THUMB_FILENAME   + " TEXT UNIQUE, " +
                COL_OBJECT_FORMAT           + " TEXT, " +
                COL_OBJECT_COMPRESSED_SIZE  + " INTEGER, " +
                COL_CAPTURE_DATE            + " TEXT, " +
                COL_FILENAME                + " TEXT, " +
                COL_VIDEO_FILENAME          + " TEXT, " +
                COL_VIDEO_PLAY_TIME         + " INTEGER, " +
                COL_SERIAL_NUMBER           + " TEXT, " +
                COL_FAVORITE                + " INTEGER DEFAULT 0, " +
                COL_MODEL_NAME              + " TEXT" +
                ")";
        /**
         * DEFAULT 0 makes rows that existed before this migration read back as not favorite; the
         * model_name column added below has no default and stays NULL for those rows.
         */
        private static final String ALTER_TABLE_ADD_FAVORITE = "ALTER TABLE "   + TABLE_NAME_PHOTO +
                " ADD " + COL_FAVORITE + " INTEGER DEFAULT 0";
        private static final String ALTER_TABLE_ADD_MODEL_NAME = "ALTER TABLE "   + TABLE_NAME_PHOTO +
                " ADD " + COL_MODEL_NAME + " TEXT";

        /**
         * The name passed in by the constructor is the table name, so the database file is also
         * called "photo"; no cursor factory is supplied.
         */
        public DatabaseHelper(Context context, String name, int version) {
            super(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_NEW_TABLE);
        }

        /**
         * The helper calls this when the stored schema version is below DB_VERSION.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            if (oldVersion == newVersion) {
                return;
            }

            db.beginTransaction();

            // Cases fall through so that every later migration step is applied in order.
            VersionEnum versionEnum = VersionEnum.getFromVersion(oldVersion);
            // Trace: from version 1, DEFAULT adds favorite and falls through to FAVORITE, which
            // adds model_name; from 2 only model_name is added; from 3 the default branch changes
            // nothing. Each ALTER runs once per upgrade, so its column must not already exist.
            switch (versionEnum) {
                case DEFAULT:
                    db.execSQL(ALTER_TABLE_ADD_FAVORITE);
                case FAVORITE:
                    db.execSQL(ALTER_TABLE_ADD_MODEL_NAME);
                    break;
                default:
                    break;
            }

            // Marks the ALTER statements for commit before ending the transaction begun above.
            db.setTransactionSuccessful();
            db.endTransaction();
        }

    }

    /**
     * Only builds the helper; no database file is opened or created until the first openDb.
     */
    public DBAdapter(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context, TABLE_NAME_PHOTO, DB_VERSION);
    }

    /**
     * Each connection immediately starts a transaction, so any method that changes data must call
     * setTransactionSuccessful before closeDb or its changes are rolled back.
     */
    private void openDb() {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Ends the transaction, committing only if it was marked successful, then closes the helper's
     * database so the next call reopens it.
     */
    private void closeDb() {
        if (db == null) {
            return;
        }
        db.endTransaction();
        dbHelper.close();
    }

    /**
     * Inserts the photo or, when a row already matches one of its three paths, overwrites that
     * row. The photo needs a non-null capture date for the format call below.
     */
    public void save(Photo photo) throws IOException {
        ContentValues values = new ContentValues();

        String imageFilePath        = photo.getImageFilePath();
        String appThumbFilePath     = photo.getAppThumbFileName();
        String cameraThumbFileName  = photo.getCameraThumbFileName();

        values.put(COL_IMAGE_FILEPATH, imageFilePath);
        values.put(COL_APP_THUMB_FILENAME, appThumbFilePath);
        values.put(COL_CAMERA_THUMB_FILENAME, cameraThumbFileName);
        values.put(COL_OBJECT_FORMAT, photo.getObjectFormat());
        values.put(COL_OBJECT_COMPRESSED_SIZE, photo.getObjectCompressedSize());
        values.put(COL_CAPTURE_DATE, iso8601DateFormat.format(photo.getCaptureDate()));
        values.put(COL_FILENAME, photo.getFileName());
        values.put(COL_VIDEO_FILENAME, photo.getVideoFileName());
        values.put(COL_VIDEO_PLAY_TIME, photo.getVideoPlayTime());
        values.put(COL_SERIAL_NUMBER, photo.getSerialNumber());
        // ContentValues stores the boolean as integer 1 or 0, which cursorToEntity reads back by
        // comparing with 1.
        values.put(COL_FAVORITE, photo.isFavorite());
        values.put(COL_MODEL_NAME, photo.getModelName());

        // insert or update
        Photo isPhoto = select(imageFilePath,
                appThumbFilePath,
                cameraThumbFileName,
                null);
        try {
            openDb();
            if (isPhoto == null) {
                // insert reports failure by returning -1 instead of throwing, hence the explicit
                // check.
                long rowId = db.insert(TABLE_NAME_PHOTO, null, values);
                if (rowId < 0) {
                    closeDb();
                    throw new IOException("DB insert is failed@" + imageFilePath
                            + ", " + appThumbFilePath
                            + ", " + cameraThumbFileName);
                }
            } else {
                // Putting the matched id keeps the primary key unchanged; every other column,
                // including null ones, is overwritten with the photo's values.
                values.put(COL_PHOTO_ID, isPhoto.getPhotoId());
                String wheres = COL_PHOTO_ID + " = ?";
                String[] params = {String.valueOf(isPhoto.getPhotoId())};

                int photoId = isPhoto.getPhotoId();
                long rowId = db.update(TABLE_NAME_PHOTO, values, wheres, params);
                if (rowId < 0) {
                    closeDb();
                    throw new IOException("DB update is failed@" + photoId);
                }
            }
            // Reached only after the insert or update succeeded, so the closeDb in finally
            // commits; when an IOException is thrown the transaction stays unmarked and is rolled
            // back.
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * Finds one row by trying the keys in fixed priority: video file name, camera thumbnail, app
     * thumbnail, image path. Null keys are skipped, and the first key with a match wins even if a
     * later key would match another row. Example: select("a.jpg", null, "c1", null) queries camera
     * thumbnail "c1" first and queries image path "a.jpg" only if no row has "c1". Returns null
     * when nothing matches.
     */
    public Photo select(String imagePath, String appThumbPath, String camThumbPath, String videoPath) {
        Cursor cursor = null;

        try {
            openDb();
            Photo photo;

            // select by video filename
            if (videoPath != null) {
                photo = null;
                String wheres = COL_VIDEO_FILENAME + " = ?";
                String[] params = {videoPath};
                // No limit is set; the video file name column is not UNIQUE, so when several rows
                // share it the first row the cursor returns is used.
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    photo = this.cursorToEntity(cursor);
                }

                if (photo != null) {
                    cursor.close();
                    return photo;
                }
            }

            //   select by camera thumbnail filename
            if (camThumbPath != null) {
                photo = null;
                String wheres = COL_CAMERA_THUMB_FILENAME + " = ?";
                String[] params = {camThumbPath};
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    photo = this.cursorToEntity(cursor);
                }

                if (photo != null) {
                    cursor.close();
                    return photo;
                }
            }

            // Application thumbnail filename
            //   select by app thumbnail filename
            if (appThumbPath != null) {
                photo = null;
                String wheres = COL_APP_THUMB_FILENAME + " = ?";
                String[] params = {appThumbPath};
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params, null, null,
                        null);
                if (cursor.moveToFirst()) {
                    photo = this.cursorToEntity(cursor);
                }

                if (photo != null) {
                    cursor.close();
                    return photo;
                }
            }

            // Image filepath
            //   select by image filepath
            if (imagePath == null) return null;

            photo = null;
            String wheres = COL_IMAGE_FILEPATH + " = ?";
            String[] params = {imagePath};
            cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params, null, null, null);
            if (cursor.moveToFirst()) {
                photo = this.cursorToEntity(cursor);
            }

            if (photo == null) {
                return null;
            }
            cursor.close();

            return photo;
        } finally {
            // Closes the cursor assigned last; a return from inside the try still runs this block.
            if (cursor != null) {
                cursor.close();
            }
            closeDb();
        }
    }

    /**
     * Substring search. The column is pasted into the SQL text, so it must be one of the COL_
     * names, while filename is bound and wrapped in % on both sides. SQLite LIKE ignores ASCII
     * case, and any % or _ inside filename act as wildcards. Example: like(COL_FILENAME, "0012")
     * matches "IMG_0012.JPG". Returns null rather than an empty list when no row matches.
     */
    public List<Photo> like(String column, String filename) {
        Cursor cursor = null;
        Photo photo;

        try {
            openDb();
            List<Photo> list = null;
            String wheres = column + " like ?";
            String[] params = {"%" + filename + "%"};
            cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    photo = this.cursorToEntity(cursor);
                    list.add(photo);
                } while (cursor.moveToNext());
            }

            return list;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDb();
        }
    }

    /**
     * Rows with an image file path count as photos in the app; selectPhotosInApp and
     * numberOfPhotosInApp share this clause so the list and the count agree.
     */
    private static final String WHERE_IN_APP = COL_IMAGE_FILEPATH + " is not null";

    /**
     * There is no ORDER BY, so the list comes back in whatever order SQLite returns; an empty
     * table gives an empty list.
     */
    public List<Photo> selectPhotosInApp () {
        try {
            openDb();
            List<Photo> list = new ArrayList<>();
            Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, WHERE_IN_APP, null,
                    null, null, null);
            for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
                list.add(cursorToEntity(cursor));
            }
            cursor.close();
            return list;
        } finally {
            closeDb();
        }
    }

    /**
     * Keeps rows that have an image path but no app thumbnail, plus rows whose app thumbnail name
     * does not start with the "little_planet_thumbs_" prefix, newest capture date first. Rows with
     * neither image path nor app thumbnail are excluded. In LIKE each underscore matches any
     * single character and case is ignored for ASCII, so the prefix test is looser than a literal
     * comparison.
     */
    public List<Photo> selectCircleThumbInApp() {
        try {
            openDb();
            List<Photo> list = new ArrayList<>();
            String wheres = "(" + COL_APP_THUMB_FILENAME + " is null and " + COL_IMAGE_FILEPATH + " is not null)";
            wheres += " or (" + COL_APP_THUMB_FILENAME + " is not null and " + COL_APP_THUMB_FILENAME + " not like ?)";
            String[] params = {"little_planet_thumbs_%"};
            Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params,
                    null, null, COL_CAPTURE_DATE + " desc");
            for (boolean isEof = cursor.moveToFirst(); isEof; isEof = cursor.moveToNext()) {
                Photo photo = cursorToEntity(cursor);
                list.add(photo);
            }
            cursor.close();
            return list;
        } finally {
            closeDb();
        }
    }

    /**
     * Resolves the row through select with the same priority as save, then deletes it by id;
     * throws IOException when no row matches or nothing was deleted. The lookup runs before openDb
     * for the same reason as in save.
     */
    public void delete(String imagePath, String appThumbPath, String camThumbPath) throws IOException {
        Photo isPhoto = this.select(imagePath, appThumbPath, camThumbPath, null);
        if (isPhoto == null) {
            throw new IOException("DB delete is failed@" + imagePath
                    + ", " + appThumbPath
                    + ", " + camThumbPath);
        }
        int photoId = isPhoto.getPhotoId();

        try {
            openDb();
            // The id is written as quoted text; because the column has INTEGER affinity, SQLite
            // converts the literal to a number, so it still matches the numeric key.
            String wheres = COL_PHOTO_ID + " = '" + photoId + "'";
            long rowId = db.delete(TABLE_NAME_PHOTO, wheres, null);
            if (rowId <= 0) {
                throw new IOException("DB delete is failed@" + photoId);
            }
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * Deletes by the photo's id alone, so the Photo must carry an id read from this table, as
     * select and the list methods provide; its other fields are ignored.
     */
    public void delete(Photo photo) throws IOException {
        try {
            openDb();
            int photoId = photo.getPhotoId();

            String wheres = COL_PHOTO_ID + " = '" + photoId + "'";
            long rowId = db.delete(TABLE_NAME_PHOTO, wheres, null);
            if (rowId <= 0) {
                throw new IOException("DB delete is failed@" + photoId);
            }
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * True when select finds a row for any of the given keys, with the same priority and null
     * skipping.
     */
    public boolean check(String imagePath, String appThumbPath, String camThumbPath, String videoPath) {
        if (this.select(imagePath, appThumbPath, camThumbPath, videoPath) != null) {
            return true;
        }
        return false;
    }

    /**
     * Exact, case-sensitive match on the file name column; try-with-resources closes the cursor
     * before the outer finally ends the transaction.
     */
    public boolean check(String filename) {
        try {
            openDb();
            try (Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    COL_FILENAME + " = ?", new String[]{filename},
                    null, null, null)) {
                boolean check = false;
                if(cursor.moveToFirst()){
                    check = true;
                }

                return check;
            }
        } finally {
            closeDb();
        }
    }

    /**
     * Same existence test as check(filename), applied to the video file name column.
     */
    public boolean checkVideoFileName(String movieFileName) {
        try {
            openDb();
            try (Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    COL_VIDEO_FILENAME + " = ?", new String[]{movieFileName},
                    null, null, null)) {
                boolean check = false;
                if(cursor.moveToFirst()){
                    check = true;
                }

                return check;
            }
        } finally {
            closeDb();
        }
    }

    /**
     * Projection for every query. cursorToEntity finds columns by name, so the order here does not
     * matter, but each column it reads must be listed or getColumnIndex returns -1.
     */
    private static final String[] ALL_COLUMNS = {
            COL_PHOTO_ID,
            COL_IMAGE_FILEPATH,
            COL_APP_THUMB_FILENAME,
            COL_CAMERA_THUMB_FILENAME,
            COL_OBJECT_FORMAT,
            COL_OBJECT_COMPRESSED_SIZE,
            COL_CAPTURE_DATE,
            COL_FILENAME,
            COL_VIDEO_FILENAME,
            COL_VIDEO_PLAY_TIME,
            COL_SERIAL_NUMBER,
            COL_FAVORITE,
            COL_MODEL_NAME
    };

    /**
     * Copies the cursor's current row into a new Photo, so the caller must already have moved onto
     * a row. NULL integer columns read back as 0.
     */
    private Photo cursorToEntity(Cursor cursor) {
        int ci;

        ci = cursor.getColumnIndex(COL_PHOTO_ID);                   int photoId = cursor.getInt(ci);
        ci = cursor.getColumnIndex(COL_IMAGE_FILEPATH);             String imageFilePath = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_APP_THUMB_FILENAME);         String appThumbFileName = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_CAMERA_THUMB_FILENAME);      String cameraThumbFileName = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_OBJECT_FORMAT);              String objectFormat = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_OBJECT_COMPRESSED_SIZE);     long objectCompressedSize = cursor.getLong(ci);
        ci = cursor.getColumnIndex(COL_CAPTURE_DATE);

        // The capture date is stored in ISO 8601 format.
        Date captureDate = null;
        // An unparseable stored date is swallowed and leaves the capture date null instead of
        // failing the whole row.
        try {
            captureDate = iso8601DateFormat.parse(cursor.getString(ci));
        } catch (ParseException ignore) {
        }

        ci = cursor.getColumnIndex(COL_FILENAME);                   String fileName = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_VIDEO_FILENAME);             String videoFileName = cursor.getString(ci);
        ci = cursor.getColumnIndex(COL_VIDEO_PLAY_TIME);            int videoPlayTime = cursor.getInt(ci);
        ci = cursor.getColumnIndex(COL_SERIAL_NUMBER);              String serialNumber = cursor.getString(ci);
        // Only exactly 1 counts as favorite; 0, NULL (read as 0) or any other number give false.
        ci = cursor.getColumnIndex(COL_FAVORITE);                   boolean favorite = cursor.getInt(ci) == 1 ? true : false;
        ci = cursor.getColumnIndex(COL_MODEL_NAME);                 String modelName = cursor.getString(ci);

        // A fixed "0" is passed in the position between video play time and serial number; no
        // column feeds it.
        Photo photo = new Photo(photoId,
                imageFilePath,
                appThumbFileName,
                cameraThumbFileName,
                objectFormat,
                objectCompressedSize,
                captureDate,
                fileName,
                videoFileName,
                videoPlayTime,
                "0",
                serialNumber,
                favorite,
                modelName);
        return photo;
    }

    /**
     * Returns the row just before the given image in capture order: among rows with an image path,
     * the latest earlier capture date, or for an equal date the largest smaller id. Example:
     * current id 7 with same-date rows 3 and 5 gives 5; with no same-date rows, the row with the
     * greatest earlier date, highest id among ties. Returns null if the image is unknown or has no
     * predecessor.
     */
    public Photo selectOldPhoto(String imagePath) {
        Photo oldPhoto = null;
        Photo currentPhoto = this.select(imagePath, null, null, null);
        if (currentPhoto != null) {
            String captureDate = iso8601DateFormat.format(currentPhoto.getCaptureDate());
            try {
                openDb();
                // AND binds tighter than OR, so the clause reads "not null and (date < ? or (date
                // = ? and id < ?))". The id is bound as text, and abs on both sides turns the id
                // comparison into a numeric one.
                String wheres = COL_IMAGE_FILEPATH + " is not null and ";
                // older capture date than the current one
                wheres += "( " + COL_CAPTURE_DATE + " < ? ";
                // or the same capture date with a smaller id
                wheres += "or " + COL_CAPTURE_DATE + " = ? and abs( " + COL_PHOTO_ID + " ) < abs ( ? ) )";
                // limit the number of rows. => select 1 entry.
                // extract the most recent of the older ones.

                String[] params = {captureDate, captureDate, String.valueOf(currentPhoto.getPhotoId())};
                // Sorting by descending date, then descending id, with a limit of "1" picks the
                // nearest predecessor.
                Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params,
                        null, null,
                        COL_CAPTURE_DATE + " desc, " + COL_PHOTO_ID + " desc",
                        "1");
                if (cursor.moveToFirst()) {
                    oldPhoto = cursorToEntity(cursor);
                }
                cursor.close();
            } finally {
                closeDb();
            }
        }
        return oldPhoto;
    }

    /**
     * Steps backward one row at a time until the filter accepts a photo, returning null at the
     * oldest row. Each step re-runs select and a query by image path, so the cost grows with the
     * number of rejected rows.
     */
    public Photo selectOldPhoto(String imagePath, Filter filter) {
        Photo oldPhoto = selectOldPhoto(imagePath);
        if (oldPhoto == null) {
            return null;
        }
        while (!filter.matchFilter(oldPhoto)) {
            oldPhoto = selectOldPhoto(oldPhoto.getImageFilePath());
            if (oldPhoto == null) {
                return null;
            }
        }
        return oldPhoto;
    }

    /**
     * Mirror of selectOldPhoto: among rows with an image path, the earliest later capture date, or
     * for an equal date the smallest larger id. Example: current id 7 with same-date rows 9 and 12
     * gives 9.
     */
    public Photo selectNewPhoto(String imagePath) {
        Photo newPhoto = null;
        Photo currentPhoto = this.select(imagePath, null, null, null);
        if (currentPhoto != null) {
            String captureDate = iso8601DateFormat.format(currentPhoto.getCaptureDate());
            try {
                openDb();
                String wheres = COL_IMAGE_FILEPATH + " is not null and ";
                // newer capture date than the current one
                wheres += "( " + COL_CAPTURE_DATE + " > ? ";
                // or the same capture date with a larger id
                wheres += "or " + COL_CAPTURE_DATE + " = ? and abs( " + COL_PHOTO_ID + " ) > abs ( ? ) )";
                // limit the number of rows. => select 1 entry.
                // extract the earliest of the newer ones.
                String[] params = {captureDate, captureDate, String.valueOf(currentPhoto.getPhotoId())};
                // Sorting by ascending date, then ascending id, with a limit of "1" picks the
                // nearest successor.
                Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, wheres, params,
                        null, null,
                        COL_CAPTURE_DATE + " asc, " + COL_PHOTO_ID + " asc",
                        "1");
                if (cursor.moveToFirst()) {
                    newPhoto = cursorToEntity(cursor);
                }
                cursor.close();
            } finally {
                closeDb();
            }
        }
        return newPhoto;
    }

    /**
     * Steps forward until the filter accepts a photo, returning null past the newest row; each
     * rejected row costs another select and query.
     */
    public Photo selectNewPhoto(String imagePath, Filter filter) {
        Photo newPhoto = selectNewPhoto(imagePath);
        if (newPhoto == null) {
            return null;
        }
        while (!filter.matchFilter(newPhoto)) {
            newPhoto = selectNewPhoto(newPhoto.getImageFilePath());
            if (newPhoto == null) {
                return null;
            }
        }
        return newPhoto;
    }

    /**
     * Counts the same rows that selectPhotosInApp lists, using a count query with WHERE_IN_APP
     * instead of loading them.
     */
    public long numberOfPhotosInApp () {
        try {
            openDb();
            return DatabaseUtils.queryNumEntries(db, TABLE_NAME_PHOTO, WHERE_IN_APP, null);
        } finally {
            closeDb();
        }
    }

}
