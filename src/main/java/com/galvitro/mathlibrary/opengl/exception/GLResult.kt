/*
 * Turns the OpenGL ES error queue into logs and exceptions. Each check drains glGetError through
 * getErrors, formats every code with GLU.gluErrorString together with the called function's name
 * and arguments, then either logs through Timber or throws GLException. Reading the queue clears
 * it, so cleanErrors should run before a GL call for a later check to see only that call's errors.
 */
package com.galvitro.mathlibrary.opengl.exception

import android.opengl.GLES20
import android.opengl.GLU
import java.util.ArrayList
import timber.log.Timber

object GLResult {
    /**
     * Only a zero handle counts as failure. The message is empty when GL queued no error.
     */
    fun checkNewObject(obj: Int, function: String, vararg args: Any?): Int {
        if(obj == 0) {
            val errorText = errorText(function, args)
            val e = GLException(errorText)
            Timber.e(e)
            throw e
        }
        return obj
    }

    fun checkResult(function: String, vararg args: Any?) {
        val errorText = errorText(function, args)
        // An empty text means the queue was empty. The errors are consumed either way.
        if(errorText.isNotEmpty()) {
            val e = GLException(errorText)
            Timber.d(e)
            throw e
        }
    }

    fun <T> checkResult(result: T, function: String, vararg args: Any?): T {
        checkResult(function, *args)
        return result
    }

    fun cleanErrors() {
        var err: Int
        // GL can hold several error flags, and each read clears one, hence the loop.
        while (GLES20.glGetError().also { err = it } != GLES20.GL_NO_ERROR) {
            Timber.e(GLU.gluErrorString(err))
        }
    }

    fun logError(function: String, vararg args: Any?) {
        val errorText = errorText(function, args)
        if(errorText.isNotEmpty()) {
            Timber.e(errorText)
        }
    }

    private fun errorText(function: String, args: Array<out Any?>): String {
        val errors = getErrors()
        var errorText = ""
        if (errors.isNotEmpty()) {
            val sb = StringBuilder()
            for (err in errors) {
                sb.append(GLU.gluErrorString(err)).append("\n")
            }
            // Each error message ends with a newline, followed by ": Failed to call", the function
            // name and the arguments as shown by contentToString.
            errorText = "$sb: Failed to call $function(${args.contentToString()})"
        }
        return errorText
    }

    private fun getErrors(): IntArray {
        val errors: MutableList<Int> = ArrayList()
        while (true) {
            val err = GLES20.glGetError()
            if (err != GLES20.GL_NO_ERROR) {
                errors.add(err)
            } else {
                break
            }
        }
        val results = IntArray(errors.size)
        for (i in results.indices) {
            results[i] = errors[i]
        }
        return results
    }
}
