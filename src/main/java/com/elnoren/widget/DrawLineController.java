/*
 * Loads saved underline notes for the current page from BookNoteDao and has the BookView draw them
 * as selections. It also forwards note lookups, deletes and inserts to the DAO, and selection-text
 * queries to the view. setBookReaderInfo and setBookView must run before drawLineOperation and the
 * other methods, all of which dereference one or both. Notes are matched to on-page words by
 * offset plus content id.
 */
package com.elnoren.widget;

import android.content.Context;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.bookreader.BookReaderInfo;
import com.elnoren.reader.document.LineInfo;
import com.elnoren.reader.document.PageWordInfo;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.reader.view.BookView;

import java.util.ArrayList;

/**
 * 划线控制类，用于管理划线信息
 * 
 */
public class DrawLineController {
	
	private Context mContext;
	
	/**
	 * Built once from the context; refreshCurrentPageExistsLines uses a DAO passed in instead.
	 */
	private BookNoteDao bookNoteDBManager;
	
	private BookReaderInfo mBookReaderInfo;
	
	private BookView mBookView;

	public DrawLineController(Context context) {
		this.mContext = context;
		bookNoteDBManager = new BookNoteDao(mContext);
	}
	
	public void setBookReaderInfo(BookReaderInfo bookReaderInfo){
		this.mBookReaderInfo = bookReaderInfo;
	}
	
	public void setBookView (BookView bookView){
		this.mBookView = bookView;
	} 
	
	/**
	 * 查看划线信息
	 */
	public void drawLineOperation() {
		// Clears any old selection first. It sets pending to false and stops if the page has no
		// word info, no lines, or no notes.
		mBookView.resetSelection();
		PageWordInfo wordInfo = mBookReaderInfo.currentPage.getBookPageInfo().getPageData().getPageWordsInfo();
		if( wordInfo==null || wordInfo.getLines().length<=0){
			mBookView.setSelectionPending( false);
			return;
		}
		mBookView.setBookReaderInfo( mBookReaderInfo);
		// Notes are looked up by the book's id and the page's fileID.
		ArrayList<BookNote> notes = bookNoteDBManager.getNotesByFile(mBookReaderInfo.bookId, wordInfo.fileID);
				
		int color = -1;
		if (notes == null || notes.isEmpty()) {
			mBookView.setSelectionPending( false);
			return;
		}

		// Each non-null note's start and end words are resolved on this page and passed to
		// selectRange. color is overwritten on each pass, so the last non-null note's color is
		// used, or -1 if every note is null.
		for (int i = 0; i < notes.size(); i++) {
			BookNote note = notes.get(i);
			if( note==null)
				continue;
			WordInfo startWord = getWordInfo(wordInfo, note.getbOffset(),	note.getbContentId());
			WordInfo endWord = getWordInfo(wordInfo, note.geteOffset(),	note.geteContentId() );
			mBookView.setBookNotes(notes);
			color = note.getColor(); 
			mBookView.selectRange(startWord, endWord);
		}
		mBookView.setSelectColor( color );
		mBookView.setSelectionPending( true);
	}
	
	/**
	 * Like drawLineOperation, but takes the page words and DAO as arguments, sets no color, and
	 * leaves pending unchanged when there are no notes.
	 */
	public void refreshCurrentPageExistsLines( BookReaderInfo bookReadInfo, PageWordInfo wordInfo, BookNoteDao bookNoteDBManager){
		mBookView.resetSelection();
		ArrayList<BookNote> notes = bookNoteDBManager.getNotesByFile(bookReadInfo.bookId, wordInfo.fileID);
		if (notes == null || notes.isEmpty())
			return;

		for (int i = 0; i < notes.size(); i++) {
			BookNote note = notes.get(i);
			if( note==null)
				continue;
			WordInfo startWord = getWordInfo(wordInfo, note.getbOffset(),	note.getbContentId());
			WordInfo endWord = getWordInfo(wordInfo, note.geteOffset(),	    note.geteContentId());
			
			mBookView.setBookNotes(notes);
			mBookView.selectRange(startWord, endWord);
			mBookView.setSelectionPending( true);
		}
	}
	
	
	/**
	 * 获取指定位置（offset）的划线文字
	 * @param pageInfo 页信息
	 * @param offset 划线偏移量
	 * @param contentID 划线的唯一id
	 * @return WordInfo
	 */
	private WordInfo getWordInfo(PageWordInfo pageInfo, long offset,
			long contentID) {
		if (pageInfo == null)
			return null;

		WordInfo word = null;
		for (int i = 0; i < pageInfo.getLines().length; i++) {
			LineInfo lineInfo = pageInfo.lines[i];
			for (int j = 0; j < lineInfo.words.length; j++) {
				WordInfo info = lineInfo.words[j];
				if (info == null)
					continue;

				if (info.offset == offset && info.contentID == contentID) {
					word = info;
					break;
				}
			}
		}
		return word;
	}
	
	/**
	 * 删除画线信息
	 * @param mStartAreaNote 划线的起始位置
	 * @param mEndAreaNote 划线的结束位置
	 * @return
	 */
	public int deleteLine(WordInfo mStartAreaNote, WordInfo mEndAreaNote){
		// Scoped to the book and the current page's fileID; returns the DAO's int result.
		return bookNoteDBManager.deleteNoteByWords(mBookReaderInfo.bookId, mBookReaderInfo.currentPage.
				getBookPageInfo().getPageData().getPageWordsInfo().fileID, mStartAreaNote, mEndAreaNote);
	}
	
	/**
	 * 根据划线的起始位置，获取划线的内容
	 * @param mStartAreaNote
	 * @param mEndAreaNote
	 * @return BookNote
	 */
	public BookNote getBookNoteByWordInfo(WordInfo mStartAreaNote ,WordInfo mEndAreaNote){
		// Looks up the note spanning the two words within the current page's file.
		return bookNoteDBManager.findNoteByWords(mBookReaderInfo.bookId, mBookReaderInfo.currentPage.
				getBookPageInfo().getPageData().getPageWordsInfo().fileID ,mStartAreaNote, mEndAreaNote); 
	}
	
	/**
	 * 获取划线的模式
	 * @return int
	 */
	public int getMode(){
		// Reports the view's current mode.
		return mBookView.getCurrentMode();
	}
	

	/**
	 * 返回划线单行的文字
	 */
	public String getSelectTextToString(){
		// Returns the view's selected text; getSelectTextLines returns the multi-line form.
		return mBookView.getSelectText();
	}
	
	public String getSelectTextLines(){
		return mBookView.getSelectTextMoreLines();
	}
	
	/**
	 * 删除指定的划线
	 * @param note
	 * @return int
	 */
	public int deleteLineByBookNote(BookNote note){
		// Deletes the given note and returns the DAO's result.
		return bookNoteDBManager.deleteNote( note);
	}
	
	/**
	 * 重新加载当前页
	 */
	public void reLoadCurrentPage(){
		// Makes the view reload the page, for example after notes change.
		mBookView.refreshPageLoader(); 
	}
	
	public void insertLine(BookNote insertNote){
		// The DAO's return value is ignored.
		bookNoteDBManager.insertNote(insertNote);
	}
}
