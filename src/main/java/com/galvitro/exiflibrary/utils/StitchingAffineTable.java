/*
 * Loads two fixed-length binary tables when constructed and splits each into three byte arrays,
 * which the getters hand out. The arrays are returned directly, not copied, so a change made by
 * one caller is seen by every later caller of that getter.
 */
package com.galvitro.exiflibrary.utils;

import java.io.FileInputStream;
import java.io.IOException;

public class StitchingAffineTable {

    private static final int HEADER_LEN = 10;
    private static final int AFN_CDCA_LEN = 178936;
    private static final int AFN_CDCB_LEN = 178936;

    public static final String AFN_CDCA = "/param/isp/afn_CDcA.bin";
    public static final String AFN_CDCB = "/param/isp/afn_CDcB.bin";

    private final byte[] mRtdbgd1 = new byte[65525];
    private final byte[] mRtdbgd2 = new byte[65525];
    /**
     * Holds the rest of the table: 178936 - (65525 + 65525) = 47886 bytes.
     */
    private final byte[] mRtdbgd3 = new byte[(AFN_CDCA_LEN - (mRtdbgd1.length + mRtdbgd2.length))];

    private final byte[] mRtdbgd4 = new byte[65525];
    private final byte[] mRtdbgd5 = new byte[65525];
    private final byte[] mRtdbgd6 = new byte[(AFN_CDCB_LEN - (mRtdbgd4.length + mRtdbgd5.length))];

    public StitchingAffineTable() throws IOException {
        // Reads run in file order: bytes 0 to 65524 go to the first array, 65525 to 131049 to the
        // second, and the rest to the third.
        try (FileInputStream fileInputStream = new FileInputStream(AFN_CDCA)) {
            fileInputStream.read(mRtdbgd1);
            fileInputStream.read(mRtdbgd2);
            fileInputStream.read(mRtdbgd3);
            fileInputStream.close();
        }

        try (FileInputStream fileInputStream = new FileInputStream(AFN_CDCB)) {
            fileInputStream.read(mRtdbgd4);
            fileInputStream.read(mRtdbgd5);
            fileInputStream.read(mRtdbgd6);
            fileInputStream.close();
        }
    }


    public byte[] getRtdbgd1() {
        return mRtdbgd1;
    }

    public byte[] getRtdbgd2() {
        return mRtdbgd2;
    }

    public byte[] getRtdbgd3() {
        return mRtdbgd3;
    }

    public byte[] getRtdbgd4() {
        return mRtdbgd4;
    }

    public byte[] getRtdbgd5() {
        return mRtdbgd5;
    }

    public byte[] getRtdbgd6() {
        return mRtdbgd6;
    }

}
