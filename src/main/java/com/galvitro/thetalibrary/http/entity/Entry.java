/*
 * Describes one file stored on the camera: its name, access URI, size, timestamp, location,
 * projection, dimensions and recording time. Gson fills it from JSON, and several fields accept
 * more than one key name. getFileFormat derives the format from the extension of the file name.
 */
package com.galvitro.thetalibrary.http.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * カメラ上に格納されたファイルの情報
 */
public class Entry {

    /**
     * イメージファイルのフォーマットを表す
     */
    public static final String FILE_FORMAT_IMAGE = "JPG";
    /**
     * ムービーファイルのフォーマットを表す
     */
    public static final String FILE_FORMAT_MOVIE = "MP4";
    /**
     * RAWイメージファイルのフォーマットを表す
     */
    public static final String FILE_FORMAT_RAW = "DNG";
    /**
     * イメージファイル形式、ムービーファイル形式、RAWファイル形式以外のフォーマットを表す
     */
    public static final String FILE_FORMAT_OTHER = "other";

    private String name;

    /**
     * When Gson deserializes, the URI is read from any of the keys _uri, uri or fileUrl;
     * serialization writes it as _uri.
     */
    @SerializedName(value="_uri",
            alternate={"uri","fileUrl"})
    private String _uri;

    private long size;

    /**
     * Accepts the keys _dateTime, dateTime or dateTimeZone when deserialized by Gson.
     */
    @SerializedName(value = "_dateTime",
            alternate = {"dateTime", "dateTimeZone"})
    private Date _dateTime;

    /**
     * Boxed so that a missing location stays null rather than becoming 0.
     */
    private Float lat;
    private Float lng;

    private String _projectionType;

    private int width;
    private int height;

    /**
     * Boxed and nullable, and accepts the keys recordTime_, recordTime or _recordTime.
     */
    @SerializedName(value = "recordTime_",
            alternate = {"recordTime","_recordTime"})
    private Integer recordTime_;

    /**
     * ファイルの日時を返します
     * @return ファイルの日時
     */
    public Date getDateTime() {
        return _dateTime;
    }

    public void setDateTime(Date dateTime) {
        this._dateTime = dateTime;
    }

    /**
     * 地理的なLatitude座標を返します
     * @return 地理的Latitude座標
     */
    public Float getLat() {
        return lat;
    }

    public void setLat(Float lat) {
        this.lat = lat;
    }

    /**
     * 地理的なLongitude座標を返します
     * @return 地理的Longitude座標
     */
    public Float getLng() {
        return lng;
    }

    public void setLng(Float lng) {
        this.lng = lng;
    }

    /**
     * ファイルの射影形式を返します
     * @return 射影形式
     */
    public String getProjectionType() {
        return _projectionType;
    }

    public void setProjectionType(String projectionType) {
        this._projectionType = projectionType;
    }

    /**
     * イメージの幅を表します
     * @return イメージの幅
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * イメージの高さを表します
     * @return イメージの高さ
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 動画ファイルの記録時間を表します
     */
    public Integer getRecordTime() {
        return recordTime_;
    }

    public void setRecordTime(Integer recordTime_) {
        this.recordTime_ = recordTime_;
    }

    /**
     * ファイル名を返します
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * ファイルアクセスURLを返します
     */
    public String getUri() {
        return _uri;
    }

    public void setUri(String uri) {
        this._uri = uri;
    }

    /**
     * ファイルサイズを返します
     * @return ファイルサイズ
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * ファイル形式を返します
     */
    public String getFileFormat(){
        // The result is the extension exactly as written, so it equals FILE_FORMAT_IMAGE,
        // FILE_FORMAT_MOVIE or FILE_FORMAT_RAW only when the case matches: "a.jpg" yields "jpg",
        // not "JPG".
        return getSuffix();
    }

    /**
     * ファイル名の拡張子をファイル形式として取得
     * @return ファイル形式
     */
    private String getSuffix(){
        // Uses the last dot: "R0010001.JPG" gives "JPG", "clip.v2.MP4" gives "MP4", "name." gives
        // an empty string, and a name with no dot gives "other"; name must be non-null.
        int idx = name.lastIndexOf(".");
        return idx != -1 ? name.substring(idx+1) : FILE_FORMAT_OTHER;
    }

    public Entry(String name,
                 String uri,
                 long size,
                 Float lat,
                 Float lng,
                 String projectionType,
                 int width,
                 int height,
                 Integer recordTime_){
        // The constructor does not set the date, which stays null until setDateTime or Gson fills
        // it.
        this.name = name;
        this._uri = uri;
        this.size = size;
        this.lat = lat;
        this.lng = lng;
        this._projectionType = projectionType;
        this.width = width;
        this.height = height;
        this.recordTime_ = recordTime_;
    }
}
