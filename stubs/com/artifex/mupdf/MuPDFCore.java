/* Stand-in for the mupdf renderer (not served): PDF pages are opened and drawn by the platform PdfRenderer; text layout is not extracted. */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

public class MuPDFCore {
    private static float outputWidth;
    private static float outputHeight;
    private static String fontFilePath;

    private final PdfRenderer renderer;

    public MuPDFCore(String path) throws Exception {
        renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY));
    }

    public static void setFontFilePath(String path) {
        fontFilePath = path;
    }

    public static void setOutputWidth(float width) {
        outputWidth = width;
    }

    public static void setOutputHeight(float height) {
        outputHeight = height;
    }

    public static float getOutputWidth() {
        return outputWidth;
    }

    public static float getOutputHeight() {
        return outputHeight;
    }

    public synchronized int countPages() {
        return renderer.getPageCount();
    }

    /** The page size in points. */
    public synchronized PointF getPageSize(int page) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            return new PointF(p.getWidth(), p.getHeight());
        }
    }

    /** Draws the page scaled to pageW x pageH, the patch at (patchX, patchY) of size patchW x patchH, into the bitmap. */
    public synchronized void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        try (PdfRenderer.Page p = renderer.openPage(page)) {
            Matrix matrix = new Matrix();
            matrix.setScale((float) pageW / p.getWidth(), (float) pageH / p.getHeight());
            matrix.postTranslate(-patchX, -patchY);
            bitmap.eraseColor(0xffffffff);
            p.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        }
    }

    public synchronized void onDestroy() {
        renderer.close();
    }
}
