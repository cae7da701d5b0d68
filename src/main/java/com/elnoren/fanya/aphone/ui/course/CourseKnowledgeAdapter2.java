/*
 * An expandable course outline: each top-level knowledge node is a parent row, and the nodes in
 * its childList are chapter rows. Chapter rows show a status icon, a marker on the last-viewed
 * chapter, and controls for caching the chapter's attachment videos offline. A download passes
 * through several steps. First a storage-permission check and confirmation dialogs. Then
 * startDownload registers progress in the static downloadProgress map and resolves each
 * attachment's URL on an AsyncTask. startVideoDownload then queues a DownloadThread on a
 * single-thread executor and registers it in the static downloadTasks map. Each
 * VideoDownloadListener reports progress, reacts to network changes, and moves the finished temp
 * file into the video cache directory. Both static maps outlive any one adapter, so a later bind
 * can reattach a running download to whichever holder now shows its chapter.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.bookshelf.view.RoundProgressBar;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Attachment;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.util.AppConfig;
import com.elnoren.video.common.VideoBroadcastActions;
import com.elnoren.video.cache.VideoCacheRecord;
import com.elnoren.video.database.DownloadDataDao;
import com.elnoren.video.download.DownloadCallback;
import com.elnoren.video.download.VideoDownloader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.yanzhenjie.recyclerview.ExpandableAdapter;

import org.json.JSONObject;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CourseKnowledgeAdapter2 extends ExpandableAdapter<ExpandableAdapter.ViewHolder> {

	public static int DOWNLOAD_REQUEST_CODE = 22112;
	public static int DELETE_REQUEST_CODE = 22113;

	/**
	 * Running or queued downloads keyed by attachment objectid. bindChapter uses it to point a
	 * task's listener at the current holder. Delete, cache wipe, error, storage-full and
	 * size-mismatch paths remove entries from it.
	 */
	public static Map<String, DownloadThread> downloadTasks;
	/**
	 * Chapter download progress: knowledge id maps to objectid, which maps to the "exist" and
	 * "total" byte counts. A chapter having an entry is what makes its row show the progress ring.
	 * Inner maps stay empty until the first onProgress for that attachment, so every reader fills
	 * in zeros before summing.
	 */
	public static Map<String, Map<String, Map<String, Integer>>> downloadProgress;

	private Context context;
	private List<Knowledge> allKnowledge;
	private List<Knowledge> topKnowledge;
	/**
	 * Index into allKnowledge of the chapter to mark as current, or -1 when none qualifies.
	 * selectedId holds the matching id, and bindChapter compares it to show the marker.
	 */
	private int selectedIndex = -1;
	private String selectedId = "";
	private Clazz course;
	private KnowledgeClickListener clickListener;
	private NodeClickListener nodeClickListener;

	private DownloadDataDao videoDatabase;
	/**
	 * Becomes true once the user agrees to download over a mobile connection, through either the
	 * dialog or the mid-download prompt. Nothing here sets it back to false, so the prompt is not
	 * shown again for this adapter.
	 */
	private boolean mobileDownloadAllowed = false;
	/**
	 * Tasks run one at a time in submission order on this executor's single worker.
	 * DownloadThread.run() is invoked by the executor, not by Thread.start(), so no separate
	 * thread is started per download.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * The static maps are created only when still null, so a later adapter reuses the tasks and
	 * progress left by an earlier one.
	 */
	public CourseKnowledgeAdapter2(Context context, List<Knowledge> allKnowledge, List<Knowledge> topKnowledge) {
		this.allKnowledge = allKnowledge;
		this.topKnowledge = topKnowledge;
		this.context = context;
		if (downloadTasks == null) {
			downloadTasks = new ConcurrentHashMap<>();
		}
		videoDatabase = DownloadDataDao.getInstance(this.context);
		if (downloadProgress == null) {
			downloadProgress = new ConcurrentHashMap<>();
		}
	}

	public void setCourse(Clazz course) {
		this.course = course;
	}

	@Override
	public int parentItemCount() {
		return topKnowledge.size();
	}

	@Override
	public int childItemCount(int groupPosition) {
		return childCountOf(groupPosition);
	}

	/**
	 * Returns 0 when the top list, the node at that position, or its childList is null. This lets
	 * a parent with no children render as a plain row.
	 */
	private int childCountOf(int groupPosition) {

		if (topKnowledge == null) {
			return 0;
		}
		if (topKnowledge.get(groupPosition) == null) {
			return 0;
		}

		if (topKnowledge.get(groupPosition).childList == null) {
			return 0;
		} else {
			return topKnowledge.get(groupPosition).childList.size();
		}
	}

	@Override
	public ViewHolder createParentHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_node, parent, false);
		return new PartViewHolder(view, this);
	}

	@Override
	public ViewHolder createChildHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_course_knowledge_sub, parent, false);
		return new ChapterViewHolder(view, this);
	}

	@Override
	public void bindParentHolder(@NonNull ViewHolder holder, int position) {
		if (holder instanceof PartViewHolder) {
			final Knowledge knowledge = topKnowledge.get(position);
			bindPart((PartViewHolder) holder, knowledge, position);
		}
	}

	/**
	 * secPosition indexes topKnowledge and itePosition indexes that parent's childList.
	 */
	@Override
	public void bindChildHolder(@NonNull ViewHolder holder, int secPosition, int itePosition) {
		if (holder instanceof ChapterViewHolder) {
			final Knowledge knowledge = topKnowledge.get(secPosition).childList.get(itePosition);
			bindChapter((ChapterViewHolder) holder, knowledge, itePosition);
		}
	}

	/**
	 * The index label is shown when bulletformat is empty or "Number" and cleared for "Dot". Any
	 * other value leaves the text the recycled holder already had. The arrow appears only for
	 * nodes with children, and a tap only reports the parent position to nodeClickListener;
	 * expanding or collapsing is left to that listener.
	 */
	private void bindPart(final PartViewHolder holder, final Knowledge knowledge, final int position) {
		holder.partNode.setVisibility(View.VISIBLE);
		holder.partTitleView.setText(knowledge.name);

		if (StringUtils.isEmpty(course.course.bulletformat) || StringUtils.isEqual("Number", course.course.bulletformat)) {
			holder.partIndexView.setText(knowledge.label);
		} else if (StringUtils.isEqual("Dot", course.course.bulletformat)) {
			holder.partIndexView.setText("");
		}

		if (knowledge.childList == null || knowledge.childList.isEmpty()) {
			holder.statusIcon.setVisibility(View.GONE);
		} else {
			holder.statusIcon.setVisibility(View.VISIBLE);
			if (knowledge.isExpanded()) {
				holder.statusIcon.setImageResource(R.drawable.group_expand_arrow_up);
			} else {
				holder.statusIcon.setImageResource(R.drawable.group_unexpand_arrow_down);
			}

			holder.statusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (nodeClickListener != null) {
						nodeClickListener.onNodeClick(position, knowledge);
					}
				}
			});
		}
	}

	private void bindChapter(final ChapterViewHolder holder, final Knowledge knowledge, int position) {

		// Reserves 50dp, converted to pixels for the device density, on the right of the title.
		holder.titleView.setPadding(0, 0, DensityUtil.dip2px(CourseKnowledgeAdapter2.this.context, 50.0f), 0);
		holder.titleView.setText(knowledge.name);
		// Holders are recycled, so the badge text, icon visibility and job progress area are reset
		// before the per-chapter state is applied.
		holder.iconView.setText("");
		holder.iconView.setVisibility(View.VISIBLE);
		holder.jobProgressLayout.setVisibility(View.GONE);

		if (StringUtils.isEmpty(course.course.bulletformat) || StringUtils.isEqual("Number", course.course.bulletformat)) {
			holder.subIndexView.setVisibility(View.VISIBLE);
			holder.subIndexView.setText(knowledge.label);
		} else if (StringUtils.isEqual("Dot", course.course.bulletformat)) {
			holder.subIndexView.setVisibility(View.GONE);
			holder.subIndexView.setText("");
		}

		// Recomputes selectedIndex and selectedId from the saved last-viewed id on every chapter
		// bind. The chapter passed in matters only because a CAN_NOT_LOOK chapter makes
		// selectKnowledge return early and keep the previous selection.
		selectKnowledge(knowledge, false);
		if (StringUtils.isEqual(selectedId, knowledge.id)) {
			holder.currentItemMarker.setVisibility(View.VISIBLE);
			// checkText is hidden in both branches; only the current-item marker differs.
			holder.checkText.setVisibility(View.GONE);
		} else {
			holder.currentItemMarker.setVisibility(View.INVISIBLE);
			holder.checkText.setVisibility(View.GONE);
		}

		holder.checkText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onKnowledgeClick(knowledge);
				}
			}
		});

		// The download controls are decided in order, and later checks override earlier ones. The
		// download button shows unless status is "close". A progress entry or an existing temp
		// file switches to the progress layout. Having every attachment present in the cache
		// directory switches to the remove button showing the total size. For example, two
		// attachments cached at 3 MB and 1.5 MB give exist_part 2, equal to the list size, so the
		// row shows "4.5M".
		if (knowledge.attachmentList != null && knowledge.attachmentList.size() != 0) {
			if (StringUtils.isEqual("close", knowledge.status)) {
				holder.downloadText.setVisibility(View.GONE);
			} else {
				holder.downloadText.setVisibility(View.VISIBLE);
			}
			holder.removeText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
			Iterator<Attachment> iterator = knowledge.attachmentList.iterator();
			int exist_part = 0;
			int exist_temp = 0;
			long size = 0;
			while (iterator.hasNext()) {
				Attachment attachment = iterator.next();
				// A task started from an earlier holder keeps reporting to that holder until it is
				// pointed at this one. The cast holds because startVideoDownload always creates
				// the task with a VideoDownloadListener.
				DownloadThread thread = downloadTasks.get(attachment.objectid);
				if (null != thread) {
					VideoDownloadListener listener = (VideoDownloadListener) thread.getListener();
					listener.setChapterHolder(holder);
					listener.setContext(context);
					listener.setView(holder.itemView);
				}
				// Downloads write to the temp path and are renamed into the cache path when
				// finished. So a cache file means a completed attachment, and a temp file means
				// one still in progress or abandoned.
				File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
				File temp = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
				if (file.exists()) {
					exist_part++;
					size += file.length();
				}
				if (temp.exists()) {
					exist_temp++;
				}
			}
			Map<String, Map<String, Integer>> objects = downloadProgress.get(knowledge.id);
			if (null != objects) {
				holder.downloadText.setVisibility(View.GONE);
				holder.removeText.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.VISIBLE);
				Collection<Map<String, Integer>> collection = objects.values();
				int exist = 0;
				int total = 0;
				Iterator<Map<String, Integer>> iterator2 = collection.iterator();
				while (iterator2.hasNext()) {
					Map<String, Integer> progress = iterator2.next();
					// An attachment without progress yet counts as 0 of 0. For example, 30 of 120
					// bytes plus an empty entry gives 30/120, which is 25 percent. When every
					// total is still 0, the float division is NaN and the int cast yields 0.
					if (progress.size() == 0) {
						progress.put("exist", 0);
						progress.put("total", 0);
					}
					exist += progress.get("exist");
					total += progress.get("total");
				}
				holder.chapterProgress.setProgress((int) (exist * 1f / total * 100));

			}
			if (exist_temp > 0) {
				holder.downloadText.setVisibility(View.GONE);
				holder.removeText.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.VISIBLE);
			}
			if (exist_part == knowledge.attachmentList.size()) {
				holder.removeText.setVisibility(View.VISIBLE);
				holder.downloadText.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
				final String sizeText = formatSize(size);
				holder.removeText.setText(sizeText);
			}
		} else {
			holder.downloadText.setVisibility(View.GONE);
			holder.removeText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
		}

		// Sets the status icon and title colour for the chapter. An OPEN chapter shows the yellow
		// badge with its unfinished job count only when the course has state 1 or isfiled 1 and
		// the count is positive. CAN_NOT_LOOK also hides every download control, overriding the
		// choice made above.
		if (knowledge.getShowStatus() == KnowledgeShowStatus.LOCK) {// 锁
			holder.iconView.setBackgroundResource(R.drawable.locknode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		} else if (knowledge.getShowStatus() == KnowledgeShowStatus.OPEN) {
			holder.iconView.setBackgroundResource(R.drawable.whitenode);
			if (course.state != 1 && course.isfiled != 1) {
				holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
			} else if (knowledge.jobUnfinishedCount > 0) {
				holder.iconView.setBackgroundResource(R.drawable.yellownode);
				holder.iconView.setText("" + knowledge.jobUnfinishedCount);
			} else {
				holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
			}
		} else if (knowledge.getShowStatus() == KnowledgeShowStatus.ALREADY_READ) {
			holder.iconView.setBackgroundResource(R.drawable.greennode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		} else if (knowledge.getShowStatus() == KnowledgeShowStatus.JOB_NOT_OVER) {
			holder.iconView.setBackgroundResource(R.drawable.yellownode);
			holder.iconView.setText("" + knowledge.jobUnfinishedCount);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.normal_title_color));
		} else if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
			holder.iconView.setBackgroundResource(R.drawable.graynode);
			holder.titleView.setTextColor(context.getResources().getColor(com.gartetor.R.color.divider_line));
			holder.downloadText.setVisibility(View.GONE);
			holder.removeText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.GONE);
		}

		// Each of the three controls first requests WRITE_EXTERNAL_STORAGE through RxPermissions,
		// which needs context to be a StudentCourseActivity. For the download button, a grant
		// opens the confirmation dialog. A denial shows a toast and opens this app's system
		// settings page, whether or not a rationale could still be shown.
		holder.downloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new com.tbruyelle.rxpermissions2.RxPermissions((StudentCourseActivity) context).requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
					if (permission.granted) {
						showDownloadDialog(knowledge, holder);
					} else if (permission.shouldShowRequestPermissionRationale) {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
						Intent intent = new Intent();
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", context.getPackageName(), null));
						context.startActivity(intent);
					} else {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
						Intent intent = new Intent();
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", context.getPackageName(), null));
						context.startActivity(intent);
					}
				});
			}
		});
		// Tapping the progress area cancels and deletes the chapter's download immediately,
		// without a confirmation dialog.
		holder.statusLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new com.tbruyelle.rxpermissions2.RxPermissions((StudentCourseActivity) context).requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
					if (permission.granted) {
						deleteCache(knowledge, holder);
					} else if (permission.shouldShowRequestPermissionRationale) {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
					} else {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
					}
				});
			}
		});
		holder.removeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new com.tbruyelle.rxpermissions2.RxPermissions((StudentCourseActivity) context).requestEach(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(permission -> {
					if (permission.granted) {
						showDeleteDialog(knowledge, holder);
					} else if (permission.shouldShowRequestPermissionRationale) {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
					} else {
						Toaster.showText(context, R.string.public_permission_external_storage_failed);
					}
				});
			}
		});
	}

	/**
	 * After the user confirms, no network only shows a toast. Wi-Fi, or an earlier mobile consent,
	 * starts at once. Otherwise a second dialog asks about mobile data, and accepting it records
	 * the consent so later downloads and onProgress do not prompt again.
	 */
	private void showDownloadDialog(final Knowledge knowledge, final ChapterViewHolder holder) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setMessage(R.string.student_course_chapter_down_load).setPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (NetworkUtils.isWifiConnected(context) || mobileDownloadAllowed) {
						startDownload(knowledge, holder);
					} else {
						final ConfirmDialog confirmDialog = new ConfirmDialog(context);
						confirmDialog.setMessage("当前为3G/4G网络，要继续吗？").setPositiveButton(R.string.dialog_down_course_chapter, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mobileDownloadAllowed = true;
								startDownload(knowledge, holder);
							}
						}).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
						confirmDialog.show();
					}
				} else {
					ToastUtils2.showText(context, "当前无网络！");
				}
			}
		}).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
		confirmDialog.show();
	}

	/**
	 * On confirm, each attachment loses its database record, its downloadTasks entry and its
	 * cached file. The chapter's progress entry is then dropped and the row goes back to showing
	 * the download button.
	 */
	private void showDeleteDialog(final Knowledge knowledge, final ChapterViewHolder holder) {
		ConfirmDialog confirmDialog = new ConfirmDialog(context);
		confirmDialog.setMessage("确定删除该缓存视频吗？").setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				Iterator<Attachment> iterator = knowledge.attachmentList.iterator();
				while (iterator.hasNext()) {
					Attachment attachment = iterator.next();
					videoDatabase.deleteVideo(attachment.objectid);
					downloadTasks.remove(attachment.objectid);
					File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
					if (file.exists()) {
						file.delete();
					}
				}
				downloadProgress.remove(knowledge.id);
				holder.downloadText.setVisibility(View.VISIBLE);
				holder.removeText.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
			}
		}).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
		confirmDialog.show();
	}

	/**
	 * Stops the download as well as deleting it. cancelDownload acts only once run() has created a
	 * downloader. Setting stopped covers a task still waiting in the executor, because run()
	 * checks that flag before doing anything. Both the cached file and the temp file are deleted
	 * for each attachment.
	 */
	private void deleteCache(Knowledge knowledge, ChapterViewHolder holder) {
		Iterator<Attachment> iterator = knowledge.attachmentList.iterator();
		while (iterator.hasNext()) {
			Attachment attachment = iterator.next();
			DownloadThread thread = downloadTasks.get(attachment.objectid);
			if (null != thread) {
				thread.cancelDownload();
				thread.setStopped(true);
			}
			downloadTasks.remove(attachment.objectid);
			videoDatabase.deleteVideo(attachment.objectid);
			File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
			File temp = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
			if (file.exists()) {
				file.delete();
			}
			if (temp.exists()) {
				temp.delete();
			}
		}
		downloadProgress.remove(knowledge.id);
		holder.downloadText.setVisibility(View.VISIBLE);
		holder.removeText.setVisibility(View.GONE);
		holder.statusLayout.setVisibility(View.GONE);
	}

	/**
	 * The chapter's progress entry and one empty inner map per attachment are registered before
	 * any URL lookup. A bind during the lookup therefore already shows the progress layout, and
	 * onProgress finds the entry it updates. Each attachment gets its own AsyncTask, which
	 * resolves the URL off the main thread and continues on the main thread.
	 */
	private void startDownload(final Knowledge knowledge, final ChapterViewHolder holder) {
		Map<String, Map<String, Integer>> objects = new HashMap<>();
		downloadProgress.put(knowledge.id, objects);

		Iterator<Attachment> it = knowledge.attachmentList.iterator();
		while (it.hasNext()) {
			final Attachment attachment = it.next();
			Map<String, Integer> childObject = new HashMap<>();
			objects.put(attachment.objectid, childObject);
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					return fetchVideoUrl((String[]) params);
				}

				@Override
				protected void onPostExecute(Object o) {
					onUrlResolved((String) o);
				}

				// Queries the status endpoint with the objectid appended and reads the "http"
				// field. It returns null when the response is null, the JSON cannot be parsed, or
				// the field is absent.
				protected String fetchVideoUrl(String... params) {
					try {
						String objectId = params[0];
						String result = NetworkUtils.httpGet(FanyaUrls.ananasStatusUrl() + objectId);
						if (null != result) {
							JSONObject jsonObject = new JSONObject(result);
							return jsonObject.optString("http", null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				// A null URL for any one attachment removes the whole chapter's progress entry and
				// refreshes the list, so the row falls back to its file-based state.
				protected void onUrlResolved(String url) {
					if (null != url) {
						startVideoDownload(url, attachment, holder, knowledge);
					} else {
						downloadProgress.remove(knowledge.id);
						notifyDataSetChanged();
						ToastUtils2.showText(context, "获取视频下载地址失败！");
					}
					super.onPostExecute(url);
				}
			}.execute(new String[]{attachment.objectid});
		}
	}

	/**
	 * Switches the row to the progress layout and wires the listener with both the temp path and
	 * the final cache path, so it can move the file when done. The task is queued on the
	 * single-thread executor and then registered by objectid.
	 */
	private void startVideoDownload(String url, Attachment attachment, ChapterViewHolder holder, Knowledge knowledge) {
		if (null != downloadProgress) {
			holder.downloadText.setVisibility(View.GONE);
			holder.removeText.setVisibility(View.GONE);
			holder.statusLayout.setVisibility(View.VISIBLE);

			File temp = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
			File target = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
			VideoDownloadListener listener = new VideoDownloadListener(context, holder, attachment, knowledge, temp, target);
			DownloadThread task = new DownloadThread(listener);
			task.setUrl(url);
			task.setObjectId(attachment.objectid);
			task.setSavePath(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
			// A thread count of 0 is passed through unchanged to VideoDownloader.
			task.setThreadCount(0);
			executor.execute(task);
			downloadTasks.put(attachment.objectid, task);
		}
	}

	/**
	 * The last-viewed id is stored under the account puid plus "_knowledge_id". With forceUpdate,
	 * this chapter's id is saved first, so the lookup below selects it when it qualifies. A saved
	 * id found in allKnowledge is selected only if its layer is above 1 and it is not LOCK;
	 * otherwise the first such node is chosen. For example, with [part layer 1, A layer 2 LOCK, B
	 * layer 2 OPEN] and A saved, A is rejected and B at index 2 is chosen.
	 */
	public void selectKnowledge(Knowledge knowledge, boolean forceUpdate) {

		if (knowledge.getShowStatus() == KnowledgeShowStatus.CAN_NOT_LOOK) {
			return;
		}
		Account account = AccountManager.getInstance().getCurrentAccount();
		String lastKnowledgeId = loadLastKnowledgeId(knowledge.id, account);
		if (forceUpdate) {
			PreferenceUtils.putString(context, account.getPuid() + "_knowledge_id", knowledge.id);
		}
		selectedIndex = -1;
		selectedId = "";

		if (!StringUtils.isEmpty(lastKnowledgeId)) {
			for (int i = 0; i < allKnowledge.size(); i++) {
				Knowledge k = allKnowledge.get(i);
				if (lastKnowledgeId.equals(k.id)) {
					if (k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK) {
						selectedIndex = i;
						selectedId = lastKnowledgeId;
						return;
					}
					// A saved id that matched but did not qualify ends the search, and the
					// fallback below picks a different node.
					break;
				}
			}
		}

		for (int i = 0; i < allKnowledge.size(); i++) {
			Knowledge k = allKnowledge.get(i);
			if (k.layer > 1 && k.getShowStatus() != KnowledgeShowStatus.LOCK) {
				selectedIndex = i;
				// In this fallback, selectedId is set to k.id, so the marker agrees with
				// selectedIndex.
				selectedId = k.id;
				return;
			}
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The preference key depends only on the account's puid, so the first parameter does not
	 * affect which id is read. Returns null when nothing has been saved.
	 */
	private String loadLastKnowledgeId(String clazzId, Account account) {
		String lastKnowledgeId = null;
		if (PreferenceUtils.contains(context, account.getPuid() + "_knowledge_id")) {
			lastKnowledgeId = PreferenceUtils.getString(context, account.getPuid() + "_knowledge_id", null);
		}
		return lastKnowledgeId;
	}

	/**
	 * Divides by 1024 until the value drops below 1024 or the unit reaches T, then formats with
	 * one decimal and digit grouping. For example, 1,572,864 bytes becomes 1536 after one division
	 * and 1.5 after two, giving "1.5M". 500 bytes gives "500.0B".
	 */
	private String formatSize(long size) {
		final DecimalFormat df = new DecimalFormat("#,##0.0");
		final String[] units = new String[]{"B", "K", "M", "G", "T"};

		int i = 0;
		float sz = size;
		for (; i < units.length - 1; i++) {
			if (sz < 1024) {
				break;
			}
			sz = sz / 1024;
		}

		return df.format(sz) + units[i];
	}

	public void setClickListener(KnowledgeClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setNodeClickListener(NodeClickListener nodeClickListener) {
		this.nodeClickListener = nodeClickListener;
	}

	public interface KnowledgeClickListener {
		void onKnowledgeClick(Knowledge knowledge);
	}

	public interface NodeClickListener {
		void onNodeClick(int adapterPosition, Knowledge knowledge);
	}

	/**
	 * Looks up the parent-row views once per holder so bindPart can set them on each bind.
	 */
	static class PartViewHolder extends ViewHolder {

		View itemView;
		View fullLine;

		ViewGroup partNode;
		TextView partIndexView;
		TextView partTitleView;
		ImageView statusIcon;

		public PartViewHolder(View itemView, ExpandableAdapter adapter) {
			super(itemView, adapter);
			this.itemView = itemView;
			fullLine = itemView.findViewById(R.id.full_line);
			partNode = itemView.findViewById(R.id.part_node);
			partIndexView = itemView.findViewById(R.id.tv_part_index);
			partTitleView = itemView.findViewById(R.id.tv_part_title);
			statusIcon = itemView.findViewById(R.id.iv_status);
		}
	}

	/**
	 * Caches the chapter-row views. Download listeners keep a reference to a holder so they can
	 * update its progress ring and controls from their callbacks.
	 */
	static class ChapterViewHolder extends ViewHolder {

		View itemView;
		TextView iconView;
		TextView subIndexView;
		TextView titleView;
		TextView checkText;
		View currentItemMarker;
		TextView downloadText;
		TextView removeText;
		RelativeLayout statusLayout;
		RelativeLayout jobProgressLayout;
		ProgressBar jobProgressBar;
		TextView jobProgressText;
		RoundProgressBar chapterProgress;

		ChapterViewHolder(View itemView, ExpandableAdapter adapter) {
			super(itemView, adapter);
			this.itemView = itemView;
			iconView = itemView.findViewById(R.id.tv_icon);
			subIndexView = itemView.findViewById(R.id.tv_sub_index);
			titleView = itemView.findViewById(com.gartetor.R.id.tv_title);
			currentItemMarker = itemView.findViewById(R.id.v_cur_item);
			jobProgressLayout = itemView.findViewById(R.id.job_progress);
			jobProgressBar = itemView.findViewById(R.id.pb_job);
			jobProgressText = itemView.findViewById(R.id.tv_job_progress);
			checkText = itemView.findViewById(R.id.tv_chapter_check);
			downloadText = itemView.findViewById(R.id.tv_chapter_download);
			removeText = itemView.findViewById(R.id.tv_chapter_remove);
			statusLayout = itemView.findViewById(R.id.chapter_status);
			chapterProgress = itemView.findViewById(R.id.chapter_progress);
		}
	}
	/**
	 * A download job that the adapter's executor runs through run(). It is created with its
	 * listener, then given its URL, objectid, save path and thread count before it is queued.
	 */
	public class DownloadThread extends Thread {

		private String objectId;
		private String url;
		private String savePath;
		private int threadCount;
		private VideoDownloader downloader = null;// 文件下载器
		private boolean stopped = false;
		private DownloadCallback listener;// 文件下载监听器
		private int fileSize = 0;// 文件下载的长度

		public DownloadThread(DownloadCallback listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// stopped is checked only once, before the downloader is created. After that, only
			// cancelDownload can interrupt the work.
			if (!stopped) {
				downloader = new VideoDownloader(videoDatabase, objectId, url, savePath, 1, threadCount);
				try {
					downloader.setListener(this.listener);
					// A size of zero or less is reported as an error with a null exception, and
					// the task ends without downloading.
					this.fileSize = downloader.getFileSize();// 初始化文件长度
					if (fileSize <= 0) {
						this.listener.onDownloadError(objectId, null);
						return;
					}
					this.listener.onFileSize(objectId, fileSize);
					// 检查空间是否够用
					if (getAvailableSpace() < fileSize) {
						// 空间不足，不做下载
						this.listener.onStorageFull(objectId);
						return;
					}
					Log.i("downloadVideo", "File Service fileSize " + fileSize);
					// isFinished is checked as soon as start() returns, and only then is
					// onDownloadFinished reported from here.
					downloader.start();// 开始下载
					if (downloader.isFinished()) {
						// 下载完成执行！
						// 通知目标结束
						if (null != this.listener)
							this.listener.onDownloadFinished(objectId);
						Log.i("downloadVideo", objectId + " download finished11111111111111111");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		public boolean isStopped() {
			return stopped;
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		public void setObjectId(String objectId) {
			this.objectId = objectId;
		}

		public String getObjectId() {
			return objectId;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}

		public void setThreadCount(int threadCount) {
			this.threadCount = threadCount;
		}

		public DownloadCallback getListener() {
			return listener;
		}

		public void setListener(DownloadCallback listener) {
			this.listener = listener;
		}

		/**
		 * Does nothing until run() has created the downloader, so a task that has not started yet
		 * also needs setStopped to be skipped.
		 */
		public void cancelDownload() {
			if (downloader != null)
				downloader.cancel();
		}

		public int getFileSize() {
			return fileSize;
		}

		/**
		 * Multiplies block size by free block count. For example, 4096-byte blocks with 262,144
		 * free give 1,073,741,824 bytes. Returns 0 when external storage is not mounted, so any
		 * positive file size then triggers onStorageFull.
		 */
		public long getAvailableSpace() {
			long available = 0;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				File path = Environment.getExternalStorageDirectory();
				StatFs stat = new StatFs(path.getPath());
				long blockSize = stat.getBlockSize();
				long availableBlocks = stat.getAvailableBlocks();
				Log.i("downloadVideo", "SDCard block size===============" + blockSize);
				Log.i("downloadVideo", "SDCard available block count===============" + availableBlocks);
				available = blockSize * availableBlocks;
			}
			return available;
		}
	}
	/**
	 * Reports one attachment's download back to the list. bindChapter can swap its holder, context
	 * and view so updates reach the row currently on screen. Callbacks made from
	 * DownloadThread.run() arrive on the executor's worker, so the methods that touch views post
	 * their work through runOnUiThread, which requires context to be an Activity.
	 */
	public class VideoDownloadListener implements DownloadCallback {
		private Context context;
		private ChapterViewHolder chapterHolder;
		private Attachment attachment;
		private Knowledge knowledge;
		private int expectedSize;
		private File tempFile;
		private File targetFile;
		private View view;

		public VideoDownloadListener(Context context, ChapterViewHolder chapterHolder, Attachment att, Knowledge knowledge, File tempFile, File targetFile) {
			this.context = context;
			this.chapterHolder = chapterHolder;
			this.attachment = att;
			this.knowledge = knowledge;
			this.targetFile = targetFile;
			this.tempFile = tempFile;
			this.view = view;
		}

		@Override
		public void onFileSize(String objectId, int fileSize) {
			Log.i("downloadVideo", "文件大小为。。。" + fileSize);
			expectedSize = fileSize;
		}

		@Override
		public void onDownloadStart(String objectId) {

		}

		/**
		 * Stores this attachment's counts, then resums every attachment of the chapter for the
		 * ring. For example, A at 40 of 100 and B not started yet (0 of 0) give 40 of 100, which
		 * is 40 percent. objects.get(objectId) relies on startDownload having created the inner
		 * map.
		 */
		@Override
		public void onProgress(String objectId, int size, int total) {
			if (null != downloadProgress) {
				Map<String, Map<String, Integer>> objects = downloadProgress.get(knowledge.id);
				if (null != objects) {
					Map<String, Integer> progress = objects.get(objectId);
					progress.put("exist", size);
					progress.put("total", total);
					objects.put(objectId, progress);
					Collection<Map<String, Integer>> collection = objects.values();
					int exist = 0;
					int totalSize = 0;
					final int finalExist;
					final int finalTotal;
					final int percent;
					Iterator<Map<String, Integer>> iterator2 = collection.iterator();
					while (iterator2.hasNext()) {
						Map<String, Integer> temp = iterator2.next();
						if (temp.size() == 0) {
							temp.put("exist", 0);
							temp.put("total", 0);
						}
						exist += temp.get("exist");
						totalSize += temp.get("total");
					}
					finalExist = exist;
					finalTotal = totalSize;
					percent = (int) (finalExist * 1f / finalTotal * 100);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							chapterHolder.chapterProgress.setProgress(percent);
						}
					});
				}
			}

			// The connection is checked on every progress callback. On mobile data without
			// consent, every tracked download of every chapter is cancelled and the user is asked
			// whether to continue. With no network at all, every tracked download is cancelled,
			// the files of all tracked chapters are deleted, progress is cleared and the list is
			// refreshed.
			if (NetworkUtils.isNetworkAvailable(context)) {
				if (!NetworkUtils.isWifiConnected(context) && !mobileDownloadAllowed) {
					Iterator<String> iterator = downloadTasks.keySet().iterator();
					while (iterator.hasNext()) {
						DownloadThread task = downloadTasks.get(iterator.next());
						if (null != task) {
							task.cancelDownload();
						}
					}
					try {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								// The dialog is skipped when the activity is finishing, since it
								// needs a live window.
								if (((Activity) context).isFinishing()) return;
								final ConfirmDialog confirmDialog = new ConfirmDialog(context);
								confirmDialog.setMessage("当前为3G/4G网络，要继续吗？").setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Continuing wipes every partial and finished file for all
										// tracked chapters and then restarts each registered task
										// from scratch. Each restart is bound to its own
										// listener's holder.
										mobileDownloadAllowed = true;
										Iterator<Map<String, Map<String, Integer>>> iterator = downloadProgress.values().iterator();
										while (iterator.hasNext()) {
											Map<String, Map<String, Integer>> temp = iterator.next();
											for (String key : temp.keySet()) {
												videoDatabase.deleteVideo(key);
												File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + key + ".mp4");
												File tempfile = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
												if (file.exists()) {
													file.delete();
												}
												if (tempfile.exists()) {
													tempfile.delete();
												}
											}
										}
										Iterator<String> iterator2 = downloadTasks.keySet().iterator();
										while (iterator2.hasNext()) {
											DownloadThread task = downloadTasks.get(iterator2.next());
											VideoDownloadListener listener = (VideoDownloadListener) task.getListener();
											Knowledge knowledge = listener.getKnowledge();
											View view = listener.getView();
											String url = task.getUrl();
											Attachment attachment = listener.getAttachment();
											startVideoDownload(url, attachment, listener.getChapterHolder(), knowledge);
										}
									}
								}).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, new DialogInterface.OnClickListener() {
									// Declining deletes the database records and both files for
									// every attachment of every tracked chapter. It then clears
									// all progress and refreshes the list on the main thread, so
									// rows fall back to the download button.
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Iterator<Map<String, Map<String, Integer>>> iterator = downloadProgress.values().iterator();
										while (iterator.hasNext()) {
											Map<String, Map<String, Integer>> temp = iterator.next();
											for (String key : temp.keySet()) {
												videoDatabase.deleteVideo(key);
												File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + key + ".mp4");
												File tempfile = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
												if (file.exists()) {
													file.delete();
												}
												if (tempfile.exists()) {
													tempfile.delete();
												}
											}
										}
										downloadProgress.clear();
										((Activity) context).runOnUiThread(new Runnable() {
											public void run() {
												notifyDataSetChanged();
											}
										});
									}
								});
								confirmDialog.show();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Iterator<String> iterator = downloadTasks.keySet().iterator();
				while (iterator.hasNext()) {
					DownloadThread task = downloadTasks.get(iterator.next());
					if (null != task) {
						task.cancelDownload();
					}
				}
				Iterator<Map<String, Map<String, Integer>>> iterator2 = downloadProgress.values().iterator();
				while (iterator2.hasNext()) {
					Map<String, Map<String, Integer>> temp = iterator2.next();
					for (String key : temp.keySet()) {
						videoDatabase.deleteVideo(key);
						File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + key + ".mp4");
						File tempfile = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + key + ".mp4");
						if (file.exists()) {
							file.delete();
						}
						if (tempfile.exists()) {
							tempfile.delete();
						}
					}
				}
				downloadProgress.clear();

				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						ToastUtils2.showText(CourseKnowledgeAdapter2.this.context, "失去网络连接...");
						notifyDataSetChanged();
					}
				});
			}
		}

		/**
		 * A temp file whose length differs from the announced size fails the whole chapter.
		 * Sibling downloads are cancelled and unregistered, their records and files are deleted,
		 * and the row is reset. Otherwise the file is moved into the cache directory and recorded
		 * in VideoCacheRecord on a background thread. The row switches to the remove button only
		 * when all attachments are cached. For example, a chapter with three videos keeps its
		 * progress ring after the second finishes and switches after the third.
		 */
		@Override
		public void onDownloadFinished(String objectId) {
			try {
				Log.i("downloadVideo", "下载完成！！！");
				if (tempFile.length() != expectedSize) {
					Iterator<Attachment> iterator = knowledge.attachmentList.iterator();
					while (iterator.hasNext()) {
						Attachment attachment = iterator.next();
						DownloadThread thread = downloadTasks.get(attachment.objectid);
						if (null != thread) {
							thread.cancelDownload();
						}
						downloadTasks.remove(attachment.objectid);
						videoDatabase.deleteVideo(attachment.objectid);

						File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
						File temp = new File(AppConfig.STORAGE_DIR.getAbsolutePath() + "/temp" + File.separator + attachment.objectid + ".mp4");
						if (file.exists()) {
							file.delete();
						}
						if (temp.exists()) {
							temp.delete();
						}
					}
					downloadProgress.remove(knowledge.id);
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils2.showText(CourseKnowledgeAdapter2.this.context, "下载文件失败！");
							chapterHolder.downloadText.setVisibility(View.VISIBLE);
							chapterHolder.removeText.setVisibility(View.GONE);
							chapterHolder.statusLayout.setVisibility(View.GONE);
						}
					});
				} else {
					File parent = targetFile.getParentFile();
					if (!parent.exists()) {
						parent.mkdirs();
					}
					// The result of renameTo is not used; the existence check that follows decides
					// whether the file is recorded.
					tempFile.renameTo(targetFile);
					if (targetFile.exists()) {
						// 后台检查已下载的视频文件，未通过时再处理
						try {
							new Thread() {
								public void run() {
									boolean isOk = VideoCacheRecord.getInstance().contains(targetFile.getAbsolutePath());
									if (!isOk) {
										VideoCacheRecord.getInstance().add(targetFile.getAbsolutePath());
									}
								}
							}.start();
						} catch (Exception e) {
							Log.e("NewKnowledgeAdapter", Log.getStackTraceString(e));
						}
					}
					int exist_part = 0;
					long size = 0;
					Iterator<Attachment> iterator = knowledge.attachmentList.iterator();
					while (iterator.hasNext()) {
						Attachment attachment = iterator.next();
						File file = new File(VideoBroadcastActions.VIDEO_CACHE_PATH + File.separator + attachment.objectid + ".mp4");
						if (file.exists()) {
							exist_part++;
							size += file.length();
						}
					}
					// The total size shown counts every cached attachment of the chapter, not only
					// the one that just finished.
					if (exist_part == knowledge.attachmentList.size()) {
						final String sizeText = formatSize(size);
						downloadProgress.remove(knowledge.id);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								chapterHolder.downloadText.setVisibility(View.GONE);
								chapterHolder.removeText.setVisibility(View.VISIBLE);
								chapterHolder.statusLayout.setVisibility(View.GONE);
								chapterHolder.removeText.setText(sizeText);
								ToastUtils2.showLongText(CourseKnowledgeAdapter2.this.context, "缓存后的视频，学习仍需网络，但不再消耗视频流量。");
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * All cleanup runs inside the posted runnable and only while the activity is not
		 * finishing. It unregisters only this attachment's task, drops the chapter's progress
		 * entry, deletes this attachment's temp file and restores the download button.
		 */
		@Override
		public void onDownloadError(String objectId, Exception e) {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (ActivityUtils.isActivityFinishing(CourseKnowledgeAdapter2.this.context)) {
							return;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(CourseKnowledgeAdapter2.this.context)
								.setMessage("下载文件出错!").setPositiveButton(R.string.i_know, null).create();
						alertDialog.show();
						DialogManager.getInstance().addDialog(alertDialog);
						downloadTasks.remove(attachment.objectid);
						downloadProgress.remove(knowledge.id);
						if (tempFile.exists()) {
							tempFile.delete();
						}
						chapterHolder.downloadText.setVisibility(View.VISIBLE);
						chapterHolder.removeText.setVisibility(View.GONE);
						chapterHolder.statusLayout.setVisibility(View.GONE);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * The finishing check is made both before posting and inside the runnable, because the
		 * activity can start finishing in between. The cleanup matches onDownloadError: this
		 * attachment's task and temp file, and the chapter's progress entry.
		 */
		@Override
		public void onStorageFull(String objectId) {
			try {
				if (ActivityUtils.isActivityFinishing(context)) {
					return;
				}
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (ActivityUtils.isActivityFinishing(context)) {
							return;
						}
						AlertDialog alertDialog = new AlertDialog.Builder(CourseKnowledgeAdapter2.this.context)
								.setMessage("内存空间不足!").setPositiveButton(R.string.i_know, null).create();
						alertDialog.show();
						DialogManager.getInstance().addDialog(alertDialog);
						downloadTasks.remove(attachment.objectid);
						downloadProgress.remove(knowledge.id);
						if (tempFile.exists()) {
							tempFile.delete();
						}
						chapterHolder.downloadText.setVisibility(View.VISIBLE);
						chapterHolder.removeText.setVisibility(View.GONE);
						chapterHolder.statusLayout.setVisibility(View.GONE);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDownloadStop(String objectId) {
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public ChapterViewHolder getChapterHolder() {
			return chapterHolder;
		}

		/**
		 * bindChapter calls this so a running download updates the holder currently bound to its
		 * chapter.
		 */
		public void setChapterHolder(ChapterViewHolder chapterHolder) {
			this.chapterHolder = chapterHolder;
		}

		public Knowledge getKnowledge() {
			return knowledge;
		}

		public void setKnowledge(Knowledge knowledge) {
			this.knowledge = knowledge;
		}

		public Attachment getAttachment() {
			return attachment;
		}

		public void setAttachment(Attachment attachment) {
			this.attachment = attachment;
		}

	}
}
