/*
 * Holds an auto-bracket setting as a shot count plus a list of per-shot BracketParameters, and
 * encodes it in one of three BLE byte layouts. Callers pick the layout with isFullParameter and
 * isV3Parameter, which inspect only the first shot, then call the matching get...ValueArray. Each
 * array is first built as a List<Byte> with the count in front and then copied out. Parcelable
 * support writes the count and the list, so the object can pass between Android components.
 */
package com.galvitro.thetalibrary.http.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvitro.thetalibrary.ble.ParseByteArray;
import com.galvitro.thetalibrary.ble.entity.OptionsTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The _autoBracket option: the number of shots and the parameters of each.
 */
public class AutoBracket implements Parcelable {
    /**
     * canStartCapture rejects any list shorter than this, so one shot or none cannot start a
     * bracket.
     */
    private static final int BRACKET_MIN_SIZE = 2;

    /**
     * Set from the list's size by one constructor, but independent of the list through the
     * setters. The byte encoders use the list's size, not this field.
     */
    private Integer _bracketNumber;
    private List<BracketParameters> _bracketParameters;

    public AutoBracket() {
    }

    /**
     * The number of shots is the size of the list.
     */
    public AutoBracket(List<BracketParameters> bracketParameters) {
        // A null list throws a NullPointerException here, since size() is called on it.
        this._bracketNumber = bracketParameters.size();
        this._bracketParameters = bracketParameters;
    }

    public Integer getBracketNumber() {
        return _bracketNumber;
    }

    public void setBracketNumber(Integer bracketNumber) {
        this._bracketNumber = bracketNumber;
    }

    public List<BracketParameters> getBracketParameters() {
        return _bracketParameters;
    }

    public void setBracketParameters(List<BracketParameters> bracketParameters) {
        this._bracketParameters = bracketParameters;
    }

    /**
     * A bracket shoots at least two pictures.
     */
    public boolean canStartCapture() {
        return !isEmpty() && _bracketParameters.size() >= BRACKET_MIN_SIZE;
    }

    /**
     * True when the shots carry an aperture: the BLE body then holds every parameter.
     */
    public boolean isFullParameter() {
        // Only the first shot is checked, so a list mixing forms is encoded in the first shot's
        // form.
        return !isEmpty() && _bracketParameters.get(0).getAperture() != null;
    }

    /**
     * True when the shots carry an exposure program but no aperture.
     */
    public boolean isV3Parameter() {
        // Together these form a three-way choice: an aperture means the full form, an exposure
        // program without an aperture means V3, and neither means the first form from
        // getValueList.
        return !isEmpty() && !isFullParameter() && _bracketParameters.get(0).getExposureProgram() != null;
    }

    private boolean isEmpty() {
        return _bracketParameters == null || _bracketParameters.isEmpty();
    }

    /**
     * BLE body of the full form: the count, then per shot program, aperture, shutter speed, ISO
     * (2 bytes), exposure compensation, white balance and colour temperature (2 bytes).
     */
    public List<Byte> getFullSizeValueList() {
        // Each shot adds 9 bytes (program, aperture, shutter, 2 for ISO, compensation, white
        // balance, 2 for temperature), so 3 shots give 1 + 27 = 28 bytes.
        List<Byte> list = countList();
        for (BracketParameters p : _bracketParameters) {
            list.add(OptionsTable.ExposureProgram.valueOf(p.getExposureProgram().byteValue()).getValue());
            list.add(OptionsTable.Aperture.idOf(p.getAperture()).getValue());
            addV3Tail(list, p);
        }
        return list;
    }

    /**
     * BLE body of the V3 form: as the full form without the aperture.
     */
    public List<Byte> getV3ValueList() {
        // Each shot adds 8 bytes, so 3 shots give 1 + 24 = 25 bytes.
        List<Byte> list = countList();
        for (BracketParameters p : _bracketParameters) {
            list.add(OptionsTable.ExposureProgram.valueOf(p.getExposureProgram().byteValue()).getValue());
            addV3Tail(list, p);
        }
        return list;
    }

    /**
     * BLE body of the first form: the count, then per shot ISO (2 bytes), shutter speed and colour
     * temperature (2 bytes).
     */
    public List<Byte> getValueList() {
        // Each shot adds 5 bytes and uses only ISO, shutter speed and colour temperature, so 2
        // shots give 1 + 10 = 11 bytes.
        List<Byte> list = countList();
        for (BracketParameters p : _bracketParameters) {
            addAll(list, ParseByteArray.fromShort(OptionsTable.Iso.idOf(p.getIso()).getValue()));
            list.add(OptionsTable.ShutterSpeed.idOf(p.getShutterSpeed()).getValue());
            addAll(list, ParseByteArray.fromShort(p.getColorTemperature().shortValue()));
        }
        return list;
    }

    public byte[] getFullSizeValueArray() {
        return toArray(getFullSizeValueList());
    }

    public byte[] getV3ValueArray() {
        return toArray(getV3ValueList());
    }

    public byte[] getValueArray() {
        return toArray(getValueList());
    }

    private List<Byte> countList() {
        List<Byte> list = new ArrayList<>();
        // The count is narrowed to one byte: 200 shots go out as 0xC8, which is -56 as a signed
        // byte, and 256 shots as 0.
        list.add((byte) (isEmpty() ? 0 : _bracketParameters.size()));
        return list;
    }

    /**
     * This order is the wire order shared by the full and V3 forms, so changing it changes both
     * layouts.
     */
    private static void addV3Tail(List<Byte> list, BracketParameters p) {
        list.add(OptionsTable.ShutterSpeed.idOf(p.getShutterSpeed()).getValue());
        addAll(list, ParseByteArray.fromShort(OptionsTable.Iso.idOf(p.getIso()).getValue()));
        list.add(OptionsTable.ExposureCompensation.idOf(p.getExposureCompensation()).getValue());
        list.add(OptionsTable.WhiteBalance.nameOf(p.getWhiteBalance()).getValue());
        // The colour temperature is narrowed to a short and written little-endian: 5000 (0x1388)
        // becomes 0x88, 0x13.
        addAll(list, ParseByteArray.fromShort(p.getColorTemperature().shortValue()));
    }

    private static void addAll(List<Byte> list, byte[] bytes) {
        for (byte b : bytes) {
            list.add(b);
        }
    }

    private static byte[] toArray(List<Byte> list) {
        byte[] array = new byte[list.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxes each Byte and keeps the list order.
            array[i] = list.get(i);
        }
        return array;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the Parcel constructor. writeValue
        // lets a null count through the round trip.
        dest.writeValue(this._bracketNumber);
        dest.writeTypedList(this._bracketParameters);
    }

    protected AutoBracket(Parcel in) {
        // Reads back in the order writeToParcel wrote. createTypedArrayList uses the CREATOR of
        // BracketParameters to rebuild each element.
        this._bracketNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        this._bracketParameters = in.createTypedArrayList(BracketParameters.CREATOR);
    }

    public static final Parcelable.Creator<AutoBracket> CREATOR = new Parcelable.Creator<AutoBracket>() {
        @Override
        public AutoBracket createFromParcel(Parcel source) {
            return new AutoBracket(source);
        }

        @Override
        public AutoBracket[] newArray(int size) {
            return new AutoBracket[size];
        }
    };
}
