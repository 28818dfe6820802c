package com.elnoren.reader.pdz.data;

/**
 * A value with its state: loaded (success), failed (error, with a message), loading, cached (known
 * but not loaded, or loaded and since recycled) or pending (not done, to be asked for again).
 */
public class Resource<T> {
    private enum Status { SUCCESS, ERROR, LOADING, CACHED, PENDING }

    private final Status status;
    private final T data;
    private final String message;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> cached(T data) {
        return new Resource<>(Status.CACHED, data, null);
    }

    public static <T> Resource<T> pending(T data) {
        return new Resource<>(Status.PENDING, data, null);
    }

    public static <T> Resource<T> error(String message, T data) {
        return new Resource<>(Status.ERROR, data, message);
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isPending() {
        return status == Status.PENDING;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
