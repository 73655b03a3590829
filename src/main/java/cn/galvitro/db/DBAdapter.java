/*
 * Keeps one SQLite table of photo records and offers saving, lookup, search, deletion and
 * chronological navigation over it. Every public operation opens the database through the shared
 * helper, begins a transaction, and ends it and closes the helper in a finally block, using the
 * single db field as shared state. Lookups try several key columns in a fixed order and return the
 * first match. Capture dates are stored as ISO-8601 text, so ordering and neighbour searches
 * compare those strings.
 */
package cn.galvitro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.galvitro.entity.Filter;
import cn.galvitro.entity.Photo;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBAdapter {
    public static final String COL_APP_THUMB_FILENAME = "app_thumb_filename";
    public static final String COL_CAMERA_THUMB_FILENAME = "camera_thumb_filename";
    public static final String COL_CAPTURE_DATE = "capture_date";
    public static final String COL_FAVORITE = "favorite";
    public static final String COL_FILENAME = "filename";
    public static final String COL_IMAGE_FILEPATH = "image_filepath";
    public static final String COL_OBJECT_COMPRESSED_SIZE = "object_compressed_size";
    public static final String COL_OBJECT_FORMAT = "object_format";
    public static final String COL_PHOTO_ID = "photo_id";
    public static final String COL_SERIAL_NUMBER = "serial_number";
    public static final String COL_VIDEO_FILENAME = "video_filename";
    public static final String COL_VIDEO_PLAY_TIME = "video_play_time";
    /**
     * Passed to the helper; raising it triggers onUpgrade, which only knows the step from 1 to 2.
     */
    private static final int DB_VERSION = 2;
    public static final String TABLE_NAME_PHOTO = "photo";
    /**
     * A row counts as stored in the app exactly when its image path is set; the listing, counting
     * and neighbour queries all filter on this.
     */
    private static final String WHERE_IN_APP = COL_IMAGE_FILEPATH + " is not null";
    /**
     * Used both to write and to parse capture_date, so stored text round-trips through the same
     * pattern. Because it is one static instance, the same formatter object serves every adapter
     * and call.
     */
    private static final SimpleDateFormat iso8601DateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    /**
     * Every query selects these columns, which lets cursorToEntity look each one up by name
     * without checking for a missing index.
     */
    private static final String[] ALL_COLUMNS = {
            COL_PHOTO_ID, COL_IMAGE_FILEPATH, COL_APP_THUMB_FILENAME,
            COL_CAMERA_THUMB_FILENAME, COL_OBJECT_FORMAT, COL_OBJECT_COMPRESSED_SIZE,
            COL_CAPTURE_DATE, COL_FILENAME, COL_VIDEO_FILENAME, COL_VIDEO_PLAY_TIME,
            COL_SERIAL_NUMBER, COL_FAVORITE
    };

    /**
     * Opened by openDb and released by closeDb; it only holds a usable handle between that pair of
     * calls, so every method that touches it brackets its work with them.
     */
    private Context context;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context context) {
        this.context = context;
        // The table name is also passed as the database name, so the database file takes that
        // name.
        this.dbHelper = new DatabaseHelper(this.context, TABLE_NAME_PHOTO, DB_VERSION);
    }

    /**
     * Each call starts a new transaction that only closeDb ends; a method that writes must call
     * setTransactionSuccessful before closeDb, otherwise its changes are rolled back.
     */
    private void openDb() {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    private void closeDb() {
        // Nothing has been opened yet on this adapter, so there is no transaction to end.
        if (db == null) {
            return;
        }
        // The read methods never mark success, so their transaction is rolled back here, which
        // discards nothing because they made no changes.
        db.endTransaction();
        // Closing the helper closes the database, so the next operation must call openDb again.
        dbHelper.close();
    }

    /**
     * Photoインスタンスから、画像ファイル/360携帯用サムネイル/PCのフォルダにあるサムネイルのどれかをキーにして、 入力データをDBに保存する
     * 
     * @param photo 保存するPhotoインスタンス
     */
    public void save(Photo photo) throws IOException {
        // Every column except photo_id is filled from the Photo, so an update overwrites all
        // stored fields, including nulls.
        ContentValues initialize = new ContentValues(); // DBに入れる値
        String keyImageFilePath = photo.getImageFilePath();
        String keyAppThumbFileName = photo.getAppThumbFileName();
        String keyCameraThumbFileName = photo.getCameraThumbFileName();
        // 入力値準備
        initialize.put(COL_IMAGE_FILEPATH, keyImageFilePath);
        initialize.put(COL_APP_THUMB_FILENAME, keyAppThumbFileName);
        initialize.put(COL_CAMERA_THUMB_FILENAME, keyCameraThumbFileName);
        initialize.put(COL_OBJECT_FORMAT, photo.getObjectFormat());
        initialize.put(COL_OBJECT_COMPRESSED_SIZE, photo.getObjectCompressedSize());
        // Formatting happens before any database access; a Photo without a capture date fails
        // here, before the database is opened.
        initialize.put(COL_CAPTURE_DATE, iso8601DateFormat.format(photo.getCaptureDate()));
        initialize.put(COL_FILENAME, photo.getFileName());
        initialize.put(COL_VIDEO_FILENAME, photo.getVideoFileName());
        initialize.put(COL_VIDEO_PLAY_TIME, photo.getVideoPlayTime());
        initialize.put(COL_SERIAL_NUMBER, photo.getSerialNumber());
        // Stored through ContentValues as a boolean; cursorToEntity reads it back as an integer
        // and treats only 1 as true.
        initialize.put(COL_FAVORITE, photo.isFavorite());

        // 同じキーのデータがあるか調べる
        Photo searched = select(keyImageFilePath, keyAppThumbFileName, keyCameraThumbFileName, null);
        // The existing-row lookup above runs first and completes on its own, because select opens
        // and closes the helper itself; it matches camera thumb, then app thumb, then image path,
        // since no video key is given.
        try {
            openDb();
            if (searched == null) {
                // insert returns -1 when the row is rejected, for example when one of the three
                // UNIQUE key columns already holds the same value in a row the lookup did not
                // find.
                long result = db.insert(TABLE_NAME_PHOTO, null, initialize); // 無かった場合は入れる
                if (result < 0) {
                    throw new IOException("DB insert is failed@" +
                            keyImageFilePath + ", " + keyAppThumbFileName + ", "
                            + keyCameraThumbFileName);
                }
            } else {
                // Carrying the found id keeps the primary key unchanged while the other columns
                // are replaced.
                initialize.put(COL_PHOTO_ID, searched.getPhotoId());
                int keyPhotoId = searched.getPhotoId();
                // The row is addressed by its id, so whichever key matched, the update hits
                // exactly that one record.
                long result = db.update(TABLE_NAME_PHOTO, initialize,
                        COL_PHOTO_ID + " = ?", new String[] {
                                String.valueOf(searched.getPhotoId())
                        }); // 違う場合は更新
                if (result < 0) {
                    throw new IOException("DB update is failed@" +
                            keyPhotoId);
                }
            }
            // Reached only when no exception was thrown; otherwise closeDb rolls the insert or
            // update back.
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * 画像ファイル/360携帯用サムネイル/PCのフォルダにあるサムネイルのどれかをキーにして、Photoインスタンスを取り出す 与えられたキーが重複する場合は、上から順番に取り出す
     * 但し、画像ファイルパスに対しては、動画ファイルパスを優先する
     * 
     * @param keyImageFilePath 検索キーの画像ファイルパス
     * @param keyAppThumbFileName 検索キーの360携帯用サムネイル名
     * @param keyCameraThumbFileName 検索キーのPCのフォルダにあるサムネイル名
     * @param keyVideoFilePath 検索キーの動画ファイル名
     * @return 指定のデータが含まれているPhotoインスタンス
     */
    public Photo select(String keyImageFilePath, String keyAppThumbFileName,
            String keyCameraThumbFileName, String keyVideoFilePath) {
        // One cursor variable is reused by each stage, so the finally block only closes the last
        // one created.
        Cursor cursor = null;
        Photo hit = null;

        try {
            openDb();
            // 動画ファイルパスで取り出し
            if (keyVideoFilePath != null) { // 動画ファイルパスが入っていれば
                // Stage order is video file, camera thumb, app thumb, image path; the first stage
                // with a non-null key and a matching row decides the result, and later keys are
                // not consulted. For example, if the camera thumb matches row 3 and the image path
                // matches row 8, row 3 is returned.
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                        COL_VIDEO_FILENAME + " = ?", new String[] {
                                keyVideoFilePath
                        }, null, null,
                        null);
                // With duplicates, moveToFirst picks whatever row the query yields first, as no
                // ordering is given.
                hit = null; // ヒットしたPhotoインスタンス
                if (cursor.moveToFirst()) {
                    hit = cursorToEntity(cursor); // ヒットしていたら入れる
                }
                // A miss falls through to the next key; the unmatched cursor is replaced by the
                // next stage's query.
                if (hit != null) {
                    cursor.close(); // ヒットしていたら終了
                    return hit;
                }
            }

            // PCのフォルダにあるサムネイルで取り出し
            if (keyCameraThumbFileName != null) { // PCのフォルダにあるサムネイルが入っていれば
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                        COL_CAMERA_THUMB_FILENAME + " = ?", new String[] {
                                keyCameraThumbFileName
                        }, null, null, null);
                hit = null; // ヒットしたPhotoインスタンス
                if (cursor.moveToFirst()) {
                    hit = cursorToEntity(cursor); // ヒットしていたら入れる
                }
                if (hit != null) {
                    cursor.close(); // ヒットしていたら終了
                    return hit;
                }
            }

            // 360携帯用サムネイルで取り出し
            if (keyAppThumbFileName != null) { // 360携帯用サムネイルが入っていれば
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                        COL_APP_THUMB_FILENAME + " = ?", new String[] {
                                keyAppThumbFileName
                        }, null, null,
                        null);
                hit = null; // ヒットしたPhotoインスタンス
                if (cursor.moveToFirst()) {
                    hit = cursorToEntity(cursor); // ヒットしていたら入れる
                }
                if (hit != null) {
                    cursor.close(); // ヒットしていたら終了
                    return hit;
                }
            }

            // 画像ファイルパスでの取り出し
            if (keyImageFilePath != null) { // 画像ファイルパスが入っていれば
                cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                        COL_IMAGE_FILEPATH + " = ?", new String[] {
                                keyImageFilePath
                        }, null, null,
                        null);
                hit = null; // ヒットしたPhotoインスタンス
                if (cursor.moveToFirst()) {
                    hit = cursorToEntity(cursor); // ヒットしていたら入れる
                }
                if (hit != null) {
                    cursor.close(); // ヒットしていたら終了
                    return hit;
                }
            }

        } finally {
            // Runs on every exit, including the early returns, so a cursor already closed on a hit
            // is closed again here.
            if (cursor != null) {
                cursor.close();
            }
            closeDb();
        }

        // Reached when every key was null or none of the non-null keys matched a row.
        return null;
    }

    /**
     * 指定したカラムに対して、値をLIKE検索する
     * 
     * @param columnName カラム名
     * @param value 値
     * @return 与えられた条件に合うPhotoリスト
     */
    public List<Photo> like(String columnName, String value) {
        Cursor cursor = null;
        List<Photo> hitList = null;
        try {
            openDb();
            // The column name is placed directly into the SQL, so it must be one of the table's
            // columns; the value is wrapped in % so it matches anywhere in the text, e.g. "IMG"
            // finds "R0010_IMG.JPG".
            cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, columnName
                            + " like ?",
                    new String[] {
                            "%" + value + "%"
                    },
                    null, null,
                    null);
            // An empty result yields null rather than an empty list, so callers must check for
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                hitList = new ArrayList<Photo>();
            } else {
                // Returning here still runs the finally block, which closes the cursor and the
                // database.
                return null;
            }
            // The cursor already sits on the first row, so do-while adds it before advancing.
            do {
                hitList.add(cursorToEntity(cursor));
            } while (cursor.moveToNext());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDb();
        }
        return hitList;
    }

    /**
     * アプリ内に保存されている画像一覧を取り出す
     * 
     * @return アプリ内に保存されている画像一覧
     */
    public List<Photo> selectPhotosInApp() {
        try {
            openDb();
            List<Photo> photos = new ArrayList<Photo>();
            // No ordering is requested, so the list order is whatever SQLite returns.
            Cursor cr = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    WHERE_IN_APP, null, null, null, null);
            // moveToFirst and moveToNext report whether a row is available, so the variable is
            // really true while rows remain, despite its name.
            boolean isEof = cr.moveToFirst();
            while (isEof) {
                photos.add(cursorToEntity(cr));
                isEof = cr.moveToNext();
            }
            cr.close();
            return photos;
        } finally {
            closeDb();
        }
    }

    /**
     * アプリ内に保存されている半天球サムネイル付き画像一覧を取り出す
     * 
     * @return アプリ内に保存されている半天球サムネイル付き画像一覧
     */
    public List<Photo> selectCircleThumbInApp() {
        try {
            openDb();
            List<Photo> photos = new ArrayList<Photo>();
            // Keeps rows that have an image path but no app thumb, plus rows whose app thumb does
            // not match the pattern below; newest capture dates come first. Under LIKE each
            // underscore in the pattern matches any single character, and matching ignores ASCII
            // letter case.
            Cursor cr = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS, "("
                    + COL_APP_THUMB_FILENAME + " is null and "
                    + COL_IMAGE_FILEPATH + " is not null"
                    + ") or ("
                    + COL_APP_THUMB_FILENAME + " is not null and "
                    + COL_APP_THUMB_FILENAME + " not like ?" + ")",
                    new String[] {
                            "little_planet_thumbs_%"
                    }, null, null,
                    COL_CAPTURE_DATE + " desc");
            boolean isEof = cr.moveToFirst();
            while (isEof) {
                photos.add(cursorToEntity(cr));
                isEof = cr.moveToNext();
            }
            cr.close();
            return photos;
        } finally {
            closeDb();
        }
    }

    /**
     * 画像ファイル/360携帯用サムネイル/PCのフォルダにあるサムネイルのどれかをキーにして、 与えられたキーに対応するデータを消す
     * 
     * @param keyImageFilePath 検索キーの画像ファイルパス
     * @param keyAppThumbFileName 検索キーの360携帯用サムネイル名
     * @param keyCameraThumbFileName 検索キーのPCのフォルダにあるサムネイル名
     */
    public void delete(String keyImageFilePath, String keyAppThumbFileName,
            String keyCameraThumbFileName) throws IOException {
        // 取り出し
        Photo target = select(keyImageFilePath, keyAppThumbFileName,
                keyCameraThumbFileName, null);
        // A missing record is reported as a failure rather than ignored.
        if (target == null) {
            throw new IOException("DB delete is failed@" +
                    keyImageFilePath + ", " + keyAppThumbFileName
                    + ", " + keyCameraThumbFileName);
        }
        // 削除
        int targetPhotoId = target.getPhotoId();
        try {
            openDb();
            // The row found by select is deleted by its id; the id is a number, so the quoted
            // comparison still matches the integer column under SQLite's type affinity.
            long result = db.delete(TABLE_NAME_PHOTO, COL_PHOTO_ID + " = '"
                    + targetPhotoId + "'", null);
            // Zero rows deleted means the id no longer exists; throwing here skips
            // setTransactionSuccessful, so nothing is committed.
            if (result <= 0) {
                throw new IOException("DB delete is failed@" +
                        targetPhotoId);
            }
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * 指定されたオブジェクトを削除する
     * 
     * @param target 削除する対象
     */
    public void delete(Photo target) throws IOException {
        // Only the Photo's id is used, so the object must carry the id of a stored row, such as
        // one returned by select or a listing.
        try {
            openDb();
            // 削除
            int targetPhotoId = target.getPhotoId();
            long result = db.delete(TABLE_NAME_PHOTO, COL_PHOTO_ID + " = '"
                    + targetPhotoId + "'", null);
            if (result <= 0) {
                throw new IOException("DB delete is failed@" +
                        targetPhotoId);
            }
            db.setTransactionSuccessful();
        } finally {
            closeDb();
        }
    }

    /**
     * 画像ファイル/360携帯用サムネイル/PCサムネイル/動画ファイル のどれかをキーにして、指定したデータがDBに存在するかを調べる
     * 
     * @param keyImageFilePath 検索キーの画像ファイルパス
     * @param keyAppThumbFileName 検索キーの360携帯用サムネイル名
     * @param keyCameraThumbFileName 検索キーのPCのフォルダにあるサムネイル名
     * @param keyVideoFilePath 検索キーの動画ファイル名
     * @return 存在したらtrue
     */
    public boolean check(String keyImageFilePath, String keyAppThumbFileName,
            String keyCameraThumbFileName, String keyVideoFilePath) {
        // Uses the same key priority as select, so any single matching key makes this true.
        return select(keyImageFilePath, keyAppThumbFileName, keyCameraThumbFileName,
                keyVideoFilePath) != null;
    }

    /**
     * ファイル名をキーにして、指定したデータがDBに存在するかを調べる
     * 
     * @param keyFileName 検索キーのファイル名
     * @return 存在したらtrue
     */
    public boolean check(String keyFileName) {
        try {
            openDb();
            // The filename must match exactly; try-with-resources closes the cursor before the
            // outer finally closes the database.
            try (Cursor cursor = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    COL_FILENAME + " = ?", new String[] {
                            keyFileName
                    },
                    null, null,
                    null)) {
                if (cursor.moveToFirst()) {
                    return true;
                } else {
                    return false;
                }
            }
        } finally {
            closeDb();
        }
    }

    /**
     * 指定された名前のDBの一つのエントリからPhotoインスタンスを得る
     * 
     * @param cursor 指定された名前のテーブル
     * @return Photoインスタンス
     */
    private Photo cursorToEntity(Cursor cursor) {
        // Reads the current row only and does not move the cursor; callers position it first.
        int photoId = cursor.getInt(cursor.getColumnIndex(COL_PHOTO_ID));
        String imageFilePath = cursor.getString(cursor.getColumnIndex(COL_IMAGE_FILEPATH));
        String appThumbFileName = cursor
                .getString(cursor.getColumnIndex(COL_APP_THUMB_FILENAME));
        String cameraThumbFileName = cursor.getString(cursor
                .getColumnIndex(COL_CAMERA_THUMB_FILENAME));
        String objectFormat = cursor.getString(cursor.getColumnIndex(COL_OBJECT_FORMAT));
        long objectCompressedSize = cursor.getLong(cursor
                .getColumnIndex(COL_OBJECT_COMPRESSED_SIZE));
        // Stays null when the stored text does not parse, so a Photo can come back without a
        // capture date.
        Date captureDate = null; // 取得する撮影日
        try {
            // 撮影日時の読み込み
            captureDate = iso8601DateFormat.parse(cursor.getString(cursor
                    .getColumnIndex(COL_CAPTURE_DATE)));
        } catch (ParseException e) {
            // 日付抽出時の例外
        }
        String fileName = cursor.getString(cursor.getColumnIndex(COL_FILENAME));
        String videoFileName = cursor.getString(cursor.getColumnIndex(COL_VIDEO_FILENAME));
        int videoPlayTime = cursor.getInt(cursor.getColumnIndex(COL_VIDEO_PLAY_TIME));
        String serialNumber = cursor.getString(cursor.getColumnIndex(COL_SERIAL_NUMBER));
        boolean favorite = cursor.getInt(cursor.getColumnIndex(COL_FAVORITE)) == 1;
        // 新しいインスタンスを作成
        Photo photo = new Photo(photoId, imageFilePath,
                appThumbFileName, cameraThumbFileName, objectFormat,
                objectCompressedSize, captureDate, fileName, videoFileName,
                videoPlayTime, "0", serialNumber);
        // Favorite is not a constructor argument, so it is applied separately after construction.
        photo.setFavorite(favorite);
        return photo;
    }

    /**
     * 現在の画像ファイルパスのPhotoインスタンスから見て、1つ過去の画像ファイルパスと
     * PCのサムネイルパスを取り出す
     * 
     * @param currentImageFilePath 現在の画像ファイルパス
     * @return 1つ過去の画像ファイルパスとPCのサムネイルパスを持つPhotoインスタンス
     */
    public Photo selectOldPhoto(String currentImageFilePath) {
        // カレントインスタンスの取得
        Photo current = select(currentImageFilePath, null, null, null);
        // The current photo is found by image path only, so a path not stored in the table yields
        // null.
        if (current == null) {
            return null;
        }
        // The current date is formatted with the same pattern as stored values so the text
        // comparison in the query is consistent.
        String date = iso8601DateFormat.format(current.getCaptureDate());
        try {
            // 現在のインスタンスの前を検索
            openDb();
            Photo target = null;
            // Finds the in-app row that precedes the current one in (capture_date, photo_id) order
            // and returns at most one. For example, if ids 5, 7 and 9 share the current date and
            // the current id is 7, row 5 wins over any earlier date because of the descending
            // sort; if no earlier row exists, null is returned.
            Cursor cr = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    WHERE_IN_APP + " and "
                            + "( "
                            + COL_CAPTURE_DATE + " < ? "
                            + "or "
                            + COL_CAPTURE_DATE + " = ? and abs( " + COL_PHOTO_ID
                            + " ) < abs ( ? )"
                            + " )",
                    new String[] {
                            date, date, String.valueOf(current.getPhotoId())
                    },
                    null,
                    null,
                    COL_CAPTURE_DATE + " desc, " + COL_PHOTO_ID + " desc",
                    "1");
            // An empty result means the current photo is the oldest in-app photo.
            if (cr.moveToFirst()) {
                target = cursorToEntity(cr);
            }
            cr.close();
            return target;
        } finally {
            closeDb();
        }
    }

    /**
     * 現在の画像ファイルパスのPhotoインスタンスから見て、1つ過去の画像ファイルパスと
     * PCのサムネイルパスを取り出す
     * 条件のついた選択
     * 
     * @param currentImageFilePath 現在の画像ファイルパス
     * @param f 条件
     * @return 1つ過去の画像ファイルパスとPCのサムネイルパスを持つPhotoインスタンス
     */
    public Photo selectOldPhoto(String currentImageFilePath, Filter f) {
        // Steps back one photo at a time until the filter accepts one; each step runs a select and
        // a neighbour query, so a long run of rejected photos costs that many round trips.
        Photo current = selectOldPhoto(currentImageFilePath);
        if (current == null) {
            return null;
        }
        // Because neighbour results always have an image path, the loop can key the next step on
        // it; it stops with null once the oldest photo is passed.
        while (!f.matchFilter(current)) {
            current = selectOldPhoto(current.getImageFilePath());
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * 現在の画像ファイルパスのPhotoインスタンスから見て、1つ新しい画像ファイルパスと
     * PCのサムネイルパスを取り出す
     * 
     * @param currentImageFilePath 現在の画像ファイルパス
     * @return 1つ新しい画像ファイルパスとPCのサムネイルパスを持つPhotoインスタンス
     */
    public Photo selectNewPhoto(String currentImageFilePath) {
        // カレントインスタンスの取得
        Photo current = select(currentImageFilePath, null, null, null);
        // As for the older direction, a path not in the table yields null.
        if (current == null) {
            return null;
        }
        String date = iso8601DateFormat.format(current.getCaptureDate());
        try {
            // 現在のインスタンスの次を検索
            openDb();
            Photo target = null;
            // Mirror of the older-photo query: later date, or same date with a larger id, sorted
            // ascending so the nearest successor comes first. With ids 5, 7 and 9 sharing a date
            // and current id 7, row 9 is returned.
            Cursor cr = db.query(TABLE_NAME_PHOTO, ALL_COLUMNS,
                    WHERE_IN_APP + " and "
                            + "( "
                            + COL_CAPTURE_DATE + " > ? "
                            + "or "
                            + COL_CAPTURE_DATE + " = ? and abs( " + COL_PHOTO_ID
                            + " ) > abs ( ? )"
                            + " )",
                    new String[] {
                            date, date, String.valueOf(current.getPhotoId())
                    },
                    null,
                    null,
                    COL_CAPTURE_DATE + " asc, " + COL_PHOTO_ID + " asc",
                    "1");
            if (cr.moveToFirst()) {
                target = cursorToEntity(cr);
            }
            cr.close();
            return target;
        } finally {
            closeDb();
        }
    }

    /**
     * 現在の画像ファイルパスのPhotoインスタンスから見て、1つ新しい画像ファイルパスと
     * PCのサムネイルパスを取り出す
     * 条件のついた選択
     * 
     * @param currentImageFilePath 現在の画像ファイルパス
     * @param f 条件
     * @return 1つ新しい画像ファイルパスとPCのサムネイルパスを持つPhotoインスタンス
     */
    public Photo selectNewPhoto(String currentImageFilePath, Filter f) {
        // Walks forward one photo per step until the filter matches or the newest in-app photo is
        // passed, which gives null.
        Photo current = selectNewPhoto(currentImageFilePath);
        if (current == null) {
            return null;
        }
        while (!f.matchFilter(current)) {
            current = selectNewPhoto(current.getImageFilePath());
            if (current == null) {
                return null;
            }
        }
        return current;
    }

    /**
     * アプリ内に保存されている画像の枚数を取得する
     * 
     * @return アプリ内に保存されている画像の枚数
     */
    public long numberOfPhotosInApp() {
        try {
            openDb();
            // Counts only rows with an image path, matching what selectPhotosInApp returns.
            return DatabaseUtils.queryNumEntries(db, TABLE_NAME_PHOTO, WHERE_IN_APP, null);
        } finally {
            closeDb();
        }
    }

    /**
     * Creates the photo table on first use and adds the favorite column when moving an existing
     * version-1 database to version 2.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * The three key columns are UNIQUE, which SQLite applies only to non-null values, so many
         * rows may leave any of these columns empty. photo_id is assigned by AUTOINCREMENT on
         * insert.
         */
        private static final String CREATE_NEW_TABLE = "CREATE TABLE "
                + TABLE_NAME_PHOTO
                + " ("
                + COL_PHOTO_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
                + COL_IMAGE_FILEPATH + " TEXT UNIQUE, "
                + COL_APP_THUMB_FILENAME + " TEXT UNIQUE, "
                + COL_CAMERA_THUMB_FILENAME + " TEXT UNIQUE, "
                + COL_OBJECT_FORMAT + " TEXT, "
                + COL_OBJECT_COMPRESSED_SIZE + " INTEGER, "
                + COL_CAPTURE_DATE + " TEXT, "
                + COL_FILENAME + " TEXT, "
                + COL_VIDEO_FILENAME + " TEXT, "
                + COL_VIDEO_PLAY_TIME + " INTEGER, "
                + COL_SERIAL_NUMBER + " TEXT, "
                + COL_FAVORITE + " INTEGER DEFAULT 0"
                + ")";
        /**
         * Existing rows get favorite = 0 from the default, matching what onCreate gives new
         * databases.
         */
        private static final String ALTER_TABLE_ADD_FAVORITE = "ALTER TABLE "
                + TABLE_NAME_PHOTO
                + " ADD "
                + COL_FAVORITE
                + " INTEGER DEFAULT 0";

        public DatabaseHelper(Context context, String tableName, int version) {
            // The name argument becomes the database file name; no cursor factory is used.
            super(context, tableName, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_NEW_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from 1 to 2 is handled; any other version pair leaves the schema as it
            // is.
            if (oldVersion == 1 && newVersion == 2) {
                db.beginTransaction();
                db.execSQL(ALTER_TABLE_ADD_FAVORITE);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

    }

}
