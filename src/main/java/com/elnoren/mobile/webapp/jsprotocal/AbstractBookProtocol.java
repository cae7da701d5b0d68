/*
 * Lets a web page open online books or add them to the local bookshelf. The constructor sets up
 * shared helpers: a main-thread handler, preferences, the shelf store, the account's unique id, a
 * book downloader and a path handler attached to the activity. openBook and openCourseBook read
 * the protocol URI's query, check it, and launch PathRequestActivity for a result.
 * onActivityResult receives that result under the same request code. A failed result is passed to
 * pathHandler. A successful shelf request goes through addBookToShelf and then a dialog that
 * offers to open the bookshelf.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.util.ToastUtil;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.dao.ShelfDao;
import com.elnoren.document.Book;
import com.elnoren.download.book.BookDownloadHelper;
import com.elnoren.mobile.ElnoRenMobileModule;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.elnoren.pathserver.PathHandler;
import com.elnoren.pathserver.PathRequestActivity;
import com.elnoren.pathserver.PathResponse;
import com.elnoren.util.BookFileLocator;
import com.elnoren.util.ReaderActions;
import com.gartetor.scholarship.UserSession;
import com.gartetor.ui.WebClient;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * 在线阅读协议处理
 *
 */
public abstract class AbstractBookProtocol extends BaseJsProtocol {
    /**
     * Values of the protocol's usestyle parameter. 1 only opens the book; 2 also adds it to the
     * shelf once the path request returns.
     */
    public static final int STYLE_READ = 1;
    public static final int STYLE_SHELF = 2;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread whatever thread posts
     * it.
     */
    protected Handler uiHandler;
    protected long startTime;

    protected BookDownloadHelper downloader;
    protected ShelfDao shelfDao;
    /**
     * Read by addBookToShelf for the "classify" value given to each shelved book.
     */
    public SharedPreferences preferences;

    /**
     * Returned by the open methods when the protocol cannot be parsed, has no ssid, or names a
     * book already on the shelf.
     */
    public static final int RESULT_FAILED = -1;

    /**
     * Used both to launch PathRequestActivity and to recognise its result in onActivityResult, so
     * the two must stay equal.
     */
    public static final int REQUEST_CODE_PATH_SERVER = 7940;

    protected PathHandler pathHandler;

    /**
     * Taken once at construction, so an account change after that is not seen by this instance.
     */
    public String uniqueId;

    protected AbstractBookProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);

        uiHandler = new Handler(Looper.getMainLooper());
        startTime = System.currentTimeMillis();

        preferences = ElnoRenMobileModule.getSharedPreferences(getActivity());
        shelfDao = new BookShelfDao(getActivity());
        uniqueId = StudyAccountProvider.getInstance().getUniqueId();
        downloader = new BookDownloadHelper();
        // The downloader needs an activity context before addBookToShelf can add books or fetch
        // covers.
        downloader.init(getActivity());

        // The handler ignores every message. It is attached to the activity so that
        // onActivityResult has a target for failed result codes.
        pathHandler = new PathHandler() {
            @Override
            protected void onPathMessage(String message, PathResponse response) {
            }
        }.attach(getActivity());

    }

    /**
     * 修改封面url地址，对封面地址进行编码
     */
    protected String fixCoverUrl(String protocal) {
        // The cover URL is taken as everything after the last "coverurl=" up to the end of the
        // string, so any parameters after it are encoded along with it.
        int startIndex = protocal.lastIndexOf("coverurl=");
        if (startIndex == -1) {
            return protocal;
        }

        int endIndex = protocal.length();

        String prefix = protocal.substring(0, startIndex + 9);
        String coverUrl = protocal.substring(startIndex + 9, endIndex);

        StringBuffer buffer = new StringBuffer(prefix);
        String encodedUrl = null;
        try {
            // URLEncoder escapes reserved characters and turns spaces into '+'. The example cover
            // part becomes "http%3A%2F%2Fh%2Fc+d.jpg".
            encodedUrl = URLEncoder.encode(coverUrl, "gb2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        buffer.append(encodedUrl);
        return buffer.toString();
    }

    public int openBook(String protocal, int pageType, int pageNo) {
        List<NameValuePair> pairs;
        try {
            // new URI throws on a malformed string, and the method then returns RESULT_FAILED.
            // Query values are decoded as GBK.
            pairs = URLEncodedUtils.parse(new URI(protocal), "gbk");
        } catch (Exception e) {
            return RESULT_FAILED;
        }

        String ssid = null;
        int usestyle = -1;
        // A repeated key overwrites the earlier value, so the last ssid or usestyle wins. Without
        // a usestyle parameter the value stays -1.
        for (NameValuePair pair : pairs) {
            if (pair.getName().equals("ssid")) {
                ssid = pair.getValue();
            } else if (pair.getName().equals("usestyle")) {
                String usestyleString = pair.getValue();
                usestyle = StringUtils.toInt((Object) usestyleString);
            }
        }

        if (TextUtils.isEmpty(ssid)) {
            return RESULT_FAILED;
        }

        // Only shelf requests are checked for duplicates. A read request for a book already on the
        // shelf still goes ahead.
        if (usestyle == STYLE_SHELF) {
            boolean hasExist = shelfDao.isExist(ssid);
            if (hasExist) {
                ToastUtil.show(getActivity(), "这本书已经存在!");
                return RESULT_FAILED;
            }
        }

        String userId;
        try {
            Log.v("BookProtocol", "--------" + protocal);

            Intent intent = new Intent();
            // NO_HISTORY drops PathRequestActivity from the back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            // The protocol goes with the request, and onActivityResult reads it back from the
            // result intent's "bookProtocal" extra.
            intent.putExtra("bookProtocal", protocal);
            intent.putExtra("readerAction", ReaderActions.READER_ACTION);

            userId = UserSession.getInstance().getUserName();
            // 指定用户名
            intent.putExtra("userName", userId);
            intent.putExtra("uniqueId", uniqueId);

            intent.putExtra("page_type", pageType);
            intent.putExtra("page_no", pageNo);

            intent.putExtra("extra_user_name", userId);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/sync");

            // The result returns through onActivityResult with REQUEST_CODE_PATH_SERVER. An
            // ActivityNotFoundException is ignored, and usestyle is still returned.
            getActivity().startActivityForResult(intent, REQUEST_CODE_PATH_SERVER);
        } catch (ActivityNotFoundException e) {
        }

        // The caller gets the parsed usestyle. A protocol without usestyle yields -1, the same
        // value as RESULT_FAILED, even though the request was launched.
        return usestyle;
    }
    
    /**
     * Same checks and launch as openBook. The intent also marks the request as a course chapter
     * book and passes startPage.
     */
    public int openCourseBook(String protocal, int pageType, int pageNo,int startPage) {
        List<NameValuePair> pairs;
        try {
            pairs = URLEncodedUtils.parse(new URI(protocal), "gbk");
        } catch (Exception e) {
            return RESULT_FAILED;
        }
        
        String ssid = null;
        int usestyle = -1;
        for (NameValuePair pair : pairs) {
            if (pair.getName().equals("ssid")) {
                ssid = pair.getValue();
            } else if (pair.getName().equals("usestyle")) {
                String usestyleString = pair.getValue();
                usestyle = StringUtils.toInt((Object) usestyleString);
            }
        }
        
        if (TextUtils.isEmpty(ssid)) {
            return RESULT_FAILED;
        }
        
        if (usestyle == STYLE_SHELF) {
            boolean hasExist = shelfDao.isExist(ssid);
            if (hasExist) {
                ToastUtil.show(getActivity(), "这本书已经存在!");
                return RESULT_FAILED;
            }
        }
        
        String userId;
        try {
            Log.v("BookProtocol", "--------" + protocal);
            
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setClass(getActivity(), PathRequestActivity.class);
            intent.putExtra("bookProtocal", protocal);
            intent.putExtra("readerAction", ReaderActions.READER_ACTION);
            
            userId = UserSession.getInstance().getUserName();
            // 指定用户名
            intent.putExtra("userName", userId);
            intent.putExtra("uniqueId", uniqueId);
            
            intent.putExtra("page_type", pageType);
            intent.putExtra("page_no", pageNo);
            intent.putExtra("courseChapterBook", true);
            intent.putExtra("startPage", startPage);
            
            intent.putExtra("extra_user_name", userId);
            intent.putExtra("extra_cloud_svr", "http://cloud.example/sync");
            
            getActivity().startActivityForResult(intent, REQUEST_CODE_PATH_SERVER);
        } catch (ActivityNotFoundException e) {
        }
        
        return usestyle;
    }
    
    /**
     * 加入到在线阅读书架
     *
     * @param response
     * @param bookProtocal
     */
    protected boolean addBookToShelf(PathResponse response, String bookProtocal) {
        // Fills a Book from the path server's response. The cover URL comes from the protocol's
        // "coverurl" parameter and the whole protocol string is kept on the book.
        Book book = new Book();

        book.title = response.getBookName();
        book.author = response.getAuthor();
        book.ssid = response.getSSId();
        book.publisher = response.getPublisher();
        book.publishdate = response.getPublishDate();
        book.pageNum = response.getPages();
        book.cover = NetworkUtils.getUrlParam(bookProtocal, "coverurl");
        book.bookProtocol = bookProtocal;

        // Only the media type "book/epubpdg" maps to book type 5. Any other or missing type gives
        // 0.
        if (response.getMediaType() != null
                && response.getMediaType().equals("book/epubpdg")) {
            book.bookType = 5;
        } else {
            book.bookType = 0;
        }

        String pdzUrl = response.getPdzUrl();
        // Nothing is stored when the response has no pdz URL or the ssid is empty; the method then
        // returns false.
        if (pdzUrl == null) {
        } else {
            if (!TextUtils.isEmpty(book.ssid)) {
                try {
                    int lastIndexOfSlash = pdzUrl.lastIndexOf('/');
                    if (lastIndexOfSlash > -1) {
                        String filename = pdzUrl.substring(lastIndexOfSlash + 1);
                        String encodedfilename = null;
                        encodedfilename = java.net.URLEncoder.encode(filename,
                                "utf-8");
                        pdzUrl = pdzUrl.substring(0, lastIndexOfSlash + 1) + encodedfilename;
                    }

                    book.pdzUrl = pdzUrl;
                    book.classify = preferences.getString("classify", null);
                    // The book goes on the shelf before its cover download starts. The cover is
                    // saved at the path BookFileLocator gives for this book.
                    downloader.addToShelf(book, shelfDao, null);
                    downloader.downloadCover(getActivity(), String.valueOf(book.ssid), book.cover, BookFileLocator.getBookFile(book).getAbsolutePath());
                    return true;
                } catch (java.io.IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * Positive button opens the bookshelf; negative only dismisses. Registering with DialogManager
     * lets it track the open dialog.
     */
    protected void showMessageDialog(int msgid) {
        Activity activity = getActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(msgid);
        dialog.setPositiveButton(R.string.goto_bookshelf,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                });
        dialog.setNegativeButton(R.string.i_know, null);
        dialog.show();
        DialogManager.getInstance().add(dialog);
    }

    protected void showMessageDialog(String msg) {
        Activity activity = getActivity();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.goto_bookshelf,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openBookshelf();
                    }
                });
        dialog.setNegativeButton(R.string.i_know, null);
        dialog.show();
        DialogManager.getInstance().add(dialog);
    }

    protected void showUnsupportedDialog() {
        Activity activity = getActivity();
        AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(
                "暂不支持的资源类型!").setPositiveButton(R.string.i_know, null).create();
        dialog.show();
        DialogManager.getInstance().add(dialog);
    }

    protected void openBookshelf() {
        // CLEAR_TOP brings an existing bookshelf activity to the top and closes the activities
        // above it.
        Intent intent = new Intent(ReaderActions.BOOKSHELF_ACTION);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // path server process
        if (requestCode == REQUEST_CODE_PATH_SERVER) {
            // Any result other than RESULT_OK, such as cancel, is sent to pathHandler as an empty
            // message whose what is the result code.
            if (resultCode != Activity.RESULT_OK) {
                pathHandler.sendEmptyMessage(resultCode);
            } else if (resultCode == Activity.RESULT_OK) {
                int usestyle = data.getIntExtra("usestyle", -1);
                PathResponse response = (PathResponse) data.getSerializableExtra("response");
                String bookProtocal = data.getStringExtra("bookProtocal");
                // A read request needs no more work here. A shelf request stores the book and
                // confirms only when addBookToShelf returns true.
                switch (usestyle) {
                    case STYLE_READ:
                        break;
                    case STYLE_SHELF:
                        if (addBookToShelf(response, bookProtocal)) {
                            showMessageDialog(R.string.already_add_to_bookshelf);
                        }
                        break;
                }
            }
        }
    }

}
