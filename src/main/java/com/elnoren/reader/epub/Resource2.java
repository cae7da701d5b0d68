/*
 * Wraps a background load's result as one of three states. The only ways to create one are the
 * success, error and loading factories, and each can carry data, while only error carries a
 * message. Instances are immutable, and equals and hashCode compare status, data and message, with
 * two nulls counting as equal.
 */
package com.elnoren.reader.epub;

/**
 * The state of a value loaded in the background: loading, loaded, or failed with a message,
 * with the data that goes with it.
 */
public class Resource2<T> {

    private final Status status;
    private final T data;
    private final String message;

    private Resource2(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource2<T> success(T data) {
        return new Resource2<>(Status.SUCCESS, data, null);
    }

    /**
     * The message comes first and the data second; the data can be the input that was being
     * loaded, so a failure still says what was asked for.
     */
    public static <T> Resource2<T> error(String message, T data) {
        return new Resource2<>(Status.ERROR, data, message);
    }

    public static <T> Resource2<T> loading(T data) {
        return new Resource2<>(Status.LOADING, data, null);
    }

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Resource2)) {
            return false;
        }
        Resource2<?> that = (Resource2<?>) o;
        return status == that.status
                && (data == null ? that.data == null : data.equals(that.data))
                && (message == null ? that.message == null : message.equals(that.message));
    }

    @Override
    public int hashCode() {
        // Each factory sets a non-null status, so status.hashCode() cannot throw here; a null data
        // or message counts as 0.
        int result = status.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
