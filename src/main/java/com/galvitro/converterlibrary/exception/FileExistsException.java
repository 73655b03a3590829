/*
 * Checked exception holding just a message, passed unchanged to Exception.
 */
package com.galvitro.converterlibrary.exception;

/**
 * ファイル存在例外
 *
 */
public class FileExistsException extends Exception {

    public FileExistsException(String message) {
        super(message);
    }
}
