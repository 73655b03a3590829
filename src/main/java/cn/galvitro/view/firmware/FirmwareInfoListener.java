/*
 * Receives the outcome of fetching firmware update information: the list of FirmwareUpdateInfo on
 * success, or a bare error or cancel signal.
 */
package cn.galvitro.view.firmware;

import cn.galvitro.api.entity.FirmwareUpdateInfo;

import java.util.ArrayList;

public interface FirmwareInfoListener {
    void onComplete(ArrayList<FirmwareUpdateInfo> firmwareUpdateInfoList);
    void onError();
    void onCancel();
}
