/*
 * Downloads JSON through HttpUtil.getString and turns each object entry into an
 * SSVideoPlayListBean. fillVideoList reads a top-level array of video entries into the caller's
 * list. parseAudioList and parseAudioPage read an object whose audioItemList array holds audio
 * entries, and parseAudioPage also copies pageInfo counts into a SeriesQueryResult. A JSON error
 * stops parsing but keeps entries already added, and it is only printed.
 */
package com.elnoren.video.playlist;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.SeriesQueryResult;
import com.elnoren.video.util.HttpUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class PlayListParser {

	/**
	 * Returns 0 only when the download yields null; it returns 1 even if the JSON fails to parse,
	 * so a 1 does not mean any entries were added.
	 */
	public static int fillVideoList(String strUrl, List<SSVideoPlayListBean> playlist) {

		String jsonStr = HttpUtil.getString(strUrl);
		if (jsonStr == null) {
			return 0;
		}

		try {
			JSONArray jArray = NBSJSONArrayInstrumentation.init(jsonStr);
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					// optJSONObject returns null for entries that are not objects, so those are
					// skipped; optString gives an empty string for missing keys.
					JSONObject jo = jArray.optJSONObject(i);
					if (jo != null) {
						SSVideoPlayListBean info = new SSVideoPlayListBean();
						info.setStrSeriesId(jo.optString("videoDxid"));
						info.setStrVideoId(jo.optString("dxid"));
						info.setStrVideoRemoteUrl(jo.optString("movAddre"));
						info.setStrM3u8Url(jo.optString("m3u8Addre"));
						info.setnVideoType(1);
						playlist.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 1;
	}

	/**
	 * Returns null when the download fails, and otherwise a new list that may be empty.
	 */
	public static List<SSVideoPlayListBean> parseAudioList(String strUrl) {
		List<SSVideoPlayListBean> audioList = null;

		String jsonStr = HttpUtil.getString(strUrl);
		if (jsonStr == null) {
			return audioList;
		}

		audioList = new ArrayList<SSVideoPlayListBean>();
		try {
			JSONObject jobject = NBSJSONObjectInstrumentation.init(jsonStr);
			JSONArray jArray = jobject.optJSONArray("audioItemList");

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jo = jArray.optJSONObject(i);
					if (jo != null) {
						SSVideoPlayListBean info = new SSVideoPlayListBean();
						info.setStrSeriesId(jo.optString("audioDxid"));
						info.setStrVideoId(jo.optString("dxid"));
						info.setStrVideoRemoteUrl(jo.optString("audioAddr"));
						info.setnVideoType(1);
						audioList.add(info);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return audioList;
	}

	/**
	 * Entries are appended to the caller's audioList, and the returned result keeps its default
	 * paging values when the download fails or pageInfo is absent.
	 */
	public static SeriesQueryResult parseAudioPage(String strUrl, List<SSVideoPlayListBean> audioList) {

		SeriesQueryResult result = new SeriesQueryResult();
		String jsonStr = HttpUtil.getString(strUrl);

		if (jsonStr == null) {
			return result;
		}

		try {
			JSONObject jobject = NBSJSONObjectInstrumentation.init(jsonStr);
			JSONArray jArray = jobject.optJSONArray("audioItemList");
			JSONObject jPageInfo = jobject.optJSONObject("pageInfo");

			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jo = jArray.optJSONObject(i);
					if (jo != null) {
						SSVideoPlayListBean info = new SSVideoPlayListBean();
						info.setStrSeriesId(jo.optString("audioDxid"));
						info.setStrVideoId(jo.optString("dxid"));
						info.setStrVideoRemoteUrl(jo.optString("audioAddr"));
						// optInt falls back to 0, so an entry with item 3 is named 3 and one
						// without item is named 0.
						info.setStrVideoName("" + jo.optInt("item"));
						audioList.add(info);
					}
				}
			}

			if (jPageInfo != null) {
				// Missing keys read as 0; for example, pageInfo with pages 5 and count 48 but no
				// cpage gives page count 5, total 48 and current page 0.
				result.setPageCount(jPageInfo.optInt("pages"));
				result.setTotalCount(jPageInfo.optInt("count"));
				result.setCurrentPage(jPageInfo.optInt("cpage"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}
