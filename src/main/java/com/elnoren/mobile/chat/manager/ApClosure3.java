package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;

/**
 * Carries the generic type TData<VoiceToTextResult> for Gson parsing.
 */
class ApClosure3 extends TypeToken<TData<VoiceToTextResult>> {
    ApClosure3(VoiceToTextClient voiceToTextClient) {
    }
}
