/*
 * Wraps a Retrofit Response or a thrown error in the library's ApiResponse, holding a status, an
 * HTTP code, a body and an error. fromResponse keeps the body on a 2xx response and otherwise
 * turns the error body or the HTTP message into a NetworkErrorException; fromError records a
 * failure that produced no response.
 */
package com.elnoren.library.network.retrofit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elnoren.library.network.Status;
import com.elnoren.library.network.okhttp.NetworkErrorException;

import java.io.IOException;

import retrofit2.Response;

public class ApiResult<T> extends com.elnoren.library.network.ApiResponse<T> {
    public ApiResult(@NonNull Status status, @NonNull int code, @Nullable T body, @Nullable Throwable error) {
        super(status, code, body, error);
    }

    public static <T> ApiResult<T> fromResponse(Response<T> response) {
        boolean successful = response.isSuccessful();
        int code = response.code();
        T body = null;
        NetworkErrorException error = null;

        if (successful) {
            body = response.body();
        } else {
            String errorMsg = null;
            if (response.errorBody() != null) {
                try {
                    // string() reads and consumes the error body.
                    errorMsg = response.errorBody().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Falls back to the HTTP status message when the error body is missing, blank or
            // unreadable; for example, a 404 with an empty body yields an error whose message is
            // the reason phrase, such as "Not Found".
            if (errorMsg == null || errorMsg.trim().length() == 0) {
                errorMsg = response.message();
            }
            error = new NetworkErrorException(errorMsg);
        }
        return new ApiResult<T>(successful ? Status.SUCCESS : Status.ERROR, code, body, error);
    }

    public static ApiResult fromError(Throwable error) {
        // A code of -1 marks a result with no HTTP response, as from a network failure.
        return new ApiResult(Status.ERROR, -1, null, error);
    }
}
