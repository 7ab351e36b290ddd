/*
 * Abstract checked exception base, built with or without a message; the no-arg constructor is
 * package-private.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public abstract class ApiException extends Exception {

    ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }
}
