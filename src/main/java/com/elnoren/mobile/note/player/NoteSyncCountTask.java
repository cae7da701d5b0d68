/*
 * Counts how many notes differ between this device and the server by combining local notes waiting
 * for upload with newer server versions. countChangedNotes pages through the server's version list
 * since the stored last update time and hands each page to countNewVersions, which drops entries
 * already accounted for. The total goes to every registered TaskCallback on completion, after
 * which the listener list is emptied. A result of 100 is returned when the first page shows a gap
 * of more than 99 notes.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 获取更新数据和未上传数据之和。
 */
@NBSInstrumented
public class NoteSyncCountTask extends AsyncTask<Void, Integer, Integer> {
	/**
	 * Suffixed with the current account's puid, so each account keeps its own timestamp, and 0 is
	 * used when none is stored.
	 */
	private static final String LAST_UPDATE_TIME_KEY = "note_last_update_time";
	
	private Context context;
	private NoteDao noteDao;
	
	/**
	 * Listeners added after execute miss onPreExecute, since AsyncTask runs it inside execute.
	 */
	private List<TaskCallback> listeners = new ArrayList<TaskCallback>();

	public NoteSyncCountTask(Context context) {
		this.context = context;
		noteDao = NoteDao.getInstance(context);
	}
	
	@Override
	protected void onPreExecute() {
		for (TaskCallback listener : listeners) {
            if (listener != null) {
                listener.onPreExecute();
            }
        }
	}
	
	@Override
	protected Integer doInBackground(Void... params) {
		return doSync(params);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		dispatchProgress(values);
    }
	
	@Override
	protected void onPostExecute(Integer result) {
		dispatchResult(result);
	}
	
	protected Integer doSync(Void... params) {
		return countChangedNotes();
	}
	
	private int countChangedNotes() {
		int changed = 0;
		int active = 0;
		// Starts from the local notes waiting to upload, and server versions are added on top.
		List<Note> uploads = noteDao.getNotesToUpload();
		active = noteDao.countActiveNotes();
		changed = uploads.size();
		int totalPage = 1;
		long lastUpdateTime = PreferenceUtils.get(context, LAST_UPDATE_TIME_KEY + AccountManager.getInstance().getCurrentAccount().getPuid(), 0L);
		int page = 0;
		// totalPage starts at 1 and is replaced by each parsed page's pageCount, so the loop runs
		// once unless the server reports more pages, and a page that fails or reports result 0
		// keeps the previous total.
		while (page++ < totalPage) {
			// Requests up to 500 versions per page.
			String url = ApiUrls.getNotesVersion(context, lastUpdateTime + "", page + "", "500");
			String json = "";

			try {
				json = NetworkUtils.fetch(url);
				if(!TextUtils.isEmpty(json)) {
					JSONObject jobj = null;
			        jobj = NBSJSONObjectInstrumentation.init(json);
			        if(jobj.optInt("result", 0) == 0) {
			        	continue;
			        }
			        
			        ParameterizedType type = parameterizedType(TNoteListData.class, NoteVersion.class);
			        	Gson gson = GsonProvider.getGson();
			        	TNoteListData<NoteVersion> tdata =null;
				        if(!(gson instanceof Gson)){
				        	tdata = gson.fromJson(jobj.optString("data"), type);
				        }else{
				        	tdata = NBSGsonInstrumentation.fromJson(gson,jobj.optString("data"), type);
				        }

			        if(tdata == null) {
			        	continue;
			        }
			        if(tdata.getList() != null) {
			        	
			        	if( page == 1) {
			        		int realCount = tdata.getRealCount();
			        		// If the server's total differs from local active plus pending notes
			        		// by more than 99, counting stops at 100. For example, a realCount of
			        		// 250 against 100 active and 20 pending notes gives a gap of 130, so
			        		// 100 is returned.
			        		if(Math.abs(realCount - (active + uploads.size())) > 99) {
			        			changed = 100;
			        			break;
			        		}
			        	}
			        	changed += countNewVersions(tdata.getList(), uploads);
			        }
			        if(page == (totalPage = tdata.getPageCount())) {
			        	lastUpdateTime = tdata.getLastUpdateTime();
			        }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return changed;
	}
	
	/**
	 * Mutates the given versions list while counting. The first pass drops versions for notes
	 * already counted as pending uploads and deletions of notes not stored locally, and the second
	 * pass drops versions that are not newer than the local copy. For example, A pending upload, B
	 * deleted and absent, C at v5 on both sides and D unknown locally leave only D, giving 1.
	 */
	private int countNewVersions(List<NoteVersion> versions, List<Note> uploads) {
		int changed = 0;
		List<String> cids = new ArrayList<String>();
		outter: for(int i = 0; i < versions.size(); i++) {
			NoteVersion version = versions.get(i);
			for(Note note : uploads) {
				if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
					versions.remove(version);
					// Stepping i back after removal keeps the next element from being skipped.
					i--;
					continue outter;
				}
			}
			if(version.getDeleted() == 1) {
				if(noteDao.getNoteByCid(version.getNoteCid()) == null) {
					versions.remove(version);
					i--;
					continue;
				} 
			}
			cids.add(version.getNoteCid());
		}
		
		// Notes missing locally stay in cids and count as new.
		List<Note> notes = noteDao.getNotesByIds(cids);
		if(!notes.isEmpty()) {
			outter:for(int j = 0; j < versions.size(); j++) {
				NoteVersion  version = versions.get(j);
				for(Note note : notes) {
					if (TextUtils.equals(version.getNoteCid(), note.getCid())) {
						// Equal versions count as unchanged.
						if(version.getVersion() <= note.getVersion()) {
						 versions.remove(version);
						 cids.remove(version.getNoteCid());
						 j--;
						}
						continue outter;
					}
				}
				
			}
		}
		
		changed += cids.size();
		
		return changed;
	}
	
	/**
	 * Builds the generic type such as TNoteListData<NoteVersion> so Gson knows the list's element
	 * type, and no owner type is given.
	 */
	static ParameterizedType parameterizedType(final Class<?> raw, final Type... args) {
		return new ParameterizedType() {
			
			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}
			
			@Override
			public Type getRawType() {
				return raw;
			}
		};
	}
	
	protected void dispatchProgress(Integer... progress) {
		// Ignored once cancelled, and only the first value goes to listeners.
		if(isCancelled())
			return;
		
		for (TaskCallback listener : listeners) {
             if (listener != null) {
                 listener.onUpdateProgress(progress[0]);
             }
         }
	}
	
	protected void dispatchResult(Integer result) {
        // AsyncTask's own onPostExecute does nothing, so the work is the dispatch below.
        super.onPostExecute(result);
        
        for (TaskCallback listener : listeners) {
            if (listener != null) {
                listener.onPostExecute(result);
            }
        }
        // Cleared so listeners are neither held nor called again after the result.
        listeners.clear();
    }
	
	public void addListener(TaskCallback listener) {
		if (listener == null) return;
        listeners.add(listener);
	}
	
	
}
