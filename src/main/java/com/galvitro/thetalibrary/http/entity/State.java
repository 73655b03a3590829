/*
 * Models a camera state snapshot, filled by Gson from JSON and passed between Android components
 * as a Parcel. update copies another snapshot into this one in place, so every holder of the same
 * object sees the new values, while cameraPower keeps its old value. writeToParcel and the Parcel
 * constructor share one field order, which differs from the declaration order. getCapturedPictures
 * is the one getter that alters a value on the way out, turning null into 0.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * State
 */
public class State implements Parcelable {
    private String sessionId;
    private int cameraPower;
    private float batteryLevel;
    private String _captureStatus;
    private int _recordedTime;
    private int _recordableTime;
    /**
     * Boxed so that a missing count can stay null. The getter reports it as 0, while the Parcel
     * round trip keeps the null.
     */
    private Integer _capturedPictures;
    /**
     * Gson reads this value from any of the three listed keys and writes it back only under
     * latestFileUri.
     */
    @SerializedName(value = "latestFileUri", alternate = {"_latestFileUri", "_latestFileUrl"})
    private String latestFileUri;
    private String _batteryState;
    private String[] _cameraError;
    private int _compositeShootingElapsedTime;
    private boolean _pluginRunning;
    private boolean _pluginWebServer;
    private String _function;
    private boolean _mySettingChanged;

    /**
     * @return sessionId
     */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * @param sessionId sessionId
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * @return batteryLevel
     */
    public float getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * @param batteryLevel batteryLevel
     */
    public void setBatteryLevel(float batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    /**
     * @return captureStatus
     */
    public String getCaptureStatus() {
        return _captureStatus;
    }

    /**
     * @param captureStatus captureStatus
     */
    public void setCaptureStatus(String captureStatus) {
        this._captureStatus = captureStatus;
    }

    /**
     * @return recordedTime
     */
    public int getRecordedTime() {
        return _recordedTime;
    }

    /**
     * @param recordedTime recordedTime
     */
    public void setRecordedTime(int recordedTime) {
        this._recordedTime = recordedTime;
    }

    /**
     * @return recordableTime
     */
    public int getRecordableTime() {
        return _recordableTime;
    }

    /**
     * @param recordableTime recordableTime
     */
    public void setRecordableTime(int recordableTime) {
        this._recordableTime = recordableTime;
    }

    /**
     * @return capturedPictures, 0 if not set
     */
    public Integer getCapturedPictures() {
        // Because of the null check, callers unboxing the result never hit a null, even when the
        // JSON lacked the count.
        return _capturedPictures==null?0:_capturedPictures;
    }

    /**
     * @param capturedPictures capturedPictures
     */
    public void setCapturedPictures(int capturedPictures) {
        // Takes an int, so once this setter is called the field cannot return to null. Only Gson,
        // update or the Parcel constructor can set it to null.
        this._capturedPictures = capturedPictures;
    }

    /**
     * @return latestFileUri
     */
    public String getLatestFileUri() {
        return latestFileUri;
    }

    /**
     * @param latestFileUri latestFileUri
     */
    public void setLatestFileUri(String latestFileUri) {
        this.latestFileUri = latestFileUri;
    }

    /**
     * @return BatteryState
     */
    public String getBatteryState() {
        return _batteryState;
    }

    /**
     * @param batteryState batteryState
     */
    public void setBatteryState(String batteryState) {
        this._batteryState = batteryState;
    }

    /**
     * @return cameraErrors
     */
    public String[] getCameraError() {
        // Returns the stored array itself, and setCameraError stores the caller's array, so
        // changes on either side show in this object.
        return _cameraError;
    }

    /**
     * @param cameraError cameraError
     */
    public void setCameraError(String[] cameraError) {
        this._cameraError = cameraError;
    }

    /**
     * @return compositeShootingElapsedTime
     */
    public int getCompositeShootingElapsedTime() {
        return _compositeShootingElapsedTime;
    }

    /**
     * @param compositeShootingElapsedTime compositeShootingElapsedTime
     */
    public void setCompositeShootingElapsedTime(int compositeShootingElapsedTime) {
        this._compositeShootingElapsedTime = compositeShootingElapsedTime;
    }

    /**
     * @return cameraPower
     */
    public int getCameraPower() {
        return cameraPower;
    }

    /**
     * @param cameraPower cameraPower
     */
    public void setCameraPower(int cameraPower) {
        this.cameraPower = cameraPower;
    }

    /**
     * @return isPluginRunning
     */
    public boolean isPluginRunning() {
        return _pluginRunning;
    }

    /**
     * @param pluginRunning pluginRunning
     */
    public void setPluginRunning(boolean pluginRunning) {
        this._pluginRunning = pluginRunning;
    }

    /**
     * @return isPluginWebServer
     */
    public boolean isPluginWebServer() {
        return _pluginWebServer;
    }

    /**
     * @param pluginWebServer pluginWebServer
     */
    public void setPluginWebServer(boolean pluginWebServer) {
        this._pluginWebServer = pluginWebServer;
    }

    /**
     * @return function
     */
    public String getFunction() {
        // There is no setter for this field. _function changes only through Gson, update or the
        // Parcel constructor.
        return _function;
    }

    public boolean isMySettingChanged() {
        return _mySettingChanged;
    }

    public void setMySettingChanged(boolean mySettingChanged) {
        this._mySettingChanged = mySettingChanged;
    }

    /** copies the values of the given state, except cameraPower
     * @param state state
     */
    protected void update(State state) {
        // Takes the other object's _cameraError array reference rather than a copy, so both states
        // then share one array. The state argument must be non-null.
        this.sessionId = state.sessionId;
        this.batteryLevel = state.batteryLevel;
        this._captureStatus = state._captureStatus;
        this._recordedTime = state._recordedTime;
        this._recordableTime = state._recordableTime;
        this._capturedPictures = state._capturedPictures;
        this.latestFileUri = state.latestFileUri;
        this._batteryState = state._batteryState;
        this._cameraError = state._cameraError;
        this._compositeShootingElapsedTime = state._compositeShootingElapsedTime;
        this._pluginRunning = state._pluginRunning;
        this._pluginWebServer = state._pluginWebServer;
        this._mySettingChanged = state._mySettingChanged;
        this._function = state._function;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by State(Parcel). cameraPower goes after
        // compositeShootingElapsedTime here, not in declaration order, so any change must be made
        // on both sides together.
        dest.writeString(this.sessionId);
        dest.writeFloat(this.batteryLevel);
        dest.writeString(this._captureStatus);
        dest.writeInt(this._recordedTime);
        dest.writeInt(this._recordableTime);
        // writeValue records a type tag with the value, which lets a null Integer survive the
        // trip. writeInt could not carry null.
        dest.writeValue(this._capturedPictures);
        dest.writeString(this.latestFileUri);
        dest.writeString(this._batteryState);
        // A null array is written as a marker that createStringArray turns back into null.
        dest.writeStringArray(this._cameraError);
        dest.writeInt(this._compositeShootingElapsedTime);
        dest.writeInt(this.cameraPower);
        dest.writeByte(this._pluginRunning ? (byte) 1 : (byte) 0);
        dest.writeByte(this._pluginWebServer ? (byte) 1 : (byte) 0);
        dest.writeString(this._function);
        dest.writeByte(this._mySettingChanged ? (byte) 1 : (byte) 0);
    }

    /**
     * Gson and callers of update start from this empty state: null strings, zero numbers and false
     * flags.
     */
    public State() {
    }

    protected State(Parcel in) {
        this.sessionId = in.readString();
        this.batteryLevel = in.readFloat();
        this._captureStatus = in.readString();
        this._recordedTime = in.readInt();
        this._recordableTime = in.readInt();
        // readValue needs a class loader to rebuild the tagged value, and the cast matches the
        // Integer written by writeValue.
        this._capturedPictures = (Integer) in.readValue(Integer.class.getClassLoader());
        this.latestFileUri = in.readString();
        this._batteryState = in.readString();
        this._cameraError = in.createStringArray();
        this._compositeShootingElapsedTime = in.readInt();
        this.cameraPower = in.readInt();
        this._pluginRunning = in.readByte() != 0;
        this._pluginWebServer = in.readByte() != 0;
        this._function = in.readString();
        this._mySettingChanged = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild State objects from a Parcel.
     */
    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel source) {
            return new State(source);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
