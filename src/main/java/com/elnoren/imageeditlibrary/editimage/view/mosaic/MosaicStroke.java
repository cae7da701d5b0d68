/*
 * Holds one stroke as plain data: its path, its MosaicUtil effect and an integer size.
 */
package com.elnoren.imageeditlibrary.editimage.view.mosaic;

import android.graphics.Path;

public class MosaicStroke {
    public MosaicUtil.Effect effect;
    public Path path;
    public int size;
}
