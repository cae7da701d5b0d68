/* Stand-in for the mupdf renderer (not served): PDF pages are opened and drawn by the platform PdfRenderer; text layout is not extracted. */
package com.artifex.mupdf;

public class PageWordInfo {
    public BlockInfo[] blocks = new BlockInfo[0];
}
