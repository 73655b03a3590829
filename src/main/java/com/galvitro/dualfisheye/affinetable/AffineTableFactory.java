/*
 * Parses raw bytes into an AffineTable. The column and row counts are read at offsets 4 and 6, and
 * each 8-byte record after the 8-byte header holds two 32-bit values with 8 fractional bits,
 * giving x and y.
 */
package com.galvitro.dualfisheye.affinetable;

import com.galvitro.dualfisheye.DataConvertUtil;
import com.galvitro.mathlibrary.math.Vector2;

import java.io.IOException;
import com.galvitro.dualfisheye.affinetable.AffineTable;

public class AffineTableFactory {
    private AffineTableFactory() {
    }

    public static AffineTable fromRowData(byte[] data) throws IOException {

         short cols = DataConvertUtil.byteToSShort(data,4);
         short rows = DataConvertUtil.byteToSShort(data,4 + 2);

        // The entry count comes from the data length, not from cols*rows; for example, 808 bytes
        // give (808-8)/8 = 100 entries.
        Vector2[] table = new Vector2[(data.length - 8) / 2 / 4];

        for (int i = 0; i < table.length; i++) {
            // Division by 256.0 happens in double, so the fractional 8
            // bits are kept.
            double x = DataConvertUtil.byteToSInt(data,8 + i*8) / 256.0;
            double y = DataConvertUtil.byteToSInt(data,8 + i*8 + 8/2) / 256.0;
            table[i] =  new Vector2(x,y);
        }

        return new AffineTable(cols, rows, table);
    }
}
