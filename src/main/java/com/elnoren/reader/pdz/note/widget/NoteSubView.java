/*
 * Shows one note shape as its own child view, sized and placed over the rendered page through
 * RelativeLayout params. updateLayout maps the shape's page-space bounds to pixels with the
 * transform's scale and offsets, keeps the box inside the page area and moves the shape by any
 * amount it was pushed back. It then pads the box for the stroke. onDraw shifts and scales the
 * canvas so the shape draws in page units inside that box. setNote and setNoteParams must both be
 * called before updateLayout or drawing.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.reader.ReaderApp;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.note.ViewTransform;
import com.elnoren.reader.pdz.note.shapes.FreedomLine;
import com.elnoren.reader.pdz.note.shapes.HighLightLine;
import com.elnoren.reader.pdz.note.shapes.NoteShape;
import com.elnoren.reader.pdz.note.shapes.StraightLine;

public class NoteSubView extends View {
    private NoteShape note;
    private ViewTransform noteParams;
    private Paint paint;
    /**
     * Local pixel box of the view, rebuilt by updateLayout and outlined only in debug builds.
     */
    private Rect bounds;
    public NoteSubView(Context context) {
        super(context);
        // Thin red outline, used only to draw the debug bounds.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(1);
    }

    public NoteSubView setNote(NoteShape note) {
        this.note = note;
        return this;
    }

    public NoteSubView setNoteParams(ViewTransform params) {
        this.noteParams = params;
        return this;
    }

    public ViewTransform getNoteParams() {
        return noteParams;
    }

    public NoteSubView updateLayout() {
        float L, T, W, H;

        RectF dbd = note.getBounds();
        float scale = noteParams.getScale();

        // Example: bounds from left -10 to right 30 at scale 2 with offsetX 100 give W = 80 and L
        // = -20 + 100 = 80.
        W = (dbd.right - dbd.left) * scale;
        H = (dbd.bottom - dbd.top) * scale;
        L = (dbd.left) * scale + noteParams.offsetX;
        T = (dbd.top) * scale + noteParams.offsetY;

        // 允许note出现的范围来修正Note的布局
        float dxf = 0;
        float dyf = 0;

        // 限定左边不超过PDF的渲染位置
        if (L < noteParams.offsetX) {
            // Continuing the example, 80 < 100, so dxf = -20 and L is pulled back to the page's
            // left edge at 100.
            dxf = L - noteParams.offsetX;
            L -= dxf;

            /**
             * 限定右边不超过PDF的渲染位置
             */
        } else if (L > noteParams.offsetX + BookInfo.getInstance().getWidth() * scale - W) {
            // The right limit is the last left edge at which a box W wide still ends within the
            // page width scaled to pixels.
            dxf = L - (noteParams.offsetX + BookInfo.getInstance().getWidth() * scale - W);
            L -= dxf;
        }

        /**
         * 限定顶部不超过PDF的渲染位置
         */
        if (T < noteParams.offsetY) {
            dyf = T - noteParams.offsetY;
            T -= dyf;

            /**
             * 限定底部不超过PDF的渲染位置
             */
        } else if (T > noteParams.offsetY + BookInfo.getInstance().getHeight() * scale - H) {
            dyf = T - (noteParams.offsetY + BookInfo.getInstance().getHeight() * scale - H);
            T -= dyf;
        }

        if (dxf != 0 || dyf != 0) {
            // 修正真实的的Note的位置: moveBy shifts by minus its arguments, so the note follows
            // L -= dxf and T -= dyf, in page units.
            note.moveBy(dxf / scale, dyf / scale);
        }

        if (note instanceof HighLightLine || note instanceof StraightLine) {
            //修正线的描边相当于把描边在布局上占用，否则描边出现的就不能显示
            if (W > 0) {
                // The stroke is given to the thin side: if the line has horizontal extent, its
                // height becomes the stroke width, otherwise its width does; stroke 4 at scale 2
                // gives 8 px.
                H = note.getStyle().getWidth() * scale;
            } else {
                W = note.getStyle().getWidth() * scale;
            }
        } else if (note instanceof FreedomLine) {
            // Free lines grow by one full stroke width on each axis, which leaves room for the
            // half-stroke shift in onDraw.
            W += note.getStyle().getWidth() * scale;
            H += note.getStyle().getWidth() * scale;
        }

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) getLayoutParams();
        // A new view has no params yet, so defaults are made here and then overwritten.
        if (rlp == null) {
            rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        rlp.width = (int) (W);
        rlp.height = (int) (H);
        rlp.leftMargin = (int) (L);
        rlp.topMargin = (int) (T);
        // Bounds start at 0,0 because the canvas in onDraw is local to this view.
        bounds = new Rect(0, 0, rlp.width, rlp.height);
        setLayoutParams(rlp);
        return this;
    }

    public NoteSubView refresh() {
        updateLayout();
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        if (ReaderApp.isDebug) {
            canvas.drawRect(bounds, paint);
        }
        // 修正画布位置
        float scale = noteParams.getScale();
        if (note instanceof StraightLine || note instanceof HighLightLine || note instanceof FreedomLine) {
            // Moves the shape's top-left to the view origin and then in by half a stroke, so the
            // stroke's outer half stays inside the room reserved in updateLayout.
            canvas.translate(-note.getBounds().left * scale + note.getStyle().getWidth() * scale / 2, -note.getBounds().top * scale + note.getStyle().getWidth() * scale / 2);
        } else {
            canvas.translate(-note.getBounds().left * scale, -note.getBounds().top * scale);
        }
        // Scaling after the translate lets the shape draw with its page coordinates.
        canvas.scale(scale, scale);
        if (null != note)
            note.draw(canvas);
        canvas.restore();
    }

    public NoteShape getNote() {
        return note;
    }

}
