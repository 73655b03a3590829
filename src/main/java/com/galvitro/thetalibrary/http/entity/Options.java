package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvitro.thetalibrary.ThetaController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class Options implements Parcelable {
    /** Recording mode */
    private String captureMode;
    /** Recording function */
    private String _function;
    /** Recording method */
    private String _shootingMethod;
    /** Exposure program */
    private Integer exposureProgram;
    /** ISO sensitivity */
    private Integer iso;
    /**  Maximum ISO sensitivity used in Auto ISO sensitivity control mode*/
    private Integer isoAutoHighLimit;
    /** Shutter speed (sec) */
    private Double shutterSpeed;
    /** F value */
    private Double aperture;
    /** White balance */
    private String whiteBalance;
    /** Color temperature (K) */
    private Integer _colorTemperature;
    /** Exposure compensation */
    private Double exposureCompensation;
    /** File format of the  still image and video and stitching resolution information */
    private FileFormat fileFormat;
    /** Bit rate of video recording */
    private String _bitrate;
    /** Enable /disable stitching for video */
    private String videoStitching;
    /** Enable /disable stitching */
    private String _imageStitching;
    /** Maximum recordable time. Unit: seconds */
    private Integer _maxRecordableTime;
    /** Top and bottom correction (enabled) */
    private String _topBottomCorrection;
    /** Self-timer timer. Unit: seconds  */
    private Integer exposureDelay;
    /** Latest enabled exposureDelay */
    private Integer _latestEnabledExposureDelayTime;
    /** Interval time of interval shooting (OSC1) */
    private Integer _captureInterval;
    /** Interval time of interval shooting (other than OSC1) */
    private Integer captureInterval;
    /** Number of shots for interval shooting (OSC1) */
    private Integer _captureNumber;
    /** Number of shots for interval shooting (other than OSC1) */
    private Integer captureNumber;
    /** Shooting interval setting (TimeShift) */
    private TimeShift _timeShift;
    /** Auto bracket setting */
    private AutoBracket _autoBracket;
    /** Auto bracket information array */
    private List<Byte> _autoBracketDataArray;
    /** Shooting time */
    private Integer _compositeShootingTime;
    /** Shooting interval */
    private Integer _compositeShootingOutputInterval;
    /** Filtering method */
    private String _filter;
    /** Gain */
    private String _gain;
    /** GPS information */
    private GpsInfo gpsInfo;
    /** Remaining capacity of internal storage */
    private Long remainingSpace;
    /** Remaining number of internal saved files */
    private Integer remainingPictures;
    /** Remaining recording time video recording of Unit: seconds (OSC1) */
    private Integer _remainingVideos;
    /** Remaining recording time video recording of Unit: seconds (other than OSC1) */
    private Integer remainingVideoSeconds;
    /** Sleep time. Unit: minutes */
    private Integer sleepDelay;
    /** Automatic shutdown time. Unit: seconds */
    private Integer offDelay;
    /** Time information */
    private Date dateTimeZone;
    /** Shutter volume */
    private Integer _shutterVolume;
    /** WLAN SSID */
    private String _ssid;
    /** WLAN password (security) */
    private String wifiPassword;
    /** WLAN frequency of THETA (currently operating frequency) */
    private Double _wlanFrequency;
    /** WLAN supported frequencies of THETA */
    private List<Double> _wlanFrequencySupport;
    /** Network type */
    private String _networkType;
    /** user name (for WEP connection) */
    private String _username;
    /** password (for WEP connection) */
    private String _password;
    /** BLEPower supply control current state (on/off) */
    private String _bluetoothPower;
    /** Dimmer function on/off state */
    private String _visibilityReduction;
    /** Current recording preset */
    private String _preset;
    /** Bluetooth role */
    private String _bluetoothRole;

    /**
     * Clears values that are only read from the camera
     */
    public void cleanToGetOnlyParameters() {
        remainingSpace = null;
        remainingPictures = null;
        remainingVideoSeconds = null;
        _wlanFrequencySupport = null;
    }

    /**
     * Returns a copy with settings that must not be sent together cleared:
     * captureMode when exposure related settings are set,
     * shootingMethod when the function is not MySetting or the capture mode is video,
     * and function when exposureDelay is set.
     */
    public Options getFormattedSetOptions() {
        Options options = new Options();
        options.update(this);

        // The condition reads this object's getter, but the clearing is applied to the copy, so
        // this object keeps its captureMode.
        if (getCaptureMode() != null &&
                (_filter != null || exposureProgram != null
                        || shutterSpeed != null || iso != null || aperture != null
                        || exposureCompensation != null || whiteBalance != null
                        || fileFormat != null || exposureDelay != null)) {
            // The cast picks the String overload; a bare null would be ambiguous with
            // setCaptureMode(List<String>).
            options.setCaptureMode((String) null);
        }

        // Both lookups read this object's raw values, not the copy, so the clearing of captureMode
        // above does not affect the video test below.
        OptionsTable.Function function = OptionsTable.Function.getFromValue(_function);
        OptionsTable.CaptureMode captureMode = OptionsTable.CaptureMode.getFromValue(this.captureMode);
        // An unknown or null function string gives a null enum and does not by itself clear
        // shootingMethod; only a recognised non-MySetting function or a recognised video mode
        // does.
        if ((function != null && !function.isMySettingMode()) ||
                (captureMode != null && captureMode.isVideo())) {
            options.setShootingMethod(null);
        }

        // function here is the parsed enum, so an unrecognised _function string is kept even when
        // exposureDelay is set.
        if (exposureDelay != null && function != null) {
            options.setFunction(null);
        }

        return options;
    }

    /**
     * Time-Shift
     */
    public TimeShift getTimeShift() {
        return _timeShift;
    }

    /**
     * Time-Shift
     */
    public Options setTimeShift(TimeShift timeShift) {
        this._timeShift = timeShift;
        return this;
    }

    /**
     * Recording mode
     */
    public String getCaptureMode() {
        return captureMode;
    }

    /**
     * Recording mode
     */
    public Options setCaptureMode(String captureMode) {
        this.captureMode = captureMode;
        return this;
    }

    /**
     * Recording mode
     */
    public Options setCaptureMode(List<String> captureModeList) {
        // The connection status is read at call time, so the same list can store a different value
        // depending on the current connection.
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this.captureMode = captureModeList.get(0);
        } else {
            this.captureMode = captureModeList.get(1);
        }
        return this;
    }

    /**
     * Recording function
     */
    public String getFunction() {
        return _function;
    }

    /**
     * Recording function
     */
    public Options setFunction(String _function) {
        this._function = _function;
        return this;
    }

    /**
     * Recording method
     */
    public String getShootingMethod() {
        return _shootingMethod;
    }

    /**
     * Recording method
     */
    public Options setShootingMethod(String shootingMethod) {
        this._shootingMethod = shootingMethod;
        return this;
    }

    /**
     * Exposure program
     */
    public Integer getExposureProgram() {
        return exposureProgram;
    }

    /**
     * Exposure program
     */
    public Options setExposureProgram(Integer exposureProgram) {
        this.exposureProgram = exposureProgram;
        return this;
    }

    /**
     * ISO sensitivity
     */
    public Integer getIso() {
        return iso;
    }

    /**
     * ISO sensitivity
     */
    public Options setIso(Integer iso) {
        this.iso = iso;
        return this;
    }

    /**
     * Maximum ISO sensitivity used in Auto ISO sensitivity control mode
     */
    public Integer getIsoAutoHighLimit() {
        return isoAutoHighLimit;
    }

    /**
     * Maximum ISO sensitivity used in Auto ISO sensitivity control mode
     */
    public Options setIsoAutoHighLimit(Integer isoAutoHighLimit) {
        this.isoAutoHighLimit = isoAutoHighLimit;
        return this;
    }

    /**
     * Shutter speed (sec)
     */
    public Double getShutterSpeed() {
        return shutterSpeed;
    }

    /**
     * Shutter speed (sec)
     */
    public Options setShutterSpeed(Double shutterSpeed) {
        this.shutterSpeed = shutterSpeed;
        return this;
    }

    /**
     * F value
     */
    public Double getApertureValue() {
        return aperture;
    }

    /**
     * F value
     */
    public Options setApertureValue(Double aperture) {
        this.aperture = aperture;
        return this;
    }

    /**
     * White balance
     */
    public String getWhiteBalance() {
        return whiteBalance;
    }

    /**
     * White balance
     */
    public Options setWhiteBalance(String whiteBalance) {
        this.whiteBalance = whiteBalance;
        return this;
    }

    /**
     * Color temperature (K)
     */
    public Integer getColorTemperature() {
        return _colorTemperature;
    }

    /**
     * Color temperature (K)
     */
    public Options setColorTemperature(Integer colorTemperature) {
        this._colorTemperature = colorTemperature;
        return this;
    }

    /**
     * Exposure compensation
     */
    public Double getExposureCompensation() {
        return exposureCompensation;
    }

    /**
     * Exposure compensation
     */
    public Options setExposureCompensation(java.lang.Double exposureCompensation) {
        this.exposureCompensation = exposureCompensation;
        return this;
    }

    /**
     * File format of the still image and video and stitching resolution information
     */
    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /**
     * File format of the still image and video and stitching resolution information
     */
    public Options setFileFormat(FileFormat fileFormat) {
        this.fileFormat = fileFormat;
        return this;
    }

    /**
     * Bit rate of video recording
     */
    public String getBitrate() {
        return _bitrate;
    }

    /**
     * Bit rate of video recording
     */
    public Options setBitrate(String bitrate) {
        this._bitrate = bitrate;
        return this;
    }

    /**
     * Enable /disable stitching
     */
    public String getImageStitching() {
        return _imageStitching;
    }

    /**
     * Enable /disable stitching
     */
    public Options setImageStitching(String imageStitching) {
        this._imageStitching = imageStitching;
        return this;
    }

    /**
     * Enable /disable stitching  for video
     */
    public String getVideoStitching() {
        return videoStitching;
    }

    /**
     * Enable /disable stitching for video
     */
    public Options setVideoStitching(String videoStitching) {
        this.videoStitching = videoStitching;
        return this;
    }

    /**
     * Maximum recordable time. Unit: seconds
     */
    public Integer getMaxRecordableTime() {
        return _maxRecordableTime;
    }

    /**
     * Maximum recordable time. Unit: seconds
     */
    public Options setMaxRecordableTime(Integer maxRecordableTime) {
        this._maxRecordableTime = maxRecordableTime;
        return this;
    }

    /**
     * Top and bottom correction (enabled)
     */
    public String getTopBottomCorrection() {
        return _topBottomCorrection;
    }

    /**
     * Top and bottom correction (enabled)
     */
    public Options setTopBottomCorrection(String topBottomCorrection) {
        this._topBottomCorrection = topBottomCorrection;
        return this;
    }

    /**
     * Self-timer timer. Unit: seconds
     */
    public Integer getExposureDelay() {
        return exposureDelay;
    }

    /**
     * Self-timer timer. Unit: seconds
     */
    public Options setExposureDelay(Integer exposureDelay) {
        this.exposureDelay = exposureDelay;
        return this;
    }

    /**
     * Latest enabled self-timer timer. Unit: seconds
     */
    public void setLatestEnabledExposureDelayTime(int selfTimerSeconds) {
        this._latestEnabledExposureDelayTime = selfTimerSeconds;
    }

    /**
     * Latest enabled self-timer timer. Unit: seconds
     */
    public Integer getLatestEnabledExposureDelayTime() {
        return _latestEnabledExposureDelayTime;
    }

    /**
     * Interval time of interval shooting
     */
    public Integer getCaptureInterval() {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            return this._captureInterval;
        } else {
            return captureInterval;
        }
    }

    /**
     * Interval time of interval shooting
     */
    public Options setCaptureInterval(Integer captureInterval) {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this._captureInterval = captureInterval;
        } else {
            this.captureInterval = captureInterval;
        }
        return this;
    }

    /**
     * Number of shots for interval shooting
     */
    public Integer getCaptureNumber() {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            return this._captureNumber;
        } else {
            return captureNumber;
        }
    }

    /**
     * Number of shots for interval shooting
     */
    public Options setCaptureNumber(Integer captureNumber) {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this._captureNumber = captureNumber;
        } else {
            this.captureNumber = captureNumber;
        }
        return this;
    }

    /**
     * Auto bracket setting
     */
    public AutoBracket getAutoBracket() {
        return _autoBracket;
    }

    /**
     * Auto bracket setting
     */
    public Options setAutoBracket(AutoBracket autoBracket) {
        this._autoBracket = autoBracket;
        return this;
    }

    /**
     * Auto Bracket Data Array
     */
    public List<Byte> getAutoBracketDataArray() {
        return _autoBracketDataArray;
    }

    /**
     * Auto Bracket Data Array
     */
    public void setAutoBracketDataArray(byte[] autoBracketDataArray) {
        _autoBracketDataArray = new ArrayList<>();
        for (byte data : autoBracketDataArray) {
            this._autoBracketDataArray.add(data);
        }
    }

    /**
     * Shooting time
     */
    public Integer getCompositeShootingTime() {
        return _compositeShootingTime;
    }

    /**
     * Shooting time
     */
    public Options setCompositeShootingTime(Integer compositeShootingTime) {
        this._compositeShootingTime = compositeShootingTime;
        return this;
    }

    /**
     * Shooting interval
     */
    public Integer getCompositeShootingOutputInterval() {
        return _compositeShootingOutputInterval;
    }

    /**
     * Shooting interval
     */
    public Options setCompositeShootingOutputInterval(Integer compositeShootingOutputInterval) {
        this._compositeShootingOutputInterval = compositeShootingOutputInterval;
        return this;
    }

    /**
     * Filtering method
     */
    public String getFilter() {
        return _filter;
    }

    /**
     * Filtering method
     */
    public Options setFilter(String filter) {
        this._filter = filter;
        return this;
    }

    /**
     * Gain
     */
    public String getGain() {
        return _gain;
    }

    /**
     * Gain
     */
    public Options setGain(String gain) {
        this._gain = gain;
        return this;
    }

    /**
     * GPS information
     */
    public GpsInfo getGpsInfo() {
        return gpsInfo;
    }

    /**
     * GPS information
     */
    public Options setGpsInfo(GpsInfo gpsInfo) {
        this.gpsInfo = gpsInfo;
        return this;
    }

    /**
     * Remaining capacity of internal storage
     */
    public Long getRemainingSpace() {
        return remainingSpace;
    }

    /**
     * Remaining capacity of internal storage
     */
    public Options setRemainingSpace(Long remainingSpace) {
        this.remainingSpace = remainingSpace;
        return this;
    }

    /**
     * Remaining number of internal saved files
     */
    public Integer getRemainingPictures() {
        return remainingPictures;
    }

    /**
     * Remaining number of internal saved files
     */
    public Options setRemainingPictures(Integer remainingPictures) {
        this.remainingPictures = remainingPictures;
        return this;
    }

    /**
     * Remaining recording time video recording of Unit: seconds
     */
    public Integer getRemainingVideos() {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            return this._remainingVideos;
        } else {
            return remainingVideoSeconds;
        }
    }

    /**
     * Remaining recording time video recording of Unit: seconds
     */
    public Options setRemainingVideos(Integer remainingVideos) {
        if (ThetaController.getConnectionStatus() == ConnectOscApiStatus.OSC1_CONNECTED) {
            this._remainingVideos = remainingVideos;
        } else {
            this.remainingVideoSeconds = remainingVideos;
        }
        return this;
    }

    /**
     * Sleep time. Unit: minutes
     */
    public Integer getSleepDelay() {
        return sleepDelay;
    }

    /**
     * Sleep time. Unit: minutes
     */
    public Options setSleepDelay(Integer sleepDelay) {
        this.sleepDelay = sleepDelay;
        return this;
    }

    /**
     * Automatic shutdown time. Unit: seconds
     */
    public Integer getOffDelay() {
        return offDelay;
    }

    /**
     * Automatic shutdown time. Unit: seconds
     */
    public Options setOffDelay(Integer offDelay) {
        this.offDelay = offDelay;
        return this;
    }

    /**
     * Time information
     */
    public Date getDateTimeZone() {
        return dateTimeZone;
    }

    /**
     * Time information
     */
    public Options setDateTimeZone(Date dateTimeZone) {
        this.dateTimeZone = dateTimeZone;
        return this;
    }

    /**
     * Shutter volume
     */
    public Integer getShutterVolume() {
        return _shutterVolume;
    }

    /**
     * Shutter volume
     */
    public Options setShutterVolume(Integer _shutterVolume) {
        this._shutterVolume = _shutterVolume;
        return this;
    }

    /**
     * WLAN SSID
     */
    public String getSsid() {
        return _ssid;
    }

    /**
     * WLAN SSID
     */
    public void setSsid(String ssid) {
        this._ssid = ssid;
    }

    /**
     * WLAN password (security)
     */
    public String getWifiPassword() {
        return wifiPassword;
    }

    /**
     * WLAN password (security)
     */
    public Options setWifiPassword(String wifiPassword) {
        this.wifiPassword = wifiPassword;
        return this;
    }

    /**
     * WLAN frequency of THETA (currently operating frequency)
     */
    public Double getWlanFrequency() {
        return _wlanFrequency;
    }

    /**
     * WLAN frequency of THETA (currently operating frequency)
     */
    public Options setWlanFrequency(Double wlanFrequency) {
        this._wlanFrequency = wlanFrequency;
        return this;
    }

    /**
     * WLAN supported frequencies of THETA
     */
    public List<Double> getWlanFrequencySupport() {
        return _wlanFrequencySupport;
    }

    /**
     * WLAN supported frequencies of THETA
     */
    public void setWlanFrequencySupport(List<Double> wlanFrequencySupport) {
        this._wlanFrequencySupport = wlanFrequencySupport;
    }

    /**
     * Network type
     */
    public String getNetworkType() {
        return _networkType;
    }

    /**
     * Network type
     */
    public Options setNetworkType(String networkType) {
        this._networkType = networkType;
        return this;
    }

    /**
     * User name (for WEP connection)
     */
    public String getUsername() {
        return _username;
    }

    /**
     * User name (for WEP connection)
     */
    public Options setUsername(String username) {
        this._username = username;
        return this;
    }

    /**
     * Password (for WEP connection)
     */
    public String getPassword() {
        return _password;
    }

    /**
     * Password (for WEP connection)
     */
    public Options setPassword(String password) {
        this._password = password;
        return this;
    }

    /**
     * BLEPower supply control current state (on / off)
     */
    public String getBluetoothPower() {
        return _bluetoothPower;
    }

    /**
     * BLEPower supply control
     */
    public Options setBluetoothPower(String bluetoothPower) {
        this._bluetoothPower = bluetoothPower;
        return this;
    }

    /**
     * Dimmer function
     */
    public String getVisibilityReduction() {
        return _visibilityReduction;
    }

    /**
     * Dimmer function
     */
    public Options setVisibilityReduction(String visibilityReduction) {
        this._visibilityReduction = visibilityReduction;
        return this;
    }

    /**
     * Current recording preset
     */
    public String getPreset() {
        return _preset;
    }

    /**
     * Current recording preset
     */
    public Options setPreset(String preset) {
        this._preset = preset;
        return this;
    }

    /**
     * Bluetooth role
     */
    public String getBluetoothRole() {
        return _bluetoothRole;
    }

    /**
     * Bluetooth role
     */
    public Options setBluetoothRole(String bluetoothRole) {
        this._bluetoothRole = bluetoothRole;
        return this;
    }

    /**
     * Copies every non-null field of newOptions into this object, so null means "leave unchanged"
     * and update can never clear a value back to null.
     */
    public void update(Options newOptions) {
        // newOptions must not be null; the first field access would throw NullPointerException.
        if (newOptions.captureMode != null) captureMode = newOptions.captureMode;
        if (newOptions._function != null) _function = newOptions._function;
        if (newOptions._shootingMethod != null) _shootingMethod = newOptions._shootingMethod;
        if (newOptions.exposureProgram != null) exposureProgram = newOptions.exposureProgram;
        if (newOptions.iso != null) iso = newOptions.iso;
        if (newOptions.isoAutoHighLimit != null) isoAutoHighLimit = newOptions.isoAutoHighLimit;
        if (newOptions.shutterSpeed != null) shutterSpeed = newOptions.shutterSpeed;
        if (newOptions.aperture != null) aperture = newOptions.aperture;
        if (newOptions.whiteBalance != null) whiteBalance = newOptions.whiteBalance;
        if (newOptions._colorTemperature != null) _colorTemperature = newOptions._colorTemperature;
        if (newOptions.exposureCompensation != null) exposureCompensation = newOptions.exposureCompensation;
        if (newOptions.fileFormat != null) fileFormat = newOptions.fileFormat;
        if (newOptions._bitrate != null) _bitrate = newOptions._bitrate;
        if (newOptions.videoStitching != null) videoStitching = newOptions.videoStitching;
        if (newOptions._imageStitching != null) _imageStitching = newOptions._imageStitching;
        if (newOptions._maxRecordableTime != null) _maxRecordableTime = newOptions._maxRecordableTime;
        if (newOptions._topBottomCorrection != null) _topBottomCorrection = newOptions._topBottomCorrection;
        if (newOptions.exposureDelay != null) exposureDelay = newOptions.exposureDelay;
        if (newOptions._captureInterval != null) _captureInterval = newOptions._captureInterval;
        if (newOptions.captureInterval != null) captureInterval = newOptions.captureInterval;
        if (newOptions._captureNumber != null) _captureNumber = newOptions._captureNumber;
        if (newOptions.captureNumber != null) captureNumber = newOptions.captureNumber;
        if (newOptions._autoBracket != null) _autoBracket = newOptions._autoBracket;
        if (newOptions._compositeShootingTime != null) _compositeShootingTime = newOptions._compositeShootingTime;
        if (newOptions._compositeShootingOutputInterval != null) _compositeShootingOutputInterval = newOptions._compositeShootingOutputInterval;
        if (newOptions._filter != null) _filter = newOptions._filter;
        if (newOptions._gain != null) _gain = newOptions._gain;
        if (newOptions.gpsInfo != null) gpsInfo = newOptions.gpsInfo;
        if (newOptions.sleepDelay != null) sleepDelay = newOptions.sleepDelay;
        if (newOptions.offDelay != null) offDelay = newOptions.offDelay;
        if (newOptions.dateTimeZone != null) dateTimeZone = newOptions.dateTimeZone;
        if (newOptions._shutterVolume != null) _shutterVolume = newOptions._shutterVolume;
        if (newOptions._ssid != null) _ssid = newOptions._ssid;
        if (newOptions.wifiPassword != null) wifiPassword = newOptions.wifiPassword;
        if (newOptions._wlanFrequency != null) _wlanFrequency = newOptions._wlanFrequency;
        if (newOptions._networkType != null) _networkType = newOptions._networkType;
        if (newOptions._username != null) _username = newOptions._username;
        if (newOptions._password != null) _password = newOptions._password;
        if (newOptions._bluetoothPower != null) _bluetoothPower = newOptions._bluetoothPower;
        if (newOptions._visibilityReduction != null) _visibilityReduction = newOptions._visibilityReduction;
        if (newOptions._preset != null) _preset = newOptions._preset;
        if (newOptions._bluetoothRole != null) _bluetoothRole = newOptions._bluetoothRole;
        if (newOptions._timeShift != null) _timeShift = newOptions._timeShift;
    }

    /**
     * information log
     */
    public void loggingOptions(String className, String methodName) {
        StringBuilder optionsLog = new StringBuilder();

        optionsLog.append(className + "@" + methodName);
        optionsLog.append("\nCaptureMode:" + captureMode + ", Function:" + _function + ", ShootingMethod:" + _shootingMethod + ", SelfTimer:" + exposureDelay + ", ");
        optionsLog.append("\nExposureProgram:" + exposureProgram + ", Filter:" + _filter + ", SS:" + shutterSpeed + ", Iso:" + iso + ", IsoLimit:" + isoAutoHighLimit + ", Av:" + aperture + ", EV:" + exposureCompensation + ", WB:" + whiteBalance + ", Color:" + _colorTemperature + ", \n");
        // fileFormat and _autoBracket are checked for null before their getters are called, so
        // logging never throws on an unset format or bracket.
        if (this.fileFormat == null) {
            optionsLog.append("FileFormat:null, ");
        } else {
            optionsLog.append("Format(type:" + this.fileFormat.getType() + ", Size:" + this.fileFormat.getWidth() + "*" + this.fileFormat.getHeight() + ", Codec:" + this.fileFormat.getCodec() + ")");
            optionsLog.append("\n");
        }
        // Logs only the non-OSC1 captureNumber and captureInterval fields, so on an OSC1
        // connection these show the unused values.
        optionsLog.append("CaptureNumber:" + captureNumber + ", CaptureInterval:" + captureInterval + ",");
        optionsLog.append("\nCompositeShootingTime:" + _compositeShootingTime + ", CompositeShootingOutputInterval:" + _compositeShootingOutputInterval);
        if (this._autoBracket == null) {
            optionsLog.append("\nAutoBracket:null");
        } else {
            optionsLog.append("\nAutoBracket:" + this._autoBracket.getBracketNumber());
        }

        Timber.i(optionsLog.toString());
    }

    public Options() {
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Options(Parcel)
     * constructor.
     */
    public static final Creator<Options> CREATOR = new Creator<Options>() {
        @Override
        public Options createFromParcel(Parcel parcel) {
            return new Options(parcel);
        }

        @Override
        public Options[] newArray(int size) {
            return new Options[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is a contract with the Options(Parcel) constructor; a new field must be
     * written and read at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(captureMode);
        parcel.writeString(_function);
        parcel.writeString(_shootingMethod);
        parcel.writeValue(exposureProgram);
        parcel.writeValue(iso);
        parcel.writeValue(isoAutoHighLimit);
        parcel.writeValue(shutterSpeed);
        parcel.writeValue(aperture);
        parcel.writeString(whiteBalance);
        parcel.writeValue(_colorTemperature);
        parcel.writeValue(exposureCompensation);
        // The nested parcelables are written with the same flags so their own writeToParcel
        // methods see the same context as this one.
        parcel.writeParcelable(fileFormat, i);
        parcel.writeString(_bitrate);
        parcel.writeString(videoStitching);
        parcel.writeString(_imageStitching);
        parcel.writeValue(_maxRecordableTime);
        parcel.writeString(_topBottomCorrection);
        parcel.writeValue(exposureDelay);
        parcel.writeValue(_latestEnabledExposureDelayTime);
        parcel.writeValue(_captureInterval);
        parcel.writeValue(captureInterval);
        parcel.writeValue(_captureNumber);
        parcel.writeValue(captureNumber);
        parcel.writeParcelable(_timeShift, i);
        parcel.writeParcelable(_autoBracket, i);
        parcel.writeList(_autoBracketDataArray);
        parcel.writeValue(_compositeShootingTime);
        parcel.writeValue(_compositeShootingOutputInterval);
        parcel.writeString(_filter);
        parcel.writeString(_gain);
        parcel.writeParcelable(gpsInfo, i);
        parcel.writeValue(remainingSpace);
        parcel.writeValue(remainingPictures);
        parcel.writeValue(_remainingVideos);
        parcel.writeValue(remainingVideoSeconds);
        parcel.writeValue(sleepDelay);
        parcel.writeValue(offDelay);
        // A null date is encoded as -1 because writeLong cannot carry null; a real Date at exactly
        // -1 ms would come back as null.
        parcel.writeLong(dateTimeZone != null ? dateTimeZone.getTime() : -1);
        parcel.writeValue(_shutterVolume);
        parcel.writeString(_ssid);
        parcel.writeString(wifiPassword);
        parcel.writeValue(_wlanFrequency);
        parcel.writeList(_wlanFrequencySupport);
        parcel.writeString(_networkType);
        parcel.writeString(_username);
        parcel.writeString(_password);
        parcel.writeString(_bluetoothPower);
        parcel.writeString(_visibilityReduction);
        parcel.writeString(_preset);
        parcel.writeString(_bluetoothRole);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; Parcel has no field names, so
     * any reordering, insertion or removal on one side without the same change on the other shifts
     * every later field into the wrong slot.
     */
    protected Options(Parcel in) {
        captureMode = in.readString();
        _function = in.readString();
        _shootingMethod = in.readString();
        exposureProgram = (Integer) in.readValue(Integer.class.getClassLoader());
        iso = (Integer) in.readValue(Integer.class.getClassLoader());
        isoAutoHighLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        shutterSpeed = (Double) in.readValue(Double.class.getClassLoader());
        aperture = (Double) in.readValue(Double.class.getClassLoader());
        whiteBalance = in.readString();
        _colorTemperature = (Integer) in.readValue(Integer.class.getClassLoader());
        exposureCompensation = (Double) in.readValue(Double.class.getClassLoader());
        // The class loader of each nested type is passed so the Parcel can instantiate it;
        // readParcelable returns null when null was written.
        fileFormat = in.readParcelable(FileFormat.class.getClassLoader());
        _bitrate = in.readString();
        videoStitching = in.readString();
        _imageStitching = in.readString();
        _maxRecordableTime = (Integer) in.readValue(Integer.class.getClassLoader());
        _topBottomCorrection = in.readString();
        exposureDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        _latestEnabledExposureDelayTime = (Integer) in.readValue(Integer.class.getClassLoader());
        _captureInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        captureInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        _captureNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        captureNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        _timeShift = in.readParcelable(TimeShift.class.getClassLoader());
        _autoBracket = in.readParcelable(AutoBracket.class.getClassLoader());
        // The list is created before readList fills it, so after unparcelling it is an empty list,
        // never null, even when null was written.
        _autoBracketDataArray = new ArrayList<>();
        in.readList(_autoBracketDataArray, Byte.class.getClassLoader());
        _compositeShootingTime = (Integer) in.readValue(Integer.class.getClassLoader());
        _compositeShootingOutputInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        _filter = in.readString();
        _gain = in.readString();
        gpsInfo = in.readParcelable(GpsInfo.class.getClassLoader());
        remainingSpace = (Long) in.readValue(Long.class.getClassLoader());
        remainingPictures = (Integer) in.readValue(Integer.class.getClassLoader());
        _remainingVideos = (Integer) in.readValue(Integer.class.getClassLoader());
        remainingVideoSeconds = (Integer) in.readValue(Integer.class.getClassLoader());
        sleepDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        offDelay = (Integer) in.readValue(Integer.class.getClassLoader());
        long tmpDateTimeZone = in.readLong();
        // Mirrors the -1 sentinel from writeToParcel, so -1 restores null rather than a Date one
        // millisecond before the epoch.
        dateTimeZone = tmpDateTimeZone == -1 ? null : new Date(tmpDateTimeZone);
        _shutterVolume = (Integer) in.readValue(Integer.class.getClassLoader());
        _ssid = in.readString();
        wifiPassword = in.readString();
        _wlanFrequency = (Double) in.readValue(Double.class.getClassLoader());
        // As with the auto bracket list, this comes back as an empty list rather than null, so a
        // null check cannot tell an unparcelled object from a cleared one.
        _wlanFrequencySupport = new ArrayList<>();
        in.readList(_wlanFrequencySupport, Double.class.getClassLoader());
        _networkType = in.readString();
        _username = in.readString();
        _password = in.readString();
        _bluetoothPower = in.readString();
        _visibilityReduction = in.readString();
        _preset = in.readString();
        _bluetoothRole = in.readString();
    }
}
