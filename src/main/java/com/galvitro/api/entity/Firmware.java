/*
 * Describes one firmware release as read by Gson: full and patch file paths, date, revision and
 * version string, plus a file name, size and update type set locally. checkFirmUpType decides how
 * a camera's firmware can reach a given release, either from revisions or from a file name. It
 * travels between Android components as a Parcelable. The parcel carries the paths, revision,
 * version, file name and update type, but not the date or the file size.
 */
package com.galvitro.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.galvitro.entity.CameraFirmVersion;

import java.io.File;

public class Firmware implements Parcelable {

    @SerializedName("filePath")
    private String filePath = "";

    @SerializedName("patchFilePath")
    private String patchFilePath = "";

    @SerializedName("date")
    private String date = "";

    @SerializedName("revision")
    private int revision = 0;

    @SerializedName("version")
    private String version = "";

    /**
     * These three fields have no SerializedName and are filled in after parsing, for example by
     * FirmwareUpdateInfo.getFromFileName.
     */
    private String fileName;
    private FirmwareUpdateInfo.FirmUpType updateType;
    private int fileSize;

    public Firmware() {
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setPatchFilePath(String patchFilePath) {
        this.patchFilePath = patchFilePath;
    }

    public String getPatchFilePath() {
        return patchFilePath;
    }

    public String getDate() {
        return date;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public int getRevision() {
        return revision;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public FirmwareUpdateInfo.FirmUpType getUpdateType() {
        return updateType;
    }

    public void setUpdateType(FirmwareUpdateInfo.FirmUpType updateType) {
        this.updateType = updateType;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Compares this object's revision with latestFirm's. An equal or higher own revision gives
     * LATEST. A gap of exactly one gives DIFF only when latestFirm is marked DIFF and
     * purchasedFirm allows it, otherwise FULL. A larger gap needs latestFirm marked FULL. For
     * example, own revision 5 against latest 6 marked DIFF with canOnlyGetFullFirm false gives
     * DIFF, while against latest 8 marked DIFF it gives CANNOT.
     */
    public FirmwareUpdateInfo.FirmUpType checkFirmUpType(Firmware latestFirm, CameraFirmVersion purchasedFirm) {
        if(getRevision() >= latestFirm.getRevision()) {
            return FirmwareUpdateInfo.FirmUpType.LATEST;
        } else {
            if(latestFirm.getRevision() - getRevision() == 1) {
                if(latestFirm.getUpdateType() == FirmwareUpdateInfo.FirmUpType.DIFF) {
                    /* 修了前のファームはDiff取得できないので、full取得するしかない */
                    if(purchasedFirm.canOnlyGetFullFirm()) {
                        return FirmwareUpdateInfo.FirmUpType.FULL;
                    } else {
                        return FirmwareUpdateInfo.FirmUpType.DIFF;
                    }
                } else if (latestFirm.getUpdateType() == FirmwareUpdateInfo.FirmUpType.FULL) {
                    return FirmwareUpdateInfo.FirmUpType.FULL;
                }
            } else {
                // With a gap of two or more, only a latest release marked FULL qualifies; for
                // example, 5 to 7 with latest marked FULL gives FULL.
                if(latestFirm.getUpdateType() == FirmwareUpdateInfo.FirmUpType.FULL) {
                    return FirmwareUpdateInfo.FirmUpType.FULL;
                }
            }
        }
        // Reached when latestFirm's type fits none of the branches, including a null updateType or
        // a gap of one with latest marked LATEST.
        return FirmwareUpdateInfo.FirmUpType.CANNOT;
    }

    /**
     * Classifies a camera-side file by whether its name appears as a substring of the full path
     * (FULL) or the patch path (DIFF). The full path is checked first, so a name found in both
     * yields FULL.
     */
    public FirmwareUpdateInfo.FirmUpType checkFirmUpType(File cameraFirmFile) {
        if(getFilePath().contains(cameraFirmFile.getName())) {
            return FirmwareUpdateInfo.FirmUpType.FULL;
        } else if(getPatchFilePath().contains(cameraFirmFile.getName())) {
            return FirmwareUpdateInfo.FirmUpType.DIFF;
        } else {
            return FirmwareUpdateInfo.FirmUpType.CANNOT;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing either order
     * without the other corrupts unparcelling; date keeps its field initializer and fileSize is 0
     * after unparcelling.
     */
    protected Firmware(Parcel in) {
        filePath = in.readString();
        patchFilePath = in.readString();
        revision = in.readInt();
        version = in.readString();
        fileName = in.readString();
        int tmpUpdateType = in.readInt();
        // A value of -1 marks a null type, and any other value indexes FirmUpType.values(), so
        // reordering the enum constants changes what parcelled ordinals mean.
        updateType = tmpUpdateType == -1 ? null : FirmwareUpdateInfo.FirmUpType.values()[tmpUpdateType];
    }

    public static final Creator<Firmware> CREATOR = new Creator<Firmware>() {
        @Override
        public Firmware createFromParcel(Parcel in) {
            return new Firmware(in);
        }

        @Override
        public Firmware[] newArray(int size) {
            return new Firmware[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(patchFilePath);
        dest.writeInt(revision);
        dest.writeString(version);
        dest.writeString(fileName);
        dest.writeInt(updateType == null ? -1 : updateType.ordinal());
    }
}
