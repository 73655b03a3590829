/*
 * Reply body whose results hold an Exif and an Xmp object, made Parcelable at both levels so the
 * whole tree can be passed between Android components. The outer writeToParcel writes results as
 * one nested Parcelable, and that object's own writeToParcel writes exif and then xmp. Reading
 * runs the same path through each CREATOR and protected Parcel constructor.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataResponseBody extends CommandsResponseBody implements Parcelable {
    private Results results;

    public Results getResults() {
        return results;
    }

    public void setResults(Results results) {
        this.results = results;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only results; a null results is recorded as null and read back as null.
        dest.writeParcelable(this.results, flags);
    }

    public MetadataResponseBody() {
    }

    protected MetadataResponseBody(Parcel in) {
        this.results = in.readParcelable(Results.class.getClassLoader());
    }

    public static final Creator<MetadataResponseBody> CREATOR = new Creator<MetadataResponseBody>() {
        @Override
        public MetadataResponseBody createFromParcel(Parcel source) {
            return new MetadataResponseBody(source);
        }

        @Override
        public MetadataResponseBody[] newArray(int size) {
            return new MetadataResponseBody[size];
        }
    };

    /**
     * Static nested class, so it can be created without an outer instance, as its CREATOR does.
     */
    public static class Results implements Parcelable {
        private Exif exif;
        private Xmp xmp;

        public Exif getExif() {
            return exif;
        }

        public void setExif(Exif exif) {
            this.exif = exif;
        }

        public Xmp getXmp() {
            return xmp;
        }

        public void setXmp(Xmp xmp) {
            this.xmp = xmp;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // exif is written before xmp, and the Parcel constructor below must read them in that
            // same order.
            dest.writeParcelable(this.exif, flags);
            dest.writeParcelable(this.xmp, flags);
        }

        public Results() {
        }

        protected Results(Parcel in) {
            // Each nested read gets its own type's class loader, so readParcelable can resolve
            // Exif and Xmp.
            this.exif = in.readParcelable(Exif.class.getClassLoader());
            this.xmp = in.readParcelable(Xmp.class.getClassLoader());
        }

        public static final Creator<Results> CREATOR = new Creator<Results>() {
            @Override
            public Results createFromParcel(Parcel source) {
                return new Results(source);
            }

            @Override
            public Results[] newArray(int size) {
                return new Results[size];
            }
        };
    }
}
