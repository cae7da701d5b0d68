/*
 * Holds one rendered page in one of two forms, a decoded bitmap or its encoded bytes, with
 * dataType saying which form is current. setBitmap and setData switch forms and drop the other
 * one. getData and convertToData turn a bitmap into PNG bytes and recycle it, while getBitmap in
 * the bytes form decodes the bytes again into an RGB_565 bitmap and keeps it in the field.
 * maxSize, which starts at -1 by -1, and decodeOptions are public for callers to set.
 */
package com.elnoren.reader.pdz.bean;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
@NBSInstrumented
public class RenderedPage {
    public static final String TAG = "BitmapData";
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DATA = 1;
    public BitmapFactory.Options decodeOptions;
    private Bitmap bitmap;
    private byte[] data;
    public PointF maxSize = new PointF(-1.0f, -1.0f);
    /**
     * A new instance starts in the bytes form with no data, so isEmpty is true and getBitmap
     * returns null.
     */
    private int dataType = TYPE_DATA;

    public void clearData() {
        // dataType is kept, so afterwards isEmpty reports true in either form.
        if (this.bitmap != null && !this.bitmap.isRecycled()) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        this.data = null;
    }

    public Bitmap getBitmap() {
        if (this.dataType == TYPE_BITMAP) {
            return this.bitmap;
        }
        // With no bytes, falls back to a held bitmap if it is still live, and otherwise returns
        // null.
        if (this.data == null) {
            if (this.bitmap != null && !this.bitmap.isRecycled()) {
                return this.bitmap;
            }
            return null;
        }
        // Each call in the bytes form decodes the bytes again. The result is kept in the bitmap
        // field, so clearData or setData later recycles it.
        return decodeBitmap(this.data);
    }

    public void setBitmap(Bitmap bm) {
        // Drops the bytes and switches to the bitmap form; from here on, clearData, setData or a
        // conversion recycles the given bitmap.
        this.bitmap = bm;
        this.dataType = TYPE_BITMAP;
        this.data = null;
    }

    /**
     * In the bitmap form this encodes to PNG, recycles the bitmap and switches to the bytes form.
     */
    public byte[] getData() {
        if (this.dataType == TYPE_DATA) {
            return this.data;
        }
        // With a null bitmap, compressBitmap returns null, so the object ends in the bytes form
        // with no data.
        setData(compressBitmap(this.bitmap));
        return this.data;
    }

    public void setData(byte[] data) {
        this.data = data;
        this.dataType = TYPE_DATA;
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }

    /**
     * inJustDecodeBounds makes the decode return no bitmap and fill only the image size into the
     * returned options; null input gives null.
     */
    private BitmapFactory.Options decodeBounds(byte[] mByteArray) {
        if (mByteArray == null) {
            return null;
        }
        int length = mByteArray.length;
        BitmapFactory.Options mBitmapFactoryOptions = new BitmapFactory.Options();
        mBitmapFactoryOptions.inJustDecodeBounds = true;
        mBitmapFactoryOptions.inDither = false;
        mBitmapFactoryOptions.inPurgeable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBitmapFactoryOptions.inMutable = true;
        }
        mBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        NBSBitmapFactoryInstrumentation.decodeByteArray(mByteArray, 0, length, mBitmapFactoryOptions);
        return mBitmapFactoryOptions;
    }

    private Bitmap decodeBitmap(byte[] mByteArray) {
        BitmapFactory.Options mBitmapFactoryOptions = new BitmapFactory.Options();
        int length = mByteArray.length;
        mBitmapFactoryOptions.inJustDecodeBounds = false;
        mBitmapFactoryOptions.inDither = false;
        mBitmapFactoryOptions.inPurgeable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mBitmapFactoryOptions.inMutable = true;
        }
        // RGB_565 uses two bytes per pixel and has no alpha, so a 1000 by 1500 page takes
        // 3,000,000 bytes rather than 6,000,000 in ARGB_8888.
        mBitmapFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        // System.gc only requests a collection, and the VM may ignore it.
        System.gc();
        this.bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(mByteArray, 0, length, mBitmapFactoryOptions);
        System.gc();
        return this.bitmap;
    }

    private byte[] compressBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        // The bitmap is recycled here, so callers must not draw it after compressBitmap returns.
        bitmap.recycle();
        byte[] data = outStream.toByteArray();
        try {
            outStream.close();
        } catch (IOException e) {
            // A close failure is only logged; the bytes were already copied out, so they are still
            // returned.
            Log.e(TAG, "bitmapToData-OutputStream close error:" + e.toString());
        }
        return data;
    }

    public boolean isEmpty() {
        if (this.dataType == TYPE_DATA) {
            return this.data == null;
        }
        return this.bitmap == null;
    }

    public void convertToData() {
        // Does nothing in the bytes form or when no bitmap is held, unlike getData, which turns a
        // null bitmap into null bytes and switches form.
        if (this.dataType == TYPE_BITMAP && this.bitmap != null) {
            setData(compressBitmap(this.bitmap));
        }
    }

    public boolean isDataType() {
        return this.dataType == TYPE_DATA;
    }

    @Override
    public String toString() {
        StringBuilder append = new StringBuilder().append("BitmapData [dataType=").append(this.dataType).append(", mBitmapDataLength=");
        byte[] data = this.data;
        // Reports only the byte length, so a page in the bitmap form shows a length of 0.
        return append.append(data == null ? "0" : String.valueOf(data.length)).append(", maxSize=").append(this.maxSize.x).append(",").append(this.maxSize.y).append("]").toString();
    }
}
