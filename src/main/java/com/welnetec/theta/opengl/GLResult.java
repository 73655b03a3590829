/*
 * Checks GLES 2.0 errors after calls and turns them into OpenGLException or log lines. Each check
 * drains the whole glGetError queue, since GL can hold several error flags, then joins their GLU
 * names with the function name and arguments. checkNewObject and checkResult throw, while logError
 * only warns. Call cleanErrors before a checked call so that stale errors from earlier calls are
 * not blamed on it.
 */
package com.welnetec.theta.opengl;

import android.opengl.GLES20;
import android.opengl.GLU;
import android.util.Log;

import com.welnetec.theta.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks and logs the OpenGL ES result codes.
 */
public class GLResult {

    private static final Logger LOG = new Logger("OpenGL Result");

    private GLResult() {
    }

    public static int checkNewObject(int object, String functionName, Object... params) throws OpenGLException {

        // A zero handle means creation failed; the message is built from whatever errors are
        // queued.
        if (object == 0) {
            String error = errorText(functionName, params);
            OpenGLException e = new OpenGLException(error);
            throw LOG.d(error, e);
        }
        return object;
    }

    public static void checkResult(String functionName, Object... params) throws OpenGLException {

        String error = errorText(functionName, params);
        if (error != null) {
            OpenGLException e = new OpenGLException(error);
            throw LOG.d(error, e);
        }
    }

    /**
     * Returns object unchanged after the check, so a call can be wrapped inline.
     */
    public static <A> A checkResult(A object, String functionName, Object... params) throws OpenGLException {

        checkResult(functionName, params);
        return object;
    }

    public static void cleanErrors() {

        int error = GLES20.GL_NO_ERROR;
        do {
            error = GLES20.glGetError();
            // Errors are only turned into text when debug logging is on, but the queue is drained
            // either way.
            if (error != GLES20.GL_NO_ERROR && LOG.isLoggable(Log.DEBUG)) {
                LOG.d(GLU.gluErrorString(error));
            }
        }
        while (error != GLES20.GL_NO_ERROR);
    }

    public static void logError(String functionName, Object... params) {

        String error = errorText(functionName, params);
        if (error != null) {
            LOG.w(error);
        }
    }

    private static String errorText(String functionName, Object[] params) {

        List<Integer> errors = getErrors();
        if (errors.isEmpty() == true) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int error : errors) {
            buf.append(GLU.gluErrorString(error)).append("\n");
        }
        // e.g. one GL_INVALID_ENUM after glTexParameteri(3553, 10241) gives "invalid enum\n:
        // Failed to call glTexParameteri([3553, 10241])".
        buf.append(": Failed to call ").append(functionName).append("(").append(Arrays.toString(params)).append(")");
        return buf.toString();
    }

    private static List<Integer> getErrors() {

        List<Integer> errors = new ArrayList<Integer>();

        int error = GLES20.GL_NO_ERROR;
        do {
            error = GLES20.glGetError();
            if (error != GLES20.GL_NO_ERROR) {
                errors.add(error);
            }
        }
        while (error != GLES20.GL_NO_ERROR);
        return errors;
    }
}
