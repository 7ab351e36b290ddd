/*
 * Checked API exception with the fixed message "Out of memory", separate from the OutOfMemoryError
 * error type.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class OutOfMemoryException extends ApiException {

    public OutOfMemoryException() {
        super("Out of memory");
    }
}
