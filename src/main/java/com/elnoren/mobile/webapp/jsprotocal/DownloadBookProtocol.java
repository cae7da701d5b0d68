/*
 * Serves the book-download request: downStatus in the JSON picks between starting a download,
 * marking a book downloaded, or reporting the current state. Starting a download may first check
 * the network and ask before using mobile data, then adds the book to the shelf, fetches its cover
 * and reports status. Each path ends in pushTaskStatus, which reads the download record and shelf
 * entry and sends taskStatus and progress back to the page. Shelf access, the downloader, the UI
 * handler and the start time come from AbstractBookProtocol.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elnoren.core.ResourceHelper;
import com.elnoren.dao.SqliteShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.DownloadTaskState;
import com.elnoren.download.controller.DownloadController;
import com.elnoren.download.db.DownloadDao;
import com.elnoren.download.entity.DownloadFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.util.FileSizeFormatter;
import com.elnoren.mobile.downloadspecial.DownloadConfirmDialog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebJsonParser;
import com.elnoren.util.BookFileLocator;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import org.json.JSONObject;

/**
 * 下载图书
 */
@JsProtocol(protocolName = "CLIENT_DOWNLOAD_BOOK")
public class DownloadBookProtocol extends AbstractBookProtocol {

	public DownloadBookProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(final String json) {
		// A request within 100 ms of startTime is re-posted after 100 ms and retried, repeating
		// until that window has passed.
		if (System.currentTimeMillis() - startTime < 100) {
			uiHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					handleProtocol(json);

				}
			}, 100);
			return;
		}
		try {
			if (!StringUtils.isEmpty(json)) {
				JSONObject jsonObj = new JSONObject(json);
				// 0 starts a download, 1 marks the book downloaded, 2 only reports status; a
				// missing field counts as 0 and other values are ignored.
				int downStatus = jsonObj.optInt("downStatus", 0);
				if (downStatus == 0) {
					int noWifiDownTip = jsonObj.optInt("noWifiDownTip");
					// When noWifiDownTip is 0 or missing the download starts without any network
					// check.
					if (noWifiDownTip == 0) {
						download(json, jsonObj, false);
					} else {
						checkNetworkAndDownload(json, jsonObj);
					}
				} else if (downStatus == 1) {
					markDownloaded(json);
				} else if (downStatus == 2) {
					startDownload(json);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkNetworkAndDownload(String json, JSONObject jsonObj) throws Exception {
		// On Wi-Fi the download starts with isStart false, so mobile download is not granted for
		// this book.
		if (NetworkUtils.isWifiConnected(activity)) {
			download(json, jsonObj, false);
		} else if (NetworkUtils.isNetworkConnected(activity)) {
			long fileSize = jsonObj.optLong("fileSize", -1);
			Book book = WebJsonParser.parseBook(json);
			// Only the part not yet fetched counts: fileSize 5,000,000 with 3,500,000 already
			// stored leaves 1,500,000, which is under 2 MiB (2,097,152) and downloads without
			// asking.
			long currentSize = fileSize;
			if (book != null) {
				DownloadFileInfo info = DownloadDao.getInstance(activity).queryById(book.ssid);
				if (info != null) {
					currentSize = fileSize - info.getExistLen();
				}
			}

			// A missing fileSize (-1) always asks, with a message that has no size.
			if (fileSize == -1) {
				String NOWIFI_MESSAGE = activity.getString(R.string.comment_no_wifi_message_without_size);
				showNoWifiDialog(json, jsonObj, NOWIFI_MESSAGE);
			} else if (currentSize < 1024 * 1024 * 2) {
				download(json, jsonObj, true);
			} else {
				String NOWIFI_MESSAGE = activity.getString(R.string.comment_no_wifi_message);
				NOWIFI_MESSAGE = String.format(NOWIFI_MESSAGE, FileSizeFormatter.format(currentSize));
				showNoWifiDialog(json, jsonObj, NOWIFI_MESSAGE);
			}
		} else {
			String NETWORK_ERROR = activity.getString(R.string.downloadres_Network_connection_exception);
			ToastUtils2.showToast(activity, NETWORK_ERROR);
		}
	}

	private void showNoWifiDialog(final String json,
			final JSONObject jsonObj, String message) {
		// No dialog is shown, and nothing is downloaded, unless the hosting dialog fragment is set
		// and added.
		if (dialogFragment == null || !dialogFragment.isAdded()) {
			return;
		}
		DownloadConfirmDialog noWifiDialog = new DownloadConfirmDialog(activity);
		noWifiDialog.setMessage(message).setPositiveButton(ResourceHelper.getString(R.string.comment_continue), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(json, jsonObj, true);
					}
				}).setNegativeButton(ResourceHelper.getString(R.string.downloadres_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		noWifiDialog.show();
	}

	
	private void startDownload(String json) {
		Book book = WebJsonParser.parseBook(json);
		if (book == null || TextUtils.isEmpty(book.ssid)) {
			return;
		}
		// Status 0 is not sent as-is; pushTaskStatus works out the real state from the download
		// record and shelf.
		pushTaskStatus(book.ssid, 0);
	}

	private void markDownloaded(String json) {
		Book book = WebJsonParser.parseBook(json);
		if (book == null || TextUtils.isEmpty(book.ssid)) {
			return;
		}
		String uid = book.ssid;
		// Clears the task state before the shelf flag becomes 2 so the reported status is 2 rather
		// than waiting or downloading.
		downloader.clearTaskState(uid);
		shelfDao.updateCompletedFlag(book.ssid, 2);
		book.completed = 2;
		pushTaskStatus(uid, 2);
	}
	

	public void download(String json, JSONObject jsonObj, boolean isStart) {
		Book book = WebJsonParser.parseBook(json);
		// Unparseable JSON or a negative book type ends the request silently.
		if (book == null || book.getBookType() < 0) {
			return;
		}

		if (!TextUtils.isEmpty(book.bookProtocol) && book.bookProtocol.startsWith("book://")) {
			book.bookProtocol = fixCoverUrl(book.bookProtocol);
			openCourseBook(book.bookProtocol, 0, 0, -1);
			return;
		}

		book.pdzUrl = book.bookProtocol;
		if (book != null && !TextUtils.isEmpty(book.bookProtocol)) {
			if (isStart) {
				// Granting mobile download only when the user accepted mobile data or the
				// remaining size was under 2 MiB.
				DownloadController.getInstance().allowMobileDownload(book.ssid);
			}
			downloader.addBookToShelf(book, shelfDao, null);
			downloader.startCoverDownload(getActivity(), String.valueOf(book.ssid), book.cover, BookFileLocator.getCoverFile(book).getAbsolutePath());
			pushTaskStatus(book.ssid, 0);

			// The shelf tip defaults to shown; a tipMessage in the JSON replaces the default text.
			int shelfTip = jsonObj.optInt("shelfTip", 1);
			if (shelfTip == 1) {
				String tipMessage = jsonObj.optString("tipMessage");
				if (StringUtils.isEmpty(tipMessage)) {
					showMessageDialog(R.string.already_add_to_bookshelf);
				} else {
					showMessageDialog(tipMessage);
				}
			}
		}
	}

	private void pushTaskStatus(String uniquId, int status) {
		try {
			long existLen = 0;
			long totalLen = 0;
			int progress = 0;
			DownloadFileInfo info = DownloadDao.getInstance(activity).queryById(uniquId);
			Book book = shelfDao.get(uniquId, SqliteShelfDao.BOOK_INFO_MAPPER);
			if (info != null) {
				existLen = info.getExistLen();
				totalLen = info.getTotalLen();
			}
			int taskStatus;
			// Reported codes: 2 when marked now or the shelf says completed 2, 3 when the shelf
			// says completed 1, 0 waiting, 1 downloading, -1 for no shelf entry or any other
			// state; the completed 1 check comes before the live task state.
			if (status == 2) {
				taskStatus = 2;
			} else {
				if (book != null) {
					if (book.completed == 1) {
						taskStatus = 3;
					} else if (DownloadTaskState.isWaiting(uniquId)) {
						taskStatus = 0;
					} else if (DownloadTaskState.isDownloading(uniquId)) {
						taskStatus = 1;
					} else if (book.completed == 2) {
						taskStatus = 2;
					} else {
						taskStatus = -1;
					}
				} else {
					taskStatus = -1;
				}
			}
			if (totalLen != 0) {
				// Progress is a whole percentage, e.g. 512 of 2048 bytes gives 25; with no record
				// totalLen stays 0 and progress stays 0.
				progress = (int) (existLen / (totalLen * 1.0f) * 100f);
			}
			JSONObject object = new JSONObject();
			object.put("taskStatus", taskStatus);
			object.put("progress", progress);
			object.put("uniquelD", uniquId);
			trigger("CLIENT_DOWNLOAD_BOOK", object.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
