/*
 * Inflates a panel that lists a book's line notes in a swipeable list, shows an empty-state label
 * when there are none, and opens the tapped note's page. The Context passed in must implement
 * ReaderCallback; its BookReaderInfo is read once, and the theme checks later read its current
 * readerSettings. The adapter's OnBookLineChangedListener calls back into this class after deletes
 * and changes, which refreshes the empty label and, on change, the theme styling. Styling is
 * chosen by comparing the reader's background color with four known color resources.
 */
package com.elnoren.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.bookreader.ReaderCallback;
import com.elnoren.reader.document.PageInfo;
import com.gartetor.R;
import com.gartetor.widget.SwipeListView2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class EpubDrawLineManager {
	private Context context;
	private View rootView;
	private SwipeListView2 bookListView;
	private TextView noBookLineTv;
	private ReaderCallback actionListener;
	private BookReaderInfo mBookReaderInfo;
	private EpubDrawLineAdapterEx drawLineAdapterEx = null;
	
	/**
	 * Throws ClassCastException unless the context is a ReaderCallback, and the adapter must be
	 * non-null because the listener is registered on it at once.
	 */
	public EpubDrawLineManager(Context context, int layoutId, EpubDrawLineAdapterEx adapter) {
		this.context = context;
		this.actionListener = (ReaderCallback)context;
		this.mBookReaderInfo = actionListener.getBookReaderInfo();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must attach the view returned by getRootView.
		rootView = inflater.inflate(layoutId, null);
		bookListView = (SwipeListView2) rootView.findViewById(R.id.drawLineListView);
		noBookLineTv = (TextView) rootView.findViewById(R.id.noBookLineTv);
		this.drawLineAdapterEx = adapter;
		// The delete listener is registered on the adapter passed in here; setBookLineAdapter
		// registers it again on any later adapter and attaches that adapter to the list view.
		drawLineAdapterEx.setOnDeleteBookLineListener(onBookLineChangedListener);
		bookListView.setAdapter(drawLineAdapterEx);
		bookListView.setMode(SwipeListView2.MODE_SWIPE);
		bookListView.setOpenLongClickMod(true);
		bookListView.setHasMoreData(false);
		// This runs after setAdapter because the label's visibility depends on the adapter's item
		// count.
		setNoBookMarkViewVisibility();
		bookListView.setOnItemClickListener(onBookmarkItemClickListener);
		changeStyle();
	}
	
	/**
	 * Position is used as-is as an index into the adapter's bookNoteList, so the list view must
	 * show that list in the same order with no header rows.
	 */
	private AdapterView.OnItemClickListener onBookmarkItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// These enter and exit calls bracket the handler body as a pair.
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
			int pageNo = drawLineAdapterEx.bookNoteList.get(position).getPageNo();
			actionListener.goToPage(new PageInfo(6, pageNo));
			NBSActionInstrumentation.onItemClickExit();
		}
	}; 
	
	/**
	 * Each theme branch sets the selector, the empty-label color and a 1px divider. For example, a
	 * background equal to epub_black_bg_color picks the dark selector and the night divider. A
	 * background that matches none of the four colors leaves them unchanged, but the adapter text
	 * color below is still updated.
	 */
	public void changeListViewSelector(){
		if (context.getResources().getColor(R.color.color_f5f6f8) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		} else if(context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_dark_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_night_divider_color));
			bookListView.setDividerHeight(1);
		} else if(context.getResources().getColor(R.color.color_faf3e3) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_yellow_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		} else if(context.getResources().getColor(R.color.color_add0b2) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			bookListView.setSelector(R.drawable.read_catalog_green_selector);
			noBookLineTv.setTextColor(context.getResources().getColor(R.color.color_666666));
			bookListView.setDivider(context.getResources().getDrawable(R.drawable.listview_white_divider_color));
			bookListView.setDividerHeight(1);
		}
		changeDividerAndTextColor();
	}
	
	/**
	 * A night background passes the value held in divider_color to setNightModeTextColor. Any
	 * other background, including unmatched ones, gets color_666666. notifyDataSetChanged then
	 * redraws the rows with the new color.
	 */
	public void changeDividerAndTextColor(){
		int divider_color = context.getResources().getColor(R.color.epub_black_content_text_color);
		int text_color = context.getResources().getColor(R.color.color_666666);
		if (context.getResources().getColor(R.color.epub_black_bg_color) == mBookReaderInfo.readerSettings.getBackgroundColor()){
			this.drawLineAdapterEx.setNightModeTextColor(divider_color);
		} else {
			this.drawLineAdapterEx.setNormalModeTextColor(text_color);
		}
		this.drawLineAdapterEx.notifyDataSetChanged();
	}
	
	public void setNoBookMarkViewVisibility(){
		// Reads the count from whichever adapter is current, so after setBookLineAdapter it
		// reflects the new adapter.
		if (this.drawLineAdapterEx.getCount() > 0) {
			noBookLineTv.setVisibility(View.GONE);
		}else {
			noBookLineTv.setVisibility(View.VISIBLE);
		}
	}
	
	private EpubDrawLineAdapterEx.OnBookLineChangedListener onBookLineChangedListener = new EpubDrawLineAdapterEx.OnBookLineChangedListener() {
		
		@Override
		public void onDelete(int start, int end) {
			setNoBookMarkViewVisibility();
			if (actionListener != null) {
				actionListener.updateToolsBar(-1, 0);
			}
		}

		@Override
		public void onChange() {
			setNoBookMarkViewVisibility();
			changeStyle();
		}

	};
	
	/**
	 * When theming is off, only the default selector is applied; dividers and text colors keep
	 * their previous values.
	 */
	private void changeStyle(){
		if (mBookReaderInfo.isThemeEnabled()) {
			changeListViewSelector();
		} else {
			bookListView.setSelector(R.drawable.read_catalog_selector);
		}
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * This replaces the callback used for page jumps and toolbar updates, but mBookReaderInfo
	 * still comes from the constructor's context.
	 */
	public void setReaderListener(ReaderCallback actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * The listener is registered before attaching the adapter; the empty label and style are then
	 * refreshed because both read the new adapter.
	 */
	public void setBookLineAdapter(EpubDrawLineAdapterEx adapter){
		this.drawLineAdapterEx = adapter;
		drawLineAdapterEx.setOnDeleteBookLineListener(onBookLineChangedListener);
		bookListView.setAdapter(drawLineAdapterEx);
		setNoBookMarkViewVisibility();
		changeStyle();
	}
	
}
