/*
 * Stores, looks up, merges and removes reader notes in the bookNote table of the database returned
 * by CloudDbSession.getDatabase(). A note is identified by book id, file id and a start and end
 * position, each position being a content id plus an offset inside that content. Every write
 * stamps both time and date with the current millisecond clock. Each query copies cursor rows into
 * BookNote objects with the same column-to-setter mapping. replaceNote builds on
 * deleteMatchingNotes, the two merge methods build on findNote, and the two list queries share the
 * notes field as their result.
 */
package com.elnoren.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elnoren.document.BookNote;
import com.elnoren.reader.document.WordInfo;
import com.elnoren.util.CloudDbSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;

/**
 * The annotation marks the class for the NBS instrumentation library, whose
 * NBSSQLiteInstrumentation wrappers every database call below goes through.
 */
@NBSInstrumented
public class BookNoteDao {

	/**
	 * Kept from the constructor, but the database is always obtained from CloudDbSession rather
	 * than through this context.
	 */
	private Context context;
	/**
	 * Shared result list: getNotesByFile and getNotesByBook each replace it with a fresh list and
	 * return it, so a list a caller still holds is not changed by a later query.
	 */
	private ArrayList<BookNote> notes;
	
	public BookNoteDao(Context context){
		this.context = context;
	}
	
	/**
	 * Inserts one note from raw coordinates and returns the new row id, or -1 when SQLiteDatabase
	 * reports an insert error; unlike the other writers it does not check the database for null
	 * first.
	 */
	public long insertNote(String bookId, int fileId, int bContentId, int eContentId, int boffset, int eoffset, 
			String note, int type, int color){
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("bookID", bookId);
		values.put("fileID", fileId);
		values.put("bcontentID", bContentId);
		values.put("econtentID", eContentId);
		values.put("boffset", boffset);
		values.put("eoffset", eoffset);
		values.put("type", type);
		values.put("color", color);
		// time and date come from two separate clock reads, so they can differ by a millisecond;
		// both are rewritten on every insert, update and merge.
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", note);
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
        // A non-null reference of declared type SQLiteDatabase always passes instanceof, so every
        // live database goes through the instrumented else branch.
        if(!(db instanceof SQLiteDatabase)){
            result = db.insert("bookNote", null, values);
        }else{
            result = NBSSQLiteInstrumentation.insert(db, "bookNote", null, values);
        }
		// Logged whether or not the insert succeeded; the returned id is the only success signal.
		Log.d("bookNoteManager","insert success");
		return result;
	}
	
	/**
	 * Same insert as the raw-coordinate overload but taking every column from a BookNote; returns
	 * -1 when the database is null or the insert fails.
	 */
	public long insertNote(BookNote bn){
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("bookID", bn.getBookId());
		values.put("fileID", bn.getFileId());
		values.put("bcontentID", bn.getbContentId());
		values.put("econtentID", bn.geteContentId());
		values.put("boffset", bn.getbOffset());
		values.put("eoffset", bn.geteOffset());
		values.put("type", bn.getType());
		values.put("color", bn.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", bn.getNote());
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
            if(!(db instanceof SQLiteDatabase)){
                result = db.insert("bookNote", null, values);
            }else{
                result = NBSSQLiteInstrumentation.insert(db, "bookNote", null, values);
            }
			Log.d("bookNoteManager", "insert success " + result);
		}
		return result;
	}
	/**
	 * Saves bn in place of whatever it covers: deleteMatchingNotes first removes stored notes
	 * inside bn's range, or failing that notes sharing its exact range, start or end, and then bn
	 * is inserted as a new row. Returns the new row id, or -1 when the database is null or the
	 * insert fails.
	 */
	public long replaceNote(BookNote bn){
		long result = -1;
		ContentValues values = new ContentValues();
		values.put("bookID", bn.getBookId());
		values.put("fileID", bn.getFileId());
		values.put("bcontentID", bn.getbContentId());
		values.put("econtentID", bn.geteContentId());
		values.put("boffset", bn.getbOffset());
		values.put("eoffset", bn.geteOffset());
		values.put("type", bn.getType());
		values.put("color", bn.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", bn.getNote());
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
		// The delete has to run before the insert; otherwise the new row itself lies inside its
		// own range and would be removed by the containment query.
		deleteMatchingNotes(bn);
		if(db != null){
            if(!(db instanceof SQLiteDatabase)){
                result = db.insert("bookNote", null, values);
            }else{
                result = NBSSQLiteInstrumentation.insert(db, "bookNote", null, values);
            }
			Log.d("bookNoteManager", "insert success " + result);
		}
		return result;
	}	
	
	/**
	 * Lists the notes of one file of one book in table order. If the database is null the field is
	 * left untouched, so the return is the list from the previous query, or null if none has run.
	 */
	public ArrayList<BookNote> getNotesByFile(String bokeID, int fileID){
		Cursor cursor = null;
		// The book id is bound as a parameter; the file id is an int concatenated into the text as
		// a quoted literal.
		String sql = "select * from bookNote where bookID= ? and fileID = '"+fileID+"'";
		String[] selectionArgs = {String.valueOf(bokeID)};
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sql, selectionArgs);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }
		
			// A fresh list per call, so an empty query result yields an empty list rather than the
			// previous one.
			notes = new ArrayList<BookNote>();
			notes.clear();
			if (cursor != null) {
				// The cursor is closed only inside this branch, after all rows have been copied.
				if (cursor.getCount() > 0) {
					// Each row becomes a new BookNote; getColumnIndex looks the columns up by
					// name, so the select * column order does not matter.
					while (cursor.moveToNext()) {
						BookNote bn = new BookNote();
						String bookID = cursor.getString(cursor.getColumnIndex("bookID"));
						int fID = cursor.getInt(cursor.getColumnIndex("fileID"));
						int bcontentID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
						int econtentID = cursor.getInt(cursor.getColumnIndex("econtentID"));
						int boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
						int eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
						int type = cursor.getInt(cursor.getColumnIndex("type"));
						String note = cursor.getString(cursor.getColumnIndex("note"));
						int color = cursor.getInt(cursor.getColumnIndex("color"));
						long date = cursor.getLong(cursor.getColumnIndex("date"));
						long time = cursor.getLong(cursor.getColumnIndex("time"));
						
						bn.setBookId(bookID);
						bn.setFileId(fID);
						bn.setbContentId(bcontentID);
						bn.seteContentId(econtentID);
						bn.setbOffset(boffset);
						bn.seteOffset(eoffset);
						bn.setDate(date);
						bn.setTime(time);
						bn.setNote(note);
						bn.setColor(color);
						bn.setType(type);
						notes.add(bn);
					}
				
					cursor.close();
				}
			}
		}
		return notes;
	}
	
	/**
	 * Lists all notes of a book across its files, with the same null-database behaviour as
	 * getNotesByFile.
	 */
	public ArrayList<BookNote> getNotesByBook(String bokeID){
		Cursor cursor = null;
		// Sorted by file ascending and, within a file, by date descending, so the newest note of
		// file 0 comes before any note of file 1.
		String sql = "select * from bookNote where bookID= ? order by fileID asc , date desc";
		String[] selectionArgs = {String.valueOf(bokeID)};

		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sql, selectionArgs);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }
		
			notes = new ArrayList<BookNote>();
			notes.clear();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						BookNote bn = new BookNote();
						String bookID = cursor.getString(cursor.getColumnIndex("bookID"));
						int fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
						int bcontentID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
						int econtentID = cursor.getInt(cursor.getColumnIndex("econtentID"));
						int boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
						int eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
						int type = cursor.getInt(cursor.getColumnIndex("type"));
						String note = cursor.getString(cursor.getColumnIndex("note"));
						int color = cursor.getInt(cursor.getColumnIndex("color"));
						long date = cursor.getLong(cursor.getColumnIndex("date"));
						long time = cursor.getLong(cursor.getColumnIndex("time"));
						
						bn.setBookId(bookID);
						bn.setFileId(fileID);
						bn.setbContentId(bcontentID);
						bn.seteContentId(econtentID);
						bn.setbOffset(boffset);
						bn.seteOffset(eoffset);
						bn.setDate(date);
						bn.setTime(time);
						bn.setNote(note);
						bn.setColor(color);
						bn.setType(type);
						notes.add(bn);
					}
				
					cursor.close();
				}
			}
		}
		return notes;
	}
	
	/**
	 * Deletes the row whose six coordinates equal bn's and returns the number of rows removed, or
	 * 0 when the database is null.
	 */
	public int deleteNote(BookNote bn){
        int result = 0;
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
			// The argument order must follow the where clause: book, file, begin content, end
			// content, begin offset, end offset.
			String[] whereArgs = new String[6];
			whereArgs[0] = bn.getBookId();
			whereArgs[1] = String.valueOf(bn.getFileId());
			whereArgs[2] = String.valueOf(bn.getbContentId());
			whereArgs[3] = String.valueOf(bn.geteContentId());
			whereArgs[4] = String.valueOf(bn.getbOffset());
			whereArgs[5] = String.valueOf(bn.geteOffset());					
            if(!(db instanceof SQLiteDatabase)){
                result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.delete(db,
                        "bookNote",
                        "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?",
                        whereArgs);
            }
			
		}
        return result;
	}
	
	/**
	 * Removes the stored notes of bn's book and file that lie entirely inside bn's range. If none
	 * lies inside, it instead tries an exact match on all six coordinates, then start only, then
	 * end only, stopping at the first step that deletes something. Returns the row count of the
	 * last delete performed.
	 */
	public int deleteMatchingNotes( BookNote bn){
        int result = 0;
        SQLiteDatabase db = CloudDbSession.getDatabase();
		//fully contained
		String where1 = " where bookId = ? and fileId = '" + bn.getFileId() + 
                "' and (bcontentID > ? or (bcontentID = ? and boffset >= ?))" +
                " and (econtentID < ? or (econtentID = ? and eoffset <= ?))";
		// Seven arguments for the seven placeholders; the begin content id and end content id each
		// appear twice because the range tests use them in a strict and an equal branch.
		String[] selectionArgs = {String.valueOf(bn.getBookId()), String.valueOf(bn.getbContentId()), String.valueOf(bn.getbContentId()),
                String.valueOf(bn.getbOffset()), String.valueOf(bn.geteContentId()), String.valueOf(bn.geteContentId()), String.valueOf(bn.geteOffset())};

		// Containment example: for bn from content 3 offset 10 to content 5 offset 4, a note from
		// 4/0 to 5/2 matches (4 > 3, and 5 = 5 with 2 <= 4), while a note starting at 3/5 does
		// not, since 5 < 10.
		String sql = "select * from bookNote" + where1;

		Cursor cursor=null; 
		if(db != null){
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sql, selectionArgs);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }
		}
		
		// Each contained row is deleted by its own exact coordinates as read from the cursor, not
		// by bn's.
		if (cursor!=null && cursor.getCount()>0 ) {
			while(cursor.moveToNext()){
				String bookID = cursor.getString(cursor.getColumnIndex("bookID"));
				int fileID = cursor.getInt(cursor.getColumnIndex("fileID"));
				int bcontentID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
				int econtentID = cursor.getInt(cursor.getColumnIndex("econtentID"));
				int boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
				int eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
				

				// rows starts at zero on each pass, so result ends up holding the count from the
				// last row's delete, not a total over all rows.
				int rows = 0;
				if (db!=null) {
					String[] whereArgs = new String[6];
					whereArgs[0] = bookID;
					whereArgs[1] = String.valueOf(fileID);
					whereArgs[2] = String.valueOf(bcontentID);
					whereArgs[3] = String.valueOf(econtentID);
					whereArgs[4] = String.valueOf(boffset);
					whereArgs[5] = String.valueOf(eoffset);	
                    if(!(db instanceof SQLiteDatabase)){
                        rows+=db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?", whereArgs);
                    }else{
                        rows+=NBSSQLiteInstrumentation.delete(db,
                                "bookNote",
                                "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?",
                                whereArgs);
                    }
				}
				result =  rows;
			}	
			cursor.close();
		}else if (db != null) {
			if (db!=null) {
				String[] whereArgs = new String[6];
				whereArgs[0] = bn.getBookId();
				whereArgs[1] = String.valueOf(bn.getFileId());
				whereArgs[2] = String.valueOf(bn.getbContentId());
				whereArgs[3] = String.valueOf(bn.geteContentId());
				whereArgs[4] = String.valueOf(bn.getbOffset());
				whereArgs[5] = String.valueOf(bn.geteOffset());					
                if(!(db instanceof SQLiteDatabase)){
                    result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?", whereArgs);
                }else{
                    result = NBSSQLiteInstrumentation.delete(db,
                            "bookNote",
                            "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?",
                            whereArgs);
                }
			}
			// fall back to matching the start position only
			if (result<=0) {
				// Start-only match: any note of this file beginning at bn's begin content id and
				// offset, whatever its end.
				String[] whereArgs = new String[4];
				whereArgs[0] = bn.getBookId();
				whereArgs[1] = String.valueOf(bn.getFileId());
				whereArgs[2] = String.valueOf(bn.getbContentId());
				whereArgs[3] = String.valueOf(bn.getbOffset());
                if(!(db instanceof SQLiteDatabase)){
                    result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ", whereArgs);
                }else{
                    result = NBSSQLiteInstrumentation.delete(db,
                            "bookNote",
                            "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ",
                            whereArgs);
                }
				
			}
			// then to matching the end position only
			if (result<=0) {
				// End-only match, run only if neither the exact nor the start-only delete removed
				// a row.
				String[] whereArgs = new String[4];
				whereArgs[0] = bn.getBookId();
				whereArgs[1] = String.valueOf(bn.getFileId());
				whereArgs[2] = String.valueOf(bn.geteContentId());
				whereArgs[3] = String.valueOf(bn.geteOffset());	
                if(!(db instanceof SQLiteDatabase)){
                    result = db.delete("bookNote", "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ", whereArgs);
                }else{
                    result = NBSSQLiteInstrumentation.delete(db,
                            "bookNote",
                            "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ",
                            whereArgs);
                }
			}
		}
		return result;
	}
	
	
	
	/**
	 * Exact-coordinate delete taking the fields as separate arguments instead of a BookNote;
	 * returns rows removed, or 0 without a database.
	 */
	public int deleteNote(String bookId, int fileId, int bcontentID, int econtentID, int boffset, int eoffset){
        int result = 0;
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
			String[] whereArgs = new String[6];
			whereArgs[0] = bookId;
			whereArgs[1] = String.valueOf(fileId);
			whereArgs[2] = String.valueOf(bcontentID);
			whereArgs[3] = String.valueOf(econtentID);
			whereArgs[4] = String.valueOf(boffset);
			whereArgs[5] = String.valueOf(eoffset);					
            if(!(db instanceof SQLiteDatabase)){
                result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.delete(db,
                        "bookNote",
                        "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?",
                        whereArgs);
            }
			
		}
        return result;
	}
	
	
	/**
	 * Rewrites the row matching bnOld's six coordinates with all of bnNew's values and returns
	 * true when at least one row changed. False means either no database or no row with exactly
	 * bnOld's position.
	 */
	public boolean updateNote(BookNote bnNew, BookNote bnOld){
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("bookID", bnNew.getBookId());
		values.put("fileID", bnNew.getFileId());
		values.put("bcontentID", bnNew.getbContentId());
		values.put("boffset", bnNew.getbOffset());
		values.put("econtentID", bnNew.geteContentId());
		values.put("eoffset", bnNew.geteOffset());
		values.put("type", bnNew.getType());
		values.put("color", bnNew.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		values.put("note", bnNew.getNote());
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){	
			// The order here is begin content, begin offset, end content, end offset, matching
			// this update clause, which differs from the order the delete methods use.
			String[] whereArgs = new String[6];
			whereArgs[0] = bnOld.getBookId();
			whereArgs[1] = String.valueOf(bnOld.getFileId());
			whereArgs[2] = String.valueOf(bnOld.getbContentId());
			whereArgs[3] = String.valueOf(bnOld.getbOffset());
			whereArgs[4] = String.valueOf(bnOld.geteContentId());
			whereArgs[5] = String.valueOf(bnOld.geteOffset());					
            if(!(db instanceof SQLiteDatabase)){
                result = db.update("bookNote", values,"bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.update(db,
                        "bookNote",
                        values,
                        "bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?",
                        whereArgs);
            }
			Log.d("update result=", " "+ result);
		}
		if (result == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Merges bnNew into a stored note that starts after it: the stored row found from find gets
	 * bnNew's start, keeps its own end, and its text becomes bnNew's note followed by the stored
	 * note. Returns true when a row was updated.
	 */
	public boolean mergeNoteForward(BookNote bnNew, BookNote find){
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("bookID", bnNew.getBookId());
		values.put("fileID", bnNew.getFileId());
		values.put("type", bnNew.getType());
		values.put("color", bnNew.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){	
			// findNote matches on start or end, so find needs only one endpoint of the stored note
			// right; a row must match, since bnOld is used without a null check.
			BookNote bnOld = findNote(find.getBookId(), find.getFileId(), find.getbContentId(), find.getbOffset(), find.geteContentId(), find.geteOffset());
			String noteTmp = bnOld.getNote();
			// Text order follows position: bnNew's text first, because bnNew supplies the earlier
			// start.
			values.put("note", (bnNew.getNote() + noteTmp));		
			
			values.put("bcontentID", bnNew.getbContentId());
			values.put("boffset", bnNew.getbOffset());
			// The end comes from the stored row, not from find or bnNew.
			values.put("econtentID", bnOld.geteContentId());
			values.put("eoffset", bnOld.geteOffset());
			// The update targets the row by the coordinates read back from the table, so it hits
			// the row findNote returned.
			String[] whereArgs = new String[6];
			whereArgs[0] = bnOld.getBookId();
			whereArgs[1] = String.valueOf(bnOld.getFileId());
			whereArgs[2] = String.valueOf(bnOld.getbContentId());
			whereArgs[3] = String.valueOf(bnOld.getbOffset());
			whereArgs[4] = String.valueOf(bnOld.geteContentId());
			whereArgs[5] = String.valueOf(bnOld.geteOffset());	
            if(!(db instanceof SQLiteDatabase)){
                result = db.update("bookNote", values,"bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.update(db,
                        "bookNote",
                        values,
                        "bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?",
                        whereArgs);
            }
			Log.d("update result=", " "+ result);
		}
		if (result == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Mirror of mergeNoteForward for a new note that ends after the stored one: the merged row
	 * keeps the stored start, takes bnNew's end, and appends bnNew's text after the stored text.
	 */
	public boolean mergeNoteBackward(BookNote bnNew, BookNote find){
		long result = 0;
		ContentValues values = new ContentValues();
		values.put("bookID", bnNew.getBookId());
		values.put("fileID", bnNew.getFileId());
		values.put("type", bnNew.getType());
		values.put("color", bnNew.getColor());
		values.put("time", System.currentTimeMillis());
		values.put("date", System.currentTimeMillis());
		
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){	
			BookNote bnOld = findNote(find.getBookId(), find.getFileId(), find.getbContentId(), find.getbOffset(), find.geteContentId(), find.geteOffset());
			String noteTmp = bnOld.getNote();
			// Stored text first here, since the stored note supplies the earlier start.
			values.put("note", (noteTmp + bnNew.getNote()));
			
			values.put("bcontentID", bnOld.getbContentId());
			values.put("boffset", bnOld.getbOffset());
			values.put("econtentID", bnNew.geteContentId());
			values.put("eoffset", bnNew.geteOffset());
			String[] whereArgs = new String[6];
			whereArgs[0] = bnOld.getBookId();
			whereArgs[1] = String.valueOf(bnOld.getFileId());
			whereArgs[2] = String.valueOf(bnOld.getbContentId());
			whereArgs[3] = String.valueOf(bnOld.getbOffset());
			whereArgs[4] = String.valueOf(bnOld.geteContentId());
			whereArgs[5] = String.valueOf(bnOld.geteOffset());					
            if(!(db instanceof SQLiteDatabase)){
                result = db.update("bookNote", values,"bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.update(db,
                        "bookNote",
                        values,
                        "bookId = ? and fileId = ? and bcontentID = ? and boffset = ? and econtentID = ? and eoffset = ?",
                        whereArgs);
            }
			Log.d("update result=", " "+ result);
		}
		if (result == 0) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Deletes the note bounded by start word w1 and end word w2, falling back to a note starting
	 * at w1, then to a note ending at w2. Each fallback runs only while nothing has been deleted,
	 * and the return is the row count of the last delete tried.
	 */
	public int deleteNoteByWords(String bookId, int fileId, WordInfo w1, WordInfo w2){
        int result = 0;
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
			String[] whereArgs = new String[6];
			whereArgs[0] = bookId;
			whereArgs[1] = String.valueOf(fileId);
			// Arguments follow the delete clause order: w1 content, w2 content, w1 offset, w2
			// offset.
			whereArgs[2] = String.valueOf(w1.contentID);
			whereArgs[3] = String.valueOf(w2.contentID);
			whereArgs[4] = String.valueOf(w1.offset);
			whereArgs[5] = String.valueOf(w2.offset);					
            if(!(db instanceof SQLiteDatabase)){
                result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.delete(db,
                        "bookNote",
                        "bookId = ? and fileId = ? and bcontentID = ? and econtentID = ? and boffset = ? and eoffset = ?",
                        whereArgs);
            }
			// fall back to matching the start word only
			if (result<=0) {
				// Start-only fallback: any note of the file that begins at w1's content id and
				// offset.
				String[] whereArgs1 = new String[4];
				whereArgs1[0] = bookId;
				whereArgs1[1] = String.valueOf(fileId);
				whereArgs1[2] = String.valueOf(w1.contentID);
				whereArgs1[3] = String.valueOf(w1.offset);
                if(!(db instanceof SQLiteDatabase)){
                    result = db.delete("bookNote", "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ", whereArgs1);
                }else{
                    result = NBSSQLiteInstrumentation.delete(db,
                            "bookNote",
                            "bookId = ? and fileId = ? and bcontentID = ?  and boffset = ? ",
                            whereArgs1);
                }
			}
			// then to matching the end word only
			if (result<=0) {
				// End-only fallback: any note of the file that ends at w2's content id and offset.
				String[] whereArgs2 = new String[4];
				whereArgs2[0] = bookId;
				whereArgs2[1] = String.valueOf(fileId);
				whereArgs2[2] = String.valueOf(w2.contentID);
				whereArgs2[3] = String.valueOf(w2.offset);				
                if(!(db instanceof SQLiteDatabase)){
                    result = db.delete("bookNote", "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ", whereArgs2);
                }else{
                    result = NBSSQLiteInstrumentation.delete(db,
                            "bookNote",
                            "bookId = ? and fileId = ? and econtentID = ?  and eoffset = ? ",
                            whereArgs2);
                }
			}
		}
        return result;
	}
	
	/**
	 * Finds a note of the file that begins at w1 or ends at w2. When several rows match, each
	 * overwrites bn in turn, so the last row the cursor yields is returned; null when nothing
	 * matches or the database is null.
	 */
	public BookNote findNoteByWords(String bookId, int fileId, WordInfo w1, WordInfo w2 ) {
		Cursor cursor=null; 
		SQLiteDatabase db = CloudDbSession.getDatabase();					
		BookNote bn = null;
		String where="";
		where = " where bookId = ? and fileId = '" + fileId + 
			"' and ((bcontentID = '" + w1.contentID + "' and boffset = '" + w1.offset + "') "+
			"or ( econtentID = '" + w2.contentID + "' and eoffset = '" + w2.offset + "'))";				
		// Only the book id is bound; file id, content ids and offsets are concatenated into the
		// where text as quoted literals.
		String[] selectionArgs = {String.valueOf(bookId)};
		
		String sql = "select * from bookNote" + where;
	
		if (db != null) {
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sql, selectionArgs);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }
		}
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					bn = new BookNote();
					String bID = cursor.getString(cursor.getColumnIndex("bookID"));
					int fID = cursor.getInt(cursor.getColumnIndex("fileID"));
					int bcontentID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
					int econtentID = cursor.getInt(cursor.getColumnIndex("econtentID"));
					int boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
					int eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					int color = cursor.getInt(cursor.getColumnIndex("color"));
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					
					bn.setBookId(bID);
					bn.setFileId(fID);
					bn.setbContentId(bcontentID);
					bn.seteContentId(econtentID);
					bn.setbOffset(boffset);
					bn.seteOffset(eoffset);
					bn.setDate(date);
					bn.setTime(time);
					bn.setNote(note);
					bn.setColor(color);
					bn.setType(type);
				}	
				
				cursor.close();
			}
			
		}
		return bn;			
	}
	
	
	/**
	 * Same lookup as findNoteByWords with plain numbers: first and second are the begin content id
	 * and offset, third and fourth the end content id and offset. A row matches when either its
	 * start pair or its end pair equals the given one, and the last matching row is returned, or
	 * null.
	 */
	public BookNote findNote(String bookId, int fileId, long first, long second, long third, long fourth) {
		Cursor cursor=null; 
		SQLiteDatabase db = CloudDbSession.getDatabase();					
		BookNote bn = null;
		String where="";
		
		where = " where bookId = ? and fileId = '" + fileId + 
			"' and ((bcontentID = '" + first + "' and boffset = '" + second + "') "+
			"or ( econtentID = '" + third + "' and eoffset = '" + fourth + "'))";
		String[] selectionArgs = {String.valueOf(bookId)};
		
		String sql = "select * from bookNote" + where;
			
		if (db != null) {
            if(!(db instanceof SQLiteDatabase)){
                cursor = db.rawQuery(sql, selectionArgs);
            }else{
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
            }
		}
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Only the final iteration's BookNote survives, because bn is replaced on every
				// row.
				while (cursor.moveToNext()) {
					bn = new BookNote();
					String bID = cursor.getString(cursor.getColumnIndex("bookID"));
					int fID = cursor.getInt(cursor.getColumnIndex("fileID"));
					int bcontentID = cursor.getInt(cursor.getColumnIndex("bcontentID"));
					int econtentID = cursor.getInt(cursor.getColumnIndex("econtentID"));
					int boffset = cursor.getInt(cursor.getColumnIndex("boffset"));
					int eoffset = cursor.getInt(cursor.getColumnIndex("eoffset"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String note = cursor.getString(cursor.getColumnIndex("note"));
					int color = cursor.getInt(cursor.getColumnIndex("color"));
					long date = cursor.getLong(cursor.getColumnIndex("date"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					
					bn.setBookId(bID);
					bn.setFileId(fID);
					bn.setbContentId(bcontentID);
					bn.seteContentId(econtentID);
					bn.setbOffset(boffset);
					bn.seteOffset(eoffset);
					bn.setDate(date);
					bn.setTime(time);
					bn.setNote(note);
					bn.setColor(color);
					bn.setType(type);
				}
				cursor.close();
			}
		}
		// Null here when the query returned no rows; mergeNoteForward and mergeNoteBackward read
		// this result directly.
		return bn;			
	}
	
	/**
	 * Deletes every note of the file ending at w2's content id and offset, whatever its start;
	 * returns rows removed, or 0 without a database.
	 */
	public int deleteNoteByEnd(String bookId, int fileId, WordInfo w2){
		int result = 0;
		SQLiteDatabase db = CloudDbSession.getDatabase();
		if(db != null){
			String[] whereArgs = new String[4];
			whereArgs[0] = bookId;
			whereArgs[1] = String.valueOf(fileId);
			whereArgs[2] = String.valueOf(w2.contentID);
			whereArgs[3] = String.valueOf(w2.offset);					
            if(!(db instanceof SQLiteDatabase)){
                result = db.delete("bookNote", "bookId = ? and fileId = ?  and econtentID = ?  and eoffset = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.delete(db,
                        "bookNote",
                        "bookId = ? and fileId = ?  and econtentID = ?  and eoffset = ?",
                        whereArgs);
            }
			
		}
        return result;
	}	

	/**
	 * Removes all notes of one book across all its files.
	 */
	public int deleteNotesByBook(String bookID) {
		SQLiteDatabase db = CloudDbSession.getDatabase();
		// -1 tells "no database" apart from 0, which means the book had no notes.
		int result = -1;
		if(db != null){
			String[] whereArgs = new String[1];
			whereArgs[0] = bookID;			
            if(!(db instanceof SQLiteDatabase)){
                result = db.delete("bookNote", "bookId = ?", whereArgs);
            }else{
                result = NBSSQLiteInstrumentation.delete(db,
                        "bookNote",
                        "bookId = ?",
                        whereArgs);
            }
		}
		return result;
	}


}
