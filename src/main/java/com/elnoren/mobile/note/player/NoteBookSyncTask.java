/*
 * Uploads one local notebook, named by its cid as the first execute argument, and applies the
 * server's reply to NoteBookDao. The background step builds a TData with result 1 on success, or
 * result 0 plus the server's errorMsg, and returns null when nothing was sent. onPreExecute,
 * progress and the final result go to a single TaskCallback set by setListener, which is dropped
 * once the result is delivered.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本同步任务
 */
@NBSInstrumented
public class NoteBookSyncTask extends MyAsyncTask<String, String, TData<String>> {
	private Context context;
	private NoteBookDao bookDao;
	
	private TaskCallback listener;

	public NoteBookSyncTask(Context context) {
		this.context = context;
		bookDao = NoteBookDao.getInstance(context);
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected void onPostExecute(TData<String> result) { 
		onSyncFinished(result);
	}
	
	@Override
	protected TData<String> doInBackground(String... params) {
		return syncNoteBook(params);
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		publishUpdate(values);
	}
	
	/**
	 * Treats an empty uid or the literal "guest" as not signed in, so guests never upload.
	 */
	private boolean isLoggedIn() {
		String uid = AccountManager.getInstance().getCurrentAccount().getUid();
		if(TextUtils.isEmpty(uid) 
				|| "guest".equals(uid)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null rather than a failed TData when the user is not logged in, the cid is not in
	 * the local database, the delete was already synced, or the server reply is empty, so the
	 * listener must handle null.
	 */
	protected TData<String> syncNoteBook(String... params) {
		if (!isLoggedIn()) return null;
		
		String cid = params[0];
		NoteBook book = bookDao.getNoteBookByCid(cid);
		if (book == null)  return null;
		
		String parent = book.getPcid();
		// A notebook without a parent is sent with parent "0".
		if (TextUtils.isEmpty(parent)) {
			parent = "0";
		}
		
		// 如果删除操作已经上传到服务器，即已经同步过，那么本次不需要再将操作上传。
		if (book.getEditStatus() == 2 && book.getCanSync() == 1) {
			return null;
		}
		
		// The editStatus == 2 check is passed as a boolean that marks the notebook as a deletion
		// in the upload request.
		String str = NetworkUtils.request(ApiUrls.uploadNotebook(context, book.getCid(), book.getName(),
				parent, book.getOpenedState(), book.getTop(), book.getSort(), book.getEditStatus() == 2, book.getFriendsGroupIds(),
				book.getCircleGroupIds(), book.getVersion(),book.getIntroduce(), book.getUsersGroupId(),
				book.getDeptIds(),null));
		
		if (TextUtils.isEmpty(str)) return null;
        // Stays 1 (failure) unless the server reports result 1, so a JSONException ends as result
        // 0 with a null error message.
        int status = 1;
		String message = null;
        
        try {
			JSONObject obj = NBSJSONObjectInstrumentation.init(str);;
        	if (obj.optInt("result", 0) == 1) {
				JSONObject nb = obj.optJSONObject("data");
				String action = nb.optString("action");
				
				// No action means the server accepted the local copy, so only version and
				// updateTime come back and are stored on the local book.
				if (TextUtils.isEmpty(action)) {
					JSONObject nbdata = nb.optJSONObject("notebook");
					int version = nbdata.optInt("version");
					long lastUpdateTime = nbdata.optLong("updateTime");
					book.setVersion(version);
					book.setUpdateTime(lastUpdateTime);
					bookDao.saveFromServer(book);
				} else if ("update".equals(action)) {
					String jnb = nb.optString("notebook");
					NoteBook notebook = null;
					Gson gson = GsonProvider.getGson();
					if(!(gson instanceof Gson)){
						notebook = gson.fromJson(jnb, NoteBook.class);
					}else{
						notebook = NBSGsonInstrumentation.fromJson(gson, jnb, NoteBook.class);
					}
					if (notebook != null && !TextUtils.isEmpty(notebook.getCid())) {
						bookDao.saveFromServer(notebook);
					}
				} else if ("delete".equals(action)){
					// 删除服务器上已删除数据
					bookDao.deleteNoteBook(book);
				}
				status = 0;
			} else {
				message = obj.optString("errorMsg");
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
        
        TData<String> result = new TData<String>();
		if (status == 0) {
			result.setResult(1);
		} else {
			result.setResult(0);
			result.setErrorMsg(message);
		}
		
		return result;
	}
	
	protected void publishUpdate(String... values) {
		// Progress is dropped once the task is cancelled, and only values[0] is forwarded.
		if (isCancelled()) return;
		
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}
	
	/**
	 * Clearing the listener after delivery means each task reports its result once, and later
	 * progress calls reach nobody.
	 */
	protected void onSyncFinished(TData<String> result) {
		super.onPostExecute(result);
		
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}
}
