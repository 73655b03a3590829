/*
 * Translates between the camera's option, state and information objects and the raw byte payloads
 * of its BLE characteristics. Encoders turn an Options into one packed "my setting" record or into
 * a map of per-characteristic payloads keyed by UUID string. Decoders read little-endian payloads
 * in a fixed field order and write the results into a caller-supplied Options, Applications,
 * BleState or InfoResponseBody. Other methods only build lists of BleBody entries that name a
 * characteristic and carry a null payload. bleBodyToMySetting and optionsToMySettingBody share one
 * field layout, so a change to the order in one must be made in the other.
 */
package com.galvitro.thetalibrary.ble;

import com.galvitro.thetalibrary.ble.entity.ApplicationsTable;
import com.galvitro.thetalibrary.ble.entity.BleBody;
import com.galvitro.thetalibrary.ble.entity.BleState;
import com.galvitro.thetalibrary.ble.entity.Characteristic;
import com.galvitro.thetalibrary.ble.entity.ErrorTable;
import com.galvitro.thetalibrary.ble.entity.ExecuteTable;
import com.galvitro.thetalibrary.ble.entity.MySettingTable;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;
import com.galvitro.thetalibrary.ble.entity.StateTable;
import com.galvitro.thetalibrary.http.entity.Applications;
import com.galvitro.thetalibrary.http.entity.AutoBracket;
import com.galvitro.thetalibrary.http.entity.BracketParameters;
import com.galvitro.thetalibrary.http.entity.FileFormat;
import com.galvitro.thetalibrary.http.entity.GpsInfo;
import com.galvitro.thetalibrary.http.entity.InfoResponseBody;
import com.galvitro.thetalibrary.http.entity.OptionNames;
import com.galvitro.thetalibrary.http.entity.Options;
import com.galvitro.thetalibrary.http.entity.TimeShift;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * BleConverter
 */
public class BleConverter {

    /**
     * bleBodyToMySetting
     *
     * @param mode     capture mode
     * @param fullSize Options to fill
     * @param data     byte array
     */
    public static void bleBodyToMySetting(MySettingTable.CaptureMode mode, Options fullSize,
                                         byte[] data) {

        // Little-endian order means a two-byte field arrives low byte first: bytes 0x64 0x00 give
        // getShort() == 100. Each relative get advances the buffer position, so the order of the
        // reads below is the wire layout, and a payload shorter than the layout makes ByteBuffer
        // throw BufferUnderflowException.
        ByteBuffer bleData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Timber.d( "----bleBodyToMySetting----");

        // Byte 0 selects the kind of my setting. Its name is copied into the shooting method, and
        // its value later picks which tail section follows the common fields.
        MySettingTable.MySetting mySetting = MySettingTable.MySetting.valueOf(bleData.get());
        Timber.d("%s : %d byte read.", mySetting.getName(), data.length);

        fullSize.setShootingMethod(mySetting.getName());

        // Bytes 1 to 4 hold one byte each: file format, exposure program, aperture and shutter
        // speed. Each byte goes through its table lookup, and the table's id, value or name is
        // stored rather than the raw byte.
        fullSize.setFileFormat(
            new FileFormat(OptionsTable.FileFormat.valueOf(bleData.get())));
        fullSize.setExposureProgram(
            (int) OptionsTable.ExposureProgram.valueOf(bleData.get()).getValue());

        fullSize.setApertureValue(OptionsTable.Aperture.valueOf(bleData.get()).getId());
        fullSize.setShutterSpeed(OptionsTable.ShutterSpeed.valueOf(bleData.get()).getId());
        // ISO and the ISO auto high limit take two bytes each, at offsets 5-6 and 7-8.
        fullSize.setIso((int) OptionsTable.Iso.valueOf(bleData.getShort()).getValue());
        fullSize.setIsoAutoHighLimit((int)OptionsTable.Iso.valueOf(bleData.getShort()).getValue());
        fullSize.setExposureCompensation(
            OptionsTable.ExposureCompensation.valueOf(bleData.get()).getId());

        fullSize.setWhiteBalance(OptionsTable.WhiteBalance.valueOf(bleData.get()).getName());
        // After the exposure compensation byte (offset 9) and the white balance byte (offset 10),
        // colour temperature takes two bytes at offsets 11-12.
        fullSize.setColorTemperature(
                (int) OptionsTable.ColorTemperature.valueOf(bleData.getShort()).getValue());

        fullSize.setFilter(OptionsTable.Filter.valueOf(bleData.get()).getName());
        // Filter is at offset 13 and exposure delay at offset 14, which ends the 15-byte common
        // part that every my-setting record starts with.
        fullSize.setExposureDelay(
                (int) OptionsTable.ExposureDelay.valueOf(bleData.get()).getValue());

        // The capture mode is tested before the setting kind, so a VIDEO record always reads only
        // the two-byte max recordable time, whatever the first byte said. Totals: video 17 bytes,
        // interval 19 bytes (two shorts), composite 21 bytes (int plus short).
        if (mode == MySettingTable.CaptureMode.VIDEO) {
            fullSize.setMaxRecordableTime((int) bleData.getShort());
        } else if (mySetting == MySettingTable.MySetting.INTERVAL) {
            fullSize.setCaptureNumber((int) bleData.getShort());
            fullSize.setCaptureInterval((int) bleData.getShort());
        } else if (mySetting == MySettingTable.MySetting.COMPOSITE) {
            // Composite tail: a four-byte shooting time followed by a two-byte output interval,
            // six bytes in all.
            fullSize.setCompositeShootingTime(bleData.getInt());
            fullSize.setCompositeShootingOutputInterval((int) bleData.getShort());
        } else if (mySetting == MySettingTable.MySetting.BRACKET) {
            AutoBracket autoBracket = new AutoBracket();
            // Bracket tail: one count byte, then nine bytes per bracket. Three brackets make 15 +
            // 1 + 3 × 9 = 43 bytes. A count of zero gives an AutoBracket with an empty parameter
            // list.
            int bracketNumber = bleData.get();
            autoBracket.setBracketNumber(bracketNumber);

            List<BracketParameters> bracketParametersList = new ArrayList<>();
            for (int i = 0; i < bracketNumber; i++) {
                BracketParameters bracketParameters = new BracketParameters();

                // Each bracket entry holds exposure program, aperture and shutter speed (one byte
                // each), a two-byte ISO, exposure compensation and white balance (one byte each),
                // then a two-byte colour temperature. This is shorter than the common header
                // because it has no file format, ISO high limit, filter or delay.
                bracketParameters.setExposureProgram(
                    (int) OptionsTable.ExposureProgram.valueOf(
                        bleData.get()).getValue());
                bracketParameters.setAperture(
                    OptionsTable.Aperture.valueOf(bleData.get()).getId());
                bracketParameters.setShutterSpeed(
                    OptionsTable.ShutterSpeed.valueOf(bleData.get()).getId());
                bracketParameters.setIso(
                    (int) OptionsTable.Iso.valueOf(bleData.getShort()).getValue());
                bracketParameters.setExposureCompensation(
                    OptionsTable.ExposureCompensation.valueOf(bleData.get()).getId());
                bracketParameters.setWhiteBalance(
                    OptionsTable.WhiteBalance.valueOf(bleData.get()).getName());
                bracketParameters.setColorTemperature(
                    (int) OptionsTable.ColorTemperature.valueOf(bleData.getShort()).getValue());

                bracketParametersList.add(bracketParameters);
            }

            autoBracket.setBracketParameters(bracketParametersList);

            // Only the BRACKET branch replaces the AutoBracket. Fields that the chosen tail does
            // not read keep whatever values fullSize already held.
            fullSize.setAutoBracket(autoBracket);
        }
        Timber.d( "-----------------------");

    }

    /**
     * @param mode      capture mode
     * @param mySetting my setting
     * @param options   Options data
     * @return my setting body as byte array
     */
    public static byte[] optionsToMySettingBody(MySettingTable.CaptureMode mode, MySettingTable.MySetting mySetting,
                                   Options options) {
        // A growable list is used because the record length depends on the tail section. It is
        // copied into a byte array at the end.
        List<Byte> byteList = new ArrayList<>();

        //MySetting command
        byteList.add(mySetting.getValue());
        //File Format
        FileFormat fileFormat = options.getFileFormat();
        // Requires a non-null FileFormat. The table entry is found from the width, type and codec
        // triple, and its single wire byte goes at offset 1.
        byteList.add(OptionsTable.FileFormat.nameOf(
                fileFormat.getWidth(), fileFormat.getType(), fileFormat.getCodec()).getValue());
        //Exposure program
        OptionsTable.ExposureProgram exposureProgram = OptionsTable.ExposureProgram.valueOf(
            options.getExposureProgram().byteValue());
        byteList.add(exposureProgram.getValue());

        //Aperture
        switch (exposureProgram) {
            // Aperture is taken from options only for MANUAL and APERTURE_PRIORITY. Every other
            // program writes the AUTO entry, so the byte at offset 3 is still present and the
            // offsets after it stay the same.
            case MANUAL:
            case APERTURE_PRIORITY:
                byteList.add(
                    OptionsTable.Aperture.idOf(options.getApertureValue()).getValue());
                break;
            default:
                byteList.add(OptionsTable.Aperture.AUTO.getValue());
        }
        //ShutterSpeed
        switch (exposureProgram) {
            // Shutter speed follows the same rule for MANUAL and SHUTTER_PRIORITY. For example,
            // APERTURE_PRIORITY writes the option's aperture but SPEEDAUTO for shutter speed.
            case MANUAL:
            case SHUTTER_PRIORITY:
                byteList.add(
                    OptionsTable.ShutterSpeed.idOf(options.getShutterSpeed()).getValue());
                break;
            default:
                byteList.add(OptionsTable.ShutterSpeed.SPEEDAUTO.getValue());
        }
        //ISO
        switch (exposureProgram) {
            // ISO is taken from options only for MANUAL and ISO_PRIORITY, otherwise ISOAUTO is
            // written. Either way ParseByteArray.fromShort supplies the two bytes appended here.
            case MANUAL:
            case ISO_PRIORITY:
                byte[] isoApertureBytes = ParseByteArray.fromShort(
                    OptionsTable.Iso.idOf(options.getIso()).getValue());
                byteList.add(isoApertureBytes[0]);
                byteList.add(isoApertureBytes[1]);
                break;
            default:
                byte[] isoAutoBytes = ParseByteArray.fromShort(OptionsTable.Iso.ISOAUTO.getValue());
                byteList.add(isoAutoBytes[0]);
                byteList.add(isoAutoBytes[1]);
        }

        //ISO_AUTO_HIGH_LIMIT
        byte[] isoAutoHighLimit = ParseByteArray.fromShort(
            OptionsTable.Iso.idOf(options.getIsoAutoHighLimit()).getValue());
        byteList.add(isoAutoHighLimit[0]);
        byteList.add(isoAutoHighLimit[1]);

        //Exposure Compensation
        if (exposureProgram != OptionsTable.ExposureProgram.MANUAL) {
            byteList.add(
                OptionsTable.ExposureCompensation.idOf(options.getExposureCompensation()).getValue());
        } else {
            byteList.add(OptionsTable.ExposureCompensation.EV0.getValue());
        }
        //White Balance
        switch (exposureProgram) {
            // NORMAL_PROGRAM forces white balance AUTO. All other programs send the option's white
            // balance name through the table lookup.
            case NORMAL_PROGRAM:
                byteList.add(OptionsTable.WhiteBalance.AUTO.getValue());
                break;
            default:
                byteList.add(OptionsTable.WhiteBalance.nameOf(options.getWhiteBalance()).getValue());
        }
        //Color Temperature
        byte[] colorTemperature = ParseByteArray.fromShort(
            OptionsTable.ColorTemperature.valueOf(options.getColorTemperature().shortValue()).getValue());
        byteList.add(colorTemperature[0]);
        byteList.add(colorTemperature[1]);

        //Filter
        if(mode == MySettingTable.CaptureMode.VIDEO) {
            byteList.add(OptionsTable.Filter.OFF.getValue());
        } else {
            byteList.add(OptionsTable.Filter.nameOf(options.getFilter()).getValue());
        }

        // The exposure delay byte completes the 15-byte common part read back by
        // bleBodyToMySetting. The option must be non-null because it is unboxed.
        byteList.add(OptionsTable.ExposureDelay.valueOf(options.getExposureDelay().byteValue()).getValue());

        // The tail uses the same priority as the decoder, capture mode first and then the setting
        // kind, so both sides agree on which section follows the common part.
        if (mode == MySettingTable.CaptureMode.VIDEO) {
            byte[] maxRecordableTime = ParseByteArray.fromShort(
                options.getMaxRecordableTime().shortValue());
            byteList.add(maxRecordableTime[0]);
            byteList.add(maxRecordableTime[1]);
        } else if (mySetting == MySettingTable.MySetting.INTERVAL) {
            byte[] captureNumber = ParseByteArray.fromShort(
                options.getCaptureNumber().shortValue());
            byteList.add(captureNumber[0]);
            byteList.add(captureNumber[1]);
            byte[] captureInterval = ParseByteArray.fromShort(
                options.getCaptureInterval().shortValue());
            byteList.add(captureInterval[0]);
            byteList.add(captureInterval[1]);
        } else if (mySetting == MySettingTable.MySetting.COMPOSITE) {
            // fromInt supplies at least four bytes, which are appended in the order it returns
            // them.
            byte[] compositeShootingTime = ParseByteArray.fromInt(
                options.getCompositeShootingTime());
            byteList.add(compositeShootingTime[0]);
            byteList.add(compositeShootingTime[1]);
            byteList.add(compositeShootingTime[2]);
            byteList.add(compositeShootingTime[3]);
            byte[] compositeShootingOutputInterval = ParseByteArray.fromShort(
                options.getCompositeShootingOutputInterval().shortValue());
            byteList.add(compositeShootingOutputInterval[0]);
            byteList.add(compositeShootingOutputInterval[1]);
        } else if (mySetting == MySettingTable.MySetting.BRACKET) {
            // The bracket bytes come from AutoBracket in one of three forms, checked in this
            // order: full parameters first, then V3, otherwise the default value list. A null
            // AutoBracket fails here.
            AutoBracket autoBracket = options.getAutoBracket();
            if (autoBracket.isFullParameter()) {
                byteList.addAll(autoBracket.getFullSizeValueList());
            } else if (autoBracket.isV3Parameter()) {
                byteList.addAll(autoBracket.getV3ValueList());
            }else {
                byteList.addAll(autoBracket.getValueList());
            }
        }

        // Each boxed Byte is unboxed into the result. For a non-video, non-bracket setting with no
        // tail the array is exactly 15 bytes.
        byte[] settingBody = new byte[byteList.size()];

        for (int i = 0; i < byteList.size(); i++) {
            settingBody[i] = byteList.get(i);
        }

        return settingBody;
    }

    /**
     * @param options Options data
     * @return Map key=String (UUID), an entry of value=BleBody
     */
    public static Map<String, BleBody> optionsToBleBody(Options options) {
        // Keyed by characteristic UUID string, so each characteristic appears at most once and a
        // later put replaces an earlier one. A HashMap keeps no write order, so callers cannot
        // rely on the order fields are handled here.
        Map<String, BleBody> map = new HashMap<>();

        byte[] data;
        BleBody bleBody;

        // captureMode
        String captureMode = options.getCaptureMode();
        // Every block that follows adds an entry only when its option is non-null. An Options with
        // only ISO set yields a single-entry map, and an all-null Options yields an empty map.
        if (captureMode != null) {
            data = ParseByteArray.fromByte(OptionsTable.CaptureMode.nameOf(captureMode).getValue());
            bleBody = new BleBody(Characteristic.CAPTURE_MODE_CHARA_UUID, data);
            map.put(Characteristic.CAPTURE_MODE_CHARA_UUID.getUuid(), bleBody);
        }

        // function
        String function = options.getFunction();
        if (function != null) {
            data = ParseByteArray.fromByte(OptionsTable.Function.nameOf(function).getValue());
            bleBody = new BleBody(Characteristic.FUNCTION_CHARA_UUID, data);
            map.put(Characteristic.FUNCTION_CHARA_UUID.getUuid(), bleBody);
        }

        // mySetting
        String mySetting = options.getShootingMethod();
        if (mySetting != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.ShootingMethod.nameOf(mySetting).getValue());
            bleBody = new BleBody(Characteristic.SHOOTING_METHOD_CHARA_UUID, data);
            map.put(Characteristic.SHOOTING_METHOD_CHARA_UUID.getUuid(), bleBody);
        }

        Integer exposureProgram = options.getExposureProgram();
        if (exposureProgram != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.ExposureProgram.valueOf(exposureProgram.byteValue()).getValue());
            bleBody = new BleBody(Characteristic.EXPOSURE_PROGRAM_CHARA_UUID, data);
            map.put(Characteristic.EXPOSURE_PROGRAM_CHARA_UUID.getUuid(), bleBody);
        }

        // aperture
        Double apertureValue = options.getApertureValue();
        // The aperture table value is cast to short and encoded with fromShort, while most other
        // single-value options here go through fromByte.
        if (apertureValue != null) {
            data = ParseByteArray.fromShort(
                    (short) OptionsTable.Aperture.idOf(apertureValue).getValue());
            bleBody = new BleBody(Characteristic.APERTURE_CHARA_UUID, data);
            map.put(Characteristic.APERTURE_CHARA_UUID.getUuid(), bleBody);
        }

        // iso
        Integer iso = options.getIso();
        if (iso != null) {
            data = ParseByteArray.fromShort(OptionsTable.Iso.idOf(iso).getValue());
            bleBody = new BleBody(Characteristic.ISO_CHARA_UUID, data);
            map.put(Characteristic.ISO_CHARA_UUID.getUuid(), bleBody);
        }

        // ISO_AUTO_HIGH_LIMIT
        Integer isoAutoHighLimit = options.getIsoAutoHighLimit();
        if (isoAutoHighLimit != null) {
            data = ParseByteArray.fromShort(OptionsTable.Iso.idOf(isoAutoHighLimit).getValue());
            bleBody = new BleBody(Characteristic.ISO_AUTO_HIGH_LIMIT, data);
            map.put(Characteristic.ISO_AUTO_HIGH_LIMIT.getUuid(), bleBody);
        }

        // shutterSpeed
        Double shutterSpeed = options.getShutterSpeed();
        if (shutterSpeed != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.ShutterSpeed.idOf(shutterSpeed).getValue());
            bleBody = new BleBody(Characteristic.SHUTTER_SPEED_CHARA_UUID, data);
            map.put(Characteristic.SHUTTER_SPEED_CHARA_UUID.getUuid(), bleBody);
        }

        // whiteBalance
        String whiteBalance = options.getWhiteBalance();
        if (whiteBalance != null) {
            data = ParseByteArray.fromByte(
                    OptionsTable.WhiteBalance.nameOf(whiteBalance).getValue());
            bleBody = new BleBody(Characteristic.WHITE_BALANCE_CHARA_UUID, data);
            map.put(Characteristic.WHITE_BALANCE_CHARA_UUID.getUuid(), bleBody);

            // When the white balance resolves to COLOR_TEMPERATURE and a temperature is set, the
            // colour temperature entry is added here as well.
            Integer colorTemperature = options.getColorTemperature();

            if (OptionsTable.WhiteBalance.nameOf(whiteBalance)
                    .equals(OptionsTable.WhiteBalance.COLOR_TEMPERATURE)) {
                if (colorTemperature != null) {
                    data = ParseByteArray.fromShort(
                            OptionsTable.ColorTemperature.valueOf(colorTemperature.shortValue())
                                    .getValue());
                    bleBody = new BleBody(Characteristic.COLOR_TEMPERATURE_CHARA_UUID, data);
                    map.put(Characteristic.COLOR_TEMPERATURE_CHARA_UUID.getUuid(), bleBody);
                }
            }
        }

        // colorTemperature
        Integer colorTemperature = options.getColorTemperature();
        // This block puts the same key again whenever a colour temperature is set, whatever the
        // white balance. The result is that the colour temperature entry is present exactly when
        // the option is non-null.
        if (colorTemperature != null) {
            data = ParseByteArray.fromShort(
                    OptionsTable.ColorTemperature.valueOf(colorTemperature.shortValue()).getValue());
            bleBody = new BleBody(Characteristic.COLOR_TEMPERATURE_CHARA_UUID, data);
            map.put(Characteristic.COLOR_TEMPERATURE_CHARA_UUID.getUuid(), bleBody);
        }

        // exposureCompensation
        Double exposureCompensation = options.getExposureCompensation();
        if (exposureCompensation != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.ExposureCompensation.idOf(exposureCompensation).getValue());
            bleBody = new BleBody(Characteristic.EXPOSURE_COMPENSATION_CHARA_UUID, data);
            map.put(Characteristic.EXPOSURE_COMPENSATION_CHARA_UUID.getUuid(), bleBody);
        }

        // filter
        String filter = options.getFilter();
        if (filter != null) {
            data = ParseByteArray.fromByte(OptionsTable.Filter.nameOf(filter).getValue());
            bleBody = new BleBody(Characteristic.FILTER_CHARA_UUID, data);
            map.put(Characteristic.FILTER_CHARA_UUID.getUuid(), bleBody);
        }

        // dateTimeZone
        Date dateTimeZone = options.getDateTimeZone();
        if (dateTimeZone != null) {
            data = ParseByteArray.fromDate(dateTimeZone);
            bleBody = new BleBody(Characteristic.DATE_TIME_ZONE_CHARA_UUID, data);
            map.put(Characteristic.DATE_TIME_ZONE_CHARA_UUID.getUuid(), bleBody);
        }

        // captureNumber
        Integer captureNumber = options.getCaptureNumber();
        if (captureNumber != null) {
            data = ParseByteArray.fromShort(captureNumber.shortValue());
            bleBody = new BleBody(Characteristic.CAPTURE_NUMBER_CHARA_UUID, data);
            map.put(Characteristic.CAPTURE_NUMBER_CHARA_UUID.getUuid(), bleBody);
        }

        // captureInterval
        Integer captureInterval = options.getCaptureInterval();
        if (captureInterval != null) {
            data = ParseByteArray.fromShort(captureInterval.shortValue());
            bleBody = new BleBody(Characteristic.CAPTURE_INTERVAL_CHARA_UUID, data);
            map.put(Characteristic.CAPTURE_INTERVAL_CHARA_UUID.getUuid(), bleBody);
        }

        // compositeShootingTime
        Integer compositeShootingTime = options.getCompositeShootingTime();
        if (compositeShootingTime != null) {
            data = ParseByteArray.fromInt(compositeShootingTime);
            bleBody = new BleBody(Characteristic.COMPOSITE_SHOOTING_TIME, data);
            map.put(Characteristic.COMPOSITE_SHOOTING_TIME.getUuid(), bleBody);
        }

        // compositeShootingOutputInterval
        Integer compositeShootingOutputInterval = options.getCompositeShootingOutputInterval();
        if (compositeShootingOutputInterval != null) {
            data = ParseByteArray.fromInt(compositeShootingOutputInterval);
            bleBody = new BleBody(Characteristic.COMPOSITE_SHOOTING_OUTPUT_INTERVAL, data);
            map.put(Characteristic.COMPOSITE_SHOOTING_OUTPUT_INTERVAL.getUuid(), bleBody);
        }

        // exposureDelay
        Integer exposureDelay = options.getExposureDelay();
        if (exposureDelay != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.ExposureDelay.valueOf(exposureDelay.byteValue()).getValue());
            bleBody = new BleBody(Characteristic.EXPOSURE_DELAY_CHARA_UUID, data);
            map.put(Characteristic.EXPOSURE_DELAY_CHARA_UUID.getUuid(), bleBody);
        }

        // time_Shift
        TimeShift timeShift = options.getTimeShift();
        if (timeShift != null) {
            data = ParseByteArray.fromTimeShift(timeShift);
            bleBody = new BleBody(Characteristic.TIME_SHIFT_SHOOTING, data);
            map.put(Characteristic.TIME_SHIFT_SHOOTING.getUuid(), bleBody);
        }

        // volume
        Integer shutterVolume = options.getShutterVolume();
        if (shutterVolume != null) {
            data = ParseByteArray.fromInt(shutterVolume);
            bleBody = new BleBody(Characteristic.VOLUME_CHARA_UUID, data);
            map.put(Characteristic.VOLUME_CHARA_UUID.getUuid(), bleBody);
        }

        // gpsInformation
        GpsInfo gpsInfo = options.getGpsInfo();
        if (gpsInfo != null) {
            data = ParseByteArray.fromGpsInfo(gpsInfo);
            bleBody = new BleBody(Characteristic.GPS_INFORMATION_CHARA_UUID, data);
            map.put(Characteristic.GPS_INFORMATION_CHARA_UUID.getUuid(), bleBody);
        }

        // bluetoothPower
        String bluetoothPower = options.getBluetoothPower();
        if (bluetoothPower != null) {
            data = ParseByteArray.fromByte(
                OptionsTable.BluetoothPowerStatus.nameOf(bluetoothPower).getValue());
            bleBody = new BleBody(Characteristic.BLUETOOTH_POWER_STATUS_CHARA_UUID, data);
            map.put(Characteristic.BLUETOOTH_POWER_STATUS_CHARA_UUID.getUuid(), bleBody);
        }

        // maxRecordableTime
        Integer maxRecordableTime = options.getMaxRecordableTime();
        if (maxRecordableTime != null) {
            data = ParseByteArray.fromShort(maxRecordableTime.shortValue());
            bleBody = new BleBody(Characteristic.MAX_RECORDABLE_TIME_CHARA_UUID, data);
            map.put(Characteristic.MAX_RECORDABLE_TIME_CHARA_UUID.getUuid(), bleBody);
        }

        // TOP_BOTTOM_CORRECTION
        String topBottomCorrection = options.getTopBottomCorrection();
        if (topBottomCorrection != null) {
            data = ParseByteArray.fromShort(
                    OptionsTable.TopBottomCorrection.nameOf(topBottomCorrection).getValue());
            bleBody = new BleBody(Characteristic.TOP_BOTTOM_CORRECTION_CHARA_UUID, data);
            map.put(Characteristic.TOP_BOTTOM_CORRECTION_CHARA_UUID.getUuid(), bleBody);
        }

        // fileFormat
        FileFormat fileFormat = options.getFileFormat();
        // Only width, type and codec select the table entry, so the height in the FileFormat has
        // no effect on the payload.
        if (fileFormat != null){

            String type = fileFormat.getType();
            Integer width = fileFormat.getWidth();
            String codec = fileFormat.getCodec();
            data = ParseByteArray.fromByte(OptionsTable.FileFormat.nameOf(width,type,codec).getValue());
            bleBody = new BleBody(Characteristic.FILE_FORMAT_CHARA_UUID, data);
            map.put(Characteristic.FILE_FORMAT_CHARA_UUID.getUuid(), bleBody);
        }

        String gain = options.getGain();
        if (gain != null) {
            data = ParseByteArray.fromByte(OptionsTable.Gain.nameOf(gain).getValue());
            bleBody = new BleBody(Characteristic.GAIN_CHARA_UUID, data);
            map.put(Characteristic.GAIN_CHARA_UUID.getUuid(), bleBody);
        }

        String bitrate = options.getBitrate();
        if (bitrate != null) {
            data = ParseByteArray.fromByte(OptionsTable.Bitrate.nameOf(bitrate).getValue());
            bleBody = new BleBody(Characteristic.BITRATE_CHARA_UUID, data);
            map.put(Characteristic.BITRATE_CHARA_UUID.getUuid(), bleBody);
        }

        String preset = options.getPreset();
        if (preset != null) {
            data = ParseByteArray.fromByte(OptionsTable.Preset.nameOf(preset).getValue());
            bleBody = new BleBody(Characteristic.PRESET_CHARA_UUID, data);
            map.put(Characteristic.PRESET_CHARA_UUID.getUuid(), bleBody);
        }

        String videoStitching = options.getVideoStitching();
        if (videoStitching != null) {
            data = ParseByteArray.fromByte(OptionsTable.VideoStitching.nameOf(videoStitching).getValue());
            bleBody = new BleBody(Characteristic.VIDEO_STITCHING_CHARA_UUID, data);
            map.put(Characteristic.VIDEO_STITCHING_CHARA_UUID.getUuid(), bleBody);
        }

        //autoBracket
        AutoBracket autoBracket = options.getAutoBracket();
        // The bracket payload uses the same variant priority as optionsToMySettingBody: full
        // parameters, then V3, then the default array.
        if (autoBracket != null) {
            if (autoBracket.isFullParameter()) {
                data = autoBracket.getFullSizeValueArray();
                bleBody = new BleBody(Characteristic.AUTO_BRACKET_CHARA_UUID, data);
                map.put(Characteristic.AUTO_BRACKET_CHARA_UUID.getUuid(), bleBody);
            } else if (autoBracket.isV3Parameter()) {
                data = autoBracket.getV3ValueArray();
                bleBody = new BleBody(Characteristic.AUTO_BRACKET_CHARA_UUID, data);
                map.put(Characteristic.AUTO_BRACKET_CHARA_UUID.getUuid(), bleBody);
            } else {
                data = autoBracket.getValueArray();
                bleBody = new BleBody(Characteristic.AUTO_BRACKET_CHARA_UUID, data);
                map.put(Characteristic.AUTO_BRACKET_CHARA_UUID.getUuid(), bleBody);
            }
        }

        return map;
    }

    /**
     * bleBodyToOptions
     *
     * @param options        data
     * @param characteristic Characteristic
     * @param data           byte array
     * @return Options
     */
    public static Options bleBodyToOptions(Options options, Characteristic characteristic,
                                           byte[] data) {

        // Decodes one characteristic per call, reading from the start of its payload, and fills
        // only the matching field or fields. The same Options instance is returned, so callers can
        // merge several responses into one object.
        ByteBuffer bleData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Timber.d( "----bleBodyToOptions----");

        switch (characteristic) {
            case CAPTURE_MODE_CHARA_UUID:
                // In the cases that check for null, a lookup that yields null is only logged, and
                // the option stays as it was.
                OptionsTable.CaptureMode captureMode =
                    OptionsTable.CaptureMode.valueOf(bleData.get());
                if (captureMode != null) {
                    options.setCaptureMode(captureMode.getName());
                    Timber.d("%s : %s : %d", characteristic, captureMode.getName(),
                            captureMode.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case FUNCTION_CHARA_UUID:
                OptionsTable.Function function =
                    OptionsTable.Function.valueOf(bleData.get());
                if (function != null) {
                    options.setFunction(function.getName());
                    Timber.d("%s : %s : %d", characteristic, function.getName(),
                            function.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case SHOOTING_METHOD_CHARA_UUID:
                OptionsTable.ShootingMethod shootingMethod =
                    OptionsTable.ShootingMethod.valueOf(bleData.get());
                if (shootingMethod != null) {
                    options.setShootingMethod(shootingMethod.getName());
                    Timber.d("%s : %s : %d", characteristic, shootingMethod.getName(),
                            shootingMethod.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case EXPOSURE_PROGRAM_CHARA_UUID:
                OptionsTable.ExposureProgram exposureProgram =
                    OptionsTable.ExposureProgram.valueOf(bleData.get());
                if (exposureProgram != null) {
                    options.setExposureProgram((int) exposureProgram.getValue());
                    Timber.d("%s : %s : %d", characteristic, exposureProgram.getName(),
                            exposureProgram.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            // The numeric id (for example an EV step as a double) is stored, not the wire byte.
            // The same applies to aperture and shutter speed below.
            case EXPOSURE_COMPENSATION_CHARA_UUID:
                OptionsTable.ExposureCompensation exposureCompensation =
                    OptionsTable.ExposureCompensation.valueOf(bleData.get());
                if (exposureCompensation != null) {
                    options.setExposureCompensation(exposureCompensation.getId());
                    Timber.d("%s : %s : %f", characteristic, exposureCompensation.getName(),
                            exposureCompensation.getId());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case APERTURE_CHARA_UUID:
                OptionsTable.Aperture aperture =
                    OptionsTable.Aperture.valueOf(bleData.get());
                if (aperture != null) {
                    options.setApertureValue(aperture.getId());
                    Timber.d("%s : %s : %f", characteristic, aperture.getName(), aperture.getId());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case ISO_CHARA_UUID:
                // ISO is a two-byte field, and the table id is stored. The colour temperature case
                // below stores the table value instead.
                OptionsTable.Iso iso =
                    OptionsTable.Iso.valueOf(bleData.getShort());
                if (iso != null) {
                    options.setIso(iso.getId());
                    Timber.d("%s : %s : %d", characteristic, iso.getName(), iso.getId());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case ISO_AUTO_HIGH_LIMIT:
                OptionsTable.Iso isoAutoHighLimit =
                    OptionsTable.Iso.valueOf(bleData.getShort());
                if (isoAutoHighLimit != null) {
                    options.setIsoAutoHighLimit(isoAutoHighLimit.getId());
                    Timber.d("%s : %s : %d", characteristic, isoAutoHighLimit.getName(),
                            isoAutoHighLimit.getId());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;


            case SHUTTER_SPEED_CHARA_UUID:
                OptionsTable.ShutterSpeed shutterSpeed =
                    OptionsTable.ShutterSpeed.valueOf(bleData.get());
                if (shutterSpeed != null) {
                    options.setShutterSpeed(shutterSpeed.getId());
                    Timber.d("%s : %s : %f", characteristic, shutterSpeed.getName(),
                            shutterSpeed.getId());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case WHITE_BALANCE_CHARA_UUID:
                OptionsTable.WhiteBalance whiteBalance =
                    OptionsTable.WhiteBalance.valueOf(bleData.get());
                if (whiteBalance != null) {
                    options.setWhiteBalance(whiteBalance.getName());
                    Timber.d("%s : %s : %d", characteristic, whiteBalance.getName(),
                            whiteBalance.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case COLOR_TEMPERATURE_CHARA_UUID:
                OptionsTable.ColorTemperature colorTemperature =
                    OptionsTable.ColorTemperature.valueOf(bleData.getShort());
                if (colorTemperature != null) {
                    options.setColorTemperature(
                        (int) colorTemperature.getValue());
                    Timber.d("%s : %s : %d", characteristic, colorTemperature.getName(),
                            colorTemperature.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case DATE_TIME_ZONE_CHARA_UUID:
                // Layout: a two-byte year, then one byte each for month, day, hour, minute and
                // second, seven bytes in all. Month 3 is formatted as "03". The year is not
                // padded, so a year below 1000 yields fewer than four digits.
                String year = String.valueOf(bleData.getShort());
                String month = String.format(Locale.getDefault(), "%02d", bleData.get());
                String day = String.format(Locale.getDefault(), "%02d", bleData.get());
                String hour = String.format(Locale.getDefault(), "%02d", bleData.get());
                String minute = String.format(Locale.getDefault(), "%02d", bleData.get());
                String second = String.format(Locale.getDefault(), "%02d", bleData.get());

                String timeZone;
                try {
                    timeZone = new String(bleData.array(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e);
                }
                try {
                    String pattern = "yyyyMMdd HH:mm:ss";
                    String dateString = year + month + day + " " + hour + ":" + minute + ":"
                        + second;
                    // The pattern is parsed in the JVM's default locale and time zone. If parsing
                    // fails the exception is logged and dateTimeZone keeps its previous value.
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                    Date date = sdf.parse(dateString);
                    options.setDateTimeZone(date);
                    Timber.d( "%s : %s", characteristic, dateString);
                } catch (ParseException e) {
                    Timber.e(e);
                }
                break;

            case EXPOSURE_DELAY_CHARA_UUID:
                OptionsTable.ExposureDelay exposureDelay =
                    OptionsTable.ExposureDelay.valueOf(bleData.get());
                if (exposureDelay != null) {
                    Timber.d("%s : %d", characteristic, exposureDelay.getValue());
                    options.setExposureDelay((int) exposureDelay.getValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            // Stored as the raw signed byte, with no table lookup.
            case LATEST_ENABLED_EXPOSURE_DELAY_TIME:
                byte time = bleData.get();
                Timber.d("%s : %d", characteristic, time);
                options.setLatestEnabledExposureDelayTime(time);
                break;

            case VOLUME_CHARA_UUID:
                byte shutterVolume = bleData.get();
                Timber.d("%s : %d", characteristic, shutterVolume);
                options.setShutterVolume((int) shutterVolume);
                break;

            // Read as a signed 16-bit value and widened to int. Capture number, interval and max
            // recordable time below are handled the same way.
            case REMAINING_PICTURES_CHARA_UUID:
                short remainingPictures = bleData.getShort();
                Timber.d("%s : %d", characteristic, remainingPictures);
                options.setRemainingPictures((int) remainingPictures);
                break;

            case REMAINING_VIDEO_SECONDS_CHARA_UUID:
                short remainingVideoSeconds = bleData.getShort();
                Timber.d("%s : %d", characteristic, remainingVideoSeconds);
                options.setRemainingVideos((int) remainingVideoSeconds);
                break;

            case CAPTURE_NUMBER_CHARA_UUID:
                short captureNumber = bleData.getShort();
                Timber.d("%s : %d", characteristic, captureNumber);
                options.setCaptureNumber((int) captureNumber);
                break;

            case CAPTURE_INTERVAL_CHARA_UUID:
                short captureInterval = bleData.getShort();
                Timber.d("%s : %d", characteristic, captureInterval);
                options.setCaptureInterval((int) captureInterval);
                break;

            case COMPOSITE_SHOOTING_TIME:
                int compositeShootingTime = bleData.getInt();
                Timber.d("%s : %d", characteristic, compositeShootingTime);
                options.setCompositeShootingTime(compositeShootingTime);
                break;

            case COMPOSITE_SHOOTING_OUTPUT_INTERVAL:
                short compositeShootingOutputInterval = bleData.getShort();
                Timber.d("%s : %d", characteristic, compositeShootingOutputInterval);
                options.setCompositeShootingOutputInterval((int) compositeShootingOutputInterval);
                break;

            // The whole payload array is decoded with the platform default charset. The buffer
            // position plays no part here.
            case SSID_CHARA_UUID:
                String ssid = new String(data);
                Timber.d("%s : %s", characteristic, ssid);
                options.setSsid(ssid);
                break;

            // Sleep delay and off delay are four-byte little-endian ints.
            case SLEEP_DELAY_CHARA_UUID:
                int sleepDelay = bleData.getInt();
                Timber.d("%s : %d", characteristic, sleepDelay);
                options.setSleepDelay(sleepDelay);
                break;

            case OFF_DELAY_CHARA_UUID:
                int offDelay = bleData.getInt();
                Timber.d("%s : %d", characteristic, offDelay);
                options.setOffDelay(offDelay);
                break;

            case BLUETOOTH_POWER_STATUS_CHARA_UUID:
                OptionsTable.BluetoothPowerStatus bluetoothPowerStatus =
                    OptionsTable.BluetoothPowerStatus.valueOf(bleData.get());
                if (bluetoothPowerStatus != null) {
                    Timber.d("%s : %s", characteristic, bluetoothPowerStatus.getName());
                    options.setBluetoothPower(bluetoothPowerStatus.getName());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case MAX_RECORDABLE_TIME_CHARA_UUID:
                short maxRecordableTime = bleData.getShort();
                Timber.d("%s : %d", characteristic, maxRecordableTime);
                options.setMaxRecordableTime((int) maxRecordableTime);
                break;

            // Read as a two-byte value. The web API string is stored, and a null lookup is skipped
            // without a log line.
            case TOP_BOTTOM_CORRECTION_CHARA_UUID:
                OptionsTable.TopBottomCorrection correction =
                        OptionsTable.TopBottomCorrection.valueOf(bleData.getShort());
                if (correction != null) {
                    Timber.d("TOP_BOTTOM_CORRECTION_CHARA_UUID:%s", correction.getWebApiValue());
                    options.setTopBottomCorrection(correction.getWebApiValue());
                }
                break;

            case FILE_FORMAT_CHARA_UUID:
                OptionsTable.FileFormat fileFormat =
                    OptionsTable.FileFormat.valueOf(bleData.get());
                // A new FileFormat is built from the table entry's type, width, height and codec,
                // replacing any previous one.
                if (fileFormat != null) {
                    options.setFileFormat(new FileFormat(
                        fileFormat.getType(), fileFormat.getWidth(), fileFormat.getHeight(), fileFormat.getCodec()));
                    Timber.d("%s : %d*%d, codec:%s, type:%s", characteristic, fileFormat.getWidth(),
                            fileFormat.getHeight(), fileFormat.getCodec(), fileFormat.getType());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case GAIN_CHARA_UUID:
                OptionsTable.Gain gain =
                        OptionsTable.Gain.valueOf(bleData.get());
                if (gain != null) {
                    Timber.d("%s : %s", characteristic, gain.getWebApiValue());
                    options.setGain(gain.getWebApiValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case BITRATE_CHARA_UUID:
                OptionsTable.Bitrate bitrate =
                        OptionsTable.Bitrate.valueOf(bleData.get());
                if (bitrate != null) {
                    Timber.d("BITRATE_CHARA_UUID:%s", bitrate.getWebApiValue());
                    options.setBitrate(bitrate.getWebApiValue());
                }
                break;

            case VIDEO_STITCHING_CHARA_UUID:
                OptionsTable.VideoStitching videoStitching =
                        OptionsTable.VideoStitching.valueOf(bleData.get());
                if (videoStitching != null) {
                    Timber.d("%s : %s", characteristic, videoStitching.getWebApiValue());
                    options.setVideoStitching(videoStitching.getWebApiValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            // The bracket payload is stored whole and unparsed, and the buffer is not read.
            case AUTO_BRACKET_CHARA_UUID:
                options.setAutoBracketDataArray(data);
                Timber.d("%s : %d", characteristic, data.length);
                break;

            case PRESET_CHARA_UUID:
                OptionsTable.Preset preset =
                        OptionsTable.Preset.valueOf(bleData.get());
                if (preset != null) {
                    options.setPreset(preset.getWebApiValue());
                } else {
                    Timber.d("%s : null", characteristic);
                }
                break;

            case TIME_SHIFT_SHOOTING:
                // Absolute get(1) reads the second byte without reading the first or moving the
                // position, so the payload needs at least two bytes.
                byte timeShiftSetting = bleData.get(1);
                TimeShift timeShift = new TimeShift((int) timeShiftSetting);
                options.setTimeShift(timeShift);
                break;

            // Characteristics with no case here are only logged, and the options are returned
            // unchanged.
            default:
                Timber.d("undefined UUID:%s", characteristic.toString());
                break;
        }

        Timber.d( "-----------------------");

        return options;
    }

    /**
     * bleBodyToApplications
     *
     * @param application    data
     * @param characteristic Characteristic
     * @param data           byte array
     */
    public static void bleBodyToApplications(Applications application,
                                           Characteristic characteristic, byte[] data) {

        // Fills application information or application status from one characteristic payload.
        // Other characteristics are logged and ignored.
        ByteBuffer bleData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Timber.d( "----bleBodyToApplications----");

        switch (characteristic) {
            case APPLICATION_INFORMATION_CHARA_UUID:
                // Three length bytes come first, then the package name, application name and
                // version strings of those lengths, then one type byte. With lengths 3, 4 and 2
                // the strings occupy offsets 3-5, 6-9 and 10-11, and the type is at offset 12.
                byte packageNameSize = bleData.get();
                byte applicationNameSize = bleData.get();
                byte versionSize = bleData.get();

                byte[] packageNameByte = new byte[packageNameSize];
                bleData.get(packageNameByte);
                // Decoded with the platform default charset, as are the other strings in this
                // method.
                String packageName = new String(packageNameByte);

                byte[] applicationName = new byte[applicationNameSize];
                bleData.get(applicationName);
                String applicationNameStr = new String(applicationName);

                byte[] version = new byte[versionSize];
                bleData.get(version);
                String versionStr = new String(version);

                // The byte after the three strings is mapped through the application type table,
                // and its string value is stored.
                String type = ApplicationsTable.Type.keyOf(bleData.get()).getValue();

                application.setPackageName(packageName);
                application.setApplicationName(applicationNameStr);
                application.setVersion(versionStr);
                application.setType(type);
                break;

            case APPLICATION_STATUS_CHARA_UUID:
                // Status layout: four flag bytes, each true when non-zero, then a length byte and
                // a boot-option string of that length.
                boolean isRunning = bleData.get() != 0;
                boolean isForeground = bleData.get() != 0;
                boolean isBoot = bleData.get() != 0;
                boolean isForce = bleData.get() != 0;
                int size = bleData.get();

                byte[] bootOption = new byte[size];
                bleData.get(bootOption);
                String bootOptionStr = new String(bootOption);

                application.setRunning(isRunning);
                application.setForeground(isForeground);
                application.setBoot(isBoot);
                application.setForce(isForce);
                application.setBootOptions(bootOptionStr);
                break;

            default:
                Timber.d("undefined UUID:%s", characteristic.toString());
                break;
        }
        Timber.d( "-----------------------");

    }

    /**
     * bleBodyToCameraError
     *
     * @param data byte array
     * @return List of CameraError
     */
    public static List<ErrorTable.CameraError> bleBodyToCameraError(byte[] data) {

        // Payload layout: one count byte, then one error-key byte per error. A count of 2 needs 3
        // bytes.
        List<ErrorTable.CameraError> errorList = new ArrayList<>();
        ByteBuffer bleData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Timber.d( "----bleBodyToCameraError----");

        byte errorNum = bleData.get();
        for (int i = 0; i < errorNum; i++) {
            // Each key byte is mapped through the error table, and the result is added in payload
            // order.
            ErrorTable.CameraError error = ErrorTable.CameraError.keyOf(bleData.get());
            errorList.add(error);
            Timber.d( error.getValue());
        }
        Timber.d( "-----------------------");

        return errorList;
    }

    /**
     * optionNamesToBleBody
     *
     * @param optionNames option names
     * @return list
     */
    public static List<BleBody> optionNamesToBleBody(OptionNames optionNames) {

        // Maps option names to the characteristics that hold them. Each recognised name adds one
        // BleBody with a null payload, in the order the names are iterated. A name given twice
        // adds two entries, and unknown names add nothing.
        List<BleBody> bleBodyList = new ArrayList<>();

        for (String optionName : optionNames) {
            // A switch on strings matches exactly, so case and the leading underscore count.
            // "_shutterVolume" maps to the volume characteristic, but "shutterVolume" is ignored.
            switch (optionName) {
                case "captureMode":
                    bleBodyList.add(new BleBody(Characteristic.CAPTURE_MODE_CHARA_UUID, null));
                    break;

                case "_colorTemperature":
                    bleBodyList.add(new BleBody(Characteristic.COLOR_TEMPERATURE_CHARA_UUID, null));
                    break;

                case "_shootingMethod":
                    bleBodyList.add(new BleBody(Characteristic.SHOOTING_METHOD_CHARA_UUID, null));
                    break;

                case "exposureProgram":
                    bleBodyList.add(new BleBody(Characteristic.EXPOSURE_PROGRAM_CHARA_UUID, null));
                    break;

                case "aperture":
                    bleBodyList.add(new BleBody(Characteristic.APERTURE_CHARA_UUID, null));
                    break;

                case "iso":
                    bleBodyList.add(new BleBody(Characteristic.ISO_CHARA_UUID, null));
                    break;
                case "isoAutoHighLimit":
                    bleBodyList.add(new BleBody(Characteristic.ISO_AUTO_HIGH_LIMIT, null));
                    break;
                case "shutterSpeed":
                    bleBodyList.add(new BleBody(Characteristic.SHUTTER_SPEED_CHARA_UUID, null));
                    break;

                case "remainingPictures":
                    bleBodyList.add(new BleBody(Characteristic.REMAINING_PICTURES_CHARA_UUID, null));
                    break;
                case "remainingVideoSeconds":
                    bleBodyList
                            .add(new BleBody(Characteristic.REMAINING_VIDEO_SECONDS_CHARA_UUID,
                                    null));
                    break;

                case "captureNumber":
                    bleBodyList.add(new BleBody(Characteristic.CAPTURE_NUMBER_CHARA_UUID, null));
                    break;

                case "captureInterval":
                    bleBodyList.add(new BleBody(Characteristic.CAPTURE_INTERVAL_CHARA_UUID, null));
                    break;

                case "_compositeShootingTime":
                    bleBodyList.add(new BleBody(Characteristic.COMPOSITE_SHOOTING_TIME, null));
                    break;

                case "_compositeShootingOutputInterval":
                    bleBodyList.add(new BleBody(Characteristic.COMPOSITE_SHOOTING_OUTPUT_INTERVAL,
                            null));
                    break;

                case "exposureCompensation":
                    bleBodyList
                            .add(new BleBody(Characteristic.EXPOSURE_COMPENSATION_CHARA_UUID,
                                    null));
                    break;

                case "whiteBalance":
                    bleBodyList.add(new BleBody(Characteristic.WHITE_BALANCE_CHARA_UUID, null));
                    break;

                case "dateTimeZone":
                    bleBodyList.add(new BleBody(Characteristic.DATE_TIME_ZONE_CHARA_UUID, null));
                    break;

                case "exposureDelay":
                    bleBodyList.add(new BleBody(Characteristic.EXPOSURE_DELAY_CHARA_UUID, null));
                    break;

                case "_latestEnabledExposureDelayTime":
                    bleBodyList.add(
                            new BleBody(Characteristic.LATEST_ENABLED_EXPOSURE_DELAY_TIME, null));
                    break;

                case "_shutterVolume":
                    bleBodyList.add(new BleBody(Characteristic.VOLUME_CHARA_UUID, null));
                    break;

                case "sleepDelay":
                    bleBodyList.add(new BleBody(Characteristic.SLEEP_DELAY_CHARA_UUID, null));
                    break;

                case "offDelay":
                    bleBodyList.add(new BleBody(Characteristic.OFF_DELAY_CHARA_UUID, null));
                    break;

                case "_bluetoothPower":
                    bleBodyList.add(
                            new BleBody(Characteristic.BLUETOOTH_POWER_STATUS_CHARA_UUID, null));
                    break;

                case "_maxRecordableTime":
                    bleBodyList.add(
                            new BleBody(Characteristic.MAX_RECORDABLE_TIME_CHARA_UUID, null));
                    break;

                case "fileFormat":
                    bleBodyList.add(new BleBody(Characteristic.FILE_FORMAT_CHARA_UUID, null));
                    break;

                case "_gain":
                    bleBodyList.add(new BleBody(Characteristic.GAIN_CHARA_UUID, null));
                    break;

                case "_bitrate":
                    bleBodyList.add(new BleBody(Characteristic.BITRATE_CHARA_UUID, null));
                    break;

                case "videoStitching":
                    bleBodyList.add(new BleBody(Characteristic.VIDEO_STITCHING_CHARA_UUID, null));
                    break;

                case "_filter":
                    bleBodyList.add(new BleBody(Characteristic.FILTER_CHARA_UUID, null));
                    break;

                case "_topBottomCorrection":
                    bleBodyList.add(new BleBody(Characteristic.TOP_BOTTOM_CORRECTION_CHARA_UUID, null));
                    break;

                case "_preset":
                    bleBodyList.add(new BleBody(Characteristic.PRESET_CHARA_UUID, null));
                    break;

                case "_function":
                    bleBodyList.add(new BleBody(Characteristic.FUNCTION_CHARA_UUID, null));
                    break;

                case "_autoBracket":
                    bleBodyList.add(new BleBody(Characteristic.AUTO_BRACKET_CHARA_UUID, null));
                    break;

                case "_timeShift":
                    bleBodyList.add(new BleBody(Characteristic.TIME_SHIFT_SHOOTING, null));
                    break;

                default:

                    break;
            }
        }
        return bleBodyList;

    }

    /**
     * infoToBleBody
     *
     * @return list
     */
    public static List<BleBody> infoToBleBody() {

        // Four device-information characteristics with null payloads, in a fixed order.
        // bleBodyToInfo has a case for each one.
        List<BleBody> bleBodyList = new ArrayList<>();
        bleBodyList.add(new BleBody(Characteristic.MANUFACTURER_NAME_STRING_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.MODEL_NUMBER_STRING_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.SERIAL_NUMBER_STRING_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.FIRMWARE_REVISION_STRING_CHARA_UUID, null));

        return bleBodyList;

    }

    /**
     * bleBodyToInfo
     *
     * @param info           data
     * @param characteristic Characteristic
     * @param data           byte array
     * @return InfoResponseBody
     */
    public static InfoResponseBody bleBodyToInfo(InfoResponseBody info, Characteristic characteristic,
                                                 byte[] data) {
        // Each payload is decoded whole with the platform default charset into one field. Any
        // other characteristic returns info unchanged.
        switch (characteristic) {
            case MANUFACTURER_NAME_STRING_CHARA_UUID:
                String manufacturer = new String(data);
                info.setManufacturer(manufacturer);
                break;

            case MODEL_NUMBER_STRING_CHARA_UUID:
                String model = new String(data);
                info.setModel(model);
                break;

            case SERIAL_NUMBER_STRING_CHARA_UUID:
                String serialNumber = new String(data);
                info.setSerialNumber(serialNumber);
                break;

            case FIRMWARE_REVISION_STRING_CHARA_UUID:
                String firmwareVersion = new String(data);
                info.setFirmwareVersion(firmwareVersion);
                break;

            default:
                break;
        }
        return info;
    }

    /**
     * bleBodyToState
     *
     * @param state          data
     * @param characteristic Characteristic
     * @param data           byte array
     * @return BleState
     */
    public static BleState bleBodyToState(BleState state, Characteristic characteristic,
                                          byte[] data) {

        // Decodes one state characteristic into the given BleState and returns that same instance.
        ByteBuffer bleData = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        Timber.d( "----bleBodyToState----");

        switch (characteristic) {
            case BATTERY_LEVEL_CHARA_UUID:
                // The raw battery byte is wrapped as-is in a BatteryLevel.
                byte value = bleData.get();
                StateTable.BatteryLevel batteryLevelInstance = new StateTable.BatteryLevel(value);
                state.setBatteryLevel(batteryLevelInstance);
                Timber.d( "BATTERY_LEVEL_CHARA_UUID:%d",
                        batteryLevelInstance.getValue()
                );
                break;

            case TAKE_PICTURE_CHARA_UUID:
                byte vTakePicture = bleData.get();
                // The table lookup runs twice, once to store and once to log. Both calls take the
                // same byte.
                state.setTakePicture(ExecuteTable.TakePicture.valueOf(vTakePicture));
                Timber.d( "TAKE_PICTURE_CHARA_UUID:%s",
                        ExecuteTable.TakePicture.valueOf(vTakePicture).getName()
                );
                break;

            case CONTINUOUS_SHOOTING_CHARA_UUID:
                byte vCountinuousShooting = bleData.get();
                state.setContinuousShooting(
                    ExecuteTable.ContinuousShooting.valueOf(vCountinuousShooting));
                Timber.d( "CONTINUOUS_SHOOTING_CHARA_UUID:%s",
                        ExecuteTable.ContinuousShooting.valueOf(vCountinuousShooting).getName()
                );
                break;

            case COUNTDOWN_STATUS_CHARA_UUID:
                byte vCountdown = bleData.get();
                state.setCountdownStatus(
                    ExecuteTable.CountdownStatus.valueOf(vCountdown));
                Timber.d( "COUNTDOWN_STATUS_CHARA_UUID:%s",
                        ExecuteTable.CountdownStatus.valueOf(
                                vCountdown).getName()
                );
                break;

            case RECORDED_TIME_CHARA_UUID:
                // Only one byte is read and widened to short. The recordable time case below does
                // the same.
                short recordedTime = bleData.get();
                state.setRecordedTime(recordedTime);
                Timber.d( "RECORDED_TIME_CHARA_UUID:%d",
                        recordedTime
                );
                break;

            case RECORDABLE_TIME_CHARA_UUID:
                short RecordableTime = bleData.get();
                state.setRecordableTime(RecordableTime);
                Timber.d( "RECORDABLE_TIME_CHARA_UUID:%d",
                        RecordableTime
                );
                break;

            case BATTERY_STATUS_CHARA_UUID:
                // A null lookup leaves the battery state unchanged and logs nothing.
                StateTable.BatteryState battery_state = StateTable.BatteryState.valueOf(bleData.get());
                if (battery_state != null) {
                    state.setBatteryState(battery_state);
                    Timber.d("CHARGING_STATUS_CHARA_UUID:" + battery_state.getName() + " : " + battery_state.getValue());
                }
                break;

            case MY_SETTING_CHANGED:
                byte status = bleData.get();
                state.setMySettingChanged(status);
                Timber.d( "MY_SETTING_CHANGED:%d",
                        status
                );
                break;

            case CAMERA_ERROR_CHARA_UUID:
                // Only the first byte is read, giving a list of exactly one error. The state's
                // error list is replaced only when the lookup returns non-null.
                byte errorValue = bleData.get();
                List<ErrorTable.CameraError> cameraErrorList = new ArrayList<>();

                ErrorTable.CameraError cameraError = ErrorTable.CameraError.keyOf(errorValue);
                cameraErrorList.add(cameraError);
                if (cameraError != null) {
                    state.setCameraError(cameraErrorList);
                    Timber.d( "CAMERA_ERROR_CHARA_UUID:%d : %s",
                            cameraError.getKey(),
                            cameraError.getValue()
                    );
                }
                break;

            default:
                Timber.d("undefined UUID:%s", characteristic.toString());
                break;
        }

        Timber.d( "-----------------------");

        return state;
    }

    /**
     * stateToBleBodyForV
     *
     * @return list
     */
    public static List<BleBody> stateToBleBodyForV() {

        // Eight characteristics with null payloads. This list is the same as stateToBleBody's
        // except that FUNCTION_CHARA_UUID is left out.
        List<BleBody> bleBodyList = new ArrayList<>();
        bleBodyList.add(new BleBody(Characteristic.BATTERY_LEVEL_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.TAKE_PICTURE_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.CONTINUOUS_SHOOTING_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.COUNTDOWN_STATUS_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.RECORDED_TIME_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.RECORDABLE_TIME_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.BATTERY_STATUS_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.LATEST_ENABLED_EXPOSURE_DELAY_TIME, null));

        return bleBodyList;
    }


    /**
     * stateToBleBody
     *
     * @return list
     */
    public static List<BleBody> stateToBleBody() {

        // Nine characteristics with null payloads, with FUNCTION_CHARA_UUID placed before the
        // latest enabled exposure delay time.
        List<BleBody> bleBodyList = new ArrayList<>();
        bleBodyList.add(new BleBody(Characteristic.BATTERY_LEVEL_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.TAKE_PICTURE_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.CONTINUOUS_SHOOTING_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.COUNTDOWN_STATUS_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.RECORDED_TIME_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.RECORDABLE_TIME_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.BATTERY_STATUS_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.FUNCTION_CHARA_UUID, null));
        bleBodyList.add(new BleBody(Characteristic.LATEST_ENABLED_EXPOSURE_DELAY_TIME, null));

        return bleBodyList;
    }

    /**
     * mySettingChangeBleBody
     */
    public static BleBody mySettingChangeBleBody() {
        // A single body with a null payload for the my-setting-changed characteristic.
        // bleBodyToState decodes that characteristic's one-byte status.
        return new BleBody(Characteristic.MY_SETTING_CHANGED, null);
    }
}
