/*
 * Wraps the outcome of a call as a Status plus an optional code, data and error, all held in final
 * fields. The static factories each fix one status, and every one uses NO_CODE except
 * successWithCode and errorWithCode. The is* methods only compare the status. On errors, showError
 * turns the held Throwable into a toast message.
 */
package com.elnoren.library.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A generic class that holds a value with its loading status.
 */
public class ApiResponse<T> {

    /**
     * Sentinel code for responses built without an explicit code, for example idle(), loading()
     * and success(data).
     */
    public static final int NO_CODE = -1;

    @NonNull
    public final Status status;
    @NonNull
    public final int code;
    @Nullable
    public final T data;
    @Nullable
    public final Throwable error;

    public ApiResponse(@NonNull Status status, @NonNull int code, @Nullable T data, @Nullable Throwable error) {
        this.status = status;
        this.code = code;
        this.data = data;
        this.error = error;
    }

    public boolean isIdle() {
        return status == Status.IDLE;
    }

    public boolean isLoading() {
        return status == Status.LOADING;
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    /**
     * Gives the same answer as isSuccess.
     */
    public boolean isSuccessful() {
        return isSuccess();
    }

    /**
     * Shows the error as a toast, in the words ErrorMessageUtil gives for it; nothing when there
     * is no message.
     */
    public void showError() {
        // The application from AppManager serves as the toast context; if it is null, no toast is
        // shown.
        android.app.Application app = com.elnoren.library.app.AppManager.getInstance().getApplication();
        if (app != null) {
            com.elnoren.library.widget.Toaster.showText(app,
                    com.elnoren.library.util.ErrorMessageUtil.getErrorMessage(app, error),
                    android.widget.Toast.LENGTH_SHORT, true);
        }
    }

    /**
     * Delegates to showError, so both produce the same toast.
     */
    public void handleError() {
        showError();
    }

    /**
     * Raw-typed because no data is carried, so assigning the result to ApiResponse<X> is an
     * unchecked conversion.
     */
    public static ApiResponse idle() {
        return new ApiResponse<>(Status.IDLE, NO_CODE, null, null);
    }

    public static ApiResponse loading() {
        return new ApiResponse<>(Status.LOADING, NO_CODE, null, null);
    }

    /**
     * Same result as loadingWith(data).
     */
    public static <T> ApiResponse<T> loading(@Nullable T data) {
        return loadingWith(data);
    }

    public static <T> ApiResponse<T> loadingWith(@Nullable T data) {
        return new ApiResponse<>(Status.LOADING, NO_CODE, data, null);
    }

    public static <T> ApiResponse<T> success(@Nullable T data) {
        return new ApiResponse<>(Status.SUCCESS, NO_CODE, data, null);
    }

    public static <T> ApiResponse<T> successWithCode(@NonNull int code, @Nullable T data) {
        return new ApiResponse<>(Status.SUCCESS, code, data, null);
    }

    /**
     * With an error, the data slot holds bacKupData; NetworkBoundResource passes the current
     * database value here so it can be shown alongside the error.
     */
    public static <T> ApiResponse<T> error(@Nullable Throwable error, T bacKupData) {
        return new ApiResponse<>(Status.ERROR, NO_CODE, bacKupData, error);
    }

    public static <T> ApiResponse<T> errorWithCode(@NonNull int code, @Nullable Throwable error, T bacKupData) {
        return new ApiResponse<>(Status.ERROR, code, bacKupData, error);
    }
}
