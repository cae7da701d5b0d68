/*
 * Opens books requested by a web page and, when asked, adds them to the bookshelf. The book
 * protocol URI's query is parsed for ssid and usestyle. Requests with no ssid, or add-to-shelf
 * requests for a book already on the shelf, are rejected. Accepted requests launch
 * PathRequestActivity for a result under REQUEST_READ_BOOK. onActivityResult then either forwards
 * a failure code to pathHandler, or for an add-to-shelf result builds a Book from the returned
 * PathResponse, queues it with downloadManager and bookDao, and offers a dialog that jumps to the
 * bookshelf. The host must forward onActivityResult here for that second half to run.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ToastUtil;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.manager.BookDownloadHelper;
import com.elnoren.mobile.ElnoRenMobileModule;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.elnoren.pathserver.PathHandler;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.AppConfig;
import com.elnoren.util.BookFileLocator;
import com.gartetor.scholarship.UserInfoManager;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * WebApp打开书本处理类
 */
public abstract class WebAppBookHandler extends BaseJsBridge {

    /**
     * Request code that onActivityResult matches to recognise results from the reader launch.
     */
    public static final int REQUEST_READ_BOOK = 4;


    /**
     * Same value as the -1 that openBook returns on a parse failure, so callers cannot tell that
     * case from a missing ssid.
     */
    public static final int RESULT_ERROR = -1;

    /**
     * Values compared against the usestyle query parameter in openBook and the usestyle result
     * extra in onActivityResult.
     */
    public static final int STYLE_VIEW = 1;
    public static final int STYLE_ADD_TO_SHELF = 2;

    /**
     * Field initializers run after the superclass constructor returns, so they can use the
     * activity field inherited from BaseJsBridge.
     */
    public SharedPreferences preferences = ElnoRenMobileModule.getSharedPreferences(activity);
    public String uniqueId = StudyAccountProvider.getInstance().getUniqueId();     // 唯一识别符
    /**
     * Holds the ssid of the most recent request that passed validation; it is set just before the
     * reader is launched.
     */
    protected String currentSsid;
    protected ShelfDao bookDao = new BookShelfDao(activity);
    protected BookDownloadHelper downloadManager = new BookDownloadHelper();

    /**
     * Receives non-OK result codes from onActivityResult as empty messages; its response callback
     * does nothing here.
     */
    protected PathHandler pathHandler;

    protected WebAppBookHandler(Fragment fragment, WebView view) {
        super(fragment, view);
        // The download helper is initialised with the activity before any book can be queued
        // through addBookToShelf.
        downloadManager.init(getActivity());
        pathHandler = new PathHandler() {
            @Override
            protected void onPathResponse(String msg, PathResponse response) {

            }

        }.attachActivity(getActivity());
    }

    protected String encodeCoverUrl(String coverurl) {
        int index = coverurl.lastIndexOf("coverurl=");
        if (index == -1) {
            return coverurl;
        }
        // The offset 9 is the length of "coverurl=", so head ends just after the '='.
        String head = coverurl.substring(0, index + 9);
        String end = coverurl.substring(index + 9, coverurl.length());
        StringBuffer sb = new StringBuffer(head);
        String encoded = null;
        try {
            encoded = URLEncoder.encode(end, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sb.append(encoded).toString();
    }

    /**
     * Returns the usestyle parsed from the protocol, or -1 when it is absent. The return value
     * lets the caller tell view requests from add requests. The reader is launched even when
     * usestyle is absent.
     */
    public int openBook(String protocal, int userstyle, int pageno) {
        List<NameValuePair> params = null;
        try {
            // Query values are decoded as gbk; a malformed URI throws and ends the call with -1.
            params = URLEncodedUtils.parse(new URI(protocal), "gbk");
        } catch (Exception e) {
            return -1;
        }
        int useStyle = -1;
        String ssid = null;
        // If a parameter repeats, the last occurrence wins.
        for (NameValuePair nameValuePair : params) {
            if (nameValuePair.getName().equals("ssid")) {
                ssid = nameValuePair.getValue();
            } else if (nameValuePair.getName().equals("usestyle")) {
                useStyle = StringUtils.toInt((Object) nameValuePair.getValue());
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            return RESULT_ERROR;
        }
        // Duplicate detection only applies to add-to-shelf; viewing a book already on the shelf
        // still proceeds.
        if (useStyle == STYLE_ADD_TO_SHELF && bookDao.isExist(ssid)) {
            ToastUtil.showText(getActivity(), "这本书已经存在!");
            return RESULT_ERROR;
        }
        this.currentSsid = ssid;
        try {
            Log.v("dev", "--------" + protocal);
            Intent intent = new Intent();
            // NO_HISTORY keeps the launched activity out of the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            intent.putExtra("bookProtocal", protocal);
            intent.putExtra("readerAction", AppConfig.ACTION_READER);
            String userName = UserInfoManager.getInstance().getUserName();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", userstyle);
            intent.putExtra("page_no", pageno);
            intent.putExtra("extra_user_name", userName);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/app_cloud");
            getActivity().startActivityForResult(intent, REQUEST_READ_BOOK);
        } catch (ActivityNotFoundException e) {
        }
        // Returned even when no activity could handle the intent.
        return useStyle;
    }

    /**
     * Same validation and launch as openBook. It also adds the courseChapterBook flag and a
     * startPage extra for the reader.
     */
    public int openCourseChapterBook(String protocal, int userstyle, int pageno, int startPage) {
        List<NameValuePair> params = null;
        try {
            params = URLEncodedUtils.parse(new URI(protocal), "gbk");
        } catch (Exception e) {
            return -1;
        }
        int useStyle = -1;
        String ssid = null;
        for (NameValuePair nameValuePair : params) {
            if (nameValuePair.getName().equals("ssid")) {
                ssid = nameValuePair.getValue();
            } else if (nameValuePair.getName().equals("usestyle")) {
                useStyle = StringUtils.toInt((Object) nameValuePair.getValue());
            }
        }
        if (TextUtils.isEmpty(ssid)) {
            return RESULT_ERROR;
        }
        if (useStyle == STYLE_ADD_TO_SHELF && bookDao.isExist(ssid)) {
            ToastUtil.showText(getActivity(), "这本书已经存在!");
            return RESULT_ERROR;
        }
        this.currentSsid = ssid;
        try {
            Log.v("dev", "--------" + protocal);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            intent.putExtra("bookProtocal", protocal);
            intent.putExtra("readerAction", AppConfig.ACTION_READER);
            String userName = UserInfoManager.getInstance().getUserName();
            intent.putExtra("userName", userName);
            intent.putExtra("uniqueId", uniqueId);
            intent.putExtra("page_type", userstyle);
            intent.putExtra("page_no", pageno);
            intent.putExtra("courseChapterBook", true);
            intent.putExtra("startPage", startPage);
            intent.putExtra("extra_user_name", userName);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/app_cloud");
            getActivity().startActivityForResult(intent, REQUEST_READ_BOOK);
        } catch (ActivityNotFoundException e) {
        }
        return useStyle;
    }

    /**
     * Returns true only when the book was queued and its cover download started. A null pdzUrl, an
     * empty ssid or an IOException yields false.
     */
    protected boolean addBookToShelf(PathResponse pathResponse, String bookProtocal) {
        Book book = new Book();
        book.title = pathResponse.getBookName();
        book.author = pathResponse.getAuthor();
        book.ssid = pathResponse.getSSId();
        book.publisher = pathResponse.getPublisher();
        book.publishdate = pathResponse.getPublishDate();
        book.pageNum = pathResponse.getPages();
        book.cover = NetworkUtils.getUrlParam(bookProtocal, "coverurl");
        book.bookProtocol = bookProtocal;
        // Media type "book/epubpdg" maps to bookType 5; any other value, including null, maps to
        // 0.
        if (pathResponse.getMediaType() != null && pathResponse.getMediaType().equals("book/epubpdg")) {
            book.bookType = 5;
        } else {
            book.bookType = 0;
        }
        String pdzUrl = pathResponse.getPdzUrl();
        // Checked before the ssid so nothing is queued without a download URL.
        if (pdzUrl == null) {
            return false;
        }
        if (!TextUtils.isEmpty(book.ssid)) {
            try {
                // encode only the file name part of the url
                int index = pdzUrl.lastIndexOf('/');
                if (index > -1) {
                    pdzUrl = pdzUrl.substring(0, index + 1) + URLEncoder.encode(pdzUrl.substring(index + 1), "utf-8");
                }
                book.pdzUrl = pdzUrl;
                // Category comes from shared preferences and is null when never saved.
                book.classify = preferences.getString("classify", null);
                downloadManager.addBook(book, bookDao, null);
                // The cover is fetched into the location that BookFileLocator derives from the
                // book just built.
                downloadManager.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, BookFileLocator.getBookFile(book).getAbsolutePath());
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * The negative button leads to the bookshelf and the positive one only dismisses. The dialog
     * is registered with DialogManager after being shown.
     */
    protected void showGoToBookshelfDialog(int hintRes) {
        Activity context = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(hintRes).
                setNegativeButton(R.string.goto_bookshelf, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        openBookshelf();
                    }
                }).setPositiveButton(R.string.i_know, null).create();
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }

    protected void showUnsupportedResourceDialog() {
        Activity context = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("暂不支持的资源类型!").
                setPositiveButton(R.string.i_know, null).create();
        dialog.show();
        DialogManager.getInstance().addDialog(dialog);
    }

    protected void openBookshelf() {
        Intent intent = new Intent(AppConfig.ACTION_BOOKSHELF);
        // CLEAR_TOP removes activities above an existing bookshelf instance in the task instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_READ_BOOK) {
            // Any non-OK code, including cancel, is forwarded as the message's what value, and
            // data is not read on this path.
            if (resultCode != Activity.RESULT_OK) {
                pathHandler.sendEmptyMessage(resultCode);
            } else if (resultCode == Activity.RESULT_OK) {
                int usestyle = data.getIntExtra("usestyle", -1);
                PathResponse pathResponse = (PathResponse) data.getSerializableExtra("response");
                String bookProtocal = data.getStringExtra("bookProtocal");
                // A view result needs no follow-up here; only add-to-shelf results touch the
                // shelf.
                if (usestyle == STYLE_VIEW) {
                } else if (usestyle == STYLE_ADD_TO_SHELF) {
                    // The confirmation dialog appears only when the book was actually queued.
                    if (addBookToShelf(pathResponse, bookProtocal)) {
                        showGoToBookshelfDialog(R.string.already_add_to_bookshelf);
                    }
                }
            }
        }
    }

}
