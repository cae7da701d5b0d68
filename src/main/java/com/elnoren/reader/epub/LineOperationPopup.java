/*
 * Builds and places a popup of actions for selected text: share, draw or delete an underline,
 * copy, write or open a note, edit a note, plus an optional color selector. The popup spans the
 * screen width, while the visible menu and its arrow are placed by left margins so the arrow
 * points at an anchor x and the menu stays on screen. Callers choose the arrow side with
 * setArrowAbove before positionAtAnchor, and one click listener receives taps from all five action
 * views.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.widget.EpubColorSelectorView;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.router.reader.bean.CBook;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LineOperationPopup extends PopupWindow {
    private EpubColorSelectorView colorSelector;
    private TextView shareView;
    private TextView drawLineView;
    private TextView copyView;
    private TextView writeNoteView;
    private TextView editNoteView;
    private ImageView arrowUpView;
    private ImageView arrowDownView;
    private LinearLayout bgLayout;

    /**
     * Decoded once; only its width is used, to center either arrow over the anchor.
     */
    private Bitmap arrowBitmap;
    private boolean arrowAbove;

    /**
     * Read once when views are bound, and used as the right edge when clamping the menu.
     */
    private int screenWidth;
    private Context context;

    public LineOperationPopup(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        // Views are bound and sizing is applied only when the inflater service is available;
        // otherwise the view fields stay null.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.lib_reader_epub_line_operation_popup, null);
            setContentView(view);
            bindViews(view);

            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            setAnimationStyle(R.style.lib_reader_AnimationScaleFade);
        }
    }

    private void bindViews(View view) {
        colorSelector = (EpubColorSelectorView) view.findViewById(R.id.colorSelectorView);
        shareView = (TextView) view.findViewById(R.id.shareTv);
        drawLineView = (TextView) view.findViewById(R.id.drawLineTv);
        copyView = (TextView) view.findViewById(R.id.copyTv);
        writeNoteView = (TextView) view.findViewById(R.id.writeNoteTv);
        bgLayout = view.findViewById(R.id.read_progress_bg_layout);
        editNoteView = view.findViewById(R.id.editNoteTv);
        arrowDownView = view.findViewById(R.id.arrowDownIv);
        arrowUpView = view.findViewById(R.id.arrowUpIv);
        arrowBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(),
                R.mipmap.lib_reader_popup_window_arrow_up);
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void setShareVisible(boolean visible) {
        shareView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public EpubColorSelectorView getColorSelector() {
        return colorSelector;
    }

    public void setWriteNoteVisible(boolean visible) {
        writeNoteView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * When open is true the write button is relabeled to open the existing note and the edit
     * button is shown; otherwise the edit button is hidden.
     */
    public void updateNoteButtons(boolean open) {
        writeNoteView.setText(open ? context.getResources().getString(R.string.lib_reader_open_note) : context.getResources().getString(R.string.lib_reader_write_note));
        editNoteView.setVisibility(open ? View.VISIBLE : View.GONE);
    }

    /**
     * The draw-line button is shown in both cases. The 280dp width used while the selector shows
     * is the same value getMenuWidth returns for that state, so positioning agrees with layout.
     */
    public void showColorSelector(boolean visible) {
        colorSelector.setVisibility(visible ? View.VISIBLE : View.GONE);
        drawLineView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams params = bgLayout.getLayoutParams();

        if (colorSelector.getVisibility() == View.VISIBLE) {
            params.width = DeviceUtil.dpToPx(context, 280);
        } else {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    public void setDrawLineMode(boolean isDraw) {
        if (isDraw) {
            drawLineView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.lib_reader_epub_delete_line_white), null, null);
            drawLineView.setText(context.getResources().getString(R.string.lib_reader_delete_dash));
        } else {
            drawLineView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.lib_reader_epub_draw_line_white), null, null);
            drawLineView.setText(context.getResources().getString(R.string.lib_reader_dash));
        }
    }

    /**
     * Must be called before positionAtAnchor, which moves only the arrow chosen here.
     */
    public void setArrowAbove(boolean arrowAbove) {
        this.arrowAbove = arrowAbove;
        arrowUpView.setVisibility(arrowAbove ? View.VISIBLE : View.GONE);
        arrowDownView.setVisibility(arrowAbove ? View.GONE : View.VISIBLE);
    }

    /**
     * Only rect[0], the anchor's x in pixels, is read. With an arrow bitmap 40 wide and x 900, the
     * arrow margin is 880. With screen width 1080 and menu width 600, x 900 first gives 600, but
     * 600 + 600 reaches 1080, so the margin becomes 1080 - 600 - 20 = 460; x 200 gives a negative
     * start, so the margin is 20.
     */
    public void positionAtAnchor(int[] rect) {
        if (arrowAbove) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) arrowUpView.getLayoutParams();
            p.leftMargin = rect[0] - arrowBitmap.getWidth() / 2;
            arrowUpView.setLayoutParams(p);
            ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) bgLayout.getLayoutParams();
            if (rect[0] - getMenuWidth() / 2 > 0) {
                p2.leftMargin = rect[0] - getMenuWidth() / 2;
                if (p2.leftMargin + getMenuWidth() >= screenWidth) {
                    p2.leftMargin = screenWidth - getMenuWidth() - 20;
                }
            } else {
                p2.leftMargin = 20;
            }
            bgLayout.setLayoutParams(p2);
        } else {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) arrowDownView.getLayoutParams();
            p.leftMargin = rect[0] - arrowBitmap.getWidth() / 2;
            arrowDownView.setLayoutParams(p);
            ViewGroup.MarginLayoutParams p2 = (ViewGroup.MarginLayoutParams) bgLayout.getLayoutParams();
            if (rect[0] - getMenuWidth() / 2 > 0) {
                p2.leftMargin = rect[0] - getMenuWidth() / 2;
                if (p2.leftMargin + getMenuWidth() >= screenWidth) {
                    p2.leftMargin = screenWidth - getMenuWidth() - 20;
                }
            } else {
                p2.leftMargin = 20;
            }
            bgLayout.setLayoutParams(p2);
        }
    }

    public int getDefaultWidth() {
        return DeviceUtil.dpToPx(context, 75);
    }

    /**
     * With the selector showing, returns the fixed 280dp width; otherwise measures the background
     * unconstrained, which yields its natural width even before it has been laid out.
     */
    public int getMenuWidth() {
        int width;
        if (colorSelector.getVisibility() == View.VISIBLE) {
            width = DeviceUtil.dpToPx(context, 280);
        } else {
            bgLayout.measure(View.MeasureSpec.makeMeasureSpec(
                    0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));
            width = bgLayout.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Returns the menu background's laid-out width, not the popup's own, which matches the parent;
     * it is zero until the background has been laid out.
     */
    @Override
    public int getWidth() {
        return bgLayout.getWidth();
    }

    /**
     * Throws ClassCastException when the popup was built with a context that is not an Activity.
     */
    public void share(String str,
                       CBook bookInfo) {
        CReader.get().share((Activity) context,
                bookInfo, str, 0);
    }

    /**
     * Like share, this needs an Activity context.
     */
    public void takeNotes(CBook book, PageMark page) {
        CReader.get().takeNotes((Activity) context, book,
                page, 0);
    }

    /**
     * All five action views share this listener, so it must tell them apart by view; the color
     * selector is not wired here.
     */
    public void setActionListener(View.OnClickListener listener) {
        shareView.setOnClickListener(listener);
        drawLineView.setOnClickListener(listener);
        copyView.setOnClickListener(listener);
        writeNoteView.setOnClickListener(listener);
        editNoteView.setOnClickListener(listener);
    }
}
