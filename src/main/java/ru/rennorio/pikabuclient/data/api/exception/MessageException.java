/*
 * API exception whose getMessage returns its own stored field; with the no-arg constructor that
 * field stays null.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class MessageException extends ApiException {

    private String message;

    public MessageException(String message) {
        this.message = message;
    }

    public MessageException() {
    }

    @Override
    public String getMessage() {
        return message;
    }
}
