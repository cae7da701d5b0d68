/*
 * Maps touches on a rendered EPUB page to words, keeps the current selection as a start and end
 * WordInfo, and draws the selection highlight, the drag handles, underlines for the user's own
 * marks and count badges on shared notes. Word and line geometry from PageInfo.textInfo is in
 * logical units, and each drawing or hit-test step multiplies it by the display density captured
 * once in the singleton. Selection state is shared: the setters, drawSelectionHighlight and a
 * successful isPointInMark all replace startWord/endWord, and the menu-position methods and
 * getSelectedText read whichever pair is current. Handle hit rectangles exist only after the
 * handles have been drawn, and badge hit areas use the sizes set by the last badge draw, so each
 * draw call must come before its matching hit test.
 */
package com.elnoren.reader.epub.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.ShowImageActivity;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.EpubDocument;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageTextInfo;
import com.elnoren.reader.epub.nativeapi.TextLineInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.CollectionUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本选择 (选区矩形/句柄/菜单定位) 及笔记标记绘制的 helper, 单例。
 *
 * 供 PageView (单页模式) 和 BookPageView (双页模式) 使用。
 *
 * NOTE: WordInfo / TextLineInfo 中的坐标为逻辑尺寸, 绘制前乘以 density 转为像素。
 */
@NBSInstrumented
public class TextSelectionRenderer {

    // 手柄点击区域扩展像素
    private static final int HANDLE_PADDING = 50;
    // 角标半径逻辑尺寸 (dp)
    private static final int BADGE_RADIUS = 8;
    // 角标高 (dp)
    private static final int BADGE_HEIGHT = 16;
    // 角标宽 (dp)
    private static final int BADGE_WIDTH = 20;
    // 角标字号 (dp)
    private static final int BADGE_TEXT_SIZE = 11;
    // 角标偏移(px)
    private static final int BADGE_OFFSET = 5;

    /**
     * Single shared instance, so every PageView and BookPageView caller sees the same selection,
     * handle rectangles and badge sizes.
     */
    private static TextSelectionRenderer instance;

    /**
     * Creates the instance lazily from the application context on the first call, so density and
     * the handle bitmaps are fixed from that moment and no activity is retained by the singleton.
     */
    public static TextSelectionRenderer getInstance(Context context) {
        if (instance == null) {
            instance = new TextSelectionRenderer(context.getApplicationContext());
        }
        return instance;
    }

    // 起始/结束 选区单词
    private WordInfo startWord;
    /**
     * Selection end. Together with startWord it forms an inclusive range ordered by contentId,
     * then by offset (see isAtOrAfter/isAtOrBefore).
     */
    private WordInfo endWord;

    /**
     * Display density used to turn every logical WordInfo/TextLineInfo coordinate into pixels.
     */
    private float density;

    private Bitmap startHandleBitmap;
    private Bitmap endHandleBitmap;
    /**
     * Handle touch targets in pixels, rebuilt on every handle draw. They stay null until the first
     * draw, and until then the contains checks return false.
     */
    private Rect startRect;
    private Rect endRect;
    /**
     * Reused path. drawSelectionHighlight resets it before adding the per-line rectangles.
     */
    private Path selectionPath = new Path();

    /**
     * Badge sizes in pixels, written by drawCountBadge and read by the share-note hit tests. They
     * stay 0 until a badge has been drawn, which shrinks those hit areas to the word's edges plus
     * the fixed 10 px.
     */
    private float badgeRadiusPx = 0;
    private float badgeWidthPx = 0;
    private float badgeHeightPx = 0;
    /**
     * Flag that is only stored and returned here; callers decide what it means.
     */
    private boolean active;

    /**
     * Reads density and decodes both handle bitmaps once. The shared underline paint is built
     * here, so its stroke width follows this density.
     */
    private TextSelectionRenderer(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        startHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.lib_reader_select_handle_start);
        endHandleBitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), R.mipmap.lib_reader_select_handle_end);
        initPaint();
    }

    /**
     * 在页面矩阵坐标 (matrixX, matrixY) 处查找字符, 命中返回对应单词, 否则返回 null
     */
    public WordInfo findWordAt(float matrixX, float matrixY, PageInfo pageInfo) {
        // Without a text layer there are no words to hit.
        if (pageInfo == null || pageInfo.textInfo == null) {
            return null;
        }
        WordInfo touchWord = null;
        TextLineInfo[] lines = pageInfo.textInfo.lineArr;
        // The inner break ends only the scan of the current line. Later lines are still checked,
        // and a hit there replaces the earlier one, so the last matching line wins.
        for (TextLineInfo line : lines) {
            for (WordInfo word : line.wordArr) {
                // Bounds are inclusive on all four sides. For density 2 and a word at x=10 with
                // width 8, the horizontal hit span is 20..36 px.
                float wordLeft = word.x * density;
                float wordRight = word.x * density + word.width * density;
                float wordTop = word.y * density;
                float wordBottom = word.y * density + word.height * density;
                if (matrixX >= wordLeft && matrixX <= wordRight && matrixY >= wordTop && matrixY <= wordBottom) {
                    touchWord = word;
                    break;
                }
            }
        }
        return touchWord;
    }

    // 同时设置起始/结束单词
    public void setSelection(WordInfo start, WordInfo end) {
        // Both ends are required. A call with either end null leaves the previous pair untouched
        // instead of updating only one side.
        if (start != null && end != null) {
            startWord = start;
            endWord = end;
        }
    }

    // 设置起始选择单词
    public void setStartWord(WordInfo wordInfo) {
        if (wordInfo != null)
            startWord = wordInfo;
    }

    // 设置结束选择单词
    public void setEndWord(WordInfo wordInfo) {
        if (wordInfo != null)
            endWord = wordInfo;
    }

    /**
     * 绘制文字选择开始选择手柄图片
     */
    public void drawStartHandle(Canvas canvas) {
        // Handles are drawn only for a complete selection; otherwise startRect keeps its previous
        // value.
        if (startWord != null && endWord != null) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            startRect = new Rect();
            // The bitmap sits above and to the left of the start word's top-left corner, while the
            // hit rect grows by HANDLE_PADDING only to the right and down. Example: density 2,
            // word at (50,100) and a 40x40 bitmap give drawing origin (60,160) and a hit rect of
            // 60..150 by 160..250.
            startRect.left = (int) (startWord.x * density - startHandleBitmap.getWidth());
            startRect.top = (int) (startWord.y * density - startHandleBitmap.getHeight());
            startRect.bottom = startRect.top + startHandleBitmap.getHeight() + HANDLE_PADDING;
            startRect.right = startRect.left + startHandleBitmap.getWidth() + HANDLE_PADDING;
            canvas.drawBitmap(startHandleBitmap, startRect.left,
                    startRect.top, mPaint);
        }
    }

    /**
     * 绘制文字选择结束手柄图片
     */
    public void drawEndHandle(Canvas canvas) {
        if (startWord != null && endWord != null) {
            Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            endRect = new Rect();
            // The end handle hangs from the end word's bottom-right corner. Its hit rect likewise
            // extends HANDLE_PADDING to the right and down from there.
            endRect.left = (int) ((endWord.x + endWord.width) * density);
            endRect.top = (int) ((endWord.y + endWord.height) * density);
            endRect.bottom = endRect.top + endHandleBitmap.getHeight() + HANDLE_PADDING;
            endRect.right = endRect.left + endHandleBitmap.getWidth() + HANDLE_PADDING;
            canvas.drawBitmap(endHandleBitmap, endRect.left, endRect.top, mPaint);
        }
    }

    /**
     * 按页面密度, 把逻辑坐标 (top/left/right/bottom) 转成像素 RectF
     */
    private RectF scaledRect(int left, int top, int right, int bottom) {
        // The bottom gets one extra logical unit before scaling. Example: density 2 turns
        // (10,100,60,120) into (20,200,120,242).
        return new RectF(left * density, top * density, right * density, (bottom + 1) * density);
    }

    /**
     * 同 scaledRect, 但以 baseline 之下一像素的横线形式返回 (用于下划线)
     */
    private RectF lineRect(int left, int top, int right, int bottom) {
        // Callers pass the line's bottom as both top and bottom, so the max just yields that edge.
        // The bar starts 1 px below it and is about one dp tall. Example: density 2, line y=100,
        // height 20 gives top 241 and bottom 243.5. drawOwnMarkUnderline uses only the top.
        float rectTop = Math.max(top * density, bottom * density) + 1;
        float rectBottom = rectTop + 1 * density + 0.5f;
        return new RectF(left * density, rectTop, right * density, rectBottom);
    }

    private Paint createHandlePaint() {
        // Fill-and-stroke paint with round joins and caps. It serves the selection highlight
        // directly and, through the paint field, the underlines.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setFilterBitmap(true);
        return paint;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Shared underline paint created once in the constructor. drawOwnMarkUnderline sets its color
     * again for every line it draws.
     */
    private Paint paint;

    private void initPaint() {
        if (paint == null) {
            paint = createHandlePaint();
            // Stroke of one dp plus half a pixel, for example 3.5 px at density 3.
            paint.setStrokeWidth(density * 1 + 0.5f);
        }
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * touch 坐标(页面矩阵内的屏幕坐标)是否落在起始选区手柄上
     */
    public boolean startHandleContains(int x, int y) {
        // Coordinates must be page-matrix pixels, the same space in which drawStartHandle built
        // startRect.
        if (startRect != null) {
            return startRect.contains(x, y);
        } else {
            return false;
        }

    }

    /**
     * 坐标是否落在结束选区手柄上
     */
    public boolean endHandleContains(int x, int y) {
        if (endRect != null) {
            return endRect.contains(x, y);
        } else {
            return false;
        }

    }

    /**
     * 选择以后弹出菜单上角(位于第一句的中心部分位置)
     */
    public int[] getStartMenuPosition(PageInfo pageInfo) {
        // Requires a current selection and a text layer. The start line is indexed by
        // startWord.lineIndex without checks.
        int[] startMenuPos = new int[2];
        TextLineInfo startLine = pageInfo.textInfo.lineArr[startWord.lineIndex];
        RectF startMenuRectF;
        // The menu anchors on the part of the selection that lies on the start line.
        if (startWord.lineIndex == endWord.lineIndex) {
            // 同一行
            startMenuRectF = scaledRect(startWord.x, startLine.y, endWord.x + endWord.width, startLine.y + startLine.height);
        } else {
            // 跨行: 起始字到起始行行尾
            startMenuRectF = scaledRect(startWord.x, startLine.y, startLine.lastWordInfo().x + startLine.lastWordInfo().width,
                    startLine.y + startLine.height);

        }
        // X is the midpoint of that span and Y is the start word's top in pixels. Example: density
        // 2, start word x=20 and start line ending at x=120 give a span of 40..242 px and x=141.
        startMenuPos[0] = (int) ((startMenuRectF.right - startMenuRectF.left) / 2 + startMenuRectF.left);
        startMenuPos[1] = (int) (startWord.y * density);
        return startMenuPos;
    }

    /**
     * 获取当前已选文字的行数坐标
     */
    public int[] getSelectedLineRange() {
        if (startWord != null && endWord != null) {
            return new int[]{startWord.lineIndex, endWord.lineIndex};
        }
        return null;
    }

    /**
     * 选择按钮的位置(位于选择文字大于一行情况下, 中间行的中心部分位置)
     */
    public int[] getMiddleMenuPosition(PageInfo pageInfo) {
        int[] morePos = new int[2];
        int middleBeginLine = Math.max(0, (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex - 1);
        int middleEndLine = (endWord.lineIndex - startWord.lineIndex) / 2 + startWord.lineIndex;
        TextLineInfo beginLineInfo = pageInfo.textInfo.lineArr[middleBeginLine];
        TextLineInfo middleLineInfo = pageInfo.textInfo.lineArr[middleEndLine];
        // 两行中取较宽(宽度较大)的那一行
        TextLineInfo lineInfo = beginLineInfo.width >=
                middleLineInfo.width ? beginLineInfo : middleLineInfo;
        // The rectangle spans the whole chosen line regardless of where the selection starts or
        // ends in it, so the button centres on the full line. Y is the line's top in pixels.
        WordInfo wordStart = lineInfo.firstWordInfo();
        WordInfo wordEnd = lineInfo.lastWordInfo();
        RectF rectF = scaledRect(wordStart.x, wordStart.y, wordEnd.x + wordEnd.width, wordEnd.y + wordEnd.height);
        morePos[0] = (int) ((rectF.right - rectF.left) / 2 + rectF.left);
        morePos[1] = (int) (lineInfo.y * density);
        return morePos;
    }

    /**
     * 选择以后弹出菜单下角(位于选择部分最后一句的中心部分位置)
     */
    public int[] getEndMenuPosition(PageInfo pageInfo) {
        int[] endMenuPos = new int[2];
        // Without an end word the result stays {0, 0}.
        if (endWord != null) {
            TextLineInfo endLine = pageInfo.textInfo.lineArr[endWord.lineIndex];
            RectF endMenuRectF;
            // On a single line the span runs from the start word to the end word; otherwise it
            // runs from the end line's first word to the end word.
            if (startWord.lineIndex == endWord.lineIndex) {
                endMenuRectF = scaledRect(startWord.x, endLine.y, endWord.x + endWord.width, endLine.y + endLine.height);
            } else {
                WordInfo firstWordInfo = endLine.firstWordInfo();
                endMenuRectF = scaledRect(firstWordInfo.x, firstWordInfo.y, endWord.x + endWord.width, endWord.y + endWord.height);
            }
            endMenuPos[0] = (int) ((endMenuRectF.right - endMenuRectF.left) / 2 + endMenuRectF.left);
            // Y is 30 px below the end word's bottom, placing the menu under the selection.
            endMenuPos[1] = (int) ((endWord.y + endWord.height) * density) + 30;
        }
        return endMenuPos;
    }

    /**
     * 根据 fileId/offset/contentId 在视图当前页中查找对应的 WordInfo, 未找到返回 null
     */
    private WordInfo findWordInView(int fileId, int wordOffset, int contentId, View view) {
        // Resolves the page from either view type. Any other view yields null and therefore no
        // word.
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            pageInfo = ((PageView) view).getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            pageInfo = ((BookPageView) view).getEpubPage().getPageInfo();
        }
        WordInfo touchWord = null;
        if (pageInfo != null && pageInfo.textInfo != null) {
            TextLineInfo[] lines = pageInfo.textInfo.lineArr;
            if (lines.length > 0) {
                for (TextLineInfo line : lines) {
                    for (WordInfo word : line.wordArr) {
                        // fileId is compared with the page's fileId, not with a per-word value, so
                        // a different file rejects every word. Within the page, a word must match
                        // both offset and contentId. As in findWordAt, the break ends only the
                        // current line.
                        if (fileId == pageInfo.textInfo.fileId && word.offset == wordOffset && word.contentId == contentId) {
                            touchWord = word;
                            break;
                        }
                    }
                }
            }
        }
        return touchWord;
    }

    /**
     * 按坐标查找单词; 坐标位于行尾之后或行首之前时返回该行的尾/首单词。
     * extendBelow 为 true 时单词命中区域向下扩展一个字高, 否则向上扩展一个字高
     */
    public WordInfo findWordNearPoint(float x, float y, PageInfo pageInfo, boolean extendBelow) {
        // Lines and words are scanned in order, and the first test that passes returns. Where the
        // extended regions of neighbouring lines overlap, the earlier line wins.
        TextLineInfo[] lines = pageInfo.textInfo.lineArr;
        for (TextLineInfo line : lines) {
            for (WordInfo word : line.wordArr) {
                float wordLeft = word.x * density;
                float wordRight = word.x * density + word.width * density;
                float wordTop = word.y * density;
                float wordBottom = word.y * density + word.height * density;
                // 行最后一个字符的左侧，与行首字符的左侧
                float lastWordLeftStart = line.lastWordInfo().x * density;
                float firstWordLeftEnd = line.firstWordInfo().x * density;
                if (extendBelow) {
                    // The hit region is twice the word height, extended downward. Example: word
                    // y=100, height 20, density 1 accepts y from 100 to 140.
                    if (x >= wordLeft && x <= wordRight && y >= wordTop && y <= word.height * density + wordBottom) {
                        return word;
                    }
                    if (x >= lastWordLeftStart && y >= wordTop && y <= wordBottom) {
                        return line.lastWordInfo();
                    }
                    if (x <= firstWordLeftEnd && y >= wordTop && y <= wordBottom) {
                        return line.firstWordInfo();
                    }
                } else {
                    // Extended upward instead: the same word accepts y from 80 to 120.
                    if (x >= wordLeft && x <= wordRight && y >= wordTop - word.height * density && y <= wordBottom) {
                        return word;
                    }
                    if (x >= lastWordLeftStart && y >= wordTop && y <= wordBottom) {
                        return line.lastWordInfo();
                    }
                    if (x <= firstWordLeftEnd && y >= wordTop && y <= wordBottom) {
                        return line.firstWordInfo();
                    }
                }
            }
        }
        // Null when no word or line edge matched.
        return null;
    }

    /**
     * 根据 mark 在视图中反查起止单词之后，绘制正文中已选择部分的高亮背景
     */
    public void drawSelectionHighlight(View view, Canvas canvas, PageMark mark) {
        // An existing selection is needed only to enter. The pair is then replaced with the words
        // that the mark resolves to on this page.
        if (endWord != null && startWord != null) {
            PageInfo pageInfo = null;
            int style = 0;
            if (view instanceof PageView) {
                PageView pageView = (PageView) view;
                if (pageView.getEpubPage() != null) {
                    pageInfo = pageView.getEpubPage().getPageInfo();
                }
                style = pageView.getStyle();
            } else if (view instanceof BookPageView) {
                BookPageView bookPageView = (BookPageView) view;
                if (bookPageView.getEpubPage() != null) {
                    pageInfo = bookPageView.getEpubPage().getPageInfo();
                }
                style = bookPageView.getStyle();
            }
            if (pageInfo != null) {
                // Both ends use the mark's first fileId. The end uses offset2/contentId2.
                startWord = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
                endWord = findWordInView(mark.getFileId(), mark.getOffset2(), mark.getContentId2(), view);

                Paint mPaint = createHandlePaint();
                // Style value 3 picks a different translucent tint from the default one.
                if (style == 3) {
                    mPaint.setColor(Color.argb(100, 90, 108, 128));
                } else {
                    mPaint.setColor(Color.argb(100, 0, 255, 255));
                }
                // The path is rebuilt from scratch on each call, so rectangles from earlier calls
                // are not drawn again.
                selectionPath.reset();
                RectF rect;
                TextLineInfo startLineInfo = pageInfo.textInfo.lineArr[startWord.lineIndex];
                TextLineInfo endLineInfo = pageInfo.textInfo.lineArr[endWord.lineIndex];
                // A reversed range, with the end line before the start line, adds no rectangles,
                // and drawPath then draws an empty path.
                if (endLineInfo.index >= startLineInfo.index) {
                    for (int i = startLineInfo.index; i <= endLineInfo.index; i++) {
                        TextLineInfo line = pageInfo.textInfo.lineArr[i];
                        // Each line adds one rectangle. The start line runs from the start word to
                        // its last word, the end line from its first word to the end word, and
                        // lines in between are covered in full. A single-line selection runs from
                        // the start word to the end word.
                        if (i == startLineInfo.index && startLineInfo.index == endLineInfo.index) {
                            // 同一行
                            rect = scaledRect(startWord.x, startLineInfo.y, endWord.x + endWord.width, startLineInfo.y + startLineInfo.height);
                            selectionPath.addRect(rect, Path.Direction.CCW);
                        } else if (i == startLineInfo.index) {
                            // 起始行: 起始字到行尾
                            rect = scaledRect(startWord.x, startLineInfo.y, startLineInfo.lastWordInfo().x + startLineInfo.lastWordInfo().width,
                                    startLineInfo.y + startLineInfo.height);
                            selectionPath.addRect(rect, Path.Direction.CCW);
                        } else if (i == endLineInfo.index) {
                            // 结束行: 行首到结束字
                            rect = scaledRect(endLineInfo.firstWordInfo().x, endLineInfo.y, endWord.x + endWord.width,
                                    endLineInfo.y + endLineInfo.height);
                            selectionPath.addRect(rect, Path.Direction.CCW);
                        } else {
                            rect = scaledRect(line.firstWordInfo().x, line.y, line.lastWordInfo().x + line.lastWordInfo().width, line.y + line.height);
                            selectionPath.addRect(rect, Path.Direction.CCW);
                        }
                    }
                }
                canvas.drawPath(selectionPath, mPaint);
            }
        }
    }

    /**
     * 补全起点和终点: 缺失的一端用本页首/尾单词代替;
     * 两端都缺失时, 仅当 mark 覆盖整页才取本页首尾单词
     */
    private WordInfo[] clampSelection(WordInfo sw, WordInfo ew, PageTextInfo textInfo, PageMark mark) {
        // Never returns null. Its entries are null only when both ends are missing and the mark
        // does not span the whole page.
        WordInfo[] words = new WordInfo[2];
        TextLineInfo[] lineArr = textInfo.lineArr;
        WordInfo viewSW = lineArr[0].firstWordInfo();
        TextLineInfo viewLine = lineArr[lineArr.length - 1];
        WordInfo viewEW = viewLine.lastWordInfo();
        if (sw != null && ew != null) {
            words[0] = sw;
            words[1] = ew;
        } else if (sw == null && ew == null) {
            // True when the mark starts at or before this page's first word. That means the same
            // file and either an earlier contentId, or the same contentId with an offset not after
            // the first word's. Example: mark start (5,10) with the page beginning at (5,12) gives
            // true.
            boolean fillSW = mark.getFileId() == textInfo.fileId && (
                    viewSW.contentId > mark.getContentId() ||
                            (viewSW.contentId == mark.getContentId() && viewSW.offset >= mark.getOffset()));
            // Mirror test for the end. The page's last word must lie at or before the mark's end,
            // using fileId2, contentId2 and offset2.
            boolean fillEW = mark.getFileId2() == textInfo.fileId && (
                    viewEW.contentId < mark.getContentId2() ||
                            (viewEW.contentId == mark.getContentId2() && viewEW.offset <= mark.getOffset2()));
            if (fillSW && fillEW) {
                words[0] = viewSW;
                words[1] = viewEW;
            }
        } else if (sw != null) {
            words[0] = sw;
            words[1] = viewEW;
        } else {
            // Start word not on this page: the range runs from the page's first word to the found
            // end.
            words[0] = viewSW;
            words[1] = ew;
        }
        return words;
    }

    /**
     * 在笔记起始字的右侧，绘制被分享笔记的数量角标
     */
    public void drawMarkCountBadge(View view, Canvas canvas, PageMark mark) {
        // The badge is placed from the mark's start word, looked up by offset/contentId.
        // drawCountBadge calls that parameter endWord.
        WordInfo wordInfo = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
        drawCountBadge(canvas, wordInfo, mark);
    }

    /**
     * 在 wordInfo 附近绘制分享笔记的数量角标
     */
    private void drawCountBadge(Canvas canvas, WordInfo endWord, PageMark mark) {
        // A mark whose start word is not on this page draws no badge.
        if (endWord == null) {
            return;
        }
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // isContainSelf() == 1 picks the highlighted fill; any other value picks the grey one.
        if (mark.isContainSelf() == 1) { // 高亮显示
            mPaint.setColor(Color.parseColor("#83cbfa"));
        } else { // 灰色显示
            mPaint.setColor(Color.parseColor("#999999"));
        }
        TextPaint tPaint = new TextPaint();
        // These fields are written here so the share-note hit tests use the same pixel sizes.
        // Example at density 2: radius 16, width 40, height 32 and text 22 px.
        badgeRadiusPx = BADGE_RADIUS * density;
        float textSize = BADGE_TEXT_SIZE * density;
        badgeWidthPx = BADGE_WIDTH * density;
        badgeHeightPx = BADGE_HEIGHT * density;
        String badgeText;
        // Counts above 99 show as 99+, and smaller counts are printed as they are.
        if (mark.getCount() > 99) {
            badgeText = "99+";
        } else {
            badgeText = String.valueOf(mark.getCount());
        }
        //centerX 角标圆心X坐标
        float centerX = (endWord.x + endWord.width) * density + badgeRadiusPx + BADGE_OFFSET;
        //centerY 角标圆心Y坐标
        float centerY = (endWord.y + endWord.height) * density - badgeRadiusPx - BADGE_OFFSET;
        // The centre sits BADGE_OFFSET px to the right of and above the word's bottom-right
        // corner, inset by the radius. Counts of 10 or more get a rounded rectangle BADGE_WIDTH
        // wide whose left edge matches the circle's left edge. At density 2 it spans centerX-16 to
        // centerX+24. Single digits get the circle.
        if (mark.getCount() >= 10) {
            // 圆角矩形
            RectF rect = new RectF();
            // 左
            rect.left = centerX - badgeRadiusPx;
            // 右
            rect.right = centerX + badgeWidthPx - badgeRadiusPx;
            // 下
            rect.bottom = centerY + badgeHeightPx / 2;
            // 上
            rect.top = centerY - badgeHeightPx / 2;
            // The corner radius is half the height, so both ends are semicircles.
            canvas.drawRoundRect(rect, badgeHeightPx / 2, badgeHeightPx / 2, mPaint);
            if (mark.getCount() > 99) {
                // The three-character label is shrunk by 5 px, not scaled by density. Example: 22
                // px becomes 17 px at density 2.
                textSize -= 5;
            }
            tPaint.setTextSize(textSize);
            //drect 矩形宽度
            float drect = rect.right - rect.left;
            //dtext 文字宽度
            float dtext = tPaint.measureText(badgeText);
            // 文字在矩形内水平居中
            float leftOvalX = rect.left + (drect - dtext) / 2;
            // 文字在矩形内垂直居中
            float floatOffset = (rect.bottom - rect.top) / 2 - (tPaint.descent() + tPaint.ascent()) / 2;
            // The baseline is the top plus half the box height minus half of ascent plus descent.
            // Ascent is negative, so the glyphs' vertical middle lands on the box middle.
            float leftOvalY = rect.top + floatOffset;
            tPaint.setColor(Color.WHITE);
            canvas.drawText(badgeText, leftOvalX, leftOvalY,
                    tPaint);
        } else {
            // 数量小于10时绘制圆形角标
            canvas.drawCircle(centerX, centerY, badgeRadiusPx, mPaint);
            // Keeps the unreduced size, since counts here are below 10.
            tPaint.setTextSize(textSize);
            //leftOvalX  X坐标偏移,(圆心X坐标 - 半个文字宽度,文字显示在圆正中心)
            float leftOvalX = centerX - tPaint.measureText(badgeText) / 2;
            // 文字垂直居中
            float floatOffset = (tPaint.descent() + tPaint.ascent()) / 2;
            // Subtracting the negative ascent-plus-descent midpoint moves the baseline down, so
            // the text is centred on centerY.
            float leftOvalY = centerY - floatOffset;
            tPaint.setColor(Color.WHITE);
            canvas.drawText(badgeText, leftOvalX, leftOvalY,
                    tPaint);
        }
    }

    /**
     * 为当前用户自己的笔记绘制下划线
     */
    public void drawOwnMarkUnderline(View view, Canvas canvas, PageMark mark) throws JSONException {
        PageInfo pageInfo = null;
        int style = 0;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            if (pageView.getEpubPage() != null) {
                pageInfo = pageView.getEpubPage().getPageInfo();
                style = pageView.getStyle();
            }
        } else if (view instanceof BookPageView) {
            BookPageView pageView = (BookPageView) view;
            if (pageView.getEpubPage() != null) {
                pageInfo = pageView.getEpubPage().getPageInfo();
                style = pageView.getStyle();
            }
        }
        // Only marks whose puid equals the signed-in user's puid, ignoring case, are underlined
        // here.
        if (pageInfo != null && mark.getPuid().equalsIgnoreCase(CReader.get().getUserPuid())) {
            if (pageInfo.textInfo == null) {
                return;
            }
            TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
            // Start and end are resolved separately with their own file ids. clampSelection then
            // fills a missing end with the page edge, so a mark that crosses pages still
            // underlines its visible part.
            WordInfo sw = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
            WordInfo ew = findWordInView(mark.getFileId2(), mark.getOffset2(), mark.getContentId2(), view);
            WordInfo[] words = clampSelection(sw, ew, pageInfo.textInfo, mark);
            if (words != null) {
                sw = words[0];
                ew = words[1];
            }
            // Nothing is drawn when the mark does not reach this page's text.
            if (sw == null || ew == null) {
                return;
            }
            TextLineInfo startLineInfo = lineArr[sw.lineIndex];
            TextLineInfo endLineInfo = lineArr[ew.lineIndex];
            // One underline per line, from the start line to the end line inclusive. An end line
            // before the start line draws nothing.
            for (int i = startLineInfo.index; i <= endLineInfo.index; i++) {
                TextLineInfo line = lineArr[i];
                WordInfo firstWordInfo = line.firstWordInfo();
                WordInfo lastWordInfo = line.lastWordInfo();
                // The mark's stored text is parsed as a JSON object. A colorIndex key replaces the
                // default value, and the final color comes from ColorHelper for the view's style.
                JSONObject jo = NBSJSONObjectInstrumentation.init(mark.getMark());
                int colorId = getColor(view.getContext(), R.color.lib_reader_color_selector_light_red);

                if (jo.has("colorIndex")) {
                    colorId = jo.getInt("colorIndex");
                }

                paint.setColor(getMarkColor(view.getContext(), style, colorId));

                RectF rectF;
                // The same-line case is tested first, and the end-line case is tested before the
                // start-line case. With distinct indexes only one of them can apply to a line.
                if (i == startLineInfo.index && startLineInfo.index == endLineInfo.index) {
                    // 同一行
                    rectF = lineRect(sw.x, startLineInfo.y + startLineInfo.height,
                            ew.x + ew.width, startLineInfo.y + startLineInfo.height);
                    // Draws a horizontal line at the bar's top edge, using the shared paint's
                    // stroke width.
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
                } else if (i == endLineInfo.index) {
                    // 结束行
                    rectF = lineRect(firstWordInfo.x, endLineInfo.y + endLineInfo.height,
                            ew.x + ew.width, endLineInfo.y + endLineInfo.height);
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
                } else if (i == startLineInfo.index) {
                    // 起始行: 起始字到行尾
                    rectF = lineRect(sw.x, startLineInfo.y + startLineInfo.height,
                            lastWordInfo.x + lastWordInfo.width, startLineInfo.y + startLineInfo.height);
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
                } else {
                    // 中间行
                    rectF = lineRect(firstWordInfo.x, line.y + line.height,
                            lastWordInfo.x + lastWordInfo.width, line.y + line.height);
                    canvas.drawLine(rectF.left, rectF.top, rectF.right, rectF.top, paint);
                }
            }
        }
    }

    /**
     * Resolves, through the application context, the color resource that ColorHelper picks for
     * this style and index.
     */
    private int getMarkColor(Context context, int style, int colorIndex) {
        return getColor(context.getApplicationContext(), ColorHelper.getColorRes(style, colorIndex));
    }

    /**
     * Returns the color int of a resource.
     */
    private int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    /**
     * Returns the first mark in the view's list whose area contains the point, or null when there
     * are no marks or no hit. A hit also makes that mark's words the current selection, through
     * isPointInMark.
     */
    public PageMark findMarkAt(float x, float y, View view) {
        List<PageMark> markList = null;
        if (view instanceof PageView) {
            markList = ((PageView) view).getMarkList();
        } else if (view instanceof BookPageView) {
            markList = ((BookPageView) view).getMarkList();
        }
        if (isNullOrEmpty(markList)) {
            return null;
        }
        PageMark targetMark = null;
        for (int i = 0; i < markList.size(); i++) {
            PageMark itemMark = markList.get(i);
            if (isPointInMark(x, y, view, itemMark)) {
                targetMark = itemMark;
                break;
            }
        }
        return targetMark;
    }

    /**
     * Hit-tests one mark against its extent on this page, reusing clampSelection so a mark that
     * crosses pages is tested only on its visible part. On a hit it stores the clamped words as
     * startWord/endWord, which later calls such as getSelectedText read.
     */
    private boolean isPointInMark(float x, float y, View view, PageMark mark) {
        // mark范围计算
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            BookPageView pageView = (BookPageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        }
        if (mark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }
        RectF rectF;
        WordInfo sw = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
        WordInfo ew = findWordInView(mark.getFileId2(), mark.getOffset2(), mark.getContentId2(), view);
        TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
        WordInfo[] words = clampSelection(sw, ew, pageInfo.textInfo, mark);
        if (words != null) {
            sw = words[0];
            ew = words[1];
        }
        if (sw == null || ew == null) {
            return false;
        }
        TextLineInfo startLineInfo = lineArr[sw.lineIndex];
        TextLineInfo endLineInfo = lineArr[ew.lineIndex];
        // 起始字到起始行行尾
        RectF rectF1 = scaledRect(sw.x,
                sw.y,
                startLineInfo.lastWordInfo().x + startLineInfo.lastWordInfo().width,
                startLineInfo.lastWordInfo().y + startLineInfo.lastWordInfo().height);
        // 结束行行首到结束字
        RectF rectF2 = scaledRect(endLineInfo.firstWordInfo().x, endLineInfo.firstWordInfo().y, ew.x + ew.width, ew.y + ew.height);
        // Single line: one box from the start word to the end word. Two lines: the tail of the
        // start line, the head of the end line, and a box from the start word's bottom to the end
        // word's top between sw.x and the end word's right edge, which covers the gap between the
        // two lines.
        if (endLineInfo.index == startLineInfo.index) {
            //同一行
            rectF = scaledRect(sw.x, sw.y, ew.x + ew.width, ew.y + ew.height);
            if (rectF.contains(x, y)) {
                startWord = sw;
                endWord = ew;
                return true;
            }
            return false;
        } else if (endLineInfo.index - startLineInfo.index == 1) {
            // 只跨两行: 起始行部分、结束行部分以及两者之间的区域
            RectF box = scaledRect(sw.x, sw.y + sw.height, ew.x + ew.width, ew.y);
            if (rectF1.contains(x, y) || rectF2.contains(x, y) || box.contains(x, y)) {
                startWord = sw;
                endWord = ew;
                return true;
            }
            return false;
        } else if (endLineInfo.index - startLineInfo.index > 1) {
            // 跨多行: 逐行判断是否落在整行范围内
            for (int i = startLineInfo.index; i <= endLineInfo.index; i++) {
                // Three or more lines: every line in range is tested as a full-width box from its
                // first word across the line's width and height. The start line's part before sw
                // and the end line's part after ew therefore also count as hits.
                TextLineInfo lineInfo = lineArr[i];
                int firstWordLeft = lineInfo.firstWordInfo().x;
                int firstWordTop = lineInfo.firstWordInfo().y;
                int lastWordLeft = lineInfo.width + firstWordLeft;
                int lastWordBottom = lineInfo.height + firstWordTop;
                // 每一行的rect
                rectF = scaledRect(firstWordLeft, firstWordTop, lastWordLeft, lastWordBottom);
                if (rectF.contains(x, y)) {
                    startWord = sw;
                    endWord = ew;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats null the same as an empty collection.
     */
    private boolean isNullOrEmpty(Collection list) {
        if (list == null || list.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Smallest first-word x over all lines, in logical units, used as the non-indented margin.
     * Only PageView is read, so for BookPageView and any other view it returns 0.
     */
    private float getLeftmostX(View view) {
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        }
        if (pageInfo != null) {
            TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
            if (lineArr.length > 0) {
                WordInfo[] words = new WordInfo[lineArr.length];
                for (int i = 0; i < lineArr.length; i++) {
                    TextLineInfo line = lineArr[i];
                    words[i] = line.firstWordInfo();
                }
                // Example: first words at x 40, 64 and 40 give 40, and the line starting at 64
                // then counts as indented.
                float minX = words[0].x;
                for (WordInfo word : words) {
                    minX = word.x < minX ? word.x : minX;
                }
                return minX;
            }
        }
        return 0;
    }

    /**
     * 拼接已选择部分单词并返回
     */
    public String getSelectedText(View view) {
        // Empty string when there is no complete selection.
        StringBuilder selectedTxt = new StringBuilder();
        if (startWord == null || endWord == null) {
            return (selectedTxt.toString());
        }
        float minX = getLeftmostX(view);
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            BookPageView pageView = (BookPageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        }
        if (pageInfo == null) {
            return "";
        }
        TextLineInfo[] lineArr = pageInfo.textInfo.lineArr;
        TextLineInfo startLine = lineArr[startWord.lineIndex];
        TextLineInfo endLine = lineArr[endWord.lineIndex];
        if (startLine != null && endLine != null) {
            for (int i = startLine.index; i <= endLine.index; i++) {
                TextLineInfo lineInfo = lineArr[i];
                WordInfo lineFirstWord = lineInfo.firstWordInfo();
                boolean indent = false;
                // A line whose first word starts right of the page's leftmost first word is
                // treated as indented, and buildLineText may put an ideographic space (U+3000)
                // before it.
                if (lineFirstWord.x > minX) {
                    indent = true;
                }
                // The last argument tells buildLineText whether an ideographic-space indent
                // already appears in the text built so far.
                if (i == startLine.index && startLine.index == endLine.index) {
                    selectedTxt.append(buildLineText(endLine, true, true, indent, selectedTxt.toString().contains("\u3000")));
                } else if (i == endLine.index) {
                    selectedTxt.append(buildLineText(endLine, false, true, indent, selectedTxt.toString().contains("\u3000")));
                } else if (i == startLine.index) {
                    selectedTxt.append(buildLineText(startLine, true, false, indent, selectedTxt.toString().contains("\u3000")));
                } else {
                    selectedTxt.append(buildLineText(lineInfo, false, false, indent, selectedTxt.toString().contains("\u3000")));
                }
            }
        }
        return selectedTxt.toString();
    }

    /**
     * Builds the text of one line. The single-line case keeps words between both ends, the first
     * line keeps words at or after startWord, the last line keeps words at or before endWord, and
     * middle lines keep every word that is at or before the line's last word. When doIndent is
     * set, an indent prefix goes before the qualifying word.
     */
    private String buildLineText(TextLineInfo targetLine, boolean isFirst, boolean isLast, boolean doIndent, boolean addIndentNewLine) {
        StringBuilder buffer = new StringBuilder();
        if (isFirst && isLast) {
            for (int wordIndex = 0; wordIndex < targetLine.wordArr.length; wordIndex++) {
                WordInfo word = targetLine.wordArr[wordIndex];
                if (!isAtOrAfter(word, startWord)) {
                    continue;
                }
                if (!isAtOrBefore(word, endWord)) {
                    continue;
                }
                buffer.append(word.toWord());
            }
        } else if (isFirst) {
            for (int endIndex = 0; endIndex < targetLine.wordArr.length; endIndex++) {
                WordInfo word = targetLine.wordArr[endIndex];
                if (!isAtOrAfter(word, startWord)) {
                    continue;
                }
                // On the start line the indent is added only when the word's index in the line
                // equals startWord.offset. The newline form is used only if an indent already
                // appears earlier in the result.
                if (endIndex == startWord.offset && doIndent && addIndentNewLine) {
                    buffer.append("\n\u3000");
                } else if (endIndex == startWord.offset && doIndent) {
                    buffer.append("\u3000");
                }
                buffer.append(word.toWord());
            }
        } else if (isLast) {
            for (int endIndex = 0; endIndex < targetLine.wordArr.length; endIndex++) {
                WordInfo word = targetLine.wordArr[endIndex];
                if (!isAtOrBefore(word, endWord)) {
                    continue;
                }
                // On last and middle lines, a newline plus indent goes before the line's first
                // word.
                if (endIndex == 0 && doIndent) {
                    buffer.append("\n\u3000");
                }
                buffer.append(word.toWord());
            }
        } else {
            WordInfo lineLastWord = targetLine.wordArr[targetLine.wordArr.length - 1];
            for (int index = 0; index < targetLine.wordArr.length; index++) {
                WordInfo word = targetLine.wordArr[index];
                if (!isAtOrBefore(word, lineLastWord)) {
                    continue;
                }
                if (index == 0 && doIndent) {
                    buffer.append("\n\u3000");
                }
                buffer.append(word.toWord());
            }
        }
        return buffer.toString();
    }

    /**
     * Document order compares contentId first, then offset within the same contentId. Example: (3,
     * 50) is after both (2, 900) and (3, 10).
     */
    private boolean isAtOrAfter(WordInfo word, WordInfo reference) {
        if (word.contentId > reference.contentId) {
            return true;
        } else if (word.contentId == reference.contentId) {
            if (word.offset >= reference.offset) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of isAtOrAfter; equal positions count on both sides, so both ends of a range are
     * inclusive.
     */
    private boolean isAtOrBefore(WordInfo word, WordInfo reference) {
        if (word.contentId < reference.contentId) {
            return true;
        } else if (word.contentId == reference.contentId) {
            if (word.offset <= reference.offset) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取link对应的书签
     */
    public Bookmark findBookmarkByLink(String link) {
        // When CollectionUtils.isEmpty reports the link empty, returns null without the native
        // lookup.
        if (CollectionUtils.isEmpty(link))
            return null;
        return EpubDocument.get().nativeGetBookmarkByLink(link);
    }

    /**
     * Fetches the image bytes by path from the native document and writes them to one fixed file
     * under external storage, replacing the previous preview. It then opens the viewer on that
     * file. Null bytes do nothing.
     */
    public void saveImageForPreview(Context context, String imagePath) {
        byte[] imgBytes = EpubDocument.get().nativeGetImageByPath(imagePath);
        if (imgBytes != null) {
            File tempImgFile = new File(Environment
                    .getExternalStorageDirectory(),
                    "elnoren/iLibrary/tempImg/tempReaderImage.bmp");
            File parentFile = tempImgFile.getParentFile();
            // Creates the directory chain on first use.
            if (!parentFile.isDirectory()) {
                parentFile.mkdirs();
            }
            if (tempImgFile.isFile()) {
                tempImgFile.delete();
            }
            try {
                FileOutputStream out = new FileOutputStream(tempImgFile);
                // The stream is closed in finally, so a failed write does not leave it open. The
                // viewer starts only after write returns without throwing.
                try {
                    out.write(imgBytes);
                } finally {
                    out.close();
                }
                openImageViewer(context, tempImgFile.getAbsolutePath());
            } catch (IOException e) {
                Log.e("PageMarkUtils", Log.getStackTraceString(e));
            }

        }
    }

    /**
     * 查找坐标处被打开的分享笔记 mark
     *
     * @param x
     * @param y
     * @param view 包含被分享笔记列表的视图
     */
    public PageMark findShareNoteAt(float x, float y, View view) {
        // Same pattern as findMarkAt, but over the opened share-note list and their badge areas.
        // The first mark in list order whose area contains the point wins, and no selection state
        // changes.
        List<PageMark> markList = null;
        if (view instanceof PageView) {
            markList = ((PageView) view).getOpenedShareNoteList();
        } else if (view instanceof BookPageView) {
            markList = ((BookPageView) view).getOpenedShareNoteList();
        }
        if (isNullOrEmpty(markList)) {
            return null;
        }
        PageMark targetMark = null;
        for (int i = 0; i < markList.size(); i++) {
            PageMark itemMark = markList.get(i);
            // Both badge shapes are tested because the drawn shape depends on the count: a circle
            // below 10 and a rounded rectangle otherwise.
            if (isInShareNoteBadge(x, y, view, itemMark) || isInShareNoteEndArea(x, y, view, itemMark)) {
                targetMark = itemMark;
                break;
            }
        }
        return targetMark;
    }

    /**
     * 判断坐标是否落在笔记起始字右侧的圆形角标区域
     */
    private boolean isInShareNoteEndArea(float x, float y, View view, PageMark mark) {
        // mark范围计算
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            BookPageView pageView = (BookPageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        }
        if (mark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }
        WordInfo sw = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
        if (sw == null) {
            return false;
        }
        // The area starts at the start word's right edge and is 2r+10 px wide. Vertically it is
        // the word height padded by r above and below. Example at density 2 (r=16): 42 px wide.
        RectF rectF = new RectF();
        rectF.left = (sw.x + sw.width) * density;
        rectF.right = (sw.x + sw.width) * density + badgeRadiusPx * 2 + 10;
        rectF.top = sw.y * density - badgeRadiusPx;
        rectF.bottom = (sw.y + sw.height) * density + badgeRadiusPx;
        if (rectF.contains(x, y))
            return true;
        return false;
    }

    /**
     * 判断坐标是否落在笔记起始字右侧的圆角矩形角标区域
     */
    private boolean isInShareNoteBadge(float x, float y, View view, PageMark mark) {
        // mark范围计算
        PageInfo pageInfo = null;
        if (view instanceof PageView) {
            PageView pageView = (PageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        } else if (view instanceof BookPageView) {
            BookPageView pageView = (BookPageView) view;
            pageInfo = pageView.getEpubPage().getPageInfo();
        }
        if (mark == null || pageInfo == null || pageInfo.textInfo == null) {
            return false;
        }
        WordInfo sw = findWordInView(mark.getFileId(), mark.getOffset(), mark.getContentId(), view);
        if (sw == null) {
            return false;
        }
        // Rounded-rectangle variant: badgeWidthPx+10 wide, with half the badge height as vertical
        // padding. Example at density 2: 50 px wide, padded 16 px at top and bottom.
        RectF rectF = new RectF();
        rectF.left = (sw.x + sw.width) * density;
        rectF.right = (sw.x + sw.width) * density + badgeWidthPx + 10;
        rectF.top = sw.y * density - badgeHeightPx / 2;
        rectF.bottom = (sw.y + sw.height) * density + badgeHeightPx / 2;
        if (rectF.contains(x, y))
            return true;
        return false;
    }

    private void openImageViewer(Context context, String filePath) {
        Intent intent = new Intent(context, ShowImageActivity.class);
        intent.putExtra("filePath", filePath);
        // The context passed in may not be an activity, and starting an activity from a
        // non-activity context requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
