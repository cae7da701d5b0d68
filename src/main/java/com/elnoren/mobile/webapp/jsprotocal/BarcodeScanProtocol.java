/*
 * Handles a web request to scan a barcode. The JSON action string is read for config flags that
 * disable manual input and album choice, and a scanner is launched with REQUEST_CODE_SCAN.
 * onActivityResult turns the scanner's result into a JSON event sent back through triggerEvent.
 * Both flags start as disabled, so an empty or unparsable action scans with input and album off.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.scan.QrCodeUtils;
import com.elnoren.scan.ScanOptions;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_BARCODE_SCANNER")
public class BarcodeScanProtocol extends BaseJsProtocol {

    /**
     * Request code that ties the scanner launch in startScan to the result checked in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 1;


    public BarcodeScanProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        startScan(action);
    }


    public void startScan(String action) {
        // These defaults hold when action is empty, has no config object or fails to parse.
        boolean inputUnable = true;
        boolean albumUnable = true;
        if (!TextUtils.isEmpty(action)) {
            try {
                JSONObject object = new JSONObject(action);
                String manualInputTitle = object.optString("manualInputTitle");//手写码输入标题
                JSONObject configObject = object.optJSONObject("config");

                if (configObject != null) {
                    // Any non-zero value disables the feature. For example,
                    // {"config":{"inputUnable":0}} enables manual input, and a missing key also
                    // gives 0 and enables it.
                    inputUnable = configObject.optInt("inputUnable") != 0;//是否禁用手写码输入（非0禁用）
                    int lightUnable = configObject.optInt("lightUnable");//是否禁用补光灯
                    albumUnable = configObject.optInt("albumUnable") != 0;//是否禁用相册选择（非0禁用）
                    int cancleUnable = configObject.optInt("cancleUnable");//是否禁用取消
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ScanOptions scanOptions = new ScanOptions.Builder()
                .setInput(inputUnable)
                .setChoose(albumUnable)
                .build();
        QrCodeUtils.startScan(getFragment(), REQUEST_CODE_SCAN, scanOptions);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SCAN) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The scanned text is escaped with JSONObject.quote, so a result of ab"c becomes
                // {"message" : "ab\"c"}, and a missing extra becomes the quoted text null.
                triggerEvent(String.format("{\"message\" : %s}", JSONObject.quote(String.valueOf(data.getStringExtra("SCAN_RESULT")))));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancellation reports {"cancelFlag" : "1"}; other result codes send nothing.
                triggerEvent(String.format("{\"cancelFlag\" : \"%s\"}", 1));
            }
        }
    }
}
