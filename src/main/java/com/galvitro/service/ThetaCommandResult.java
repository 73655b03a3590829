/*
 * Result codes for a camera command, made Parcelable so they can travel in intents and bundles.
 * Only the ordinal is written, so the order of the constants is the parcel format.
 */
package com.galvitro.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * THETA撮影コマンドを実行した結果の種別
 */
public enum ThetaCommandResult implements Parcelable {
    /** 成功した */
    SUCCESS,
    // 成功したインターバル撮影
    SUCCESS_INTERVAL,
    /** キャンセルした */
    CANCEL,
    /** THETAのWi-Fiに接続されていない */
    FAIL_CAMERA_DISCONNECTED,
    /** THETAの容量が不足している */
    FAIL_STORE_FULL,
    /** THETAのファイル保存に失敗した */
    FAIL_SAVE_IMAGE,
    /** THETAが操作を受け付けない状態にある */
    FAIL_DEVICE_BUSY,
    /** THETAの状態が操作に適さない（アプリの状態管理と差異がある場合に出る） */
    FAIL_ILLEGAL_STATE,
    /** THETAのモードがアプリから見て想定外になっている */
    FAIL_MODE_MISMATCH,
    /** publicCommon/getオプション項目は範囲外 */
    FAIL_INVALID_PARAMETER,
    /** 成功した合成処理 */
    SUCCESS_COMPOSITE,
    // 成功したセルフタイマー撮影
    SUCCESS_SELFTIMER,
    /** BLE接続のカメラでエラーが発生した */
    FAIL_BLE_CAMERA_ERROR;

    /**
     * The parcel holds nothing but the position, so inserting or reordering constants changes
     * which constant a given stored number maps to.
     */
    public void writeToParcel(Parcel out, int flag) {
        // ordinalは0始まりで宣言順に割り当てられる
        out.writeInt(this.ordinal());
    }

    public static final Creator<ThetaCommandResult> CREATOR = new Creator<ThetaCommandResult>() {
        public ThetaCommandResult createFromParcel(Parcel in) {
            // An integer outside 0 to 12 (there are thirteen constants) makes the array lookup
            // throw ArrayIndexOutOfBoundsException.
            return ThetaCommandResult.values()[in.readInt()];
        }

        public ThetaCommandResult[] newArray(int size) {
            return new ThetaCommandResult[size];
        }
    };

    public int describeContents() {
        return 0;
    }
}
