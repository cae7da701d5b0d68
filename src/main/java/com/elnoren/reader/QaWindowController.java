/*
 * Forwards show, dismiss, mode, offset and animation calls to a QaWindow that subclasses supply
 * through a protected field.
 */
package com.elnoren.reader;

public class QaWindowController {

    /**
     * While this is null, each method here does nothing, so calls made before a subclass assigns
     * it are lost.
     */
    protected QaWindow mQAWindow;

    public void show() {
        if (mQAWindow != null) {
            mQAWindow.show();
        }
    }

    public void showLeftAnimation() {
        if (mQAWindow != null) {
            mQAWindow.setAnimStyle(com.gartetor.R.anim.slide_in_left);
            mQAWindow.show();
        }
    }

    public void dismiss() {
        if (mQAWindow != null) {
            mQAWindow.dismiss();
        }
    }

    /**
     * Switches the layout mode of the popup window.
     */
    public void setMode(int mode) {
        if (mQAWindow != null) {
            mQAWindow.setMode(mode);
        }
    }

    /**
     * you can custom margin to top for popup window .
     */
    public void setOffsetY(int offsetY) {
        if (mQAWindow != null) {
            mQAWindow.setOffsetY(offsetY);
        }
    }

    public void setAnimStyle(int animStyle) {
        if (mQAWindow != null) {
            mQAWindow.setAnimStyle(animStyle);
        }
    }
}
