/*
 * Reconciles locally stored favorites with the cloud favorite list for one owner. doInBackground
 * reads all local favorites and the remote list, and mergeEntries keys both by news id into
 * FavoriteEntry records with state bits. The loop then removes local-only favorites along with
 * their cached image and saves remote-only ones under the owner. Entries present on both sides are
 * left untouched. cancel sets a flag polled during the merge and the sync loop, and a
 * FavoriteStore must be set before execute.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.rss.database.FavoriteStore;
import com.gartetor.cache.CachePaths;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class FavoriteSyncTask extends MyAsyncTask<String, Void, Boolean> {
	private FavoriteStore favoriteDao;
	private boolean cancelled = false;
	private TaskCallback listener;
	
	/**
	 * state is the OR of STATE_LOCAL (1) and STATE_REMOTE (2). A value of 3 matches neither branch
	 * of the sync loop.
	 */
	class FavoriteEntry {
		public static final int STATE_LOCAL = 1;
		public static final int STATE_REMOTE = 2;
		public static final int STATE_BOTH = 3;
		
		public RssFavoriteInfo info;
		public int state = 0;
	}

	public void cancel() {
		super.cancel(true);
		cancelled = true;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... args) {
		boolean result = false;
		String owner = args[0];
		boolean uploadWhenMissing = Boolean.parseBoolean(args[1]); 
		
		if (owner == null) {
			return result;
		}
		
		// load favorites from local database
		List<RssFavoriteInfo> localList = favoriteDao.getAll();
		
		// load favorites from cloud server
		List<RssFavoriteInfo> remoteList = new ArrayList<RssFavoriteInfo>();
		int stateRemote = RssDataLoader.loadCloudFavorites(ApiUrls2.emptyUrl, remoteList);
		// A remote load state of 2 stops the sync before any local change.
		if (stateRemote == 2) {
			return result;
		}
				
		HashMap<String, FavoriteEntry> allMap = mergeEntries(localList, remoteList);
		
		// sync favorites
		Collection<FavoriteEntry> entries = allMap.values();
		for (FavoriteEntry entry : entries) {
			if (cancelled) {
				return false;
			}
			
			if (entry.state == FavoriteEntry.STATE_LOCAL) {
				// local only
				if (uploadWhenMissing) {
					continue;
				}
				
				if (favoriteDao != null) {
					favoriteDao.removeByNewsId(entry.info.getNewsId());
				} else {
					continue;
				}
				
				// delete image
				String localImage = CachePaths.getImageFilePath(entry.info.getNewsId());
				File imgFile = new File(localImage);
				if (imgFile.exists()) {
					imgFile.delete();
				}
				
				result = true;
			} else if (entry.state == FavoriteEntry.STATE_REMOTE) {
				// remote only
				if (favoriteDao != null) {
					// Remote favorites are stored under the syncing owner.
					entry.info.setOwner(owner);
					favoriteDao.save(entry.info);
				} else {
					continue;
				}
				
				// add
				result = true;
			}
		}
		
		return result;
	}

	private HashMap<String, FavoriteEntry> mergeEntries(
			List<RssFavoriteInfo> localList,
			List<RssFavoriteInfo> remoteList) {
		HashMap<String, FavoriteEntry> result = new HashMap<String, FavoriteEntry>();
		String newsId;
		FavoriteEntry entry;
		
		if (localList != null) {
			for (RssFavoriteInfo info : localList) {
				if (cancelled) {
					break;
				}
				
				newsId = info.getNewsId();
				entry = result.get(newsId);
				if (entry == null) {
					entry = new FavoriteEntry();
					entry.info = info;
					result.put(newsId, entry);
				}
				
				entry.state |= FavoriteEntry.STATE_LOCAL;
			}
		}
		
		if (remoteList != null) {
			for (RssFavoriteInfo info : remoteList) {
				// Returning early hands back a partial map, and doInBackground then returns false
				// at its first cancellation check.
				if (cancelled) {
					return result;
				}
				
				newsId = info.getNewsId();
				entry = result.get(newsId);
				// An id already seen keeps its first info, so a local favorite is never
				// overwritten by its remote copy; only the REMOTE bit is added.
				if (entry == null) {
					entry = new FavoriteEntry();
					entry.info = info;
					result.put(newsId, entry);
				}
				
				entry.state |= FavoriteEntry.STATE_REMOTE;				
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}
	
	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
		if (listener != null) {
			listener.onUpdateProgress(progress);
		}
	}
	
	public FavoriteStore getFavoriteDao() {
		return favoriteDao;
	}
	
	public void setFavoriteDao(FavoriteStore favoriteDao) {
		this.favoriteDao = favoriteDao;
	}
	
	@Override
	public TaskCallback getAsyncTaskListener() {
		return listener;
	}

	@Override
	public void setAsyncTaskListener(TaskCallback listener) {
		this.listener = listener;
	}
}
