/*
 * Reads and changes a book's notes through a BookNoteXmlParser store, with each public method
 * wrapping its store work in a Task handed to execute. Every task first calls ensureStore. That
 * method reuses the shared noteStore while it stays loaded for the same book id, and otherwise
 * opens that book's .ann file. Results reach callers as LiveData: a Result2 for the two loads, a
 * Boolean for the add and the two deletes, while saveNote only logs. The add, delete and save
 * operations take their page number and type from book.currentPage.
 */
package com.elnoren.reader.pdz.loader;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.elnoren.reader.pdz.data.BaseLoader;
import com.elnoren.reader.pdz.bean.Book;
import com.elnoren.reader.pdz.bean.BookInfo;
import com.elnoren.reader.pdz.bean.BookNote;
import com.elnoren.reader.pdz.bean.BookPageInfo;
import com.elnoren.reader.pdz.bean.Result2;
import com.elnoren.reader.pdz.cache.LogUtils2;
import com.elnoren.reader.pdz.cache.Md5Utils;
import com.elnoren.reader.pdz.cache.UserCache;
import com.elnoren.reader.pdz.note.NoteData;
import com.elnoren.reader.pdz.note.shapes.NoteShape;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BookNoteLoader extends BaseLoader {
	private static final String TAG = "BookNoteLoader";
	/**
	 * Shared by every task and replaced only inside ensureStore; noteBookId records the book id it
	 * was opened for.
	 */
	BookNoteXmlParser noteStore;
	private String noteBookId;


	/**
	 * Lists each page that has notes as a BookNote. The LiveData is returned at once and is filled
	 * later through postValue.
	 */
	public LiveData<Result2> loadBookNotes(final Book book) {
		final MutableLiveData<Result2> data = new MutableLiveData<>();
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return queryNotes();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Result2) result);
			}

			Result2 queryNotes() throws Exception {
				ensureStore(book);
				List<Map<String, Object>> notes = noteStore.getPageInfos();
				// A null list from the store becomes an error Result2 rather than an empty
				// success.
				if (notes == null) {
					return Result2.error("get book note null");
				}
				List<BookNote> pageInfos = new ArrayList<>();
				Iterator<Map<String, Object>> it = notes.iterator();
				while (it.hasNext()) {
					Map<String, Object> pageNote = it.next();
					BookNote pageInfo = new BookNote();
					// Each key is optional, so a missing one leaves that BookNote field at its
					// default. pageNum is held as a String and parsed, so "7" becomes 7, while a
					// non-numeric value throws and the whole load ends in onError. pageType and
					// datetime are cast directly to Integer and Long.
					if (pageNote.containsKey("pageNum")) {
						pageInfo.setPageNo(Integer.parseInt((String) pageNote.get("pageNum")));
					}
					if (pageNote.containsKey("pageType")) {
						pageInfo.setPageType((Integer) pageNote.get("pageType"));
					}
					if (pageNote.containsKey("datetime")) {
						pageInfo.setTime((Long) pageNote.get("datetime"));
					}
					pageInfos.add(pageInfo);
				}
				return Result2.success(pageInfos);
			}

			void postResult(Result2 result) {
				data.postValue(result);
			}

			@Override
			public void onError(Throwable error) {
				data.postValue(Result2.error(error.getMessage()));
			}


		});
		return data;
	}


	public LiveData<Result2> loadPageNotes(final BookPageInfo page, final Book book) {
		// Returns null instead of a LiveData when page is null.
		if (page == null)
			return null;
		// The current view size from BookInfo is written onto page before the task starts, so the
		// store query uses the size at request time and the caller's page object keeps it.
		page.curWidth = BookInfo.getInstance().getWidth();
		page.curHeight = BookInfo.getInstance().getHeight();
		final MutableLiveData<Result2> data = new MutableLiveData<>();
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return queryPageNotes();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Result2) result);
			}

			Result2 queryPageNotes() throws Exception {
				ensureStore(book);
				// Page number and type go to the store as strings; pageNo 12 and pageType 0 become
				// "12" and "0".
				List<NoteData> notes = noteStore.loadPageNotes("" + page.pageNo, "" + page.pageType, page.curWidth, page.curHeight);
				if (notes == null) {
					return Result2.error(String.format("get page:%d note null", page.getPageNo()));
				}
				List<NoteShape> noteList = new ArrayList<>();
				for (NoteData note : notes) {
					NoteShape noteShape = note.toNote();
					// Entries that toNote turns into null are dropped, so the list can be shorter
					// than what the store returned.
					if (noteShape != null) {
						noteList.add(noteShape);
					}
				}
				return Result2.success(noteList);
			}

			void postResult(Result2 result) {
				// Unlike loadBookNotes, this method and onError use setValue, not postValue.
				data.setValue(result);
			}

			@Override
			public void onError(Throwable error) {
				data.setValue(Result2.error(error.getMessage()));
			}
		});
		return data;
	}

	/**
	 * Stores a new note on the book's current page. The Boolean is false when any input is
	 * missing, when the store refuses the note, or when an error is thrown.
	 */
	public LiveData<Boolean> addNote(final Book book, final NoteShape note) {
		final MutableLiveData<Boolean> data = new MutableLiveData<>();
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return saveNewNote();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Boolean) result);
			}

			Boolean saveNewNote() throws Exception {
				if (book != null && book.currentPage != null && note != null) {
					ensureStore(book);
					NoteData noteData = note.toNoteData();
					// The page fields are overwritten from book.currentPage, so the note lands on
					// the page being shown whatever toNoteData set.
					noteData.pageNum = "" + book.currentPage.pageNo;
					noteData.pageType = "" + book.currentPage.pageType;
					boolean saved = noteStore.addNote(noteData);
					if (saved) {
						// The NoteData's remark is copied back onto the shape only after a
						// successful add.
						note.setRemark(noteData.remark);
					}
					return saved;
				}
				return false;
			}

			void postResult(Boolean result) {
				data.setValue(result);
				LogUtils2.debug(TAG, "add note " + (result ? "success" : "fail"));
			}

			@Override
			public void onError(Throwable error) {
				data.setValue(false);
				LogUtils2.debug(TAG, "add note error: " + error.getMessage());
			}
		});
		return data;
	}

	/**
	 * Deletes one note, which the store matches using NoteData built from the shape and stamped
	 * with the current page.
	 */
	public LiveData<Boolean> deleteNote(final Book book, final NoteShape note) {
		final MutableLiveData<Boolean> data = new MutableLiveData<>();
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return removeNote();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Boolean) result);
			}

			Boolean removeNote() throws Exception {
				if (book != null && book.currentPage != null && note != null) {
					ensureStore(book);
					NoteData noteData = note.toNoteData();
					noteData.pageNum = "" + book.currentPage.pageNo;
					noteData.pageType = "" + book.currentPage.pageType;
					return noteStore.deleteNote(noteData);
				}
				return false;
			}

			void postResult(Boolean result) {
				data.setValue(result);
				LogUtils2.debug(TAG, "delete note " + (result ? "success" : "fail"));
			}

			@Override
			public void onError(Throwable error) {
				data.setValue(false);
				LogUtils2.debug(TAG, "delete note error: " + error.getMessage());
			}
		});
		return data;
	}

	/**
	 * Clears one page's notes through deletePage, keyed by the BookNote's page number and type
	 * rather than book.currentPage.
	 */
	public LiveData<Boolean> deletePageNotes(final Book book, final BookNote page) {
		final MutableLiveData<Boolean> data = new MutableLiveData<>();
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return removePageNotes();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Boolean) result);
			}

			Boolean removePageNotes() throws Exception {
				if (book != null && page != null) {
					ensureStore(book);
					return noteStore.deletePage("" + page.getPageNo(), "" + page.getPageType());
				}
				return false;
			}

			void postResult(Boolean result) {
				data.setValue(result);
				LogUtils2.debug(TAG, "delete page notes " + (result ? "success" : "fail"));
			}

			@Override
			public void onError(Throwable error) {
				data.setValue(false);
				LogUtils2.debug(TAG, "delete page notes error: " + error.getMessage());
			}
		});
		return data;
	}

	/**
	 * Updates an existing note in the background. No LiveData is returned, so success or failure
	 * shows only in the debug log.
	 */
	public void saveNote(final Book book, final NoteShape note) {
		execute(new Task() {
			@Override
			public Object call() throws Exception {
				return writeNote();
			}

			@Override
			public void onSuccess(Object result) {
				postResult((Boolean) result);
			}

			Boolean writeNote() throws Exception {
				if (book != null && book.currentPage != null && note != null) {
					ensureStore(book);
					NoteData noteData = note.toNoteData();
					noteData.pageNum = "" + book.currentPage.pageNo;
					noteData.pageType = "" + book.currentPage.pageType;
					boolean saved = noteStore.updateNote(noteData);
					if (saved) {
						note.setRemark(noteData.remark);
					}
					return saved;
				}
				return false;
			}

			void postResult(Boolean result) {
				LogUtils2.debug(TAG, "save note " + (result ? "success" : "fail"));
			}

			@Override
			public void onError(Throwable error) {
				LogUtils2.debug(TAG, "save note error: " + error.getMessage());
			}
		});
	}

	// Lazily creates the note store backed by "<user dir>/note/<book id>.ann".
	private synchronized void ensureStore(Book book) {
		String bookId;
		// The book id is ssId when present and otherwise the MD5 hex of bookPath, so a book
		// without an ssId still gets a per-file id.
		if (book.ssId == null) {
			bookId = Md5Utils.md5Hex(book.bookPath);
		} else {
			bookId = book.ssId;
		}
		// The store is reused while it is loaded and belongs to the same book.
		if (noteStore != null && noteStore.isLoaded() && bookId.equals(noteBookId)) {
			return;
		}
		String noteDir = UserCache.getUserDir() + File.separator + "note";
		File file = new File(noteDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// noteBookId and noteStore are replaced together under the lock, so the reuse check above
		// always compares against the book this store was opened for.
		noteBookId = bookId;
		noteStore = new BookNoteXmlParser(bookId);
		// Both locations are set on the store before open is called.
		noteStore.setFile(book.homeFolder);
		noteStore.setBookDir(UserCache.getPublicDir());
		// The .ann path is opened (read, or made, or moved from the home folder's older copy).
		String noteFile = noteDir + File.separator + bookId + ".ann";
		noteStore.open(noteFile);
	}
}
