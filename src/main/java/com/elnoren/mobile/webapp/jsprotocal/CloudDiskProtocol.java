/*
 * Handles the CLIENT_OPEN_CLOUD_DISK call from a web page. It parses the JSON parameter for
 * cloudType and, when that is 0 or absent, starts the cloud file list screen in unit-cloud mode.
 * Empty parameters are ignored, and malformed JSON only prints a stack trace.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 打开云盘
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CLOUD_DISK")
public class CloudDiskProtocol extends BaseJsProtocol {

    public CloudDiskProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        openCloudDisk(param);
    }

    private void openCloudDisk(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(param);
            if (jsonObject == null) return;
            // optInt falls back to 0, so a parameter without cloudType still opens the unit cloud.
            int cloudType = jsonObject.optInt("cloudType", 0);
            openUnitCloud(cloudType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only cloudType 0 does anything; any other value returns silently.
     */
    private void openUnitCloud(int cloudType) {
        if (cloudType == 0) {
            Bundle args = new Bundle();
            // The type travels as the enum's ordinal, so reordering CLOUD_TYPE changes the number
            // the list screen receives.
            args.putInt("yunPanType", CloudFragment.CLOUD_TYPE.TYPE_UNIT_CLOUD.ordinal());
            activity.startActivity(new Intent(activity, CloudFileListActivity.class).putExtras(args));
        }
    }
}
