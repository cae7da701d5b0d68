package com.elnoren.reader.pdz.note.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.note.NoteData;
import com.elnoren.reader.pdz.note.widget.NoteSubView;

import java.util.List;

/**
 * A note drawn on a page (NoteShape and its kinds): its brush (style) and colour (tool), its path
 * and bounds in page coordinates, its text and remark, how it draws and moves, and its stored
 * form (NoteData). A brush sets up its paint for it and the note view reports it selected.
 */
public interface NoteItem {
    void setView(NoteSubView subView);

    /** The brush; set it before the colour (setTool) and the stroke width. */
    void setStyle(NoteBrush style);

    void setBitmap(Bitmap bitmap);

    void setStrokeWidth(float strokeWidth);

    void setTool(NoteColorable tool);

    void draw(Canvas canvas);

    void offset(float dx, float dy);

    void moveBy(float sx, float sy);

    void setPath(Path path);

    void setText(String text);

    void setRemark(String remark);

    void detach();

    void attach();

    void undo();

    void redo();

    float toViewX(float x);

    float toViewY(float y);

    NoteBrush getStyle();

    float getStrokeWidth();

    NoteColorable getTool();

    Path getPath();

    Bitmap getBitmap();

    String getText();

    String getRemark();

    RectF getBounds();

    boolean contains(float x, float y);

    Rect getViewRect();

    List<PointF> getPoints();

    NoteData toNoteData();
}
