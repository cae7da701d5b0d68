/*
 * Shows one EPUB page image and draws annotation marks over it through MarkRenderer. onDraw paints
 * the image first. Then, only while the attached EpubPage holds an unrecycled bitmap, it draws the
 * local marks in markList, the paragraph share-note summaries in openedShareNoteList, and finally
 * editMark while marking is on. setFileIdMarkList builds those summaries: it asks EpubDocument for
 * the paragraphs between the page's first and last words and counts the share notes that end in
 * each one. None of the list setters call invalidate, so callers must ask for a redraw after
 * changing them.
 */
package com.elnoren.reader.epub.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.mark.MarkRenderer;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.ParagrahFlagInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PageView extends AppCompatImageView {
    private static final String TAG = "PageView";

    /**
     * 编辑批注模式下的批注线条
     */
    private PageMark editMark;

    //当前页是否处于编辑模式
    private boolean marking;

    /**
     * Local marks, drawn in list order. getMarkList returns this list itself, so edits made
     * through that reference also change what is drawn.
     */
    protected List<PageMark> markList = new ArrayList<PageMark>();

    private MarkRenderer renderer;

    private EpubPage epubPage;

    private int style;
    /**
     * Copy of the last notes given to setFileIdMarkList; if it is empty, no summaries are built.
     */
    private List<PageMark> fileIdMarkList = new ArrayList<>();
    /**
     * Summary marks, at most one per paragraph, each placed at the end of its paragraph.
     */
    private List<PageMark> openedShareNoteList = new ArrayList<>();

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected void initView() {
        // The image is placed by the image matrix; the setScaleType override below keeps the type
        // at MATRIX.
        setScaleType(ScaleType.MATRIX);
        renderer = new MarkRenderer();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
            // Marks are drawn only over a live page bitmap; a page with no bitmap, or a recycled
            // one, shows the image alone. Later drawing lies over earlier drawing, so the edit
            // mark ends up on top.
            if (epubPage != null && epubPage.getBitmap() != null && !epubPage.getBitmap().isRecycled()) {
                //先本地批注
                if (renderer == null) {
                    return;
                }
                if (!CollectionUtils.isEmpty(markList)) {
                    for (PageMark mark : markList) {
                        renderer.drawMark(this, canvas, mark);
                    }
                }
                //加入分享批注
                if (!CollectionUtils.isEmpty(openedShareNoteList)) {
                    for (PageMark mark : openedShareNoteList) {
                        renderer.drawMark(this, canvas, mark);
                    }
                }
                if (isMarking()) {
                    if (editMark != null) {
                        renderer.drawMark(this, canvas, editMark);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the remaining marks for this frame and is logged instead of
            // propagating.
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    public void setEpubPage(EpubPage page) {
        epubPage = page;
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    @MainThread
    public int getMarkCount() {
        return markList.size();
    }


    /**
     * 线条可增删改,或者编辑的时候
     */
    @MainThread
    public void addMark(PageMark mark) {
        // There is no duplicate check, so a mark added twice is drawn twice.
        markList.add(mark);
    }


    @MainThread
    public void removeMark(PageMark mark) {
        // Removes only the first element equal to the given mark.
        markList.remove(mark);
    }

    @MainThread
    public void removeMarkAt(int index) {
        // Out-of-range indices are ignored instead of throwing.
        if (index >= 0 && index < markList.size()) {
            markList.remove(index);
        }
    }

    @MainThread
    public void replaceMarkAt(int index, PageMark mark) {
        if (index >= 0 && index < markList.size()) {
            markList.set(index, mark);
        }
    }


    @MainThread
    public PageMark getEditMark() {
        return editMark;
    }

    @MainThread
    public void setEditMark(PageMark mark) {
        editMark = mark;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type, including one from XML, is replaced with MATRIX.
        if (scaleType != ScaleType.MATRIX)
            scaleType = ScaleType.MATRIX;
        super.setScaleType(scaleType);
    }

    public boolean isMarking() {
        return marking;
    }

    public void setMarking(boolean marking) {
        this.marking = marking;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return this.style;
    }

    //设置批注线条
    public void setMarkList(List<PageMark> markList) {
        // Copies the elements into the list this view owns; null or empty input just clears it.
        this.markList.clear();
        if (!CollectionUtils.isEmpty(markList)) {
            this.markList.addAll(markList);
        }
    }

    /**
     * 初始化公开批注查看数据
     */
    public void setFileIdMarkList(List<PageMark> shareNotes) {
        // Old summaries are cleared before any early return, so a page without text or notes, or
        // one whose activity is finishing, ends with no summaries. The context is cast to
        // Activity; if it is not one, the exception is logged below and the lists stay cleared.
        try {
            //重置
            fileIdMarkList.clear();
            if (!CollectionUtils.isEmpty(shareNotes)) {
                this.fileIdMarkList.addAll(shareNotes);
            }
            openedShareNoteList.clear();
            Activity activity = (Activity) getContext();
            if (epubPage == null || CollectionUtils.isEmpty(fileIdMarkList) || activity.isFinishing()) {
                return;
            }

            // When the page has no text lines the range is null and nothing is built.
            Bookmark[] bookmarkRange = buildBookmarkRange(epubPage.getPageInfo());
            // 取当前页首尾范围内的段落, 统计每个段落内的分享批注, 放在段落结束处
            if (bookmarkRange != null && bookmarkRange.length > 0) {
                ParagrahFlagInfo[] paragrah = EpubDocument.get().nativeGetParagrahByBookmark(bookmarkRange[0], bookmarkRange[1]);
                if (paragrah != null && paragrah.length > 0) {
                    for (int i = 0; i < paragrah.length; i++) {
                        ParagrahFlagInfo flagInfo = paragrah[i];
                        Bookmark begin = flagInfo.getParagrahStart();
                        Bookmark this_end = flagInfo.getParagrahEnd();
                        //查找段落结束位置在当前页上的字
                        WordInfo paragrahEndWordInfo = findWordInfo(this_end.fileId, this_end.offset, this_end.contentId, epubPage);
                        if (paragrahEndWordInfo != null) {
                            Log.i(TAG, "paragrahEndWordInfo= " + paragrahEndWordInfo.toWord());
                        }
                        int noteCount = 0;
                        boolean isContainSelf = false;
                        StringBuilder noteCidBuilder = new StringBuilder();
                        // Only notes with a non-empty note cid are counted, and their cids are
                        // joined in list order. Three such notes with cids a, b and c give
                        // noteCount 3 and "a,b,c". isContainSelf becomes true if any counted
                        // note's puid matches the current user's, ignoring case.
                        for (int n = 0; n < shareNotes.size(); n++) {
                            PageMark midItem = shareNotes.get(n);
                            if (isMarkInParagraph(midItem, begin, this_end)) { //有划线属于当前段落
                                if (!TextUtils.isEmpty(midItem.getNoteCid())) {
                                    noteCount++;
                                    // The separator is added before every note except the first
                                    // one counted in this paragraph.
                                    if (noteCidBuilder.length() > 0) {
                                        noteCidBuilder.append(",");
                                    }
                                    noteCidBuilder.append(midItem.getNoteCid());
                                    if (midItem.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
                                        isContainSelf = true;
                                    }
                                }
                            }
                        }
                        // The summary keeps the paragraph end position so the renderer can place
                        // it there; containSelf is stored as 1 or 0.
                        if (paragrahEndWordInfo != null && noteCount > 0) {
                            PageMark bottomItem = new PageMark();
                            bottomItem.setCount(noteCount);
                            bottomItem.setNoteCids(noteCidBuilder.toString());
                            bottomItem.setContainSelf(isContainSelf ? 1 : 0);
                            bottomItem.setFileId(this_end.fileId);
                            bottomItem.setOffset(this_end.offset);
                            bottomItem.setContentId(this_end.contentId);
                            openedShareNoteList.add(bottomItem);
                        }
                    }

                }
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Compares only the mark's end point, and checks contentId and offset as an ordered pair.
     */
    private boolean isMarkInParagraph(PageMark targetMark, Bookmark begin, Bookmark this_end) {
        //取当前pageMark的结束点与当前段落范围比较
        if ((targetMark.getContentId2() > begin.contentId
                || (targetMark.getContentId2() == begin.contentId && targetMark.getOffset2() >= begin.offset))
                && (targetMark.getContentId2() < this_end.contentId
                || (targetMark.getContentId2() == this_end.contentId && targetMark.getOffset2() <= this_end.offset))) {
            // Both bounds are inclusive, and fileId is not compared. For a paragraph from
            // (contentId 3, offset 0) to (3, 120), a mark ending at (3, 50) is inside, while one
            // ending at (3, 121) or (4, 0) is not.
            return true;
        }
        return false;
    }

    /**
     * Returns null unless the page's own fileId equals the one asked for, and also when the page
     * has no lines. The break leaves only the current line's loop, so later lines are still
     * scanned, and a later match would replace an earlier one.
     */
    private WordInfo findWordInfo(int fileId, int offset, int contentId, EpubPage page) {
        PageInfo pageInfo = page.getPageInfo();
        WordInfo markEndWordInfo = null;
        if (pageInfo != null && pageInfo.textInfo != null && pageInfo.textInfo.lineArr.length > 0) {
            TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
            for (TextLineInfo lineInfo : lineArr) {
                for (WordInfo wordInfo : lineInfo.wordArr) {
                    if (fileId == pageInfo.textInfo.fileId && wordInfo.offset == offset && wordInfo.contentId == contentId) {
                        //找到对应位置的字
                        markEndWordInfo = wordInfo;
                        break;
                    }
                }
            }
        }
        return markEndWordInfo;
    }

    //将当前页面的首尾转为 bookmark 数组, idx1为firstLine的firstWord, idx2为lastLine的lastWord
    private Bookmark[] buildBookmarkRange(PageInfo pageInfo) {
        // Returns null when the page has no text lines. Otherwise both ends are stamped with the
        // page's fileId, as setFileIdMarkList uses them for its native paragraph query.
        if (pageInfo != null && pageInfo.textInfo != null && pageInfo.textInfo.lineArr.length > 0) {
            Bookmark[] markRange = new Bookmark[2];

            WordInfo startWord = pageInfo.textInfo.lineArr[0].firstWordInfo();
            WordInfo endWord = pageInfo.textInfo.lineArr[pageInfo.textInfo.lineArr.length - 1].lastWordInfo();
            Bookmark startMark = new Bookmark();
            startMark.contentId = startWord.contentId;
            startMark.offset = startWord.offset;
            startMark.fileId = pageInfo.textInfo.fileId;

            Bookmark endMark = new Bookmark();
            endMark.contentId = endWord.contentId;
            endMark.offset = endWord.offset;
            endMark.fileId = pageInfo.textInfo.fileId;

            markRange[0] = startMark;
            markRange[1] = endMark;
            return markRange;
        }
        return null;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    /**
     * Returns the live list, which each setFileIdMarkList call rebuilds.
     */
    public List<PageMark> getOpenedShareNoteList() {
        return openedShareNoteList;
    }
}
