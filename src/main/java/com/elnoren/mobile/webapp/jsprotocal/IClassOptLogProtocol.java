/*
 * Forwards the raw CLIENT_ICLASS_OPT_LOG payload, together with the hosting activity, to
 * FanyaManager.writeOptLog; nothing is sent back to the page.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.fanya.FanyaManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_ICLASS_OPT_LOG")
public class IClassOptLogProtocol extends BaseJsProtocol {
    public IClassOptLogProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        writeLog(data);
    }

    private void writeLog(String data){
        try{
            // Any exception from writing the log is caught and printed, so it does not propagate
            // out of handleProtocol.
            FanyaManager.getInstance().writeOptLog(activity, data);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
