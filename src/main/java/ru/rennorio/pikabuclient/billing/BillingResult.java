/*
 * Immutable value handed to BillingHelper's listeners. isFailure is true for every non-zero code,
 * so a user cancel is a failure too.
 */
package ru.rennorio.pikabuclient.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class BillingResult {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_ERROR = 6;

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        // Meant for logs: no other member exposes the code or the message.
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
