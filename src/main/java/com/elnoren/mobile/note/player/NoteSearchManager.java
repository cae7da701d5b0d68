/*
 * Entry point for notebook sync, note upload and local search. syncNoteBook and uploadNote each
 * start a fresh task for one notebook id and forward its callbacks to the caller's TaskCallback,
 * and uploadNote also posts EventBus events with the outcome. The search methods query NoteBookDao
 * and NoteDao, then either fill in notebook note counts or filter notes by title and text content.
 * startSync runs NoteBookSyncTask2 on this class's own executor.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteKeyValue;
import com.elnoren.mobile.note.model.NoteStringHolder;
import com.elnoren.mobile.note.model.NoteTextHolder;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;

import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

public class NoteSearchManager extends ContextHolder {
	private static Executor executor = ExecutorFactory.newExecutor();
	private static NoteSearchManager instance;
	/**
	 * Despite the names, editorDao holds notebooks and noteBookDao holds notes.
	 */
	private NoteBookDao editorDao;
	private NoteDao noteBookDao;
	
	private NoteSearchManager(Context context) {
		super(context);
		editorDao = NoteBookDao.getInstance(context);
		noteBookDao = NoteDao.getInstance(context);
	}
	
	public static NoteSearchManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoteSearchManager(context.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * The id becomes params[0] of NoteBookSyncTask, which looks the notebook up by cid, and the
	 * callback may receive null.
	 */
	public void syncNoteBook(final String noteBookId, final TaskCallback callback) {
		NoteBookSyncTask task = new NoteBookSyncTask(context);
		task.setListener(new TaskCallback() {
			
			@Override
			public void onUpdateProgress(Object progress) {
				if (callback != null) {
					callback.onUpdateProgress(progress);
				}
				
			}
			
			@Override
			public void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}
			
			@Override
			public void onPostExecute(Object result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		});
		task.execute(noteBookId);
	}
	
	public void uploadNote(final String noteBookId, final TaskCallback callback) {
		AttachmentUploadTask task = new AttachmentUploadTask(context);
		task.setListener(new TaskCallback() {
			@Override
			public void onUpdateProgress(final Object progress) {
				if (callback != null) {
					callback.onUpdateProgress(progress);
				}
			}
			
			@Override
			public void onPreExecute() {
				if (callback != null) {
					callback.onPreExecute();
				}
			}
			
			@Override
			public void onPostExecute(final Object result) {
				// A null result skips all events and only reaches the callback.
				if (result == null) {
					if (callback != null) {
						callback.onPostExecute(result);
					}
					return;
				}
				// Relies on AttachmentUploadTask delivering a TData<String> as its result.
				TData<String> data = (TData<String> ) result;
				// Only a successful upload posts the NoteStringHolder and NoteTextHolder events,
				// both carrying the notebook id, while NoteKeyValue below is posted for every
				// non-null result, success or not.
				if (data.getResult() == 1) {
					NoteStringHolder holder = new NoteStringHolder();
					holder.setName(noteBookId);
					EventBus.getDefault().post(holder);

					NoteTextHolder textHolder = new NoteTextHolder();
					textHolder.setText(noteBookId);
					EventBus.getDefault().post(textHolder);
				}
				EventBus.getDefault().post(new NoteKeyValue(noteBookId, data));
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		});
		task.execute(noteBookId);
	}
	
	
	public List<Note> searchNotes(String txt) {
		return searchNotes(txt, null);
	}
	
	public List<NoteBook> searchBooks(String txt) {
		return searchBooksWithCount(txt, null);
	}
	
	
	/**
	 * With a parent, books are filtered by name inside it and come back without note counts, and
	 * without a parent the counts are filled in.
	 */
	public List<NoteBook> searchBooks(String txt, NoteBook parent) {
		if (parent == null) {
			return searchBooksWithCount(txt, parent);
		}
		return editorDao.filterNoteBooksByName(parent.getCid(), txt);
	}
	
	/**
	 * Each book's count is its own notes plus the numCount of every book getNoteBooksWithCount
	 * returns for it, so 3 notes with sub-books of 2 and 4 gives 9. A null from the DAO is passed
	 * on as null.
	 */
	public List<NoteBook> searchBooksWithCount(String txt, NoteBook notebook) {
		List<NoteBook> books = editorDao.searchNoteBooks(txt, notebook);
		if (books == null) return null;

		if (books != null && !books.isEmpty()) {

			for (NoteBook b : books) {
				int notes = editorDao.getNoteCount(b.getCid());
				List<NoteBook>subs =  editorDao.getNoteBooksWithCount(b.getCid());
				if (subs != null && !subs.isEmpty()) {
					for (NoteBook book : subs) {
						int n = book.getNumCount();
						notes += n;
					}
				}
				
				b.setNumCount(notes);
			}
			
		}
		
		return books;
	}
	
	public List<Note> searchNotes(String txt, NoteBook notebook) {
		List<Note> notes = noteBookDao.searchNotesInNotebook(txt, notebook);
		if (notes == null) return null;
		
		// Walks backwards so removing index i does not shift the entries still to be checked.
		for (int i = notes.size()-1; i >=0; i--) {
			Note note = notes.get(i);
			// A title match keeps the note without examining its content.
			if (!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(txt)) {
				continue;
			}
			
			// Content is matched through the text ContentItems derives from it, not the raw stored
			// content.
			ContentItems items = new ContentItems(context);
			items.setContentText(note.getContent());
			
			String content = items.getTxtContentText();
			if (TextUtils.isEmpty(content) || !content.contains(txt)) {
				notes.remove(i);
			}
		}
		
		return notes;
	}
	
	public void startSync() {
		// A new task per call, run on the shared static executor rather than the default AsyncTask
		// one.
		NoteBookSyncTask2 task = new NoteBookSyncTask2(context);
		task.executeOnExecutor(executor);
	}
}
