/*
 * Holds the firmware releases for one model, treating the first list element as the latest,
 * together with file sizes for full, diff and download transfers. Lookup methods find a release by
 * file-name or version substring. getFromFileName also stamps the found release with the name, the
 * matching size and an update type. checkUpdateType and isLatestVersion compare revisions against
 * the first element.
 */
package com.galvitro.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvitro.entity.CameraFirmVersion;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

public class FirmwareUpdateInfo implements Parcelable {
    public enum FirmUpType {
        FULL, DIFF, LATEST, CANNOT
    }
    /**
     * The no-argument constructor leaves this null, and every method reading it assumes it is set;
     * an empty list makes get(0) throw IndexOutOfBoundsException.
     */
    private List<Firmware> Firmwares;

    public static final String THETA_SC2_FOR_BUSINESS_FIRM_AFFIX = "bx1";

    private String modelName;
    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public Firmware getLatestFirmInfo() {
        return Firmwares.get(0);
    }

    /**
     * The X in the input pattern accepts an ISO 8601 zone such as Z or +09, and the output is
     * rendered in the device's default zone. With addTime false, the result is the yyyy/MM/dd form
     * in parentheses after a leading space. Any failure, such as a null date or a missing list, is
     * logged and yields an empty string.
     */
    public String getLatestReleaseDate(boolean addTime){
        String result = "";
        try {
            String target = getLatestFirmInfo().getDate();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssX");
            SimpleDateFormat dateformat2;
            if (addTime) {
                dateformat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else{
                dateformat2 = new SimpleDateFormat(" (yyyy/MM/dd)");
            }
            // requireNonNull turns a null parse result into an exception that the catch below
            // absorbs.
            result = dateformat2.format(Objects.requireNonNull(dateformat.parse(target)));
        }catch (Exception e){
            Timber.e(e);
        }

        return result;
    }

    private int fullFirmFileSize;

    public int getFullFirmFileSize() {
        return fullFirmFileSize;
    }

    public void setFullFirmFileSize(int fullFirmFileSize) {
        this.fullFirmFileSize = fullFirmFileSize;
    }

    private int diffFirmFileSize;

    public int getDiffFirmFileSize() {
        return diffFirmFileSize;
    }

    public void setDiffFirmFileSize(int diffFirmFileSize) {
        this.diffFirmFileSize = diffFirmFileSize;
    }

    private int downloadFirmFileSize;

    public int getDownloadFirmFileSize() {
        return downloadFirmFileSize;
    }

    public void setDownloadFirmFileSize(int downloadFirmFileSize) {
        this.downloadFirmFileSize = downloadFirmFileSize;
    }

    /**
     * Changes the entries it visits: each one gets its fileName overwritten before the check, even
     * when it does not match. The first match also gets fullFirmFileSize or diffFirmFileSize and
     * FULL or DIFF. Within one entry the full path wins over the patch path, and the method
     * returns null when no entry matches.
     */
    public Firmware getFromFileName(String fileName) {
        for(Firmware firmware : Firmwares) {
            firmware.setFileName(fileName);
            if(firmware.getFilePath().contains(fileName)) {
                firmware.setFileSize(fullFirmFileSize);
                firmware.setUpdateType(FirmUpType.FULL);
                return firmware;
            } else if(firmware.getPatchFilePath() != null && firmware.getPatchFilePath().contains(fileName)) {
                firmware.setFileSize(diffFirmFileSize);
                firmware.setUpdateType(FirmUpType.DIFF);
                return firmware;
            }
        }
        return null;
    }

    /**
     * Returns the first entry whose version contains firmVersion as a substring, so list order
     * decides between candidates; for example, "1.2" also matches "1.20".
     */
    public Firmware getFromVersion(String firmVersion) {
        for(Firmware firmware : Firmwares) {
            if(firmware.getVersion().contains(firmVersion)) {
                return firmware;
            }
        }
        return null;
    }

    public Firmware getFromCameraFirmVersion(CameraFirmVersion cameraFirmVersion) {
        for(Firmware firmware : Firmwares) {
            if(firmware.getVersion().contains(cameraFirmVersion.getFirmwareVersion())) {
                return firmware;
            }
        }
        return null;
    }

    /**
     * The gap is the first entry's revision minus camaraFirm's. A gap of 0 gives LATEST, 1 gives
     * FULL or DIFF depending on canOnlyGetFullFirm, and more than 1 gives FULL. A negative gap
     * also gives LATEST. For example, latest 10 against camera 8 gives FULL. Unlike
     * Firmware.checkFirmUpType, the latest entry's update type is not consulted and CANNOT is
     * never returned.
     */
    public FirmUpType checkUpdateType(Firmware camaraFirm, CameraFirmVersion cameraFirmVersion) {
        if(Firmwares.get(0).getRevision() - camaraFirm.getRevision() == 0) {
            return FirmUpType.LATEST;
        } else if (Firmwares.get(0).getRevision() - camaraFirm.getRevision() == 1) {
            if(cameraFirmVersion.canOnlyGetFullFirm()) {
                return FirmUpType.FULL;
            } else {
                return FirmUpType.DIFF;
            }
        } else if (Firmwares.get(0).getRevision() - camaraFirm.getRevision() > 1) {
            return FirmUpType.FULL;
        } else {
            return FirmUpType.LATEST;
        }
    }

    /**
     * A camera revision above the first entry's returns false here, although checkUpdateType calls
     * that LATEST.
     */
    public boolean isLatestVersion(Firmware camaraFirm) {
        if (camaraFirm == null) return false;

        return Firmwares.get(0).getRevision() - camaraFirm.getRevision() == 0;
    }

    public FirmwareUpdateInfo() {
    }

    /**
     * The list, modelName and the three file sizes are parcelled.
     */
    protected FirmwareUpdateInfo(Parcel in) {
        // readList fills an existing list, so the list must be created first; the reads below must
        // mirror the write order in writeToParcel.
        Firmwares = new ArrayList<>();
        in.readList(Firmwares, Firmware.class.getClassLoader());
        modelName = in.readString();
        fullFirmFileSize = in.readInt();
        diffFirmFileSize = in.readInt();
        downloadFirmFileSize = in.readInt();
    }

    public static final Creator<FirmwareUpdateInfo> CREATOR = new Creator<FirmwareUpdateInfo>() {
        @Override
        public FirmwareUpdateInfo createFromParcel(Parcel in) {
            return new FirmwareUpdateInfo(in);
        }

        @Override
        public FirmwareUpdateInfo[] newArray(int size) {
            return new FirmwareUpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each Firmware element is written through its own Parcelable methods, so Firmware's field
        // order governs the nested data.
        dest.writeList(Firmwares);
        dest.writeString(modelName);
        dest.writeInt(fullFirmFileSize);
        dest.writeInt(diffFirmFileSize);
        dest.writeInt(downloadFirmFileSize);
    }
}
