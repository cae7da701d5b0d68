/*
 * Answers the request by opening the folder selection screen through FolderFragment.start with the
 * fixed argument "protocol". The request data is ignored, and no result is sent back from this
 * protocol.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.FolderFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * JS协议 -- 文件夹选择列表
 */
@SuppressWarnings("uncheck")
@JsProtocol(protocolName = "CLIENT_USER_SUBJECTS")
public class UserSubjectsProtocol extends BaseJsProtocol {

    public UserSubjectsProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        FolderFragment.start(getActivity(), "protocol");
    }
}
