package ru.rennorio.pikabuclient.data.api.a;

/**
 * Message-less; getMessage() returns null.
 */
public class ServerException extends ApiException {
}
