package com.bradalia.luna.model.livedata;

/**
 * Data loaded for a screen, with how the load ended; the message tells why it failed.
 */
public class Resource<T> {
    public final Status status;
    public final T data;
    public final String message;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message) {
        return new Resource<>(Status.ERROR, null, message);
    }

    public static <T> Resource<T> denied(String message) {
        return new Resource<>(Status.DENIED, null, message);
    }
}
