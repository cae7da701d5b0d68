/*
 * Positions a popup menu next to a note's on-screen rectangle, with an arrow pointing at the note.
 * bindNote picks the menu body from the note's style kind, and showAtAnchor computes margins and
 * adds this view to the anchor parent. User actions from the body flow through one shared listener
 * that updates the note's colour, stroke width or text, or handles deletion. The required call
 * order is setAnchorParent, then bindNote, then showAtAnchor. dismiss clears both the anchor and
 * the note, so the menu has to be set up again before it can be shown.
 */
package com.elnoren.reader.pdz.note.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.cache.DisplayUtils;
import com.elnoren.reader.pdz.note.NoteColor;
import com.elnoren.reader.pdz.note.core.NoteItem;

public class NoteMenuView extends RelativeLayout {
    /**
     * Indexes into arrowViews; the same values identify the direction passed to positionArrow.
     */
    private static final int ARROW_UP = 0; //上部
    private static final int ARROW_DOWN = 1; //底部
    private static final int ARROW_LEFT = 2; //左边
    private static final int ARROW_RIGHT = 3; //右边
    private Context context;
    private LinearLayout contentLayout;
    private ImageView[] arrowViews;
    private View currentContent;
    private NoteItem noteItem;
    private RelativeLayout anchorParent;

    public NoteMenuView(Context context) {
        this(context, null);
    }

    public NoteMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setClickable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content and arrow children exist only once inflation completes, so the lookups
        // happen here rather than in the constructor.
        findViews();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.popup_content);
        arrowViews = new ImageView[4];
        arrowViews[ARROW_UP] = (ImageView) findViewById(R.id.popup_arrow_up);
        arrowViews[ARROW_DOWN] = (ImageView) findViewById(R.id.popup_arrow_down);
        arrowViews[ARROW_LEFT] = (ImageView) findViewById(R.id.popup_arrow_left);
        arrowViews[ARROW_RIGHT] = (ImageView) findViewById(R.id.popup_arrow_right);
    }

    public NoteMenuView setAnchorParent(NoteWrapperView parent) {
        this.anchorParent = parent;
        return this;
    }

    /**
     * Style kinds 1 and 4 get the highlight menu with colour only. Kinds 3 and 5 get menu b with
     * colour and line size, kind 2 gets the tag editor, and any other kind gets menu a. Colour and
     * size are applied before the listener is attached, so setting up the menu does not write them
     * back to the note.
     */
    public NoteMenuView bindNote(NoteItem noteItem) {
        this.noteItem = noteItem;

        // The previous body is dropped so that rebinding shows only one menu body.
        contentLayout.removeAllViews();
        int style = noteItem.getStyle().getKind();
        if (style == 4
                || style == 1) {
            NoteMenuContentView contentView = new NoteMenuContentView(context,
                    R.layout.lib_reader_pdz_view_note_menu_highlight);
            contentView.setColor(noteItem.getTool().getColor());
            contentView.setOnNoteMenuActionListener(actionListener);
            currentContent = contentView;
        } else if (style == 3
                || style == 5) {
            NoteMenuContentView contentView = new NoteMenuContentView(context,
                    R.layout.lib_reader_pdz_view_book_note_menu_b);
            contentView.setColor(noteItem.getTool().getColor());
            // The stroke width is truncated to int, so only exact values of 2, 5 or 10 select a
            // radio.
            contentView.setLineSize((int) noteItem.getStrokeWidth());
            contentView.setOnNoteMenuActionListener(actionListener);
            currentContent = contentView;
        } else if (style == 2) {
            NoteMenuTagView tagView = new NoteMenuTagView(context);
            tagView.setContent(noteItem.getText());
            tagView.setOnNoteMenuActionListener(actionListener);
            currentContent = tagView;
        } else {
            NoteMenuContentView contentView = new NoteMenuContentView(context,
                    R.layout.lib_reader_pdz_view_book_note_menu_a);
            contentView.setOnNoteMenuActionListener(actionListener);
            currentContent = contentView;
        }
        contentLayout.addView(currentContent);
        return this;
    }

    public NoteMenuView setContentBackground(int resId) {
        contentLayout.setBackgroundResource(resId);
        return this;
    }

    /**
     * For the white down-arrow image, the content top margin grows by 2dp-1 (arrow 0) and the down
     * arrow's top margin by 4dp+1 (arrow 1). These increments add to the existing margins, so each
     * call shifts them again.
     */
    public NoteMenuView setArrowImage(int resId) {
        for (int i = 0; i < arrowViews.length; i++) {
            arrowViews[i].setImageResource(resId);
            if (resId == R.drawable.lib_reader_pdz_popup_arrow_down_white) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrowViews[i].getLayoutParams();
                ViewGroup.MarginLayoutParams contentLp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
                if (i == 0) {
                    contentLp.topMargin += DisplayUtils.dpToPx(context, 2.0F) - 1;
                } else if (i == 1) {
                    lp.topMargin += DisplayUtils.dpToPx(context, 4.0F) + 1;
                }
            }
        }
        return this;
    }

    /**
     * Does nothing until a note is bound. It also needs anchorParent, which dismiss resets to
     * null.
     */
    public void showAtAnchor() {
        if (noteItem == null) {
            return;
        }

        Rect anchorBounds = noteItem.getViewRect();

        //compute target location
        int parentWidth = anchorParent.getMeasuredWidth();
        LayoutParams relParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(relParams);
        // Measures the menu at its natural size before placement, then limits its width to the
        // parent's measured width.
        measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width > parentWidth) {
            width = parentWidth;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int left, top;
        // Centers the menu on the anchor and clamps it to the screen. Example: screen 1080, width
        // 600. An anchor at centerX 100 gives x = -200, so left becomes 0. At centerX 900, 900+300
        // = 1200 > 1080, so left becomes 480.
        int x = anchorBounds.centerX() - width / 2;
        if (x < 0) {
            left = 0;
        } else if (anchorBounds.centerX() + width / 2 > screenWidth) {
            left = screenWidth - width;
        } else {
            left = x;
        }
        int arrowTop = anchorBounds.top;
        int arrowDown = anchorBounds.bottom;
        int direction = 0;
        // The menu goes above the note, arrow pointing down, only when the note's top leaves more
        // room than the menu's height. Otherwise it goes below the note's bottom, arrow pointing
        // up. Example: height 300 with the anchor's top at 200 puts the menu below.
        if (arrowTop > height) {
            direction = ARROW_DOWN;
        } else {
            direction = ARROW_UP;
        }
        if (direction == ARROW_UP) {
            top = arrowDown;
        } else {
            top = arrowTop - height;
        }
        positionArrow(direction, anchorBounds.centerX() - left, width);
        ViewGroup.MarginLayoutParams params;
        ViewGroup.LayoutParams viewParams = getLayoutParams();
        if (viewParams instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) viewParams;
        } else {
            params = new ViewGroup.MarginLayoutParams(viewParams);
        }
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
        
        // Removing first lets repeated calls re-add the menu with the new margins instead of
        // failing because the view already has a parent.
        if (getParent() != null) {
            anchorParent.removeView(this);
        }
        anchorParent.addView(this);
    }

    /**
     * Has no effect when the menu is not attached. For the tag editor, the edited text is saved to
     * the note before the view is removed. Clearing the note and anchor makes showAtAnchor return
     * early until the menu is rebound.
     */
    public void dismiss() {
        if (getParent() != null) {
            if (currentContent instanceof NoteMenuTagView && noteItem != null) {
                String tag = ((NoteMenuTagView) currentContent).getContent();
                noteItem.setText(tag);
                noteItem.detach();
            }
            anchorParent.removeView(this);
            anchorParent = null;
            noteItem = null;
        }
    }

    /**
     * Shows only the arrow for the chosen direction and keeps its margin at least one arrow width
     * from either edge. Example: arrow 30, width 600, offset 100 gives 85. Offset 580 gives
     * 580+30+15 = 625 > 600, so the margin is 600-60-5 = 535.
     */
    private void positionArrow(int direction, int arrowOffset, int width) {
        for (int i = 0; i < arrowViews.length; i++) {
            if (i == direction) {
                arrowViews[i].setVisibility(VISIBLE);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) arrowViews[i].getLayoutParams();
                int arrowWidth = arrowViews[i].getMeasuredWidth();
                int left = arrowOffset - arrowWidth / 2;
                if (left < arrowWidth) {
                    lp.leftMargin = arrowWidth;
                } else if (arrowOffset + arrowWidth + arrowWidth / 2 > width) {
                    lp.leftMargin = width - (arrowWidth << 1) - 5;
                } else {
                    lp.leftMargin = left;
                }
            } else {
                // The other arrows use INVISIBLE rather than GONE, so they keep their layout
                // space.
                arrowViews[i].setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Shared by every menu body this view creates. Each edit changes the note, then calls redo and
     * detach on it, and ignores callbacks once dismiss has cleared noteItem.
     */
    private NoteMenuActionListener actionListener = new NoteMenuActionListener() {

        @Override
        public void onColorChanged(int colorValue) {
            if (noteItem != null) {
                noteItem.setTool(new NoteColor(colorValue));
                noteItem.redo();
                noteItem.detach();
            }
        }

        @Override
        public void onLineSizeChanged(int lineSize) {
            if (noteItem != null) {
                noteItem.setStrokeWidth(lineSize);
                noteItem.redo();
                noteItem.detach();
            }
        }

        @Override
        public void onTagTextChanged(String tag) {
            if (noteItem != null) {
                noteItem.setText(tag);
                noteItem.redo();
                noteItem.detach();
            }
        }

        // Calls attach on the note, then dismisses the menu. Because dismiss also runs for the tag
        // editor, a tag note's current text is written back before removal.
        @Override
        public void onNoteDeleted() {
            if (noteItem != null) {
                noteItem.attach();
            }

            dismiss();
        }
    };

    public interface NoteMenuActionListener {
        void onColorChanged(int colorValue);

        void onLineSizeChanged(int lineSize);

        void onTagTextChanged(String tag);

        void onNoteDeleted();
    }
}
