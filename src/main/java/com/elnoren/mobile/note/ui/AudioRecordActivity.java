package com.elnoren.mobile.note.ui;

import android.support.v4.app.Fragment;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.record.ui.VoiceRecordFragment;

/**
 * Records a voice clip for a web page or the course tools: hosts {@link VoiceRecordFragment} with
 * the intent's extras (from, audioType) as its arguments; the fragment returns the recording as
 * this activity's result.
 */
public class AudioRecordActivity extends FragmentContainerActivity {

    @Override
    protected Fragment newFragment() {
        return withExtras(new VoiceRecordFragment());
    }
}
