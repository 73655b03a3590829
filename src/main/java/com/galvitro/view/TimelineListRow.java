/*
 * Models the rows a timeline list can hold as a closed set of nested subclasses of one abstract
 * type: a capture-date header holding a date string, an image entry holding file paths, video
 * metadata and a favorite flag, and an empty padding row. Callers fill rows through the setters,
 * and the adapter decides how to draw each row by its exact concrete class.
 */
package com.galvitro.view;

import cn.galvitro.R;

import java.io.File;

/**
 * One row of the timeline list
 */
public abstract class TimelineListRow {

    public static class CaptureDate extends TimelineListRow {
        private String captureDate;

        public CaptureDate() {
        }

        public void setCaptureDate( String captureDate ) {
            this.captureDate = captureDate;
        }

        public String getCaptureDate() {
            return captureDate;
        }
    }

    public static class Image extends TimelineListRow {
        private String filePath;
        /**
         * Length of the video in whole seconds; the adapter splits it into minutes and remaining
         * seconds for display.
         */
        private int videoPlayTime;
        private String objectFormat;
        private File imageFile;
        private String videoFilePath;
        private boolean favorite;

        public void setFilePath( String path ) {
            this.filePath = path;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setImageFile( File image ) {
            this.imageFile = image;
        }

        public File getImageFile() {
            return imageFile;
        }

        public void setVideoPlayTime( int videoPlayTime ) {
            this.videoPlayTime = videoPlayTime;
        }

        public int getVideoPlayTime() {
            return videoPlayTime;
        }

        public void setObjectFormat( String objectFormat ) {
            this.objectFormat = objectFormat;
        }

        public String getObjectFormat() {
            return objectFormat;
        }

        /**
         * Only the exact uppercase string MP4 counts as video, so a null or differently cased
         * format gives false.
         */
        public boolean isVideo() {
            return "MP4".equals( objectFormat );
        }

        public void setVideoFilePath( String videoFilePath ) {
            this.videoFilePath = videoFilePath;
        }

        public String getVideoFilePath() {
            return videoFilePath;
        }

        public boolean isFavorite() {
            return favorite;
        }

        public void setFavorite( boolean favorite ) {
            this.favorite = favorite;
        }

        /**
         * Picks the on or off white favorite drawable from the current flag, so the icon follows
         * each call to setFavorite.
         */
        public int getFavoriteIconId() {
            return isFavorite() ? R.drawable.timeline_btn_favorite_white_normal_on : R.drawable.timeline_btn_favorite_white_normal_off;
        }
    }

    /**
     * Just a padding
     */
    public static class Padding extends TimelineListRow {
    }
}
