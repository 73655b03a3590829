/*
 * Builds a UV sphere of radius 0.9 whose longitude range is split into two halves, each carrying
 * its own texture coordinate pair. The sphere is uploaded at construction as an interleaved float
 * vertex buffer and a short index buffer. sphereVertices lays out 41 rows of 82 vertices.
 * sphereIndices triangulates the first half of each row, then repeats those indices shifted by 41
 * to cover the second half, so the two methods must agree on the row length DU + 2. draw issues
 * the triangles from the index buffer, and release closes both buffers.
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.opengl.VertexBufferObject

open class MultiTextureSphereObject : GLObjectInterface {

    /**
     * Each vertex is 7 floats = 28 bytes: position at byte 0, the first texture pair at byte 12,
     * the second at byte 20; DU counts longitude and DV latitude segments, and the split falls at
     * DU / 2 = 40.
     */
    companion object {
        const val INDEX_PARAM_SIZE = 6
        const val TEXTURE_2ND_OFFSET = 20
        const val TEXTURE_PARAM_SIZE = 2
        const val VERTEX_PARAM_SIZE = 3
        const val SPHERE_BUFFER_STRIDE = 28
        const val TEXTURE_PARAM_OFFSET = 12
        const val RADIUS = 1.0f * 0.9f
        const val DU: Short = 80
        const val DV: Short = 40
    }

    internal val vertices: VertexBufferObject
    internal val indices: VertexBufferObject

    init {
        vertices = VertexBufferObject.newArray(sphereVertices())
        indices = VertexBufferObject.newUnsignedElementArray(sphereIndices())
    }

    override fun release() {
        vertices.close()
        indices.close()
    }

    /**
     * Binds only the index buffer; vertices is not bound or described to GL in this method.
     */
    fun draw() {
        indices.bind()
        indices.drawTriangles()
        indices.unbind()
    }

    @Suppress("NAME_SHADOWING")
    private fun sphereVertices(): FloatArray {
        val pointData: MutableList<VertexDataTextured> = ArrayList()
        // 41 rows × 82 = 3362 vertices.
        val N = (DV + 1) * (DU + 2) // count of vertices (one extra per row at the texture seam)

        // initialize points list size
        var nc = 0
        // Pre-filling lets the loop write by index, including one slot ahead for the duplicate
        // seam vertex.
        while (nc < N) {
            val item = VertexDataTextured()
            pointData.add(item)
            nc++
        }

        var dbLongitude: Double
        var dbLatitude: Double
        var nv = 0
        var nvs = 0
        var lastAZero = 0
        var ni = 0

        //loop latitudes (0...40)
        while (ni <= DV) {
            //latitude (0...180 deg)
            dbLatitude = Math.PI * (ni.toDouble() / DV.toDouble())

            //cos/sin latitude
            val slat = StrictMath.cos(dbLatitude)
            // slat holds the cosine and clat the sine of the latitude, so row 0 gives y = +0.9 at
            // the top pole and row 40 gives y = -0.9.
            val clat = StrictMath.sin(dbLatitude)

            // first vertex of this row
            nvs = nv
            lastAZero = 0
            //loop longitude (0...80)
            var nj = 0
            while (nj <= DU) {

                //longitude (-90...+270 deg)
                dbLongitude = Math.PI * 2.0 * (nj.toDouble() / DU) - Math.PI / 2.0

                //cos/sin longitude
                val slon = StrictMath.cos(dbLongitude)
                // Longitude runs from -90° at nj = 0 to 270° at nj = 80, so the first and last
                // columns share a position; nj = 40 lies at +90°, where z = +0.9 × sin(latitude).
                val clon = StrictMath.sin(dbLongitude)

                //vertex coord
                pointData.get(nv).vertex.x = ((slon * clat).toFloat() * RADIUS).toDouble()
                pointData.get(nv).vertex.y = (slat.toFloat() * RADIUS).toDouble()
                pointData.get(nv).vertex.z = ((clon * clat).toFloat() * RADIUS).toDouble()

                //2 textures mapped horizontaly
                if (nj < DU / 2) {
                    // In the first half, tex1.x = nj / 40; for example nj = 20 on row 10 gives
                    // (0.5, 0.25).
                    pointData.get(nv).texcoord1.x = 2.0 * (nj.toDouble() / DU.toDouble())
                    pointData.get(nv).texcoord1.y = ni.toDouble() / DV.toDouble()
                } else if (nj == DU / 2) {
                    // At nj = 40 the vertex closes the first half with tex1.x = 1.0, and every
                    // vertex of the row so far, this one included, gets tex2 = (1.0, v), pinning
                    // the unused pair to its edge.
                    pointData.get(nv).texcoord1.x = 2.0 * (nj.toDouble() / DU.toDouble())
                    pointData.get(nv).texcoord1.y = ni.toDouble() / DV.toDouble()
                    // tex2をtex1の値にコピー
                    for (n in nvs..nv) {
                        pointData.get(n).texcoord2.x = pointData.get(nv).texcoord1.x
                        pointData.get(n).texcoord2.y = pointData.get(nv).texcoord1.y
                    }

                    // 真ん中にあたる点を生成
                    pointData.get(nv+1).vertex.x = pointData.get(nv).vertex.x
                    pointData.get(nv+1).vertex.y = pointData.get(nv).vertex.y
                    pointData.get(nv+1).vertex.z = pointData.get(nv).vertex.z
                    // The duplicate at row offset 41 sits at the same point but starts the second
                    // half with tex2.x = 0; its tex1 is set by the copy at nj = 80.
                    pointData.get(nv+1).texcoord2.x = 0.0
                    pointData.get(nv+1).texcoord2.y = ni.toDouble() / DV.toDouble()
                    // Stepping past the duplicate shifts every later vertex of the row by one, so
                    // nj = 41..80 land at offsets 42..81.
                    nv += 1

                    // リアページの切り替わり
                    lastAZero = nv
                } else {
                    // In the second half, tex2.x = (nj − 40) / 40, so nj = 60 gives 0.5 and nj =
                    // 80 gives 1.0.
                    pointData.get(nv).texcoord2.x = ((nj - DU / 2).toFloat() / (DU / 2.0f)).toDouble()
                    pointData.get(nv).texcoord2.y = ni.toDouble() / DV.toDouble()

                    // テクスチャ切り替わり
                    if (nj == DU.toInt() && lastAZero <= nv) {
                        // tex1をtex2の値にコピー
                        for (n in lastAZero..nv) {
                            // At the row's last column, the duplicate and all second-half vertices
                            // get tex1 = (1.0, v), mirroring the first-half pinning of tex2.
                            pointData.get(n).texcoord1.x = pointData.get(nv).texcoord2.x
                            pointData.get(n).texcoord1.y = pointData.get(nv).texcoord2.y
                        }
                    }
                }
                nv++
                nj++
            }
            ni++
        }

        //----------------------
        //return vertex data
        //----------------------
        val result = FloatArray(pointData.size * 7)
        // Interleaves in the order given by the byte offsets in the companion: 3362 × 7 = 23534
        // floats.
        var i = 0
        for (vd in pointData) {
            result[i++] = vd.vertex.x.toFloat()
            result[i++] = vd.vertex.y.toFloat()
            result[i++] = vd.vertex.z.toFloat()
            result[i++] = vd.texcoord1.x.toFloat()
            result[i++] = vd.texcoord1.y.toFloat()
            result[i++] = vd.texcoord2.x.toFloat()
            result[i++] = vd.texcoord2.y.toFloat()
        }
        return result
    }

    private fun sphereIndices(): ShortArray {
        // first and last rows have one triangle per quad, the others two; doubled for the second texture half
        val I = 2 * (2 * 3 * (DU / 2) + 6 * (DU / 2) * (DV - 2))
        val result = ShortArray(I)

        //----
        var i = 0
        var tmp = 0

        //----
        var nVertRow: Short = 0

        //----
        //vertices
        var x0y0: Short = 0
        var x1y0: Short
        var x0y1: Short
        var x1y1: Short

        //----
        //NOTE: Upperright and Upperleft belong to same polar vertext index
        var nrow = 1
        while (nrow <= DV) {

            //----
            //index to begin of prev/this row
            val nVertRowB = (nrow - 1) * (DU + 2)
            // Rows start DU + 2 = 82 vertices apart, matching sphereVertices.
            nVertRow = (nrow * (DU + 2)).toShort()

            //----
            //every quadrilateral (rectangles on sphere) of the first texture half
            var ncol = 1
            // ncol 1..40 uses row offsets 0..40, covering nj 0 through the nj = 40 vertex.
            while (ncol <= DU / 2) {

                //----
                //vertices x0y0, x1y0, x0y1, x1y1
                x0y0 = (nVertRowB + ncol - 1).toShort()
                x1y0 = (nVertRowB + ncol).toShort()
                x0y1 = (nVertRow + ncol - 1).toShort()
                x1y1 = (nVertRow + ncol).toShort()

                //----
                //POLAR - first and last row have one triangle (2 share one vertice)
                if (nrow == 1) //upper is 1 triangle
                {

                    //----
                    //1 triangle
                    result[i++] = x1y1
                    // x1y0 is left out because all row 0 vertices sit at the north pole.
                    result[i++] = x0y1
                    result[i++] = x0y0
                } else if (nrow == DV.toInt()) //lower is 1 triangle
                {

                    //----
                    //1 triangle
                    result[i++] = x1y1
                    // x0y1 is left out because all row 40 vertices sit at the south pole.
                    result[i++] = x0y0
                    result[i++] = x1y0
                } else  //default is 2 triangles per quadrilateral
                {
                    //upper = 1 triangle
                    result[i++] = x1y1
                    // Both triangles use the same vertex order as the pole triangles, so winding
                    // is consistent over the whole sphere.
                    result[i++] = x0y1
                    result[i++] = x0y0

                    //lower = 1 triangle
                    result[i++] = x1y1
                    result[i++] = x0y0
                    result[i++] = x1y0
                }
                ncol++
            }
            nrow++
        }

        //----
        tmp = i
        //repeat the indices shifted onto the second texture half of each row
        var src = 0
        while (src < tmp) {
            // Adding 41 maps offset 0 to the duplicate at offset 41 (tex2.x = 0) and offset 40 to
            // offset 81 (nj = 80); the highest index becomes 3280 + 40 + 41 = 3361, the last
            // vertex, well within Short range.
            result[i] = (result[src] + DU / 2 + 1).toShort()
            src++
            i++
        }

        return result
    }
}
