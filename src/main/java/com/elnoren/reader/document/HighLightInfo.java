package com.elnoren.reader.document;

import android.graphics.RectF;

import org.w3c.dom.Element;

/**
 * A highlight or text note on a page of a PDF book (PdfNoteView): its page, the image size its
 * boxes were taken at, the text boxes it covers, where its range starts and ends, its colour, its
 * kind (1 highlight, 2 note with text) and text, where its note tag was drawn, and its element in
 * the note file with the page element holding it.
 */
public class HighLightInfo {
    public int pageType;
    public int pageNo;
    public int imgWidth;
    public int imgHeight;
    public RectF[] boxes;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public int color;
    public int noteType;
    public String noteText;
    public RectF noteTagRect;
    public Element mXmlSelf;
    public Element mXmlParent;

    /** The boxes, each grown by space on every side (to be hit more easily), or null without boxes. */
    public RectF[] dealBoxesSpace(float space) {
        if (boxes == null) {
            return null;
        }
        RectF[] grown = new RectF[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            grown[i] = new RectF(boxes[i]);
            grown[i].inset(-space, -space);
        }
        return grown;
    }
}
