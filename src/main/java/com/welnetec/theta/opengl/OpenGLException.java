/*
 * Checked exception for OpenGL setup failures, built from a message or a cause.
 */
package com.welnetec.theta.opengl;

public class OpenGLException extends Exception {
    public OpenGLException(String msg) {
        super(msg);
    }

    public OpenGLException(Exception e) {
        super(e);
    }
}
