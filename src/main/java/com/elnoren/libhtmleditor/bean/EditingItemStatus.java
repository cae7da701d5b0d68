/*
 * Holds the formatting state reported for the current editing position: bold, italic,
 * strike-through, underline, list kind, alignment, highlight, text colour and font size.
 * createFromJsValue builds it from a JSON string sent by the page. Parcelable support lets the
 * state travel between components.
 */
package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class EditingItemStatus implements Parcelable {
    private boolean bold;
    private boolean italic;
    private boolean strikeThrough;
    private boolean underline;
    private int orderedListType;  // 0 无列表，1 有序列表，2 无序列表
    private int justifyType;  // 0左对齐，1 居中对齐，2右对齐
    private boolean isHighlight;//背景色
    private int textcolor;//文字颜色
    private int fontsize;//字号

    public EditingItemStatus() {
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public int getOrderedListType() {
        return orderedListType;
    }

    public void setOrderedListType(int orderedListType) {
        this.orderedListType = orderedListType;
    }

    public int getJustifyType() {
        return justifyType;
    }

    public void setJustifyType(int justifyType) {
        this.justifyType = justifyType;
    }

    public boolean isHighlight() {
        return isHighlight;
    }

    public void setHighlight(boolean highlight) {
        isHighlight = highlight;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true. All nine values must be read in exactly this order and width, or every later field
        // shifts.
        dest.writeByte(this.bold ? (byte) 1 : (byte) 0);
        dest.writeByte(this.italic ? (byte) 1 : (byte) 0);
        dest.writeByte(this.strikeThrough ? (byte) 1 : (byte) 0);
        dest.writeByte(this.underline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.orderedListType);
        dest.writeInt(this.justifyType);
        dest.writeByte(this.isHighlight ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textcolor);
        dest.writeInt(this.fontsize);
    }

    protected EditingItemStatus(Parcel in) {
        this.bold = in.readByte() != 0;
        this.italic = in.readByte() != 0;
        this.strikeThrough = in.readByte() != 0;
        this.underline = in.readByte() != 0;
        this.orderedListType = in.readInt();
        this.justifyType = in.readInt();
        this.isHighlight = in.readByte() != 0;
        this.textcolor = in.readInt();
        this.fontsize = in.readInt();
    }

    public static final Creator<EditingItemStatus> CREATOR = new Creator<EditingItemStatus>() {
        @Override
        public EditingItemStatus createFromParcel(Parcel source) {
            return new EditingItemStatus(source);
        }

        @Override
        public EditingItemStatus[] newArray(int size) {
            return new EditingItemStatus[size];
        }
    };

    /**
     * Returns null for a null or empty string, and also for text that fails to parse, after
     * printing the stack trace. Otherwise every field is filled, with missing keys left at false
     * or 0.
     */
    public static EditingItemStatus createFromJsValue(String jsValue) {
        if (TextUtils.isEmpty(jsValue)) {
            return null;
        }
        try {
            // Builds a JSONObject from the page's string; malformed text throws a JSONException,
            // which is caught below.
            JSONObject object = NBSJSONObjectInstrumentation.init(jsValue);
            EditingItemStatus status = new EditingItemStatus();
            status.setBold(object.optBoolean("bold"));
            status.setItalic(object.optBoolean("italic"));
            status.setUnderline(object.optBoolean("underline"));
            status.setStrikeThrough(object.optBoolean("strikeThrough"));
            // optInt gives 0 for a missing key or for a value that cannot be read as a number, so
            // 0 also stands for unknown.
            status.setTextcolor(object.optInt("textcolor"));
            status.setFontsize(object.optInt("fontsize"));
            // The page's backgroundcolor key is read as a boolean flag, not a colour value, and is
            // stored as highlight.
            status.setHighlight(object.optBoolean("backgroundcolor"));
            // The first true flag in the order left, centre, right wins, so
            // {"justifyCenter":true,"justifyRight":true} gives 1. With no flag true, justifyType
            // keeps its default 0, the same value as left.
            if (object.optBoolean("justifyLeft")) {
                status.setJustifyType(0);
            } else if (object.optBoolean("justifyCenter")) {
                status.setJustifyType(1);
            } else if (object.optBoolean("justifyRight")) {
                status.setJustifyType(2);
            }

            // Lists follow the same precedence: orderedList beats unorderedList, and with neither
            // set the type stays 0 (no list).
            if (object.optBoolean("orderedList")) {
                status.setOrderedListType(1);
            } else if (object.optBoolean("unorderedList")) {
                status.setOrderedListType(2);
            }
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
