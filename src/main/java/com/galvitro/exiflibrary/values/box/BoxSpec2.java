/*
 * Immutable description of a box: its offset, name, a 32-bit size and a 64-bit large size, all
 * fixed by the constructor.
 */
package com.galvitro.exiflibrary.values.box;

public class BoxSpec2 {
    private long offset;
    private String name;
    private int size;
    private long largeSize;

    public BoxSpec2(long offset, String name, int size, long largeSize) {
        this.offset = offset;
        this.name = name;
        this.size = size;
        this.largeSize = largeSize;
    }

    public long getOffset() {
        return offset;
    }

    public String getName() {
        return name;
    }

    /**
     * Widens the stored int to long, so a negative stored size stays negative.
     */
    public long getSize() {
        return size;
    }

    public long getLargeSize() {
        return largeSize;
    }
}
