package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * The host's stand-in for an EGL10 context (see EGLImpl beside it): EGL10.EGL_NO_CONTEXT is one, and the platform
 * class would bind the native GL on creation; here there is no GL.
 */
public class EGLContextImpl extends EGLContext {

    public EGLContextImpl(long ctx) {
    }

    @Override
    public GL getGL() {
        return null;
    }
}
