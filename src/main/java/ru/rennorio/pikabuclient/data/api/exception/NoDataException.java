/*
 * Checked API exception type with no message or extra state.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class NoDataException extends ApiException {
}
