/*
 * Generates a UV sphere of radius 0.9 for video playback, replacing the inherited vertex buffer.
 * Each vertex is laid out as x, y, z, u, v.
 */
package com.galvitro.spherelibrary.common

import com.galvitro.mathlibrary.opengl.VertexBufferObject
import kotlin.math.cos
import kotlin.math.sin

class VideoSphereObject : TextureSphereObject() {
    override val vertices = VertexBufferObject.newArray(videoSphereVertices())

    private fun videoSphereVertices(): FloatArray {
        val latitudes = 40
        val longitudes = 80
        val radius = 0.9f

        // x, y, z, u, v per vertex
        val vertices = FloatArray(5 * (latitudes + 1) * (longitudes + 1))
        var index = 0
        for (lat in 0..latitudes) {
            val latRatio = lat.toDouble() / latitudes
            val verticalAngle = Math.PI * latRatio
            val sy = sin(verticalAngle)
            val cy = cos(verticalAngle)

            for (lon in 0..longitudes) {
                val lonRatio = lon.toDouble() / longitudes
                // Subtracting π/2 starts longitude 0 at angle -π/2, so that vertex has x = 0 and z
                // = -sy.
                val horizontalAngle = 2 * Math.PI * lonRatio - Math.PI / 2
                val sx = sin(horizontalAngle)
                val cx = cos(horizontalAngle)
                val x = (cx * sy).toFloat() * radius
                val y = cy.toFloat() * radius
                val z = (sx * sy).toFloat() * radius
                val u = (lonRatio * 1).toFloat()
                // The v coordinate is 1 at the top pole (lat 0, y = +0.9) and 0 at the bottom
                // pole.
                val v = 1 - latRatio.toFloat()
                vertices[index++] = x
                vertices[index++] = y
                vertices[index++] = z
                vertices[index++] = u
                vertices[index++] = v
            }
        }

        return vertices
    }
}
