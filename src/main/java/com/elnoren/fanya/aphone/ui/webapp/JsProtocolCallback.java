/*
 * Contract for a JavaScript bridge handler: URL matching, message delivery, dismissal and activity
 * results.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.content.Intent;

public interface JsProtocolCallback {

    boolean canHandle(String url);

    void onMessage(String json);

    void onDismiss();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
