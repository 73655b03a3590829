/*
 * Immutable record of one MP4 box's position, size and type. The raw type int is mapped to a
 * BoxType once, in the constructor, so getType returns whatever BoxType.getFromValue gave.
 */
package com.galvitro.thetaexiflibrary.entity;

/**
 * One box of an MP4 file: where it starts, its size (header included) and its type.
 */
public class Mp4Box {
    private final long startAddress;
    private final int size;
    private final BoxType type;

    public Mp4Box(long startAddress, int size, int type) {
        this.startAddress = startAddress;
        this.size = size;
        this.type = BoxType.getFromValue(type);
    }

    public long getStartAddress() {
        return startAddress;
    }

    public int getSize() {
        return size;
    }

    public BoxType getType() {
        return type;
    }
}
