/*
 * Draws and edits annotations over one rendered PDF page. It paints saved highlights and note
 * tags, the live text selection with its two drag handles, search hits and word line boxes, and
 * drives the popup action menu, the color picker and a magnifier preview. Touches reach it through
 * onTouchEvent once interactionMode is non-zero, then pass through beginDrag, continueDrag and
 * endDrag, which ask the PageLocator for selection boxes in page-image coordinates;
 * offsetX/offsetY are added only when drawing and subtracted before hit tests. Saved notes sit in
 * the shared highlights list, which a worker thread fills and which every reader locks; changes
 * are written through FileIconHelper. The page locator, note store, tag editor, popup container
 * and a current page must be set before touches or loads, because those paths use them directly.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.artifex.mupdf.BlockInfo;
import com.artifex.mupdf.LineInfo;
import com.artifex.mupdf.PageWordInfo;
import com.artifex.mupdf.SpanInfo;
import com.artifex.mupdf.WordInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.reader.ReaderPageView;
import com.elnoren.reader.document.HighLightInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.util.FileIconHelper;
import com.elnoren.reader.util.PageLocator;
import com.elnoren.reader.util.WebSearchConfig;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.w3c.dom.Element;

@NBSInstrumented
public class PdfNoteView extends View {

    private static final String TAG = "PdfNoteView";

    /**
     * Page type and number on screen; drawHighlights compares each saved note against it, and the
     * highlight and note-save paths copy it into new notes.
     */
    private PageInfo currentPage;
    /**
     * One-based page number; every PageLocator query passes pageNumber - 1. beginSelection,
     * selectAt and layoutHighlights overwrite it.
     */
    private int pageNumber;
    /**
     * Default paint used to blit the handle bitmaps.
     */
    private Paint bitmapPaint;

    // 起始坐标，返回用户当前选中的文本用
    private float selectStartX;
    private float selectStartY;
    // 结束左表，返回用户当前选中的文本用
    private float selectEndX;
    private float selectEndY;

    /**
     * Handle images are decoded once in initViews; their pixel sizes give the hit rectangles that
     * beginDrag tests.
     */
    private Bitmap startHandleBitmap;
    private Bitmap endHandleBitmap;
    private int startHandleWidth;
    private int startHandleHeight;
    private int endHandleWidth;
    private int endHandleHeight;
    /**
     * View-space bottom-right corner of the end caret, as last drawn by drawEndHandle.
     */
    private float endHandleX;
    private float endHandleY;
    /**
     * View-space anchor for the action and color popups. containsPoint overwrites it with the
     * top-left of the top-most box of a highlight it checks, and selectAt sets it to the touch
     * point in whole-page mode.
     */
    private float menuX;
    private float menuY;

    /**
     * Opaque blue for the thin caret lines drawn beside each handle bitmap.
     */
    private Paint handlePaint;

    public Handler handler;

    /**
     * Last touch positions in view coordinates; onDraw centres the magnifier crop on
     * touchX/touchY, and the move handlers use all four to bound partial invalidation.
     */
    public float touchX, touchY, touchEndX, touchEndY;

    /**
     * Read by showMenu: -1 no menu, 0 text-selection menu, 1 menu for an existing note, 2 menu for
     * a page point with no text under it.
     */
    public int menuAction = -1;
    private Context context;
    private RectF startHandleRect;
    private RectF endHandleRect;

    /**
     * 0 hands touches to screenProvider and default View handling; any other value makes this view
     * consume them for handle dragging. onLongPress sets 1, and finishing or cancelling an action
     * sets 0 again.
     */
    private int interactionMode = 0;

    /**
     * 画笔状态
     */
    private int drawState = 0;

    /**
     * PDF图片的宽度
     */
    private int imgWidth = 0;
    /**
     * PDF图片的高度
     */
    private int imgHeight = 0;

    /**
     * Scroll offset of the page image inside the view; image-space rectangles gain it when drawn,
     * and touch points lose it before they are hit-tested.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    private float scrollX;
    private float scrollY;
    private boolean pressed;
    private boolean moved;
    private boolean released;
    /**
     * Set by onLongPress so the next mode-0 menu anchors on the long-press point; showMenu clears
     * it after use.
     */
    private boolean longPressed;
    /**
     * Becomes true on the first move after a down; endDrag clears it again when the finger moved
     * under 5 px, so the gesture counts as a tap.
     */
    private boolean hasSelection;
    /**
     * Word-group rectangle in image coordinates from findLineRect. It is the selection whenever
     * selectedBoxes is null.
     */
    private RectF textSelectionRect;
    /**
     * Block, line, span and word structure of the page from getPageWords; findSpanRect walks it
     * from the outside in.
     */
    private PageWordInfo wordInfo;

    private EditText noteEditText;
    private TagEditorPdf tagEditor;

    /**
     * Answers every page query: selection boxes, range boxes, selected text, search hits, page
     * size and page words. Set through setBitmapManager.
     */
    private PageLocator bitmapManager = null;
    /**
     * Image width divided by page width, from updatePageMetrics; drawSearchBoxes multiplies
     * page-unit search hits by it.
     */
    private float sourceScale;
    /**
     * Search hits in page units, not image pixels; they are scaled by sourceScale when drawn.
     */
    private RectF[] searchBoxes;
    /**
     * Per-line boxes of a dragged or select-all selection, in image coordinates. When null,
     * textSelectionRect stands in for them.
     */
    private RectF[] selectedBoxes;
    private FileIconHelper noteXmlParser;
    /**
     * Saved notes for the loaded page. The list object is also the lock that the loader thread,
     * the drawing code and the editing code take before touching it.
     */
    private ArrayList<HighLightInfo> highlights;
    /**
     * 1 after the highlight button, 2 after the text-note button; endDrag puts it back to 0.
     */
    private int noteType;
    /**
     * True while the tag editor shows an existing note; saveNoteText then updates that note
     * instead of creating a new one.
     */
    private boolean editingNote;
    private String noteText;
    /**
     * The four selected fields are copied from the note that a hit test found. selectedXmlSelf is
     * compared by identity (==) to find that note in the list again.
     */
    private int selectedNoteType;
    private String selectedNoteText;
    private Element selectedXmlSelf;
    private Element selectedXmlParent;
    /**
     * A value of 100 makes layoutHighlights use the page number as is; any other value asks the
     * locator to map type and number to a page.
     */
    private int bookType;
    /**
     * ARGB colour whose alpha byte 0x80 makes highlights half transparent; the colour picker
     * replaces it.
     */
    private int noteColor;
    private Object lock;
    /**
     * Page whose notes are in highlights. loadPageNotes compares it with equals so that the same
     * page is not read twice.
     */
    private PageInfo loadedPage;
    /**
     * Page the next worker thread should load. It is written under the view's monitor before the
     * thread starts.
     */
    private PageInfo pendingPage;
    /**
     * Set to the current page once the loaded notes belong to it, and reset to -1 at the start of
     * every load.
     */
    private int highlightPageType = -1, highlightPageNo = -1;
    private int hitPageType = -1;
    private int hitIndex = -1;

    /**
     * 0 is an ordinary text range. 1 is whole-page mode, used when selectAt finds no text:
     * getSelectedText returns null, getStartPos returns the menu point and getEndPos returns (-1,
     * -1).
     */
    private int selectionMode = 0;
    private final int modeSelect = 2;
    private final int modeNote = 1;

    /**
     * When false, notes are read-only: the menu hides color and delete, the editor is disabled,
     * and a tap on a foreign highlight without text is swallowed.
     */
    private boolean myNote = true;
    private float downX = 0;
    private float downY = 0;

    /**
     * Half the side of the square repainted around each touch point; onDraw also uses it as the
     * left offset of the magnifier crop.
     */
    private final int tapRadius = 50;

    /**
     * View-space long-press point, used to anchor the mode-0 menu after a long press.
     */
    private float menuAnchorX, menuAnchorY;

    /**
     * First-line and last-line boxes of the current selection, chosen by updateStartRect and
     * updateEndRect. The handles are drawn from them, and continueDrag uses them as limits.
     */
    RectF startRect = null, endRect = null, tmpRect = null;

    /**
     * Caret point saved when a handle is grabbed. A dragged handle snaps back to this y while the
     * finger stays within one line height of it.
     */
    private float selectionAnchorX, selectionAnchorY;
    /**
     * Set by select-all so that the next drawSelection, after it has placed the handles, opens the
     * mode-0 menu.
     */
    private boolean pendingSelectAll = false;

    /**
     * 是否正在拖动笔记标记
     */
    private boolean draggingNoteTag = false;

    /**
     * 拖动笔记标记到（dragNoteX,dragNoteY)
     */
    private float dragNoteX, dragNoteY;

    /**
     * 是否正在拖动选择区最初的0点
     */
    private boolean draggingStart = false;
    /**
     * 是否正在拖动选择区最末的一个点
     */
    private boolean draggingEnd = false;

    private float startOffsetX = 0;
    private float startOffsetY = 0;
    private float endOffsetX = 0;
    private float endOffsetY = 0;

    private float handleInset = 10;

    /**
     * Distance between the finger and the caret corner when a handle is grabbed, so that the
     * selection edge does not jump to the finger.
     */
    private float grabOffsetX = 0;
    private float grabOffsetY = 0;

    /**
     * True while the magnifier preview runs: getbmp sets it and onLongPress clears it. While it is
     * true, onDraw keeps cropping the snapshot and drawCurrentSelection hides the handles.
     */
    public boolean zoomActive = false;
    /**
     * True picks findWordRectExact (only the word under the point); false picks findWordRectNear,
     * which merges up to four words.
     */
    private boolean useWordSearch = false;

    /**
     * Size in pixels of the snapshot crop shown as the magnifier.
     */
    private final int noteTagWidth = 100;
    private final int noteTagHeight = 45;

    /**
     * Width and height of the previous word selection, captured in onLongPress; onTouchEvent
     * shifts a dragged handle by them.
     */
    private float dragOffsetX = 0, dragOffsetY = 0;
    /**
     * Screen snapshot taken by getbmp; cropSelectionBitmap cuts the magnifier image from it.
     */
    private Bitmap screenBitmap = null;

    /**
     * Decoded with inSampleSize 4, so the icon is about a quarter of the drawable's width and
     * height.
     */
    private Bitmap noteTagIcon;

    /**
     * Subtracted from y when cropping the snapshot, to move from view to snapshot coordinates.
     */
    private int statusBarOffset = 0;
    /**
     * True from grabbing a handle until endDrag; it keeps the magnifier on while the handle moves.
     */
    private boolean showingNoteBox = false;

    /**
     * Engine names, encodings and URL templates for the search menu. It stays null when loading
     * fails, and the menu then falls back to three built-in engines.
     */
    private WebSearchConfig webSearchConfig;

    /**
     * A value of 1 selects the night background of the color picker.
     */
    private int readMode = 0;

    /**
     * Receives touches while interactionMode is 0, and may supply the snapshot for the magnifier.
     */
    private ReaderPageView screenProvider = null;

    /**
     * Worker thread that loads notes. The next load joins it first, so two loads never run at
     * once.
     */
    private Thread updateThread;

    /**
     * Shows and hides the magnifier bitmap that onDraw produces.
     */
    private NotePopViewContainer notePopViewContainer;

    /**
     * Action menu window. showMenu rebuilds it on every call and dismisses the old one first.
     */
    private PopupWindow actionPopup;
    private Button copyButton, highlightButton, noteTextButton, searchButton,
            selectAllButton, viewNoteButton, deleteButton, colorButton;

    private LinearLayout colorWindowBack;

    /**
     * Color picker buttons. They are bound again each time showColorPicker inflates its layout,
     * and resetColorButtons and ColorPickerListener need them bound.
     */
    private ImageButton redButton;
    private ImageButton greenButton;
    private ImageButton blueButton;
    private ImageButton blackButton;
    private ImageButton yellowButton;
    private PopupWindow colorPopup;

    /**
     * Each constructor stores the context before initViews, which reads resources through it.
     */
    public PdfNoteView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PdfNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PdfNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public NotePopViewContainer getNotePopViewContainer() {
        return notePopViewContainer;
    }

    public void setNotePopViewContainer(NotePopViewContainer notePopViewContainer) {
        this.notePopViewContainer = notePopViewContainer;
    }

    /**
     * Loads the handle and note-icon bitmaps, creates the paints and handle rectangles, and resets
     * every note and selection field. It also loads the search-engine configuration.
     */
    private void initViews() {
        Resources res = context.getResources();
        startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(res, ResourceUtil.getResId(context, "drawable", "pstart"));
        startHandleWidth = startHandleBitmap.getWidth();
        startHandleHeight = startHandleBitmap.getHeight();
        endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(res, ResourceUtil.getResId(context, "drawable", "pend"));
        endHandleWidth = endHandleBitmap.getWidth();
        endHandleHeight = endHandleBitmap.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes the icon at a quarter of its width and height, for example
        // 80x40 becomes 20x10.
        options.inSampleSize = 4;
        noteTagIcon = NBSBitmapFactoryInstrumentation.decodeResource(res,
                ResourceUtil.getResId(context, "drawable", "note_tag_icon_yel"), options);

        bitmapPaint = new Paint();

        handlePaint = new Paint();
        handlePaint.setColor(0xFF157DD7);
        startHandleRect = new RectF();
        endHandleRect = new RectF();

        noteType = 0;
        highlights = new ArrayList<HighLightInfo>();
        editingNote = false;
        selectedNoteType = 0;
        selectedNoteText = "";
        selectedXmlSelf = null;
        selectedXmlParent = null;
        noteColor = 0x80FFFF00;
        lock = new Object();
        menuAction = -1;
        loadedPage = new PageInfo();
        hitPageType = -1;
        hitIndex = -1;
        selectionMode = 0;

        // A missing configuration file is ignored silently, and other IO errors are only printed.
        // In both cases webSearchConfig stays null, which the search button checks.
        try {
            webSearchConfig = new WebSearchConfig(context);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setScreenProvider(ReaderPageView screenProvider) {
        this.screenProvider = screenProvider;
    }

    /**
     * drawState chooses the layers. 1 is a long-press word selection with its handles, 3 a dragged
     * or select-all box selection, 4 search hits, 5 the word line boxes, and 6 saved highlights
     * plus any box selection. 0 and 2 draw no layer.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawState == 1) {
            drawHighlights(canvas);
            drawCurrentSelection(canvas);
        }
        if (drawState == 3) {
            drawHighlights(canvas);
            drawSelection(canvas);
        }
        if (drawState == 4)
            drawSearchBoxes(canvas);
        if (drawState == 5)
            drawWordBlocks(canvas);
        if (drawState == 6) {
            drawHighlights(canvas);
            if (selectedBoxes != null) {
                drawSelection(canvas);
            }
        }
        // The magnifier crop is 100x45 and starts 50 px left of the touch and 22 px above it (45 /
        // 2 in integer arithmetic). A touch at (300, 400) therefore crops from (250, 378).
        if (zoomActive || showingNoteBox) {
            int rx = (int) (touchX - (tapRadius));
            int ry = (int) touchY - noteTagHeight / 2;
            Log.i(TAG, rx + ", " + ry + ", " + noteTagWidth + ", " + noteTagHeight);

            // The crop is null when there is no snapshot or the area lies outside it; in that case
            // nothing is shown.
            final Bitmap b = cropSelectionBitmap(rx, ry, noteTagWidth, noteTagHeight);
            if (b != null) {
                notePopViewContainer.showHighlight(b, (int) touchX, (int) touchY);
            }
        }
    }

    /**
     * Keeps whichever box ends the selection. A box whose bottom lies more than 5 px lower starts
     * a later line and wins. Within 5 px the boxes count as the same line, and the one reaching
     * further right wins. A box more than 5 px higher is ignored. Example: current bottom 100,
     * right 200; a box with bottom 103 and right 250 replaces it, and one with bottom 130 replaces
     * it whatever its right edge.
     */
    private void updateEndRect(RectF rect) {
        if (endRect == null) {
            endRect = rect;

        } else {
            float offset = rect.bottom - endRect.bottom;
            if (offset > 0) {
                if (offset > 5) {
                    endRect = rect;
                } else if (endRect.right < rect.right) {
                    endRect = rect;
                }

            } else if (offset < 0) {
                if (Math.abs(offset) > 5) {
                    //do nothing
                } else if (endRect.right < rect.right) {
                    endRect = rect;
                }
            } else {
                if (endRect.right < rect.right) {
                    endRect = rect;
                }
            }
        }
    }

    /**
     * Mirror of updateEndRect for the first line. A box whose top is more than 5 px higher wins.
     * Within 5 px the boxes count as the same line, and the one reaching further left wins. A box
     * more than 5 px lower is ignored.
     */
    private void updateStartRect(RectF rect) {
        if (startRect == null) {
            startRect = rect;

        } else {
            float offset = startRect.top - rect.top;
            if (offset > 0) {
                if (offset > 5) {
                    startRect = rect;
                } else if (startRect.left > rect.left) {
                    startRect = rect;
                }

            } else if (offset < 0) {
                if (Math.abs(offset) > 5) {
                    //do nothing
                } else if (startRect.left > rect.left) {
                    startRect = rect;
                }
            } else {
                if (startRect.left > rect.left) {
                    startRect = rect;
                }
            }
        }
    }


    /**
     * Paints the selection boxes, works out from them which boxes carry the two handles, and draws
     * the handles. startHandleRect and endHandleRect are written here in view coordinates, and
     * beginDrag tests the next touch against them.
     */
    private void drawSelection(Canvas canvas) {
        Paint tmpPaint = new Paint();
        tmpPaint.setColor(0x8000CCFF);

        if (selectedBoxes != null) {
            // Cleared before the scan so that the extreme boxes of an earlier selection cannot
            // survive into this one.
            startRect = null;
            endRect = null;
            for (RectF r : selectedBoxes) {
                if (r == null)
                    continue;
                updateEndRect(r);
                updateStartRect(r);

                canvas.drawRect(r.left + offsetX, r.top + offsetY,
                        r.right + offsetX, r.bottom + offsetY,
                        tmpPaint);
            }
        } else if (textSelectionRect != null) {
            canvas.drawRect(
                    textSelectionRect.left + offsetX,
                    textSelectionRect.top + offsetY,
                    textSelectionRect.right + offsetX,
                    textSelectionRect.bottom + offsetY,
                    tmpPaint);
        }

        // Start caret: a 2 px line from the top of the first box down three quarters of its
        // height. The handle bitmap sits just above the line top, with its left edge on the caret.
        if (startRect != null) {
            float sx = startRect.left + offsetX;
            float sy = startRect.top + offsetY;
            float ex = startRect.right + offsetX;
            float ey = startRect.bottom + offsetY;

            canvas.drawRect(new RectF(sx - 1, sy - 1, sx + 1,
                    startRect.height() * 3 / 4 + (sy - 1)), handlePaint);
            canvas.drawBitmap(startHandleBitmap, sx - 1,
                    sy - startHandleHeight - 1, bitmapPaint);

            startHandleRect.left = sx - 1;
            startHandleRect.right = startHandleRect.left + startHandleWidth;
            startHandleRect.top = sy - startHandleHeight - 1;
            startHandleRect.bottom = startHandleRect.top + startHandleHeight;
        }
        // End caret: a 2 px line rising three quarters of the last box's height from its bottom.
        // The bitmap hangs below it, with its right edge on the caret.
        if (endRect != null) {
            float sx = endRect.left + offsetX;
            float sy = endRect.top + offsetY;
            float ex = endRect.right + offsetX;
            float ey = endRect.bottom + offsetY;


            canvas.drawRect(
                    new RectF(ex - 1, ey - endRect.height() * 3 / 4, ex + 1,
                            ey + 1), handlePaint);
            canvas.drawBitmap(endHandleBitmap, ex - endHandleWidth + 1,
                    ey + 1, bitmapPaint);

            endHandleRect.left = ex - endHandleWidth + 1;
            endHandleRect.right = endHandleRect.left + endHandleWidth;
            endHandleRect.top = ey + 1;
            endHandleRect.bottom = endHandleRect.top + endHandleHeight;

        }

        // Select-all waits until here so that startHandleRect already has this draw's position,
        // because showMenu(0) anchors on it when there was no long press.
        if (pendingSelectAll) {
            pendingSelectAll = false;
            showMenu(0);
        }
    }

    /**
     * Paints every saved note while holding the list lock, so the loader cannot clear the list
     * mid-draw. Box rectangles are in image coordinates. The selected note gets a drop shadow, and
     * each note with text gets its icon, whose rectangle is stored back on the note for later hit
     * tests.
     */
    private void drawHighlights(Canvas canvas) {
        if (highlights == null)
            return;
        synchronized (highlights) {
            int count = highlights.size();

            if (count <= 0)
                return;

            Paint p = new Paint();
            for (HighLightInfo info : highlights) {
                if (info == null)
                    continue;

                int pageType = info.pageType;
                int pageNo = info.pageNo;
                // A note is drawn when either its page type or its page number matches the current
                // page. The first note that matches neither dismisses the selection and ends the
                // loop, so later notes are not drawn in that pass.
                if (currentPage.pageType == pageType || currentPage.pageNo == pageNo) {
                    int noteType = info.noteType;
                    String noteText = info.noteText;
                    RectF[] boxes = info.boxes;

                    p.setColor(info.color);

                    if (boxes != null) {
                        RectF topRect = null;
                        float top = 0;
                        float right = 0;
                        if (selectedXmlSelf != null && selectedXmlSelf == info.mXmlSelf) {
                            p.setShadowLayer(5, 3, 3, 0xA01F1F1F);
                        } else {
                            p.setShadowLayer(0, 0, 0, 0);
                        }
                        // Tracks the top-most box for placing the icon. A top of 0 is the "none
                        // yet" value, so the first box is always taken.
                        for (RectF r : boxes) {
                            if (top == 0 || r.top < top) {
                                top = r.top;
                                topRect = r;
                            }
                            if (right == 0 || r.right > right) {
                                right = r.right;
                            }

                            canvas.drawRect(
                                    r.left + offsetX,
                                    r.top + offsetY,
                                    r.right + offsetX,
                                    r.bottom + offsetY,
                                    p);
                        }

                        // A range note with text shows its icon at the right margin, at offsetX +
                        // imgWidth - iconWidth - 10 and level with the top box. The stored tag
                        // rectangle drops the offset again, so hit tests work in image
                        // coordinates.
                        if (noteText != null && noteText.length() > 0 && topRect != null) {
                            if (noteTagIcon != null) {
                                int w = noteTagIcon.getWidth();
                                int h = noteTagIcon.getHeight();
                                float x = offsetX + imgWidth - w - 10;
                                float y = topRect.top + offsetY;
                                canvas.drawBitmap(noteTagIcon, x, y, null);
                                //记录笔记标记的位置，用于点击测试
                                info.noteTagRect = new RectF(x - offsetX,
                                        y - offsetY,
                                        x + w - offsetX,
                                        y + h - offsetY);
                            }
                        }

                    } else if (noteText != null && noteText.length() > 0) {
                        if (noteTagIcon != null) {
                            int srcImgWidth = info.imgWidth;

                            float noteTagScale = (float) imgWidth / (float) srcImgWidth;

                            int w = noteTagIcon.getWidth();
                            int h = noteTagIcon.getHeight();
                            float x = offsetX + info.startX * noteTagScale;
                            float y = offsetY + info.startY * noteTagScale;
                            if(draggingNoteTag && selectedXmlSelf != null
                                    && selectedXmlSelf == info.mXmlSelf) {
                                x = dragNoteX;
                                y = dragNoteY;
                            }
                            canvas.drawBitmap(noteTagIcon, x, y, null);

                            info.noteTagRect = new RectF(x - offsetX,
                                    y - offsetY,
                                    x + w - offsetX,
                                    y + h - offsetY);
                        }
                    }
                } else {
                    dismissSelection();
                    break;
                }
            }
        }
    }

    /**
     * In mode 0 the event goes to screenProvider and to default View handling. In any other mode
     * every event is consumed here for handle dragging, and true is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (interactionMode == 0) {
            if (screenProvider != null) {
                screenProvider.onTouch(event);
            }
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                beginDrag(x, y);
                touchX = x;
                touchY = y;
                touchEndX = touchX;
                touchEndY = touchY;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The dirty area covers the old touch square (±50 px) joined with the new one, so
                // only the magnifier region is repainted.
                Rect invalidate = new Rect((int) (touchX) - tapRadius,
                        (int) (touchY) - tapRadius,
                        (int) (touchEndX) + tapRadius,
                        (int) (touchEndY) + tapRadius);

                // A dragged end handle is shifted right by the previous word width and up by half
                // its height; a dragged start handle is shifted left by that width.
                if (draggingEnd) {
                    touchX = x + dragOffsetX;
                    touchY = y - dragOffsetY / 2;
                } else if (draggingStart) {
                    touchX = x - dragOffsetX;
                    touchY = y;
                }


                touchEndX = touchX;
                touchEndY = touchY;
                invalidate.union((int) (touchEndX) - tapRadius,
                        (int) (touchEndY) - tapRadius,
                        (int) (touchEndX) + tapRadius,
                        (int) (touchEndY) + tapRadius);

                invalidate(invalidate);
                continueDrag(x, y);
                break;
            }
            case MotionEvent.ACTION_UP: {
                endDrag(x, y);
                break;
            }
        }
        return true;
    }

    /**
     * Starts a handle drag. The locator is told that a selection begins on the current page, and
     * the menu is closed. Which handle is grabbed follows from the handle rectangles last drawn. A
     * touch outside both grabs neither, and continueDrag then only sets its flags.
     */
    private void beginDrag(float x, float y) {
        bitmapManager.beginSelect(currentPage);

        downX = x;
        downY = y;

        dismissMenu();
        pressed = true;
        hasSelection = false;
        moved = false;
        released = false;
        draggingStart = startHandleRect.contains(x, y);
        draggingEnd = endHandleRect.contains(x, y);

        grabOffsetX = grabOffsetY = 0;
        if (draggingEnd) {
            // Example: end handle with left 200, width 40, top 500, finger at (210, 510).
            // grabOffsetX = 40 - 9 = 31 and grabOffsetY = 9. In continueDrag the finger point then
            // maps to left + width + 1 across and top + 1 down, which is 2 px beyond the caret's
            // bottom-right corner (ex, ey).
            grabOffsetX = endHandleRect.width() - (x - endHandleRect.left - 1);
            grabOffsetY = y - endHandleRect.top - 1;
            selectionAnchorX = x + grabOffsetX;
            selectionAnchorY = y - grabOffsetY;
            //刚开始选中,设置为显示
            showingNoteBox = true;
        } else if (draggingStart) {
            // The value that stays in grabOffsetX is x - left + 1. In continueDrag, x -
            // grabOffsetX becomes left - 1 and y + grabOffsetY becomes bottom + 1, which is
            // exactly the caret top sy. For example, handle left 100, bottom 300 and finger (110,
            // 290) give offsets of 11 and 11.
            grabOffsetX = startHandleRect.width() - (x - startHandleRect.left + 1);
            grabOffsetX = x - startHandleRect.left + 1;
            grabOffsetY = startHandleRect.bottom - y + 1;
            selectionAnchorX = x + grabOffsetX;
            selectionAnchorY = y + grabOffsetY;
            //刚开始选中,设置为显示
            showingNoteBox = true;
        }
    }

    /**
     * Turns the finger into the caret point of the grabbed handle and snaps small vertical wobble
     * back to the anchor line. A move that would cross the other handle only repaints the old
     * boxes. Otherwise the locator is asked for the boxes between start and end, with the end that
     * is not moving kept fixed.
     */
    private void continueDrag(float x, float y) {
        moved = true;
        hasSelection = true;

        if (draggingEnd) {
            drawState = 2;
            x += grabOffsetX;
            y -= grabOffsetY;

            // Snapping: with the anchor at y 501 and a line height of 20, any corrected y from 481
            // to 521 becomes 501, so the selection stays on the same line.
            if (Math.abs(y - selectionAnchorY) <= endRect.height())
                y = selectionAnchorY;
            // The end may not rise above the start line's bottom minus 5 px, and may not go left
            // of the start box while on or above that line; such moves keep the current boxes.
            if (startRect != null && (y - offsetY < startRect.bottom - 5
                    || (x - offsetX < startRect.left && y - offsetY <= startRect.bottom))) {
                drawState = 3;
                invalidate();
                return;
            }

            selectEndX = x;
            selectEndY = y;
            // Offsets are removed so the query runs in image coordinates, and the range is shrunk
            // by 1 px at each end.
            selectedBoxes = bitmapManager.getSelectionBoxes(
                    pageNumber - 1,
                    selectStartX - offsetX + 1,
                    selectStartY - offsetY + 1,
                    selectEndX - offsetX - 1,
                    selectEndY - offsetY - 1,
                    imgWidth, imgHeight, currentPage);
            // A null result leaves drawState at 2, so onDraw paints no selection until a later
            // move yields boxes.
            if (selectedBoxes != null) {
                drawState = 3;
            }
            invalidate();

        } else if (draggingStart) {
            drawState = 2;

            x -= grabOffsetX;
            y += grabOffsetY;
            if (Math.abs(y - selectionAnchorY) <= startRect.height())
                y = selectionAnchorY;
            // The start may not drop below the end line's top plus 5 px, and may not go right of
            // the end box while on or below that line.
            if (endRect != null && (y - offsetY > endRect.top + 5
                    || (x - offsetX > endRect.right && y - offsetY >= endRect.top))) {
                drawState = 3;
                invalidate();
                //继续不处理，直到上下落差过大
                return;
            }

            selectStartX = x;
            selectStartY = y;
            selectedBoxes = bitmapManager.getSelectionBoxes(
                    pageNumber - 1,
                    selectStartX - offsetX + 1,
                    selectStartY - offsetY + 1,
                    selectEndX - offsetX - 1,
                    selectEndY - offsetY - 1,
                    imgWidth, imgHeight, currentPage);
            if (selectedBoxes != null) {
                drawState = 3;
            }
            invalidate();
        }
    }

    /**
     * Ends a drag: the locator's selection ends, and the magnifier and tag drag are closed. A
     * release less than 5 px from the down point on both axes counts as a tap, so the selection is
     * cleared and the view returns to mode 0. Otherwise the selection menu opens.
     */
    private void endDrag(float x, float y) {
        bitmapManager.endSelect();

        draggingNoteTag = false;
        showingNoteBox = false;
        notePopViewContainer.hideHighlight();

        float moveX = Math.abs(x - downX);
        float moveY = Math.abs(y - downY);
        if (moveX < 5 && moveY < 5 && hasSelection) {
            hasSelection = false;
        }

        released = true;
        if (!hasSelection) { /*没选中说明只是点一下*/
            interactionMode = 0;
            clearSelection();
        } else {
            showMenu(0);
        }
        draggingStart = false;
        draggingEnd = false;
        noteType = 0;
        downX = 0;
        downY = 0;
    }

    /**
     * Tap handling in mode 0, with x and y already in image coordinates (handleTap subtracts the
     * offsets). Highlight boxes, padded by 8 dp, are tried before note tags. A hit on a box opens
     * the note menu, and a hit on a tag opens the editor.
     */
    private boolean handleDownTouch(float x, float y) {
        if (interactionMode != 0) {
            return false;
        }

        selectedNoteType = 0;
        selectedNoteText = "";
        selectedXmlSelf = null;
        selectedXmlParent = null;

        dismissMenu();

        if (this.hitHighlight(x, y)) {
            // A note with no text that is not the user's own is cleared again and swallowed,
            // without a menu.
            if (!myNote && selectedNoteText.length() <= 0) {
                selectedNoteType = 0;
                selectedNoteText = "";
                selectedXmlSelf = null;
                selectedXmlParent = null;
                return true;
            }
            showMenu(1);
            this.postInvalidate();
            return true;
        }

        if (findNoteTagUnder(x, y)) {
            menuAction = 1;
            showNoteEditor();
            return true;
        }
        return false;
    }

    /**
     * Moves the selected free tag to a view-space point. It works only in mode 1 with a note
     * selected; onTouchUp writes the final position.
     */
    public boolean dragNoteTag(float x, float y) {
        if (interactionMode != 1 || selectedXmlSelf == null)
            return false;
        draggingNoteTag = true;
        dragNoteX = x;
        dragNoteY = y;
        this.postInvalidate();
        return true;
    }

    /**
     * Reports whether an image-space point lies on any tag rectangle or padded note box. Unlike
     * findNoteTagUnder and hitHighlight, it leaves the selection fields alone.
     */
    public boolean hitNoteTag(float x, float y) {
        x -= offsetX;
        y -= offsetY;
        return hitNoteTagOrBox(x, y);
    }

    private boolean hitNoteTagOrBox(float x, float y) {
        boolean hit = false;
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo info : highlights) {
                RectF r = info.noteTagRect;
                if (r != null && r.contains(x, y)) {
                    hit = true;
                }
            }
        }
        if (!hit)
            hit = hitBoxes(x, y);
        return hit;
    }

    private boolean hitBoxes(float x, float y) {
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo info : highlights) {
                RectF[] boxes = info.dealBoxesSpace(DensityUtil.dp2px(context, 8.0F));
                if (boxes != null && containsPoint(boxes, x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first note in list order whose tag rectangle contains the point becomes the selected
     * note.
     */
    private boolean findNoteTagUnder(float x, float y) {
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo info : highlights) {
                RectF r = info.noteTagRect;
                if (r != null && r.contains(x, y)) {
                    selectedNoteType = info.noteType;
                    selectedNoteText = info.noteText;
                    selectedXmlSelf = info.mXmlSelf;
                    selectedXmlParent = info.mXmlParent;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets all selection state for a new gesture and makes the current page's number the query
     * page. It returns whether the touch lands on a free tag, so the caller can start dragging
     * that tag.
     */
    public boolean beginSelection(float x, float y) {
        drawState = 1;
        menuAction = -1;
        editingNote = false;
        selectionMode = 0;

        pageNumber = currentPage.pageNo;
        textSelectionRect = null;
        selectStartX = 0;
        selectStartY = 0;
        selectEndX = 0;
        selectEndY = 0;
        noteText = "";
        pendingSelectAll = false;

        x -= offsetX;
        y -= offsetY;
        return findNoteTagAt(x, y);
    }

    /**
     * Only notes whose endX and endY are both negative, which are free tags with no text range,
     * can match here.
     */
    private boolean findNoteTagAt(float x, float y) {
        if (highlights != null && highlights.size() > 0) {
            for (HighLightInfo info : highlights) {
                RectF r = info.noteTagRect;
                if (info.endX < 0 && info.endY < 0) {
                    if (r != null && r.contains(x, y)) {
                        selectedNoteType = info.noteType;
                        selectedNoteText = info.noteText;
                        selectedXmlSelf = info.mXmlSelf;
                        selectedXmlParent = info.mXmlParent;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Holds the list lock and selects the first note, in list order, whose boxes (padded by 8 dp)
     * contain the point.
     */
    private boolean hitHighlight(float x, float y) {
        if (highlights != null) {
            synchronized (highlights) {
                for (HighLightInfo info : highlights) {
                    RectF[] boxes = info.dealBoxesSpace(DensityUtil.dp2px(context, 8.0F));
                    if (boxes != null && containsPoint(boxes, x, y)) {
                        selectedNoteType = info.noteType;
                        selectedNoteText = info.noteText;
                        selectedXmlSelf = info.mXmlSelf;
                        selectedXmlParent = info.mXmlParent;
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Scans every box even after a hit, because it also writes menuX/menuY from the top-most box.
     * That places the note menu above the note's first line.
     */
    private boolean containsPoint(RectF[] boxes, float x, float y) {
        if (boxes != null && boxes.length != 0) {
            boolean hit = false;
            float top = 0;
            for (RectF r : boxes) {
                if (top == 0 || r.top < top) {
                    top = r.top;
                    menuX = r.left + offsetX;
                    menuY = r.top + offsetY;
                }
                if (r.contains(x, y))
                    hit = true;
            }
            return hit;
        }
        return false;
    }

    /**
     * Search boxes are in page units: with a 600-unit-wide page drawn 900 px wide, sourceScale is
     * 1.5, so a hit at x 100 draws at 150 + offsetX.
     */
    private void drawSearchBoxes(Canvas canvas) {
        Paint mPaint = new Paint();
        float scale = sourceScale;

        if (searchBoxes != null) {
            mPaint.setColor(0x8000CCFF);
            for (RectF r : searchBoxes) {
                canvas.drawRect(r.left * scale + offsetX, r.top * scale
                    + offsetY, r.right * scale + offsetX, r.bottom
                    * scale + offsetY, mPaint);
            }
        }
    }

    /**
     * Draws every line box of the page words (drawState 5), skipping blocks that have no lines.
     */
    private void drawWordBlocks(Canvas canvas) {
        Paint mPaint = new Paint();

        mPaint.setColor(0x8000CCFF);
        if (wordInfo != null) {
            if (wordInfo.blocks != null) {
                int blockCount = wordInfo.blocks.length;
                for (BlockInfo b : wordInfo.blocks) {
                    if (b.lines == null)
                        continue;
                    for (LineInfo l : b.lines) {
                        canvas.drawRect(l.x0 + offsetX, l.y0 + offsetY, l.x1
                                + offsetX,
                            l.y1 + offsetY, mPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws the single word-group rectangle and, outside magnifier mode, its two handles; the
     * handle rectangles are updated as they are drawn.
     */
    private void drawCurrentSelection(Canvas canvas) {
        if (textSelectionRect != null) {
            Paint p = new Paint();
            p.setColor(0x8000CCFF);
            canvas.drawRect(
                    textSelectionRect.left + offsetX,
                    textSelectionRect.top + offsetY,
                    textSelectionRect.right + offsetX,
                    textSelectionRect.bottom + offsetY,
                    p);

            // 放大预览时不显示手柄
            if (!zoomActive) {
                drawStartHandle(canvas);
                drawEndHandle(canvas);
            }
        }
    }

    private void drawEmpty(Canvas canvas) {
        if (textSelectionRect == null) {
        }
    }

    /**
     * Same caret and bitmap geometry as the start handle in drawSelection, taken from
     * textSelectionRect; the handle rectangle is stored in view coordinates.
     */
    private void drawStartHandle(Canvas canvas) {
        float sx = textSelectionRect.left + offsetX;
        float sy = textSelectionRect.top + offsetY;
        float ex = textSelectionRect.right + offsetX;
        float ey = textSelectionRect.bottom + offsetY;


        canvas.drawRect(new RectF(sx - 1, sy - 1, sx + 1,
                textSelectionRect.height() * 3 / 4 + (sy - 1)), handlePaint);
        canvas.drawBitmap(startHandleBitmap, sx - 1,
                sy - startHandleHeight - 1, bitmapPaint);

        startHandleRect.left = sx - 1;
        startHandleRect.right = startHandleRect.left + startHandleWidth;
        startHandleRect.top = sy - startHandleHeight - 1;
        startHandleRect.bottom = startHandleRect.top + startHandleHeight;

    }

    /**
     * Same geometry as the end handle in drawSelection; it also records the caret corner in
     * endHandleX/endHandleY.
     */
    private void drawEndHandle(Canvas canvas) {
        float sx = textSelectionRect.left + offsetX;
        float sy = textSelectionRect.top + offsetY;
        float ex = textSelectionRect.right + offsetX;
        float ey = textSelectionRect.bottom + offsetY;


        canvas.drawRect(
                new RectF(ex - 1, ey - textSelectionRect.height() * 3 / 4,
                        ex + 1, ey + 1), handlePaint);
        canvas.drawBitmap(endHandleBitmap, ex - endHandleWidth + 1,
                ey + 1, bitmapPaint);

        endHandleRect.left = ex - endHandleWidth + 1;
        endHandleRect.right = endHandleRect.left + endHandleWidth;
        endHandleRect.top = ey + 1;
        endHandleRect.bottom = endHandleRect.top + endHandleHeight;

        endHandleX = ex;
        endHandleY = ey;
    }

    /**
     * 长按选择词组
     */
    private void selectWordAt(float x, float y) {
        // Lighter than selectAt: it keeps the select coordinates and handles and only repaints
        // when a word is found. onTouchMove calls it on every move while the magnifier is on.
        drawState = 1;
        menuAction = -1;
        editingNote = false;
        selectionMode = 0;

        pageNumber = currentPage.pageNo;
        textSelectionRect = null;
        pendingSelectAll = false;

        // A touch on a free tag selects that tag and skips the word lookup.
        if (!findNoteTagAt(x - offsetX, y - offsetY)) {
            if (wordInfo != null)
                textSelectionRect = findLineRect(x - offsetX, y - offsetY);
            if (textSelectionRect != null) {
                postInvalidate();
            }
        }
    }

    /**
     * Starts a selection at a view point. Off a free tag it looks for words near the point. If
     * none are found it falls back to whole-page mode: the select range covers the whole image,
     * selectionMode becomes 1, and menu 2 opens at the touch point unless the magnifier is on. If
     * words are found, the start and end boxes both become that word group.
     */
    public void selectAt(float x, float y) {
        drawState = 1;
        menuAction = -1;
        editingNote = false;
        selectionMode = 0;

        pageNumber = currentPage.pageNo;
        textSelectionRect = null;
        selectStartX = 0;
        selectStartY = 0;
        selectEndX = 0;
        selectEndY = 0;
        noteText = "";
        pendingSelectAll = false;

        if (!findNoteTagAt(x - offsetX, y - offsetY)) {
            startHandleRect.setEmpty();
            endHandleRect.setEmpty();
            if (wordInfo != null)
                textSelectionRect = findLineRect(x - offsetX, y - offsetY);

            if (textSelectionRect == null) {//选择全文
                selectStartX = offsetX;
                selectStartY = offsetY;
                selectEndX = offsetX + imgWidth;
                selectEndY = offsetY + imgHeight;
                startRect = null;
                endRect = null;
                clearSelection();
                menuX = x;
                menuY = y;
                selectionMode = 1;
                if (!zoomActive)
                    showMenu(2);
            } else {
                menuAnchorX = x;
                menuAnchorY = y;
                selectStartX = textSelectionRect.left + offsetX;
                selectStartY = textSelectionRect.top + offsetY;
                selectEndX = textSelectionRect.right + offsetX;
                selectEndY = textSelectionRect.bottom + offsetY;
                startRect = endRect = textSelectionRect;
                float sx = textSelectionRect.left;
                float sy = textSelectionRect.top;
                // The start handle rectangle is set here without the offset; the next
                // drawSelection or drawCurrentSelection replaces it with view coordinates.
                startHandleRect.left = sx - 1;
                startHandleRect.right = startHandleRect.left + startHandleWidth;
                startHandleRect.top = sy - startHandleHeight - 1;
                startHandleRect.bottom = startHandleRect.top + startHandleHeight;
            }
        }
        postInvalidate();
    }

    /**
     * Tries the point, then 10 px lower, then 10 px higher, and the first hit wins. A touch in the
     * gap 8 px above a line is found on the second try.
     */
    private RectF findLineRect(float x, float y) {
        RectF ret = null;

        for (int i = 0; i < 3; i++) {
            float tmp = 0;
            if (i == 0) {
                tmp = y;
            } else if (i == 1) {
                tmp = y + 10;
            } else if (i == 2) {
                tmp = y - 10;
            }
            ret = findSpanRect(x, tmp);
            if (ret != null) {
                break;
            }
        }

        return ret;
    }

    /**
     * Descends block, line and span, each by rectangle containment. The first span that contains
     * the point and has words decides the result, even when no word there matches and null comes
     * back.
     */
    private RectF findSpanRect(float x, float y) {
        if (wordInfo != null) {
            //定位到文档
            if (wordInfo.blocks != null) {
                int count = wordInfo.blocks.length;
                for (BlockInfo b : wordInfo.blocks) {
                    RectF r = new RectF(b.x0, b.y0, b.x1, b.y1);
                    if (r.contains(x, y)) { //定位到自适应区域
                        if (b.lines != null) {
                            for (LineInfo l : b.lines) {
                                r = new RectF(l.x0, l.y0, l.x1, l.y1);
                                if (r.contains(x, y)) { //定位到行
                                    if (l.spans != null) {
                                        for (SpanInfo s : l.spans) {
                                            r = new RectF(s.x0, s.y0, s.x1, s.y1);
                                            if (r.contains(x, y)) { //定位到span
                                                if (s.words != null) {
                                                    if (!useWordSearch) //定位到词，返回最近词
                                                        return findWordRectNear(s.words, x, y);
                                                    else
                                                        return findWordRectExact(s.words, x, y);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Tries x, x + 2 and x - 2, so a touch just outside a word's edge still finds it.
     */
    private RectF findWordRectNear(WordInfo[] words, float x, float y) {
        RectF r;
        //微调定位字精确度
        for (int i = 0; i < 3; i++) {
            float tmp = 0;
            if (i == 0) {
                tmp = x;
            } else if (i == 1) {
                tmp = x + 2;
            } else if (i == 2) {
                tmp = x - 2;
            }
            r = findWordRect(words, tmp, y);
            if (r != null) return r;
        }
        return null;
    }

    // 命中的词向后最多再合并三个词；靠近末尾时改为向前补足
    private RectF findWordRect(WordInfo[] words, float x, float y) {
        RectF r;
        RectF ret = null;
        if (words != null) {
            int count = words.length;
            int pos = 0;
            int hitPos = 0;
            int extra = 0;

            for (WordInfo w : words) {
                pos++;
                r = new RectF(w.x0, w.y0, w.x1, w.y1);
                if (ret != null && extra < 3) {
                    extra++;
                    ret.union(r);
                } else {
                    boolean tmp = r.contains(x, y);
                    if (ret == null && tmp) {
                        ret = new RectF(r);
                        hitPos = pos;
                    }
                }
            }

            if (hitPos > 0 && count >= hitPos) {
                int remain = count - hitPos + 1;
                if (remain < 4) {
                    if (count >= 4) {
                        // The index runs from hitPos - (4 - remain) - 1 to hitPos - 2 in the
                        // zero-based array; for a hit on word 9 of 10 that is indices 6 and 7.
                        for (int i = hitPos - (4 - remain) - 1; i < hitPos - 1; i++) {
                            WordInfo w = words[i];
                            r = new RectF(w.x0, w.y0, w.x1, w.y1);
                            if (ret != null)
                                ret.union(r);
                        }
                    } else {
                        for (WordInfo w : words) {
                            r = new RectF(w.x0, w.y0, w.x1, w.y1);
                            if (ret != null)
                                ret.union(r);
                        }
                    }
                }
            }
        }
        return ret;
    }

    private RectF findLineRectAt(float x, float y) {
        if (wordInfo != null) {
            if (wordInfo.blocks != null) {
                int count = wordInfo.blocks.length;
                for (BlockInfo b : wordInfo.blocks) {
                    RectF r = new RectF(b.x0 + offsetX, b.y0 + offsetY,
                        b.x1 + offsetX, b.y1 + offsetY);
                    if (r.contains(x, y)) {
                        if (b.lines != null)
                            for (LineInfo l : b.lines) {
                                r = new RectF(l.x0 + offsetX, l.y0 + offsetY,
                                        l.x1 + offsetX, l.y1 + offsetY);
                                if (r.contains(x, y)) {
                                    return r;
                                }
                            }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns only the first word that contains the point, with no merging. Used while
     * useWordSearch is set by getbmp.
     */
    RectF findWordRectExact(WordInfo[] words, float x, float y) {
        RectF ret = null;

        if (words != null) {
            for (WordInfo w : words) {
                RectF r = new RectF(w.x0, w.y0, w.x1, w.y1);
                boolean tmp = r.contains(x, y);
                if (ret == null && tmp) {
                    ret = new RectF(r);
                }
            }
        }

        return ret;
    }

    /**
     * Magnifier move: repaints the old and new touch squares, stores the new touch point truncated
     * to whole pixels, and, while the magnifier is on, reselects the word under the finger.
     */
    public void onTouchMove(MotionEvent e) {
        Rect invalidate = new Rect((int) (touchX) - tapRadius,
                (int) (touchY) - tapRadius,
                (int) (touchEndX) + tapRadius,
                (int) (touchEndY) + tapRadius);
        touchX = (int) (e.getX());
        touchY = (int) (e.getY());
        touchEndX = touchX;
        touchEndY = touchY;
        invalidate.union((int) (touchEndX) - tapRadius,
                (int) (touchEndY) - tapRadius,
                (int) (touchEndX) + tapRadius,
                (int) (touchEndY) + tapRadius);

        invalidate(invalidate);

        if (zoomActive) {
            selectWordAt(e.getX(), e.getY());
        }
    }

    /**
     * Ends the magnifier and turns it into a real selection at the last touch point. The previous
     * word rectangle's size becomes the handle drag offsets. The menu matches the result (0 for
     * text, 2 for none), and mode 1 is entered so that later touches drag handles. showMenu
     * replaces any menu selectAt has already opened.
     */
    public void onLongPress(MotionEvent e) {
        zoomActive = false;
        useWordSearch = false;

        longPressed = true;
        notePopViewContainer.hideHighlight();


        if (textSelectionRect != null) {
            dragOffsetY = textSelectionRect.height();
            dragOffsetX = textSelectionRect.width();
        }
        selectAt(touchX, touchY);
        if (textSelectionRect != null)
            showMenu(0);
        else
            showMenu(2);

        setMode(1);
    }

    /**
     * Switching to 0 closes the menu, drops any box selection and falls back to drawing saved
     * highlights.
     */
    public void setMode(int newMode) {
        interactionMode = newMode;
        if (newMode == 0) {
            dismissMenu();
            selectedBoxes = null;
            drawState = 6;
            postInvalidate();
        }
    }

    public int getMode() {
        return interactionMode;
    }

    public void setNumberInFile(int n) {
        pageNumber = n;
    }

    /**
     * The new size is stored first so that a load started here uses it. On a page change the page
     * is set and its notes are reloaded, and the offset is left to a later call for that page. On
     * the same page, a resize lays the saved ranges out again before the new offset is applied.
     */
    public void setViewport(int newScrollX, int newScrollY,
                            int newWidth, int newHeight, PageInfo newCurrentPage) {

        boolean resized = false;
        if (this.imgWidth != newWidth || this.imgHeight != newHeight) {
            resized = true;
            this.imgWidth = newWidth;
            this.imgHeight = newHeight;
        }


        if (newCurrentPage != null && !newCurrentPage.equals(loadedPage)) {
            setPage(newCurrentPage.pageType, newCurrentPage.pageNo);
            loadNotesForPage(newCurrentPage.pageType, newCurrentPage.pageNo);

        } else {
            if (resized && highlights != null) {/*重新计算选择区域*/
                layoutHighlights(newWidth, newHeight);
            }

            setOffset(newScrollX, newScrollY);
        }

    }

    public void setOffset(int newScrollX, int newScrollY) {
        offsetX = newScrollX;
        offsetY = newScrollY;
    }

    /**
     * Release handling for drawState 1. With a word selection the menu opens. After a tag drag,
     * the drop point is converted back into the note's saved scale and written to the store. For
     * example, saved width 600, shown width 900 and a drop at view x 450 with offset 0 store 300.
     */
    public void onTouchUp(MotionEvent e) {
        if (drawState == 1) {
            if (textSelectionRect != null) {
                showMenu(0);
            } else if (draggingNoteTag) {
                if (highlights != null && highlights.size() > 0) {
                    for (HighLightInfo info : highlights) {
                        if (info == null)
                            continue;
                        if (selectedXmlSelf != null && selectedXmlSelf == info.mXmlSelf) {
                            float noteTagScale = (float) info.imgWidth / (float) imgWidth;
                            info.startX = (dragNoteX - offsetX) * noteTagScale;
                            info.startY = (dragNoteY - offsetY) * noteTagScale;
                            //通知xml记录修改
                            noteXmlParser.updatePosition(selectedXmlParent, selectedXmlSelf, info.startX, info.startY);
                            break;
                        }
                    }
                }

                selectedXmlParent = null;
                selectedXmlSelf = null;
                draggingNoteTag = false;
                interactionMode = 0;
            }
        }

    }

    /**
     * Reloads the current page's notes from the store; drawState goes to 0 until the load
     * completes.
     */
    public void refresh() {
        drawState = 0;
        loadNotesForPage(currentPage.pageType, currentPage.pageNo);
    }

    public void setSourceScale(float f) {
        sourceScale = f;
    }

    public void setDrawState(int s) {
        drawState = s;
    }

    public void setSearchBoxes(RectF[] boxes) {
        this.searchBoxes = boxes;
        postInvalidate();
    }

    /**
     * Queues a note load. Under the view's monitor it first joins the previous worker, which
     * blocks the caller until that load ends. It then records the target page and starts a worker
     * that holds the list lock while it loads. The menu stays open only while a selection exists.
     */
    public void loadNotesForPage(int pageType, int pageNo) {
        synchronized (this) {
            if (updateThread != null) {
                try {
                    //wait if needed
                    updateThread.join();
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                updateThread = null;
            }

            if (selectedBoxes == null && textSelectionRect == null) {
                dismissMenu();
            }

            PageInfo toUpdate = new PageInfo();
            toUpdate.pageNo = pageNo;
            toUpdate.pageType = pageType;
            pendingPage = toUpdate;

            updateThread = new Thread("updatePdfNoteThread") {
                @Override
                public void run() {
                    super.run();

                    // The list lock keeps drawing and editing out while the list is cleared and
                    // refilled.
                    synchronized (highlights) {
                        loadPageNotes(pendingPage);
                    }
                }
            };
            updateThread.start();
        }
    }


    /**
     * Runs on the worker with the list locked. With no image size yet, it only records the page as
     * loaded and returns. The store is read only when the page differs from loadedPage; layout and
     * a repaint follow in every case where the list exists.
     */
    private void loadPageNotes(PageInfo newPage) {
        if (noteXmlParser == null)
            return;

        if (newPage == null)
            return;

        highlightPageType = -1;
        highlightPageNo = -1;

        int w, h;
        w = imgWidth;
        h = imgHeight;

        if (w <= 0 || h <= 0) {
            loadedPage = newPage;
            return;
        }

        if (!newPage.equals(loadedPage)) {
            loadedPage = newPage;
            int pageNo = newPage.pageNo;
            int pageType = newPage.pageType;
            if (highlights != null) {
                highlights.clear();
            }

            // Page number and type are passed to the store as decimal strings.
            noteXmlParser.loadNotes(highlights, Integer.toString(pageNo),
                    Integer.toString(pageType));
        }

        drawState = 0;

        if (highlights != null) {
            layoutHighlights(w, h);

            postInvalidate();
        }
    }

    /**
     * Converts each saved range into boxes for the current image width. The saved start and end
     * are scaled by w over the saved width and pulled 1 px inward, then the locator is asked for
     * the boxes between them. Example: saved width 600, now 900, startX 100 and endX 400 become
     * 151 and 599. Notes without a positive end keep their state.
     */
    private void layoutHighlights(int w, int h) {
        int count = highlights.size();
        if (count > 0) {
            if (w > 0) {
                for (int i = 0; i < count; ++i) {
                    HighLightInfo item = highlights.get(i);
                    int srcImgWidth = item.imgWidth;
                    int srcImgHeight = item.imgHeight;
                    if (item.endX > 0 && item.endY > 0) {

                        float scale = (float) w / (float) srcImgWidth;

                        float sx = item.startX * scale + 1;
                        float sy = item.startY * scale + 1;
                        float ex = item.endX * scale - 1;
                        float ey = item.endY * scale - 1;

                        RectF[] boxes;

                        // Overwrites the shared pageNumber that later selection queries also use.
                        if (bookType == 100) {
                            pageNumber = loadedPage.pageNo;
                        } else
                            pageNumber = bitmapManager.getPageNumber(loadedPage.pageType, loadedPage.pageNo);

                        boxes = bitmapManager.getRangeBoxes(pageNumber - 1, sx, sy, ex, ey, w, h, pendingPage);
                        if (boxes != null)
                            item.boxes = boxes;
                    }
                }

                // If the loaded page is no longer the current one, the freshly loaded notes are
                // dropped. Otherwise the page becomes the highlight page, and in mode 0 drawing
                // switches to saved highlights.
                if (currentPage != null && currentPage.pageType == loadedPage.pageType
                        && currentPage.pageNo == loadedPage.pageNo) {
                    highlightPageType = loadedPage.pageType;
                    highlightPageNo = loadedPage.pageNo;
                    if (interactionMode == 0)
                        drawState = 6;
                } else {
                    highlights.clear();
                }
            }
        }
    }
    public int getNoteType() {
        return noteType;
    }

    public void clearHighlights() {
        if (highlights != null) {
            synchronized (highlights) {
                highlights.clear();
            }
        }
    }

    /**
     * Always clears search hits and the menu action. When nothing is being drawn (drawState 0), it
     * returns early and leaves the remaining selection fields as they are.
     */
    public void dismissSelection() {
        searchBoxes = null;
        menuAction = -1;
        if (drawState == 0)
            return;
        drawState = 0;
        selectedBoxes = null;
        selectedXmlSelf = null;
        selectedXmlParent = null;
        dismissMenu();
        postInvalidate();
    }

    /**
     * Keeps drawState 6 while notes exist, so saved highlights stay visible after the selection is
     * gone.
     */
    public void clearSelection() {
        if (highlights != null) {
            synchronized (highlights) {
                menuAction = -1;
                if (highlights.size() > 0)
                    drawState = 6;
                else
                    drawState = 0;

                searchBoxes = null;
                selectedBoxes = null;
                selectedXmlSelf = null;
                selectedXmlParent = null;
                dismissMenu();

                postInvalidate();
            }
        }
    }

    /**
     * Copies the selected text through the text ClipboardManager and shows a short notice. In
     * whole-page mode there is no text, so nothing happens.
     */
    private void copySelectedText() {
        String text = getSelectedText();
        if (text == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            return;
        }
        // Set clipboard text
        clipboard.setText(text);
        Toast.makeText(context, context.getResources().getString(ResourceUtil.getResId(context, "string", "sel_text_copied")), Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the configured engine by name and opens its link.
     */
    private void searchWeb(String engine) {
        String text = getSelectedText();
        if (text == null) return;
        openUrl(buildLink(text, engine));
    }

    /**
     * Opens a link built for one of the three built-in engines.
     */
    private void searchWebEngine(int engineType) {
        String link;
        String text = getSelectedText();
        if (text == null) return;
        link = buildSearchUrl(text, engineType);
        openUrl(link);
    }

    /**
     * Cuts the text to its first 8 characters ("abcdefghij" becomes "abcdefgh"), encodes it with
     * the charset named by the engine's "linkEcode" entry, and puts it into the engine's
     * "linkHref" template at %s. An unsupported charset yields an empty link, which openUrl
     * ignores.
     */
    private String buildLink(String text, String name) {
        if (text != null && text.length() > 0) {
            String unutf = "";
            String tmp = "";
            String bixo = "";
            String link;

            if (text.length() > 8) {
                text = text.substring(0, 8);
            }
            try {
                bixo = webSearchConfig.getValue(name, "linkEcode");
                unutf = URLEncoder.encode(text, bixo);
                tmp = webSearchConfig.getValue(name, "linkHref");
                link = String.format(tmp, unutf);
            } catch (UnsupportedEncodingException ee) {
                ee.printStackTrace();
                link = "";
            }
            return link;
        }
        return null;
    }

    /**
     * Text is cut to 8 characters. Engine 0 puts the UTF-8 form into its template, while engines 1
     * and 2 append the GB2312 form to a fixed query prefix. Any other engine number gives an empty
     * link.
     */
    private String buildSearchUrl(String text, int engine) {
        String unutf = "";
        if (text != null && text.length() > 0) {

            if (text.length() > 8) {
                text = text.substring(0, 8);
            }
            try {
                unutf = URLEncoder.encode(text, "GB2312");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                unutf = "";
            }
            String link = "";

            switch (engine) {
                case 0:
                    try {
                        unutf = URLEncoder.encode(text, "UTF-8");
                    } catch (UnsupportedEncodingException ee) {
                        ee.printStackTrace();
                        unutf = "";
                    }
                    link += "http://search.example/s?sw=%s&x=0_1";
                    link = String.format(link, unutf);
                    break;
                case 1:
                    link += "http://www.baidu.com/s?wd=";
                    link += unutf;
                    break;
                case 2:
                    link += "http://www.google.com.hk/search?q=";
                    link += unutf;
                    break;
            }
            return link;
        }
        return null;
    }

    /**
     * In text mode the locator returns the text between the select points, using the same 1 px
     * inward trim as the box queries. Whole-page mode has no text and returns null.
     */
    public String getSelectedText() {
        if (selectionMode == 0) {
            return bitmapManager.getSelectionText(pageNumber - 1,
                    selectStartX - offsetX + 1,
                    selectStartY - offsetY + 1,
                    selectEndX - offsetX - 1,
                    selectEndY - offsetY - 1,
                    imgWidth, imgHeight, currentPage);
        } else {
            return null;
        }
    }

    /**
     * Opens the link with an ACTION_VIEW intent; null or empty links are ignored.
     */
    public void openUrl(String link) {
        if (link != null && link.length() > 0) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        }
    }

    /**
     * The page scale is refreshed first, because search hits come back in page units and are drawn
     * through sourceScale.
     */
    public void highlightSearchResults(String text) {
        updatePageMetrics();
        searchBoxes = bitmapManager.search(pageNumber - 1, text, currentPage);
        if (searchBoxes != null) {
            drawState = 4;
            postInvalidate();
        }
    }

    /**
     * sourceScale = image width / page width; a 900 px image of a 600-unit page gives 1.5.
     */
    private void updatePageMetrics() {
        pageNumber = currentPage.pageNo;
        int w = imgWidth;
        int h = imgHeight;
        PointF sz = bitmapManager.getPageSize(pageNumber - 1, currentPage);
        sourceScale = (float) w / sz.x;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }


    public String getNoteText() {
        return noteText;
    }

    /**
     * Image-space start of the selection. In whole-page mode it is the menu point minus the
     * offset.
     */
    public PointF getStartPos() {
        float x = (selectStartX - offsetX);
        float y = (selectStartY - offsetY);
        if (selectionMode == 1) {
            x = menuX - offsetX;
            y = menuY - offsetY;
        }
        return new PointF(x, y);
    }

    /**
     * Image-space end of the selection; whole-page mode returns (-1, -1) instead.
     */
    public PointF getEndPos() {
        float x = (selectEndX - offsetX);
        float y = (selectEndY - offsetY);
        if (selectionMode == 1) {
            x = -1;
            y = -1;
        }
        return new PointF(x, y);
    }

    public int getColor() {
        return noteColor;
    }

    public void setColor(int color) {
        this.noteColor = color;
    }

    public void setNoteXmlParser(FileIconHelper parser) {
        noteXmlParser = parser;
    }

    /**
     * Opens the tag editor on the selected note's text. editingNote makes the next saveNoteText
     * update that note, and the field stays read-only for notes that are not the user's own.
     */
    private void showNoteEditor() {
        editingNote = true;

        tagEditor.setText(selectedNoteText);
        tagEditor.setVisibility(View.VISIBLE);
        if (myNote)
            tagEditor.tagText.setEnabled(true);
        else
            tagEditor.tagText.setEnabled(false);
    }

    public boolean isMenuShowing() {
        return actionPopup != null && actionPopup.isShowing();
    }

    /**
     * Rebuilds the action popup for a mode and wires its buttons. Mode 1 shows view, color and
     * delete; mode 2 shows text note and select all; mode 0 keeps the layout's defaults.
     * Placement: mode 1 sits 60 dp above the note, mode 2 sits 40 dp left of and 70 dp above the
     * touch, and mode 0 sits 95 dp left and 60 dp above its anchor, clamped to 0.
     */
    public void showMenu(int action_mode) {
        menuAction = action_mode;

        if (actionPopup != null) {
            actionPopup.dismiss();
            actionPopup = null;
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        int actionPannelRes = ResourceUtil.getResId(context, "layout", "book_note_menu_popup_pdf");
        View view = inflater.inflate(actionPannelRes, null);

        int copyBtnId = ResourceUtil.getResId(context, "id", "btn_copy");
        copyButton = (Button) view.findViewById(copyBtnId);

        int highlightBtnId = ResourceUtil.getResId(context, "id", "btn_highlight");
        highlightButton = (Button) view.findViewById(highlightBtnId);

        int noteTextBtnId = ResourceUtil.getResId(context, "id", "btn_note_text");
        noteTextButton = (Button) view.findViewById(noteTextBtnId);

        int searchBtnId = ResourceUtil.getResId(context, "id", "btn_search");
        searchButton = (Button) view.findViewById(searchBtnId);

        int selectAllBtnId = ResourceUtil.getResId(context, "id", "btn_select_all");
        selectAllButton = (Button) view.findViewById(selectAllBtnId);

        int viewNoteBtnId = ResourceUtil.getResId(context, "id", "btn_view_note_text");
        viewNoteButton = (Button) view.findViewById(viewNoteBtnId);

        int colorBtnId = ResourceUtil.getResId(context, "id", "btn_color");
        colorButton = (Button) view.findViewById(colorBtnId);

        int deleteBtnId = ResourceUtil.getResId(context, "id", "btn_delete");
        deleteButton = (Button) view.findViewById(deleteBtnId);

        actionPopup = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int x;
        int y;

        if (menuAction == 1) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.VISIBLE);

            if (!myNote) {
                colorButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                String tips = context.getString(ResourceUtil.getResId(context, "string", "view_note_text_no_edit"));
                if (tips != null && tips.length() > 0) {
                    viewNoteButton.setText(tips);
                }
            }
            x = (int) menuX;
            y = (int) menuY - DensityUtil.dp2px(context, 60.0F);

        } else if (menuAction == 2) {
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.GONE);
            x = (int) menuX - DensityUtil.dp2px(context, 40.0F);
            y = (int) menuY - DensityUtil.dp2px(context, 70.0F);
        } else {
            // After a long press the anchor is the touch point, lifted by the handle height as
            // well. Otherwise it is the start handle rectangle from the last draw.
            if (longPressed) {
                x = (int) menuAnchorX - DensityUtil.dp2px(context, 95.0F);
                y = (int) menuAnchorY - DensityUtil.dp2px(context, 60.0F) - startHandleHeight;
            } else {
                x = (int) startHandleRect.left - DensityUtil.dp2px(context, 95.0F);
                y = (int) startHandleRect.top - DensityUtil.dp2px(context, 60.0F);
            }

            if (x < 0)
                x = 0;
            if (y < 0)
                y = 0;
            longPressed = false;
        }
        actionPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        // Every shown popup is registered with DialogManager.
        DialogManager.getInstance().addWindow(actionPopup);


        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                copySelectedText();
                clearSelection();
                dismissMenu();
                interactionMode = 0;
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Saves the selection as a highlight. The current image size is stored with it so that
        // later layouts can rescale it. The boxes come from selectedBoxes, or else from the word
        // rectangle. The note is added to the list and to the store under the list lock, and the
        // view returns to mode 0.
        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                try {
                    if (noteXmlParser == null)
                        return;

                    noteType = 1;
                    drawState = 6;
                    dismissMenu();

                    int srcImgWidth = imgWidth;
                    int srcImgHeight = imgHeight;

                    highlightPageType = currentPage.pageType;
                    highlightPageNo = currentPage.pageNo;

                    HighLightInfo HighLightInfo = new HighLightInfo();

                    HighLightInfo.pageType = currentPage.pageType;
                    HighLightInfo.pageNo = currentPage.pageNo;

                    HighLightInfo.imgWidth = srcImgWidth;
                    HighLightInfo.imgHeight = srcImgHeight;

                    if (selectedBoxes != null) {
                        HighLightInfo.boxes = selectedBoxes;
                    } else if (textSelectionRect != null) {
                        HighLightInfo.boxes = new RectF[] {
                                new RectF(textSelectionRect.left, textSelectionRect.top,
                                        textSelectionRect.right, textSelectionRect.bottom)
                        };
                    }

                    synchronized (highlights) {

                        int pos = highlights.size();
                        highlights.add(HighLightInfo);
                        selectedBoxes = null;
                        searchBoxes = null;
                        postInvalidate();

                        noteXmlParser.addNote(
                                HighLightInfo,
                                Integer.toString(currentPage.pageNo),
                                Integer.toString(currentPage.pageType),
                                String.valueOf(srcImgWidth),
                                String.valueOf(srcImgHeight));
                        interactionMode = 0;

                        startRect = null;
                        endRect = null;
                    }
                } finally {
                    NBSActionInstrumentation.onClickEventExit();
                }
            }
        });
        // Only opens an editable tag editor and marks noteType 2; the note itself is created when
        // saveNoteText is called without an edit in progress.
        noteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                noteType = 2;
                tagEditor.setVisibility(View.VISIBLE);
                tagEditor.tagText.setEnabled(true);

                dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        viewNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showNoteEditor();
                dismissMenu();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showColorPicker();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Without a loaded configuration, three fixed entries map one-to-one to
                // searchWebEngine 0, 1 and 2; otherwise the configured engine names are listed and
                // passed by name.
                if (webSearchConfig == null || webSearchConfig.getCount() == 0) {
                    Resources res = context.getResources();
                    final String items[] = {

                            res.getString(ResourceUtil.getResId(context, "string", "search_web_zhizhen")),
                            res.getString(ResourceUtil.getResId(context, "string", "search_web_baidu")),
                            res.getString(ResourceUtil.getResId(context, "string", "search_web_google"))};

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(res.getString(ResourceUtil.getResId(context, "string", "search_web_title")));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    searchWebEngine(0);
                                    break;
                                case 1:
                                    searchWebEngine(1);
                                    break;
                                case 2:
                                    searchWebEngine(2);
                                    break;
                            }
                        }
                    });
                    AlertDialog dlg =builder.show();
                    DialogManager.getInstance().addDialog(dlg);
                } else {
                    final LinkedList<String> list = webSearchConfig.getNames();
                    final String[] items = new String[list.size()];

                    int i = 0;
                    for (String engine : list) {
                        items[i++] = engine;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(ResourceUtil.getResId(context, "string", "search_web_title")));
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String engine = items[which].toString();
                            searchWeb(engine);
                            dismissMenu();
                        }
                    });
                    AlertDialog dlg =builder.show();
                    DialogManager.getInstance().addDialog(dlg);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismissMenu();
                deleteNote();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Selects the whole page image by asking for the range boxes from (0, 0) to the full size.
        // On success it switches to text mode and box drawing, and defers the menu to the next
        // drawSelection. With no boxes it leaves selection mode.
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                float w = imgWidth;
                float h = imgHeight;
                selectStartX = offsetX + 0.0F;
                selectStartY = offsetY + 0.0F;
                selectEndX = offsetX + w;
                selectEndY = offsetY + h;

                selectedBoxes = bitmapManager.getRangeBoxes(pageNumber - 1, 0.0F, 0.0F, w, h, imgWidth,
                    imgHeight, currentPage);
                if (selectedBoxes != null) {
                    selectionMode = 0;
                    drawState = 3;
                    pendingSelectAll = true;
                } else {
                    interactionMode = 0;
                    dismissMenu();
                }
                invalidate();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * A note with text asks for confirmation first, and declining just deselects it; a highlight
     * without text is deleted at once.
     */
    public void deleteNote() {
        if (highlights == null || selectedXmlSelf == null)
            return;
        editingNote = false;
        if (selectedNoteText != null && selectedNoteText.length() > 0) {
            AlertDialog dlg = new AlertDialog.Builder(getContext()).setTitle(ResourceUtil.getResId(context, "string", "warning"))
                    .setMessage(ResourceUtil.getResId(context, "string", "delete_pdf_note_tip"))
                    .setPositiveButton(ResourceUtil.getResId(context, "string", "yes"),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteSelectedNote();
                                }
                            }).setNegativeButton(ResourceUtil.getResId(context, "string", "no"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            selectedXmlSelf = null;
                            postInvalidate();
                        }
                    }).show();
            DialogManager.getInstance().addDialog(dlg);
        } else {

            deleteSelectedNote();
        }

    }

    /**
     * Removes the first note whose element is identical to the selected one, from the store and
     * then from the list, under the list lock.
     */
    private void deleteSelectedNote() {
        if (highlights != null && selectedXmlSelf != null) {
            synchronized (highlights) {
                Iterator<HighLightInfo> iterator = highlights.iterator();

                while (iterator.hasNext()) {
                    HighLightInfo info = iterator.next();
                    if (info.mXmlSelf == selectedXmlSelf) {
                        noteXmlParser.deleteNote(info.mXmlParent, info.mXmlSelf);
                        iterator.remove();
                        selectedXmlSelf = null;
                        postInvalidate();
                        break;
                    }

                }
            }
        }
    }

    /**
     * Removes a matching note from the list only; the store is not touched.
     */
    public void removeHighlight(HighLightInfo highLightInfo) {
        if (highlights == null)
            return;
        synchronized (highlights) {
            if (highlights == null)
                return;
            Iterator<HighLightInfo> iterator = highlights.iterator();

            while (iterator.hasNext()) {
                HighLightInfo info = iterator.next();
                if (info.mXmlSelf == highLightInfo.mXmlSelf) {

                    iterator.remove();

                    postInvalidate();
                    break;
                }
            }
        }
    }

    /**
     * Empties the list under its lock and repaints; the store is not touched.
     */
    public void removeAllHighlights() {
        if (highlights == null)
            return;
        synchronized (highlights) {
            if (highlights == null)
                return;
            highlights.clear();
            postInvalidate();
        }
    }

    private void dismissMenu() {
        if (actionPopup != null) {
            actionPopup.dismiss();
        }
    }

    /**
     * Gives every color button its plain fill before the clicked one gets its outlined background.
     */
    private void resetColorButtons() {
        blackButton.setBackgroundColor(Color.BLACK);
        redButton.setBackgroundColor(Color.RED);
        yellowButton.setBackgroundColor(Color.YELLOW);
        greenButton.setBackgroundColor(Color.GREEN);
        blueButton.setBackgroundColor(Color.BLUE);
    }

    /**
     * Maps the clicked button id to a half-transparent colour and marks that button. If a note is
     * selected, its colour is updated in the list and in the store, and then the picker closes.
     */
    @NBSInstrumented
    class ColorPickerListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            try {
                int id = v.getId();
                resetColorButtons();
                if (ResourceUtil.getResId(context, "id", "mNoteColorDlgToRed") == id) {// 红
                    redButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "stocke_red_bg_xml"));
                    noteColor = 0x80FF0000;
                } else if (ResourceUtil.getResId(context, "id", "mNoteColorDlgToGrn") == id) {
                    greenButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "stocke_grn_bg_xml"));
                    noteColor = 0x8035FF43;
                } else if (ResourceUtil.getResId(context, "id", "mNoteColorDlgToBlu") == id) {
                    blueButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "stocke_blue_bg_xml"));
                    noteColor = 0x800000FF;
                } else if (ResourceUtil.getResId(context, "id", "mNoteColorDlgToBlk") == id) {
                    blackButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "stocke_blk_bg_xml"));
                    noteColor = 0x80000000;
                } else if (ResourceUtil.getResId(context, "id", "mNoteColorDlgToYel") == id) {
                    yellowButton.setBackgroundResource(ResourceUtil.getResId(context, "drawable", "stocke_yel_bg_xml"));
                    noteColor = 0x80ffff00;
                }


                if (highlights != null && selectedXmlSelf != null) {
                    synchronized (highlights) {
                        for (HighLightInfo info : highlights) {
                            if (info.mXmlSelf == selectedXmlSelf) {
                                info.color = noteColor;

                                noteXmlParser.updateColor(selectedXmlParent, selectedXmlSelf, noteColor);

                                postInvalidate();
                                break;
                            }
                        }
                    }
                }

                if (colorPopup != null && colorPopup.isShowing()) {
                    colorPopup.dismiss();
                }
            } finally {
                NBSActionInstrumentation.onClickEventExit();
            }
        }
    }

    /**
     * A second call while the picker is showing closes it. Otherwise the picker is inflated, its
     * background follows readMode, and it is shown 60 px above menuX/menuY, but only while an
     * action popup exists.
     */
    private void showColorPicker() {
        if (colorPopup != null && colorPopup.isShowing()) {
            colorPopup.dismiss();
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);

        int colorDlgLayoutId = ResourceUtil.getResId(context, "layout", "note_color_dlg");
        View view = inflater.inflate(colorDlgLayoutId, null);

        int redId = ResourceUtil.getResId(context, "id", "mNoteColorDlgToRed");
        redButton = (ImageButton) view.findViewById(redId);

        int yellowId = ResourceUtil.getResId(context, "id", "mNoteColorDlgToYel");
        yellowButton = (ImageButton) view.findViewById(yellowId);

        int blueId = ResourceUtil.getResId(context, "id", "mNoteColorDlgToBlu");
        blueButton = (ImageButton) view.findViewById(blueId);

        int greenId = ResourceUtil.getResId(context, "id", "mNoteColorDlgToGrn");
        greenButton = (ImageButton) view.findViewById(greenId);

        int blackId = ResourceUtil.getResId(context, "id", "mNoteColorDlgToBlk");
        blackButton = (ImageButton) view.findViewById(blackId);

        int colorWinBackId = ResourceUtil.getResId(context, "id", "note_color_win_back");
        colorWindowBack = (LinearLayout) view.findViewById(colorWinBackId);

        // 不同阅读模式下颜色选择框背景色不同
        if (readMode == 1) {
            int background_epub_lum_back_night = ResourceUtil.getResId(context, "drawable", "epub_lum_back_nightmode");
            colorWindowBack.setBackgroundResource(background_epub_lum_back_night);
        } else {
            int background_epub_lum_back = ResourceUtil.getResId(context, "drawable", "epub_lum_back");
            colorWindowBack.setBackgroundResource(background_epub_lum_back);
        }

        ColorPickerListener cpListener = new ColorPickerListener();
        blackButton.setOnClickListener(cpListener);
        redButton.setOnClickListener(cpListener);
        blueButton.setOnClickListener(cpListener);
        greenButton.setOnClickListener(cpListener);
        yellowButton.setOnClickListener(cpListener);


        colorPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // The alpha byte is 0x00, so this background is fully transparent.
        ColorDrawable colorDrawable = new ColorDrawable(0x000A7B15);
        colorPopup.setBackgroundDrawable(colorDrawable);
        colorPopup.setFocusable(true);

        if (actionPopup == null)
            return;
        int x = (int) menuX;
        int y = (int) menuY - 60;
        colorPopup.showAtLocation(this, Gravity.NO_GRAVITY, x, y);
        DialogManager.getInstance().addWindow(colorPopup);

    }

    public void setBitmapManager(PageLocator bitmapManager) {
        this.bitmapManager = bitmapManager;
    }

    public void setTagEditor(TagEditorPdf cputext) {
        this.tagEditor = cputext;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setMyNote(boolean myNote) {
        this.myNote = myNote;
    }

    /**
     * Creates the page object on first use, then updates it in place.
     */
    public void setPage(int pageType, int pageNo) {
        if (currentPage == null)
            currentPage = new PageInfo();
        currentPage.pageType = pageType;
        currentPage.pageNo = pageNo;
        invalidate();
    }


    /**
     * Writes new text for the selected note to the store and the list, then deselects it and ends
     * editing and whole-page mode.
     */
    public void updateNoteText(String noteText) {
        // 更新笔记的文本内容
        if (highlights != null && selectedXmlSelf != null) {
            synchronized (highlights) {
                editingNote = false;
                for (HighLightInfo info : highlights) {
                    if (info.mXmlSelf == selectedXmlSelf) {
                        noteXmlParser.updateText(info.mXmlParent, info.mXmlSelf, noteText);
                        info.noteText = noteText;
                        selectedXmlSelf = null;
                        postInvalidate();
                        break;
                    }
                }
                selectionMode = 0;
            }
        }

    }

    /**
     * With an edit in progress, the selected note's text is updated. Otherwise a new text note
     * (noteType 2) is built from the current boxes or word rectangle at the current image size and
     * stored. Either way, drawing returns to saved highlights and the menu closes. A null text
     * changes nothing.
     */
    public void saveNoteText(String noteText) {
        if (highlights == null)
            return;
        synchronized (highlights) {
            if (noteXmlParser == null || noteText == null)
                return;
            this.noteText = noteText;
            if (editingNote) {
                if (highlights != null && selectedXmlSelf != null) {
                    for (HighLightInfo info : highlights) {
                        if (info.mXmlSelf == selectedXmlSelf) {
                            info.noteText = noteText;
                            noteXmlParser.updateText(selectedXmlParent, selectedXmlSelf, noteText);
                            break;
                        }
                    }
                }
                selectedXmlSelf = null;
                selectedXmlParent = null;
                editingNote = false;
            } else {
                int w = imgWidth;
                int h = imgHeight;
                highlightPageType = currentPage.pageType;
                highlightPageNo = currentPage.pageNo;
                HighLightInfo info = new HighLightInfo();
                info.noteType = 2;
                info.noteText = noteText;
                info.pageType = currentPage.pageType;
                info.pageNo = currentPage.pageNo;
                info.imgWidth = w;
                info.imgHeight = h;

                if (selectedBoxes != null) {
                    info.boxes = selectedBoxes;
                } else if (textSelectionRect != null) {
                    info.boxes = new RectF[] {
                            new RectF(textSelectionRect.left, textSelectionRect.top,
                                    textSelectionRect.right, textSelectionRect.bottom)
                    };
                }

                int pos = highlights.size();
                highlights.add(info);
                selectedBoxes = null;
                searchBoxes = null;
                noteXmlParser.addNote(info,
                        Integer.toString(currentPage.pageNo),
                        Integer.toString(currentPage.pageType),
                        String.valueOf(w), String.valueOf(h));

                interactionMode = 0;

                startRect = null;
                endRect = null;
            }

            drawState = 6;
            postInvalidate();
            dismissMenu();
            selectionMode = 0;
        }
    }

    /**
     * A tap first drops search hits and box selections. If a note was selected, the tap only
     * deselects it. Otherwise the point, moved into image coordinates, is hit-tested against
     * notes.
     */
    public boolean handleTap(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        selectedBoxes = null;
        searchBoxes = null;

        if (selectedXmlSelf != null) {
            clearSelection();
            return true;
        }

        if (handleDownTouch(x - offsetX, y - offsetY)) {
            return true;
        }
        return false;
    }

    void showKeyboard() {
        final InputMethodManager imm = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(noteEditText, 0);
    }

    void hideKeyboard() {
        final InputMethodManager imm = (InputMethodManager) context
            .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(noteEditText.getWindowToken(), 0);
    }


    /**
     * 截图笔记的缩略图
     */
    private Bitmap cropSelectionBitmap(int x, int y, int width, int height) {
        // Cuts the magnifier image from the snapshot and overlays the selection part inside it:
        // the word rectangle while the magnifier runs, or the line box of the handle being
        // dragged. A crop outside the snapshot makes createBitmap throw; that is caught and gives
        // null. The corners are rounded with a 12 px radius.
        if (screenBitmap == null)
            return null;
        try {
            Bitmap bitmap = Bitmap.createBitmap(screenBitmap, x, y - statusBarOffset,
                    width, height);
            Canvas c = new Canvas(bitmap);
            Paint p = new Paint();
            p.setColor(0x8000CCFF);
            if (textSelectionRect != null && zoomActive) {
                if (x <= textSelectionRect.left + offsetX && x + width
                        >= textSelectionRect.right + offsetX) {
                    //在范围内
                    RectF r = clipRectToView(textSelectionRect, x, y - statusBarOffset, width, height);
                    c.drawRect(r, p);
                }

            }

            // The end line box shows from the crop's left edge up to the box's right edge.
            if (showingNoteBox && draggingEnd && endRect != null) {
                if (x < endRect.right + offsetX && x + width > endRect.left + offsetX) {
                    RectF r = clipRectToViewBottom(endRect, x, y - statusBarOffset, width, height);
                    c.drawRect(r, p);
                }
            }

            // The start line box shows from its left edge to the crop's right edge.
            if (showingNoteBox && draggingStart && startRect != null) {
                if (x < startRect.right + offsetX && x + width > startRect.left + offsetX) {
                    RectF r = clipRectToViewRight(startRect, x, y - statusBarOffset, width, height);
                    c.drawRect(r, p);
                }
            }

            bitmap = roundBitmap(bitmap, 12);
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves a box into crop-local coordinates and clips it vertically. With the crop at y 378 and
     * height 45, a box from 370 to 390 becomes top 0, bottom 12.
     */
    private RectF clipRectToView(RectF rectF, int x, int y, int width, int height) {
        float left = rectF.left + offsetX - x;
        float right = rectF.right + offsetX - x;
        float top = 0;
        float bottom = 0;

        if (rectF.top + offsetY >= y && rectF.bottom + offsetY <= y + height) {
            top = rectF.top + offsetY - y;
            bottom = rectF.bottom + offsetY - y;
        } else if (rectF.top + offsetY < y) {
            top = 0;
            bottom = rectF.bottom + offsetY - y;
        } else if (rectF.bottom + offsetY > y + height) {
            top = rectF.top + offsetY - y;
            bottom = height;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Box for a dragged end handle in crop-local coordinates. The left edge stays 0 unless the box
     * is at most 50 px wide and starts inside the crop; the right edge is the box's right. Top and
     * bottom are clipped to the crop.
     */
    private RectF clipRectToViewBottom(RectF rectF, int x, int y, int width, int height) {
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;

        if (rectF.width() <= 50 && rectF.left + offsetX > x) {
            left = rectF.left + offsetX - x;
        }

        if (rectF.top + offsetY > y && rectF.bottom + offsetY < y + height) {

            top = rectF.top + offsetY - y;
            right = rectF.right + offsetX - x;
            bottom = rectF.bottom + offsetY - y;
        } else if (rectF.top + offsetY > y && rectF.bottom + offsetY >= y + height) {

            top = rectF.top + offsetY - y;
            right = rectF.right + offsetX - x;
            bottom = height;
        } else if (rectF.top + offsetY <= y && rectF.bottom + offsetY < y + height) {

            right = rectF.right + offsetX - x;
            bottom = rectF.bottom + offsetY - y;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Box for a dragged start handle in crop-local coordinates. The right edge is the box's right
     * edge for boxes at most 50 px wide, otherwise the crop's full width. Top and bottom are
     * clipped to the crop.
     */
    private RectF clipRectToViewRight(RectF rectF, int x, int y, int width, int height) {
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;

        if (rectF.width() <= 50) {
            right = rectF.right + offsetX - x;
        } else {
            right = width;
        }

        if (rectF.top + offsetY > y && rectF.bottom + offsetY < y + height) {
            left = rectF.left + offsetX - x;
            top = rectF.top + offsetY - y;
            bottom = rectF.bottom + offsetY - y;
        } else if (rectF.top + offsetY > y && rectF.bottom + offsetY >= y + height) {

            top = rectF.top + offsetY - y;
            left = rectF.left + offsetX - x;
            bottom = height;
        } else if (rectF.top + offsetY <= y && rectF.bottom + offsetY < y + height) {

            left = rectF.left + offsetX - x;
            bottom = rectF.bottom + offsetY - y;
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Draws an opaque rounded rectangle as a mask, then draws the input with SRC_IN so that only
     * pixels inside the mask remain. The input is recycled, so the caller must use only the
     * returned bitmap.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, float r) {
        if (bitmap == null)
            return null;

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Frees the snapshot and clears the field.
     */
    public void recycleScreenBitmap() {
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }
    }

    /**
     * Starts the magnifier. A new snapshot replaces the old one, taken from screenProvider when it
     * is on page index 1 and has one, or else from the root view. Then the page words are loaded
     * with exact word matching and the word under the last touch is selected. zoomActive is set
     * last, which makes onDraw begin cropping.
     */
    public void getbmp() {

        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap.recycle();
            screenBitmap = null;
        }

        Bitmap temp;
        if (screenProvider != null && screenProvider.getPageIndex() == 1) {
            temp = screenProvider.getSnapshot();
            if (temp != null) {
                screenBitmap = temp;
            } else {
                screenBitmap = captureView(this.getRootView());
            }
        } else {
            screenBitmap = captureView(this.getRootView());
        }

        if (screenBitmap == null)
            return;

        useWordSearch = true;
        wordInfo = bitmapManager.getPageWords(currentPage.pageNo - 1, imgWidth, imgHeight, currentPage);
        selectWordAt(touchX, touchY);
        zoomActive = true;
    }

    /**
     * Turns the drawing cache on, builds it and takes a bitmap from it with createBitmap before
     * turning the cache off. Returns null when the view yields no cache.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap cache = view.getDrawingCache();
        if (cache == null)
            return null;
        Bitmap copy = Bitmap.createBitmap(cache);

        view.setDrawingCacheEnabled(false);
        return copy;
    }

    /**
     * Height of the area above the window's visible frame, taken from its top edge and never less
     * than 0.
     */
    public static int getStatusBarHeight(View v) {
        Rect frame = new Rect();
        v.getRootView().getWindowVisibleDisplayFrame(frame);
        //保护性处理
        if (frame.top < 0)
            return 0;
        else
            return frame.top;
    }

    /**
     * A value of 1 makes the color picker use its night background.
     */
    public void setReadMode(int readMode) {
        this.readMode = readMode;
    }

    public void onSelectionMoved(float x, float y) {

    }

}
