/*
 * Turns touches on a rendered book page (a PageView or a BookPageView) into text marks: a long
 * press selects one word, dragging moves either end of the selection, and lifting the finger opens
 * a popup of actions on the selection. The touch callbacks share the selection ends, the
 * handle-drag flags and currentMark, and expect the order down, long press, moves, up; a later
 * down outside the handles clears it all. Popup actions save, recolour, delete, copy, share or
 * attach notes to currentMark through EpubDataManager. When a user is logged in, changes are also
 * uploaded through LabelSyncManager, whose results come back to MarkMessageHandler.
 */
package com.elnoren.reader.epub.mark;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.DeleteNoteDialog;
import com.elnoren.reader.DeleteDialogManager;
import com.elnoren.reader.LabelSyncManager;
import com.elnoren.reader.R;
import com.elnoren.reader.epub.EpubViewModel;
import com.elnoren.reader.epub.LineOperationPopup;
import com.elnoren.reader.epub.MarkNote;
import com.elnoren.reader.epub.MarkNoteListener;
import com.elnoren.reader.epub.PageInteractionListener;
import com.elnoren.reader.epub.db.EpubDataManager;
import com.elnoren.reader.epub.nativeapi.Bookmark;
import com.elnoren.reader.epub.nativeapi.PageInfo;
import com.elnoren.reader.epub.nativeapi.PageMediaInfo;
import com.elnoren.reader.epub.nativeapi.WordInfo;
import com.elnoren.reader.epub.util.ColorHelper;
import com.elnoren.reader.epub.util.TextSelectionRenderer;
import com.elnoren.reader.epub.widget.BookPageView;
import com.elnoren.reader.epub.widget.PageView;
import com.elnoren.reader.util.CommonUtil;
import com.elnoren.reader.util.DeviceUtil;
import com.elnoren.reader.util.ToastUtil;
import com.elnoren.reader.util.UuidUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives callbacks from both page view types and branches on the view's class, because the two
 * types offer the same marking calls without a shared type in this code.
 */
@NBSInstrumented
public class MarkTouchHandler implements BookItemCallbacks {

	/**
	 * The two selection ends; onTouchMove swaps them as needed so that startWord never comes after
	 * endWord in (contentId, offset) order.
	 */
	private WordInfo startWord;
	private WordInfo endWord;
	/**
	 * Which selection handle the finger is moving; set on touch down by a hit test on the handles,
	 * and changed again in onTouchMove by drag direction and by swaps.
	 */
	private boolean startDragging;
	private boolean endDragging;
	/**
	 * True from a long press that found a word until a touch down lands outside both handles;
	 * onTouchMove only changes the selection while this is set.
	 */
	private boolean selecting;
	private TextSelectionRenderer pageMarkHelper;
	private PageMark currentMark;
	private ImageView magnifierView;
	/**
	 * Where the current gesture began; onTouchMove compares against it to tell which handle is
	 * being dragged.
	 */
	private float touchDownX;
	private float touchDownY;

	private int screenWidth;
	private int screenHeight;
	private LineOperationPopup markPopup;
	private DeleteNoteDialog confirmDialog;

	private int pagePaddingBottom;
	private int pagePaddingTop;
	private ArrayList<PageMarkListener> markListeners = new ArrayList<>();

	/**
	 * Side lengths in pixels of the square that the magnifier captures, set in init to 100 density
	 * units (for example 300 px at density 3).
	 */
	private int magnifierWidth = 0;
	private int magnifierHeight = 0;

	private EpubViewModel epubViewModel;

	private PageInteractionListener markListener;
	private EpubDataManager markDao;

	/**
	 * Receives the results of mark uploads; it holds only a weak reference back to this object.
	 */
	private MarkMessageHandler messageHandler;


	public MarkTouchHandler(EpubViewModel epubViewModel) {
		this.epubViewModel = epubViewModel;
		messageHandler = new MarkMessageHandler(this);
		// Takes its resources, screen size and database from the application's base context rather
		// than from an activity.
		init(this.epubViewModel.getApplication().getBaseContext());
	}

	public void setMagnifierView(ImageView magnifierView) {
		this.magnifierView = magnifierView;
	}

	public void setMarkListener(PageInteractionListener markListener) {
		this.markListener = markListener;
	}

	private void init(Context context) {
		// Takes the shared renderer only once; it keeps the selection, handle positions and marks
		// that every callback below queries.
		if (null == pageMarkHelper) {
			pageMarkHelper = TextSelectionRenderer.getInstance(context);
		}
		markDao = EpubDataManager.getInstance(context);
		magnifierWidth = (int) (pageMarkHelper.getDensity() * 100);
		magnifierHeight = (int) (pageMarkHelper.getDensity() * 100);
		pagePaddingBottom = (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_bottom);
		pagePaddingTop = (int) context.getResources().getDimension(R.dimen.lib_reader_page_padding_top);
		screenWidth = DeviceUtil.getScreenWidth(context);
		screenHeight = DeviceUtil.getScreenHeight(context);
	}

	//  事件相关
	@Override
	public void onTouchDown(View view, MotionEvent event) {
		// Records the start of the gesture before the null check, so that later moves always have
		// a reference point.
		touchDownX = event.getX();
		touchDownY = event.getY();
		if (null == pageMarkHelper) {
			return;
		}
		startDragging = pageMarkHelper.startHandleContains((int) touchDownX, (int) touchDownY);
		endDragging = pageMarkHelper.endHandleContains((int) touchDownX, (int) touchDownY);
		// 如果点击不在滑动handler区域内，取消高亮
		if (!endDragging && !startDragging) {
			if (view instanceof PageView) {
				((PageView) view).setMarking(false);
			} else if (view instanceof BookPageView) {
				((BookPageView) view).setMarking(false);
			}
			notifyMarkHide();
			currentMark = null;
			selecting = false;
			startWord = null;
			endWord = null;
			dismissPopup();
			view.postInvalidate();
		}
	}

	/**
	 * Checks in priority order and returns true on the first match: an existing mark opens the
	 * popup in edit mode, a shared note opens with request code 110, and a media item of type 2
	 * whose link matches a bookmark is passed to markListener.
	 */
	@Override
	public boolean onTapUp(View view, MotionEvent event) {
		boolean ret = false;
		//判断点击位置是否已经有标注内容，如果有，处于二次编辑状态
		PageMark existMark = pageMarkHelper.findMarkAt(event.getX(), event.getY(), view);
		PageMark shareNote = pageMarkHelper.findShareNoteAt(event.getX(), event.getY(), view);
		PageInfo epubPage = null;
		// Reads the page under the tap from whichever view type this is; the page stays null when
		// the view has no page yet, and the media check is then skipped.
		if (view instanceof BookPageView) {
			BookPageView bv = (BookPageView) view;
			if (bv.getEpubPage() != null) {
				epubPage = bv.getEpubPage().getPageInfo();
			}
		} else if (view instanceof PageView) {
			PageView ev = (PageView) view;
			if (ev.getEpubPage() != null) {
				epubPage = ev.getEpubPage().getPageInfo();
			}
		}
		if (null != existMark) {
			currentMark = existMark;
			showPopup(view, true);
			ret = true;
		} else if (null != shareNote) {
			//共享笔记
			CReader.get().openNote((Activity) view.getContext(), epubViewModel.getReaderState().getBook(), shareNote, 110);
			ret = true;
		}  else if (epubPage != null) {
			//检查是否点了书签链接
			PageMediaInfo mediaInfo = epubPage.getPageMediaInfo((int) event.getX(), (int) event.getY());
			// Consumes the tap only when the link resolves to a bookmark; an unknown link returns
			// false even though media was hit.
			if (mediaInfo != null && mediaInfo.getType() == 2) {
				Bookmark bookmark = pageMarkHelper.findBookmarkByLink(mediaInfo.getFilePath());
				if (bookmark != null) {
					if (markListener != null) {
						markListener.onBookmarkSelected(bookmark);
					}
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Has the same order as onTapUp, but for any media item under the tap it returns true; only
	 * type 1 also saves the file through the renderer so it can be previewed.
	 */
	@Override
	public boolean onSingleTap(View view, MotionEvent event) {
		boolean ret = false;
		//判断点击位置是否已经有标注内容，如果有，处于二次编辑状态
		PageMark existMark = pageMarkHelper.findMarkAt(event.getX(), event.getY(), view);
		PageMark shareNote = pageMarkHelper.findShareNoteAt(event.getX(), event.getY(), view);
		PageInfo epubPage = null;
		if (view instanceof PageView) {
			PageView ev = (PageView) view;
			if (ev.getEpubPage() != null && ev.getEpubPage().getPageInfo() != null) {
				epubPage = ev.getEpubPage().getPageInfo();
			}
		} else if (view instanceof BookPageView) {
			BookPageView bv = ((BookPageView) view);
			if (bv.getEpubPage() != null && bv.getEpubPage().getPageInfo() != null) {
				epubPage = bv.getEpubPage().getPageInfo();
			}
		}
		if (null != existMark) {
			currentMark = existMark;
			showPopup(view, true);
			ret = true;
		} else if (null != shareNote) {
			//共享笔记
			CReader.get().openNote((Activity) view.getContext(), epubViewModel.getReaderState().getBook(), shareNote, 110);
			ret = true;
		} else {
			PageMediaInfo mediaInfo = null;
			if (epubPage != null) {
				mediaInfo = epubPage.getPageMediaInfo((int) event.getX(), (int) event.getY());
			}
			if (null != mediaInfo){
				ret = true;
				//如果有图片事件,缓存图片并预览
				if( mediaInfo.getType() == 1) {
					pageMarkHelper.saveImageForPreview(epubViewModel.getApplication().getBaseContext(), mediaInfo.getFilePath());
				}
			}
		}
		return ret;
	}

	/**
	 * Returns true whenever a word lies under the finger; it starts a new selection only if no
	 * handle is being dragged, so a long press on a handle keeps the current selection.
	 */
	@Override
	public boolean onLongPress(View view, MotionEvent event) {
		boolean ret = false;
		if (null == pageMarkHelper) {
			return ret;
		}
		PageInfo epubPage = null;
		if (view instanceof PageView) {
			epubPage = ((PageView) view).getEpubPage().getPageInfo();
		} else if (view instanceof BookPageView) {
			epubPage = ((BookPageView) view).getEpubPage().getPageInfo();
		}
		WordInfo wordAt = pageMarkHelper.findWordAt(event.getX(), event.getY(), epubPage);
		ret = null != wordAt;
		if (null != wordAt && !endDragging && !startDragging) {
			// Stops parent views from taking over the following moves, so the drag extends the
			// selection instead of, for example, scrolling.
			view.getParent().requestDisallowInterceptTouchEvent(true);
			startWord = wordAt;
			endWord = wordAt;
			if (view instanceof PageView) {
				PageView pageView = (PageView) view;
				pageView.setMarking(true);
				// Builds an unsaved mark covering only the pressed word: both ends share its
				// content id, offset and file id, with operation DEFAULT, type UNDERLINE and the
				// default colour. It is stored in the database only when the popup's draw-line
				// action is chosen.
				currentMark = new PageMark();
				currentMark.setUuid(UuidUtil.generate());
				currentMark.setBookId(epubViewModel.getReaderState().getBook().getId());
				currentMark.setContentId(wordAt.contentId);
				currentMark.setOffset(wordAt.offset);
				currentMark.setContentId2(wordAt.contentId);
				currentMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
				setDefaultColorIndex(currentMark);
				currentMark.setOffset2(wordAt.offset);
				currentMark.setMarking(true);
				currentMark.setCreateTime(System.currentTimeMillis());
				currentMark.setPuid(CReader.get().getUserPuid());
				//默认类型是划线
				currentMark.setType(PageMark.TYPE.UNDERLINE.ordinal());
				currentMark.setFileId(pageView.getEpubPage().getPageInfo().textInfo.fileId);
				currentMark.setFileId2(pageView.getEpubPage().getPageInfo().textInfo.fileId);
				pageMarkHelper.setSelection(wordAt, wordAt);
				// Marks the renderer active; onTouchMove uses this flag to guess the dragged
				// handle until onTouchUp clears it.
				pageMarkHelper.setActive(true);
				pageView.setEditMark(currentMark);

				notifyMarkShow();

			} else if (view instanceof BookPageView) {
				BookPageView pageView = (BookPageView) view;
				pageView.setMarking(true);
				currentMark = new PageMark();
				currentMark.setUuid(UuidUtil.generate());
				currentMark.setBookId(epubViewModel.getReaderState().getBook().getId());
				currentMark.setContentId(wordAt.contentId);
				currentMark.setOffset(wordAt.offset);
				currentMark.setContentId2(wordAt.contentId);
				currentMark.setOperation(PageMark.OPERATION.DEFAULT.ordinal());
				setDefaultColorIndex(currentMark);
				currentMark.setOffset2(wordAt.offset);
				currentMark.setMarking(true);
				currentMark.setCreateTime(System.currentTimeMillis());
				currentMark.setPuid(CReader.get().getUserPuid());
				//默认类型是划线
				currentMark.setType(PageMark.TYPE.UNDERLINE.ordinal());
				currentMark.setFileId(pageView.getEpubPage().getPageInfo().textInfo.fileId);
				currentMark.setFileId2(pageView.getEpubPage().getPageInfo().textInfo.fileId);
				pageMarkHelper.setSelection(wordAt, wordAt);
				pageMarkHelper.setActive(true);
				pageView.setEditMark(currentMark);
				notifyMarkShow();
			}

			selecting = true;
			view.postInvalidate();
			//绘制放大镜
			updateMagnifier(view, event);
		}

		return ret;
	}

	/**
	 * Returns true while either handle is being dragged, so the caller consumes the move.
	 */
	@Override
	public boolean onTouchMove(View view, MotionEvent event) {
		boolean ret = false;
		float x = event.getX();
		float y = event.getY();
		//1，如果处于选择状态
		if ((null != pageMarkHelper) && (pageMarkHelper.getActive())) {
			// While the renderer is active, movement down or right of the touch-down point sets
			// endDragging, otherwise startDragging; a flag set earlier on touch down is not
			// cleared here.
			if ((y - touchDownY > 0) || (x - touchDownX > 0)) {
				endDragging = true;
			} else {
				startDragging = true;
			}
		}
		if (selecting && null != pageMarkHelper) {
			view.getParent().requestDisallowInterceptTouchEvent(true);
			// Shows the magnifier and tells listeners on every move, so they get onShow repeatedly
			// during one drag.
			magnifierView.setVisibility(View.VISIBLE);
			notifyMarkShow();
			if (view instanceof BookPageView) {
				((BookPageView) view).setMarking(true);
			} else if (view instanceof PageView) {
				((PageView) view).setMarking(true);
			}
			if (currentMark != null) {
				currentMark.setMarking(true);
			}
			PageInfo pageInfo = null;
			if (view instanceof PageView) {
				pageInfo = ((PageView) view).getEpubPage().getPageInfo();
			} else if (view instanceof BookPageView) {
				pageInfo = ((BookPageView) view).getEpubPage().getPageInfo();
			}
			//移动起始点
			if (startDragging && pageInfo != null) {
				// The start branch runs first and clears endDragging, so it wins when both flags
				// are set.
				endDragging = false;
				WordInfo word = pageMarkHelper.findWordNearPoint(x, y, pageInfo, false);
				if (null != word && endWord != null) {
					// Compares words by contentId, then offset. Example: with endWord at (3, 10),
					// dragging the start to (3, 12) makes the old end the new start and (3, 12)
					// the new end, and the drag continues as an end drag.
					if ((word.contentId > endWord.contentId) || (word.contentId == endWord.contentId && word.offset >= endWord.offset)) {
						//单词点在初始选择单词之后，表示选择结束开始标志不对
						endDragging = true;
						startDragging = false;
						startWord = endWord;
						endWord = word;
					} else {
						startWord = word;
					}
					// The start's file id comes from the page being touched, so a selection can
					// begin and end in different files.
					currentMark.setContentId(startWord.contentId);
					currentMark.setOffset(startWord.offset);
					currentMark.setFileId(pageInfo.textInfo.fileId);
					pageMarkHelper.setStartWord(startWord);
				}
				if (null != endWord) {
					currentMark.setContentId2(endWord.contentId);
					currentMark.setOffset2(endWord.offset);
					//结束在哪个文件里
					currentMark.setFileId2(pageInfo.textInfo.fileId);
					pageMarkHelper.setEndWord(endWord);
				}
			}
			//移动结束点
			if (endDragging && pageInfo != null) {
				// Mirror of the start branch: an end dragged to or before the start swaps the two
				// ends and turns into a start drag.
				startDragging = false;
				WordInfo word = pageMarkHelper.findWordNearPoint(x, y, pageInfo, true);
				if (null != word && startWord != null) {
					//2，如果处于终点位置
					if ((word.contentId < startWord.contentId) || (word.contentId == startWord.contentId && word.offset <= startWord.offset)) {
						//单词点在初始选择单词之前，表示选择结束开始标志不对
						startDragging = true;
						endDragging = false;
						endWord = startWord;
						startWord = word;
					} else {
						endWord = word;
					}
					currentMark.setContentId2(endWord.contentId);
					currentMark.setOffset2(endWord.offset);
					//结束在哪个文件里
					currentMark.setFileId2(pageInfo.textInfo.fileId);
					pageMarkHelper.setEndWord(endWord);
					if (null != startWord) {
						currentMark.setContentId(startWord.contentId);
						currentMark.setOffset(startWord.offset);
						pageMarkHelper.setStartWord(startWord);
						currentMark.setFileId(pageInfo.textInfo.fileId);
					}

				}

			}
			updateMagnifier(view, event);
			// Hands the updated mark back to the view before the synchronous invalidate, so the
			// redraw shows the new range.
			if (view instanceof PageView) {
				((PageView) view).setEditMark(currentMark);
			} else if (view instanceof BookPageView) {
				((BookPageView) view).setEditMark(currentMark);
			}
			view.invalidate();
		}
		if (endDragging || startDragging) {
			ret = true;
		}
		return ret;
	}

	//放大镜
	private void updateMagnifier(View view, MotionEvent event) {

		// Places the magnifier above the finger and keeps it on screen. With a 300 px magnifier,
		// the x offset is 150 and the y offset is 300+150+2 = 452; on a 1080 px wide screen, px
		// 1000 gives x 780, and px 100 gives x 0.
		int px = (int) event.getX();
		int py = (int) event.getY();

		int magnifierXOffset = magnifierWidth / 2;
		int dragMagnifierYOffset = (magnifierHeight + magnifierHeight / 2) + 2;
		int magnifierPosX;
		if (px - magnifierXOffset <= 0) {
			magnifierPosX = 0;
		} else if (px + magnifierXOffset >= screenWidth) {
			magnifierPosX = screenWidth - magnifierWidth;
		} else {
			magnifierPosX = px - magnifierXOffset;
		}

		int magnifierPosY;
		// Too close to the top to fit above the finger: the magnifier moves below it. Example: py
		// 400 gives 400 + 150 = 550, unless the finger is in the top padding, where a fixed
		// position below the padding is used.
		if (py - dragMagnifierYOffset <= 0) { //已经超过顶部
			if (py <= pagePaddingTop) {
				magnifierPosY = pagePaddingTop + magnifierHeight / 2;
			} else {
				magnifierPosY = py + magnifierHeight / 2;
			}
		} else if (py >= screenHeight - pagePaddingBottom - pagePaddingTop) { // 大于底部
			// Near the bottom edge the magnifier stays at the highest position allowed there,
			// rather than following the finger.
			magnifierPosY = screenHeight - pagePaddingBottom - pagePaddingTop - dragMagnifierYOffset;
		} else {
			magnifierPosY = py - dragMagnifierYOffset;
		}

		magnifierView.setX(magnifierPosX);
		magnifierView.setY(magnifierPosY);

		// The captured square is centred on the finger and taken from the root view, so everything
		// drawn on screen appears in the magnifier.
		Bitmap bitmap = captureRegion(view.getRootView(), (event.getX() - magnifierWidth / 2f), (event.getY() - magnifierHeight / 2f));
		Bitmap scaleBitmap = toCircleBitmap(bitmap, view);
		if (scaleBitmap != null) {
			magnifierView.setImageBitmap(scaleBitmap);
		}
	}

	/**
	 * Makes a bitmap two pixels larger than the capture. It fills a circle of half the capture
	 * height, draws the capture with SRC_IN so only pixels inside that circle remain, then strokes
	 * a ring one pixel wider in the night background colour. Example: a 300 px capture gives a 302
	 * px bitmap, centre 151, radius 150, ring radius 151.
	 */
	private Bitmap toCircleBitmap(Bitmap bitmap, View view) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap circleBitmap = Bitmap.createBitmap(bitmap.getWidth() + 2, bitmap.getHeight() + 2, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(circleBitmap);
		float circle = (bitmap.getWidth() + 2) / 2f;
		canvas.drawCircle(circle, (bitmap.getHeight() + 2) / 2f, bitmap.getHeight() / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 1, 1, paint);
		paint.setXfermode(null);
		paint.setColor(view.getContext().getResources().getColor(R.color.lib_reader_page_background_night));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
		canvas.drawCircle(circle, circle, bitmap.getHeight() / 2f + 1, paint);
		return circleBitmap;
	}


	// 抬起手指的场合
	@Override
	public void onTouchUp(View view, MotionEvent event) {
		// Lifting the finger hides the magnifier and deactivates the renderer, so later moves no
		// longer guess a handle from direction.
		magnifierView.setVisibility(View.GONE);
		if (pageMarkHelper != null) {
			pageMarkHelper.setActive(false);
			if (view instanceof PageView) {
				PageView pageView = (PageView) view;
				// Saves the selected text into the mark before showing the popup, because the copy
				// action reads this saved text for marks that already exist.
				if (pageView.isMarking() && currentMark != null) {
					currentMark.setContent(pageMarkHelper.getSelectedText(view));
					showPopup(pageView, false);
				}
			} else if (view instanceof BookPageView) {
				BookPageView pageView = (BookPageView) view;
				if (pageView.isMarking()) {
					if (currentMark != null) {
						currentMark.setContent(pageMarkHelper.getSelectedText(view));
						showPopup(pageView, false);
					}
				}
			}
		}
	}

	//放大镜
	private Bitmap captureRegion(View view, float x, float y) {
		// Copies the magnifier's square from the view's drawing cache. A square that would pass
		// the right or bottom edge is moved back inside, and a negative corner is raised to 0.
		// Example: x 900 with a 1080 px cache and a 300 px square becomes 780.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		float rightBottomX = x + magnifierWidth;
		float rightBottomY = y + magnifierHeight;
		if (rightBottomX > bitmap.getWidth()) {
			x = bitmap.getWidth() - magnifierWidth;
		}
		if (rightBottomY > bitmap.getHeight()) {
			y = bitmap.getHeight() - magnifierHeight;
		}
		Bitmap overlay = Bitmap.createBitmap(bitmap, (int)(x > 0 ? x : 0), (int)(y > 0 ? y : 0), magnifierWidth, magnifierHeight);
		view.setDrawingCacheEnabled(false);
		return overlay;
	}

	// popup操作部分
	private void dismissPopup() {
		// Safe to call before any popup exists or while it is hidden.
		if (null != markPopup && markPopup.isShowing()) {
			markPopup.dismiss();
		}
	}

	/**
	 * Deletes a mark by flagging it: operation DELETE and a new modify time, saved with an update
	 * so the state can still be uploaded. An attached note (non-empty note cid) is deleted first
	 * through CReader.
	 */
	private void deleteMark(Context context) {
		if (!TextUtils.isEmpty(currentMark.getNoteCid())) {
			CReader.get().deleteNote((Activity) context, epubViewModel.getReaderState().getBook(), currentMark);
		}
		currentMark.setOperation(PageMark.OPERATION.DELETE.ordinal());
		currentMark.setModifyTime(System.currentTimeMillis());
		markDao.updatePageMark(currentMark);
		if (CommonUtil.isUserLoggedIn(epubViewModel)) {
			LabelSyncManager.create(epubViewModel.getApplication().getBaseContext()).uploadMarkAndNotify(currentMark, messageHandler);
		}
		// Asks the view model to reload bookmarks so lists reflect the change.
		epubViewModel.requestBookmarks();
	}


	/**
	 * Uses one popup for all marks and rebinds its listeners on each call. The flag existingMark
	 * switches it between edit mode (colour picker shown, current colour selected) and
	 * new-selection mode. It is shown only when the renderer returns a line range and the view has
	 * a page.
	 */
	private void showPopup(final View view, final boolean existingMark) {
		if (null == markPopup) {
			markPopup = new LineOperationPopup(view.getContext());
		}
		markPopup.setOutsideTouchable(true);
		markPopup.setFocusable(false);
		markPopup.setDrawLineMode(existingMark);
		// Note writing is offered only for books with a download URL; sharing only when a user
		// puid exists.
		markPopup.setWriteNoteVisible(!TextUtils.isEmpty(epubViewModel.getReaderState().getBook().getDownloadUrl()));
		markPopup.updateNoteButtons(!TextUtils.isEmpty(currentMark.getNoteCid()));
		markPopup.setBackgroundDrawable(new ColorDrawable(0));
		markPopup.getColorSelector().setThemeColor(epubViewModel.getReaderState().getRenderer().getTheme());
		markPopup.showColorSelector(existingMark);
		markPopup.setShareVisible(CommonUtil.hasUserPuid());
		if (existingMark) {
			markPopup.getColorSelector().setSelectColor(getColorIndex(currentMark));
		}
		markPopup.getColorSelector().setOnColorSelectChangeListener(color -> {
			changeColor(view, color);
		});
		markPopup.setActionListener((clickView) -> {
			onPopupItemClick(existingMark, view, clickView);
		});

		int[] mPosition = pageMarkHelper.getSelectedLineRange();
		int height = markPopup.getDefaultWidth();
		int lineHeight = 0;
		PageInfo pageInfo = null;
		if (view instanceof PageView) {
			pageInfo = ((PageView) view).getEpubPage().getPageInfo();
		} else if (view instanceof BookPageView) {
			pageInfo = ((BookPageView) view).getEpubPage().getPageInfo();
		}

		// A line span of 5 or more centres the popup on the selection; a shorter span puts it
		// above the start when there is room, otherwise below the end with its arrow on top.
		if (mPosition != null && mPosition.length > 0 && pageInfo != null) {
			lineHeight = mPosition[1] - mPosition[0];
			if (lineHeight >= 5) {
				markPopup.setArrowAbove(false);
				int[] mEndPosition = pageMarkHelper.getMiddleMenuPosition(pageInfo);
				markPopup.positionAtAnchor(mEndPosition);
				markPopup.showAtLocation(view, Gravity.NO_GRAVITY, mEndPosition[0], mEndPosition[1]);
			} else {
				int[] mStartPosition = pageMarkHelper.getStartMenuPosition(pageInfo);
				// The popup's default width stands in as its height. Example: start y 400 and
				// height 200 gives 200 > 0, so the popup is drawn at y 190, ten pixels above its
				// own height.
				if (mStartPosition[1] - height > 0) {
					markPopup.setArrowAbove(false);
					markPopup.positionAtAnchor(mStartPosition);
					markPopup.showAtLocation(view, Gravity.NO_GRAVITY, mStartPosition[0], mStartPosition[1] - height - 10);
				} else {
					markPopup.setArrowAbove(true);
					int[] mEndPosition = pageMarkHelper.getEndMenuPosition(pageInfo);
					markPopup.positionAtAnchor(mEndPosition);
					markPopup.showAtLocation(view, Gravity.NO_GRAVITY, mEndPosition[0], mEndPosition[1] + 10);
				}
			}
		}
	}

	/**
	 * Stores the colour as JSON on the mark, sets a new modify time, then updates, uploads and
	 * redraws just like deleteMark, so a new selection that changes colour is sent to
	 * updatePageMark before any insert.
	 */
	private void changeColor(View view, int colorIndex) {
		setColorIndex(currentMark, colorIndex);
		currentMark.setModifyTime(System.currentTimeMillis());
		markDao.updatePageMark(currentMark);
		if (CommonUtil.isUserLoggedIn(epubViewModel)) {
			LabelSyncManager.create(epubViewModel.getApplication().getBaseContext()).uploadMarkAndNotify(currentMark, messageHandler);
		}
		epubViewModel.requestBookmarks();
		view.postInvalidate();
	}

	/**
	 * Sorts popup clicks by the clicked item's id; every action works on currentMark as it was
	 * when the popup was shown.
	 */
	private void onPopupItemClick(boolean existingMark, View view, View v) {
		if (v.getId() == R.id.drawLineTv) {
			markPopup.dismiss();
			currentMark.setMarking(false);
			// The draw-line item toggles: for a new selection it inserts and uploads the mark; for
			// an existing mark it deletes it, asking first when a note is attached.
			if (!existingMark) {
				currentMark.setCreateTime(System.currentTimeMillis());
				if (view instanceof PageView) {
					PageView pageView = (PageView) view;
					pageView.addMark(currentMark);
				} else if (view instanceof BookPageView) {
					((BookPageView) view).addMark(currentMark);
				}
				markDao.insertPageMark(currentMark);
				if (CommonUtil.isUserLoggedIn(epubViewModel)) {
					LabelSyncManager.create(epubViewModel.getApplication().getBaseContext()).uploadMarkAndNotify(currentMark, messageHandler);
				}
				epubViewModel.requestBookmarks();
			} else {
				if (!TextUtils.isEmpty(currentMark.getNoteCid())) {
					confirmDialog = DeleteDialogManager.getInstance().showDeleteDialog(view.getContext(), (clickView) -> {
						onDeleteConfirm(view, clickView);
					});
				} else {
					deleteMark(view.getContext());
				}
			}
			view.invalidate();
		} else if (v.getId() == R.id.copyTv) {
			ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (null != clipboard) {
				// An existing mark copies the text saved on it; a new selection copies the live
				// selected text. The popup stays open after copying.
				if (existingMark) {
					clipboard.setText(currentMark.getContent());
				} else {
					clipboard.setText(pageMarkHelper.getSelectedText(view));
				}
				ToastUtil.showMessage(view.getContext(), view.getContext().getResources().getString(R.string.lib_reader_copy_success));
			}
		} else if (v.getId() == R.id.shareTv) {
			markPopup.dismiss();
			if (view instanceof PageView) {
				((PageView) view).setMarking(false);
			} else if (view instanceof BookPageView) {
				((BookPageView) view).setMarking(false);
			}
			view.postInvalidate();
			if (pageMarkHelper != null) {
				markPopup.share(pageMarkHelper.getSelectedText(view), epubViewModel.getReaderState().getBook());
			}
		} else if (v.getId() == R.id.writeNoteTv) {
			markPopup.dismiss();
			if (view instanceof PageView) {
				((PageView) view).setMarking(false);
			} else if (view instanceof BookPageView) {
				((BookPageView) view).setMarking(false);
			}
			view.postInvalidate();
			if (pageMarkHelper != null) {
				// A mark that already has a note opens it with request code 2; otherwise the popup
				// starts taking a new note for this mark.
				if (!TextUtils.isEmpty(currentMark.getNoteCid())) {
					CReader.get().openNote((Activity) view.getContext(), epubViewModel.getReaderState().getBook(), currentMark, 2);
				} else {
					markPopup.takeNotes(epubViewModel.getReaderState().getBook(), currentMark);
				}
			}
		} else if (v.getId() == R.id.editNoteTv) {
			// Editing requires a note cid; a note is edited with request code 3 only when the
			// loaded note has an id, otherwise a toast asks to sync to local first.
			if (!TextUtils.isEmpty(currentMark.getNoteCid())) {
				CReader.get().loadNote((Activity) view.getContext(), epubViewModel.getReaderState().getBook(), currentMark, new MarkNoteListener() {
					@Override
					public void onNotesLoaded(List<MarkNote> notes) {

					}

					@Override
					public void onNoteSelected(MarkNote note) {
						if (note != null && !TextUtils.isEmpty(note.getId())) {
							CReader.get().editNote((Activity) view.getContext(), epubViewModel.getReaderState().getBook(), currentMark, 3);
						} else {
							ToastUtil.showMessageRes(view.getContext(), R.string.lib_reader_sync_to_local_and_edit);
						}
					}
				});
			}
		}
	}

	/**
	 * Every button closes the dialog; only the confirm button deletes.
	 */
	private void onDeleteConfirm(View view, View clickView) {
		confirmDialog.dismiss();
		if (clickView.getId() == R.id.tv_confirm) {
			deleteMark(view.getContext());
		}
	}

	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void addMarkListener(PageMarkListener markListener) {
		markListeners.add(markListener);
	}

	public void removeMarkListener(PageMarkListener markListener) {
		markListeners.remove(markListener);
	}

	private void notifyMarkShow() {
		for (PageMarkListener markListener : markListeners) {
			markListener.onShow();
		}
	}


	private void notifyMarkHide() {
		for (PageMarkListener markListener : markListeners) {
			markListener.onHide();
		}
	}

	/**
	 * Stores the colour as the JSON object {"colorIndex": n} in the mark's mark field; on a JSON
	 * error the field is left unchanged and the error is logged.
	 */
	private void setDefaultColorIndex(PageMark mark) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("colorIndex", ColorHelper.COLOR.ZERO.ordinal());
			String string = !(jObject instanceof JSONObject) ? jObject.toString() : NBSJSONObjectInstrumentation.toString(jObject);
			mark.setMark(string);
		} catch (Exception e) {
			Log.e("EPUB_READER", Log.getStackTraceString(e));
		}
	}


	private void setColorIndex(PageMark mark, int colorIndex) {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("colorIndex", colorIndex);
			String string = !(jObject instanceof JSONObject) ? jObject.toString() : NBSJSONObjectInstrumentation.toString(jObject);
			mark.setMark(string);
		} catch (Exception e) {
			Log.e("EPUB_READER", Log.getStackTraceString(e));
		}
	}

	/**
	 * Reads colorIndex back from the mark's JSON and falls back to 0 when the field is missing or
	 * unreadable.
	 */
	private int getColorIndex(PageMark mark) {
		int color = 0;
		try {
			color = NBSJSONObjectInstrumentation.init(mark.getMark()).getInt("colorIndex");
		} catch (JSONException e) {
			Log.e("EPUB_READER", Log.getStackTraceString(e));
		}
		return color;
	}


	/**
	 * A static class holding a weak reference, so pending messages do not keep the touch handler
	 * alive; messages arriving after it is collected are ignored.
	 */
	private static class MarkMessageHandler extends Handler {
		private WeakReference<MarkTouchHandler> ownerRef;

		MarkMessageHandler(MarkTouchHandler owner) {
			ownerRef = new WeakReference<>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MarkTouchHandler pageMarkLimitHandler = ownerRef.get();
			if (pageMarkLimitHandler != null) {
				if (msg.obj instanceof PageMark) {
					PageMark mark = (PageMark) msg.obj;
					//操作上传成功，更新标注的状态
					if (msg.arg1 == 0) {
						// When arg1 is 0 the upload succeeded: a deleted mark keeps DELETE, any
						// other mark becomes MODIFY, and the state is saved again.
						if (mark.getOperation() == PageMark.OPERATION.DELETE.ordinal()) {
							mark.setOperation(PageMark.OPERATION.DELETE.ordinal());
						} else {
							mark.setOperation(PageMark.OPERATION.MODIFY.ordinal());
						}
						pageMarkLimitHandler.markDao.updatePageMark(mark);
					}
				}
			}
		}
	}

}
