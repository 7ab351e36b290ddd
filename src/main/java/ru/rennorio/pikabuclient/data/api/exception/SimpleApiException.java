/*
 * Checked API exception that passes the given string straight to the base message.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class SimpleApiException extends ApiException {

    public SimpleApiException(String s) {
        super(s);
    }
}
