/*
 * API error that carries the HTTP status code; the code is null when no response was received at
 * all.
 */
package app.api;

public final class HttpStatusException extends ApiException {
    public final Integer code;

    public HttpStatusException(String message, Integer code) {
        super(message);
        this.code = code;
    }
}
