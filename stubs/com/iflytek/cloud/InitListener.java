/* Stand-in for the iflytek speech SDK (not served): no speech service is reachable here. */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
