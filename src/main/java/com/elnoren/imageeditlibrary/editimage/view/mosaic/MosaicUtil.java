package com.elnoren.imageeditlibrary.editimage.view.mosaic;

/**
 * Mosaic brush settings.
 */
public class MosaicUtil {

    /**
     * The effect a stroke paints: square pixel blocks or a blur.
     */
    public enum Effect {
        MOSAIC, BLUR
    }
}
