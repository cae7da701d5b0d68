package com.elnoren.reader.pdz.note;

import android.graphics.PointF;
import android.text.TextUtils;

import com.elnoren.reader.pdz.note.shapes.NoteShape;

import java.util.List;

public class NoteData {
    public String id;
    public String author;
    public String date;
    public String type;
    public String remark = "";
    public int flags;

    public PointF startPoint = new PointF();
    public PointF endPoint = new PointF();

    public String toolName;
    public float strokeWidth;
    public int colorValue;

    /** Size of the page the note was drawn on, as the note file stores it. */
    public String width;
    public String height;

    public String text;
    public int pageIndex;
    public List<PointF> points;
    /** The brush kind (NoteTool.KIND_*) and the drawing order of the note. */
    public int kind;
    public int order;
    /** The page (number and type) the note is on, and when it was last saved. */
    public String pageNum;
    public String pageType;
    public String dateTime;
    /** Position of the first point against the note's bounds, and the opaque colour. */
    public float offsetX;
    public float offsetY;
    public int argbColor;

    /**
     * Rebuilds a shape from stored data; returns null for a missing or unknown tool name, so
     * callers must skip null results.
     */
    public NoteShape toNote() {
        int kind = parseType(toolName);
        if (kind == -1) return null;

        NoteTool tool = new NoteTool(kind);
        NoteShape shape = NoteFactory.createNote(tool);
        shape.setLocked(false);
        shape.setStyle(tool);
        shape.setStrokeWidth(strokeWidth);
        shape.setTool(new NoteColor(colorValue));

        if (kind == NoteTool.KIND_STRAIGHT_LINE) {
            shape.getPoints().add(startPoint);
            shape.getPoints().add(endPoint);
        } else if (kind == NoteTool.KIND_HIGHLIGHT_LINE) {
            // Casting to int truncates, so a distance of 20.9 counts as 20 and does not pass the
            // 20 limit.
            int dx = (int) Math.abs(startPoint.x - endPoint.x);
            int dy = (int) Math.abs(startPoint.y - endPoint.y);
            // a highlight spanning both axes is drawn as a filled rectangle
            if (dx > 20 && dy > 20) {
                NoteTool tool2 = new NoteTool(NoteTool.KIND_HIGHLIGHT_RECT);
                shape = NoteFactory.createNote(tool2);
                shape.setLocked(false);
                shape.setStyle(tool2);
                shape.setStrokeWidth(strokeWidth);
                shape.setTool(new NoteColor(colorValue));
            }

            shape.getPoints().add(startPoint);
            shape.getPoints().add(endPoint);
        } else if (kind == NoteTool.KIND_FREEDOM_LINE) {
            // A freedom line with no points is still returned, as an empty shape.
            if (points != null && points.size() > 0) {
                shape.getPoints().addAll(points);
            }
        } else if (kind == NoteTool.KIND_NOTE_ICON) {
            // An icon keeps only its start point; the end point is ignored.
            shape.setText(text);
            shape.getPoints().add(startPoint);
        }

        shape.setRemark(remark);
        return shape;
    }

    /**
     * Names match exactly and are case sensitive; no stored name maps to the rectangle kind, which
     * comes only from a highlight spanning both axes.
     */
    private int parseType(String toolName) {
        if (!TextUtils.isEmpty(toolName)) {
            switch (toolName) {
                case "HighLight":
                    return NoteTool.KIND_HIGHLIGHT_LINE;
                case "Line":
                    return NoteTool.KIND_STRAIGHT_LINE;
                case "FreedomLine":
                    return NoteTool.KIND_FREEDOM_LINE;
                case "Note":
                    return NoteTool.KIND_NOTE_ICON;
            }
        }
        return -1;
    }
}
