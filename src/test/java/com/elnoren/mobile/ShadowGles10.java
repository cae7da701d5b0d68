package com.elnoren.mobile;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's stand-in for a device GPU's GLES10 (Robolectric shadows GLES20 only): it reports a usual device's 4096 as
 * its largest texture. Registered for all tests in robolectric.properties; EGL10 is com.google.android.gles_jni.EGLImpl
 * in the test sources.
 */
@Implements(GLES10.class)
public class ShadowGles10 {

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected static void glGetIntegerv(int pname, int[] params, int offset) {
        if (pname == GLES10.GL_MAX_TEXTURE_SIZE) {
            params[offset] = 4096;
        }
    }
}
