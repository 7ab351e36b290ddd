package ru.rennorio.pikabuclient.data.api.a;

/**
 * No message is set, so getMessage() returns null.
 */
public class NoDataException extends ApiException {
}
