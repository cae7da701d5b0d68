/*
 * Lets Retrofit service methods return LiveData<ApiResponse<T>>: for such a return type it
 * extracts T and builds a LiveDataCallAdapter for it. Other raw types are declined so Retrofit can
 * try later factories, while a LiveData whose element is not a parameterized ApiResponse is
 * rejected with an exception.
 */
package com.elnoren.library.network.retrofit;

import android.arch.lifecycle.LiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {
    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }

    // only handles return types of the form LiveData<ApiResponse<T>>
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        //check return type is LiveData
        Class<?> rawType = getRawType(returnType);
        if (rawType != LiveData.class) {
            // Returning null tells Retrofit this factory does not handle the type, so it moves on
            // to the next registered factory, such as RxJava2's.
            return null;
        }
        //rawtype is LiveData<?>, so is safe
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        //check ApiResponse<>
        Class<?> rawobservableType = getRawType(observableType);
        if (rawobservableType != com.elnoren.library.network.ApiResponse.class) {
            // Throwing rather than returning null stops any other factory from handling a LiveData
            // return type; the error surfaces when Retrofit sets up that service method.
            throw new IllegalArgumentException("type must be a ApiResponse");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // Example: for LiveData<ApiResponse<List<User>>> the body type is List<User>, which
        // Retrofit then converts the response body into.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType);
    }
}
