/*
 * Checked exception whose only state is the message given to its constructor.
 */
package cn.galvitro.util;

public class StorageException extends Exception {
    public StorageException(String detailMessage) {
        super(detailMessage);
    }
}
