/*
 * Builds a DualfishUVMappingBuffer from two affine tables. The raw bytes, either passed in or read
 * from two fixed files, are parsed by AffineTableFactory, and normalize rescales every grid point
 * for the output photo size. toDualfishUVMappingBuffer turns the grid into a -1..1 vertex mesh,
 * two UV sets aimed at the two halves of one texture, and a row-by-row index list.
 * toUVMappingBuffer then copies these into direct native-order buffers. Both entry points return
 * null when reading or parsing fails with an IOException.
 */
package com.galvitro.converterlibrary.utils.affine;

import com.galvitro.converterlibrary.utils.DualfishUVMappingBuffer;
import com.galvitro.mathlibrary.math.Vector2;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AffineTableConverter {

    /**
     * Bytes per float and per short, used to size the direct buffers.
     */
    private static final int FLOAT_BUFFER_PARAM_SIZE = 4;
    private static final int SHORT_BUFFER_PARAM_SIZE = 2;

    private AffineTableConverter() {
        // Do nothing
    }

    /**
     * If parsing throws IOException, null is returned.
     */
    public static DualfishUVMappingBuffer getDualfishUVMappingBuffer(byte[] rawA, byte[] rawB, float photoSize) {
        // wrap shares rawA and rawB, so array() below hands these same arrays to the parser.
        ByteBuffer afnA = ByteBuffer.wrap(rawA);
        ByteBuffer afnB = ByteBuffer.wrap(rawB);

        AffineTable tableA = null;
        AffineTable tableB = null;
        try {
            // Both tables are parsed before either is normalized. tableB is later indexed with
            // tableA's grid, so both tables need the same cols and rows.
            AffineTable affineTableA = AffineTableFactory.fromRowData(afnA.array());
            AffineTable affineTableB = AffineTableFactory.fromRowData(afnB.array());
            tableA = normalize(affineTableA, photoSize);
            tableB = normalize(affineTableB, photoSize);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }

        return toDualfishUVMappingBuffer(tableA, tableB);
    }

    public static DualfishUVMappingBuffer getDefaultDualfishUVMappingBuffer(float photoSize) {
        // Reads fixed device paths; an unreadable file leaves afn null, and null is returned.
        ByteBuffer afnA = getAfn("/param/isp/afn_CDcA.bin");
        ByteBuffer afnB = getAfn("/param/isp/afn_CDcB.bin");
        if (afnA == null || afnB == null) {
            return null;
        }

        AffineTable tableA = null;
        AffineTable tableB = null;
        try {
            AffineTable affineTableA = AffineTableFactory.fromRowData(afnA.array());
            AffineTable affineTableB = AffineTableFactory.fromRowData(afnB.array());
            tableA = normalize(affineTableA, photoSize);
            tableB = normalize(affineTableB, photoSize);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }

        return toDualfishUVMappingBuffer(tableA, tableB);
    }

    /**
     * Reads the whole file in 1024-byte chunks. The bytes are wrapped only after the loop ends, so
     * a missing file or a read error partway through logs and returns null, never a partial
     * buffer.
     */
    private static ByteBuffer getAfn(String fileName) {
        ByteBuffer afn = null;

        try (FileInputStream fileInputStream = new FileInputStream(fileName)) {
            try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                byte[] buff = new byte[1024];
                int len;
                while ((len = fileInputStream.read(buff)) > 0) {
                    byteArrayOutputStream.write(buff, 0, len);
                }
                afn = ByteBuffer.wrap(byteArrayOutputStream.toByteArray());
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        return afn;
    }

    /**
     * Fills a new array of the same grid size with each point rescaled for the output size and
     * then divided by that size. The input table's array is not written to.
     */
    private static AffineTable normalize(AffineTable affineTable, float size) {
        Vector2[] table = new Vector2[affineTable.getCols() * affineTable.getRows()];
        int counter = 0;
        for (int y = 0; y < affineTable.getRows(); y++) {
            for (int x = 0; x < affineTable.getCols(); x++) {
                Vector2 vec = affineTable.get(counter);
                table[counter] = transformSPhotoToMovie(vec, size).divide(size);
                counter++;
            }
        }
        return new AffineTable(affineTable.getCols(), affineTable.getRows(), table);
    }

    private static DualfishUVMappingBuffer toDualfishUVMappingBuffer(AffineTable tableA, AffineTable tableB) {

        // These are the grid steps that map column and row numbers onto -1..1. A single column or
        // row makes them zero, and the vertices then become NaN.
        float cDiv1 = tableA.getCols() - 1;
        float rDiv1 = tableA.getRows() - 1;

        List<Vector2> vertexList = new ArrayList<>();
        List<Vector2> uv0List = new ArrayList<>();
        List<Vector2> uv1List = new ArrayList<>();
        int counter = 0;
        for (int y = 0; y < tableA.getRows(); y++) {
            for (int x = 0; x < tableA.getCols(); x++) {
                // With 3 columns, columns 0, 1 and 2 map to x = -1, 0 and 1. The z component is
                // added later as 0.
                vertexList.add(new Vector2(x * 2f / cDiv1 + -1f, y * 2f / rDiv1 + -1f));
                Vector2 uvA = tableA.get(counter);
                Vector2 uvB = tableB.get(counter);
                // Table A's u is moved into the right half (0.4 becomes 0.7) and table B's into
                // the left half (0.4 becomes 0.2). v is kept as it is.
                uv0List.add(new Vector2(uvA.getX() / 2 + 0.5, uvA.getY()));
                uv1List.add(new Vector2(uvB.getX() / 2, uvB.getY()));
                counter++;
            }
        }
        List<Short> indicesList = new ArrayList<>();
        counter = 0;
        // Each band between two rows alternates next-row and current-row indices, and the first
        // and last index of the band are repeated. With 3 columns and 2 rows this gives 3, 3, 0,
        // 4, 1, 5, 2, 2.
        for (int y = 0; y < tableA.getRows() - 1; y++) {
            counter = tableA.getCols() * (y + 1);
            // Casting to short wraps any index above 32767 to a negative value, so the grid must
            // stay within 32768 points.
            indicesList.add((short) counter);
            for (int x = 0; x < tableA.getCols(); x++) {
                int i0 = counter + x;
                int i1 = tableA.getCols() * (y + 0) + x;
                indicesList.add((short) i0);
                indicesList.add((short) i1);
            }
            indicesList.add((short)((tableA.getCols() - 1) + (y + 0) * tableA.getCols()));
        }

        return toUVMappingBuffer(vertexList, uv0List, uv1List, indicesList);
    }

    /**
     * Picks the scale by the size band. For example, 1920 is not below 1920, so it falls in the
     * second band with scale 2.0, and s1, half the size, is (960, 960).
     */
    private static Vector2 transformSPhotoToMovie(Vector2 v2, float size) {
        Vector2 s0 = new Vector2(1824, 1824);
        Vector2 s1 = new Vector2(size / 2, size / 2);
        float scale;
        if (size < 1920) {
            scale = 3.7333333f;
        } else if (size < 2688) {
            scale = 2.0f;
        } else if (size < 3360) {
            scale = 1.3571428f;
        } else {
            scale = 1.0857143f;
        }
        Vector2 offset = s0.divide(scale).subtract(s1);
        return v2.divide(scale).subtract(offset);
    }

    /**
     * Packs each vertex as x, y, 0 and each UV as x, y, 0, 1, giving three and four floats per
     * grid point.
     */
    private static DualfishUVMappingBuffer toUVMappingBuffer(List<Vector2> vertexList, List<Vector2> uv0List, List<Vector2> uv1List, List<Short> indicesList) {
        float[] vertexArray = new float[vertexList.size() * 3];
        int counter = 0;
        for (Vector2 vector2 : vertexList) {
            vertexArray[counter++] = (float) vector2.getX();
            vertexArray[counter++] = (float) vector2.getY();
            vertexArray[counter++] = 0.0f;
        }

        float[] uv0Array = new float[uv0List.size() * 4];
        counter = 0;
        for (Vector2 vector2 : uv0List) {
            uv0Array[counter++] = (float) vector2.getX();
            uv0Array[counter++] = (float) vector2.getY();
            uv0Array[counter++] = 0.0f;
            uv0Array[counter++] = 1.0f;
        }

        float[] uv1Array = new float[uv1List.size() * 4];
        counter = 0;
        for (Vector2 vector2 : uv1List) {
            uv1Array[counter++] = (float) vector2.getX();
            uv1Array[counter++] = (float) vector2.getY();
            uv1Array[counter++] = 0.0f;
            uv1Array[counter++] = 1.0f;
        }


        short[] indexArray = new short[indicesList.size()];
        for (int i = 0; i < indicesList.size(); i++) {
            indexArray[i] = indicesList.get(i);
        }
        return new DualfishUVMappingBuffer(makeFloatBuffer(vertexArray), makeFloatBuffer(uv0Array), makeFloatBuffer(uv1Array), makeShortBuffer(indexArray));
    }

    /**
     * Uses direct memory in the platform byte order. The position is rewound after put, which
     * leaves it at the end, so readers start at the first element.
     */
    private static FloatBuffer makeFloatBuffer(float[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * FLOAT_BUFFER_PARAM_SIZE);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr).position(0);
        return fb;
    }

    private static ShortBuffer makeShortBuffer(short[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * SHORT_BUFFER_PARAM_SIZE);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = bb.asShortBuffer();
        ib.put(arr).position(0);
        return ib;
    }
}
