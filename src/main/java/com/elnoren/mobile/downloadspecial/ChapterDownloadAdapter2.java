/*
 * Feeds a list with one row per download task, inflating a swipe-to-delete row layout and caching
 * its child views in a holder stored under a view tag. Each bind resets the row to a default look,
 * styles it by the task's state, registers a download listener with the shared task manager and
 * wires click handlers to the external item action listener. Download callbacks update both the
 * task object and the row's views, but only while the row's task tag still equals the event's tag,
 * because getView stamps the current task id on recycled rows. Rows whose delete action is swiped
 * open are tracked in a shared list, so that opening one closes those already open and deleting
 * closes all of them.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.tools.ToastUtil;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadcenter.download.DownloadTaskManager;
import com.elnoren.mobile.downloadcenter.ui.DownloadCenterFragment;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.resource.ui.MyAndFriendsSubDataFragment;
import com.elnoren.mobile.util.FileSizeFormatter;
import com.elnoren.util.StorageConstants;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChapterDownloadAdapter2 extends BaseAdapter {
	/**
	 * Directory prefix joined with the task's file name when a download completes.
	 */
	public final static String downloadDir = StorageConstants.ROOT_DIR + File.separator + "" + File.separator + "" + File.separator;

	/**
	 * Receives a task after a download event has changed its state: called from onCompleted,
	 * onPaused, onWaiting and onFailed, but not from onStopped or onProgress.
	 */
	public interface OnTaskUpdateListener {
		public void onTaskUpdated(DownloadTask task);
	}

	private OnTaskUpdateListener updateListener;

	public void setOnTaskUpdateListener(OnTaskUpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	/**
	 * Built once per inflated row and reused for as long as that row is recycled, so findViewById
	 * runs only on inflation.
	 */
	protected class ViewHolder {
		public ImageView icon;
		public TextView finishSizeText;
		public TextView downloadedText;
		public TextView titleText;
		public TextView speedText;
		public TextView sizeText;
		public TextView deleteText;
		public TextView optionText;
		public ProgressBar progressBar;
		public RelativeLayout container;
		public RelativeLayout buttonContainer;
		public String label;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.img_icon);
			downloadedText = (TextView) view.findViewById(R.id.ivDownloaded);
			titleText = (TextView) view.findViewById(R.id.tvTitle);
			speedText = (TextView) view.findViewById(R.id.tvSpeed);
			sizeText = (TextView) view.findViewById(R.id.tvSize);
			optionText = (TextView) view.findViewById(R.id.tvOptioin);
			progressBar = (ProgressBar) view.findViewById(R.id.pbProgress);
			container = (RelativeLayout) view.findViewById(R.id.rlContainer);
			deleteText = (TextView) view.findViewById(R.id.tvDelete);
			buttonContainer = (RelativeLayout) view.findViewById(R.id.rlBtnContaioner);
			finishSizeText = (TextView) view.findViewById(R.id.tvFinishSize);
		}
	}

	/**
	 * Rows whose delete action is swiped open, added in onOpen and removed in onClose by the swipe
	 * callbacks from bindSwipeListener.
	 */
	private ArrayList<SwipeLeftDeleteItem> openItems = new ArrayList<SwipeLeftDeleteItem>();
	private boolean editable = false;
	private Activity activity;
	private final LayoutInflater inflater;
	/**
	 * Held by reference, so changes the caller makes to this list appear once notifyDataSetChanged
	 * is called.
	 */
	private List<DownloadTask> tasks;

	private com.elnoren.mobile.downloadcenter.DownloadItemActionListener itemActionListener;

	public void setItemActionListener(com.elnoren.mobile.downloadcenter.DownloadItemActionListener itemActionListener) {
		this.itemActionListener = itemActionListener;
	}

	/**
	 * Obtained once in the constructor; every row's download listener is registered on it.
	 */
	private final DownloadTaskManager downloadManager;

	public ChapterDownloadAdapter2(Activity context, List<DownloadTask> tasks) {
		super();
		this.activity = context;
		this.inflater = LayoutInflater.from(this.activity);
		this.tasks = tasks;
		downloadManager = DownloadTaskManager.getInstance(activity);
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when tasks move within the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final DownloadTask task = tasks.get(position);
		ViewHolder viewHolder;
		// A new row is inflated only when no recycled view is offered; otherwise the holder saved
		// under tag_view is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_downloadcenter_chapteritem, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(R.id.tag_view, viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag(R.id.tag_view);
		}
		// Refreshed on every call, even for recycled rows, because the download callbacks compare
		// this tag with the event's tag. They cast it to String, so getId must return a String.
		convertView.setTag(R.id.tag_task, task.getId());
		bindViewHolder(convertView, viewHolder, task);
		return convertView;
	}

	/**
	 * Every view is reset to a default first because a recycled row still shows the previous
	 * task's look. For example, a row last bound to a FINISHED task has its progress bar gone, and
	 * the reset makes it visible again before a DOWNLOADING task is styled. The switch then
	 * overrides the defaults per state.
	 */
	private void bindViewHolder(final View convertView, final ViewHolder viewHolder, final DownloadTask task) {
		String title = task.getTitle();
		DownloadState downloadState = task.getDownloadState();
		long finishedSize = task.getFinishedSize();
		long totalSize = task.getTotalSize();
		int speed = task.getSpeed();
		// The cast inside bindSwipeListener requires the inflated row's root to be a
		// SwipeLeftDeleteItem.
		bindSwipeListener(convertView);

		viewHolder.optionText.setVisibility(View.VISIBLE);
		viewHolder.downloadedText.setVisibility(View.GONE);
		viewHolder.progressBar.setVisibility(View.VISIBLE);
		viewHolder.progressBar.setProgress(0);
		viewHolder.progressBar.setSecondaryProgress(0);
		viewHolder.sizeText.setVisibility(View.VISIBLE);
		// Clearing the old handler means that with no item action listener set, the button does
		// nothing rather than acting on the previously bound task.
		viewHolder.optionText.setOnClickListener(null);
		viewHolder.buttonContainer.setVisibility(View.VISIBLE);
		viewHolder.icon.setVisibility(View.GONE);
		viewHolder.speedText.setVisibility(View.VISIBLE);
		viewHolder.finishSizeText.setVisibility(View.GONE);

		viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
		viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
		viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));

		String sizeText = formatSizeText(finishedSize, totalSize);
		viewHolder.titleText.setText(title);
		viewHolder.sizeText.setText(sizeText);
		// The speed is shown as a bare number with no unit.
		viewHolder.speedText.setText(speed + "");
		// Waiting, paused and failed tasks fill the secondary progress, while a downloading task
		// fills the primary progress. The sizes are cast from long to int, so a size above
		// Integer.MAX_VALUE wraps on the cast.
		switch (downloadState) {
			case INITIALIZE:
				viewHolder.progressBar.setIndeterminate(false);
				viewHolder.progressBar.setMax((int) totalSize);
				viewHolder.progressBar.setSecondaryProgress((int) finishedSize);
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
				viewHolder.speedText.setText("");
				break;
			case PAUSE:
				viewHolder.progressBar.setMax((int) totalSize);
				viewHolder.progressBar.setSecondaryProgress((int) finishedSize);
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
				// For PAUSE and FAILED, the size label shows the paused text in place of the byte
				// counts.
				viewHolder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
				break;
			case DOWNLOADING:
				viewHolder.progressBar.setMax((int) task.getTotalSize());
				viewHolder.progressBar.setProgress((int) task.getFinishedSize());
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF0099FF"));
				break;
			case FAILED:
				viewHolder.progressBar.setMax((int) task.getTotalSize());
				viewHolder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
				viewHolder.sizeText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
				break;
			// A finished task hides the progress, speed and size views and shows only its total
			// size in finishSizeText.
			case FINISHED:
				viewHolder.finishSizeText.setText(FileSizeFormatter.format(task.getTotalSize()));
				viewHolder.finishSizeText.setVisibility(View.VISIBLE);
				viewHolder.speedText.setVisibility(View.GONE);
				viewHolder.progressBar.setVisibility(View.GONE);

				viewHolder.optionText.setVisibility(View.VISIBLE);
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_isDownloaded));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
				viewHolder.downloadedText.setVisibility(View.GONE);
				viewHolder.sizeText.setVisibility(View.GONE);
				break;

			// Any other state keeps the defaults set above.
			default:
				break;
		}

		// Each bind passes a fresh listener to addListener. Every callback first checks the row's
		// current task tag, so events for a task this row no longer shows leave it untouched.
		observeDownload(task, viewHolder, convertView);

		// The handlers capture the task bound now, and the next bind replaces them.
		if (itemActionListener != null) {
			viewHolder.optionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					itemActionListener.onOptionClick(v, task);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			viewHolder.container.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					itemActionListener.onItemClick(v, task);
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			viewHolder.deleteText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					itemActionListener.onDeleteClick(v, task);
					// After the delete is forwarded, every row recorded as open is told to close.
					for (SwipeLeftDeleteItem slItem : openItems) {
						slItem.close(true);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
	}

	/**
	 * Keeps at most one delete action open: starting to open a row closes every row already
	 * recorded as open, while onOpen and onClose keep openItems in step.
	 */
	private void bindSwipeListener(final View convertView) {
		((SwipeLeftDeleteItem) convertView).setOnSwipeListener(new SwipeLeftDeleteItem.OnSwipeListener() {

			@Override
			public void onClose(SwipeLeftDeleteItem slItem) {
				openItems.remove(slItem);
			}

			@Override
			public void onOpen(SwipeLeftDeleteItem slItem) {
				openItems.add(slItem);
			}

			@Override
			public void onStartOpen(SwipeLeftDeleteItem slItem) {
				// The row being opened is added only in onOpen, so this loop does not close it.
				for (SwipeLeftDeleteItem item : openItems) {
					item.close(true);
				}
			}

			@Override
			public void onStartClose(SwipeLeftDeleteItem slItem) {
			}
		});
	}



	/**
	 * 观察任务的下载状态
	 */
	private void observeDownload(final DownloadTask task, final ViewHolder viewHolder, final View convertView) {
		downloadManager.addListener(task, new com.elnoren.mobile.downloadcenter.download.DownloadTaskListener() {

			@Override
			public void onCompleted(String destinationUrl, String tag) {
				// Marks the task finished at 100 percent, shows its final size and asks the two
				// other screens to refresh their data before this list rebinds.
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)){
				task.setDownloadState(DownloadState.FINISHED);
				task.setPercent(100);
				String filepath = downloadDir + task.getFileName();
				viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
				viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
				viewHolder.optionText.setTextColor(Color.parseColor("#FF0099FF"));
				viewHolder.finishSizeText.setText(FileSizeFormatter.format(task.getTotalSize()));
				viewHolder.finishSizeText.setVisibility(View.VISIBLE);
				viewHolder.speedText.setVisibility(View.GONE);
					MyAndFriendsSubDataFragment.refreshResource(activity);
					DownloadCenterFragment.notifyRefresh(activity);
				// Rebinding the visible rows restyles this row through the FINISHED case of
				// bindViewHolder, so that case sets the final look rather than the views set just
				// above.
				notifyDataSetChanged();
				if (updateListener != null) {
					// Observers run after the rebind has been requested, and see the task already
					// marked FINISHED.
					updateListener.onTaskUpdated(task);
				}
				}
			}

			@Override
			public void onPaused(String tag) {
				// The progress moves from the primary to the secondary bar, as in the PAUSE case
				// of bindViewHolder. Here, though, the paused text goes into speedText, whereas
				// binding puts it into sizeText.
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)) {
					task.setDownloadState(DownloadState.PAUSE);
					viewHolder.progressBar.setMax((int) task.getTotalSize());
					viewHolder.progressBar.setProgress(0);
					viewHolder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
					viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
					viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_continue));
					viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
					viewHolder.speedText.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
					if (updateListener != null) {
						updateListener.onTaskUpdated(task);
					}
				}
			}

			@Override
			public void onStopped(String tag) {
				// Only the task state changes; the row's views and updateListener stay as they are
				// until the next bind.
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)) {
				task.setDownloadState(DownloadState.PAUSE);
				}
			}

			@Override
			public void onWaiting(String tag) {
				// Styles the row like the INITIALIZE case of bindViewHolder, clearing the speed
				// text.
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)) {
					task.setDownloadState(DownloadState.INITIALIZE);
					viewHolder.progressBar.setMax((int) task.getTotalSize());
					viewHolder.progressBar.setProgress(0);
					viewHolder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
					viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
					viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_waitsomeone));
					viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
					viewHolder.speedText.setText("");
					if (updateListener != null) {
						updateListener.onTaskUpdated(task);
					}
				}
			}

			@Override
			public void onFailed(String tag) {
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)) {
					task.setDownloadState(DownloadState.FAILED);
					viewHolder.progressBar.setMax((int) task.getTotalSize());
					viewHolder.progressBar.setSecondaryProgress((int) task.getFinishedSize());
					viewHolder.progressBar.setProgress(0);
					viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_downloadcenter_border_white);
					viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_tryagain));
					viewHolder.optionText.setTextColor(Color.parseColor("#FF999999"));
					viewHolder.speedText
							.setText(activity.getString(R.string.downloadres_chapterDownload_alreadypause));
					// A network error toast is shown for each matching failure event.
					ToastUtil.show((Context) activity, activity.getString(R.string.downloadres_chapterDownload_networkError));
					if (updateListener != null) {
						updateListener.onTaskUpdated(task);
					}
				}
			}

			@Override
			public void onProgress(long finishSize, long totalSize, int speed, String tag) {
				if (((String) convertView.getTag(R.id.tag_task)).equals(tag)) {
					// set viewstate of task
					if (!NetworkUtils.isWifi(activity) && !task.isAllowDownOnNoWifi() && !allowDownloadOnMobile) {
						downloadManager.pause(task);
						ToastUtil.show((Context) activity, activity.getString(R.string.downloadres_chapterDownload_downloadOnNowifi));
					}

					// Storing the latest numbers on the task lets a later rebind show them, since
					// bindViewHolder reads only from the task.
					task.setDownloadState(DownloadState.DOWNLOADING);
					task.setFinishedSize(finishSize);
					task.setTotalSize(totalSize);
					task.setSpeed(speed);

					String sizeText = formatSizeText(finishSize, totalSize);
					viewHolder.sizeText.setText(sizeText);
					viewHolder.speedText.setText(speed + "");

					viewHolder.progressBar.setMax((int) totalSize);
					viewHolder.progressBar.setProgress((int) finishSize);
					viewHolder.optionText.setBackgroundResource(R.drawable.bg_btn_common_border_blue);
					viewHolder.optionText.setText(activity.getString(R.string.downloadres_chapterDownload_pause));
					viewHolder.optionText.setTextColor(Color.parseColor("#FF0099FF"));
				}
			}

		});
	}

	/**
	 * Adapter-wide permission, checked in onProgress alongside the per-task flag; it is false
	 * until the setter is called.
	 */
	private boolean allowDownloadOnMobile;

	public void setAllowDownloadOnMobile(boolean allowDownloadOnMobile) {
		this.allowDownloadOnMobile = allowDownloadOnMobile;
	}

	/**
	 * A value of -1 for either size means unknown and yields the unknown string. For example,
	 * finishSize -1 with totalSize 1000 gives that string; otherwise both sizes are formatted and
	 * joined.
	 */
	private String formatSizeText(long finishSize, long totalSize) {
		String text = "";
		if (finishSize == -1 || totalSize == -1) {
			text = activity.getString(R.string.downloadres_chapterDownload_notKnow);
		} else {
			String finishSSize = FileSizeFormatter.format(finishSize);
			String totalSSize = FileSizeFormatter.format(totalSize);
			text = finishSSize + "" + totalSSize;
		}
		return text;
	}

}
