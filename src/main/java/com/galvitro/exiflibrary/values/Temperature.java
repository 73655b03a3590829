/*
 * Holds four short temperature readings (start and end, each for front and rear), each zero until
 * changed. Only the getters are public; the setters are private, so the values can change only
 * from code inside this class.
 */
package com.galvitro.exiflibrary.values;

public class Temperature {
    /**
     * Stored as short, so each reading is limited to -32768 through 32767.
     */
    private short mStartTemperatureFront = 0;
    private short mStartTemperatureRear = 0;
    private short mEndTemperatureFront = 0;
    private short mEndTemperatureRear = 0;

    public Temperature(){
    }

    public short getStartTemperatureFront() {
        return mStartTemperatureFront;
    }

    private void setStartTemperatureFront(short startTemperatureFront) {
        this.mStartTemperatureFront = startTemperatureFront;
    }

    public short getStartTemperatureRear() {
        return mStartTemperatureRear;
    }

    private void setStartTemperatureRear(short startTemperatureRear) {
        this.mStartTemperatureRear = startTemperatureRear;
    }

    public short getEndTemperatureFront() {
        return mEndTemperatureFront;
    }

    private void setEndTemperatureFront(short endTemperatureFront) {
        this.mEndTemperatureFront = endTemperatureFront;
    }

    public short getEndTemperatureRear() {
        return mEndTemperatureRear;
    }

    private void setEndTemperatureRear(short endTemperatureRear) {
        this.mEndTemperatureRear = endTemperatureRear;
    }
}
