package com.elnoren.mobile.note;

import com.elnoren.mobile.util.ProgressListener;

/**
 * Progress listener tied to its NoteSyncTask. It ignores every progress value.
 */
class QClosure3 implements ProgressListener {
    final NoteSyncTask owner;

    QClosure3(NoteSyncTask owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(long progress) {

    }
}
