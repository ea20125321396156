/*
 * API error raised when a successful response has no body to read.
 */
package app.api;

public final class EmptyBodyException extends ApiException {
    public EmptyBodyException(String message) {
        super(message);
    }
}
