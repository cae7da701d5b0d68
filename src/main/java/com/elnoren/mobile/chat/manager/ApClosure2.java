/*
 * Upload progress listener that ignores every progress report and keeps no reference to the client
 * it is given.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.util.UploadHelper;

class ApClosure2 implements UploadHelper.ProgressListener {
    ApClosure2(VoiceToTextClient voiceToTextClient) {
    }

    @Override
    public void onProgress(long j) {
    }
}
