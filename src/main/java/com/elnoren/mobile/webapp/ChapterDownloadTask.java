/*
 * Background task that checks whether a site's downloadable chapters on the server still match the
 * download tasks stored locally for that same site URL. It fetches and parses the chapter tree and
 * flattens it to downloadable leaves. It then compares them with the local tasks by count and id.
 * The listener hears onChapterTaskStart before the work and onChapterTaskResult with one of the
 * three result codes after it. It must be set before execute() to receive the start call.
 */
package com.elnoren.mobile.webapp;

import android.os.AsyncTask;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 对比本地下载列表和服务器接口返回的课程列表
 */

@NBSInstrumented
public class ChapterDownloadTask extends AsyncTask {
	/**
	 * Returned when the check cannot be made: bad argument, empty response, failed or unsuccessful
	 * parse, or no local tasks for the URL.
	 */
	public static final int RESULT_NONE = 0;
	public static final int RESULT_CHANGED = 1;
	public static final int RESULT_UNCHANGED = 2;

	@Override
	protected Object doInBackground(Object[] objects) {
		// Varargs arrive as Object[]; copying into a String[] needs every argument to be a String,
		// or Arrays.copyOf throws ArrayStoreException.
		return checkChapterDownloads(objects == null ? null : Arrays.copyOf(objects, objects.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object integer) {
		// Always an Integer, since doInBackground returns checkChapterDownloads' result.
		notifyResult((Integer) integer);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onChapterTaskStart();
		}
	}

	protected Integer checkChapterDownloads(String... params) {
		int res = RESULT_NONE;
		// Exactly one non-empty argument, the site URL, is accepted; anything else yields
		// RESULT_NONE without a network call.
		if (params == null || params.length != 1 || StringUtils.isEmpty(params[0])) {
			return res;
		}
		String siteUrl = params[0];
		String responseData = NetworkUtils.fetch(ApiUrls.specialChaptersUrl(siteUrl));
		if (StringUtils.isEmpty(responseData)) {
			return res;
		}
		Gson gson = GsonProvider.getGson();
		ChapterItem chapterItem = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, responseData, ChapterItem.class) : gson.fromJson(responseData, ChapterItem.class);
		// The server reply counts only with result == 1 and a non-empty chapter list.
		if (chapterItem == null || chapterItem.getData() == null
				|| chapterItem.getData().getList() == null || chapterItem.getData().getList().isEmpty()
				|| chapterItem.getResult() != 1) {
			return res;
		}
		List<DownloadTask> localChapters = DownloadManager2.getInstance(AppContextHolder.getAppContext()).getTasksByUrl(siteUrl);
		// A site with no local downloads reports NONE rather than CHANGED, so only sites already
		// downloaded are compared.
		if (localChapters == null || localChapters.isEmpty()) {
			return res;
		}
		ArrayList<ChildrenBean> chapterList = chapterItem.getData().getList();
		ArrayList<ChildrenBean> treeList = new ArrayList<>();
		collectDownloadableChildren(treeList, chapterList);
		res = compareDownloadState(treeList, localChapters);
		return res;
	}

	protected void notifyResult(Integer result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onChapterTaskResult(result);
		}
	}

	private int compareDownloadState(List<ChildrenBean> treeList, List<DownloadTask> downloadTasks) {
		// Differing counts decide at once; for example, 5 downloadable server chapters against 4
		// local tasks give RESULT_CHANGED.
		if (treeList.size() != downloadTasks.size()) {
			return RESULT_CHANGED;
		}
		for (ChildrenBean bean : treeList) {
			int id = bean.getId();
			boolean isLocal = false;
			for (DownloadTask task : downloadTasks) {
				// Server ids are ints and task ids strings, so the id is compared in decimal text:
				// chapter id 42 matches a task whose id is "42".
				if (StringUtils.isEqual(task.getId(), "" + id)) {
					isLocal = true;
					break;
				}
			}
			if (!isLocal) {
				return RESULT_CHANGED;
			}
		}
		// Same count and every server chapter found among the local tasks.
		return RESULT_UNCHANGED;
	}


	/**
	 * Walks the tree depth first, adding a node's descendants before the node itself. Only nodes
	 * with a non-empty download URL and a layer above 1 are kept; a layer-1 category with a URL is
	 * skipped.
	 */
	private void collectDownloadableChildren(List<ChildrenBean> result, List<ChildrenBean> categoryList) {
		for (int i = 0; i < categoryList.size(); i++) {
			ChildrenBean category = categoryList.get(i);
			if (category == null) {
				continue;
			}
			List<ChildrenBean> children = category.getChildren();
			if (children != null && !children.isEmpty()) {
				collectDownloadableChildren(result, children);
			}
			String url = category.getDownUrl();
			int layer = category.getLayer();
			if (!StringUtils.isEmpty(url) && layer > 1) {
				result.add(category);
			}
		}
	}

	private ChapterTaskListener listener;

	public void setListener(ChapterTaskListener listener) {
		this.listener = listener;
	}

	public interface ChapterTaskListener {
		void onChapterTaskStart();
		void onChapterTaskResult(int result);
	}
}
