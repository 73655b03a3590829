/*
 * Pairs a Characteristic with a byte array payload. Both are stored as passed and returned as is,
 * so the array stays shared with whoever supplied it.
 */
package com.galvitro.thetalibrary.ble.entity;

public class BleBody {

    private Characteristic characteristicUUID;
    private byte[] value;

    public BleBody(Characteristic characteristicUUID, byte[] value){
        this.characteristicUUID = characteristicUUID;
        this.value = value;
    }

    public Characteristic getCharacteristicUUID() {
        return characteristicUUID;
    }

    public byte[] getValue() {
        return value;
    }
}
