package net.drarara.pay.webview.handler;

import android.content.Intent;

public interface ResultHandler {

    /**
     * Activity onResume时调用
     */
    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Activity onPause时调用
     */
    void onPause();

    /**
     * Activity onStop时调用
     */
    void onStop();

    /**
     * Activity onDestroy时调用
     */
    void onDestroy();

    /**
     * Activity onNewIntent时调用
     */
    void onNewIntent(Intent intent);

    /**
     * 获取本类的js接口名称
     */
    String getInterfaceName();
}
