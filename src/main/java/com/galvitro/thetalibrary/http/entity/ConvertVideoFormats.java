/*
 * Carries the parameters of a video conversion request as plain strings: the source file URL,
 * output size, projection, codec and top/bottom correction. Four nested enums each map a fixed
 * choice to its string form. The enum-taking constructor turns choices into strings, and each
 * getFromValue turns a string back into a choice. Instances are Parcelable and write and read the
 * five strings in one fixed order.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 動画フォーマット変換用 Entity Class
 */
public class ConvertVideoFormats extends Parameters implements Parcelable {

    /**
     * These are held as strings rather than enums, so the setters accept any value, including ones
     * that no enum maps back to.
     */
    private String fileUrl;
    private String size;
    private String projectionType;
    private String codec;

    private String topBottomCorrection;

    public ConvertVideoFormats(){ }

    public ConvertVideoFormats(String fileUrl,
                               MovieSize size,
                               ProjectionType projectionType,
                               Codec codec,
                               TopBottomCorrection topBottomCorrection){

        // Each enum argument is turned into its string through its getter, so passing null for
        // size, projectionType, codec or topBottomCorrection throws NullPointerException; fileUrl
        // may be null.
        this.fileUrl = fileUrl;
        this.size = size.getSize();
        this.projectionType = projectionType.getProjectionType();
        this.codec = codec.getCodec();
        this.topBottomCorrection = topBottomCorrection.getCorrection();
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(String projectionType) {
        this.projectionType = projectionType;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getTopBottomCorrection() {
        return topBottomCorrection;
    }

    public void setTopBottomCorrection(String topBottomCorrection) {
        this.topBottomCorrection = topBottomCorrection;
    }

    /**
     * Size strings are width x height, and both have a 2:1 ratio, e.g. 3840 / 1920 = 2.
     */
    public static final String MOVIE_SIZE_4K = "3840x1920";
    public static final String MOVIE_SIZE_2K = "1920x960";

    /**
     * 動画サイズ
     */
    public enum MovieSize{
        SIZE_4K(MOVIE_SIZE_4K),
        SIZE_2K(MOVIE_SIZE_2K);

        private String size;

        MovieSize(String size){
            this.size = size;
        }

        public String getSize(){
            return size;
        }

        /**
         * Linear scan with an exact, case-sensitive match: "1920x960" returns SIZE_2K, while
         * "1920X960", an unknown size or null returns null, so callers must handle null.
         */
        public static MovieSize getFromValue(String size){
            for(MovieSize obj : values()){
                if(obj.getSize().equals(size)){
                    return obj;
                }
            }
            return null;
        }
    }

    public static final String PROJECTION_TYPE_EQUIRECTANGULAR = "Equirectangular";
    public static final String PROJECTION_TYPE_DUAL_FISHEYE = "Dual-Fisheye";

    /**
     * 射影タイプ
     */
    public enum ProjectionType{
        EQUIRECTANGULAR(PROJECTION_TYPE_EQUIRECTANGULAR),
        DUAL_FISHEYE(PROJECTION_TYPE_DUAL_FISHEYE);

        private String projectionType;

        ProjectionType(String projectionType){
            this.projectionType = projectionType;
        }

        public String getProjectionType(){
            return projectionType;
        }

        /**
         * Same lookup rule as MovieSize: "Dual-Fisheye" gives DUAL_FISHEYE, while "dual-fisheye"
         * gives null.
         */
        public static ProjectionType getFromValue(String projectionType){
            for(ProjectionType obj : values()){
                if(obj.getProjectionType().equals(projectionType)){
                    return obj;
                }
            }
            return null;
        }
    }

    public static final String MOVIE_CODEC_H264 = "H.264/MPEG-4 AVC";
    public static final String MOVIE_CODEC_H265 = "H.265/HEVC";

    /**
     * コーデック
     */
    public enum Codec{
        H264(MOVIE_CODEC_H264),
        H265(MOVIE_CODEC_H265);

        private String codec;

        Codec(String codec){
            this.codec = codec;
        }

        public String getCodec(){
            return codec;
        }

        /**
         * Needs the full string, e.g. "H.265/HEVC"; "H.265" alone returns null.
         */
        public static Codec getFromValue(String codec){
            for(Codec obj : values()){
                if(obj.getCodec().equals(codec)){
                    return obj;
                }
            }
            return null;
        }
    }

    /**
     * Top/Bottomの乱れの補正
     */
    public static final String TOP_BOTTOM_CORRECTION_APPLY = "Apply";
    public static final String TOP_BOTTOM_CORRECTION_DISAPPLY = "Disapply";

    /**
     * Top/Bottom
     */
    public enum TopBottomCorrection{
        APPLY(TOP_BOTTOM_CORRECTION_APPLY),
        DISAPPLY(TOP_BOTTOM_CORRECTION_DISAPPLY);

        private String correction;

        TopBottomCorrection(String correction){
            this.correction = correction;
        }

        public String getCorrection(){
            return correction;
        }

        /**
         * Returns APPLY or DISAPPLY on an exact match, otherwise null.
         */
        public static TopBottomCorrection getFromValue(String correction){
            for(TopBottomCorrection obj : values()){
                if(obj.getCorrection().equals(correction)){
                    return obj;
                }
            }
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads back; changing one side
        // without the other shifts every field.
        dest.writeString(this.fileUrl);
        dest.writeString(this.size);
        dest.writeString(this.projectionType);
        dest.writeString(this.codec);
        dest.writeString(this.topBottomCorrection);
    }

    public static final Parcelable.Creator<ConvertVideoFormats> CREATOR = new Parcelable.Creator<ConvertVideoFormats>() {
        public ConvertVideoFormats createFromParcel(Parcel source) {
            return new ConvertVideoFormats(source);
        }

        public ConvertVideoFormats[] newArray(int size) {
            return new ConvertVideoFormats[size];
        }
    };

    protected ConvertVideoFormats(Parcel in) {
        this.fileUrl = in.readString();
        this.size = in.readString();
        this.projectionType = in.readString();
        this.codec = in.readString();
        this.topBottomCorrection = in.readString();
    }
}
