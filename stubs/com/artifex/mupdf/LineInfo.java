/* Stand-in for the mupdf renderer (not served): PDF pages are opened and drawn by the platform PdfRenderer; text layout is not extracted. */
package com.artifex.mupdf;

public class LineInfo {
    public float x0, y0, x1, y1;
    public SpanInfo[] spans = new SpanInfo[0];
}
