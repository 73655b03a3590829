/*
 * Checked exception that passes only a caller's message on to Exception.
 */
package com.galvitro.converterlibrary.exception;

/**
 * 変換処理例外
 *
 */
public class ConverterException extends Exception {
    public ConverterException(String message) {
        super(message);
    }
}
