package com.galvitro.mathlibrary.opengl

/**
 * Implemented by GL-backed objects whose native resources must be freed explicitly on the GL
 * thread.
 */
interface GLObjectInterface {
    /**
     * Release Object.
     */
    fun release()
}
