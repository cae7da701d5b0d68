/*
 * Plays a note's video attachment, either from a local file or after getting a play url from the
 * server. Each video is mapped to a FileRelation row found through FileRelationDao by objectId2,
 * objectId or url. Fetched urls are written back to that row, and local files are looked for at
 * the row's local path or at the cache path derived from its url. playVideo downloads the file and
 * reports to a DownloadListener2, while play streams a url or downloads and then plays, asking
 * first on mobile data. An optional VideoPlayCallback can take over playback or be told about
 * pending and failed videos.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.download.DownloadInfo;
import com.elnoren.download.DownloadListener2;
import com.elnoren.download.Downloader;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.VideoUrlTask;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.data.FileRelationDao;
import com.elnoren.mobile.note.ui.VideoViewActivity;
import com.gartetor.cache.CachePaths;
import com.gartetor.loader.Result;
import com.gartetor.task.MsgFetchTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.Executor;

public class VideoPlayer {

	/**
	 * Static, so every VideoPlayer queues its url tasks on the same executor.
	 */
	private static Executor executor = ExecutorFactory.newExecutor();

	private Context context;
	private Downloader downloader;
	private VideoPlayCallback callback;

	public VideoPlayer(Context context) {
		this.context = context;
		downloader = new Downloader(context);
	}

	/**
	 * Optional hooks set through setCallback. onVideoPending is called when the server reports the
	 * video as converting or waiting. onVideoError is called when a download in playOrDownload
	 * fails or is cancelled. onPlayIntercept is called before the player opens, and returning true
	 * stops the launch.
	 */
	public interface VideoPlayCallback {
		boolean onVideoPending(AttVideo attVideo);

		boolean onVideoError(AttVideo attVideo);

		boolean onPlayIntercept(String videoPath, AttVideo attVideo);
	}

	/**
	 * Check if a video is fully downloaded
	 *
	 * @param attVideo video to check
	 * @return true if it is fully downloaded
	 */
	public boolean isCached(AttVideo attVideo) {
		// findRelation never returns null, so the result depends only on whether getLocalFile
		// finds an existing file.
		File file = getLocalFile(findRelation(attVideo));
		return file != null && file.exists();
	}

	/**
	 * get video's file instance
	 *
	 * @param attVideo video to check
	 * @return file or null if not cached
	 */
	public File getCacheFile(AttVideo attVideo) {
		return getLocalFile(findRelation(attVideo));
	}

	/**
	 * Asks Downloader for the entry stored under this video's cacheKey.
	 */
	public DownloadInfo getDownloadInfo(AttVideo attVideo) {
		return Downloader.getDownloadInfo(cacheKey(attVideo));
	}

	/**
	 * The download key is objectId and objectId2 joined by an underscore, so a1 and b2 give a1_b2;
	 * getDownloadInfo and every download in this class use it.
	 */
	private String cacheKey(AttVideo attVideo) {
		return attVideo.getObjectId() + '_' + attVideo.getObjectId2();
	}

	/**
	 * Play video already cached
	 *
	 * @param attVideo video cached
	 * @see #isCached(AttVideo)
	 */
	public void playCached(AttVideo attVideo) {
		// Does nothing when the video is not on disk.
		File file = getLocalFile(findRelation(attVideo));
		if (file != null && file.exists()) {
			startPlayer(file.getPath(), attVideo);
		}
	}

	/**
	 * The network is checked before anything else. Then the first usable source wins: a url
	 * already in the relation, else a url from VideoUrlTask when objectId2 is set, else a url
	 * fetched by objectId. When none of these exists, onError gets a null key.
	 */
	public void playVideo(final AttVideo attVideo, final DownloadListener2 downloadListener2) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtils2.showShort(context, "网络已断开");
			return;
		}
		final FileRelation relation = findRelation(attVideo);
		// A stored url is downloaded under cacheKey, as in the other branches.
		if (!StringUtils.isEmpty(relation.getUrl())) {
			downloadFile(cacheKey(attVideo), relation.getUrl(), downloadListener2);
		} else if (!StringUtils.isEmpty(attVideo.getObjectId2())) {
			VideoUrlTask videoUrlTask = new VideoUrlTask(context, attVideo);
			videoUrlTask.setListener(new VideoUrlTask.VideoUrlListener() {
				@Override
				public void onResult(Result result) {
					// Status 1 with data means the data is the play url. It is saved to the
					// relation before the file is checked, so later calls can find it stored.
					if (result.getStatus() == 1) {
						if (result.getData() != null) {
							final String videoUrl = (String) result.getData();
							relation.setUrl(videoUrl);
							saveRelation(relation);
							File file = getLocalFile(relation);
							// A file already on disk is reported as complete without being
							// downloaded again.
							if (file != null && file.exists()) {
								downloadListener2.onComplete(cacheKey(attVideo));
							} else {
								downloadFile(cacheKey(attVideo), videoUrl, downloadListener2);
							}
						} else {
							ToastUtils2.showLong(context, "暂时无法播放，请稍后再试…");
						}
					} else {
						if (result.getData() != null) {
							String resultStr = (String) result.getData();
							// Only these two states notify onVideoPending; any other non-null data
							// shows nothing here.
							if (StringUtils.isEqual("converting", resultStr)
									|| StringUtils.isEqual("waiting", resultStr)) {
								if (callback != null) {
									callback.onVideoPending(attVideo);
								} else {
									ToastUtils2.showShort(context, result.getMessage());
								}
							}
						} else {
							ToastUtils2.showShort(context, result.getMessage());
						}
					}
					// Runs only when no video url was obtained.
					if (result.getStatus() != 1 || result.getData() == null) {
						downloadListener2.onError(cacheKey(attVideo), null);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(int total, int curr) {
				}
			});
			videoUrlTask.executeOnExecutor(executor);
		} else if (!StringUtils.isEmpty(attVideo.getObjectId())) {
			// When a result of 1 reaches this callback, fetchPlayUrl has already stored the
			// fetched url in relation.
			fetchPlayUrl(relation, new TaskCallbackAdapter() {
				@Override
				public void onPostExecute(Object result) {
					// On a failed fetch the error is reported to downloadListener2.
					if (((TMsg) result).getResult() == 1) {
						File file = getLocalFile(relation);
						if (file != null && file.exists()) {
							downloadListener2.onComplete(cacheKey(attVideo));
						} else {
							downloadFile(cacheKey(attVideo), relation.getUrl(), downloadListener2);
						}
					} else {
						downloadListener2.onError(cacheKey(attVideo), null);
					}
				}
			});
		} else {
			ToastUtils2.showShort(context, "暂时无法播放，请稍后再试…");
			downloadListener2.onError(null, null);
		}
	}

	/**
	 * An empty url returns without calling the listener. The file goes to
	 * CachePaths.getVideoPath(url), the same path getLocalFile checks, so a finished download is
	 * found as cached the next time.
	 */
	private void downloadFile(String id, String url, DownloadListener2 listener) {
		if (StringUtils.isEmpty(url)) {
			return;
		}
		String path = CachePaths.getVideoPath(url);
		downloader.download(id, url, path, listener);
	}

	/**
	 * A local file plays at once. When objectId or the attachment's url is empty, VideoUrlTask
	 * gets a url that is played as a stream. Otherwise the relation's url, fetched by objectId if
	 * it is missing, goes through playWhenConnected.
	 */
	public void play(final AttVideo attVideo) {
		final FileRelation relation = findRelation(attVideo);
		File file = getLocalFile(relation);
		if (file != null && file.exists()) {
			startPlayer(file.getAbsolutePath(), attVideo);
			return;
		}
		final String videoId = attVideo.getObjectId();
		final String videoUrl = attVideo.getUrl();
		if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(videoUrl)) {
			VideoUrlTask videoUrlTask = new VideoUrlTask(context, attVideo);
			videoUrlTask.setListener(new VideoUrlTask.VideoUrlListener() {
				@Override
				public void onResult(Result result) {
					// A non-blank url is saved to the relation and passed straight to the player,
					// so the video streams rather than downloads.
					if (result.getStatus() == 1) {
						if (result.getData() != null) {
							String videoUrl = (String) result.getData();
							if (!StringUtils.isBlank(videoUrl)) {
								// On this path the network is checked only after the url arrives.
								if (!NetworkUtils.isNetworkAvailable(context)) {
									ToastUtils2.showShort(context, "网络已断开");
									return;
								}
								if (!StringUtils.isBlank(videoUrl)) {
									relation.setUrl(videoUrl);
									saveRelation(relation);
									startPlayer(videoUrl, attVideo);
								} else {
									relation.setUrl(videoUrl);
									saveRelation(relation);
									startPlayer(videoUrl, attVideo);
								}
							} else {
								ToastUtils2.showLong(context, "暂时无法播放，请稍后再试…");
							}
						} else {
							ToastUtils2.showLong(context, "暂时无法播放，请稍后再试…");
						}
					} else {
						if (result.getData() != null) {
							String resultStr = (String) result.getData();
							if (StringUtils.isEqual("converting", resultStr)
									|| StringUtils.isEqual("waiting", resultStr)) {
								if (callback != null) {
									callback.onVideoPending(attVideo);
								} else {
									ToastUtils2.showShort(context, result.getMessage());
								}
							} else {
								ToastUtils2.showShort(context, result.getMessage());
							}
						}
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onProgress(int total, int curr) {
				}
			});
			videoUrlTask.executeOnExecutor(executor);
		} else {
			// Checked before fetching, so an offline device makes no request.
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils2.showShort(context, "网络已断开");
				return;
			}
			if (StringUtils.isEmpty(relation.getUrl())) {
				fetchPlayUrl(relation, new TaskCallbackAdapter() {
					@Override
					public void onPostExecute(Object result) {
						if (((TMsg) result).getResult() == 1) {
							// The fetched url is stored in the relation; it plays through the
							// mobile data check, as a stored url does.
							playWhenConnected(attVideo, relation);
						}
					}
				});
			} else {
				playWhenConnected(attVideo, relation);
			}
		}
	}

	private void playWhenConnected(AttVideo attVideo, FileRelation relation) {
		// Asks first only on a mobile network with a file length of 1024 or more. For example,
		// length 500 on mobile data goes straight to playOrDownload, and so does any length on
		// other networks.
		if (NetworkUtils.isMobileNetwork(context) && attVideo.getFileLength() >= 1024) {
			confirmMobileData(relation, attVideo);
		} else {
			Toast.makeText(context, "走下载", Toast.LENGTH_LONG).show();
			playOrDownload(relation, attVideo);
		}
	}

	private void confirmMobileData(final FileRelation relation, final AttVideo attVideo) {
		ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setMessage("当前为2G/3G/4G网络,\n是否仍要播放视频?");
		// Cancel has no listener, so only OK goes on to playOrDownload.
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				playOrDownload(relation, attVideo);
			}
		});
		dialog.show();
	}

	/**
	 * Plays the local file when there is one. Otherwise it downloads the relation's url under
	 * cacheKey and plays the downloaded copy when the download finishes. Without a url it returns
	 * and reports nothing.
	 */
	public void playOrDownload(final FileRelation relation, final AttVideo attVideo) {
		File file = getLocalFile(relation);
		if (file != null && file.exists()) {
			// Passes the local file path that was just found.
			startPlayer(file.getAbsolutePath(), attVideo);
		} else {
			if (StringUtils.isEmpty(relation.getUrl())) {
				return;
			}
			downloadFile(cacheKey(attVideo), relation.getUrl(), new DownloadListener2() {
				@Override
				public void onComplete(String downloadId) {
					// Rebuilds, from the same url, the path that downloadFile wrote to.
					String url = CachePaths.getVideoPath(relation.getUrl());
					startPlayer(url, attVideo);
				}

				@Override
				public boolean onPrepare(String fileId, Context context, long expect, long speed) {
					return false;
				}

				@Override
				public void onRelease() {

				}

				@Override
				public void onProgress(String path, long totalSize, long progress, long chunkSize) {

				}

				// Cancel and error both reach the callback as onVideoError; without a callback
				// they are dropped.
				@Override
				public void onCancel(String path) {
					if (callback != null) {
						callback.onVideoError(attVideo);
					}
				}

				@Override
				public void onPause(String path) {

				}

				@Override
				public void onStart(String path) {

				}

				@Override
				public void onError(String path, Throwable e) {
					if (callback != null) {
						callback.onVideoError(attVideo);
					}
				}
			});
		}
	}

	/**
	 * Requests the media url for the relation's crc, which holds objectId. On result 1 the message
	 * text is the play url. It is set and saved before listener runs, so listener can read
	 * relation.getUrl(). listener is also called on failure.
	 */
	@SuppressWarnings("unchecked")
	private void fetchPlayUrl(final FileRelation relation, final TaskCallback listener) {
		String url = ApiUrls.mediaUrl(relation.getCrc());
		new MsgFetchTask<>(context, url, String.class, new TaskCallbackAdapter() {
			@Override
			public void onPostExecute(Object result) {
				TMsg<String> msg = (TMsg<String>) result;
				if (msg.getResult() == 1) {
					FileRelationDao.getInstance(context);
					relation.setUrl(msg.getMsg());
					saveRelation(relation);
				}
				if (listener != null) {
					listener.onPostExecute(result);
				}
			}
		}).executeOnExecutor(executor, new String[0]);
	}

	private FileRelation findOrCreateRelation(String id, String url) {
		if (StringUtils.isEmpty(id)) {
			FileRelation relation = new FileRelation();
			relation.setUrl(url);
			relation.setCrc(UUID.randomUUID().toString());
			return relation;
		} else {
			FileRelation relation = FileRelationDao.getInstance(context).queryByObjectId(id);
			if (relation == null) {
				relation = new FileRelation();
				relation.setUrl(url);
				relation.setCrc(id);
			}
			return relation;
		}
	}

	/**
	 * Looks up by objectId2, then objectId, then url, and returns the first stored match. With no
	 * match it returns a new unsaved relation, with crc set to objectId and objectid set to
	 * objectId2.
	 */
	private FileRelation findRelation(AttVideo attVideo) {
		FileRelationDao dao = FileRelationDao.getInstance(context);
		String objectId = null;
		FileRelation relation = null;
		if (!StringUtils.isEmpty((objectId = attVideo.getObjectId2()))
				&& (relation = dao.queryByObjectId2(objectId)) != null) {
			return relation;
		} else if (!StringUtils.isEmpty((objectId = attVideo.getObjectId()))
				&& (relation = dao.queryByObjectId(objectId)) != null) {
			return relation;
		} else if (!StringUtils.isEmpty((objectId = attVideo.getUrl()))
				&& (relation = dao.queryByUrl(objectId)) != null) {
			return relation;
		} else {
			relation = new FileRelation();
			relation.setUrl(attVideo.getUrl());
			relation.setCrc(attVideo.getObjectId());
			relation.setObjectid(attVideo.getObjectId2());
		}
		return relation;
	}

	/**
	 * Uses the same key order as findRelation: objectid (objectId2) first, then crc, then url. The
	 * first stored row that matches is updated, and a new row is inserted only when none matches.
	 */
	private void saveRelation(FileRelation relation) {
		FileRelationDao dao = FileRelationDao.getInstance(context);
		if (!StringUtils.isEmpty(relation.getObjectid())
				&& dao.queryByObjectId2(relation.getObjectid()) != null) {//优先objectid2
			dao.updateByObjectId2(relation);
		} else if (!StringUtils.isEmpty(relation.getCrc()) && dao.queryByObjectId(relation.getCrc()) != null) {
			dao.updateByObjectId(relation);
		} else if (!StringUtils.isEmpty(relation.getUrl()) && dao.queryByUrl(relation.getUrl()) != null) {
			dao.updateByUrl(relation);
		} else {
			dao.insert(relation);
		}
	}

	/**
	 * Prefers the relation's recorded localPath when that file exists, and falls back to the cache
	 * path derived from its url. Returns null when neither file exists, for example with a stale
	 * localPath and no url.
	 */
	private File getLocalFile(FileRelation relation) {
		if (relation == null) {
			return null;
		}
		File file;
		String path = relation.getLocalPath();
		if (!StringUtils.isEmpty(path)) {
			file = new File(path);
			if (file.exists()) {
				return file;
			}
		}
		if (StringUtils.isEmpty(relation.getUrl())) {
			return null;
		}
		path = CachePaths.getVideoPath(relation.getUrl());
		file = new File(path);
		if (file.exists()) {
			return file;
		}
		return null;
	}

	/**
	 * path may be a local file or, when called from play, a remote url. If onPlayIntercept returns
	 * true, nothing more happens. Otherwise VideoViewActivity gets the path under attVideo_path
	 * and the video wrapped in a video Attachment under videoAttachment.
	 */
	private void startPlayer(String path, AttVideo video) {
		if (callback != null && callback.onPlayIntercept(path, video)) {
			return;
		}
		Intent intent = new Intent(context, VideoViewActivity.class);
		intent.putExtra("attVideo_path", path);
		Attachment attachment = new Attachment();
		attachment.setAttachmentType(Attachment.TYPE_VIDEO);
		attachment.setAtt_video(video);
		intent.putExtra("videoAttachment", attachment);
		context.startActivity(intent);
	}

	public void setCallback(VideoPlayCallback callback) {
		this.callback = callback;
	}
}
