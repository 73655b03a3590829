/*
 * Draws a full-screen quad that samples a source texture through a 3x3 tilt uniform. The quad's
 * vertex, texture-coordinate and index buffers are built once at construction, and flipVertical
 * chooses the texture orientation. Each tilt call attaches the shader, binds the attributes and
 * uniforms, then clears and draws two triangles. release frees only the shader.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glDisable
import android.opengl.GLES20.glDrawElements
import com.galvitro.exiflibrary.dualfish.common.UVMappingBuffers
import com.galvitro.mathlibrary.math.ArrayExtension.makeFloatBuffer
import com.galvitro.mathlibrary.math.ArrayExtension.makeShortBuffer
import com.galvitro.mathlibrary.math.Matrix3
import com.galvitro.spherelibrary.common.GLObjectInterface
import com.galvitro.spherelibrary.common.Texture
import java.nio.ShortBuffer

class Tilter(context: Context, flipVertical : Boolean) : GLObjectInterface {
    private val shader = TiltShader(context)

    override fun release() {
        shader.release()
    }

    private val uvMappingBuffers: UVMappingBuffers

    init {
        // The corners are in clip space, in the order right-top, right-bottom, left-top,
        // left-bottom.
        val vertices =  floatArrayOf(
            +1.0f, +1.0f, 0.0f,
            +1.0f, -1.0f, 0.0f,
            -1.0f, +1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f
        )

        // flipVertical inverts t at each corner: the right-top vertex samples t = 0 when flipped
        // and t = 1 when not.
        val texcoords =
            if(flipVertical){
                floatArrayOf(
                    +1.0f, +0.0f,
                    +1.0f, +1.0f,
                    +0.0f, +0.0f,
                    +0.0f, +1.0f
                )
            }
            else{
                floatArrayOf(
                    +1.0f, +1.0f,
                    +1.0f, +0.0f,
                    +0.0f, +1.0f,
                    +0.0f, +0.0f
                )
            }

        // Two triangles sharing the edge from vertex 1 to vertex 2 cover the whole quad.
        val indices = shortArrayOf(
            0, 1, 2,
            2, 1, 3
        )

        uvMappingBuffers = UVMappingBuffers(
            vertices.makeFloatBuffer(),
            texcoords.makeFloatBuffer(),
            indices.makeShortBuffer()
        )
    }

    /**
     * レンダリングを行う
     */
    fun tilt(source: Texture, tilt : Matrix3) {
        shader.attach()
        shader.setAttribute(TiltShader.VSH_POSITION, 3, uvMappingBuffers.vertices)
        shader.setAttribute(TiltShader.VSH_TEXCOORD, 2, uvMappingBuffers.texcoords)
        source.active()
        shader.setUniform(TiltShader.FSH_TEXTURE, source.samplerId)
        // The matrix is flattened and wrapped in a new buffer on every call.
        shader.setUniformMatrix3(TiltShader.FSH_TILT, tilt.toFloatForUniform().makeFloatBuffer())
        drawFrame(uvMappingBuffers.indices)
    }

    /**
     * レンダリングを行う
     */
    private fun drawFrame(indexBuffer: ShortBuffer) {
        // All buffers are cleared before the 6 client-side indices are drawn as separate
        // triangles.
        glDisable(GLES20.GL_DEPTH_TEST)
        glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_STENCIL_BUFFER_BIT)
        glDrawElements(GLES20.GL_TRIANGLES, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer)
    }
}
