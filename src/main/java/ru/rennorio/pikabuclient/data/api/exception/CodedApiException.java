/*
 * Checked API exception carrying a numeric code, which is also appended to the message, so
 * "Forbidden" with 403 reads "Forbidden: 403".
 */
package ru.rennorio.pikabuclient.data.api.exception;

import java.util.Locale;

public class CodedApiException extends ApiException {

    public final int code;

    public CodedApiException(int code, String message) {
        super(String.format(Locale.US, "%s: %d", message, code));
        this.code = code;
    }
}
