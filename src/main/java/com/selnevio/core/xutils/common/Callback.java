package com.selnevio.core.xutils.common;

/**
 * Callbacks of the HTTP requests of {@link com.selnevio.core.xutils.x#http()}; all run on the main
 * thread. A request ends with onFinished after onSuccess, onError or onCancelled.
 */
public interface Callback {

    interface CommonCallback<ResultType> extends Callback {
        void onSuccess(ResultType result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        default void onFinished() {
        }
    }

    /**
     * Adds the progress of a transfer: {@link #onWaiting} while waiting to start, {@link #onStarted}
     * when it starts, onLoading as bytes move, and onFinished at the end.
     */
    interface ProgressCallback<ResultType> extends CommonCallback<ResultType> {
        void onWaiting();

        void onStarted();

        void onLoading(long total, long current, boolean isDownloading);
    }

    /** Lets a started request be cancelled. */
    interface Cancelable {
        void cancel();

        boolean isCancelled();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String detailMessage) {
            super(detailMessage);
        }
    }
}
