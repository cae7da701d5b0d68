/*
 * Reconciles the local collection list with the cloud subscription list for one unit, owner and
 * resource type. doInBackground loads both lists, and mergeEntries keys them by site id into
 * CollectionEntry records whose state bits tell whether each id is local, remote or both. The loop
 * then deletes local-only rows, saves remote-only rows, and updates shared rows whose remote copy
 * differs. The cancelled flag, set by cancel, is polled in both phases. A Context is needed for
 * the server URL, a string resource and the action history lookup, and a SubscriptionDao must be
 * set before execute.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.database.ActionHistoryStore;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.gartetor.cache.CachePaths;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CollectionSyncTask extends MyAsyncTask<String, Void, Boolean> {
	private Context context;
	private SubscriptionDao collectionDao;
	private boolean cancelled = false;
	private TaskCallback listener;
	
	/**
	 * Holds one merged site id. state is the OR of STATE_LOCAL and STATE_REMOTE, so 3 (STATE_BOTH)
	 * means the id is in both lists; changed marks that a differing remote copy replaced the local
	 * one.
	 */
	class CollectionEntry {
		public static final int STATE_LOCAL = 1;
		public static final int STATE_REMOTE = 2;
		public static final int STATE_BOTH = 3;
		
		public RssCollectionsInfo info;
		public boolean changed = false;
		public int state = 0;
	}

	public CollectionSyncTask(){
		
	}
	
	public CollectionSyncTask(Context context) {
		this.context = context;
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
		String unitId = args[0];
		String owner = args[1];
		boolean uploadWhenMissing = Boolean.parseBoolean(args[2]);
		int resourceType = Integer.parseInt(args[3]);
		
		if (owner == null) {
			return result;
		}
		
		// load collections from local database
		List<RssCollectionsInfo> localList = collectionDao.getByResourceTypes(new int[] {resourceType}, unitId, owner);
		
		// load collections from cloud server
		List<RssCloudSubscriptionInfo> remoteList = new ArrayList<RssCloudSubscriptionInfo>();
		int stateRemote = RssDataLoader.loadCloudSubscriptions(ApiUrls.getUserScribes(context, resourceType), remoteList);
		// A remote load state of 2 stops the sync before any local change.
		if (stateRemote == 2) {
			return result;
		}
				
		HashMap<String, CollectionEntry> allMap = mergeEntries(localList, remoteList);
		// sync collections
		Collection<CollectionEntry> entries = allMap.values();
		for (CollectionEntry entry : entries) {
			if (cancelled) {
				return false;
			}
			
			if (entry.state == CollectionEntry.STATE_LOCAL) {
				// local only
				String fixedSiteIdHeader = context.getString(R.string.fixed_site_id_header);
				// With uploadWhenMissing set, local-only collections are kept.
				if (uploadWhenMissing) {
					continue;
				}
				
				if (collectionDao == null) {
					continue;
				}

				// Site ids that start with the fixed header, and resource types 15, 10 and 0, are
				// never removed locally.
				if (entry.info.getSiteId().startsWith(fixedSiteIdHeader)
						|| entry.info.getResourceType() == 15
						|| entry.info.getResourceType() == 10
						|| entry.info.getResourceType() == 0) {
					continue;
				}
				
				// A site still found in the action history for this owner with type 2 keeps its
				// row. Its cover image is still deleted below, and result is still set.
				if(!isSubscribed(entry.info.getSiteId(), owner, 2)){
					collectionDao.delete(entry.info.getSiteId(), unitId, owner);
				}
				
				// delete image
				String imagePath = CachePaths.getImagePath(entry.info.getCover());
				if(!StringUtils.isEmpty(imagePath)){
					File imgFile = new File(imagePath);
					if (imgFile.exists()) {
						imgFile.delete();
					}
				}
			} else if (entry.state == CollectionEntry.STATE_REMOTE) {
				// remote only
				boolean subscribed = isSubscribed(entry.info.getSiteId(), owner, 2);
				// Remote entries already in the action history are not saved again.
				if (collectionDao == null || subscribed) {
					continue;
				}
				
				entry.info.setOwner(owner);
				entry.info.setUnitId(unitId);
				collectionDao.save(entry.info);
			} else {
				if (entry.changed) {
					// The merged info, which holds the remote copy, is passed as both arguments.
					collectionDao.updateSubscription(entry.info, entry.info);
				}
				continue;
			}
			
			// add
			result = true;
		}
		
		return result;
	}

	private boolean isSubscribed(String siteId,
			String owner, int resourceType) {
		return ActionHistoryStore.getInstance(context.getApplicationContext()).exists(siteId, owner, resourceType);
	}

	private HashMap<String, CollectionEntry> mergeEntries(
			List<RssCollectionsInfo> localList,
			List<RssCloudSubscriptionInfo> remoteList) {
		HashMap<String, CollectionEntry> result = new HashMap<String, CollectionEntry>();
		String siteId;
		CollectionEntry entry;
		
		if (localList != null) {
			for (RssCollectionsInfo info : localList) {
				if (cancelled) {
					break;
				}
				
				siteId = info.getSiteId();
				entry = result.get(siteId);
				if (entry == null) {
					entry = new CollectionEntry();
					entry.info = info;
					result.put(siteId, entry);
				}
				
				entry.state |= CollectionEntry.STATE_LOCAL;
			}
		}
		
		if (remoteList != null) {
			for (RssCloudSubscriptionInfo cInfo : remoteList) {
				if (cancelled) {
					// Cancellation returns the partial map, and doInBackground then returns false
					// at its first loop check.
					return result;
				}
				
				// Remote records of types 5, 16 and 17 are keyed by uuid and types 2, 3 and 4 by
				// dxid. Any other type, or an empty key, is ignored and never joins a local entry.
				int type = cInfo.getScribeType();
				if(type == 5 ||
					type == 16 ||
					type == 17){
					siteId = cInfo.getUuid();
				}else if(type == 2 || 
					type == 3 ||
					type == 4){
					siteId = cInfo.getDxid();
				}else{
					continue;
				}
				
				if(StringUtils.isEmpty(siteId)){
					continue;
				}
				
				entry = result.get(siteId);
				if (entry == null) {
					entry = new CollectionEntry();
					entry.info = RssChannelConverter.toCollectionsInfo(cInfo);
					result.put(siteId, entry);
				} else {
					RssCollectionsInfo newInfo = RssChannelConverter.toCollectionsInfo(cInfo);
					// On a matching id, the remote copy replaces the local one only if equals says
					// they differ, and that is what later triggers updateSubscription.
					if (!entry.info.equals(newInfo)) {
						entry.info = newInfo;
						entry.changed = true;
					}
				}
				
				entry.state |= CollectionEntry.STATE_REMOTE;				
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
		// The context is released together with the listener, so the finished task keeps no
		// Context alive.
		context = null;
	}
	
	@Override
	protected void onProgressUpdate(Void... progress) {
		super.onProgressUpdate(progress);
		if (listener != null) {
			listener.onUpdateProgress(progress);
		}
	}
	
	public SubscriptionDao getCollectionDao() {
		return collectionDao;
	}
	
	public void setCollectionDao(SubscriptionDao collectionDao) {
		this.collectionDao = collectionDao;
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
