/*
 * Android service that measures and clears the app's caches and downloads on worker threads, and
 * reports back through a Handler on the main thread. Clients bind to get a ClearCacheBinder,
 * register CacheListener objects for size results, and set one ClearProgressListener for clearing
 * progress. A size pass first deletes course videos that are no longer listed in the download
 * data. It then totals the system caches, course videos, download-center items and completed shelf
 * books into a ClearCacheData. A clear pass works either from that data or from a chosen item
 * list, is refused while a size pass runs, and when it finishes it starts a new size pass so
 * listeners receive the updated totals.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.bumptech.glide.Glide;
import com.elnoren.bookshelf.BookShelfFragment;
import com.elnoren.bookshelf.BookSourceHelper;
import com.elnoren.bookshelf.BookSyncManager;
import com.elnoren.bookshelf.dao.BookSync;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.helper.BookDownloadHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.ChatCacheManager;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.ForwardApi;
import com.elnoren.mobile.main.Model.ClearCacheData;
import com.elnoren.mobile.main.Model.ClearCacheItem;
import com.elnoren.mobile.note.data.DynamicCacheDao;
import com.elnoren.mobile.rss.RssCollectionsInfo;
import com.elnoren.mobile.rss.database.RssPrefs;
import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.reader.note.NoteFiles;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.elnoren.util.BookFileLocator;
import com.elnoren.video.common.VideoBroadcastActions;
import com.elnoren.video.database.DownloadDataDao;
import com.gartetor.cache.AppCacheDir;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.LogUtil;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.service.RoboService;

public class ClearCacheService extends RoboService {

	private static final String TAG = "ClearCacheService";
	
	/**
	 * Injected by the RoboGuice service base class. It is used both to list shelf books for sizing
	 * and to update or delete their records when clearing.
	 */
	@Inject protected ShelfDao shelfDao;
	
	/** 图片缓存文件夹 */
	private File imagesDir = AppCacheDir.getInstance().getFile("images");
	
	/** 下载文件夹 */
	private File downloadDir = new File(AppConfig.sdRootDir, "download");
	
	/** 缓存文件夹 */
	private File appCacheDir = new File(AppConfig.sdRootDir, "com.elnoren.mobile");
	
	/** 临时文件夹 */
	private File tempDir = new File(AppConfig.sdRootDir, "cloud/temfile");
	
	/** 课程视频下载的缓存文件夹 */
	private File courseVideoDir = new File(VideoBroadcastActions.videoCacheDir);
	
	private Context context;
	private ClearCacheBinder binder;
	private CacheListenerHub listenerHub;
	private ClearProgressListener progressListener;
	/**
	 * Created with the no-argument Handler constructor while the service is being constructed on
	 * the main thread, so it is bound to the main looper and every listener callback below runs
	 * there.
	 */
	private CacheHandler uiHandler = new CacheHandler();
	
	/**
	 * At most one clear thread and one size thread run at a time: the start methods check isAlive,
	 * and a request made while the same kind of thread is running is dropped without notice.
	 */
	private CacheClearThread clearThread;
	private CacheSizeThread sizeThread;
	/**
	 * rssCollectionDao is set in onCreate; rssSiteDao is reassigned for each site inside
	 * deleteSites.
	 */
	public SubscriptionDao rssCollectionDao;
	public SiteNewsTable rssSiteDao;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Every client receives the same local binder; its methods are plain Java calls, so only
		// clients in this process can use them.
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		listenerHub = new CacheListenerHub();
		
		rssCollectionDao = SubscriptionDao.getInstance(getApplicationContext());
		
		binder = new ClearCacheBinder();
		
		// The three managers declared further down are created here, so no size or clear thread
		// can use them before onCreate. downloadManager is released again in onDestroy.
		systemCacheManager = new ChatCacheManager(context);
		downloadCenterManager = DownloadManager2.getInstance(context);
		downloadManager = new BookDownloadHelper();
		downloadManager.init(context);
	}
	
	/**
	 * Listeners get onPrepare here synchronously, and again when the new thread posts MSG_PREPARE.
	 */
	private void startCalculateSize() {
		if (sizeThread == null || !sizeThread.isAlive()) {

			if (listenerHub != null) {
				listenerHub.onPrepare();
			}

			sizeThread = new CacheSizeThread();
			sizeThread.start();
		}
	}
	
	private void startClear(ClearCacheData data) {
		// Clearing never overlaps a size pass: isCalculating shows a toast and listeners get
		// onBusy instead.
		if (isCalculating()) {
			if (listenerHub != null) {
				listenerHub.onBusy();
			}
			return ;
		}
		if (clearThread == null || !clearThread.isAlive()) {
			clearThread = new CacheClearThread(uiHandler, data);
			clearThread.start();
		}
	}
	
	private void startClearItems(List<ClearCacheItem> items) {
		// Same guards as startClear, but the thread deletes only the given items.
		if (isCalculating()) {
			if (listenerHub != null) {
				listenerHub.onBusy();
			}
			return ;
		}
		if (clearThread == null || !clearThread.isAlive()) {
			clearThread = new CacheClearThread(uiHandler, items);
			clearThread.start();
		}
	}
	
	private ChatCacheManager systemCacheManager;
	private DownloadManager2 downloadCenterManager;
	private BookDownloadHelper downloadManager;
	
	private boolean isCalculating() {
		// Used only as the guard for clear requests, which is why it also shows the toast.
		if (sizeThread != null && sizeThread.isAlive()) {
			// 提示用户计算未完成。
			ToastUtils2.showToast(context,
					R.string.message_remove_cache_not_finished);
			return true;
		}
		return false;
	}
	
	private long getFileSize(File file) {
		// A path that is neither a file nor a listable directory, for example a missing one,
		// yields 0 because listFiles returns null.
		if (file.isFile()) {
			return file.length();
		} 
		long sum = 0;
		File[] fs = file.listFiles();
		if (fs != null) {
			for (int i = 0; i < fs.length; ++i) {
				sum += fs[i].isDirectory() ? getFileSize(fs[i]) : fs[i].length();
			}
		}
		return sum;
	}
	
	private long getImageCacheSize() {
		long sum = 0;
		try {
			// Measures Glide's default disk cache folder inside the app cache dir. If the folder
			// is missing, listFiles returns null, the loop throws, and the catch leaves the sum at
			// 0.
			File dir = new File(getApplicationContext().getCacheDir() + "/image_manager_disk_cache");
			File[] files = dir.listFiles();
			for (File f : files) {
				sum += f.isDirectory() ? getFileSize(f) : f.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	class CacheSizeThread extends Thread {

		@Override
		public void run() {
			uiHandler.sendEmptyMessage(CacheHandler.MSG_PREPARE);
			ClearCacheData data = new ClearCacheData();
			
			// The sweep deletes files, so it must run before buildCourseItem measures the same
			// directory.
			deleteUnlistedVideos(courseVideoDir);
			// 系统缓存
			long systemCache = 0;
			// These locations are the ones clearByData empties when isClearSystem is set.
			systemCache += getFileSize(imagesDir);
			systemCache += getFileSize(downloadDir);
			systemCache += getFileSize(appCacheDir);
			systemCache += systemCacheManager.getVoiceCacheSize();
			systemCache += systemCacheManager.getCachedVideoSize();
			systemCache += systemCacheManager.getCachedVoiceSize();
			systemCache += getFileSize(tempDir);
			systemCache += getImageCacheSize();
			data.setSystemSize(systemCache);

			// 课程下载
			long courseCache = 0;
			// 40960 is the type code that deleteItems treats as a single file to delete by path.
			ClearCacheItem courseItem = buildCourseItem(courseVideoDir,
					40960);
			courseCache += courseItem.getItemSize();
			data.setCourseCache(courseItem);
			
			// 其他下载
			long subjectCache = 0;
			// The sizes of download-center items come from the items themselves, not from a disk
			// scan; the group gets type 40961.
			List<ClearCacheItem> items = ForwardApi.getInstance().getDownloadItems(context);
			subjectCache += sumItemSize(items);
			ClearCacheItem subjectItem = new ClearCacheItem();
			subjectItem.setItemSize(subjectCache);
			subjectItem.getChildItem().clear();
			subjectItem.getChildItem().addAll(items);
			subjectItem.setItemType(40961);
			data.setSubjectCache(subjectItem);
			
			// 书架缓存
			ClearCacheItem shelfItem = buildShelfItem();
			long bookCache = shelfItem.getItemSize();
			data.setShelfCache(shelfItem);
			
			// Example: 300 MB of course video, 120 MB of downloads and 80 MB of books give a
			// download size of 500 MB; the system size is kept separately.
			long totalDownloadSize = courseCache + subjectCache + bookCache;
			data.setDownloadSize(totalDownloadSize);

			// The result is handed to the main thread, where CacheHandler forwards it to every
			// registered CacheListener.
			uiHandler.obtainMessage(CacheHandler.MSG_DATA, data).sendToTarget();
		}
		
	}
	
	/** 构建课程视频项 */
	private ClearCacheItem buildCourseItem(File file, int itemType) {
		// A plain file yields one leaf with a name and size but no type. A missing directory
		// yields an empty item, because listFiles returns null.
		ClearCacheItem item = new ClearCacheItem();
		if (file.isFile()) {
			item.setItemName(file.getName());
			item.setItemSize(file.length());
			return item;
		}
		
		long sum = 0;
		File[] files = file.listFiles();
		List<ClearCacheItem> itemList = new ArrayList<ClearCacheItem>();
		ClearCacheItem currItem = null;
		// order counts only files, so names are numbered 1, 2, 3 in listing order even when
		// subdirectories sit between them. Subdirectories are neither listed nor added to the
		// size.
		int order = 1;
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				File f = files[i];
				if (f.isFile()) {
					currItem = new ClearCacheItem();
					// The real file name is kept as the id because the display name is generated.
					// The absolute path goes into itemPath for deletion.
					currItem.setItemId(f.getName());
					currItem.setItemName("课程视频" + order);
					currItem.setItemSize(f.length());
					currItem.setItemType(itemType);
					currItem.setItemPath(f.getAbsolutePath());
					itemList.add(currItem);
					sum += f.length();
					++order;
				}
			}
			item.setChildItem(itemList);
			item.setItemSize(sum);
			item.setItemType(itemType);
		}
		return item;
	}
	
	/** 构建文件夹-文件树 */
	private ClearCacheItem buildCacheItem(File file, int itemType) {
		// Same one-level walk as buildCourseItem, but children keep their real file names and get
		// no id.
		ClearCacheItem item = new ClearCacheItem();
		if (file.isFile()) {
			item.setItemName(file.getName());
			item.setItemSize(file.length());
			return item;
		}
		
		long sum = 0;
		File[] files = file.listFiles();
		List<ClearCacheItem> itemList = new ArrayList<ClearCacheItem>();
		ClearCacheItem currItem = null;
		if (files != null) {
			for (int i = 0; i < files.length; ++i) {
				File f = files[i];
				if (f.isFile()) {
					currItem = new ClearCacheItem();
					currItem.setItemName(f.getName());
					currItem.setItemSize(f.length());
					currItem.setItemType(itemType);
					currItem.setItemPath(f.getAbsolutePath());
					itemList.add(currItem);
					sum += f.length();
				}
			}
			item.setChildItem(itemList);
			item.setItemSize(sum);
			item.setItemType(itemType);
		}
		return item;
	}
	
	/**
	 * 分层删除所有文件和文件夹
	 */
	private void deleteRecursively(File file, boolean self) {
		// For a plain file, listFiles then returns null, so nothing more is done apart from the
		// self delete.
		if (file.isFile()) {
			file.delete();
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (int i=0; i<files.length; i++) {
				if (files[i].isDirectory()) {
					deleteRecursively(files[i], true);
				} else {
					files[i].delete();
				}
			}
		}
		// With self=false the directory is emptied but kept; tempDir and courseVideoDir are
		// cleared this way, so the folders themselves remain.
		if (self) {
			file.delete();
		}
	}
	
	/** 构建书架图书树 */
	private ClearCacheItem buildShelfItem() {
		List<Book> books = shelfDao.getAllshelfbooks();
		ClearCacheItem item = new ClearCacheItem();
		List<ClearCacheItem> childItems = new ArrayList<ClearCacheItem>();
		// With no shelf books the item is returned empty, with size 0.
		if (books == null || books.isEmpty()) {
			return item;
		}
		long sum = 0;
		for (Book book : books) {
			// Placeholder entries and books whose completed flag is not 1 are left out, so only
			// finished downloads appear and can be picked for deletion.
			if (StringUtils.isEqual(book.getSsid(), BookShelfFragment.PLACEHOLDER_SSID)) {
				continue;
			}
			// 过滤未完成下载
			if (book.getCompleted() != 1) {
				continue;
			}
			File bookFile = BookFileLocator.getBookFile(book);
			
			long size = getFileSize(bookFile);
			
			ClearCacheItem childItem = new ClearCacheItem();
			// ssid becomes the item id and the book source goes into otherSet; deleteShelfBooks
			// and toBookSync read both back from there.
			childItem.setItemId(book.ssid);
			childItem.setItemSize(size);
			childItem.setItemName(book.getTitle());
			childItem.setItemPath(bookFile.getAbsolutePath());
			// 40962 is the type that deleteItems collects into the batched shelf-book deletion.
			childItem.setItemType(40962);
			childItem.setOtherSet(book.getBook_source());
			childItems.add(childItem);
			
			sum += size;
		}
		item.setItemSize(sum);
		item.getChildItem().clear();
		item.getChildItem().addAll(childItems);
		return item;
	}
	
	/** 删除书架图书所有文件，并不删除数据库记录 */
	public void clearShelfBookFiles() {
		// Unlike buildShelfItem, this skips no placeholders or unfinished books: the file location
		// of every shelf book is removed, while the database rows stay.
		List<Book> books = shelfDao.getAllshelfbooks();
		if (books == null || books.isEmpty()) {
			return ;
		}
		for (Book book : books) {
			File bookFile = BookFileLocator.getBookFile(book);
			deleteRecursively(bookFile, true);
		}
	}
	
	private long sumItemSize(List<ClearCacheItem> items) {
		long sum = 0;
		if (items == null || items.isEmpty()) {
			return sum;
		}
		for (ClearCacheItem item : items) {
			sum += item.getItemSize();
		}
		return sum;
	}
	
	/** 删除下载 */
	public void removeDownloads(List<ClearCacheItem> items) {
		if (items == null || items.isEmpty()) {
			return ;
		}
		for (ClearCacheItem item : items) {
			// Each item is removed from the download center by its id; its size and path are not
			// used here.
			downloadCenterManager.removeDownload(item.getItemId());
		}
	}
	
	/**
	 * 删除书架图书：同步删除记录，再删除本地文件
	 */
	private void deleteShelfBooks(List<ClearCacheItem> items) {
		// items must not be null; an empty list returns before any sync is pushed.
		if (items.isEmpty()) {
			return ;
		}
		
		List<BookSync> bookSyncs = new ArrayList<BookSync>();
		for (ClearCacheItem item : items) {
			if (item.getItemId().equals(BookShelfFragment.PLACEHOLDER_SSID)) {
				// 过滤占位对象
				continue;
			}
			// In the first pass each book gets a sync record, its running download is cancelled
			// and its completed flag is set to 2, all before any row or file is removed.
			bookSyncs.add(toBookSync(item));
			
			downloadManager.cancelDownload(String.valueOf(item.getItemId()));
			shelfDao.updateCompletedFlag(item.getItemId(), 2);
		}
		
		// 推送同步
		BookSyncManager.getInstance().pushBookSync(context, bookSyncs);

		// 书架同步 
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The full shelf sync runs on its own thread, so this thread moves on to the
				// deletions without waiting for it.
				BookSyncManager.getInstance().syncBooks(context);
			}
		}).start();
		
		// The second pass deletes each database row by ssid, then the whole file or folder at the
		// path recorded when the item was built.
		for (ClearCacheItem item : items) {
			if (item.getItemId().equals(BookShelfFragment.PLACEHOLDER_SSID)) {
				// 过滤占位对象
				continue;
			}
			shelfDao.delete(item.getItemId());
			deleteRecursively(new File(item.getItemPath()), true);
		}
	}
	
	private BookSync toBookSync(ClearCacheItem ccItem) {
		BookSync bookSync = new BookSync();
        // Each record carries the user id, the item's ssid as key, operate 0, and the source that
        // buildShelfItem saved in otherSet.
        int uid = BookSourceHelper.getInstance().getUid(context);
        bookSync.setUid(uid);
        bookSync.setKey(ccItem.getItemId());
        bookSync.setOperate(0);

        bookSync.setSource(ccItem.getOtherSet());

        return bookSync;
	}
	
	/**
	 * 删除已不在下载中心的视频文件
	 */
	private void deleteUnlistedVideos(File videoDir) {
		// A plain file or a missing directory leaves everything untouched.
		if (videoDir.isFile()) {
			return ;
		}
		DownloadDataDao ddDao = DownloadDataDao.getInstance(context);
		ArrayList<String> taskIds = ddDao.getVideoIds();
		File[] videos = videoDir.listFiles();
		if (videos == null) {
			return ;
		}
		// A video is kept only when its name equals a known id plus ".mp4". For ids [a1, b2],
		// a1.mp4 stays while a1.tmp and c3.mp4 are deleted. Each file is checked by a linear scan
		// over all ids.
		for (int i=0; i<videos.length; i++) {
			File file = videos[i];
			String fName = file.getName();
			boolean found = false;
			for (int j=0; j<taskIds.size(); j++) {
				if (StringUtils.isEqual(fName, taskIds.get(j) + ".mp4")) {
					found = true;
					break;
				}
			}
			if (!found) {
				file.delete();
			}
		}
	}
	
	/**
	 * Runs one clear request off the main thread. Each constructor sets only one of data or items,
	 * and run checks data first.
	 */
	private class CacheClearThread extends Thread {
		
		ClearCacheData data;
		Handler handler;
		List<ClearCacheItem> items;
		
		public CacheClearThread(CacheHandler handler, ClearCacheData data) {
			this.handler = handler;
			this.data = data;
		}
		
		public CacheClearThread(CacheHandler handler,
				List<ClearCacheItem> items) {
			this.handler = handler;
			this.items = items;
		}

		@Override
		public void run() {
			// MSG_START and MSG_FINISH bracket the work; MSG_FINISH also makes CacheHandler start
			// a fresh size pass.
			handler.sendEmptyMessage(CacheHandler.MSG_START);
			if (data != null) {
				clearByData(data);
			} else if (items != null) {
				deleteItems(items);
			}
			handler.sendEmptyMessage(CacheHandler.MSG_FINISH);
		}
		
		private void clearByData(ClearCacheData data) {
			// 如果需要清理系统数据
			if (data.isClearSystem()) {
				// System clearing order: RSS site tables and cache folders, voice cache, cached
				// video and voice, the contents of the temp folder, then Glide's disk cache.
				deleteImages();
				// 清理系统缓存
				clearSystemCaches();
				systemCacheManager.clearCachedVideo();
				systemCacheManager.clearCachedVoice();

				// 清理临时文件
				deleteRecursively(tempDir, false);
				
				//清理Glide 缓存
				clearGlideCache();
			}
			// 如果需要清理下载项
			if (data.isClearDownload()) {
				//清理视频
				deleteRecursively(courseVideoDir, false);
				
				// 清理其他下载项
				if (data.getSubjectCache() != null) {
					// The subject and shelf groups use the child lists captured by the last size
					// pass, so items added since then are not removed.
					removeDownloads(data.getSubjectCache().getChildItem());
				}
				// 清理书架图书
				if (data.getShelfCache() != null) {
				    deleteShelfBooks(data.getShelfCache().getChildItem());
				}
				
			}
		}
		
		private void deleteItems(List<ClearCacheItem> items) {
			List<ClearCacheItem> bookItems = new ArrayList<ClearCacheItem>();
			for (ClearCacheItem item : items) {
				// Items are dispatched by type code. 40960 files are deleted by path, types 0 and
				// 1 go to the download center, and 40962 books are gathered so that the shelf
				// deletion and its sync push happen once for the whole batch. Any other type,
				// including the group code 40961, is ignored.
				if (item.getItemType() == 40960) {
					File file = new File(item.getItemPath());
					if (file.exists()) {
						file.delete();
					}
				} else if (item.getItemType() == 0
						|| item.getItemType() == 1) {
					downloadCenterManager.removeDownload(item.getItemId());
				} else if (item.getItemType() == 40962) {
					bookItems.add(item);
				}
			}
			if (!bookItems.isEmpty()) {
				// 删除本地
				deleteShelfBooks(bookItems);
			}
		}
		
		/** 清理非文件夹的缓存项 */
		private void clearSystemCaches() {
			systemCacheManager.clearVoiceCache();
		}
		
		/** 备份书架图书的 OPDS 封面 */
		private void backupOpdsCovers() {
			if (!RssPrefs.isOpdsBackedUp(context)) {
				LogUtil.log(TAG, "back up opds covers start");
				List<Book> books = shelfDao.getAllshelfbooks();
				if (books == null) {
					LogUtil.log(TAG, "back up opds covers failed, no books");
					RssPrefs.setOpdsBackedUp(context);
					return ;
				}
				for (Book book : books) {
					File copyTo = BookFileLocator.getBookCoverFile(book.ssid);
					if (!copyTo.exists()) {
						String coverPath = CachePaths.getOpdsCoverPath(book.getSsid());
						File copyFrom = new File(coverPath);
						if (copyFrom.exists()) {
							NoteFiles.copyFile(copyFrom, copyTo.getParentFile(), copyTo.getName());
						} else {
							LogUtil.log(TAG, "back up opds cover failed, cover file from not exist:" + coverPath);
						}
					} else {
						LogUtil.log(TAG, "back up opds cover failed, cover file to exist:" + copyTo.getAbsolutePath());
					}
				}
				RssPrefs.setOpdsBackedUp(context);
				LogUtil.log(TAG, "back up opds covers finish");
			}
		}
		
		/** 删除图片和文件 */
		private void deleteImages() {
			int progress = 0;
			
			List<RssCollectionsInfo> collections = fetchRssCollections();
			// If the collection query returns null, the method returns before any folder is
			// touched, so nothing under imagesDir, downloadDir or appCacheDir is deleted.
			if (collections == null) {
				return ;
			}
			
			File[] imagesFiles = imagesDir.listFiles();
			File[] downloadFiles = downloadDir.listFiles();
			File[] appCacheFiles = appCacheDir.listFiles();
			
			int imagesSize;
			int downloadSize;
			int bytesSize;
			// Only top-level entries are counted; a subdirectory counts as one entry however many
			// files it holds.
			imagesSize = imagesFiles == null? 0: imagesFiles.length;
			downloadSize = downloadFiles == null? 0: downloadFiles.length;
			bytesSize = appCacheFiles == null? 0: appCacheFiles.length;
			// Example: 4 sites and 230 entries give totalCount 4 + 230/50 = 8. The sites then
			// report 12, 25, 37 and 50 percent, and the file passes continue from progress 4.
			int filesSize = imagesSize + downloadSize + bytesSize;
			LogUtil.log(TAG, "delete imagesSize :" + filesSize + ", collection size:" + collections.size());
			
			// 每个站点计一步，每 50 个文件计一步
			int totalCount = collections.size() + filesSize / 50;
			// 删除collections和Dao
			progress = deleteSites(collections, totalCount, progress);
			// 删除封面
			deleteFileGroups(imagesFiles, downloadFiles, appCacheFiles, null, 
					totalCount, progress);
		}
		/**
		 * Glide requires clearDiskCache to run off the main thread; it is reached only from this
		 * worker thread.
		 */
		private void clearGlideCache(){
			Glide.get(getApplicationContext()).clearDiskCache();
		}
		/** 获取收藏的站点 */
		private List<RssCollectionsInfo> fetchRssCollections() {
			// Collections are looked up by the current account's fid and uid, so only that
			// account's sites are cleared.
			String unit = AccountManager.getInstance().getCurrentAccount().getFid();
			String userId = AccountManager.getInstance().getCurrentAccount().getUid();
			return rssCollectionDao.getByUnit(unit, userId);
		}
		
		private int deleteSites(List<RssCollectionsInfo> collections, 
				int totalCount, int progress) {
			
			for (int i = 0; i < collections.size(); ++i) {
				
				// The DAO is fetched per site id and stored in the outer field, which ends up
				// holding the last site's table.
				rssSiteDao = SiteNewsTable.getInstance(getApplicationContext(), 
						collections.get(i).getSiteId());
				rssSiteDao.deleteAll();
				++progress;
				LogUtil.log(TAG, "delete site dao:" + (progress * 100 / totalCount) + "%");
				handler.obtainMessage(CacheHandler.MSG_PROGRESS, progress * 100 / totalCount, 0)
						.sendToTarget();
			}
			// The dynamic cache is cleared once, after all sites, and adds no progress step.
			DynamicCacheDao.getInstance(context).clearAll();
			
			return progress;
		}
		
		private void deleteFileGroups(File[] imagesFiles,
				File[] downloadFiles, File[] appCacheFiles, File[] tempFiles,
				int totalCount, int progress) {
			// progress carries over from one group to the next, so the percentage keeps rising
			// across folders.
			if (imagesFiles != null) {
				progress = deleteFiles(imagesFiles, totalCount, progress);
			}
			if (downloadFiles != null) {
				progress = deleteFiles(downloadFiles, totalCount, progress);
			}
			if (appCacheFiles != null) {
				progress = deleteFiles(appCacheFiles, totalCount, progress);
			}
			if (tempFiles != null) {
				deleteFiles(tempFiles, totalCount, progress);
			}
			// A final 100 is always sent because the steps inside the groups need not add up to
			// filesSize/50. Three groups of 40 entries give 120/50 = 2 steps in totalCount, but no
			// step fires inside any group.
			handler.obtainMessage(CacheHandler.MSG_PROGRESS, 100, 0).sendToTarget();
		}
		
		private int deleteFiles(File[] files, int totalCount, int progress) {
			for (int i=0; i<files.length; ++i) {
				// A step is reported before deleting entries 50, 100, 150 and so on of each array.
				// totalCount is then at least 1, because that array alone has more than 50
				// entries, so the division is never by zero.
				if (i > 0 && i % 50 == 0) {
					LogUtil.log(TAG, "delete image covers:" + (progress * 100 / totalCount) + "%");
					handler.obtainMessage(CacheHandler.MSG_PROGRESS, ++progress * 100 / totalCount, 0)
							.sendToTarget();
				}
				if (files[i].isFile()) {
					files[i].delete();
				} else {
					deleteDirectory(files[i]);
				}
			}
			return progress;
		}
		
		private void deleteDirectory(File dir) {
			if (dir == null) {
				return;
			}
			File[] files = dir.listFiles();
			// listFiles returns null for an unreadable or missing entry. Its children are then
			// skipped. It is reached only for entries that are not plain files.
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						file.delete();
					} else {
						deleteDirectory(file);
					}
				}
			}
			// The directory itself goes last because File.delete removes only empty directories.
			dir.delete();
		}

	}

	/**
	 * Runs on the main looper and turns worker-thread messages into listener calls: progress goes
	 * to the single progressListener, and size results go to the listener hub.
	 */
	private class CacheHandler extends Handler {

		private static final int MSG_START = 0;
		private static final int MSG_PROGRESS = 1;
		private static final int MSG_DATA = 2;
		private static final int MSG_FINISH = 3;
		private static final int MSG_PREPARE = 4;
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				if (progressListener != null) {
					progressListener.onStart();
				}
				break;
			case MSG_PREPARE:
				if (listenerHub != null) {
					listenerHub.onPrepare();
				}
				break;
			case MSG_PROGRESS:
				if (progressListener != null) {
					progressListener.onProgress(msg.arg1);
				}
				break;
			case MSG_DATA:
				if (listenerHub != null) {
					listenerHub.onDataReady((ClearCacheData)msg.obj);
				}
				break;
			case MSG_FINISH:
				LogUtil.log(TAG, "DELETE_FINISHED");
				if (progressListener != null) {
					progressListener.onFinish();
				}
				// After any clear finishes, sizes are recomputed so listeners receive fresh
				// totals; this also sweeps unlisted videos again.
				startCalculateSize();
				break;
			}
		}

	}
	
	/**
	 * Passes each CacheListener call on to all registered listeners. Duplicates are allowed, so a
	 * listener added twice is called twice.
	 */
	private class CacheListenerHub implements CacheListener {
		
		private List<CacheListener> listeners;
		
		public CacheListenerHub() {
			listeners = new ArrayList<CacheListener>();
		}
		
		public void addListener(CacheListener listener) {
			listeners.add(listener);
		}
		
		public void removeListener(CacheListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void onPrepare() {
			// The loop runs over a copy, so a listener may add or remove listeners inside its
			// callback without a ConcurrentModificationException.
			List<CacheListener> temp = new ArrayList<CacheListener>();
			temp.addAll(listeners);
			for (CacheListener cl : temp) {
				cl.onPrepare();
			}
			temp.clear();
		}

		@Override
		public void onBusy() {
			List<CacheListener> temp = new ArrayList<CacheListener>();
			temp.addAll(listeners);
			for (CacheListener cl : temp) {
				cl.onBusy();
			}
			temp.clear();
		}
		
		@Override
		public void onDataReady(ClearCacheData data) {
			List<CacheListener> temp = new ArrayList<CacheListener>();
			temp.addAll(listeners);
			for (CacheListener cl : temp) {
				cl.onDataReady(data);
			}
			temp.clear();
		}
		
	}
	
	/**
	 * Client-facing API: calculateSize and the clear methods only start threads and return at
	 * once; results arrive later on the main thread through the registered listeners.
	 */
	public class ClearCacheBinder extends Binder {

		public void calculateSize() {
			startCalculateSize();
		}
		
		public void clearSystemCache() {
			ClearCacheData data = new ClearCacheData();
			data.setClearSystem(true);
			startClear(data);
		}

		public void startClear(ClearCacheData data) {
			ClearCacheService.this.startClear(data);
		}

		public void clearItems(List<ClearCacheItem> items) {
			startClearItems(items);
		}
		
		/**
		 * Only one progress listener is held: a new one replaces the old, and null stops progress
		 * callbacks.
		 */
		public void setProgressListener(ClearProgressListener progressListener) {
			ClearCacheService.this.progressListener = progressListener;
		}
		
		public void addCacheListener(CacheListener listener) {
			listenerHub.addListener(listener);
		}
		
		public void removeCacheListener(CacheListener listener) {
			listenerHub.removeListener(listener);
		}
	}
	
	/**
	 * onPrepare marks the start of a size pass, onBusy a refused clear, and onDataReady the
	 * finished totals.
	 */
	public interface CacheListener {
		public void onPrepare();
		public void onBusy();
		public void onDataReady(ClearCacheData data);
	}
	
	public interface ClearProgressListener {
		public void onStart();
		/**
		 * Receives a whole-number percentage; file deletion ends by sending 100.
		 */
		public void onProgress(int progress);
		public void onFinish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper that onCreate initialized.
		downloadManager.release();
	}
}
