/*
 * Checked exception that carries a message only, with no cause.
 */
package com.galvitro.util;

public class StorageException extends Exception {
    public StorageException(String mMessage) {
        super(mMessage);
    }
}
