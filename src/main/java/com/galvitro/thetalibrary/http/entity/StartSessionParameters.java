/*
 * timeout is an Integer, so without a call to setTimeout no timeout field is sent at all.
 */
package com.galvitro.thetalibrary.http.entity;

/**
 * Parameters of camera.startSession: the session timeout in seconds.
 */
public class StartSessionParameters extends Parameters {
    private Integer timeout;

    public void setTimeout(Integer timeout) {
        this.timeout = timeout;
    }
}
