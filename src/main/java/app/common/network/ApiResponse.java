/*
 * Holds a request's outcome and is built only through the two factories. success carries the data
 * with a null message, failure carries the message with null data, so callers check isSuccessful
 * before reading either.
 */
package app.common.network;

/**
 * The outcome of a request: the body on success, else a message telling what failed.
 */
public class ApiResponse<T> {

    private final boolean successful;
    private final T data;
    private final String message;

    /**
     * Private, so every instance comes from success or failure.
     */
    private ApiResponse(boolean successful, T data, String message) {
        this.successful = successful;
        this.data = data;
        this.message = message;
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(true, data, null);
    }

    public static <T> ApiResponse<T> failure(String message) {
        return new ApiResponse<>(false, null, message);
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
