/*
 * Reads cached pages of a dynamic list from DynamicCacheDao on a shared background executor. It
 * turns the stored JSON into TDataDynamicList<DynamicDataInfo> and hands the result to a
 * TaskCallback on the main thread. cacheDynamic writes a page and loadDynamicList reads it back
 * under the same type, uid, sign and page key. Nothing here touches the network, and a missing or
 * unparsable page yields null. For the first page of type 1, a separately cached recommend block
 * is attached to the list.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.data.DynamicCacheDao;
import com.elnoren.mobile.note.ui.ShareDynamicListFragment;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TDynamicList;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.concurrent.Executor;

public class DynamicListLoader extends ContextHolder {
	/**
	 * Static, so every load from any instance shares this one executor.
	 */
	private static Executor executor = ExecutorFactory.newExecutor();
	private static DynamicListLoader instance;
	private DynamicCacheDao noteCache;
	
	protected DynamicListLoader(Context c) {
		super(c);
		noteCache = DynamicCacheDao.getInstance(c);
	}
	
	/**
	 * Keeps the application context rather than the caller's, since the instance lives in a static
	 * field and outlives any screen.
	 */
	public static DynamicListLoader getInstance(Context c) {
		if (instance == null) {
			instance = new DynamicListLoader(c.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Parameters arrive in the order type, uid, page, sign, while queryCacheContent and
	 * deleteByPage take sign before page, so match them carefully when reading back.
	 */
	public void cacheDynamic(int type, String uid, int page, String sign, String info) {
		noteCache.saveCache(type, uid, page, sign, info);
	}
	
	public void loadDynamicList(final int type, final String uid, final String sign, final int page, final TaskCallback callback) {
		new AsyncTask<Void, Void, TDataDynamicList<DynamicDataInfo>>() {
			@Override
			protected TDataDynamicList<DynamicDataInfo> doInBackground(Void... params) {
				return load(params);
			}
			
			@Override
			protected void onPostExecute(TDataDynamicList<DynamicDataInfo> result) {
				deliver(result);
			}
			
			protected TDataDynamicList<DynamicDataInfo> load(Void... params) {
				// Empty or missing cache content skips all parsing and falls through to return
				// null.
				String json = noteCache.queryCacheContent(type, uid, sign, page);
				
				if (!TextUtils.isEmpty(json)) {
					ParameterizedType listType = com.elnoren.mobile.note.DynamicDataLoader.parameterizedTypeOf(TDataDynamicList.class, DynamicDataInfo.class);
					Gson gson = GsonProvider.getGson();
					TDataDynamicList<DynamicDataInfo> result = null;
					try {
						if(!(gson instanceof Gson)){
							result = gson.fromJson(json, listType);
						}else{
							result = NBSGsonInstrumentation.fromJson(gson, json, listType);
						}
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						noteCache.deleteByPage(type, uid, sign, page);
						return null;
					}
					// Lets callers read getData().getList() without null checks, so a cached
					// object with no data becomes an empty list.
					if (result.getData() == null) {
						result.setData(new TDynamicList<DynamicDataInfo>());
					}
					if (result.getData().getList() == null) {
						result.getData().setList(new ArrayList<>());
					}
					// Recommendations are attached only to the first page of type 1 and only when
					// it has entries, so an empty first page stays without them.
					if (type == 1 && page == 1 && !result.getData().getList().isEmpty()) {
						String recommendCatch = noteCache.queryCacheContent(ShareDynamicListFragment.RECOMMEND_TYPE,
								ShareDynamicListFragment.RECOMMEND_GROUP_ID, sign, page);
						if (!TextUtils.isEmpty(recommendCatch)) {
							ParameterizedType recommendType = com.elnoren.mobile.note.DynamicRecommendLoader.parameterizedTypeOf(
									TDynamicRecommendData.class, DynamicRecommend.class);
							TDynamicRecommendData dynamicRecommendData = null;
							try {
								Gson recommendGson= com.elnoren.mobile.common.json.GsonProvider.getGson();
								if(!(recommendGson instanceof Gson)){
									dynamicRecommendData = recommendGson.fromJson(recommendCatch, recommendType);
								}else{
									dynamicRecommendData = NBSGsonInstrumentation.fromJson(recommendGson, recommendCatch, recommendType);
								}
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
								noteCache.deleteByPage(ShareDynamicListFragment.RECOMMEND_TYPE,
										ShareDynamicListFragment.RECOMMEND_GROUP_ID, sign, page);
							}
							
							if (dynamicRecommendData != null) {
								result.settDynamicRecommendData(dynamicRecommendData);
							}
						}
					}
					return result;
				}
				
				return null;
			}
			
			// Runs on the main thread through onPostExecute, and a null callback simply discards
			// the result.
			protected void deliver(TDataDynamicList<DynamicDataInfo> result) {
				if (callback != null) {
					callback.onPostExecute(result);
				}
			}
		}.executeOnExecutor(executor);
	}
}
