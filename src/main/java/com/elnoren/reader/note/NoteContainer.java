package com.elnoren.reader.note;

import android.content.Context;
import android.graphics.PointF;
import android.view.ViewGroup;

import com.elnoren.reader.util.NoteXmlParser;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * The legacy reader's note board over the page shown: it holds the note layers and tags of the
 * current page (each placed by its own layout call, so the board lays nothing out), pools of
 * spare ones, where the page lies in the board and at what size, and the note store the layers
 * write to. A layer or tag added here is written to the page's entry in the store.
 */
public class NoteContainer extends ViewGroup {

    private static final int POOL_STEP = 5;

    /** The page's note store (both names are used by the layers). */
    public NoteXmlParser noteManager;
    public NoteXmlParser noteDocument;

    public final Stack<NoteLayer> noteLayerPool = new Stack<>();
    public final Stack<TagLayer> tagLayerPool = new Stack<>();
    public final LinkedList<NoteLayer> noteLayerList = new LinkedList<>();
    public final LinkedList<TagLayer> tagLayerList = new LinkedList<>();
    /** The layers shown (noteLayerList) and the spare ones (noteLayerPool), as the layers name them. */
    public final List<NoteLayer> noteLayers = noteLayerList;
    public final List<NoteLayer> recycledLayers = noteLayerPool;
    public final List<TagLayer> activeNotes = tagLayerList;
    public final List<TagLayer> recycledNotes = tagLayerPool;

    public boolean noteTouched;
    public boolean scrolled;
    public int currentPageType;
    public int currentPageNum;

    private int mPageWidth;
    private int mPageHeight;
    private final PointF pageLTPoint = new PointF();
    private float curBookWidth;
    private float curBookHeight;
    private float bookOffsetX;
    private float layerOffsetX;
    private float layerOffsetY;

    public NoteContainer(Context context) {
        super(context);
    }

    public void setNoteDocument(NoteXmlParser parser) {
        noteManager = parser;
        noteDocument = parser;
    }

    /** The page now shown: its type and number, where it lies in the board and at what size. */
    public void setCurrentPage(int pageType, int pageNum, float left, float top, float width, float height) {
        currentPageType = pageType;
        currentPageNum = pageNum;
        pageLTPoint.set(left, top);
        curBookWidth = width;
        curBookHeight = height;
    }

    public void setBookOffsetX(float bookOffsetX) {
        this.bookOffsetX = bookOffsetX;
    }

    public void setLayerOffset(float x, float y) {
        layerOffsetX = x;
        layerOffsetY = y;
    }

    public void fillNoteLayerPool() {
        for (int i = 0; i < POOL_STEP; i++) {
            NoteLayer layer = new NoteLayer(getContext());
            addView(layer);
            noteLayerPool.push(layer);
        }
    }

    public void fillTagLayerPool() {
        for (int i = 0; i < POOL_STEP; i++) {
            TagLayer tag = new TagLayer(getContext());
            addView(tag);
            tagLayerPool.push(tag);
        }
    }

    public void addNoteLayer(NoteLayer layer) {
        noteLayerList.add(layer);
        if (noteManager != null) {
            noteManager.saveNoteEntry(layer, null, String.valueOf(currentPageNum), String.valueOf(currentPageType),
                    String.valueOf(mPageWidth), String.valueOf(mPageHeight));
        }
    }

    public void addTagLayer(TagLayer tag) {
        tagLayerList.add(tag);
        if (noteManager != null) {
            noteManager.saveNoteEntry(null, tag, String.valueOf(currentPageNum), String.valueOf(currentPageType),
                    String.valueOf(mPageWidth), String.valueOf(mPageHeight));
        }
    }

    /** Puts every layer and tag of the page back into the pools (another page comes). */
    public void clearLayers() {
        for (NoteLayer layer : noteLayerList) {
            layer.reset();
            noteLayerPool.push(layer);
        }
        noteLayerList.clear();
        for (TagLayer tag : tagLayerList) {
            tag.reset();
            tagLayerPool.push(tag);
        }
        tagLayerList.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public PointF getPageLTPoint() {
        return pageLTPoint;
    }

    public float getCurBookWidth() {
        return curBookWidth;
    }

    public float getCurBookHeight() {
        return curBookHeight;
    }

    public float getBookOffsetX() {
        return bookOffsetX;
    }

    public float getLayerOffsetX() {
        return layerOffsetX;
    }

    public float getLayerOffsetY() {
        return layerOffsetY;
    }

    public int getmPageWidth() {
        return mPageWidth;
    }

    public void setmPageWidth(int mPageWidth) {
        this.mPageWidth = mPageWidth;
    }

    public int getmPageHeight() {
        return mPageHeight;
    }

    public void setmPageHeight(int mPageHeight) {
        this.mPageHeight = mPageHeight;
    }
}
