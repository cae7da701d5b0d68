/*
 * Represents one positioned glyph: its character code, its place in the line, a content id and
 * offset that form its key, and its box. The geometry methods build Rect and Point values from
 * posX and posY plus optional scroll offsets, using lineHeight rather than height for the vertical
 * extent.
 */
package com.elnoren.reader.pdz.document;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * 字
 */
public class WordInfo2 {
    public int index = 0;// 第几个
    public int lineIndex;// 所在行
    public int lineWordCount;// 本行字数
    public int unicode = 0;// Unicode 编码
    public int contentId = 0;// 生成Key用
    public int offset = 0;// contentId Offset 当前段落的位罟
    public int posX = 0;
    public int posY = 0;
    /**
     * Width, height and lineHeight start at 10 rather than 0, so an unset glyph still has a
     * visible box.
     */
    public int width = 10;
    public int height = 10;
    public int lineHeight = 10;
    public int baseline;
    public boolean spaceAfter;
    public int color;
    public short flags;

    @Override
    public String toString() {
        String sInfo = "index:" + index + ", lineIndex:" + lineIndex + ", lineHeight:" + lineHeight;
        sInfo += ", WordUnicod:" + unicode + "=" + (char) unicode;
        sInfo += ", contentID:" + contentId + ", offset:" + offset + ", x:" + posX + ", y:" + posY;
        sInfo += ", width:" + width + ", height:" + height;
        return sInfo;
    }


    public String getKey() {
        // Joins contentId and offset, e.g. contentId 12 with offset 5 gives "12|5".
        return contentId + "|" + offset;
    }

    public String getCharacter() {
        return String.valueOf( (char) this.unicode );
    }

    public String toCharacter(int character) {
        return String.valueOf( (char) character );
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void setLineIndex(int line) {
        lineIndex = line;
    }

    /**
     * baseline, spaceAfter, color and flags are left as they are on this object.
     */
    public void copyFrom(WordInfo2 sourceWord) {
        index = sourceWord.index;// 第几个
        lineIndex = sourceWord.lineIndex;// 所在行
        lineWordCount = sourceWord.lineWordCount;// 本行字数
        unicode = sourceWord.unicode;// Unicode 编码
        contentId = sourceWord.contentId;
        offset = sourceWord.offset;// contentId Offset
        posX = sourceWord.posX;
        posY = sourceWord.posY;
        width = sourceWord.width;
        height = sourceWord.height;
        lineHeight = sourceWord.lineHeight;
    }

    public boolean isFirst() {
        return (index == 0) ? true : false;
    }

    public boolean isLast() {
        // Compares index with the line's word count: with lineWordCount 8, index 7 is last.
        return index == (lineWordCount - 1) ? true : false;
    }

    public Point getOriginPoint() {
        return getPointAt(0, 0);
    }

    public Point getSize() {
        return new Point(width, lineHeight);
    }

    public Rect getBounds() {
        return getBoundsAt(0, 0);
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public Rect getBoundsAt(int oScrollX, int oScrollY) {
        int oX = posX + oScrollX;
        int oY = posY + oScrollY;
        // With posX 10, posY 20, width 8, lineHeight 16 and scroll (0,-5) the result is
        // Rect(10,15,18,31).
        return new Rect(oX, oY, oX + width, oY + lineHeight);
    }

    public Point getPointAt(int oScrollX, int oScrollY) {
        return new Point(posX + oScrollX, posY + oScrollY);
    }

    public int getRight() {
        return getRightAt(0);
    }

    public int getRightAt(int oScrollX) {
        return (posX + oScrollX) + width;
    }

    public Point getCenter() {
        return getCenterAt(0, 0);
    }

    public Point getCenterAt(int oScrollX, int oScrollY) {
        // Halves use integer division, so width 9 puts the centre 4 pixels right of posX.
        return new Point((posX + width / 2) + oScrollX, (posY + lineHeight / 2) + oScrollY);
    }
}
