/*
 * A page overlay that turns touches into note shapes and keeps one NoteSubView child per shape.
 * While the config is enabled, every touch goes to a GestureHelper, whose callbacks share a down
 * point, the shape being drawn, the selected shape and a dragging flag. A move starts a new shape
 * from the config, scrolls extend that shape or drag the selected one, and a tap selects a note it
 * hits or, with the icon tool, places an icon; the up event finishes the gesture and reports to
 * the listeners. Touch points become note coordinates through the shared ViewTransform, which
 * updateLayout also pushes to every child, and addNotes rebuilds the children from stored shapes.
 */
package com.elnoren.reader.pdz.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.reader.R;
import com.elnoren.reader.pdz.note.core.GestureHelper;
import com.elnoren.reader.pdz.note.core.NoteHost;
import com.elnoren.reader.pdz.note.core.NoteItem;
import com.elnoren.reader.pdz.note.shapes.NoteIcon;
import com.elnoren.reader.pdz.note.shapes.NoteShape;
import com.elnoren.reader.pdz.note.widget.NoteSubView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class NoteView extends RelativeLayout implements NoteHost {
    private static final String TAG = "PdgNoteView";

    /**
     * When this is null or disabled, touches pass to the children as usual. In this class,
     * gestureHelper receives events only from dispatchTouchEvent, after that check, so the gesture
     * callbacks read config without their own null check.
     */
    private NoteConfig config;
    /**
     * The shape being drawn by the current gesture; onUp clears it once the stroke has been
     * reported.
     */
    private NoteShape currentNote;

    /**
     * True while the selected note follows the finger; onScroll then moves that note instead of
     * drawing.
     */
    private boolean dragging;
    private NoteShape selectedNote;
    /**
     * The last touch point, in note coordinates. Each onScroll draws from here to the new point
     * and then moves this point forward.
     */
    private float downX;
    private float downY;

    private GestureHelper gestureHelper;

    private OnNoteMenuListener menuListener;
    private OnNoteSettingListener settingListener;

    private Bitmap tagIcon;
    private ViewTransform viewTransform;

    public NoteView(Context context) {
        this(context, null);
    }

    public NoteView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setKeepScreenOn(true);
        setFocusableInTouchMode(true);

        // Zoom starts at 1:1 and the offset at 0, so toNoteX and toNoteY return view pixels until
        // setNoteScale, setOffset or updateLayout change them.
        viewTransform = new ViewTransform();
        viewTransform.zoomDenominator = 1.0f;
        viewTransform.zoomNumerator = 1.0f;
        gestureHelper = new GestureHelper(context, gestureListener);
    }

    public void setOnNoteMenuListener(OnNoteMenuListener listener) {
        menuListener = listener;
    }

    public void setOnNoteSettingListener(OnNoteSettingListener listener) {
        settingListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When enabled, the gesture helper's result replaces normal dispatch, so the child views,
        // icon click listeners included, receive no touches. When not enabled, any menu is
        // dismissed and the selection is dropped before normal dispatch.
        if (config != null && config.isEnabled()) {
            return gestureHelper.onTouchEvent(ev);
        } else {
            dismissMenu();
            selectedNote = null;
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    public RectF getLimitRectF() {
        return new RectF();
    }

    private final GestureHelper.GestureListener gestureListener = new GestureHelper.GestureAdapter() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A press inside the selected note starts a drag and keeps the note selected. A press
            // elsewhere deselects it and closes the menu, but selectedNote itself stays set until
            // onMoveStart or a tap clears it.
            if (selectedNote != null) {
                if (selectedNote.contains(toNoteX(e.getX()), toNoteY(e.getY()))) {
                    dragging = true;
                    return false;
                } else {
                    selectedNote.setSelected(false);
                    selectedNote.undo();
                    dragging = false;
                    dismissMenu();
                }
            }
            downX = toNoteX(e.getX());
            downY = toNoteY(e.getY());
            return false;
        }

        @Override
        public void onMoveStart(MotionEvent e) {
            // A drag of the selected note began in onDown, so no new shape is drawn.
            if (dragging) return;
            selectedNote = null;
            // A toolType of 2 builds a NoteTool of KIND_NOTE_ICON. Icons are placed by tapping,
            // not by moving, so no shape is started for that tool.
            if (config.toolType != 2) {
                NoteTool tool = config.createTool();
                currentNote = NoteFactory.createNote(tool);
                currentNote.setStyle(tool);
                currentNote.setStrokeWidth(config.getStrokeWidth());
                currentNote.setTool(config.createColor());
                currentNote.onTouchDown(toNoteX(e.getX()), toNoteY(e.getY()));
            } else {
                currentNote = null;
            }
            if (currentNote != null) {
                // The shape gets a touch down and a touch up at the same start point before its
                // view is added. The down point is then reset so that onScroll draws the first
                // segment from there.
                currentNote.onTouchUp(toNoteX(e.getX()), toNoteY(e.getY()));
                addNoteView(currentNote);
                downX = toNoteX(e.getX());
                downY = toNoteY(e.getY());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (dragging) {
                dismissMenu();
                // Scroll distances are in view pixels. Negating them and dividing by zoomNumerator
                // (then multiplying by zoomDenominator) gives the offset in note space, at the
                // same scale toNoteX uses; for example, distanceX 10 at zoom 2 moves the note by
                // -5.
                selectedNote.offset(-distanceX / viewTransform.zoomNumerator * viewTransform.zoomDenominator,
                        -distanceY / viewTransform.zoomNumerator * viewTransform.zoomDenominator);
                selectedNote.redo();
                return true;
            } else if (currentNote != null) {
                // Adds one segment from the last point to the current one, then makes the current
                // point the start of the next segment.
                currentNote.onTouchMove(downX, downY, toNoteX(e2.getX()), toNoteY(e2.getY()));
                downX = toNoteX(e2.getX());
                downY = toNoteY(e2.getY());
                currentNote.undo();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on any existing note selects it, whatever tool is chosen.
            if (selectNoteAt(e)) {
                return true;
            } else if (config.toolType == 2) {
                // With the icon tool, a tap while an icon is current or selected only closes the
                // menu; it does not place a second icon.
                if (currentNote instanceof NoteIcon || selectedNote instanceof NoteIcon) {
                    dismissMenu();
                    currentNote = null;
                } else {
                    NoteTool tool = config.createTool();
                    currentNote = NoteFactory.createNote(tool);
                    currentNote.setStyle(tool);
                    // The icon gets the shared tag bitmap and a single touch-down point. It is
                    // selected at once with dragging set, so while dragging stays set, onScroll
                    // moves the icon and onUp reports it as edited.
                    currentNote.setBitmap(getTagIcon());
                    currentNote.onTouchDown(toNoteX(e.getX()), toNoteY(e.getY()));
                    selectedNote = currentNote;
                    dragging = true;
                    addNoteView(currentNote);
                    onNoteClicked(currentNote);
                    notifyNoteSelected();
                    return true;
                }
            }
            // Reached by a tap that hit nothing with a drawing tool, or by an icon-tool tap that
            // only closed the menu.
            selectedNote = null;
            dragging = false;
            return true;
        }

        @Override
        public void onUp(MotionEvent e) {
            // Ends a drag: announces the selection again for the menu and reports the moved note
            // as edited.
            if (dragging) {
                dragging = false;
                notifyNoteSelected();
                onNoteEdited(selectedNote);
            } else if (currentNote != null) {
                // Ends a stroke: draws the last segment to the point where the finger lifted,
                // reports the shape as clicked, and forgets it so that the next move starts a new
                // shape.
                currentNote.onTouchMove(downX, downY, toNoteX(e.getX()), toNoteY(e.getY()));
                currentNote.undo();
                onNoteClicked(currentNote);
                currentNote = null;
            }
        }
    };

    private void dismissMenu() {
        if (menuListener != null) {
            menuListener.onDismiss();
        }
    }

    private void notifyNoteSelected() {
        if (menuListener == null) return;
        // Reports the selected note. If there is none, it falls back to the current shape only
        // when that shape is an icon, so drawn strokes never open the menu by this path.
        if (selectedNote == null && currentNote instanceof NoteIcon) {
            menuListener.onNoteSelected(currentNote);
        } else if (selectedNote != null) {
            menuListener.onNoteSelected(selectedNote);
        }
    }

    private void addNoteView(final NoteShape currentNote) {
        final NoteSubView subView = new NoteSubView(getContext())
                .setNoteParams(viewTransform).setNote(currentNote).refresh();
        // The shape and its view are linked both ways; onNoteDeleted later removes the view
        // through the shape.
        currentNote.setView(subView);
        bindClickListener(subView);
        addView(subView);
    }

    private void bindClickListener(final NoteSubView subView) {
        // Only icons get a click listener, and it fires only when touches reach the children, that
        // is, while the config is null or disabled.
        if (subView.getNote() instanceof NoteIcon) {
            subView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The enter and exit instrumentation calls wrap the body of the handler.
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    selectedNote = subView.getNote();
                    notifyNoteSelected();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    private boolean selectNoteAt(MotionEvent e) {
        boolean result = false;
        // Every child is cast to NoteSubView, as added by addNoteView and addNotes. All notes are
        // deselected, and the first child in order whose shape contains the point becomes
        // selected, so where notes overlap, the one added earliest wins.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            NoteShape note = ((NoteSubView) getChildAt(i)).getNote();
            note.setSelected(false);
            if (!result && note.contains(toNoteX(e.getX()), toNoteY(e.getY()))) {
                result = true;
                note.setSelected(true);
                selectedNote = note;
                selectedNote.undo();
                notifyNoteSelected();
            }
        }
        return result;
    }

    @Override
    public float toNoteX(float windowX) {
        // Converts view to note coordinates: subtract the offset, then divide by the scale. For
        // example, offsetX 140 with zoomNumerator 2 and zoomDenominator 1 maps windowX 540 to 200.
        return (windowX - viewTransform.offsetX) / viewTransform.zoomNumerator * viewTransform.zoomDenominator;
    }

    @Override
    public float toNoteY(float windowY) {
        return (windowY - viewTransform.offsetY) / viewTransform.zoomNumerator * viewTransform.zoomDenominator;
    }

    @Override
    public void setConfig(NoteConfig config) {
        this.config = config;
    }

    @Override
    public void setNoteScale(float scale) {
        // Only the numerator changes; nothing in this class changes zoomDenominator from the 1 set
        // in the constructor.
        viewTransform.zoomNumerator = scale;
    }

    @Override
    public void setOffset(float xf, float yf) {
        viewTransform.offsetX = xf;
        viewTransform.offsetY = yf;
    }

    @Override
    public void updateLayout(float xf, float yf) {
        // Places the note point (xf, yf) at the view's centre. With width 1080, xf 200 and zoom 2,
        // offsetX is 540 - 400 = 140, and toNoteX(540) gives back 200.
        viewTransform.offsetX = getWidth() * 1f / 2 - xf * viewTransform.zoomNumerator;
        viewTransform.offsetY = getHeight() * 1f / 2 - yf * viewTransform.zoomNumerator;

        for (int i = 0, count = getChildCount(); i < count; i++) {
            ((NoteSubView) getChildAt(i)).setNoteParams(viewTransform).refresh();
        }
    }

    @Override
    public void addNotes(int pageIndex, final List<NoteShape> notes) {
        // A null or empty list returns at once and leaves the current notes in place. Otherwise,
        // after a 100 ms delay, all children are replaced by the given shapes.
        if (notes == null || notes.isEmpty()) return;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearNotes();
                for (NoteShape note : notes) {
                    // Each shape gets the shared icon bitmap and a path rebuilt from its points
                    // before its view is made.
                    note.setBitmap(getTagIcon());
                    note.setPath(note.buildPath());
                    NoteSubView subView = new NoteSubView(getContext())
                            .setNoteParams(viewTransform).setNote(note).refresh();
                    note.setView(subView);
                    bindClickListener(subView);
                    addView(subView);
                }
            }
        }, 100);
    }

    @Override
    public void onNoteClicked(NoteShape note) {
        if (settingListener != null) {
            settingListener.onNoteClicked(note);
        }
    }

    @Override
    public void onNoteDeleted(NoteShape note) {
        // Besides removing the view, this resets all gesture state so that no later callback acts
        // on the deleted note.
        removeView(note.view);
        if (settingListener != null) {
            settingListener.onNoteDeleted(note);
        }
        dragging = false;
        selectedNote = null;
        currentNote = null;
    }

    @Override
    public void onNoteEdited(NoteShape note) {
        if (settingListener != null) {
            settingListener.onNoteEdited(note);
        }
    }

    @Override
    public void dismissSelection() {
        // Does nothing when no note is selected; otherwise it calls the menu listener directly.
        if (selectedNote != null) {
            selectedNote.setSelected(false);
            selectedNote.undo();
            if (menuListener != null) {
                menuListener.onDismiss();
            }
        }
    }

    @Override
    public void clearNotes() {
        // Resets all gesture state along with the child views, so that a later gesture cannot act
        // on a removed note.
        removeAllViews();
        dismissMenu();
        if (selectedNote != null) {
            selectedNote.setSelected(false);
        }
        selectedNote = null;
        dragging = false;
        currentNote = null;
        downY = downX = 0;
    }

    private Bitmap getTagIcon() {
        // Decoded once on first use, then shared by all icons.
        if (tagIcon == null)
            tagIcon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                    R.drawable.lib_reader_pdz_note_tag_icon_yellow);
        return tagIcon;
    }

    public interface OnNoteMenuListener {
        void onNoteSelected(NoteItem item);

        void onDismiss();
    }

    public interface OnNoteSettingListener {
        void onNoteClicked(NoteShape note);

        void onNoteDeleted(NoteShape note);

        void onNoteEdited(NoteShape note);
    }
}
