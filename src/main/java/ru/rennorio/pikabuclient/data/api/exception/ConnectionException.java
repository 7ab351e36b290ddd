/*
 * Checked API exception with no state; getMessage returns null, as Exception's no-arg constructor
 * leaves it unset.
 */
package ru.rennorio.pikabuclient.data.api.exception;

public class ConnectionException extends ApiException {
}
