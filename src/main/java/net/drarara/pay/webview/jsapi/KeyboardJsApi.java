/*
 * Drives the activity's number keyboard for the page. show() reshuffles the keys, installs a
 * listener that forwards each key press to the page's callback, and makes the keyboard visible;
 * hide() only hides it. Both touch views, so both post their work to the main thread.
 */
package net.drarara.pay.webview.jsapi;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.view.NumberKeyboardView;

/**
 * wanxiao_keyboard.show(callback) / hide(): the page's password entry through the SDK's shuffled
 * number keyboard; each key goes to the callback as the digit, or "delete".
 */
public class KeyboardJsApi extends JsApi {

    private final NumberKeyboardView keyboardView;

    public KeyboardJsApi(WebView webView, NumberKeyboardView keyboardView) {
        super(webView);
        this.keyboardView = keyboardView;
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_keyboard";
    }

    @JavascriptInterface
    public void show(final String callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Keys are reshuffled on every show, not once, so their positions change each time
                // the page asks for the keyboard.
                keyboardView.randomizeKeys();
                // Set anew with this call's callback, so the most recent show decides which page
                // function receives key presses.
                keyboardView.setOnNumberKeyboardListener(new NumberKeyboardView.KeyboardListener() {
                    @Override
                    public void onNumberClick(String s) {
                        callJs(callback, s);
                    }

                    @Override
                    public void onDelete() {
                        callJs(callback, "delete");
                    }
                });
                keyboardView.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                keyboardView.setVisibility(View.GONE);
            }
        });
    }
}
