/*
 * Starts SpeechActivity from the host fragment whenever page script calls, ignoring the arguments.
 * When that activity ends with RESULT_OK and data, the recognized text is returned to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerProtocol extends BaseJsProtocol {

    public static final int REQUEST_SPEECH = 0x02;

	public SpeechRecognizerProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
    }

	@Override
	public void handleProtocol(String args) {
        startSpeechRecognition();
	}

    public void startSpeechRecognition() {
        Intent intent = new Intent(getActivity(), SpeechActivity.class);
        // Launching from the fragment means the result comes back through the fragment under
        // REQUEST_SPEECH.
        getFragment().startActivityForResult(intent, REQUEST_SPEECH);
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String message = data.getStringExtra("result");
                // JSONObject.quote escapes the text and adds the quotes, so quotes or line breaks
                // in the speech keep the message valid JSON.
                triggerEvent(String.format("{\"message\" : %s}", JSONObject.quote(message)));
            }
        }
    }
}
