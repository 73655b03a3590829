package com.galvitro.view.firmware;

import com.galvitro.api.entity.FirmwareUpdateInfo;

import java.util.ArrayList;

/**
 * Listener which receives the result of a firmware information get.
 *
 */
public interface FirmwareInfoListener {
    /**
     * The list holds one entry per firmware whose information was fetched.
     */
    void onComplete(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList);

    void onCancel();

    void onError();
}
