/*
 * A reading-page view that draws the page through a pluggable page renderer and lets the user pick
 * a text range with two draggable handles. It also keeps underlined ranges that are backed by
 * stored notes. Touch events move the handles, which rewrite selectStart and selectEnd;
 * refreshSelection then compares that range with the parallel startWords/endWords lists, deletes
 * covered or overlapped notes, inserts a merged note and reloads. Reloading queries notes on a
 * background thread, rebuilds the range lists and sets selectionPending, so the next onDraw paints
 * the underlines. Positions are ordered by contentID then offset, and layout coordinates are
 * multiplied by density to get pixels.
 */
package com.elnoren.reader.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.PageManager;
import com.elnoren.reader.bookreader.PageMode2;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.note.DynamicImageView;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@NBSInstrumented
public class BookView extends View {
	private static final String TAG = "BookView";
	/**
	 * Word layout of the current page, taken from the page provider in setBookReaderInfo; all line
	 * and word lookups here index its lines array by a word's lineIndex.
	 */
	private PageWordInfo pageWordInfo;
	private PageMode2 pageRenderer;
	private BookReaderInfo bookReaderInfo;
	private PageManager pageLoader;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Touch coordinates in pixels recorded on ACTION_DOWN; the last-touch pair is set to the same
	 * point there.
	 */
	public float touchX;
	public float touchY;
	public float lastTouchX;
	public float lastTouchY;
	/**
	 * Handle bitmaps drawn at the selection ends. Their hit rectangles are rebuilt on every draw
	 * and set to null by resetSelection, which disables handle hit tests until the next draw.
	 */
	private Bitmap startHandle;
	private Bitmap endHandle;
	private Rect startHandleRect;
	private Rect endHandleRect;
	/**
	 * True while the handle overlay may be drawn. startSelectMode sets it only when the page has
	 * lines; refreshSelection clears it, and so does a touch-down that misses both handles unless
	 * a word was just picked by tap.
	 */
	private boolean isLongPressed;
	//添加标记区域
	private WordInfo selectStart;
	/**
	 * Current selection ends. The draw routines collapse one onto the other when the end comes
	 * before the start by contentID and offset.
	 */
	private WordInfo selectEnd;
	/**
	 * Parallel lists of stored underline ranges on this page: entry i of startWords and entry i of
	 * endWords bound one range, so both lists must be added to and cleared together.
	 */
	private List<WordInfo> startWords = new ArrayList<>();
	private List<WordInfo> endWords = new ArrayList<>();

	/**
	 * Cached notes for the current file; setBookNotes and findNoteForRange replace the contents,
	 * while an empty result leaves the old contents in place.
	 */
	private List<BookNote> bookNotes = new ArrayList<>();

	/**
	 * MergeLine ordinal chosen by getLineMixedType and read by applySelectionAction.
	 */
	private int mergeType = MergeLine.Normal.ordinal();
	/**
	 * Stored ranges queued for deletion by persistPendingRanges, kept as index-matched start/end
	 * pairs like startWords/endWords.
	 */
	private List<WordInfo> mergeStarts = new ArrayList<>();
	private List<WordInfo> mergeEnds = new ArrayList<>();
	/**
	 * Ranges queued for insertion by saveSelectionNotes when the selection covers existing ranges.
	 */
	private List<WordInfo> selectAreaStarts = new ArrayList<>();
	private List<WordInfo> selectAreaEnds = new ArrayList<>();

	/**
	 * Set when underlines must be redrawn from startWords/endWords, and onDraw consumes it.
	 * refreshSelection also sets it as the signal that applySelectionAction should commit the
	 * selection.
	 */
	private boolean selectionPending;
	/**
	 * Multiplier from layout units to pixels; WordInfo coordinates are scaled by it before hit
	 * tests and drawing.
	 */
	private float density;
	public enum Mode {
		Normal, SelectText, MoveSelectBack, MoveSelectForward
	}

	public enum MergeLine {
		Normal,
		SelectAreaContainsLine, //选区包含已有划线区域
		LineContainsSelectArea, //被一个划线区域包含
		MergeFront, //选区结束点落在已有划线区域内
		MergeBack, //选区起点落在已有划线区域内
		MergeFrontBack, //选区起点和结束点都落在已有划线区域内
	}
	/**
	 * Mode ordinal. Touch-down resets it to Normal, a handle drag sets a move mode and
	 * startSelectMode sets SelectText; onDraw shows the selection overlay only outside Normal.
	 */
	private int selectMode = Mode.Normal.ordinal();
	private boolean isSelectionDragging;
	private BookNoteDao noteDao;
	private Path selectPath = new Path();
	private List<Path> selectPaths = new ArrayList<>();
	private Paint selectPaint;
	private Path tempPath = new Path();
	/**
	 * True after a still tap lands on a stored range. It suppresses the handle overlay and makes
	 * onTouchEvent consume that ACTION_UP instead of passing it to the renderer.
	 */
	private boolean isTapOnSelection;
	private boolean isMoving;
	private int downX;
	private int downY;
	private boolean selectedByTap; // 是否是由于单击选中了一个词
	private boolean isTouchingStartHandle = false;
	private boolean isTouchingEndHandle = false;
	/**
	 * Thumb ordinal of the handle being dragged. Touch-down changes it only when a handle is hit,
	 * so otherwise it keeps the value from the previous gesture.
	 */
	private int activeThumb;
	// 正在操作的手柄：左或右
	public enum Thumb {
		LEFT,RIGHT
	}

	/**
	 * Pixel distance on either axis that a finger must travel from the down point before the
	 * gesture counts as moving.
	 */
	private static final int TOUCH_SLOP = 15;
	/**
	 * Extra pixels added to the right and bottom of each handle's hit rectangle, so the touch
	 * target is larger than the bitmap.
	 */
	private static final int HANDLE_PADDING = 20;

	private SelectPopListener selectListener;
	/**
	 * True when the end handle is dragged upward from the down point; findWordAtPoint uses it to
	 * decide how far below a line the finger may be.
	 */
	private boolean isDraggingUp;
	public BookView(Context context) {
		super(context);
		initViews();
	}

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public BookView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	/**
	 * Forwards scroller updates to the renderer so its page animations keep advancing; with no
	 * renderer attached, nothing happens.
	 */
	@Override
	public void computeScroll() {

		if (pageRenderer != null)
			pageRenderer.computeScroll();
	}

	/**
	 * 初始化标记块
	 */
	private void initViews() {
		// Called by every constructor. It creates the note store for this context, decodes the two
		// handle bitmaps once and reads the density used for all coordinate scaling.
		noteDao = new BookNoteDao(getContext());
		startHandle = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.drawable.select_handle_start);
		endHandle = NBSBitmapFactoryInstrumentation.decodeResource(getContext().getResources(), R.drawable.select_handle_end);
		density = DensityUtil.getDensity(getContext());
	}

	/**
	 * Draw order matters: page content first, then the selection overlay on top, then any pending
	 * underlines. After the underlines are redrawn it posts another invalidate, so a further frame
	 * is drawn once selectionPending has been cleared.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
//		绘制页面渲染器内容
		if (pageRenderer != null) {
			canvas.save();
			pageRenderer.draw(canvas);
			canvas.restore();
		}
//		长按选中且非刚刚点击选中，且选择模式不是普通模式
		if (isLongPressed && !isTapOnSelection && selectMode != Mode.Normal.ordinal()) {
			drawSelection(canvas); // 绘制选中的区域
		}
		if (selectionPending) {
			redrawSelectLines();
			postInvalidate();
		}
	}
	//	根据选择模式绘制选定内容
	private void drawSelection(Canvas canvas) {
		// SelectText paints one box around the chosen word or words, and either move mode paints
		// per-line rectangles. Both handles are drawn in every non-Normal mode, and drawing them
		// also rebuilds the hit rectangles that touch-down tests against.
		if (selectMode == Mode.SelectText.ordinal()) {
			drawSelectionHighlight(canvas); // 选择文本 - 高亮显示
		} else if (selectMode == Mode.MoveSelectBack.ordinal() || selectMode == Mode.MoveSelectForward.ordinal()) {
			drawSelectionRects(canvas); // 移动选中的开始/结束线 - 绘制选择矩形
		}
		drawStartHandle(canvas); // 画开始点
		drawEndHandle(canvas); // 画结束点
	}
	private void drawSelectionRects(Canvas canvas) {
	//	若结束点和开始点都为空则直接返回
		if (selectEnd == null && selectStart == null)
			return;
		selectPath.reset();
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Reader settings mode 0 gets a translucent cyan fill; any other mode uses a different
		// translucent colour.
		if (bookReaderInfo.readerSettings.getMode() == 0) {
			p.setColor(Color.argb(0x64, 0, 255, 255)); // 绘制颜色
		} else {
			p.setColor(Color.argb(0x64, 0x5a, 0x6c, 0x80)); // 绘制颜色
		}
		if (selectEnd != null && selectStart != null) {
//			 如果是选中的词，则开始和结束在一块
//			判断选中起点和结束点顺序，如果结束在开始之前，结束点设为开始点
			if (!selectedByTap)
				if ((selectEnd.contentID < selectStart.contentID)
						|| (selectEnd.contentID == selectStart.contentID && selectEnd.offset <= selectStart.offset)) {
					// Collapsing the end onto the start keeps the end line at or after the start
					// line, so a handle dragged past the other gives a one-word range and the loop
					// below still runs.
					selectEnd = selectStart; // 结束点设为开始点
				}
			LineInfo sline = pageWordInfo.lines[selectStart.lineIndex];
			LineInfo eline = pageWordInfo.lines[selectEnd.lineIndex];
			if (eline.index >= sline.index) { // 如果结束行的索引大于等于开始行索引
//			循环处理每一行
				for (int i = sline.index; i <= eline.index; i++) {
					LineInfo oneLine = pageWordInfo.lines[i];
					// 如果选中的是一行
					if (i == sline.index && sline.index == eline.index) {
							RectF rectf = ScaleRect(selectStart.x, selectStart.y, selectEnd.x + selectEnd.width,
									selectEnd.y + selectEnd.height); // 使用RectF来存储浮点类型的矩形坐标
							selectPath.addRect(rectf, Path.Direction.CCW); // 逆时针方向
					}
					// 如果选中的是第一行
					else if (i == sline.index) {
						RectF rectf = ScaleRect(selectStart.x, selectStart.y, sline.lastWordInfo().x + sline.lastWordInfo().width,
								sline.lastWordInfo().y + sline.lastWordInfo().height); // 使用RectF来存储浮点类型的矩形坐标
						selectPath.addRect(rectf, Path.Direction.CCW); // 逆时针方向
					}
					// 如果选中的是最后一行
					else if (i == eline.index) {
						RectF rectf = ScaleRect(oneLine.firstWordInfo().x,
								oneLine.firstWordInfo().y, selectEnd.x + selectEnd.width, selectEnd.y + selectEnd.height); // 使用RectF来存储浮点类型的矩形坐标
						selectPath.addRect(rectf, Path.Direction.CCW); // 逆时针方向
					}
					// 如果选中的是中间行
					else {
						RectF rectf1 = ScaleRect(oneLine.firstWordInfo().x, oneLine.firstWordInfo().y,
								oneLine.lastWordInfo().x + oneLine.lastWordInfo().width,
								oneLine.lastWordInfo().y + oneLine.lastWordInfo().height); // 使用RectF来存储浮点类型的矩形坐标
						selectPath.addRect(rectf1, Path.Direction.CCW); // 逆时针方向
					}
				} // end for
			} // end if
//			所有行的路径构建完成后，使用画笔 p 将这些路径绘制到画布 canvas 上
			canvas.drawPath(selectPath, p); // 画
		} // end if
	}

	public int getCurrentMode() {
		return selectMode;
	}
//	根据给定的起止词语记录选中区域。

	public void selectRange(WordInfo s, WordInfo e) {
		// Appends one range to startWords/endWords for a stored note. A null end means no word on
		// this page matched the note's end, so the range runs to the page's last word; a null
		// start runs the range from the first word. With both null, the whole page is recorded
		// once, and only if a cached note starts at or before the page's first word and ends at or
		// after its last. Every branch also overwrites selectStart and selectEnd.
		if (pageWordInfo == null || pageWordInfo.getLines().length <= 0)
			return;
		if (s != null && e != null) {
			selectStart = s;
			selectEnd = e;
			startWords.add(selectStart);
			endWords.add(selectEnd);
		} else if (s != null) {
			selectStart = s;
			selectEnd = pageWordInfo.getLines()[pageWordInfo.getLines().length - 1].lastWordInfo();
			startWords.add(selectStart);
			endWords.add(selectEnd);
		} else if (e != null) {
			selectEnd = e;
			selectStart = pageWordInfo.getLines()[0].firstWordInfo();
			startWords.add(selectStart);
			endWords.add(selectEnd);
		} else {
			if (!isNullOrEmpty(bookNotes)) {
				selectStart = pageWordInfo.getLines()[0].firstWordInfo();
				selectEnd = pageWordInfo.getLines()[pageWordInfo.getLines().length - 1].lastWordInfo();
				for (int k = 0; k < bookNotes.size(); k++) {
					BookNote bookNote = bookNotes.get(k);
					// 获取书签的起始内容ID。
					int bcontentID = bookNote.getbContentId();
					// 获取书签的起始偏移
					int boffset = bookNote.getbOffset();
					// 获取书签的结束内容ID。
					int econtentID = bookNote.geteContentId();
					// 获取书签的结束偏移
					int eoffset = bookNote.geteOffset();
					// 判断选中的起点是否在书签的起点之后或相等
					boolean beforeStart = selectStart.contentID > bcontentID
							|| ((selectStart.contentID == bcontentID) && (selectStart.offset >= boffset));
					// 判断选中的终点是否在书签的终点之前或相等
					boolean beforeEnd = selectEnd.contentID < econtentID
							|| ((selectEnd.contentID == econtentID) && (selectEnd.offset <= eoffset));
					if (beforeStart && beforeEnd) {
						startWords.add(selectStart);
						endWords.add(selectEnd);
						return;
					}
				}
			}
		}

	}

	/**
	 * Replaces the cached notes. A null or empty list leaves the previous notes in place rather
	 * than clearing them.
	 */
	public void setBookNotes(List<BookNote> bNotes) {
		if (!isNullOrEmpty(bNotes)) {
			bookNotes.clear();
			bookNotes.addAll(bNotes);
		}
	}
	/**
	 * 获取页面各行首词中最左边的横坐标
	 * */
	private float getLeftmostX() {
		// Returns the smallest x among the first words of all lines, in layout units, and
		// getLineTextWithIndent uses it as the unindented margin. It reads the first entry without
		// checking, so the page needs at least one line.
		WordInfo[] sortedLines = new WordInfo[pageWordInfo.getLines().length];
		for (int i = 0; i < pageWordInfo.getLines().length; i++) {
			sortedLines[i] = pageWordInfo.lines[i].firstWordInfo();
		}

		// 找到最左边的行首词语的横坐标
		float leftmostX = sortedLines[0].x;
		for (int i = 0; i < sortedLines.length; i++) {
			WordInfo line = sortedLines[i];
			if (line.x < leftmostX) {
				leftmostX = line.x;
			}
		}
		return leftmostX;
	}
//	书籍的备注信息加载
	public void loadBookNotes() {
		// Clears the selection and range lists on the calling thread, then queries the notes for
		// this book and file on a new thread. Each note's start and end are looked up on this page
		// with findWord, which gives null when no word has that position, and selectRange turns
		// the pair into a range. setSelectionPending then posts an invalidate so that onDraw
		// redraws the underlines. If the query finds no notes, nothing is rebuilt and no redraw is
		// requested.
		resetSelection();
		new Thread() {
			@Override
			public void run() {
				ArrayList<BookNote> notes = noteDao.getNotesByFile(bookReaderInfo.bookId, pageWordInfo.fileID);
				if (notes != null && !notes.isEmpty()) {
					setBookNotes(notes);
					for (int k = 0; k < notes.size(); k++) {
						BookNote bookNote = notes.get(k);
						if (bookNote != null) {
							long boffset = bookNote.getbOffset();
							long bcontentID = bookNote.getbContentId();
							WordInfo start = findWord(pageWordInfo, boffset, bcontentID);
							long eoffset = bookNote.geteOffset();
							long econtentID = bookNote.geteContentId();
							WordInfo end = findWord(pageWordInfo, eoffset, econtentID);
							selectRange(start, end);
						}
					}
					setSelectionPending(true);
				}
			}
		}.start();

	}
	/**
	 * 根据页面文本信息（PageWordInfo）和位移信息来查找特定的单词（WordInfo）
	 * */
	private WordInfo findWord(PageWordInfo pageWordInfo, long boffset, long bcontentID) {
		// Looks for a word whose offset and contentID both equal the arguments. The break leaves
		// only the word loop, so the scan continues through later lines and a later match replaces
		// an earlier one; the result is null when nothing matches or the layout is null.
		if (pageWordInfo == null)
			return null;
		WordInfo matchedWord = null;
//		遍历页面文本中的所有行。
		for (int i = 0; i < pageWordInfo.getLines().length; i++) {
			LineInfo line = pageWordInfo.lines[i];
//			遍历当前行中的所有单词。
			for (int j = 0; j < line.words.length; j++) {
				WordInfo word = line.words[j];
//				检查单词是否非空，并检查其 offset 和 contentID 是否与给定的 boffset 和 bcontentID 相匹配。
				if (word != null) {
					if (word.offset == boffset && word.contentID == bcontentID) {
						matchedWord = word;
						break;
					}
				}
			}
		}
		return matchedWord;
	}

	/**
	 * 检查给定的点 (x, y) 是否在文本中选定的区域上
	 * */
	private boolean isPointOnSelection(float x, float y) {

		// Uses the strict range test, which also makes the first range that is hit the current
		// selection. Tapping a stored underline therefore selects it before getBookNote looks up
		// its note.
		if (isNullOrEmpty(startWords) || isNullOrEmpty(endWords))
			return false;
		boolean check = false;
		for (int i = 0; i < startWords.size(); i++) {
			check = isPointInRange(x, y, startWords.get(i), endWords.get(i));
			if (check)
				break;
		}
		return check;
	}

	/**
	 * Same loop as isPointOnSelection but with the loose test, which leaves the selection
	 * untouched.
	 */
	private boolean isPointNearSelection(float x, float y) {

		if (isNullOrEmpty(startWords) || isNullOrEmpty(endWords))
			return false;
		boolean check = false;
		for (int i = 0; i < startWords.size(); i++) {
			check = isPointInRangeLoose(x, y, startWords.get(i), endWords.get(i));
			if (check)
				break;
		}
		return check;
	}

	/**
	 * Returns the index of the first stored range whose loose area contains the pixel point, or
	 * -1. getLineMixedType passes the scaled top-left corner of a selection end to learn which
	 * range that end falls in.
	 */
	private int findSelectionIndexAt(float x, float y) {

		if (isNullOrEmpty(startWords) || isNullOrEmpty(endWords))
			return -1;
		int index = -1;
		for (int i = 0; i < startWords.size(); i++) {
			if (isPointInRangeLoose(x, y, startWords.get(i), endWords.get(i))) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Rect.contains takes ints, so the pixel coordinates are truncated first. A null rectangle
	 * means the handles have not been drawn since the last reset.
	 */
	private boolean isOnStartHandle(float x, float y) {
		if (startHandleRect == null)
			return false;
		return startHandleRect.contains((int) x, (int) y);
	}

	private boolean isOnEndHandle(float x, float y) {

		if (endHandleRect == null)
			return false;
		return endHandleRect.contains((int) x, (int) y);
	}

	/**
	 * Hit test in pixels over the area the range occupies. For one line it uses the box from the
	 * start word to the end word. For adjacent lines it uses the start word to its line end, the
	 * end line's start to the end word, and the band from the start word's bottom to the end
	 * word's top. For three or more lines it adds a block over the inner lines. A hit also copies
	 * start and end into the selection.
	 */
	private boolean isPointInRange(float x, float y, WordInfo start, WordInfo end) {
		if (start == null || end == null || pageWordInfo == null || pageWordInfo.getLines().length <= 0)
			return false;
		// 初始化结果标志
		boolean isInRange = false;
//		获取开始和结束单词所在的行信息
		LineInfo sLine = pageWordInfo.lines[start.lineIndex];
		LineInfo eLine = pageWordInfo.lines[end.lineIndex];

//		缩放处理单词和行
		RectF rectStart = ScaleRect(start.x, start.y, sLine.lastWordInfo().x + sLine.lastWordInfo().width,
				sLine.lastWordInfo().y + sLine.lastWordInfo().height);
		RectF rectEnd = ScaleRect(eLine.firstWordInfo().x, eLine.firstWordInfo().y, end.x + end.width, end.y + end.height);
		//		如果开始行和结束行是同一行
		if (eLine.index == sLine.index) {
			RectF rectf = ScaleRect(start.x, start.y, end.x + end.width, end.y + end.height);
			isInRange = rectf.contains(x, y);
			if (isInRange) {
				selectStart = start;
				selectEnd = end;
			}
			return isInRange;
		}
//		如果开始行和结束行相邻
		else if (eLine.index - sLine.index == 1) {
			RectF rectf = ScaleRect(start.x, start.y + start.height, end.x + end.width, end.y);
			isInRange = rectStart.contains(x, y) || rectEnd.contains(x, y) || rectf.contains(x, y);
			if (isInRange) {
				selectStart = start;
				selectEnd = end;
			}
			return isInRange;
		}
//		如果开始行和结束行之间还有其他行
		else if (eLine.index - sLine.index > 1) {
			LineInfo nLine = pageWordInfo.lines[start.lineIndex + 1];
			LineInfo eLine_ = pageWordInfo.lines[end.lineIndex - 1];
			int maxwidth = Math.max(nLine.Width, eLine_.Width);
			// Example with density 2: inner lines whose first words sit at x 10, at y 40 and y 80,
			// with a width of 300, give the pixel block from (20, 80) to (620, 162), since
			// ScaleRect adds one unit to the bottom.
			int top = nLine.firstWordInfo().y;
			int left = Math.max(nLine.firstWordInfo().x, eLine_.firstWordInfo().x);
			int bottom = eLine_.lastWordInfo().y;
			RectF rectf = ScaleRect(left, top, maxwidth + left, bottom);
			isInRange = rectStart.contains(x, y) || rectEnd.contains(x, y) || rectf.contains(x, y);
			if (isInRange) {
				selectStart = start;
				selectEnd = end;
			}
			return isInRange;
		}
		return isInRange;
	}

	/**
	 * Looser hit test for deciding whether a point falls in a stored range, with no side effects.
	 * For adjacent lines it tests only the two partial line rectangles, without the band between
	 * them. For three or more lines, the inner block runs from the first word of the line after
	 * the start to the bottom of the last word of the line before the end.
	 */
	private boolean isPointInRangeLoose(float x, float y, WordInfo start, WordInfo end) {
		if (start == null || end == null || pageWordInfo == null || pageWordInfo.getLines().length <= 0)
			return false;
		boolean isInRange = false;
		LineInfo sLine = pageWordInfo.lines[start.lineIndex];
		LineInfo eLine = pageWordInfo.lines[end.lineIndex];
		RectF rectStart = ScaleRect(start.x, start.y, sLine.lastWordInfo().x + sLine.lastWordInfo().width,
				sLine.lastWordInfo().y + sLine.lastWordInfo().height);
		RectF rectEnd = ScaleRect(eLine.firstWordInfo().x, eLine.firstWordInfo().y, end.x + end.width, end.y + end.height);
		if (eLine.index == sLine.index) {
			RectF rectf = ScaleRect(start.x, start.y, end.x + end.width, end.y + end.height);
			if (rectf.contains(x, y)) {
				return true;
			}
		} else if (eLine.index - sLine.index == 1) {
			if (rectStart.contains(x, y) || rectEnd.contains(x, y)) {
				return true;
			}
		} else if (eLine.index - sLine.index > 1) {
			LineInfo nLine = pageWordInfo.lines[start.lineIndex + 1];
			LineInfo eLine_ = pageWordInfo.lines[end.lineIndex - 1];
			RectF rectf = ScaleRect(nLine.firstWordInfo().x, nLine.firstWordInfo().y,
					eLine_.lastWordInfo().x + eLine_.lastWordInfo().width,
					eLine_.lastWordInfo().y + eLine_.lastWordInfo().height);
			if (rectStart.contains(x, y) || rectEnd.contains(x, y) || rectf.contains(x, y)) {
				return true;
			}
		}
		return isInRange;
	}
	/**
	 *开始选择计算第一行的点，为了显示气泡菜单，起始时
	 * */
	public int[] getFirstLinePoint() {
		// Pixel anchor for a popup above the selection: x is the centre of the first line's
		// selected part and y is the top of the start word. Example with density 2 and a one-line
		// selection from x 10 whose end word ends at x 60, at y 30: the rect spans 20 to 120, so
		// the point is (70, 60). Like the draw routines, it first collapses a reversed end onto
		// the start.
		int[] point = new int[2];
		if (!selectedByTap)
			if ((selectEnd.contentID < selectStart.contentID)
					|| (selectEnd.contentID == selectStart.contentID && (selectEnd.offset <= selectStart.offset))) {
				selectEnd = selectStart;
			}
		LineInfo sline = pageWordInfo.lines[selectStart.lineIndex];
		RectF rect;
		if (selectStart.lineIndex != selectEnd.lineIndex) {
			rect = ScaleRect(selectStart.x, selectStart.y, sline.lastWordInfo().x + sline.lastWordInfo().width,
					sline.lastWordInfo().y + sline.lastWordInfo().height);
		} else {
			rect = ScaleRect(selectStart.x, selectStart.y, selectEnd.x + selectEnd.width, selectEnd.y + selectEnd.height);
		}
		point[0] = (int) ((rect.right - rect.left) / 2.0f + rect.left);
		point[1] = (int) (selectStart.y * density);
		return point;
	}
	/**
	 * Line indexes of both selection ends; both ends must be set.
	 */
	public int[] getFirstLastLineIndex() {
		return new int[] { selectStart.lineIndex, selectEnd.lineIndex };
	}
	/**
	 *开始计算中间行的点，为了显示气泡菜单，其概念算法同getFirstLinePoint
	 * */
	public int[] getCenterLinePoint() {
		int[] point = new int[2];
		int idx = (selectEnd.lineIndex - selectStart.lineIndex) / 2 + selectStart.lineIndex - 1;
		LineInfo sline = pageWordInfo.lines[idx];
		WordInfo first = sline.firstWordInfo();
		WordInfo last = sline.lastWordInfo();
		RectF rect = ScaleRect(first.x, first.y, last.x + last.width, last.y + last.height);
		point[0] = (int) ((rect.right - rect.left) / 2.0f + rect.left);
		point[1] = (int) (sline.y * density);
		return point;
	}
	/**
	 * 计算最后一行点为了显示气泡菜单，其概念算法同getFirstLinePoint
	 * */
	public int[] getLastLinePoint() {
		// Anchor below the selection: x centres the end line's selected part and y is the end
		// word's bottom in pixels plus 30. With no end word, the result stays (0, 0).
		int[] point = new int[2];
		if (selectEnd != null) {
			LineInfo eline = pageWordInfo.lines[selectEnd.lineIndex];
			RectF rect;
			if (selectStart.lineIndex != selectEnd.lineIndex) {
				WordInfo first = eline.firstWordInfo();
				rect = ScaleRect(first.x, first.y, selectEnd.x + selectEnd.width, selectEnd.y + selectEnd.height);
			} else {
				rect = ScaleRect(selectStart.x, selectStart.y, selectEnd.x + selectEnd.width, selectEnd.y + selectEnd.height);
			}
			point[0] = (int) ((rect.right - rect.left) / 2.0f + rect.left);
			point[1] = (int) ((selectEnd.y + selectEnd.height) * density) + 30;
		}
		return point;
	}

	/**缩放矩形
	 *
	 */
	private RectF ScaleRect(int x, int y, int right, int bottom) {
		// Converts a layout rectangle to pixels after adding one unit to the bottom. Example with
		// density 3: (10, 20, 30, 40) becomes (30, 60, 90, 123).
		return new RectF(x * density, y * density, right * density, (bottom + 1) * density);
	}
	/**缩放后生成位于文字下方、高度为2的划线矩形
	 *
	 */
	private RectF ScaleRectBelow(int x, int y, int right, int bottom) {
		// Produces a 2-pixel strip whose top is the lower of the two scaled y values; callers pass
		// word bottoms, so the strip sits under the text. Example with density 2, y 50 and bottom
		// 48: the top is max(100, 96) = 100 and the strip spans 100 to 102.
		float yy = Math.max(y * density, bottom * density);
		return new RectF(x * density, yy, right * density, yy + 2);
	}
	public boolean getIsLongPressState() {
		return isLongPressed;
	}

	/**
	 * Connects the renderer to this view and passes the current size and page manager. A page
	 * manager set after this call is not forwarded, while a later size change is forwarded by
	 * setDisplaySize.
	 */
	public void setPageMode(PageMode2 pageMode) {
		this.pageRenderer = pageMode;
		pageRenderer.attachView(this);
		pageRenderer.setViewSize(viewWidth, viewHeight);
		pageRenderer.setPageManager(pageLoader);
	}

	public void setDisplaySize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
		if (pageRenderer != null)
			pageRenderer.setViewSize(viewWidth, viewHeight);
	}

	public void refreshPageLoader() {
		pageLoader.refresh();
	}

	/**
	 * Enters text-selection display. Handles become visible only if the page has lines, and
	 * clearing selectionPending drops any queued underline redraw.
	 */
	public void startSelectMode() {

		isLongPressed = (pageWordInfo != null && pageWordInfo.getLines().length > 0);
		selectMode = Mode.SelectText.ordinal();
		selectionPending = false;
		postInvalidate();

	}

	/**
	 * The page word layout is read once here, so hit tests and text extraction use the page that
	 * is current at this call.
	 */
	public void setBookReaderInfo(BookReaderInfo bookReaderInfo) {
		this.bookReaderInfo = bookReaderInfo;
		pageWordInfo = this.bookReaderInfo.pageProvider.getBookPageInfo().getPageInfo().getPageWordsInfo();
	}

	private DynamicImageView zoomView;

	public void setZoomView(DynamicImageView view) {
		zoomView = view;
	}

	/**
	 * Picks the word exactly under a pixel point and shows it as a tapped selection. selectedByTap
	 * stops the draw routines from reordering the ends and keeps the next touch-down from hiding
	 * the handles; a point between words does nothing.
	 */
	public void selectWordAt(int x, int y) {
		WordInfo word = findWordAtPointExact(x, y);
		if (word != null) {
			selectedByTap = true;
			selectStart = word;
			selectEnd = word;
			startSelectMode();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}
	/**
	 * Routes touches among handle dragging, taps on stored underlines and page turning. On down
	 * the mode returns to Normal and handles are hit-tested against the rectangles from the last
	 * draw. A move past TOUCH_SLOP either moves a selection end or counts as page dragging. On up,
	 * a still tap on a stored range opens the popup with show true, and the end of a handle drag
	 * opens it with show false.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
//				触摸事件开始时记录触摸位置
				touchX = event.getX();
				touchY = event.getY();
				lastTouchX = touchX;
				lastTouchY = touchY;
				isMoving = false;
				isTapOnSelection = false;
				isSelectionDragging = false;
				downX = (int) event.getX();
				isDraggingUp = false;
				downY = (int) event.getY();
				selectMode = Mode.Normal.ordinal(); // 设置选择模式为普通模式
//				检查触摸位置是否靠近选择的起始或结束点
				isTouchingStartHandle = isOnStartHandle(downX, downY);
				isTouchingEndHandle = isOnEndHandle(downX, downY);
				if (isTouchingStartHandle) {
					activeThumb = Thumb.LEFT.ordinal();
				} else if (isTouchingEndHandle) {
					activeThumb = Thumb.RIGHT.ordinal();
				}
				// Unless a word was just tapped, touching anywhere other than a handle ends the
				// long-press state, which hides the handles.
				if (!selectedByTap)
					isLongPressed = isTouchingStartHandle || isTouchingEndHandle;
				break;

			case MotionEvent.ACTION_MOVE:
//				移动的距离足够大，才认为是有效的移动
				float x = event.getX();
				float y = event.getY();
				isMoving = (Math.abs(x - downX) > TOUCH_SLOP || Math.abs(y - downY) > TOUCH_SLOP);
				// A move that did not start on a handle is page dragging; the final return passes
				// it to the renderer.
				if (isMoving && (!isTouchingStartHandle && !isTouchingEndHandle)) {
					isSelectionDragging = true;
				} else {
					isSelectionDragging = false;
					// With the first branch ruled out, this holds only when the finger has moved
					// past the slop while touching a handle.
					if ((isTouchingEndHandle || isTouchingStartHandle) && isMoving || isMoving) {
						if (startHandleRect != null && endHandleRect != null) {
							float minSelectWidth = Math.max(selectStart.width * density, selectEnd.width * density);
							RectF selectRect = ScaleRect(selectStart.x, selectStart.y, selectEnd.x + selectEnd.width,
									selectEnd.y + selectEnd.height);
							int selectWidth = (int) (selectRect.right - selectRect.left);
							// 起点手柄越过终点或终点手柄越过起点时，切换当前操作的手柄
							if (activeThumb == Thumb.LEFT.ordinal()) {
								if (startHandleRect.top + startHandle.getHeight() >= selectEnd.y * density) {
									activeThumb = Thumb.RIGHT.ordinal();
									if (startHandleRect.top + startHandle.getHeight() == selectEnd.y * density
											&& selectWidth <= minSelectWidth) {
										if (x - downX > 0) {
											activeThumb = Thumb.RIGHT.ordinal();
										} else {
											activeThumb = Thumb.LEFT.ordinal();
										}
									} else if (startHandleRect.top + startHandle.getHeight() == selectEnd.y * density
											&& selectWidth > minSelectWidth) {
										activeThumb = Thumb.LEFT.ordinal();
									}
								}
							} else if (activeThumb == Thumb.RIGHT.ordinal()) {
								// Mirror test for the end handle: its top equals the end word's
								// bottom and is compared with the start word's bottom, so equality
								// again means both ends are on one line.
								if (endHandleRect.top <= (selectStart.y + selectStart.height) * density) {
									activeThumb = Thumb.LEFT.ordinal();
									if (endHandleRect.top == (selectStart.y + selectStart.height) * density
											&& selectWidth <= minSelectWidth) {
										if (x - downX < 0) {
											activeThumb = Thumb.LEFT.ordinal();
										} else {
											activeThumb = Thumb.RIGHT.ordinal();
										}
									} else if (endHandleRect.top == (selectStart.y + selectStart.height) * density
											&& selectWidth > minSelectWidth) {
										activeThumb = Thumb.RIGHT.ordinal();
									}

								}
							}
						}
//						判断激活控制点到哪个位置
						if (activeThumb == Thumb.LEFT.ordinal()) { // 如果移动的是开始线
							selectMode = Mode.MoveSelectForward.ordinal();
							// findWordAtPoint returns null when no line accepts the point, and the
							// previous start is then kept.
							WordInfo point = findWordAtPoint(x, y);
							if (point != null) {
								selectStart = point;
							}
						} else if (activeThumb == Thumb.RIGHT.ordinal()) { // 如果移动的是结束线
							selectMode = Mode.MoveSelectBack.ordinal(); // 设置选择模式为移动结束点
							isDraggingUp = (y - downY) <= 0; // 判断是否向上拖动
							WordInfo point = findWordAtPoint(x, y);
							if (point != null) {
								selectEnd = point;
							}
						}
						invalidate(); // 重绘
					} // end else
				}

				break;

			case MotionEvent.ACTION_UP:
				x = event.getX();
				y = event.getY();
//				处理非手柄选择的触摸
				if (selectMode == Mode.Normal.ordinal() && !selectedByTap) {
					if (!isMoving) { //未移动，视为点击
						// A hit here also replaces selectStart and selectEnd with the tapped
						// range, so getBookNote can find its note.
						isTapOnSelection = isPointOnSelection(x, y);
						if (isTapOnSelection) {
							if (selectListener != null && selectStart != null && selectEnd != null) {
								selectListener.onShowPop(event, true, getBookNote());
							}
						}
						selectedByTap = false;
					}

				} else {
					// Reached after a handle drag or a tapped word; the popup opens only once the
					// handles have been drawn.
					if (selectListener != null && endHandleRect != null && startHandleRect != null) {
						selectListener.onShowPop(event, false, getBookNote());
					}
					selectedByTap = false;
				}
				invalidate();
				break;
		}
		// Touches go to the renderer while the page is being dragged or when no selection state is
		// active; otherwise the view consumes them so the page does not turn during selection.
		if ((isMoving && isSelectionDragging) || (!isLongPressed && !isTapOnSelection && !isTouchingStartHandle
				&& !isTouchingEndHandle)) {
			return pageRenderer.handleTouch(event);
		} else
			return true;
	}

	private boolean isMovedBeyondSlop(float x, float y) {
		return Math.abs(x - downX) > TOUCH_SLOP || Math.abs(y - downY) > TOUCH_SLOP;
	}

	/**
	 * Copies the view's drawing cache into a new bitmap so the result stays valid after the cache
	 * is turned off. It returns null when no cache bitmap is available.
	 */
	public static Bitmap captureViewBitmap(View view) {
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap viewbmp = view.getDrawingCache();
		if (viewbmp != null) {
			Bitmap bp = Bitmap.createBitmap(viewbmp);
			view.setDrawingCacheEnabled(false);
			return bp;
		} else {
			return null;
		}
	}
	private boolean isNullOrEmpty(Collection c) {
		return c == null || c.isEmpty();
	}
	/**
	 *完成选择后、取消重新选中时对其复位
	 * */
	public void resetSelection() {
		// Clears the selection, both range lists, the merge queues and the handle rectangles, and
		// returns selectMode and mergeType to Normal. Underline paths built so far are dropped as
		// well, while the bookNotes cache is kept.
		selectStart = null;
		selectEnd = null;
		tempPath.reset();
		startWords.clear();
		endWords.clear();
		clearMergeLists();

		selectPaths.clear();
		isSelectionDragging = false;
		endHandleRect = null;
		startHandleRect = null;
		selectMode = Mode.Normal.ordinal();
		mergeType = MergeLine.Normal.ordinal();

	}

	public void setOnSelectTextChangeListener(SelectPopListener listener) {
		selectListener = listener;
	}
	/**绘制所选文本的背景高亮部分
	 * @param canvas 绘制区域*/
	public void drawSelectionHighlight(Canvas canvas) {
		// Fills one box from the start word's top-left corner to the end word's bottom-right
		// corner. For a multi-line range this box spans every line between those corners.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.argb(0x5e, 0x0, 0xff, 0xff));
		if (selectStart != null && selectEnd != null) {
			RectF rectf = ScaleRect(selectStart.x, selectStart.y, selectEnd.x + selectEnd.width,
					selectEnd.y + selectEnd.height);
			canvas.drawRect(rectf, p);
		}
	}
	/**绘制开始选择点
	 * @param canvas 绘制区域*/
	public void drawStartHandle(Canvas canvas) {
		// Places the bitmap with its bottom-right corner on the start word's top-left. Example
		// with density 2, a start word at (50, 100) and a 40x40 bitmap: left is 60 and top is 160,
		// and the 20-pixel padding extends the hit rectangle to 120 and 220. A reversed range
		// first collapses the start onto the end.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (!selectedByTap)
			if ((selectStart.contentID > selectEnd.contentID)
					|| (selectEnd.contentID == selectStart.contentID && selectEnd.offset <= selectStart.offset)) {
				selectStart = selectEnd;
			}
		startHandleRect = new Rect();
		startHandleRect.left = (int) (selectStart.x * density - startHandle.getWidth());
		startHandleRect.top = (int) (selectStart.y * density - startHandle.getHeight());
		startHandleRect.bottom = (startHandleRect.top + startHandle.getHeight() + HANDLE_PADDING);
		startHandleRect.right = (startHandleRect.left + startHandle.getWidth() + HANDLE_PADDING);
		canvas.drawBitmap(startHandle, startHandleRect.left, startHandleRect.top, p);
	}
	/**绘制结束选中点
	 * @param canvas 绘制区域*/
	public void drawEndHandle(Canvas canvas) {
		// The end handle hangs from the end word's bottom-right corner, with the same 20-pixel
		// padding added to the right and bottom of its hit rectangle.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (!selectedByTap)
			if ((selectEnd.contentID < selectStart.contentID)
					|| (selectEnd.contentID == selectStart.contentID && selectEnd.offset <= selectStart.offset)) {
				selectEnd = selectStart;
			}
		endHandleRect = new Rect();
		endHandleRect.left = (int) ((selectEnd.x + selectEnd.width) * density);
		endHandleRect.top = (int) ((selectEnd.y + selectEnd.height) * density);
		endHandleRect.bottom = (endHandleRect.top + endHandle.getHeight() + HANDLE_PADDING);
		endHandleRect.right = (endHandleRect.left + endHandle.getWidth() + HANDLE_PADDING);
		canvas.drawBitmap(endHandle, endHandleRect.left, endHandleRect.top, p);
	}
	/**在startWord到endWord之间绘制划线*/
	public void drawSelectLines(WordInfo startWord, WordInfo endWord) {
		// Builds one underline strip per line from startWord to endWord and passes each line's
		// path, with selectPaint, to the current page's drawSelectLine callback. The single-line
		// case is tested first, so the later last-line and first-line tests see only multi-line
		// ranges. Each path is also appended to selectPaths.
		Path path = new Path();
		if (startWord != null && endWord != null) {
			LineInfo sLine = pageWordInfo.lines[startWord.lineIndex];
			LineInfo eLine = pageWordInfo.lines[endWord.lineIndex];
			if (sLine != null && eLine != null) {
				for (int i = sLine.index; i <= eLine.index; i++) {
					path.reset();
					WordInfo endwi = pageWordInfo.lines[i].lastWordInfo();
					WordInfo startwi = pageWordInfo.lines[i].firstWordInfo();
					if (i == sLine.index && sLine.index == eLine.index) {
						RectF rectf = ScaleRectBelow(startWord.x, startWord.y + startWord.height, endWord.x + endWord.width,
								endWord.y + endWord.height);
						path.addRect(rectf, Path.Direction.CCW);
					}
					// 如果选中的是最后一行
					else if (i == eLine.index) {
						RectF rectf = ScaleRectBelow(startwi.x, startwi.y + startwi.height,
								endWord.x + endWord.width, endWord.y + endWord.height); // 使用RectF来存储浮点类型的矩形坐标
						path.addRect(rectf, Path.Direction.CCW); // 逆时针方向
					}
					// 如果选中的是第一行
					else if (i == sLine.index) {
						RectF rectf = ScaleRectBelow(startWord.x, startWord.y + startWord.height,
								endwi.x + endwi.width, endwi.y + endwi.height); // 使用RectF来存储浮点类型的矩形坐标
						path.addRect(rectf, Path.Direction.CCW); // 逆时针方向
					}
					// 如果选中的是中间行
					else {
						RectF rectf1 = ScaleRectBelow(startwi.x, startwi.y + startwi.height, endwi.x + endwi.width,
								endwi.y + endwi.height); // 使用RectF来存储浮点类型的矩形坐标
						path.addRect(rectf1, Path.Direction.CCW); // 逆时针方向
					}
					selectPaths.add(path);
					pageRenderer.currentPage.callbacks.drawSelectLine(selectPaint, path);
				}

			}
		}
	}
	/**重新划线*/
	public void redrawSelectLines() {
		// Draws every stored range in index order, then clears selectionPending.
		if (startWords == null || startWords.isEmpty())
			return;
		for (int i = 0; i < startWords.size(); i++) {
			drawSelectLines(startWords.get(i), endWords.get(i));
		}
		selectionPending=false;
	}
	/**
	 * Default underline paint: anti-aliased, dithered, with a 1-pixel stroke, in red.
	 */
	private Paint createSelectPaint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setStrokeWidth(1.0f);
		p.setDither(true);
		p.setColor(Color.RED);
		return p;
	}

	/**
	 * Creates the paint on first use, so a colour can be set before any reset.
	 */
	public void setSelectColor(int color) {
		if (selectPaint == null)
			selectPaint = createSelectPaint();
		selectPaint.setColor(color);
	}

	/**
	 * Replaces the paint with a fresh red one, discarding any colour chosen through
	 * setSelectColor.
	 */
	public void resetSelectColor() {
		selectPaint = createSelectPaint();
	}
	/**
	 * Classifies the selection against the stored ranges and returns a label for the caller to
	 * parse. "-1" means no index, "a|b" names the ranges holding the start and the end, and "a|1"
	 * names the single range holding one end. Example: with two ranges, a start inside range 0 and
	 * an end inside range 1 give MergeFrontBack and "0|1". With no stored ranges it returns "-1"
	 * and mergeType keeps its previous value.
	 */
	private String getLineMixedType() {
		String minewLabelIndex = "-1";
		if (isNullOrEmpty(startWords) && isNullOrEmpty(endWords)) {
			return minewLabelIndex;
		}
		clearMergeLists();
		// The selection covers a whole range and neither end lands inside one, so every covered
		// range is queued for deletion and the selection itself is queued for insertion.
		if (findContainingLineIndex() != -1) {
			collectContainedRanges();
			selectAreaStarts.add(selectStart);
			selectAreaEnds.add(selectEnd);
			mergeType = MergeLine.SelectAreaContainsLine.ordinal();
		} else {
			// The selection is not inside one shared range. Covered ranges are queued, and each
			// end is located by a loose hit on the end word's scaled top-left corner.
			if (!isSelectionWithinLines()) {
				collectContainedRanges();
//				查找开始点位置
				int idx1 = findSelectionIndexAt(selectStart.x * density, selectStart.y * density);
				int idx2 = findSelectionIndexAt(selectEnd.x * density, selectEnd.y * density);
				if (idx1 != -1 && idx2 != -1) {
					mergeType = MergeLine.MergeFrontBack.ordinal();
					minewLabelIndex = idx1 + "|" + idx2;
				} else if (idx1 != -1) {
					mergeType = MergeLine.MergeBack.ordinal();
					minewLabelIndex = idx1 + "|1";
				} else if (idx2 != -1) {
					minewLabelIndex = idx2 + "|1";
					mergeType = MergeLine.MergeFront.ordinal();
				} else {
					mergeType = MergeLine.Normal.ordinal();
				}
			} else {
				// The selection lies inside a stored range, and applySelectionAction discards it
				// without saving.
				mergeType = MergeLine.LineContainsSelectArea.ordinal();
			}
		}
		return minewLabelIndex;
	}

	/**
	 * Reloads the note cache from the store on the calling thread, then returns the first note
	 * whose start matches the start of range labelIndex or whose end matches its end, or null.
	 * labelIndex must be a valid index into startWords and endWords.
	 */
	private BookNote findNoteForRange(int labelIndex) {
		ArrayList<BookNote> bookNotes1 = noteDao.getNotesByFile(bookReaderInfo.bookId,pageWordInfo.fileID);
		if (!isNullOrEmpty(bookNotes1)) {
			bookNotes.clear();
			bookNotes.addAll(bookNotes1);
		}
		BookNote note = null;
		WordInfo sWord = startWords.get(labelIndex);
		WordInfo eWord = endWords.get(labelIndex);
		for (int k = 0; k < bookNotes.size(); k++) {
			BookNote bookNote = bookNotes.get(k);
			if (isAtNoteStart(sWord, bookNote) || isAtNoteEnd(eWord, bookNote)) {
				note = bookNote;
				break;
			}
		}
		return note;
	}
	/**
	 * Returns the first cached note that begins at selectStart, ends at selectEnd or encloses the
	 * whole selection by position. It returns null when no notes are cached or neither selection
	 * end is set.
	 */
	private BookNote getBookNote() {
		BookNote bookNote = null;
		if (isNullOrEmpty(bookNotes) || (selectStart == null && selectEnd == null)) {
			return bookNote;
		}
		for (int k = 0; k < bookNotes.size(); k++) {
			BookNote bookNote1 = bookNotes.get(k);
			int bcontentID = bookNote1.getbContentId();
			int boffset = bookNote1.getbOffset();
			int econtentID = bookNote1.geteContentId();
			int eoffset = bookNote1.geteOffset();
//			判断选中的起点是否在书签的起点之后或相等
			boolean beforeStart = selectStart.contentID > bcontentID
					|| ((selectStart.contentID == bcontentID) && (selectStart.offset >= boffset));
//			判断选中的终点是否在书签的终点之前或相等
			boolean beforeEnd = selectEnd.contentID < econtentID
					|| ((selectEnd.contentID == econtentID) && (selectEnd.offset <= eoffset));
			if (isAtNoteStart(selectStart, bookNote1) || isAtNoteEnd(selectEnd, bookNote1) || (beforeStart && beforeEnd)) {
				bookNote = bookNote1;
				break;
			}
		}
		return bookNote;
	}

	/**
	 * Queues for deletion every stored range that lies fully inside the selection: the selection
	 * starts at or before the range start and ends at or after the range end.
	 */
	private void collectContainedRanges() {
//		找出所有被当前选区完全包含的区间对
		for (int i = 0; i < startWords.size(); i++) {
			WordInfo s = startWords.get(i);
			WordInfo e = endWords.get(i);
			boolean beforeStart = isAtOrBefore(selectStart, s);
//			检查选区结束点是否在区间结束点之后或相等
			boolean afterEnd = isAtOrAfterOther(selectEnd, e);
			if (beforeStart && afterEnd) {
				mergeStarts.add(s);
				mergeEnds.add(e);
			}
		}
	}

	/**
	 * Clears both queues before each classification, so pairs from an earlier commit do not carry
	 * over.
	 */
	private void clearMergeLists() {
		mergeStarts.clear();
		mergeEnds.clear();
		selectAreaEnds.clear();
		selectAreaStarts.clear();
	}

	/**
	 * True when the selection sits inside a stored range by position and both end words also hit
	 * some range under the loose test. The loop stops at the first range that contains the
	 * selection; if none does, the flags hold the result for the last range.
	 */
	private boolean isSelectionWithinLines() {
		boolean scontain = false;
		boolean econtain = false;
		for (int i = 0; i < startWords.size(); i++) {
			WordInfo s = startWords.get(i);
			WordInfo e = endWords.get(i);
//			判断选中的起点是否在区间起点之后或相等
			boolean beforeStart = selectStart.contentID > s.contentID
					|| ((selectStart.contentID == s.contentID) && (selectStart.offset >= s.offset));
//			判断选中的终点是否在区间终点之前或相等
			boolean beforeEnd = selectEnd.contentID < e.contentID
					|| ((selectEnd.contentID == e.contentID) && (selectEnd.offset <= e.offset));
			scontain = beforeStart;
			econtain = beforeEnd;
			if (scontain && econtain) {
				break;
			}
		}
		// Position alone is not enough: both end words must also lie in a range's drawn area,
		// checked at their scaled top-left corners.
		boolean scontain_ = isPointNearSelection(selectStart.x * density, selectStart.y * density);
		boolean econtain_ = isPointNearSelection(selectEnd.x * density, selectEnd.y * density);
		return scontain_ && econtain_ && scontain && econtain;
	}

	/**
	 * Text from the selection start up to range startWordsindex, collected line by line from the
	 * start line to that range's start line; it becomes the prefix of a merged note.
	 */
	public String getStartRangeText(int startWordsindex) {
		StringBuilder sb = new StringBuilder();
		if (selectStart != null && selectEnd != null) {
			LineInfo firstLine = pageWordInfo.lines[selectStart.lineIndex];
			LineInfo lastLine = pageWordInfo.lines[startWords.get(startWordsindex).lineIndex];
			if (firstLine != null && lastLine != null) {
				for (int i = firstLine.index; i <= lastLine.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineTextUntil(lastLine, true, true, startWords.get(startWordsindex)));
					} else if (i == lastLine.index) {
						// On the closing line of a multi-line span, words are cut strictly before
						// selectEnd; the range start acts as the cut only when the span is a
						// single line.
						sb.append(getLineTextUntil(lastLine, false, true, startWords.get(startWordsindex)));
					} else if (i == firstLine.index) {
						sb.append(getLineSelectedText(firstLine, true, false));
					} else {
						sb.append(getLineSelectedText(line, false, false));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 在给定索引处获取一个范围内的文本。这个函数可以用来获取自定义的文本范围，例如用于在合并选择区域时构建新的注释。
	 */
	public String getEndRangeText(int i) {
		// Collects text from the end of range i through the selection end. A single line keeps the
		// words strictly between them; the first of several lines takes a substring after the
		// range end offset; middle lines are taken whole; and the closing line runs through
		// selectEnd inclusive.
		StringBuilder sb = new StringBuilder();
		if (selectStart != null && selectEnd != null) {
			LineInfo firstLine = pageWordInfo.lines[endWords.get(i).lineIndex];
			LineInfo lastLine = pageWordInfo.lines[selectEnd.lineIndex];
			if (firstLine != null && lastLine != null) {
				for (int k = firstLine.index; k <= lastLine.index; k++) {
					LineInfo line = pageWordInfo.lines[k];
					WordInfo last_ = line.lastWordInfo();
					if (k == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineTextFrom(lastLine, true, true, endWords.get(i)));
					} else if (k == lastLine.index) {
						sb.append(getLineSelectedText(lastLine, false, true));
					} else if (k == firstLine.index) {
						sb.append(firstLine.getLineSubString(endWords.get(i).offset + 1, last_.offset));
					} else {
						sb.append(getLineSelectedText(line, false, false));
					}
				}
			}
		}
		return sb.toString();
	}

//	检查给定的词语（word）的内容ID和偏移量是否与给定的笔记（note）的结束内容ID和偏移量相匹配
	private boolean isAtNoteEnd(WordInfo word, BookNote note) {
		return word.contentID == note.geteContentId() && ((word.offset == note.geteOffset()));
	}
//	检查给定的词语（word）的内容ID和偏移量是否与给定的笔记（note）的起始内容ID和偏移量相匹配
	private boolean isAtNoteStart(WordInfo word, BookNote note) {
		return word.contentID == note.getbContentId() && ((word.offset == note.getbOffset()));
	}
//	检查给定的词语（word）的内容ID和偏移量是否与另一个给定的词语（other）的内容ID和偏移量相等或之前
	private boolean isAtOrBefore(WordInfo word, WordInfo other) {
		return word.contentID < other.contentID || (word.contentID == other.contentID && word.offset <= other.offset);
	}
//	检查给定的词语（word）的内容ID和偏移量是否与另一个给定的词语（other）的内容ID和偏移量相等或在之后
	private boolean isAtOrAfter(WordInfo word, WordInfo other) {
		return word.contentID > other.contentID || (word.contentID == other.contentID && word.offset >= other.offset);
	}
//	检查给定的词语（word）的内容ID和偏移量是否与另一个给定的词语（other）的内容ID和偏移量相等或在之后
	private boolean isAtOrAfterOther(WordInfo word, WordInfo other) {
		return word.contentID > other.contentID || (word.contentID == other.contentID && word.offset >= other.offset);
	}
//	检查给定的词语（word）的内容ID和偏移量是否与另一个给定的词语（other）的内容ID和偏移量相等或更小。
	private boolean isAtOrBeforeOther(WordInfo word, WordInfo other) {
		return word.contentID < other.contentID || (word.contentID == other.contentID && word.offset <= other.offset);
	}

	/**
	 * Strict order by contentID, then offset: (2, 99) comes before (3, 0), and (3, 10) comes
	 * before (3, 12) but not before itself.
	 */
	private boolean isBeforeStrict(WordInfo word, WordInfo other) {
		return word.contentID < other.contentID || (word.contentID == other.contentID && word.offset < other.offset);
	}
//	检查给定的词语（word）的内容ID和偏移量是否在另一个给定的词语（other）之后
	private boolean isAfterStrict(WordInfo word, WordInfo other) {
		return word.contentID > other.contentID || (word.contentID == other.contentID && word.offset > other.offset);
	}

	/**
	 * Concatenates the selected words line by line with no separators. The first and last lines
	 * are cut at selectStart and selectEnd inclusive, and inner lines are taken whole.
	 */
	public String getSelectText() {
		StringBuilder sb = new StringBuilder();
		if (selectStart != null && selectEnd != null) {
			LineInfo firstLine = pageWordInfo.lines[selectStart.lineIndex];
			LineInfo lastLine = pageWordInfo.lines[selectEnd.lineIndex];
			if (firstLine != null && lastLine != null) {
				for (int i = firstLine.index; i <= lastLine.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineSelectedText(lastLine, true, true));
					} else if (i == lastLine.index) {
						sb.append(getLineSelectedText(lastLine, false, true));
					} else if (i == firstLine.index) {
						sb.append(getLineSelectedText(firstLine, true, false));
					} else {
						sb.append(getLineSelectedText(line, false, false));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Same extraction, except that a line whose first word is selected and sits right of the
	 * leftmost line start gets a newline and an ideographic space before it. Example: first words
	 * at x 20, 20 and 40 mark only the third line as a new paragraph.
	 */
	public String getSelectTextMoreLines() {
		StringBuilder sb = new StringBuilder();
//		获取所有行首词语的最左边位置
		float leftx = getLeftmostX();
//		检查是否已选择了开始和结束词语
		if (selectStart != null && selectEnd != null) {
			LineInfo firstLine = pageWordInfo.lines[selectStart.lineIndex];
			LineInfo lastLine = pageWordInfo.lines[selectEnd.lineIndex];
//			检查起始和结束行
			if (firstLine != null && lastLine != null) {
//				获取所有选中的文本内容
				for (int i = firstLine.index; i <= lastLine.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineTextWithIndent(lastLine, true, true, leftx));
					} else if (i == lastLine.index) {
						sb.append(getLineTextWithIndent(lastLine, false, true, leftx));
					} else if (i == firstLine.index) {
						sb.append(getLineTextWithIndent(firstLine, true, false, leftx));
					} else {
						sb.append(getLineTextWithIndent(line, false, false, leftx));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Picks words on one line by position. The flags say whether the line holds the selection
	 * start, the end or both. A line with neither keeps the words not after its last element,
	 * which for words stored in reading order is the whole line.
	 */
	private String getLineSelectedText(LineInfo line, boolean fromStart, boolean toEnd) {
		StringBuilder sb = new StringBuilder();
		if (fromStart && toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrAfter(word, selectStart) && isAtOrBeforeOther(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		} else if (fromStart) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrAfter(word, selectStart)) {
					sb.append(word.toWord());
				}
			}
		} else if (toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrBeforeOther(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		} else {
			WordInfo last = line.words[line.words.length - 1];
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrBeforeOther(word, last)) {
					sb.append(word.toWord());
				}
			}
		}
		return sb.toString();
	}
	/**
	 * Uses the same filters as getLineSelectedText. The indent marker is added only when the
	 * line's first element passes the filter itself, so a selection starting mid-line never opens
	 * a paragraph.
	 */
	private String getLineTextWithIndent(LineInfo line, boolean fromStart, boolean toEnd, float leftx) {
		StringBuilder sb = new StringBuilder();
		if (fromStart && toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrAfter(word, selectStart) && isAtOrBeforeOther(word, selectEnd)) {
					if (i == 0 && word.x > leftx) {
						sb.append("\n\u3000");
					}
					sb.append(word.toWord());
				}
			}
		} else if (fromStart) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrAfter(word, selectStart)) {
					if (i == 0 && word.x > leftx) {
						sb.append("\n\u3000");
					}
					sb.append(word.toWord());
				}
			}
		} else if (toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrBeforeOther(word, selectEnd)) {
					if (i == 0 && word.x > leftx) {
						sb.append("\n\u3000");
					}
					sb.append(word.toWord());
				}
			}
		} else {
			WordInfo last = line.words[line.words.length - 1];
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrBeforeOther(word, last)) {
					if (i == 0 && word.x > leftx) {
						sb.append("\n\u3000");
					}
					sb.append(word.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * With both flags, keeps words from selectStart inclusive up to until exclusive. With toEnd
	 * alone, keeps words strictly before selectEnd and ignores until. Any other combination gives
	 * an empty string.
	 */
	private String getLineTextUntil(LineInfo line, boolean fromStart, boolean toEnd, WordInfo until) {
		StringBuilder sb = new StringBuilder();
		if (fromStart && toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrAfter(word, selectStart) && isBeforeStrict(word, until)) {
					sb.append(word.toWord());
				}
			}
		} else if (toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isBeforeStrict(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * With both flags, keeps words strictly after from and strictly before selectEnd. With
	 * fromStart alone, keeps everything after from. Other combinations give an empty string.
	 */
	private String getLineTextFrom(LineInfo line, boolean fromStart, boolean toEnd, WordInfo from) {
		StringBuilder sb = new StringBuilder();
		if (fromStart && toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAfterStrict(word, from) && isBeforeStrict(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		} else if (fromStart) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAfterStrict(word, from)) {
					sb.append(word.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * The line span comes from s and e, but getLineSelectedText cuts the first and last lines at
	 * selectStart and selectEnd inclusive, so the words kept on those lines follow the current
	 * selection ends.
	 */
	public String getRangeTextLines(WordInfo s, WordInfo e) {
		StringBuilder sb = new StringBuilder();
		if (s != null && e != null) {
			LineInfo firstLine = pageWordInfo.lines[s.lineIndex];
			LineInfo lastLine = pageWordInfo.lines[e.lineIndex];
			if (firstLine != null && lastLine != null) {
				for (int i = firstLine.index; i <= lastLine.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineSelectedText(lastLine, true, true));
					} else if (i == lastLine.index) {
						sb.append(getLineSelectedText(lastLine, false, true));
					} else if (i == firstLine.index) {
						sb.append(getLineSelectedText(firstLine, true, false));
					} else {
						sb.append(getLineSelectedText(line, false, false));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Like getRangeTextLines, but through getLineSelectedTextBack, so the first and last lines
	 * leave out the selection end words themselves; it supplies the text placed between two merged
	 * notes.
	 */
	public String getRangeTextLinesIndented(WordInfo s, WordInfo e) {
		StringBuilder sb = new StringBuilder();
		if (s != null && e != null) {
			LineInfo firstLine = pageWordInfo.lines[s.lineIndex];
			LineInfo lastLine = pageWordInfo.lines[e.lineIndex];
			if (firstLine != null && lastLine != null) {
				for (int i = firstLine.index; i <= lastLine.index; i++) {
					LineInfo line = pageWordInfo.lines[i];
					if (i == firstLine.index && firstLine.index == lastLine.index) {
						sb.append(getLineSelectedTextBack(lastLine, true, true));
					} else if (i == lastLine.index) {
						sb.append(getLineSelectedTextBack(lastLine, false, true));
					} else if (i == firstLine.index) {
						sb.append(getLineSelectedTextBack(firstLine, true, false));
					} else {
						sb.append(getLineSelectedTextBack(line, false, false));
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Strict counterpart of getLineSelectedText: the selection end words are excluded, and lines
	 * holding neither end are taken whole.
	 */
	private String getLineSelectedTextBack(LineInfo line, boolean fromStart, boolean toEnd) {
		StringBuilder sb = new StringBuilder();
		if (fromStart && toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAfterStrict(word, selectStart) && isBeforeStrict(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		} else if (fromStart) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAfterStrict(word, selectStart)) {
					sb.append(word.toWord());
				}
			}
		} else if (toEnd) {
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isBeforeStrict(word, selectEnd)) {
					sb.append(word.toWord());
				}
			}
		} else {
			WordInfo last = line.words[line.words.length - 1];
			for (int i = 0; i < line.words.length; i++) {
				WordInfo word = line.words[i];
				if (isAtOrBeforeOther(word, last)) {
					sb.append(word.toWord());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Commits the current selection. It hides the handles, restores the default red underline
	 * paint and runs applySelectionAction, with selectionPending set as the go signal.
	 */
	public void refreshSelection() {
		selectionPending = true;
		isLongPressed = false;
		selectMode = Mode.Normal.ordinal();
		resetSelectColor();
		applySelectionAction();
	}

	/**
	 * Dispatches on mergeType. Covered ranges are deleted and the selection is saved; overlapping
	 * ranges are merged into one new note spanning both; a selection inside an existing range is
	 * dropped; a plain selection is inserted as a new note. Every saving branch ends with
	 * loadBookNotes, which rebuilds the ranges from the store.
	 */
	private void applySelectionAction() {
		if (pageWordInfo == null)
			return;
		if (selectionPending) {
			int pos = -1;
			String labelIndex = getLineMixedType();
			if (mergeType != MergeLine.Normal.ordinal()) {
				Log.e(TAG, "\u5408\u5e76\u5212\u7ebf\u7c7b\u578b " + labelIndex);
				if (mergeType == MergeLine.SelectAreaContainsLine.ordinal()) {
					persistPendingRanges();
					saveSelectionNotes();
					loadBookNotes();
				} else if (mergeType == MergeLine.MergeFrontBack.ordinal()) {
					// For the label "a|b", a is the range holding the selection start and b the
					// range holding the end. The merged note runs from the first note's start to
					// the second note's end. Its text is the first note, then the text
					// getRangeTextLinesIndented takes from range a's end to range b's start, then
					// the second note. Both old notes are queued for deletion before the merged
					// one is inserted.
					String p = labelIndex.split("\\|")[1];
					pos = Integer.parseInt(p);
					String pos_ = labelIndex.split("\\|")[0];
					String frontRangeText = "";
					BookNote note1 = findNoteForRange(Integer.parseInt(pos_));
					BookNote note2 = findNoteForRange(pos);
					WordInfo sWord1 = endWords.get(Integer.parseInt(pos_));
					WordInfo sWord = startWords.get(pos);
					frontRangeText = getRangeTextLinesIndented(sWord1, sWord);
					BookNote newbnote = new BookNote();
					newbnote.setNote(note1.getNote() + frontRangeText + note2.getNote());
					newbnote.setbOffset(note1.getbOffset());
					newbnote.setbContentId(note1.getbContentId());
					newbnote.seteOffset(note2.geteOffset());
					newbnote.seteContentId(note2.geteContentId());
					newbnote.setFileId(note2.getFileId());
					newbnote.setBookId(note2.getBookId());
					mergeStarts.add(startWordOf(note1));
					mergeEnds.add(endWordOf(note1));
					mergeStarts.add(startWordOf(note2));
					mergeEnds.add(endWordOf(note2));
					persistPendingRanges();
					saveNote(newbnote);
					loadBookNotes();
				} else if (mergeType == MergeLine.MergeFront.ordinal()) {
					// For the label "b|1", the selection end lies in range b. The new note starts
					// at the selection start, ends where that range's note ends, and puts
					// getStartRangeText before the note text.
					String p = labelIndex.split("\\|")[0];
					pos = Integer.parseInt(p);
					String backRangeText = "";
					BookNote note2 = findNoteForRange(pos);
					BookNote newbnote = new BookNote();
					if (note2 != null) {
						backRangeText = getStartRangeText(pos);
						newbnote.setNote(backRangeText + note2.getNote());
						newbnote.setbOffset(selectStart.offset);
						newbnote.setbContentId(selectStart.contentID);
						newbnote.seteOffset(note2.geteOffset());
						newbnote.seteContentId(note2.geteContentId());
						newbnote.setFileId(note2.getFileId());
						newbnote.setBookId(note2.getBookId());
						mergeStarts.add(startWordOf(note2));
						mergeEnds.add(endWordOf(note2));
					}
					persistPendingRanges();
					saveNote(newbnote);
					loadBookNotes();
				} else if (mergeType == MergeLine.MergeBack.ordinal()) {
					// For the label "a|1", the selection start lies in range a. The new note keeps
					// that note's start, ends at the selection end, and appends getEndRangeText to
					// the note text.
					String p = labelIndex.split("\\|")[0];
					pos = Integer.parseInt(p);
					String frontRangeText = "";
					BookNote note1 = findNoteForRange(pos);
					BookNote newbnote = new BookNote();
					if (note1 != null) {
						frontRangeText = getEndRangeText(pos);
						newbnote.setNote(note1.getNote() + frontRangeText);
						newbnote.setbOffset(note1.getbOffset());
						newbnote.setbContentId(note1.getbContentId());
						newbnote.seteOffset(selectEnd.offset);
						newbnote.seteContentId(selectEnd.contentID);
						newbnote.setFileId(note1.getFileId());
						newbnote.setBookId(note1.getBookId());
						mergeStarts.add(startWordOf(note1));
						mergeEnds.add(endWordOf(note1));
					}

					persistPendingRanges();
					saveNote(newbnote);
					loadBookNotes();
				} else if (mergeType == MergeLine.LineContainsSelectArea.ordinal()) {
					// The selection falls within an existing underline, so it is discarded and
					// nothing is saved.
					invalidate();
					selectMode = Mode.Normal.ordinal();
					mergeType = MergeLine.Normal.ordinal();
					selectStart = null;
					selectEnd = null;
				}

			} else {
				// No overlap, so the selection becomes a new note. The range appended here is
				// cleared again at once by loadBookNotes, which rebuilds the lists from the store.
				noteDao.insertNote(buildNote(selectStart, selectEnd));
				startWords.add(selectStart);
				endWords.add(selectEnd);
				loadBookNotes();
			}
		}
	}
	/**
	 * Deletes each queued pair from the store for this book and the current file. The file ID is
	 * read fresh from the page provider rather than from pageWordInfo.
	 */
	private void persistPendingRanges() {
		if (isNullOrEmpty(mergeStarts) && isNullOrEmpty(mergeEnds)) {
			return;
		}
		for (int i = 0; i < mergeStarts.size(); i++) {
			WordInfo s = mergeStarts.get(i);
			WordInfo e = mergeEnds.get(i);
			noteDao.deleteNoteByWords(bookReaderInfo.bookId,
					bookReaderInfo.pageProvider.getBookPageInfo().getPageInfo().getPageWordsInfo().fileID, s, e);
		}
	}
	/**
	 * Builds a position-only word from a note's start, setting just contentID and offset, so it
	 * can be queued for deletion alongside real page words.
	 */
	private WordInfo startWordOf(BookNote note) {
		WordInfo word = new WordInfo();
		word.contentID = note.getbContentId();
		word.offset = note.getbOffset();
		return word;
	}

	private WordInfo endWordOf(BookNote note) {
		WordInfo word = new WordInfo();
		word.offset = note.geteOffset();
		word.contentID = note.geteContentId();
		return word;
	}

	/**
	 * Inserts one note per queued selection pair, built from s and the current selection end, with
	 * its text taken from s to e.
	 */
	private void saveSelectionNotes() {
		if (isNullOrEmpty(selectAreaStarts) && isNullOrEmpty(selectAreaEnds))
			return;
		for (int i = 0; i < selectAreaStarts.size(); i++) {
			WordInfo s = selectAreaStarts.get(i);
			WordInfo e = selectAreaEnds.get(i);
			BookNote bnote = buildNote(s, selectEnd);
			bnote.setNote(getRangeTextLines(s, e));
			noteDao.insertNote(bnote);
		}
	}

	private void saveNote(BookNote note) {
		noteDao.insertNote(note);
	}
	/**
	 * 查找被当前选区包含的划线区间的下标，选区起点或终点落在已有划线内时返回-1
	 * */
	private int findContainingLineIndex() {
		// Returns the index of a stored range the selection fully covers, or -1. It also returns
		// -1 when either selection end falls on an existing range under the loose test, which
		// sends overlap cases to the merge checks.
		if (isNullOrEmpty(startWords) && isNullOrEmpty(endWords)) {
			return -1;
		}
		int index = getPositionInLineList();
		boolean scontain = isPointNearSelection(selectStart.x * density, selectStart.y * density);
		boolean econtain = isPointNearSelection(selectEnd.x * density, selectEnd.y * density);
		return scontain || econtain ? -1 : index;
	}

	/**
	 * Scans the ranges in order for the first one the selection covers. The start test reduces to
	 * selectStart at or before s, and the end test negates "selectEnd before e". Example: the
	 * range (4, 10) to (4, 30) is covered by a selection from (4, 5) to (5, 0) but not by one from
	 * (4, 12) to (5, 0).
	 */
	private int getPositionInLineList() {
		if (isNullOrEmpty(startWords) && isNullOrEmpty(endWords))
			return -1;

		int pos = -1;
		for (int i = 0; i < startWords.size(); i++) {
			WordInfo s = startWords.get(i);
			WordInfo e = endWords.get(i);
			boolean atOrBeforeStart = selectStart.contentID <= s.contentID
					&& (selectStart.contentID < s.contentID
							|| selectStart.contentID == s.contentID && selectStart.offset <= s.offset);
			boolean atOrAfterEnd = !(selectEnd.contentID < e.contentID
					|| selectEnd.contentID <= e.contentID
							&& (selectEnd.contentID != e.contentID || selectEnd.offset < e.offset));
			if (atOrBeforeStart && atOrAfterEnd) {
				pos = i;
				break;
			}
		}
		return pos;
	}


	/**
	 * Creates a red note of type 0 between s and e for the current book and file, with its text
	 * from getRangeTextLines.
	 */
	private BookNote buildNote(WordInfo s, WordInfo e) {
		BookNote bnote = new BookNote();
		bnote.setType(0);
		bnote.setColor(Color.RED);
		bnote.setNote(getRangeTextLines(s, e));
		bnote.setbOffset(s.offset);
		bnote.setbContentId(s.contentID);
		bnote.seteOffset(e.offset);
		bnote.seteContentId(e.contentID);
		bnote.setFileId(pageWordInfo.fileID);
		bnote.setBookId(bookReaderInfo.bookId);
		return bnote;
	}

	/**
	 * Besides storing the flag, it returns the mode to Normal, which hides the handle overlay. It
	 * uses postInvalidate, so loadBookNotes can call it from its background thread.
	 */
	public void setSelectionPending(boolean selectionPending) {
		this.selectionPending = selectionPending;
		selectMode = Mode.Normal.ordinal();
		postInvalidate();
	}

	public void setBookPageLoader(PageManager pageLoader) {
		this.pageLoader = pageLoader;
	}

	/**
	 * Finds the word under a dragged handle from a pixel point. A line is skipped while the point
	 * lies below its words. For the end handle dragged downward, the allowance grows by the handle
	 * height plus 10, because the finger sits under the hanging handle. In the first line that is
	 * not skipped, a point inside a word returns that word; a point at or right of the last word's
	 * left edge snaps to the last word; and one at or left of the first word's left edge snaps to
	 * the first.
	 */
	private WordInfo findWordAtPoint(float px, float py) {
		for (LineInfo l : pageWordInfo.lines) {
			for (WordInfo w : l.words) {
				// Example with density 2: lines at y 10 and y 40 with height 20 have bottoms at 60
				// and 120 pixels, so a point at py 80 is past the first line and is matched on the
				// second.
				float minx = w.x * density;
				float maxx = w.width * density + minx;
				float maxY = w.y * density + w.height * density;
				// 触摸点低于当前行时继续查找下一行
				if (activeThumb == Thumb.RIGHT.ordinal()) {
					if (isDraggingUp) {
						if (py > maxY) {
							Log.e("BookView Right", "downY= " + py + " y1 =" + maxY);
							break;
						}
					} else if (py > endHandle.getHeight() + maxY + 10.0F) {
						Log.e("BookView Right2", "downY= " + py + " y1 + height= " + maxY + endHandle.getHeight() + "10");
						break;
					}
				} else if (py > maxY) {
					Log.e("BookView Left", "downY= " + py + " y1 =" + maxY);
					break;
				}
				float maxxend = l.lastWordInfo().x * density;
				float maxxstart = l.firstWordInfo().x * density;
				if (px >= minx && px <= maxx) {
					return w;
				}
				if (px >= maxxend) {
					return l.lastWordInfo();
				}
				if (px <= maxxstart) {
					return l.firstWordInfo();
				}
			}
		}
		return null;
	}

	/**
	 * Returns a word only when the point lies inside its full pixel box, edges included, and null
	 * for gaps between words and lines. The break leaves only the inner loop, so later lines are
	 * still scanned.
	 */
	private WordInfo findWordAtPointExact(float px, float py) {
		WordInfo ws = null;
		for (LineInfo l : pageWordInfo.lines) {
			for (WordInfo w : l.words) {
				float minx = w.x * density;
				float maxx = w.width * density + minx;
				float minY = w.y * density;
				float maxY = w.height * density + minY;
				if (px >= minx && px <= maxx && py >= minY && py <= maxY) {
					ws = w;
					break;
				}
			}
		}
		return ws;
	}

	/**
	 * Callback for the selection popup. show is true for a tap on an existing underline and false
	 * after a handle drag or a tapped-word selection; bookNote is the matching cached note, or
	 * null.
	 */
	public interface SelectPopListener {
		void onShowPop(MotionEvent e, boolean show, BookNote bookNote);
	}

}
