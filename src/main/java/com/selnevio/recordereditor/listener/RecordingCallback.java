/*
 * Reports a recorder's events: start, a saved file with its duration and size, failure with a
 * message, and stop.
 */
package com.selnevio.recordereditor.listener;

public interface RecordingCallback {
    /**
     * 调用了具体录制容器的start方法
     */
    void onStart();

    /**
     * 调用了具体录制容器的stop方法，并成功保存了存储文件（非temp）
     */
    void onSaved(long duration, String fileUrl, int size);

    void onFailed(String message);
    /**
     * 调用了具体录制容器的stop方法，但不代表第一个回调已经触发了，视具体实现是否共用线程池
     */
    void onStop();
}
