/*
 * Opens a video or audio screen chosen by the broadcast action and, for series and video actions,
 * by the integer "module" extra. Ids and names read from the extras become name-value pairs, which
 * NetworkUtils formats into one parameter string for the ActivityUtils2 call. Actions other than
 * the three handled ones are ignored.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnoren.video.common.VideoBroadcastActions;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ActivityUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VideoBradcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action must be non-null, since equals is called on it.
		if (intent.getAction().equals(VideoBroadcastActions.ACTION_VIDEO_SERIES)) {
			// A missing module reads as -1, which matches no branch, so nothing opens.
			int module = intent.getIntExtra("module", -1);
			String videoId = intent.getStringExtra("videoId");
			String seriesId = intent.getStringExtra("seriesId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("videoId", videoId));
			params.add(new BasicNameValuePair("seriesId", seriesId));
			// Only module 1 adds the two names. For example, module 3 with videoId and seriesId
			// opens the channel video with just those two pairs. Modules other than 1, 3, 4 and 6
			// open nothing.
			if (module == 1) {
				String videoName = intent.getStringExtra("videoName");
				String seriesName = intent.getStringExtra("seriesName");
				params.add(new BasicNameValuePair("videoName", videoName));
				params.add(new BasicNameValuePair("seriesName", seriesName));
				ActivityUtils2.openVideoDetail(context, NetworkUtils.formatParams(params));
			} else if (module == 3) {
				ActivityUtils2.openChannelVideo(context, NetworkUtils.formatParams(params));
			} else if (module == 4) {
				ActivityUtils2.openHotVideo(context,  NetworkUtils.formatParams(params));
			} else if (module == 6) {
				ActivityUtils2.openAudioSeries(context, NetworkUtils.formatParams(params));
			}
		} else if (intent.getAction().equals(VideoBroadcastActions.ACTION_VIDEO)) {
			int module = intent.getIntExtra("module", -1);
			// For a plain video, only module 1 is handled, and only when videoId is present.
			if (module == 1) {
				String videoId = intent.getStringExtra("videoId");
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("videoId", videoId));
				if (videoId != null) {
					ActivityUtils2.openVideoById(context, NetworkUtils.formatParams(params));
				}
			}
		} else if (intent.getAction().equals(VideoBroadcastActions.ACTION_AUDIO)) {
			// Audio ignores the module extra and always opens, even if ids are missing.
			String seriesId = intent.getStringExtra("seriesId");
			String audioId = intent.getStringExtra("audioId");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("seriesId", seriesId));
			params.add(new BasicNameValuePair("audioId", audioId));
			ActivityUtils2.openAudio(context, NetworkUtils.formatParams(params));
		}
	}

}
