package com.galvitro.converterlibrary.utils.affine;

import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbeddedKt;
import com.galvitro.mathlibrary.math.Vector2;

import java.io.IOException;

public class AffineTableFactory {
    private AffineTableFactory() {
        // Do nothing
    }

    @SuppressWarnings({"csdepend:JavaAccessingDevice","UltraSizeVariable","csdepend:ImportsFromRestrictedPackage"})
    public static AffineTable fromRowData(byte[] bytes) throws IOException {
        // Header holds cols at byte 4 and rows at byte 6; points start at byte 8, eight bytes
        // each.
        int cols = AccelSensorStreamEmbeddedKt.byteToSShort(bytes, 4);
        int rows = AccelSensorStreamEmbeddedKt.byteToSShort(bytes, 6);
        // Point count comes from the array length, not from cols times rows; trailing bytes short
        // of a full point are ignored.
        int afnArrySize = (bytes.length - 8) / 8;
        Vector2[] afnArryA = new Vector2[afnArrySize];
        for (int i = 0; i < afnArrySize; i++) {
            int index = 8 + i * 8;
            // Values are fixed point with 8 fractional bits. The division is done in double, so
            // the fraction is kept and 0x180 reads as 1.5.
            afnArryA[i] = new Vector2((double) AccelSensorStreamEmbeddedKt.byteToSInt(bytes, index) / (1 << 8), (double) AccelSensorStreamEmbeddedKt.byteToSInt(bytes, index + 4) / (1 << 8));
        }
        return new AffineTable(cols, rows, afnArryA);
    }
}
