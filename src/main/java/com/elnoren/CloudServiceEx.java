/*
 * Carries out cloud sync requests for one book, identified by ssid, for one user. onHandleIntent
 * reads the user, book and operation extras into fields, then dispatches to a download, upload or
 * share method; when CloudSetsEx reports getIsGyCloud() false, it hands the whole intent to the
 * base class instead. Each operation method builds a URL from CloudSetsEx and runs it through a
 * fresh CloudTransfer2. On result 0 with resultCode 1, some methods write revision, MD5 or share
 * rows into the session database, and most may send a CLOUD_NOTIFY broadcast. Every helper reads
 * the fields set at the top of onHandleIntent, so those must be assigned before any helper runs.
 */
package com.elnoren;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.document.CloudResult;
import com.elnoren.document.CloudSetsEx;
import com.elnoren.util.CloudDbSession;
import com.elnoren.util.CloudTransfer2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.io.File;

@NBSInstrumented
public class CloudServiceEx extends CloudService {
	
	/**
	 * Log tag for this class, also passed to the base class constructor.
	 */
	static final String TAG2 = "CloudServiceEx";

	/** The signed-in user's name as the cloud URLs carry it. */
	private String userToken;
	
	public CloudServiceEx() {
		super(TAG2);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG2, "onCreate");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG2, "onDestroy");
	}
	
	@Override
    protected void onHandleIntent(Intent intent) {
		// With the flag off, the base class handles the intent in full and nothing below runs, so
		// every helper in this class runs only while getIsGyCloud() is true.
		if(!CloudSetsEx.get().getIsGyCloud()) {
			super.onHandleIntent(intent);
			return;
		}
		
		try {
			// 1-读取(下载)  2-修改(上传)  3-删除  4-查询分享列表   5-更新分享
			// 6-下载指定用户分享笔记 7-查询用户分享状态
			// 上传内容 1-笔记  2-书签
			boolean bRead = intent.getBooleanExtra("extra_read", false);
			// A read-initiated request carries the user under extra_user_name and any other
			// request under user_name. bRead also lets a request sync regardless of the cloudNote
			// and cloudBookMark settings checked below.
			if(bRead)
				userName = intent.getStringExtra("extra_user_name");
			else
				userName = intent.getStringExtra("user_name");
			// Derived again for each intent, so the URLs the helpers build match the userName just
			// read.
			userToken = CoreStringUtils.toUserToken(userName);
			ssid = intent.getStringExtra("ssid");
			// Defaults to -1 when absent, which matches none of the 51, 2 or 100 checks, so such a
			// book takes the single-file note path.
			bookType = intent.getIntExtra("book_type", -1);
			userRootDir = intent.getStringExtra("user_root_dir");
			
			int iOperation = intent.getIntExtra("operation", 0);
			int iUpNote = intent.getIntExtra("up_note", 0);
			int iUpBookMark = intent.getIntExtra("up_bookmark", 0);
			// Fetched for each intent. Every table query and write below is guarded by a null
			// check on it, and this method closes it only after a read-initiated upload.
			database = CloudDbSession.getDatabase();
			if(iOperation == 1) { // 下载
				if(bRead || CloudSetsEx.get().cloudNote == 1) {
					// 51、2、100 类型的书同时有文档笔记和pdf笔记
					if(bookType == 51 || bookType == 2 || bookType == 100)
						downloadNotes(true);
					else
						downloadNotes(false);
					
				}
				// Bookmarks are downloaded independently of the note branch above, under the same
				// bRead-or-setting rule.
				if(bRead || CloudSetsEx.get().cloudBookMark == 1) {
					downloadBookMarks();
				}
			}
			else if(iOperation == 2) { // 上传
				if(bRead || CloudSetsEx.get().cloudNote == 1) {
					if(bookType == 51 || bookType == 2 || bookType == 100) {
						// Either flag is enough for the two-file upload; for example, up_note 0
						// with up_oldnote 1 still calls uploadNotes.
						int iUpOldNote = intent.getIntExtra("up_oldnote", 0);
						if(iUpNote == 1 || iUpOldNote == 1)
							uploadNotes();
					}
					else {
						if(iUpNote == 1)
							uploadNote();
					}
				}
				// Bookmarks are uploaded only when up_bookmark is 1, even for a read-initiated
				// request.
				if((bRead || CloudSetsEx.get().cloudBookMark == 1) && iUpBookMark == 1) {
					uploadBookMarks();
				}
			}
			else if(iOperation == 3) { // 删除
				// Operation 3 runs exactly the same note upload as operation 2 and never touches
				// bookmarks.
				if(bRead || CloudSetsEx.get().cloudNote == 1) {	
					if(bookType == 51 || bookType == 2 || bookType == 100) {
						int iUpOldNote = intent.getIntExtra("up_oldnote", 0);
						if(iUpNote == 1 || iUpOldNote == 1)
							uploadNotes();
					}
					else {
						if(iUpNote == 1)
							uploadNote();
					}
				}
			}
			else if(iOperation == 4) {
				queryShareList(0);
			}
			else if(iOperation == 5) {
				int share = intent.getIntExtra("share", 0);
				updateShare(share, 0);
			}
			else if(iOperation == 6) {
				String strShareDir = intent.getStringExtra("share_dir");
				String strQueryUser = intent.getStringExtra("query_user_name");
				// The same two-file rule as for downloads: types 51, 2 and 100 fetch both shared
				// note files.
				if(bookType == 51 || bookType == 2 || bookType == 100)
					downloadShared(strShareDir, strQueryUser, true);
				else
					downloadShared(strShareDir, strQueryUser, false);
			}
			else if(iOperation == 7) {
				queryShareStatus(0);
			}
			// Only the read-initiated upload closes the session database; every other operation
			// leaves it open.
			if(bRead && iOperation == 2 ) { // 上传后
				CloudDbSession.closeDatabase();
			}
		}
		catch(Exception e) {
			// Any exception ends the request with just a stack trace; no broadcast reports the
			// failure.
			e.printStackTrace();
		}
    }
	
	/**
	 * Downloads another user's shared notes for the current ssid into strShareDir, naming files
	 * after ssid and that user. For example, ssid 123 and user bob give 123_bob.ann and, when bPdf
	 * is true, also 123_bob_txt.ann. With bPdf false both names are the same path and only the
	 * plain URL is fetched. One broadcast with dshare 1 reports the text file, adding note_ex_file
	 * only if the extended download succeeded too. Nothing is stored in the database, and 0 is
	 * always returned.
	 */
	private int downloadShared(String strShareDir, String strQueryUser, boolean bPdf) {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		// The queried user's token, not the signed-in user's, goes into both URLs, so it selects
		// whose shares are fetched.
		String strQueryUserToken = CoreStringUtils.toUserToken(strQueryUser);
		String strFileName = strShareDir + "/" + ssid + "_" + strQueryUser + ".ann";
		String strFileNameTxt = null;
		if(bPdf) {
			result = transfer.downloadSharedFile(CloudSetsEx.get().getDownloadSharedNoteUrlex(strQueryUserToken, ssid), strFileName, CloudSetsEx.get().getIsGyCloud());
			strFileNameTxt = strShareDir + "/" + ssid + "_" + strQueryUser + "_txt.ann";
		}
		else {
			strFileNameTxt = strFileName;
		}
		CloudResult result2 = transfer.downloadSharedFile(CloudSetsEx.get().getDownloadSharedNoteUrl(strQueryUserToken, ssid), strFileNameTxt, CloudSetsEx.get().getIsGyCloud());
		if(result2.result == 0 && result2.resultCode == 1) {
			if(result2.sendBroadcast == 1) {
				Intent broadIntent = new Intent();
				broadIntent.setAction("android.intent.action.CLOUD_NOTIFY");
				broadIntent.putExtra("note_file", strFileNameTxt);
				broadIntent.putExtra("dshare", 1);
				if(result != null && result.sendBroadcast == 1 && result.result == 0 && result.resultCode == 1) {
					broadIntent.putExtra("note_ex_file", strFileName);
				}
				sendBroadcast(broadIntent);
			}
		}
		return 0;
	}
	
	// 文档笔记和pdf笔记，分别上传
	private int uploadNotes() {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		String strFileNameTxt = userRootDir + "/note/" + ssid + "_txt.ann";
		String strFileName = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(strFileNameTxt);
		File file2 = new File(strFileName);
		if(file.exists()) {
			strFileNameTxt = file.getAbsolutePath();
			String strMd5Txt = transfer.getFileMd5(strFileNameTxt);

			String strUrl = CloudSetsEx.get().getQueryNoteUrl(userToken, ssid, strMd5Txt);
			// A return of 1 means the server wants this content; any other value skips the upload.
			int iRet = transfer.queryNeedUpload(strUrl, CloudSetsEx.get().getIsGyCloud());
			if(iRet == 1) {
				String strUpUrl = CloudSetsEx.get().getUploadNoteUrl(userToken, ssid, strMd5Txt);
				result = transfer.uploadFile(strUpUrl, strFileNameTxt, CloudSetsEx.get().getIsGyCloud());
			}
			
		}
		if(file2.exists()) {
			strFileName = file2.getAbsolutePath();
			String strMd5 = transfer.getFileMd5(strFileName);
				
			String strUrl = CloudSetsEx.get().getQueryNoteUrlex(userToken, ssid, strMd5);
			int iRet = transfer.queryNeedUpload(strUrl, CloudSetsEx.get().getIsGyCloud());
			if(iRet == 1) {
				String strUpUrl = CloudSetsEx.get().getUploadNoteUrlex(userToken, ssid, strMd5);
				result = transfer.uploadFile(strUpUrl, strFileName, CloudSetsEx.get().getIsGyCloud());
			}
		}
			
		if(result != null && result.result == 0 && result.resultCode == 1) {
			if(result.newRevision > 0) {
				recordNoteCloudLog(result);
			}
		}
		return 0;
	}
	
	/**
	 * Upserts the note_cloud_log row keyed by ssid and user_name. When no row matches, it inserts
	 * ssid, user, revision and time; otherwise it updates only revision and update_time, leaving
	 * any last_update_md5 written by a download unchanged. It does nothing when the database is
	 * null.
	 */
	private void recordNoteCloudLog(CloudResult result) {
		if(database != null) {
			long lUpdateTime = System.currentTimeMillis();
			String strWhere = "ssid=? and user_name=?";
			String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
			Cursor c = NBSSQLiteInstrumentation.query(database,"note_cloud_log", null, strWhere, whereArgs, null, null, null);
			if(c.getCount() <= 0) {
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("user_name", userName);					
				values.put("revision", result.newRevision);
				values.put("update_time", lUpdateTime);
				NBSSQLiteInstrumentation.insert(database,"note_cloud_log", null, values);
			}
			else {
				ContentValues values = new ContentValues();
				values.put("revision", result.newRevision);
				values.put("update_time", lUpdateTime);
				NBSSQLiteInstrumentation.update(database,"note_cloud_log", values, strWhere, whereArgs);
			}
			c.close();
		}
	}
	
	// 非文档笔记上传
	private int uploadNote() {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		String strFileName = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(strFileName);
		if(file.exists()) {
			strFileName = file.getAbsolutePath();
			String strMd5 = transfer.getFileMd5(strFileName);
			
			String strUrl = CloudSetsEx.get().getQueryNoteUrl(userToken, ssid, strMd5);
			int iRet = transfer.queryNeedUpload(strUrl, CloudSetsEx.get().getIsGyCloud());
			if(iRet == 1) {
				String strUpUrl = CloudSetsEx.get().getUploadNoteUrl(userToken, ssid, strMd5);
				result = transfer.uploadFile(strUpUrl, strFileName, CloudSetsEx.get().getIsGyCloud());
			}
			
			if(result != null && result.result == 0 && result.resultCode == 1) {
				if(result.newRevision > 0) {
					recordNoteCloudLog(result);
				}
			}
		}
		return 0;
	}
	
	// 书签上传
	private int uploadBookMarks() {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		String strFileName = transfer.exportBookMarks(database, ssid);
		String strMd5 = transfer.getContentMd5(strFileName);
		String strUrl = CloudSetsEx.get().getQueryBookMarkUrl(userToken, ssid, strMd5);
		// The literal true equals getIsGyCloud() here, since onHandleIntent reaches this method
		// only while that flag is true.
		int iRet = transfer.queryNeedUpload(strUrl, true);
		if(iRet == 1) {
			String strUpUrl = CloudSetsEx.get().getUploadBookMarkUrl(userToken, ssid, strMd5);
			result = transfer.uploadContent(strUpUrl, strFileName, userName + "_" + ssid + ".bm", CloudSetsEx.get().getIsGyCloud());
			if(result.result == 0 && result.resultCode == 1) {
				if(result.newRevision > 0 && database != null) {
					long lUpdateTime = System.currentTimeMillis();
					String strWhere = "ssid=? and user_name=?";
					String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
					Cursor c = NBSSQLiteInstrumentation.query(database,"book_mark_cloud_log", null, strWhere, whereArgs, null, null, null);
					if(c.getCount() <= 0) {
						ContentValues values = new ContentValues();
						values.put("ssid", ssid);
						values.put("user_name", userName);					
						values.put("revision", result.newRevision);
						values.put("update_time", lUpdateTime);
						NBSSQLiteInstrumentation.insert(database,"book_mark_cloud_log", null, values);
					}
					else {
						ContentValues values = new ContentValues();
						values.put("revision", result.newRevision);
						values.put("update_time", lUpdateTime);
						NBSSQLiteInstrumentation.update(database,"book_mark_cloud_log", values, strWhere, whereArgs);
					}
					c.close();
				}
			}
		}
		return 0;
	}
	
	/**
	 * Queries the share list by ssid alone, without a user token. On success it broadcasts the
	 * list as share_list with cloud_notify_type 2 and changes no local state.
	 */
	private int queryShareList(int reserved) {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		String strUrl = CloudSetsEx.get().getQuerySharedUrl(ssid);
		result = transfer.querySharedList(strUrl, CloudSetsEx.get().getIsGyCloud());
		if(result.result == 0 && result.resultCode == 1) {
			if(result.sendBroadcast == 1) {
				Intent broadIntent2 = new Intent();
				broadIntent2.setAction("android.intent.action.CLOUD_NOTIFY");
				broadIntent2.putExtra("cloud_notify_type", 2);
				broadIntent2.putExtra("share_list", result.content);
				sendBroadcast(broadIntent2);
			}
		}
		return 0;
	}
	
	/**
	 * Fetches the signed-in user's share status for this ssid. On success it broadcasts type 5
	 * with share_status and stores the same value in share_records.
	 */
	private int queryShareStatus(int reserved) {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		String strUrl = CloudSetsEx.get().getQueryUserSharedUrl(userToken, ssid);
		result = transfer.queryUserShared(strUrl, CloudSetsEx.get().getIsGyCloud());
		if(result.result == 0 && result.resultCode == 1) {
			if(result.sendBroadcast == 1) {
				Intent broadIntent5 = new Intent();
				broadIntent5.setAction("android.intent.action.CLOUD_NOTIFY");
				broadIntent5.putExtra("cloud_notify_type", 5);
				broadIntent5.putExtra("share_status", result.share_status);
				sendBroadcast(broadIntent5);
			}
			
			// A status query updates the share_records row of the ssid and user, or inserts it.
			if(database != null) {
				long lUpdateTime = System.currentTimeMillis();
				ContentValues values = new ContentValues();
				values.put("ssid", ssid);
				values.put("user_name", userName);					
				values.put("share", result.share_status);
				values.put("data_type", 0);
				values.put("update_time", lUpdateTime);
				String strWhere = "ssid=? and user_name=?";
				String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
				// update returns the number of affected rows, so 0 means no row existed yet and
				// the insert creates it, with no separate query needed.
				if(NBSSQLiteInstrumentation.update(database,"share_records", values, strWhere, whereArgs) <= 0)
					NBSSQLiteInstrumentation.insert(database,"share_records", null, values);
			}
		}
		return 0;
	}
	
	/**
	 * Sends the requested share value, then checks whether share_records already holds a row for
	 * this ssid and user, to choose between insert and update. For broadcasts, resultCode 1 gives
	 * type 3 with the share value, resultCode 0 gives type 4, and any other code sends none; a
	 * result other than 0 skips both storing and broadcasting.
	 */
	private int updateShare(int share, int reserved) {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		String strUrl = CloudSetsEx.get().getUpdateSharedUrl(userToken, ssid, share);
		result = transfer.updateShared(strUrl, CloudSetsEx.get().getIsGyCloud());
		
		String strWhere = "ssid=? and user_name=?";
		String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
		boolean bHasRecord = false;
		if(database != null) {
			Cursor c = NBSSQLiteInstrumentation.query(database,"share_records", null, strWhere, whereArgs, null, null, null);
			if(c.getCount() > 0) {
				bHasRecord = true;
				c.moveToFirst();
			}
			c.close();
		}
		else {
			// Without a database the flag has no effect, since the storing step below is skipped
			// as well.
			bHasRecord = true;
		}
		// Share state is stored locally only when the request returns result 0 and resultCode 1.
		if(result.result == 0) {
			if(database != null && result.resultCode == 1) {
				long lUpdateTime = System.currentTimeMillis();
				// A new row also records data_type 0; an existing row keeps its other columns and
				// gets only share and update_time.
				if(!bHasRecord) {
					ContentValues values = new ContentValues();
					values.put("ssid", ssid);
					values.put("user_name", userName);					
					values.put("share", share);
					values.put("data_type", 0);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.insert(database,"share_records", null, values);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("share", share);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.update(database,"share_records", values, strWhere, whereArgs);
				}
			}
			if(result.sendBroadcast == 1) {
				Intent broadIntent = new Intent();
				broadIntent.setAction("android.intent.action.CLOUD_NOTIFY");
				if(result.resultCode == 1) {
					broadIntent.putExtra("cloud_notify_type", 3);
					broadIntent.putExtra("share", share);
					sendBroadcast(broadIntent);
				}
				else if(result.resultCode == 0) {
					broadIntent.putExtra("cloud_notify_type", 4);
					sendBroadcast(broadIntent);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Each request carries the last logged revision (0 when no note_cloud_log row exists) and the
	 * MD5 of the current local file (empty when the file is absent). With bPdf true, the ex URL
	 * fills ssid.ann and the plain URL goes to ssid_txt.ann; with bPdf false, the plain URL alone
	 * fills ssid.ann. Only the plain download's success updates note_cloud_log and triggers the
	 * broadcast.
	 */
	private int downloadNotes(boolean bPdf) {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();
		
		int iRevision = 0;
		boolean bHasRecord = false;
		String strWhere = "ssid=? and user_name=?";
		String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
		if(database != null) {
			Cursor c = NBSSQLiteInstrumentation.query(database,"note_cloud_log", null, strWhere, whereArgs, null, null, null);
			if(c.getCount() > 0) {
				bHasRecord = true;
				c.moveToFirst();
				iRevision = c.getInt(c.getColumnIndex("revision"));
			}
			c.close();
		}
		else {
			bHasRecord = true;
		}
		
		String strFileName = userRootDir + "/note/" + ssid + ".ann";
		File file = new File(strFileName);
		String strFileNameTxt = strFileName;
		if(bPdf) {
			String strMd5ex = "";
			if(file.exists()) {
				strFileName = file.getAbsolutePath();
				strMd5ex = transfer.getFileMd5(strFileName);
			}
			String strUrl = CloudSetsEx.get().getDownloadUrlex(userToken, ssid, strMd5ex, iRevision);
			// This result only decides whether note_ex_file is added to the broadcast; it never
			// updates the log.
			result = transfer.downloadFile(strUrl, file.getAbsolutePath(), CloudSetsEx.get().getIsGyCloud());
			strFileNameTxt = userRootDir + "/note/" + ssid + "_txt.ann";
		}
		
		CloudResult result2 = null;
		File file2 = new File(strFileNameTxt);
		String strMd5 = "";
		if(file2.exists()) {
			strFileNameTxt = file2.getAbsolutePath();
			strMd5 = transfer.getFileMd5(strFileNameTxt);
		}
		
		String strUrl = CloudSetsEx.get().getDownloadUrl(userToken, ssid, strMd5, iRevision);
		result2 = transfer.downloadFile(strUrl, file2.getAbsolutePath(), CloudSetsEx.get().getIsGyCloud());
		if(result2.result == 0 && result2.resultCode == 1) {
			strFileNameTxt = file2.getAbsolutePath();
			if(database != null) {
				long lUpdateTime = System.currentTimeMillis();
				// Rehashed after the download, so last_update_md5 matches the file now on disk
				// rather than the one described in the request.
				strMd5 = transfer.getFileMd5(strFileNameTxt);
				if(!bHasRecord) {
					ContentValues values = new ContentValues();
					values.put("ssid", ssid);
					values.put("user_name", userName);					
					values.put("revision", result2.newRevision);
					values.put("last_update_md5", strMd5);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.insert(database,"note_cloud_log", null, values);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("revision", result2.newRevision);
					values.put("last_update_md5", strMd5);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.update(database,"note_cloud_log", values, strWhere, whereArgs);
				}
			}
			if(result2.sendBroadcast == 1) {
				Intent broadIntent3 = new Intent();
				broadIntent3.setAction("android.intent.action.CLOUD_NOTIFY");
				broadIntent3.putExtra("note_file", strFileNameTxt);
				if(result != null && result.sendBroadcast == 1 && result.result == 0 && result.resultCode == 1) {
					broadIntent3.putExtra("note_ex_file", file.getAbsolutePath());
				}
				sendBroadcast(broadIntent3);
			}
		}
		return 0;
	}
	
	/**
	 * Mirrors downloadNotes for bookmarks: the exported local bookmarks supply the MD5, and
	 * book_mark_cloud_log supplies the revision (0 when no row exists), for the request. The
	 * downloaded content is imported into the database, then its MD5 and the new revision are
	 * stored.
	 */
	private int downloadBookMarks() {
		CloudResult result = null;
		CloudTransfer2 transfer = new CloudTransfer2();

		String strFileName = transfer.exportBookMarks(database, ssid);
		String strMd5 = transfer.getContentMd5(strFileName);
		
		int iRevision = 0;
		boolean bHasRecord = false;
		String strWhere = "ssid=? and user_name=?";
		String[] whereArgs = {String.valueOf(ssid), String.valueOf(userName)};
		if(database != null) {
			Cursor c = NBSSQLiteInstrumentation.query(database,"book_mark_cloud_log", null, strWhere, whereArgs, null, null, null);
			if(c.getCount() > 0) {
				bHasRecord = true;
				c.moveToFirst();
				iRevision = c.getInt(c.getColumnIndex("revision"));
			}
			c.close();
		}
		else {
			bHasRecord = true;
		}
		
		String strUrl = CloudSetsEx.get().getDownloadBookMarkUrl(userToken, ssid, strMd5, iRevision);
		result = transfer.downloadBookMarkContent(strUrl, CloudSetsEx.get().getIsGyCloud());
		// Saving, logging and the refresh broadcast need resultCode 1 and complete content.
		if(result.result == 0 && result.resultCode == 1 && isBookMarkJsonComplete(result.content)) {

			if(database != null) {
				importBookMarks(ssid, database, result.content);
				
				// Hashes the downloaded content, not the earlier export, so the stored MD5
				// reflects what was just imported.
				strMd5 = transfer.getContentMd5(result.content);
				long lUpdateTime = System.currentTimeMillis();
				if(!bHasRecord) {
					ContentValues values = new ContentValues();
					values.put("ssid", ssid);
					values.put("user_name", userName);					
					values.put("revision", result.newRevision);
					values.put("last_update_md5", strMd5);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.insert(database,"book_mark_cloud_log", null, values);
				}
				else {
					ContentValues values = new ContentValues();
					values.put("revision", result.newRevision);
					values.put("last_update_md5", strMd5);
					values.put("update_time", lUpdateTime);
					NBSSQLiteInstrumentation.update(database,"book_mark_cloud_log", values, strWhere, whereArgs);
				}
			}
			if(result.sendBroadcast == 1) {
				// 向需要告知的界面发消息，刷新书签信息
				Intent broadIntent = new Intent();
				broadIntent.setAction("android.intent.action.CLOUD_NOTIFY");
				broadIntent.putExtra("cloud_notify_type", 1);
				sendBroadcast(broadIntent);
			}
		}
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
