/*
 * Answers every EGL10 call with a fixed result, so code that sets up an offscreen GL context runs
 * through without a GPU. Display, config, pbuffer surface and context each come back as a new
 * object built with handle 1. Initialise, make-current, destroy, terminate and wait calls report
 * success, while queries, config listing, swaps and copies report failure or null. No state is
 * kept, so a context made current is never reported back by eglGetCurrentContext.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * The host's stand-in for a device GPU's EGL10 (with EGLContextImpl beside it, and com.elnoren.mobile.ShadowGles10 for
 * its GLES10): a display, a config, pbuffer surfaces and contexts; no window surfaces, nothing drawn. It takes the
 * platform class's place on the test class path, ahead of android-all: EGLContext.getEGL() and EGL10's constants
 * make these, and Robolectric's sandbox never loads javax.microedition.*, so a shadow of the platform classes is
 * never reached.
 */
public class EGLImpl implements EGL10 {

    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return new EGLDisplayImpl(1);
    }

    /**
     * The caller's array must hold at least two slots. Major 1 and minor 4 are written into them.
     */
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        version[0] = 1;
        version[1] = 4;
        return true;
    }

    /**
     * Exactly one config is written to slot 0 and a count of 1 reported, whatever the attributes
     * or size. The configs array therefore needs at least one slot.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        configs[0] = new EGLConfigImpl(1);
        count[0] = 1;
        return true;
    }

    /**
     * Listing configs fails, so only callers that choose a config through eglChooseConfig get one.
     */
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return false;
    }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(1);
    }

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share, int[] attribs) {
        return new EGLContextImpl(1);
    }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    /**
     * This and the two calls below return the "no" constants even after eglMakeCurrent succeeded.
     * Code that checks the current context sees none.
     */
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    public boolean eglReleaseThread() {
        return true;
    }

    /**
     * The error code is always EGL_SUCCESS, so failures of the false-returning calls do not show
     * up here.
     */
    public int eglGetError() {
        return EGL_SUCCESS;
    }

    /**
     * Window and pixmap surfaces come back as EGL_NO_SURFACE, so only pbuffer surfaces are usable.
     */
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object pixmap, int[] attribs) {
        return EGL_NO_SURFACE;
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        return false;
    }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        return false;
    }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        return false;
    }

    public String eglQueryString(EGLDisplay display, int name) {
        return null;
    }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        return false;
    }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return false;
    }

    public boolean eglWaitGL() {
        return true;
    }

    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }
}
