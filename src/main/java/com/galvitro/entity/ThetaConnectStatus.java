/*
 * Holds a snapshot of a camera connection: firmware version, OSC API status, whether BLE is
 * connected, camera power, and the camera's Options and State. Query methods work out connection
 * kinds from these fields, and the Options and State accessors pass straight through to the held
 * objects. The class is Parcelable, so the snapshot can travel in Android Parcels, with its fields
 * written and read in one fixed order.
 */
package com.galvitro.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvitro.camera.settingvalue.AppBlePower;
import com.galvitro.camera.settingvalue.AppBluetoothRole;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.ConnectOscApiStatus;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.State;

import java.util.List;

public class ThetaConnectStatus implements Parcelable {
    /**
     * Starts as an empty State, but the full constructor and setState can replace it with null,
     * which isPluginRunning tolerates.
     */
    private State state = new State();
    /**
     * Defaults to an empty Options, and the full constructor keeps that default when given null;
     * setOptions and the Parcel constructor can still leave it null.
     */
    private Options options = new Options();

    public static final String CAPTURE_MODE_LIVE_STREAMING = "_liveStreaming";
    /**
     * Compared by boxed Double equality with the supported Wi-Fi frequencies, so only an exact 5.0
     * entry counts.
     */
    private static final double WLAN_FREQUENCY_5G = 5.0;

    private CameraFirmVersion firmVersion;
    private ConnectOscApiStatus oscApiStatus;
    private boolean isConnectedBle;
    private StateTable.CameraPower cameraPower;

    public ThetaConnectStatus() {
        // Nothing
    }

    public ThetaConnectStatus(CameraFirmVersion firmVersion,
                              ConnectOscApiStatus oscApiStatus,
                              State state,
                              Options options,
                              boolean isConnectedBle,
                              StateTable.CameraPower cameraPower) {
        this.firmVersion = firmVersion;
        this.oscApiStatus = oscApiStatus;
        this.isConnectedBle = isConnectedBle;
        this.cameraPower = cameraPower;
        if (options != null) {
            this.options = options;
        }
        this.state = state;
    }

    /**
     * Needs firmVersion to be set, or this throws NullPointerException.
     */
    public String getModelName() {
        return firmVersion.getModelName();
    }

    public ConnectOscApiStatus getOscApiStatus() {
        return oscApiStatus;
    }

    /**
     * True over either link: Wi-Fi as reported by the OSC status, or BLE; oscApiStatus must be
     * non-null here.
     */
    public boolean isConnectedTheta() {
        return oscApiStatus.isConnectedWiFi() || isConnectedBle;
    }

    public boolean isConnectedWiFi() {
        return oscApiStatus.isConnectedWiFi();
    }

    /**
     * Only the two OSC connected states count, and a null oscApiStatus makes the switch throw
     * NullPointerException.
     */
    public boolean isConnectedApMode() {
        switch (oscApiStatus) {
            case OSC1_CONNECTED:
            case OSC2_CONNECTED:
                return true;
            default:
                return false;
        }
    }

    public boolean isConnectedClMode() {
        return (oscApiStatus == ConnectOscApiStatus.CL_CONNECTED);
    }

    public boolean isConnectedBle() {
        return isConnectedBle;
    }

    public boolean isLiveStreamingMode() {
        if (options == null) {
            return false;
        } else {
            return CAPTURE_MODE_LIVE_STREAMING.equals(options.getCaptureMode());
        }
    }

    /**
     * For example, a list of 2.4 and 5.0 gives true and a null list gives false; options itself
     * must be non-null.
     */
    public boolean isSupport5g() {
        List<Double> wlanFrequencyList = options.getWlanFrequencySupport();
        if (wlanFrequencyList == null) {
            return false;
        } else {
            return wlanFrequencyList.contains(WLAN_FREQUENCY_5G);
        }
    }

    // Options
    public String getCaptureMode() {
        return this.options.getCaptureMode();
    }

    public void setCaptureMode(String mode) {
        this.options.setCaptureMode(mode);
    }

    public void setFunction(String function) { this.options.setFunction(function); }

    public String getFunction() {
        return this.options.getFunction();
    }

    public StateTable.CameraPower getCameraPower() {
        return cameraPower;
    }

    public int getExposureDelay() {
        return this.options.getExposureDelay();
    }

    public int getLatestEnabledExposureDelay() {
        return this.options.getLatestEnabledExposureDelayTime();
    }

    /**
     * Turns the raw value stored in Options into the app's enum through AppBlePower.getFromValue.
     */
    public AppBlePower getBluetoothPower() {
        return AppBlePower.getFromValue(this.options.getBluetoothPower());
    }

    public AppBluetoothRole getBluetoothRole() {
        return AppBluetoothRole.getFromValue(this.options.getBluetoothRole());
    }

    // State
    public String getCaptureStatus() {
        return this.state.getCaptureStatus();
    }

    public String getBatteryState() {
        return this.state.getBatteryState();
    }

    public float getBatteryLevel() {
        return this.state.getBatteryLevel();
    }

    public boolean isPluginRunning() {
        if (this.state == null) {
            return false;
        } else {
            return this.state.isPluginRunning();
        }
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getState() {
        return this.state;
    }

    public void setOptions(Options options) {
        this.options = options;
    }

    public Options getOptions() {
        return this.options;
    }

    public void setCameraFirmVersion(CameraFirmVersion version) {
        this.firmVersion = version;
    }

    public CameraFirmVersion getCameraFirmVersion() {
        return this.firmVersion;
    }

    /**
     * Must read in the same order writeToParcel writes: firmware, status ordinal, BLE byte, power
     * ordinal, Options, then State.
     */
    protected ThetaConnectStatus(Parcel in) {
        firmVersion = (CameraFirmVersion) in.readSerializable();
        int tmpOscApiStatus = in.readInt();
        // -1 stands for null; any other value indexes values(), so reordering the enum changes
        // what parcelled data decodes to.
        oscApiStatus = tmpOscApiStatus == -1 ? null : ConnectOscApiStatus.values()[tmpOscApiStatus];
        isConnectedBle = in.readByte() != 0;
        int tmpCameraPower = in.readInt();
        cameraPower = tmpCameraPower == -1 ? null : StateTable.CameraPower.values()[tmpCameraPower];
        // The class loaders of the concrete types let the Parcel find their CREATORs.
        options = in.readParcelable(Options.class.getClassLoader());
        state = in.readParcelable(State.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(firmVersion);
        // Enums are written as ordinals, with -1 for null, to match the Parcel constructor.
        dest.writeInt(oscApiStatus == null ? -1 : oscApiStatus.ordinal());
        dest.writeByte((byte) (isConnectedBle ? 1 : 0));
        dest.writeInt(cameraPower == null ? -1 : cameraPower.ordinal());
        dest.writeParcelable(options, flags);
        dest.writeParcelable(state, flags);
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel, so it must stay
     * public and be named CREATOR.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ThetaConnectStatus> CREATOR =
            new Parcelable.Creator<ThetaConnectStatus>() {
                @Override
                public ThetaConnectStatus createFromParcel(Parcel in) {
                    return new ThetaConnectStatus(in);
                }

                @Override
                public ThetaConnectStatus[] newArray(int size) {
                    return new ThetaConnectStatus[size];
                }
            };
}
