/*
 * Builds an SEService and forwards it to the caller's listener once it connects, keeping the
 * callback in a static field until either outcome clears it; a failed connection only clears the
 * field.
 */
package com.landicorp.android.band.openmobileapi;

import android.content.Context;

public class LDSEServiceFactory {
    /**
     * Shared by all calls, so a second newInstance before the first connects replaces the stored
     * callback.
     */
    private static SEService.CallBack mSEServiceCallBack;
    public static SEService newInstance(Context context, SEServiceCreateCallBack listener){
        mSEServiceCallBack = new SEService.CallBack(){
            @Override
            public void serviceConnected(SEService service) {
                mSEServiceCallBack = null;
                listener.serviceConnected(service);
            }
            @Override
            public void serviceConnectFailed() {
                mSEServiceCallBack = null;
            }
        };
        return new SEService(context, mSEServiceCallBack);
    }
}
