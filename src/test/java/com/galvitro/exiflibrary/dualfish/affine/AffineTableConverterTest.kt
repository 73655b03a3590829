/*
 * Builds raw lens tables of known values and checks what AffineTableConverter makes of them for
 * the two lenses (texture coordinates, grid vertices, strip indices), and that
 * AffineTableRotator.rotate with a zero vector keeps a table's interior points. raw writes the
 * layout that AffineTable.fromRowData reads, each coordinate in 1/256 pixel, so fractions of a
 * pixel can be checked after conversion.
 */
package com.galvitro.exiflibrary.dualfish.affine

import com.galvitro.exiflibrary.dualfish.accelsensor.AccelSensorStreamEmbedded
import com.galvitro.exiflibrary.dualfish.common.DualFishParameters
import com.galvitro.exiflibrary.dualfish.values.Version
import com.galvitro.mathlibrary.math.Vector2
import com.galvitro.mathlibrary.math.Vector3
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Test

/** The lens tables of a dual-fisheye video become the stitching meshes the sphere view draws. */
class AffineTableConverterTest {

    /** Raw table as stored in the file: cols and rows at 4 and 6, then x, y in 1/256 pixel. */
    private fun raw(cols: Int, rows: Int, point: (Int) -> Pair<Int, Int>): ByteArray {
        // 8-byte header: a zero int, then cols at offset 4 and rows at 6; each point follows as
        // two 4-byte ints, x then y.
        val buffer = ByteBuffer.allocate(8 + cols * rows * 8).putInt(0).putShort(cols.toShort()).putShort(rows.toShort())
        for (i in 0 until cols * rows) {
            val (x, y) = point(i)
            buffer.putInt(x * 256).putInt(y * 256)
        }
        return buffer.array()
    }

    @Test
    fun thetaSTablesMapPhotoPixelsToHalvesOfTheFrame() {
        // Every point at the photo centre (1458 / 3 + 474 = 960 in the movie, 1.0 after / 960).
        val table = AffineTable.fromRowData(raw(3, 2) { 1458 to 1458 })
        // Both lenses get the same table, so any difference between a and b comes from the
        // converter.
        val parameters = DualFishParameters(Version.S, table, table, AccelSensorStreamEmbedded())

        val a = AffineTableConverter.getAUVMappingBuffers(parameters)
        val b = AffineTableConverter.getBUVMappingBuffers(parameters)

        // Lens A lands in the right half of the side-by-side frame, lens B in the left half.
        assertEquals(1.0f, a.texcoords.get(0), 1e-6f)
        assertEquals(0.5f, b.texcoords.get(0), 1e-6f)
        assertEquals(1.0f, b.texcoords.get(1), 1e-6f)
        // Grid vertices span -1..1; a 3 x 2 grid is one strip of 1 + 3 * 2 + 1 indices.
        assertEquals(-1f, a.vertices.get(0), 0f)
        // Index 3 * 5 + 1 reads the y of vertex 5, the last of the 3 x 2 grid, at three floats a
        // vertex.
        assertEquals(1f, a.vertices.get(3 * 5 + 1), 0f)
        assertEquals(8, a.indices.limit())
        // The strip begins at 3, the first vertex of the second row.
        assertEquals(3.toShort(), a.indices.get(0))
    }

    @Test
    fun tableValuesKeepTheirFractionOfAPixel() {
        val data = raw(3, 2) { 1458 to 1458 }
        // Offset 12 is the first point's y (8-byte header, then its 4-byte x); 1459 * 256 + 128 is
        // 1459.5 in 1/256 pixel.
        ByteBuffer.wrap(data).putInt(12, 1459 * 256 + 128) // the first point's y: 1459.5 photo pixels
        val table = AffineTable.fromRowData(data)

        val b = AffineTableConverter.getBUVMappingBuffers(DualFishParameters(Version.S, table, table, AccelSensorStreamEmbedded()))

        // 1459.5 / 3 + 474 = 960.5 in the movie
        assertEquals(960.5f / 960, b.texcoords.get(1), 1e-6f)
    }

    @Test
    fun rotationWithoutTiltKeepsTheTable() {
        val cols = 9
        val rows = 5
        // Point i gets x = column / 8 and y = row / 4, so i = 10 holds (0.125, 0.25).
        val values = Array<Vector2?>(cols * rows) { i -> Vector2((i % cols) / (cols - 1.0), (i / cols) / (rows - 1.0)) }
        // A zero vector turns nothing, so interior points must come back as they went in.
        val rotated = AffineTableRotator.rotate(AffineTable(cols, rows, values), Vector3(0.0, 0.0, 0.0))

        // The pole rows are left out (every azimuth is the same direction there), and so is the
        // last column, which stands for azimuth 2π = 0 and takes the first column's value.
        for (i in cols until cols * (rows - 1)) {
            if (i % cols == cols - 1) continue
            assertEquals(values[i]!!.x, rotated[i]!!.x, 1e-4)
            assertEquals(values[i]!!.y, rotated[i]!!.y, 1e-4)
        }
    }
}
