/*
 * A no-argument callback with no result, run through invoke.
 */
package com.elnoren.mobile.live;

public interface SimpleCallback {
    void invoke();
}
