package com.galvitro.exiflibrary.values.exif;

/**
 * EXIF tag numbers; being 16-bit unsigned, those above 0x7FFF are held as negative shorts.
 */
public enum Tag2 {
    SPHEREHDR((short) 0x0002),
    SPHEREPITCHROLL((short) 0x0003),
    SPHERECOMPASS((short) 0x0004),
    CAMSERIAL((short) 0x0005),
    SPHERENOISEREDUCTION((short) 0x0006),
    SPHERE_ADJ_ZENITH((short) 0x0007),
    SPHEREDRCOMP((short) 0x0008),
    SPHEREHHHDR((short) 0x000e),
    IMAGEDESCRIPTION((short) 0x010e),
    MAKE((short) 0x010f),
    MODEL((short) 0x0110),
    IMAGEQUALITY((short) 0x1000),
    WBMODE((short) 0x1003),
    WBCOLORTEMP((short) 0x1307),
    INTEROP_POINTER((short) 0xa005),
    EXIF_POINTER((short) 0x8769),
    GPS_POINTER((short) 0x8825),
    MAKER_NOTE((short) 0x927c),
    RECEPTOR_POINTER((short) 0x4001);

    private final short mValue;

    Tag2(short value) {
        mValue = value;
    }

    public short getValue() {
        return mValue;
    }
}
