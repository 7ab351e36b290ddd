/*
 * API exception that keeps its own message field and returns it from getMessage; the no-arg form
 * yields an empty string rather than null.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class DefaultMessageException extends ApiException {

    private String message;

    public DefaultMessageException(String message) {
        this.message = message;
    }

    public DefaultMessageException() {
        message = "";
    }

    @Override
    public String getMessage() {
        return message;
    }
}
