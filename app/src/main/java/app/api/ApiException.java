/*
 * Abstract checked exception that HttpStatusException and EmptyBodyException extend; it holds only
 * a message.
 */
package app.api;

public abstract class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
