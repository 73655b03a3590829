/*
 * Renders a source texture through the stitch shader into the current framebuffer. Positions and
 * indices come from the A mapping buffers, and texture coordinates come from both the A and B
 * buffers. Each stitch call attaches the program, binds the attributes and uniforms, then clears
 * and draws. release frees only the shader, because the mapping buffers are passed in by the
 * caller.
 */
package com.galvitro.spherelibrary.dualfish

import android.content.Context
import android.opengl.GLES20
import android.opengl.GLES20.glClear
import android.opengl.GLES20.glDisable
import android.opengl.GLES20.glDrawElements
import com.galvitro.exiflibrary.dualfish.common.UVMappingBuffers
import com.galvitro.spherelibrary.common.GLObjectInterface
import com.galvitro.spherelibrary.common.Texture
import java.nio.ShortBuffer

class DualFishStitcher(
    context: Context,
    private val aUVMappingBuffers: UVMappingBuffers,
    private val bUVMappingBuffers: UVMappingBuffers
) : GLObjectInterface {

    private val shader = DualFishStitchShader(context)

    override fun release() {
        shader.release()
    }

    /**
     * レンダリングを行う
     */
    fun stitch(
        source: Texture,
        stMatrix: FloatArray = floatArrayOf(
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f
        )
    ) {
        // The program is attached before any attribute or uniform is set. Both texture-coordinate
        // streams are passed with 4 components per vertex.
        shader.attach()
        shader.setAttribute(DualFishStitchShader.VSH_POSITION, 3, aUVMappingBuffers.vertices)
        shader.setAttribute(DualFishStitchShader.VSH_TEXCOORD_A, 4, aUVMappingBuffers.texcoords)
        shader.setAttribute(DualFishStitchShader.VSH_TEXCOORD_B, 4, bUVMappingBuffers.texcoords)
        // Read column-major, the default matrix maps (s, t) to (s, 1 − t), so t = 0.25 becomes
        // 0.75.
        shader.setUniformMatrix4(DualFishStitchShader.VSH_ST_MATRIX, stMatrix)
        source.active()
        shader.setUniform(DualFishStitchShader.FSH_TEXTURE, source.samplerId)
        // Full range is always enabled here, whatever the source content is.
        shader.setUniform(DualFishStitchShader.FSH_FULL_RANGE, true)
        drawFrame(aUVMappingBuffers.indices)
    }

    /**
     * レンダリングを行う
     */
    private fun drawFrame(indexBuffer: ShortBuffer) {
        // Depth testing is disabled and all buffers are cleared. Indices are drawn from client
        // memory as one triangle strip whose vertex count is the buffer's limit.
        glDisable(GLES20.GL_DEPTH_TEST)
        glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT or GLES20.GL_STENCIL_BUFFER_BIT)
        glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexBuffer.limit(), GLES20.GL_UNSIGNED_SHORT, indexBuffer)
    }
}
