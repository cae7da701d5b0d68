/* Stand-in for the mupdf renderer (not served): it reads the PDF file's own page objects for the page count and
 * each page's MediaBox, and draws every page as a plain white bitmap; no page content or text layout is rendered. */
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");
    /** US Letter in points, a PDF's size where no MediaBox is given. */
    private static final PointF LETTER = new PointF(612, 792);

    private static float outputWidth;
    private static float outputHeight;
    private static String fontFilePath;

    /** The size of each page object in file order, in points. */
    private final List<PointF> pageSizes = new ArrayList<>();

    public MuPDFCore(String path) throws Exception {
        String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("not a PDF file: " + path);
        }
        Matcher inherited = MEDIA_BOX.matcher(text);
        PointF fallback = inherited.find() ? sizeOf(inherited) : LETTER;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            int start = text.lastIndexOf(" obj", page.start());
            int end = text.indexOf("endobj", page.end());
            Matcher box = MEDIA_BOX.matcher(text.substring(Math.max(start, 0), end < 0 ? text.length() : end));
            pageSizes.add(box.find() ? sizeOf(box) : fallback);
        }
    }

    private static PointF sizeOf(Matcher box) {
        return new PointF(Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2))));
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
        return pageSizes.size();
    }

    /** The page size in points. */
    public synchronized PointF getPageSize(int page) {
        return new PointF(pageSizes.get(page).x, pageSizes.get(page).y);
    }

    /** Fills the patch of the page scaled to pageW x pageH with plain white: the stand-in draws no content. */
    public synchronized void drawPage(int page, Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        bitmap.eraseColor(0xffffffff);
    }

    public synchronized void onDestroy() {
        pageSizes.clear();
    }
}
