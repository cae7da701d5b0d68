package com.elnoren.library.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * A generic class that can provide a resource backed by both the database and the network.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

    private MediatorLiveData<ApiResponse<ResultType>> result = new MediatorLiveData<>();

    /**
     * Starts in LOADING, then observes the database once to decide whether to go to the network.
     */
    @MainThread
    public NetworkBoundResource() {
        result.setValue(ApiResponse.loading());
        LiveData<ResultType> dbSource = loadFromDb();
        result.addSource(dbSource, value -> handleLocalResult(dbSource, value));
    }

    /**
     * Handles the first database value and removes the source so this runs once. If hasValidResult
     * is true a network fetch starts; otherwise database values are relayed as SUCCESS.
     */
    private void handleLocalResult(LiveData dbSource, Object value) {
        result.removeSource(dbSource);
        if (hasValidResult((ResultType) value)) {
            fetchFromNetwork(dbSource);
        } else {
            result.addSource(dbSource, newValue -> setSuccess(newValue));
        }
    }

    private void setSuccess(Object newValue) {
        result.setValue(ApiResponse.success((ResultType) newValue));
    }

    /**
     * While the call runs, database values are emitted as LOADING with data.
     */
    private void fetchFromNetwork(LiveData<ResultType> dbSource) {
        result.addSource(dbSource, value -> setLoading(value));
        result.addSource(createCall(), response -> handleNetworkResult(dbSource, response));
    }

    private void setLoading(Object value) {
        result.setValue(ApiResponse.loadingWith((ResultType) value));
    }

    /**
     * Only SUCCESS or ERROR responses are acted on; IDLE and LOADING from the call are ignored. If
     * shouldFetch is false, cached values are emitted as ERROR with the response's code and error.
     */
    private void handleNetworkResult(LiveData dbSource, ApiResponse response) {
        if (response.isSuccess()||response.isError()) {
            if (shouldFetch(response)) {
                result.removeSource(dbSource);
                fetchAndSave(response);
            } else {
                onPreFetch();
                result.removeSource(dbSource);
                result.addSource(dbSource, value -> setResultWithError(response, value));
            }
        }
    }

    private void setResultWithError(ApiResponse response, Object value) {
        result.setValue(ApiResponse.errorWithCode(response.code, response.error, (ResultType) value));
    }

    @MainThread
    private void fetchAndSave(@NonNull ApiResponse<RequestType> response) {
        // saveCallResult is marked @WorkerThread, so it runs inside the Observable rather than
        // directly on this main-thread path.
        Observable.create((ObservableOnSubscribe<ApiResponse<RequestType>>) emitter -> {
            saveCallResult(response.data);
            emitter.onNext(response);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        saved -> loadAfterSave(saved),
                        throwable -> onFetchError(throwable)
                );
    }

    /**
     * Observes a new database LiveData and emits its values as SUCCESS. The saved response itself
     * is not used.
     */
    private void loadAfterSave(ApiResponse response) throws Exception {
        result.addSource(loadFromDb(), value -> setDbSuccess(value));
    }

    private void setDbSuccess(Object value) {
        result.setValue(ApiResponse.success((ResultType) value));
    }

    /**
     * A failed save still emits database values, as ERROR carrying the throwable.
     */
    private void onFetchError(Throwable throwable) throws Exception {
        result.addSource(loadFromDb(), value -> wrapError(throwable, value));
    }

    private void wrapError(Throwable throwable, Object value) {
        result.setValue(ApiResponse.error(throwable, (ResultType) value));
    }

    // Called to save the result of the API response into the database
    @WorkerThread
    protected abstract void saveCallResult(@NonNull RequestType item);

    // Called with the response of the API call to decide whether its data
    // should be saved.
    @MainThread
    protected abstract boolean shouldFetch(@NonNull ApiResponse<RequestType> response);

    // Called with the data from the database to decide whether to fetch from the network
    @MainThread
    protected boolean hasValidResult(@Nullable ResultType data) {
        // The default of true means a network fetch starts after the first cached value.
        return true;
    }

    // Called to get the cached data from the database
    @MainThread
    @NonNull
    protected abstract LiveData<ResultType> loadFromDb();

    // Called to create the API call.
    @MainThread
    @NonNull
    protected abstract LiveData<ApiResponse<RequestType>> createCall();

    // Called when shouldFetch returns false, before the cached data is emitted with the error.
    @MainThread
    protected void onPreFetch() {

    }

    // Returns a LiveData object that represents the resource that's implemented
    // in the base class.
    public final LiveData<ApiResponse<ResultType>> asLiveData() {
        return result;
    }
}
