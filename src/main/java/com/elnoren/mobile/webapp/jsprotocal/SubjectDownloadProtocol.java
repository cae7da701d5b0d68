/*
 * Serves the subject-package request in two modes chosen by type: type 1 only reports whether the
 * package is on the shelf, and type 2 either opens the shelf when it is already there or starts
 * the download flow. The download flow checks free storage, sends large packages to the chapter
 * download screen, and otherwise asks or starts directly depending on Wi-Fi and size, adding the
 * book to the shelf and fetching its cover. requestType and dataJson from the last request are
 * shared by the status reply, the dialogs and the delayed refresh. An EventBus subscription,
 * registered in the constructor and removed in onDestroy, re-sends status when a matching key
 * refreshes.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.bookshelf.util.BookFinder;
import com.elnoren.core.ResourceHelper;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.controller.DownloadController;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadspecial.DownloadConfirmDialog;
import com.elnoren.mobile.downloadspecial.bean.SpecialForChapterItem;
import com.elnoren.mobile.downloadspecial.dao.SpecialChapterDao;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.elnoren.mobile.util.FileSizeUtil;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.TextValue;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.text.NumberFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题包下载
 */
@JsProtocol(protocolName = "CLIENT_DOWNLOAD_SUBJECT")
public class SubjectDownloadProtocol extends BaseJsProtocol {

	/**
	 * Status values sent to the page as "status"; UNKNOWN is also the reply for blank or malformed
	 * requests.
	 */
	private final static int STATUS_UNKNOWN = 0;
	private final static int STATUS_NOT_IN_SHELF = 1;  // 未加入书架
	private final static int STATUS_IN_SHELF = 2;  // 已加入书架

	private final static int TYPE_SUBJECT_SINGLE = 1;
	private final static int TYPE_SUBJECT_CHAPTER = 2;

	/**
	 * Packages above 10 MiB (10,485,760 bytes) are never added automatically and go to the chapter
	 * download screen.
	 */
	private final static int MAX_AUTO_DOWNLOAD_SIZE = 10 * 1024 * 1024; // 10M

	/**
	 * This code is passed to activity.startActivityForResult directly, not through the base class
	 * helpers, so it is not added to the base class request-code list.
	 */
	private final static int REQUEST_CHAPTER_DOWNLOAD = 0xABCE; // 章节包下载
	private final static int MSG_REFRESH = 0xFF;

	/**
	 * Created during construction, so it uses the looper of the thread that builds this protocol.
	 */
	private SubjectMessageHandler handler = new SubjectMessageHandler();
	private final com.elnoren.download.helper.BookDownloadHelper downloader;
	private com.elnoren.dao.ShelfDao bookDao;

	/**
	 * Overwritten by every request; replies and later refreshes use the most recent values.
	 */
	private int requestType;
	private final Context appContext;
	private String dataJson;

	public SubjectDownloadProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
		appContext = activity.getApplicationContext();
		// Registration must be matched by the unregister in onDestroy or the bus keeps this object
		// alive.
		EventBus.getDefault().register(this);
		bookDao = new com.elnoren.bookshelf.dao.BookShelfDao(getActivity());
		downloader = new com.elnoren.download.helper.BookDownloadHelper();
		downloader.init(getActivity());
	}

	@Override
	public void handleProtocol(final String json) {
		if (StringUtils.isBlank(json)) {
			try {
				sendStatus(STATUS_UNKNOWN);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			requestType = jsonObj.optInt("type");
			// A request without a data object is answered with UNKNOWN.
			JSONObject dataObj = jsonObj.optJSONObject("data");
			if (dataObj == null) {
				sendStatus(STATUS_UNKNOWN);
				return;
			}
			dataJson = dataObj.toString();
			if (requestType == TYPE_SUBJECT_SINGLE) {
				handleStatusKey(dataObj);
			} else if (requestType == TYPE_SUBJECT_CHAPTER) {
				// Any other type is ignored and gets no reply.
				handleKey(dataObj);
			}
		} catch (Exception e) {
			try {
				sendStatus(STATUS_UNKNOWN);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private void handleKey(JSONObject dataObj) throws JSONException {
		// getString throws when key is missing, which handleProtocol catches and answers with
		// UNKNOWN.
		String key = dataObj.getString("key");
		key = stripKeyPrefix(key);
		int status = queryStatus(key);
		switch (status) {
			case STATUS_NOT_IN_SHELF:
				handleDownload(dataObj);
				break;
			case STATUS_IN_SHELF:
				openBookShelf();
				break;
			// Unknown status gives no reply; queryStatus itself only returns the two shelf states.
			case STATUS_UNKNOWN:
			default:
				break;
		}

	}

	private void handleDownload(JSONObject dataObj) {
		// A missing packageSize reads as 0, which passes the storage check and falls into the
		// small-package branches.
		long packageSize = dataObj.optLong("packageSize");

		// check storage space
		if (checkStorage(packageSize)) return;

		// Size is checked before network, so a large package opens the chapter screen even on
		// Wi-Fi or offline.
		if (packageSize > MAX_AUTO_DOWNLOAD_SIZE) {
			// 手动下载
			openChapterDownload();
		} else if (NetworkUtils.isWifiConnected(activity)) {
			// wifi 网络
			showDownloadDialog(packageSize);
		} else if (NetworkUtils.isNetworkConnected(activity)) {
			// On mobile data, e.g. 1 MiB is added at once with mobile download allowed, while 5
			// MiB asks first.
			if (packageSize < 1024 * 1024 * 2) {
				addBookToDownload(true);
				addToDownloadCenter();
				openBookShelf();
				ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
			} else {
				showWifiDialog(packageSize);
			}
		} else {
			String NETWORK_ERROR = activity.getString(R.string.downloadres_Network_connection_exception);
			ToastUtils2.showToast(activity, NETWORK_ERROR);
		}
	}

	/**
	 * 非WIFI情况,且图书或者压缩包大小超过2M，提示用户
	 */
	private void showWifiDialog(long packageSize) {
		// Without an added dialog fragment nothing is shown and nothing is downloaded.
		if (dialogFragment == null || !dialogFragment.isAdded()) {
			return;
		}
		String NOWIFI_MESSAGE = appContext.getString(R.string.comment_no_wifi_message);
		NOWIFI_MESSAGE = String.format(NOWIFI_MESSAGE, formatSize(packageSize));
		DownloadConfirmDialog dialog = new DownloadConfirmDialog(
				activity);
		dialog.setMessage(NOWIFI_MESSAGE)
				.setPositiveButton(ResourceHelper.getString(R.string.comment_continue),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addBookToDownload(true);
								addToDownloadCenter();
								openBookShelf();
								ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
							}
						})
				.setNegativeButton(ResourceHelper.getString(R.string.downloadres_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		dialog.show();
	}

	/**
	 * wifi下并且图书或者压缩包大小不超过10M，提示用户是否下载
	 */
	private void showDownloadDialog(long packageSize) {
		if (dialogFragment == null || !dialogFragment.isAdded()) {
			return;
		}
		// On Wi-Fi the user still confirms, but mobile download is not granted since
		// addBookToDownload gets false.
		String message = "专题包大小为" + formatSize(packageSize) + ",允许下载?";
		DownloadConfirmDialog dialog = new DownloadConfirmDialog(
				activity);
		dialog.setTitle("提示");
		dialog.setMessage(message)
				.setPositiveButton(ResourceHelper.getString(R.string.downloadres_download),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								addBookToDownload(false);
								addToDownloadCenter();
								openBookShelf();
								ToastUtils2.showToast(activity, activity.getString(R.string.downloadres_addtodownloadcneterforchapter));
							}
						})
				.setNegativeButton(ResourceHelper.getString(R.string.downloadres_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
	}

	/**
	 * 提示添加到下载中心
	 */
	public void addToDownloadCenter() {
		ToastUtils2.showToast(activity, ResourceHelper.getString(R.string.downloadres_addtodownloadcneter));
	}

	/**
	 * @param autoDownload 自动下载
	 */
	private void addBookToDownload(boolean autoDownload) {
		try {
			// Parses the data object saved by the last request, so it must run after
			// handleProtocol stored it.
			Book book = BookFinder.parseBook(dataJson);
			if (book == null) {
				return;
			}
			book.book_source = 12;
			if (autoDownload) {
				DownloadController.getInstance().allowMobileDownload(book.ssid);
			}
			downloader.addToShelf(book, bookDao);
			downloader.startCoverDownload(getActivity(), String.valueOf(book.ssid), book.cover,
					com.elnoren.util.BookFileLocator.getCoverPath(book));
			// The page is told the package is on the shelf once it is added, before the download
			// finishes.
			sendStatus(STATUS_IN_SHELF);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 打开书架
	 */
	public void openBookShelf() {
		Intent intent = new Intent(activity, BookShelf.class);
		intent.putExtra("title", ResourceHelper.getString(R.string.downloadcenter_bookmark));
		activity.startActivity(intent);
	}

	/**
	 * 打开章节包下载页面
	 */
	private void openChapterDownload() {
		Intent intent = new Intent(activity, ChapterDownloadActivity.class);
		Bundle args = new Bundle();
		args.putString("value", dataJson);
		intent.putExtras(args);
		// The chapter screen gets the raw data JSON; its result comes back through
		// onActivityResult.
		activity.startActivityForResult(intent, REQUEST_CHAPTER_DOWNLOAD);
	}

	private void handleStatusKey(JSONObject dataObj) throws JSONException {
		// optString yields "" for a missing key, which fails the blank check below and replies
		// UNKNOWN.
		String key = dataObj.optString("key");
		key = stripKeyPrefix(key);
		if (StringUtils.isBlank(key)) {
			sendStatus(STATUS_UNKNOWN);
			return;
		}

		int status = queryStatus(key);
		sendStatus(status);
	}

	/**
	 * 查询专题包加入书架情况
	 */
	private int queryStatus(String key) {
		int status;
		// An unparseable book counts as not on shelf, so type 2 starts the download flow.
		Book book = BookFinder.parseBook(dataJson);
		if (book == null) {
			status = STATUS_NOT_IN_SHELF;
		} else {
			List<SpecialForChapterItem> items = SpecialChapterDao.getInstance(appContext).queryBySpecialId(key);
			boolean isDownloaded = false;// 图书是否已经下载
			if (items != null && !items.isEmpty() && items.get(0) != null) {
				// Only the first chapter record is looked at; its status 1 counts as on shelf
				// without checking the book table.
				if (items.get(0).getStatus() == 1) {
					isDownloaded = true;
				}
			}
			if (isDownloaded) {
				status = STATUS_IN_SHELF;
			} else {
				boolean isExit = bookDao.isExist(book.ssid);
				if (!isExit) {
					status = STATUS_NOT_IN_SHELF;
				} else {
					Book localBook = bookDao.get(book.ssid, SqliteShelfDao.BOOK_INFO_MAPPER);
					// A shelf entry whose book_source is 13 is treated as not on shelf, so it can
					// be downloaded again.
					if (localBook.book_source == 13) {
						status = STATUS_NOT_IN_SHELF;
					} else {
						status = STATUS_IN_SHELF;
					}
				}
			}
		}
		return status;
	}

	/**
	 * 检查手机存储空间
	 */
	private boolean checkStorage(long packageSize) {
		if (FileSizeUtil.isStorageAvailable()) {
			long storageSpace = FileSizeUtil.getAvailableSize();
			// -1 from either side skips the check, and so does storage that is not available; only
			// a known size larger than known free space blocks.
			if (storageSpace != -1 && packageSize != -1 && packageSize > storageSpace) {
				showInsufficientStorage(packageSize);
				return true;
			}
		}
		return false;
	}

	/**
	 * 提示用户存储空间不足
	 */
	private void showInsufficientStorage(long packageSize) {
		if (dialogFragment == null || !dialogFragment.isAdded()) {
			return;
		}
		String size = formatSize(packageSize);
		ConfirmDialog mConfirmDialog = new ConfirmDialog(
				activity);
		String message = "当前专题包大小为" + size + ",由于手机存储空间不足导致无法下载，请前去清理!";
		mConfirmDialog.setMessage(message)
				.setPositiveButton(activity.getString(R.string.dialog_btn_add_group_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
				.show();
	}


	/**
	 * 发送请求给js,返回状态给js
	 * <p>
	 * TYPE_SUBJECT_SINGLE(1)
	 * STATUS_IN_SHELF     (2)
	 * STATUS_NOT_IN_SHELF (1)
	 * STATUS_UNKNOWN      (0)
	 * <p>
	 * TYPE_SUBJECT_CHAPTER(2)
	 * STATUS_IN_SHELF     (2)
	 * STATUS_UNKNOWN      (0)
	 *
	 * @param type
	 * @throws JSONException
	 */
	private void sendStatus(int type) throws JSONException {
		JSONObject jsonObj = new JSONObject();
		// Carries the current requestType, so a reply for an earlier request carries whatever type
		// was read last.
		jsonObj.put("type", requestType);
		jsonObj.put("status", type);
		triggerEvent(jsonObj.toString());
	}

	private String stripKeyPrefix(String key) {
		// 将sXXXX_235238237423742  切割成 235238237423742
		int index = key.indexOf("_");
		if (index != -1) {
			key = key.substring(index + 1);
		}
		return key;
	}

	private String formatSize(long bytes) {
		NumberFormat numberFormat = NumberFormat.getInstance();
		numberFormat.setMaximumFractionDigits(1);
		// Bytes become MiB with at most one decimal in the default locale: 3,670,016 gives "3.5M
		// ", and 1,610,612,736 reaches 1536 MiB and gives "1.5G "; the trailing space is part of
		// the result.
		double size = bytes / 1024.0 / 1024.0;
		StringBuilder sb = new StringBuilder();
		if (size >= 1024) {
			size /= 1024.0;
			sb.append(numberFormat.format(size)).append("G ");
		} else {
			sb.append(numberFormat.format(size)).append("M ");
		}
		return sb.toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		/* 接收章节下载*/
		if (activity == null || activity.isFinishing()) return;
		if (requestCode == REQUEST_CHAPTER_DOWNLOAD && data != null) {
			if (resultCode == Activity.RESULT_OK) {
				// Only an OK result with result=true reports the package on shelf; a refused or
				// empty result sends nothing.
				if (data.getBooleanExtra("result", false)) {
					try {
						sendStatus(STATUS_IN_SHELF);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Subscribe
	public void refreshMessage(TextValue textValue) {
		if (activity == null || activity.isFinishing()) return;
		if (textValue == null || StringUtils.isBlank(textValue.value)) return;
		// Removing the pending message first means several events within 300 ms send only the last
		// one.
		handler.removeMessages(MSG_REFRESH);
		Message message = Message.obtain();
		message.what = MSG_REFRESH;
		message.obj = textValue.value;
		handler.sendMessageDelayed(message, 300);
	}

	private class SubjectMessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String url = (String) msg.obj;
				JSONObject jsonObj = new JSONObject(dataJson);
				String key = jsonObj.optString("key");
				// Only an event whose value equals the stripped key of the last request re-queries
				// and re-sends the status; parse failures are swallowed.
				if (StringUtils.isEqual(url, stripKeyPrefix(key))) {
					sendStatus(queryStatus(stripKeyPrefix(key)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters after the base clears activity, so events after destroy are dropped by the
		// activity check.
		EventBus.getDefault().unregister(this);
	}
}
