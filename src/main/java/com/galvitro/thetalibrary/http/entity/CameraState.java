/*
 * Holds one snapshot of camera status, made of a fingerprint string, a State and an Options
 * object, built from a StateResponseBody plus separately supplied Options. checkCameraStatus
 * compares this snapshot with a newer one and reports the first difference it finds as a
 * ChangedStatus. update then folds the newer snapshot into this one in place. The object can cross
 * process boundaries as a Parcelable, and writeToParcel, the Parcel constructor and readFromParcel
 * all use the same field order.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * カメラ状態
 */
public class CameraState implements Parcelable {
    /**
     * カメラ状態変更状況
     */
    public enum ChangedStatus {
        /**
         * 変更なし
         */
        NO_CHANGED,
        /**
         * セッションIDが変更
         */
        CHANGE_SESSION_ID,
        /**
         * バッテリー残量が変更
         */
        CHANGE_BATTERY_LEVEL,
        /**
         * 撮影状態が変更
         */
        CHANGE_CAPTURE_STATUS,
        /**
         * 録画時間が変更
         */
        CHANGE_RECORDED_TIME,
        /**
         * 残録画時間が変更
         */
        CHANGE_RECORDABLE_TIME,
        /**
         * 撮影枚数が変更
         */
        CHANGE_CAPTURED_PICTURES,
        /**
         * 最新ファイルURIが変更
         */
        CHANGE_LATEST_FILE_URI,
        /**
         * バッテリー状態が変更
         */
        CHANGE_BATTERY_STATE,
        /**
         * 合成撮影の経過時間が変更
         */
        CHANGE_COMPOSITE_SHOOTING_ELAPSED_TIME,

        /**
         * 撮影モードが変更
         */
        CHANGE_CAPTURE_MODE,
        ;
    }

    private static final long serialVersionUID = -7329057529870397269L;

    /**
     * カメラ状態のfingerprint
     */
    private String fingerprint;
    /**
     * カメラ状態
     */
    private State state;
    /**
     * カメラ定数パラメータ
     */
    private Options options;

    /**
     * カメラ状態のfingerprintを返します
     */
    public String getFingerprint() {
        return fingerprint;
    }

    /**
     * カメラ状態を設定します
     */
    public void setState(State state) {
        this.state = state;
    }
    /**
     * カメラ状態を取得します
     */
    public State getState() {
        return this.state;
    }

    /**
     * カメラ定数パラメータを取得します
     */
    public Options getOptions() {
        return this.options;
    }

    /**
     * カメラ状態を生成します
     */
    public CameraState(StateResponseBody stateResponseBody, Options options){
        // Fingerprint and state come from the response body, but options are not part of it, so
        // the caller must supply them; stateResponseBody must be non-null.
        this.fingerprint = stateResponseBody.getFingerprint();
        this.state = stateResponseBody.getState();
        this.options = options;
    }

    /**
     * カメラ状態の変更状況を返します
     * @param cameraState カメラ状態
     * @return カメラ状態の変更状況
     */
    public ChangedStatus checkCameraStatus(CameraState cameraState){
        // Compares field by field in a fixed order and returns at the first difference, so only
        // one change is reported: if both battery level and captured pictures differ, the result
        // is CHANGE_BATTERY_LEVEL and the picture count change is not reported by this call.
        State state = cameraState.getState();
        Options options = cameraState.getOptions();
        // The fingerprint shortcut is skipped when this snapshot has no fingerprint, and the full
        // field comparison below then decides.
        if(this.fingerprint != null) {
            if(this.fingerprint.equals(cameraState.getFingerprint()) && this.options.equals(options.getCaptureMode())){
                return ChangedStatus.NO_CHANGED;
            }
        }

        // Session ID, capture status and latest file URI are compared only when this snapshot's
        // value is non-null, so a change from null to a value is not reported for them.
        if( this.state.getSessionId()!=null && !this.state.getSessionId().equals(state.getSessionId()) ){
            return ChangedStatus.CHANGE_SESSION_ID;
        }
        if( this.state.getBatteryLevel()!=state.getBatteryLevel() ){
            return ChangedStatus.CHANGE_BATTERY_LEVEL;
        }
        if( this.state.getCaptureStatus()!=null && !this.state.getCaptureStatus().equals(state.getCaptureStatus()) ){
            return ChangedStatus.CHANGE_CAPTURE_STATUS;
        }
        if( this.state.getRecordedTime()!=state.getRecordedTime() ){
            return ChangedStatus.CHANGE_RECORDED_TIME;
        }
        if( this.state.getRecordableTime()!=state.getRecordableTime() ){
            return ChangedStatus.CHANGE_RECORDABLE_TIME;
        }
        if( this.state.getCapturedPictures()!=state.getCapturedPictures() ){
            return ChangedStatus.CHANGE_CAPTURED_PICTURES;
        }
        if( this.state.getLatestFileUri()!=null && !this.state.getLatestFileUri().equals(state.getLatestFileUri()) ){
            return ChangedStatus.CHANGE_LATEST_FILE_URI;
        }
        if( !this.state.getBatteryState().equals(state.getBatteryState()) ){
            return ChangedStatus.CHANGE_BATTERY_STATE;
        }
        if( this.state.getCompositeShootingElapsedTime()!=state.getCompositeShootingElapsedTime() ){
            return ChangedStatus.CHANGE_COMPOSITE_SHOOTING_ELAPSED_TIME;
        }
        if( !this.options.getCaptureMode().equals(options.getCaptureMode())){
            return ChangedStatus.CHANGE_CAPTURE_MODE;
        }

        // Reached only when no checked field differs.
        return ChangedStatus.NO_CHANGED;
    }

    /**
     * カメラ状態を更新します
     * @param cameraState カメラ状態
     */
    public void update(CameraState cameraState) {
        // Only the fingerprint reference is replaced. State and options keep their existing
        // objects and are updated through their own update methods, so this snapshot must already
        // hold non-null state and options.
        this.fingerprint = cameraState.fingerprint;
        this.getState().update( cameraState.getState() );
        this.getOptions().update( cameraState.getOptions() );
    }
    public CameraState() {}

    /**
     * Refills an existing instance; the reads must stay in the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        fingerprint = source.readString();
        state = (State)source.readParcelable(State.class.getClassLoader());
        options = (Options)source.readParcelable(Options.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the layout read back by the Parcel constructor and readFromParcel.
        dest.writeString(this.fingerprint);
        dest.writeParcelable(this.state, flags);
        dest.writeParcelable(this.options, flags);
    }

    public static final Creator<CameraState> CREATOR = new Creator<CameraState>() {
        public CameraState createFromParcel(Parcel source) {
            return new CameraState(source);
        }

        public CameraState[] newArray(int size) {
            return new CameraState[size];
        }
    };

    protected CameraState(Parcel in) {
        fingerprint = in.readString();
        state = in.readParcelable(State.class.getClassLoader());
        options = in.readParcelable(Options.class.getClassLoader());
    }
}
