/*
 * Holds a labeled, indexed value that is either an int or a String, and kind records which of the
 * two is meaningful. The constructors and the two value setters update kind together with the
 * value, so a reader should check getKind before choosing getIntValue or getStringValue.
 */
package com.elnoren.videoplayer.model;

public class TypedValue2 {
    public final static int TYPE_INT = 0;
    public final static int TYPE_STRING = 1;

    /**
     * When kind switches, the other value field is not cleared, so after setIntValue an earlier
     * string is still returned by getStringValue.
     */
    int kind = TYPE_INT;
    int index;
    String label;
    String stringValue;
    int intValue;

    public TypedValue2(int index, String label, int value) {
        this.index = index;
        this.label = label;
        this.intValue = value;
        this.kind = TYPE_INT;
    }

    public TypedValue2(int index, String label, String value) {
        this.index = index;
        this.label = label;
        this.stringValue = value;
        this.kind = TYPE_STRING;
    }

    public int getKind() {
        return kind;
    }

    /**
     * Changes only the tag and leaves both stored values as they are.
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIntValue() {
        return intValue;
    }

    public void setIntValue(int value) {
        this.intValue = value;
        this.kind = TYPE_INT;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String value) {
        this.stringValue = value;
        this.kind = TYPE_STRING;
    }
}
