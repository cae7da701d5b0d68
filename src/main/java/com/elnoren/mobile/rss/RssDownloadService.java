/*
 * Bound Android service that holds the current account's offline subscriptions and downloads them
 * one site after another with ArticleCacheTask, caching cover images and images found in articles
 * along the way. Clients bind, then use DownloadBinder to read the shared list, add or remove
 * sites, and register a DownloadListener2 and a SyncState. Each site's percent records its state:
 * -1 means pending, 0 to 100 is progress, and -2 means its task ended below 100. The downloader
 * always takes the first pending site and, when a task ends, chains to the next unless stop was
 * called. totalProgress grows by 100 for each finished site plus the running site's percent.
 */
package com.elnoren.mobile.rss;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.FileDownloadTask;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.LoadingException;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ActivityUtils2;
import com.gartetor.util.LogUtil;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 下载服务，负责管理独立于Activity的ChannelDownloader
 */
public class RssDownloadService extends Service {

	private DownloadListener2 listener;
	/**
	 * The same list instance is used by the downloader and handed out by the binder; it is created
	 * in onCreate.
	 */
	private List<RssDownloadCollectionsInfo> collections;
	/**
	 * 专门用于下载频道信息的下载器
	 */
	private ChannelDownloader downloader;
	private DownloadBinder binder = new DownloadBinder();

	private ImageLoader2 imageLoader = ImageLoader2.getInstance();

	private Context context;
	private SubscriptionDao collectionDao;
	private SiteNewsTable siteDao;

	private SyncState networkMonitor;// 网络监视器
	/**
	 * The account last seen by refreshCollections; it is null until the first refresh, so that
	 * first refresh counts as a change and stops the downloader.
	 */
	private Account account;

	/**
	 * The site whose task is running, or null when idle; removeCollection compares against it by
	 * site id.
	 */
	private RssDownloadCollectionsInfo currentInfo;

	/**
	 * Rebuilds the list from the offline subscriptions of the current account's fid and uid,
	 * skipping site ids that start with the fixed-site prefix resource. Clearing first discards
	 * every stored percent, so all rebuilt entries start fresh.
	 */
	public void loadCollections() {
		Account account = AccountManager.getInstance().getCurrentAccount();
		List<RssCollectionsInfo> collections1 = collectionDao.getOfflineSubscriptions(
				account.getFid(), account.getUid());
		collections.clear();
		if (collections1 != null) {
			for (RssCollectionsInfo rssCollectionsInfo : collections1) {
				if (rssCollectionsInfo.getSiteId().startsWith(getString(R.string.fixed_site_id_header))) {
					continue;
				}
				RssDownloadCollectionsInfo info = new RssDownloadCollectionsInfo(
						rssCollectionsInfo);
				collections.add(info);
			}
		}
	}

	public void refreshCollections() {
		// 账户改变则停止下载，重新加载
		if (this.accountChanged()) {
			account = AccountManager.getInstance().getCurrentAccount();
			downloader.stop();
		}
		// 下载器不是运行状态才重新加载站点信息
		if (!downloader.isRunning()) {
			loadCollections();
		} else {
			// This guard protects the loop below when refresh runs before onCreate has created the
			// list.
			if (collections == null) {
				return;
			}
			// 下载器运行过程中，对本地附表进行删减操作,删除未订阅的站点信息,这里所删除的站点信息并无下载完毕，只是在downloadcollections里的站点对象，一般不影响下载进度
			List<RssCollectionsInfo> collections1 = collectionDao.getOfflineSubscriptions(
					account.getFid(), account.getUid());
			if (collections1 != null) {
				// removeCollection shrinks the list, so i-- makes the next pass re-check the entry
				// that moved into slot i.
				for (int i = 0; i < collections.size(); i++) {
					RssDownloadCollectionsInfo info = collections.get(i);
					if (!containsSiteId(info.getSiteId(), collections1)) {
						binder.removeCollection(info);
						i--;
						continue;
					}
				}
			}
		}
	}

	/**
	 * 判断账户是否改变
	 * 
	 * @return
	 */
	private boolean accountChanged() {
		// Two accounts count as the same only when both uid and fid match.
		Account current = AccountManager.getInstance().getCurrentAccount();
		return account == null || !account.getUid().equals(current.getUid())
				|| !account.getFid().equals(current.getFid());
	}

	/**
	 * 判断List<RssCollectionsInfo> 集合中是否包含siteId=id的站点对象
	 * 
	 * @param id
	 *            所要判别的站点id
	 * @param siteId
	 *            附表中id集
	 * @return
	 */
	private boolean containsSiteId(String id, List<RssCollectionsInfo> siteId) {
		boolean contains = false;
		for (RssCollectionsInfo rssCollectionsInfo : siteId) {
			if (rssCollectionsInfo.getSiteId().equals(id)) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The list and collectionDao must exist before loadCollections runs; the downloader is
		// created afterwards, so loadCollections must not use it.
		context = getBaseContext();
		collections = new ArrayList<RssDownloadCollectionsInfo>();
		this.collectionDao = SubscriptionDao.getInstance(RssDownloadService.this);
		loadCollections();
		downloader = new ChannelDownloader();
		ActivityUtils2.init(context);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class ChannelDownloader {

		private final String tag = ChannelDownloader.class.getSimpleName();

		private ArticleCacheTask loadTask;

		/**
		 * progress is the running site's latest percent, and currentIndex is its position in
		 * collections, or -1 when none has been chosen.
		 */
		Integer progress = 0;
		int currentIndex = -1;
		private boolean stopped = false;// 区别是人工停止还是自动停止
		private boolean running = false;// 这里stopped字段和running字段不是一个概念，停止时running为false,而停止需要自动停止和人工停止

		private boolean autoDownload = true;// 是否自动下载

		private int successCount = 0;

		private int lastProgress = 0;// 上次更新进度（包含分批次更新成员）

		private int totalProgress = 0;// 总进度 （包含分批次更新）=已收录的站点＊100+当前下载站点的进度

		public void resetCounters() {

			lastProgress = 0;
			totalProgress = 0;
		}

		private TaskCallback taskListener = new TaskCallback() {

			@Override
			public void onPreExecute() {
				// Resetting at task start keeps a previous site's 100 from being treated as this
				// site's progress.
				progress = 0;
				if (currentInfo != null && listener != null) {
					listener.onItemProgress(currentIndex, currentInfo.getSiteName(),
							totalProgress);
				}
			}

			@Override
			public void onUpdateProgress(Object obj) {
				if (obj instanceof Integer) {
					// 当前站点的进度刷新
					// 输出进度效果 : 已经添加的站点(2)+当前的站点下载(2,40%) = 总进度120
					progress = (Integer) obj;

					if (currentInfo != null) {
						currentInfo.setPercent(progress);
					} else {
						return;
					}
					// Only the change since the last update is added, e.g. two finished sites plus
					// 10% gives 210, and a new update of 40 adds 30 to make 240.
					totalProgress = totalProgress + (progress - lastProgress);// 汇总每个站点的进度
					lastProgress = progress;
					Log.v("RssDownloadFragment", "progress = " + progress + " ,progressCount = "
							+ totalProgress);
					if (listener != null) {
						listener.onItemProgress(currentIndex, currentInfo.getSiteName(),
								totalProgress);
					}
				} else if (obj instanceof RssNewsDetailInfo) {
					saveArticleImages((RssNewsDetailInfo) obj);
				} else if (obj instanceof RssChannelItemInfo) {
					saveCover((RssChannelItemInfo) obj);
				}
			}

			@Override
			public void onPostExecute(Object obj) {

				// The result is unboxed directly, so the task must deliver a non-null Boolean.
				if ((Boolean) obj) {
					successCount++;
				}

				running = false;
				// A task that ended below 100 is marked -2, so findPendingIndex skips that site
				// from then on.
				if (currentInfo != null && progress < 100) {
					currentInfo.setPercent(-2);
					if (listener != null) {
						listener.onListChanged();
					}
				}
				// Completion is judged by the running site being the last list entry; the toast
				// reports how many tasks succeeded.
				if (listener != null && currentIndex == collections.size() - 1) {
					// 当前是最后一个站点，下载自动停止
					listener.onAllFinished();
					if (downloader.getSuccessCount() > 0) {
						ToastUtils2.show(context,
								getString(R.string.rss_update_channels_this_time,
										downloader.getSuccessCount()));
					} else {
						ToastUtils2.show(context, R.string.rss_no_channel_to_update);
					}
				}
				// The ended task is marked paused so that launchTask's isPaused check lets the
				// next site start.
				if (loadTask != null && !loadTask.isCancelRequested()) {
					loadTask.setPaused(true);
				}
				// The finished site's amount stays in totalProgress; only the baseline for the
				// next site's deltas is reset.
				lastProgress = 0;

				if (!stopped) {// 如果是停止时不启动下载器
					// 线路结束后继续下载（站点下载完成或者线路结束）
					start();
				}

			}
		};

		/**
		 * With no network, it only shows a toast. On Wi-Fi it launches. On another network with
		 * sync mode 1 it waits for Wi-Fi and turns autoDownload off, so later calls return early
		 * until setAutoDownload(true) is called. Otherwise it launches.
		 */
		public void start() {
			stopped = false;
			if (autoDownload == false) {
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(context)) {
				ToastUtils2.showNoNetwork(context);
			} else if (NetworkUtils.isWifi(context)) {
				launchTask();
			} else if (networkMonitor != null
					&& networkMonitor.getSyncMode() == 1) {// 验证网络同步状态
				if (listener != null) {
					listener.onWaitingForWifi();
				} else {
					ToastUtils2.show(context, context.getString(R.string.current_wifi_only));
				}
				autoDownload = false;
			} else {
				launchTask();
			}
		}

		/**
		 * When no pending site exists, the downloader goes idle with currentInfo null. A new task
		 * starts only if none exists or the last one is paused, so two tasks never run at once
		 * from this path.
		 */
		private void launchTask() {
			running = true;
			currentIndex = findPendingIndex();
			int size = collections.size();
			if (currentIndex < 0 || currentIndex >= size) {
				currentInfo = null;
				running = false;
				return;
			}
			System.out.println("loadTask==null?" + (loadTask == null == true));
			if (loadTask == null || loadTask.isPaused()) {
				startItem();
			}
		}

		public int getCurrentIndex() {
			return currentIndex;
		}

		public int getSuccessCount() {
			return successCount;
		}

		public int getTotalProgress() {
			return totalProgress;
		}

		/**
		 * Points currentIndex at the first site whose percent is from -1 to 99, e.g. percents
		 * [100, -2, 30] give 2. If none qualifies it stays on the last index, and an empty list
		 * leaves -1.
		 */
		public void resetIndex() {
			currentIndex = -1;
			for (RssDownloadCollectionsInfo info : collections) {
				currentIndex++;
				if (info.getPercent() < -1 || info.getPercent() >= 100) {
					continue;
				} else {
					break;
				}
			}
		}

		private int findPendingIndex() {
			// 实现上一次的断点续传//percent = -2，-1为待添加站点
			int i = 0;
			for (RssDownloadCollectionsInfo collection : collections) {
				if (collection.getPercent() == -1) {
					return i;
				}
				i++;
			}
			return -1;
		}

		/**
		 * Type 2 sites use the detail list URL with page 1 and an empty third argument; all others
		 * use the channel item list URL with page 1. The task receives the URL and the resource
		 * type as a string.
		 */
		private void startItem() {

			RssDownloadCollectionsInfo info = collections.get(currentIndex);
			currentInfo = info;
			if (info == null) {
				return;
			}
			String url = null;

			if (info.getResourceType() == 2) {
				url = String.format(ApiUrls2.npDetailListUrl, info.getSiteId(), 1, "");
			} else {
				url = String.format(ApiUrls2.rssChannelItemListUrl, info.getSiteId(), 1);
			}

			siteDao = SiteNewsTable.getInstance(context, info.getSiteId());
			loadTask = new ArticleCacheTask(siteDao);
			loadTask.setAsyncTaskListener(taskListener);
			loadTask.execute(url, String.valueOf(info.getResourceType()));
		}

		/**
		 * Setting stopped keeps onPostExecute from chaining to another site, and dropping loadTask
		 * lets the next launchTask start a fresh task.
		 */
		public void stop() {
			if (loadTask != null) {
				loadTask.setCancelled(true);
				loadTask.cancel(true);
				loadTask.setPaused(true);
				loadTask = null;
			}
			currentInfo = null;
			stopped = true;
			running = false;
			lastProgress = 0;
			totalProgress = 0;
		}

		/**
		 * The stopped flag is left unchanged, and start() runs at once to move on to the next
		 * pending site; the cancelled task stays referenced but paused.
		 */
		public void pause() {
			if (loadTask != null) {
				loadTask.setCancelled(true);
				loadTask.setPaused(true);
				loadTask.cancel(true);
			}
			start();
		}

		/**
		 * Marks every site pending again and clears the success count, but does not start a
		 * download.
		 */
		public void reset() {
			for (RssDownloadCollectionsInfo info : collections) {
				info.setPercent(-1);
			}
			if (listener != null) {
				listener.onListChanged();
			}
			successCount = 0;
		}

		public boolean isRunning() {
			return running;
		}

		public boolean isStopped() {
			return stopped;
		}

		public void setStopped(boolean stopped) {
			this.stopped = stopped;
		}

		public boolean isAutoDownload() {
			return autoDownload;
		}

		public void setAutoDownload(boolean autoDownload) {
			this.autoDownload = autoDownload;
		}

		/**
		 * The cover is stored under a path derived from the item id and downloaded asynchronously,
		 * only when the URL is valid and no file is there yet.
		 */
		private void saveCover(RssChannelItemInfo item) {
			String saveName = CachePaths.getCoverPath(item.getId());
			final File file = new File(saveName);

			String url = item.getIphCover();
			LogUtil.info(tag, "save iphCover with path:" + saveName);

			if (url != null && StringUtils.isUrl(url)) {
				if (!file.exists()) {
					FileDownloadTask fileDownloadTask = new FileDownloadTask();
					fileDownloadTask.execute(url, saveName);
				}

			}
		}

		/**
		 * 保存资讯文章中的图片
		 */
		private void saveArticleImages(RssNewsDetailInfo newsDetail) {
			// Only self-closing tags ending in "/>" with a double-quoted src are matched, e.g.
			// '<img src="a.png"/>' yields "a.png". Images whose cache path is empty or whose file
			// already exists are skipped, and each loaded bitmap is written to its cache path when
			// loading completes.
			if (newsDetail == null) {
				return;
			}
			String articleContent = newsDetail.getArticle();
			String reg = "<img[^>]*/>";
			Pattern r = Pattern.compile(reg);
			Matcher m = r.matcher(articleContent);
			int count = 0;
			for (; m.find();) {
				String imgStr = m.group();
				int start = imgStr.indexOf("src=\"");
				if (start > 0) {
					start += "src=\"".length();
					int end = imgStr.indexOf("\"", start);
					String imgUrl = imgStr.substring(start, end);
					count++;
					LogUtil.debug(tag, "save article image imgUrl:" + imgUrl);

					String path = CachePaths.getImagePath(imgUrl);
					LogUtil.info(tag, "save article image path:" + path);

					if (!StringUtils.isEmpty(path)) {
						final File file = new File(path);

						if (!file.exists()) {
							imageLoader.loadImage(imgUrl, new ImageLoadListener() {

								@Override
								public void onStarted(String url, View v) {
								}

								@Override
								public void onFailed(String url, View v, LoadingException err) {

								}

								@Override
								public void onComplete(String url, View v, Bitmap bmp) {
									if (bmp == null)
										return;
									ActivityUtils.saveBitmap(bmp, file.toString());
								}

								@Override
								public void onCancelled(String url, View v) {

								}
							});
						}
					}
				}
			}
			LogUtil.info(tag, "download " + count + " images for article:" + newsDetail.getTitle());
		}

	}

	/**
	 * 下载管理类，视图层和服务层交流的桥梁
	 */
	public class DownloadBinder extends Binder {
		public RssDownloadService getService() {
			return RssDownloadService.this;
		}

		public ChannelDownloader getDownloader() {
			return downloader;
		}

		public List<RssDownloadCollectionsInfo> getCollections() {
			return collections;
		}

		public void setNetworkMonitor(SyncState networkMonitor) {
			RssDownloadService.this.networkMonitor = networkMonitor;
		}

		public DownloadListener2 getListener() {
			return listener;
		}

		public void setListener(DownloadListener2 listener) {
			RssDownloadService.this.listener = listener;
		}

		/**
		 * If the downloader is idle, it repositions on the first unfinished site and starts.
		 */
		public void addCollection(RssDownloadCollectionsInfo info) {
			collections.add(info);
			if (listener != null) {
				listener.onListChanged();
			}

			if (downloader != null && !downloader.isRunning()) {
				downloader.resetIndex();
				downloader.start();
			}
		}

		/**
		 * Acts only on the first entry whose site id matches. Removing the running site pauses the
		 * downloader, which jumps to the next pending site, and subtracts that site's partial
		 * progress. Removing an earlier site, or any site while the index is -1, subtracts its
		 * percent clamped at 0, e.g. 240 minus a finished 100 gives 140. Listeners then get the
		 * entry before the removed slot, or -1 for slot 0.
		 */
		public void removeCollection(RssDownloadCollectionsInfo info) {
			int size = collections.size();
			for (int i = 0; i < size; i++) {
				RssDownloadCollectionsInfo temp = collections.get(i);
				if (!temp.getSiteId().equals(info.getSiteId())) {
					continue;
				}
				// 仅删除附表数据
				collections.remove(i);
				// 仅更新进度
				if (currentInfo != null && temp.getSiteId().equals(currentInfo.getSiteId())) {
					if (downloader.isRunning()) {
						downloader.pause();// 暂停并且重新启动下载线路
					}
					// 把进度条调整为原位置
					downloader.totalProgress = downloader.totalProgress - downloader.lastProgress;
					downloader.lastProgress = 0;
				} else {
					// 1.被删除的站点是在当前下载站点的前面，或者此时下载器为停止状态（刚好下载到最后一个而暂停）
					if (downloader.getCurrentIndex() > i || downloader.getCurrentIndex() == -1) {
						downloader.totalProgress = downloader.totalProgress - Math.max(temp.getPercent(), 0);
					}
					// 2.更新未下载站点的错误状态和更新下载线路
					if (downloader.getCurrentIndex() != -1) {
						downloader.resetIndex();
					}
				}
				if (listener != null) {
					listener.onListChanged();
					if (i == 0) {// 如果删除当前列表头部,则传“-1”值到fragement列表中
						listener.onItemProgress(-1, "", downloader.totalProgress);// 更新进度条
					} else {// 如果不是删除头部视图
						listener.onItemProgress(i - 1, collections.get(i - 1).getSiteName(),
								downloader.totalProgress);// 更新进度条
					}
				}

				break;
			}
		}

		/**
		 * A running downloader is stopped, which zeroes its counters, and resetIndex on the
		 * now-empty list leaves the index at -1. An idle downloader only has its counters cleared.
		 */
		public void clearCollections() {
			collections.clear();
			if (downloader != null && downloader.isRunning()) {
				downloader.stop();
				downloader.resetIndex();
			} else if (downloader != null) {
				downloader.resetCounters();
			}
			if (listener != null) {
				listener.onItemProgress(-1, "", 0);// 更新进度条
			}

		}

		public void refresh() {
			refreshCollections();
		}
	}

	/**
	 * onItemProgress receives a list index (-1 for none), a site name and the summed totalProgress
	 * rather than a single site's percent.
	 */
	public interface DownloadListener2 {
		void onWaitingForWifi();

		void onItemProgress(int i, String name, int progress);

		void onListChanged();

		void onAllFinished();
	}

}
