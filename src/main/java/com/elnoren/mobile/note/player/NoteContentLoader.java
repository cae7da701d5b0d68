/*
 * Prepares a note's editor content for upload. bindEditorData copies an EditorData onto a Note,
 * and loadEditorContent later reads that EditorData, uploads the local images found in its HTML
 * and blocks until the rewritten HTML comes back. A failure, a timeout or an interrupt makes
 * loadEditorContent return null instead of the note, while empty content returns the note
 * untouched.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.libhtmleditor.helper.EditorImageHelper;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.Note;

import java.util.List;
import java.util.concurrent.Executor;

/*
 * 内容处理：
 * 内容里面图片替换为远程URL
 */
public class NoteContentLoader extends ContextHolder {
	private static Executor executor = ExecutorFactory.newExecutor();
	private static Executor executorBackup = ExecutorFactory.newExecutor();
	private static NoteContentLoader instance;
	
	private NoteContentLoader(Context context) {
		super(context);
	}
	
	/**
	 * Uses the application context because the instance is kept in a static field.
	 */
	public static NoteContentLoader getInstance(Context context) {
		if (instance == null) {
			instance = new NoteContentLoader(context.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Must run before loadEditorContent, which returns null for a note with no EditorData.
	 */
	public void bindEditorData(Note note, EditorData editor) {
		if (note == null || editor == null) return;
		
		note.setEditorData(editor);
		note.setEditorId(editor.getId());
		note.setTitle(editor.getTitle());
		note.setAttachment(editor.getAttachmentList());
		note.setContent(editor.getNoteContent());
	}
	
	/*
	 * 内容不为空时，上传其中的本地图片
	 * 等待上传完成（最长60秒），替换掉HTML语句中的本地图片地址
	 */
	public Note loadEditorContent(Note note) {
		if (note == null || note.getEditorData() == null) {
			return null;
		}
		final EditorData editor = note.getEditorData();
		
		
		boolean content = !TextUtils.isEmpty(editor.getContent());
		if (content) {
			// One-element array so the anonymous callbacks can change the flag, and it is written
			// only while holding the editor's lock.
			final boolean[] pending = { true };
			EditorImageHelper uploader = EditorImageHelper.getInstance(context);
			uploader.uploadImagesInHtml(editor.getContent(), new EditorImageHelper.ImageCallback() {
				
				@Override
				public void onSuccess(String html, List<String> images) {
					// Set before the locked block, so the waiting thread sees the new HTML once it
					// reacquires the lock.
					editor.setContent(html);
					try {
						synchronized (editor) {
							pending[0] = false;
							editor.notifyAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onFailure() {
					// A null id is the failure marker checked after the wait.
					editor.setId(null);
					try {
						synchronized (editor) {
							pending[0] = false;
							editor.notifyAll();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			synchronized (editor) {
				// If a callback already ran, pending is false and the wait is skipped, so a fast
				// callback cannot be missed.
				if (pending[0]) {
					try {
						editor.wait(60*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
					}
				}
			}	
			
			// Still pending means the 60-second wait ran out or was interrupted.
			if (pending[0] || editor.getId() == null) {
				return null;
			}
		}
		
		return note;
	}

}
