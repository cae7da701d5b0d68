/*
 * Shows a popup listing the current book's bookmarks, with a second panel for typing a title for a
 * new bookmark. initViews reads bookmarkAdapter and mReadMode, and its handlers use the DAO and
 * the reader callback, so the four setters must run before it. The list panel and the add panel
 * are switched by visibility. The add button's label also serves as state: it reads "add" normally
 * and "clear all" while edit mode is on, and edit mode is tracked both here and in the adapter's
 * isEditable flag. Choosing a row builds a PageInfo from the stored page type, number and record,
 * and asks the callback to jump there.
 */
package com.elnoren.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.dao.BookMarkDao;
import com.elnoren.reader.BasePopupWindow;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 书签
 * 
 */
public class BookmarkPopupWindow extends BasePopupWindow {

	/**
	 * Used for every by-name resource lookup and for the input method service.
	 */
	private Context mContext;

	private Button addBookmarksButton;

	private Button editBookmarksButton;

	private ListView bookmarkslist;

	/**
	 * Supplies the bookmark rows; initViews dereferences it, so setBookmarkAdapter must be called
	 * first.
	 */
	private BookmarkAdapterEx bookmarkAdapter = null;

	/**
	 * Inserts single bookmarks and deletes all of a book's bookmarks.
	 */
	public BookMarkDao bookmarkMgr;

	private TextView mTvTitle, mTvAddTitle;

	private View v_line;

	/**
	 * True while the list is in edit mode; the edit handler and editOver keep it in step with
	 * bookmarkAdapter.isEditable.
	 */
	private boolean isBookmarkEditable = false;

	private EditText edtBookmarktitle;

	/**
	 * Used to jump to pages, to check whether a page is loading, and to supply the BookReaderInfo.
	 */
	private ReaderCallback actionListener;

	// 0 为日间模式，1 为夜间模式
	private int mReadMode = 0;

	/**
	 * Taken from the callback in setReaderListener; supplies bookId and the current page.
	 */
	public BookReaderInfo mBookReaderInfo;

	/**
	 * Hands parent and content view to BasePopupWindow, then sets that class's mode to 1 and its
	 * vertical offset to 20.
	 */
	public BookmarkPopupWindow(Context context, View parent, View view) {
		super(parent, view);

		mContext = context;
		setMode(1);
		setOffsetY(20);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Every child view is looked up by resource name through ResourceUtil, so each name must
		// exist in the layout or findViewById returns null.
		addBookmarksButton = (Button) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "addbookmark"));
		editBookmarksButton = (Button) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "editbookmark"));
		bookmarkslist = (ListView) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "bookmarkslist"));

		v_line = mPopubView.findViewById(ResourceUtil.getResourceId(mContext,
				"id", "v_line"));

		mTvTitle = (TextView) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "bookmarkstitle"));
		mTvAddTitle = (TextView) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "txtTitle"));

		edtBookmarktitle = (EditText) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "edtBookmarktitle"));

		Button btnOk = (Button) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btnOk"));
		Button btnCancel = (Button) mPopubView.findViewById(ResourceUtil
				.getResourceId(mContext, "id", "btnCancel"));

		ColorDrawable drawable;
		int color;
		int bgId;
		// Mode 1 picks the night colors and drawables; any other value uses the day ones. Both
		// branches set the same targets: list divider and selector, separator line, text color,
		// button border and edit-box background.
		if (mReadMode == 1) {
			drawable = new ColorDrawable(mContext.getResources()
					.getColor(ResourceUtil.getResourceId(mContext, "color",
							"read_set_line_color_night")));
			bookmarkslist.setDivider(drawable);
			bookmarkslist.setSelector(new ColorDrawable(mContext
					.getResources().getColor(
							ResourceUtil.getResourceId(mContext, "color",
									"list_selector_night"))));
			v_line.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext,  "color", "read_set_line_color_night")));
			color = mContext.getResources().getColor(
					ResourceUtil.getResourceId(mContext, "color",
							"night_blue"));
			bgId = ResourceUtil.getResourceId(mContext, "drawable", "border_blue_night");
			edtBookmarktitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_night"));
		} else {
			drawable = new ColorDrawable(mContext.getResources()
					.getColor(ResourceUtil.getResourceId(mContext, "color",
							"read_set_line_color")));
			bookmarkslist.setDivider(drawable);
			bookmarkslist.setSelector(new ColorDrawable(mContext
					.getResources().getColor(
							ResourceUtil.getResourceId(mContext, "color",
									"list_selector"))));
			v_line.setBackgroundColor(mContext.getResources().getColor(ResourceUtil.getResourceId(mContext,  "color", "read_set_line_color")));
			color = mContext.getResources().getColor(
					ResourceUtil.getResourceId(mContext, "color",
							"normal_blue"));
			bgId = ResourceUtil.getResourceId(mContext, "drawable", "border_blue");
			edtBookmarktitle.setBackgroundResource(ResourceUtil.getResourceId(mContext, "drawable", "edit_text_normal"));
		}
		// The one blue color and border chosen above go to both titles and all four buttons.
		mTvTitle.setTextColor(color);
		mTvAddTitle.setTextColor(color);
		editBookmarksButton.setTextColor(color);
		editBookmarksButton.setBackgroundResource(bgId);
		addBookmarksButton.setTextColor(color);
		addBookmarksButton.setBackgroundResource(bgId);
		btnOk.setTextColor(color);
		btnOk.setBackgroundResource(bgId);
		btnCancel.setTextColor(color);
		btnCancel.setBackgroundResource(bgId);

		bookmarkslist.setDividerHeight(1);

		bookmarkslist.setAdapter(bookmarkAdapter);
		// The edit button is hidden when the list is null or empty, since there is nothing to
		// edit.
		if (bookmarkAdapter.mBookmarkList == null
				|| bookmarkAdapter.mBookmarkList.isEmpty())
			editBookmarksButton.setVisibility(View.GONE);
		else
			editBookmarksButton.setVisibility(View.VISIBLE);
		
		final InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		addBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				String str_add = mContext.getResources().getString(
						ResourceUtil.getResourceId(mContext, "string",
								"bookmark_btn_add"));
				// The label decides the role. With the "add" label the button swaps to the add
				// panel and focuses the title field; with any other label, which is "clear all" in
				// edit mode, it asks to delete every bookmark.
				if (addBookmarksButton.getText().toString().equals(str_add)) {
					View view = mPopubView.findViewById(ResourceUtil
							.getResourceId(mContext, "id", "bookmarksview"));
					View addview = mPopubView.findViewById(ResourceUtil
							.getResourceId(mContext, "id", "addbookmarksview"));

					view.setVisibility(View.GONE);
					addview.setVisibility(View.VISIBLE);

					edtBookmarktitle.requestFocusFromTouch();
					// toggleSoftInput flips the keyboard's state, so this opens it only if it was
					// hidden.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					
				} else {
					// 清空所有书签
					deleteAllBookmark();

					// Runs at once, before the user answers the dialog, so edit mode ends whether
					// or not deletion is confirmed.
					editOver();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		editBookmarksButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
				// On an empty list the button only restores the normal labels, and only if they
				// are still in edit form. It then returns without entering edit mode.
				if (bookmarkslist.getCount() == 0) { // 书签列表为空
					String str_add = mContext.getResources().getString(
							ResourceUtil.getResourceId(mContext, "string",
									"bookmark_btn_add"));
					if (!addBookmarksButton.getText().toString()
							.equals(str_add)) {
						editBookmarksButton.setText(ResourceUtil
								.getResourceId(mContext, "string",
										"bookmark_btn_edit"));
						addBookmarksButton.setText(ResourceUtil
								.getResourceId(mContext, "string",
										"bookmark_btn_add"));
						bookmarkAdapter.isEditable = false;
						bookmarkAdapter.notifyDataSetChanged();
						isBookmarkEditable = false;
					}
					NBSActionInstrumentation.onClickEventExit();
					return;
				}

				// Entering edit mode relabels the buttons to "back" and "clear all" and redraws
				// the rows as editable; pressing again leaves through editOver.
				if (!isBookmarkEditable) {
					editBookmarksButton.setText(ResourceUtil.getResourceId(
							mContext, "string", "bookmark_btn_edit_back"));
					addBookmarksButton.setText(ResourceUtil.getResourceId(
							mContext, "string", "bookmark_btn_clearall"));

					bookmarkAdapter.isEditable = true;
					bookmarkAdapter.notifyDataSetChanged();

					isBookmarkEditable = true;

				} else {
					editOver();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		bookmarkslist
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int pos, long id) {
						NBSActionInstrumentation.onItemClickEnter(itemView, pos, this);
						// pos indexes the adapter's list directly. The stored record string
						// becomes a BookPagesInfo on the jump target, next to the page type and
						// number.
						int pageno = bookmarkAdapter.mBookmarkList.get(pos)
								.getPageNo();
						int pagetype = bookmarkAdapter.mBookmarkList.get(pos)
								.getPageType();
						String record = bookmarkAdapter.mBookmarkList.get(pos)
								.getRecord();
						PageInfo pageInfo = new PageInfo(pagetype, pageno);
						pageInfo.bookPagesInfo = new BookPagesInfo(record);
						actionListener.goToPage(pageInfo);
						// The popup closes after the jump is requested.
						dismiss();
						NBSActionInstrumentation.onItemClickExit();
					}
				});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);

				View view = mPopubView.findViewById(ResourceUtil
						.getResourceId(mContext, "id", "bookmarksview"));
				View addview = mPopubView.findViewById(ResourceUtil
						.getResourceId(mContext, "id", "addbookmarksview"));

				// remark is always null here, and an empty title is filled in inside addBookmark.
				// The title field is cleared afterwards for the next entry.
				addBookmark(edtBookmarktitle.getText().toString(), null);
				edtBookmarktitle.setText("");

				view.setVisibility(View.VISIBLE);
				addview.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Reveals the edit button, which initViews or clear-all may have hidden while the
				// list was empty.
				if (editBookmarksButton.getVisibility() == View.GONE) {
					editBookmarksButton.setVisibility(View.VISIBLE);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// Discards the typed title and returns to the list panel without saving.
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				View view = mPopubView.findViewById(ResourceUtil
						.getResourceId(mContext, "id", "bookmarksview"));
				View addview = mPopubView.findViewById(ResourceUtil
						.getResourceId(mContext, "id", "addbookmarksview"));

				edtBookmarktitle.setText("");

				view.setVisibility(View.VISIBLE);
				addview.setVisibility(View.GONE);

				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	/**
	 * Leaves edit mode: restores the normal labels, clears the adapter flag and redraws, and
	 * resets isBookmarkEditable. Both the "back" press and clear-all use it.
	 */
	private void editOver() {
		editBookmarksButton.setText(ResourceUtil.getResourceId(mContext,
				"string", "bookmark_btn_edit"));
		addBookmarksButton.setText(ResourceUtil.getResourceId(mContext,
				"string", "bookmark_btn_add"));
		bookmarkAdapter.isEditable = false;
		bookmarkAdapter.notifyDataSetChanged();
		isBookmarkEditable = false;
	}

	/**
	 * Also caches the callback's BookReaderInfo, so listener must be non-null.
	 */
	public void setReaderListener(ReaderCallback listener) {
		actionListener = listener;
		mBookReaderInfo = actionListener.getBookReaderInfo();

	}

	public void setBookmarkAdapter(BookmarkAdapterEx adapter) {
		bookmarkAdapter = adapter;
	}

	public void setReadMode(int mode) {
		mReadMode = mode;
	}

	public void setBookmarkMgr(BookMarkDao bookmarkMgr) {
		this.bookmarkMgr = bookmarkMgr;
	}

	/**
	 * Asks for confirmation. Only "yes" with a non-null bookId deletes the book's bookmarks,
	 * refreshes the adapter and hides the edit button; "no" does nothing. The shown dialog is
	 * registered with the DialogManager singleton.
	 */
	private void deleteAllBookmark() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle(
						ResourceUtil.getResourceId(mContext, "string",
								"warning"))
				.setMessage(
						ResourceUtil.getResourceId(mContext, "string",
								"bookmark_alert_clear"))
				.setPositiveButton(
						ResourceUtil.getResourceId(mContext, "string", "yes"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (mBookReaderInfo.bookId != null) {
									bookmarkMgr.deleteBookmarksByBook(
											mBookReaderInfo.bookId);
									bookmarkAdapter.refresh();
									editBookmarksButton.setVisibility(View.GONE);
								}
							}

						})
				.setNegativeButton(
						ResourceUtil.getResourceId(mContext, "string", "no"),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
		AlertDialog dialog = builder.show();
		DialogManager.getInstance().register(dialog);
	}

	/**
	 * Returns false without saving when a page is loading or the DAO returns -1. Returns true on
	 * success, and also on -2, which shows the "bookmark exists" toast.
	 */
	private boolean addBookmark(String txt, String remark) {
		// 当前页
		PageInfo pageInfo = mBookReaderInfo.currentPage;

		// 是否在加载新页
		if (actionListener.isLoadingPage(true)) {
			return false;
		}

		// recordKey stays empty unless the current page has word info; otherwise it is the page's
		// first-word record.
		String recordKey = "";
		PageWordInfo info = pageInfo == null ? null : pageInfo.mBookPageInfo
				.pageData.pageWordsInfo;
		if (info != null) {
			recordKey = info.getFirstWordRecord();
		}

		// 未填写标题时取本页开头的文字作为标题
		if (txt == null || "".equals(txt)) {
			String pageText = "";
			if (info != null) {
				pageText = info.subString(30);
			}
			if (!pageText.equals("") && txt.equals(""))
				txt = pageText;
		}

		// With no current page nothing is inserted, yet the method still refreshes and returns
		// true.
		if (pageInfo != null) {
			long id = bookmarkMgr.insertBookmark(
					mBookReaderInfo.bookId, txt, pageInfo.pageType,
					pageInfo.pageNo, recordKey, remark);
			if (id == -2) {
				Toast.makeText(
						mContext,
						ResourceUtil.getResourceId(mContext, "string",
								"bookmark_exist"), Toast.LENGTH_SHORT).show();
				return true;
			} else if (id == -1) {
				return false;
			}
		}

		// Reloads the adapter so a new bookmark shows in the list.
		if (bookmarkAdapter != null)
			bookmarkAdapter.refresh();
		return true;
	}
}
