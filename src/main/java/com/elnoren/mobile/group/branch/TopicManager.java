/*
 * Handles topic actions through one shared instance. It launches the topic body screen, toggles
 * praise, top and choice status, loads topics and folders, and reads or writes folder unread
 * records through the DAO. Each network action builds a URL, runs LoaderHelper.load on a new
 * thread, lets DataParser read the status when raw data came back, and posts the outcome through
 * mainHandler. A callback gets onStart on the calling thread before the request and onResult
 * afterwards. Listener sets hear of changes: praise changes via mainHandler, every other notify
 * method synchronously on the caller's thread.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.AppApplication;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderUnreadMessage;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.dao.TopicFolderUnreadDao;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.LoaderHelper;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TopicManager {
    
    public static final String ARGS_KEY = "topicArgsBean";

    /**
     * Created eagerly at class load, so every caller shares the same listener sets and the same
     * pending-praise set.
     */
    private static TopicManager instance = new TopicManager();

    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class, and
     * every posted result runs on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Holds the uuids that have a praise request in flight; it is synchronized because the worker
     * thread removes entries while the calling thread adds and checks them.
     */
    private Set<String> pendingPraises = Collections.synchronizedSet(new HashSet<String>());
    /**
     * These are plain HashSets: adding the same listener twice keeps one entry, and the notify
     * loops skip null entries.
     */
    private Set<TopicChangeListener> topicListeners = new HashSet<TopicChangeListener>();
    private Set<UnreadCountListener> unreadListeners = new HashSet<UnreadCountListener>();

    public static TopicManager getInstance() {
        return instance;
    }

    public void buildTopicIntent(Context context, TopicArgsBean bean) {
        Bundle bund = new Bundle();
        bund.putParcelable(ARGS_KEY, bean);
        Intent it = new Intent(context, TopicBodyActivity.class);
        it.putExtra("args", bund);
    }

    /**
     * The arguments of the topic about to be opened. The callers start TopicBodyActivity
     * themselves with the same fields in its "args" bundle.
     */
    private TopicArgsBean topicArgs;

    /**
     * Keeps only the latest bean, so a second call replaces the first.
     */
    public void saveTopicArgs(Context context, TopicArgsBean bean) {
        topicArgs = bean;
    }

    /**
     * Same as saveTopicArgs.
     */
    public void openTopic(Activity context, TopicArgsBean bean) {
        saveTopicArgs(context, bean);
    }

    /**
     * Passes requestCode 0, so the screen opens with startActivity and no result comes back.
     */
    public void openTopic(Activity context, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderlist, CourseGroupClassItem courseGroupClassInfo) {
        openTopic(context, groupInfo, topic, folderlist, 0, true, courseGroupClassInfo);
    }

    public void openTopic(Activity context, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderlist, int requestCode, boolean is90, CourseGroupClassItem courseGroupClassInfo) {
        startTopicActivity(context, groupInfo, topic, folderlist, requestCode, is90, courseGroupClassInfo, null);
    }

    /**
     * The clazzData extra and the EXTRA_FROM2 marker set to CODE_54 are added only when courseInfo
     * is non-null. Topic, groupInfo, courseGroupClassInfo and folderlist are always put, even when
     * null. A requestCode of 0 starts the activity plainly; any other value starts it for a result
     * delivered to context.
     */
    public void startTopicActivity(Activity context, Group groupInfo, Topic topic, ArrayList<TopicFolder> folderlist, int requestCode, boolean is90, CourseGroupClassItem courseGroupClassInfo, ChatCourseInfo courseInfo) {
        Bundle bundle =new Bundle();
        if (courseInfo != null) {
            bundle.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            bundle.putParcelable("clazzData", courseInfo);
        }
        bundle.putParcelable("topic",topic);
        bundle.putParcelable("groupInfo", groupInfo);
        bundle.putParcelable("courseGroupClassInfo",courseGroupClassInfo);
        bundle.putParcelableArrayList("folderlist",folderlist);
        Intent intent = new Intent(context,TopicBodyActivity.class);
        intent.putExtra("args",bundle);
        if (requestCode == 0) {
            context.startActivity(intent);
        } else {
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * True only when the topic has at least 9 content images, the device is online but not on
     * Wi-Fi, and AppApplication.enabled is still set. For example, 9 images on mobile data gives
     * true, while 8 images, Wi-Fi or no network gives false.
     */
    private boolean isManyPicsTopic(Activity context, Topic topic) {
        if (topic == null) {
            return false;
        }
        List<TopicImage> contentImgs = topic.getContent_imgs();
        return (contentImgs != null && contentImgs.size() >= 9 && !NetworkUtils.isWifiConnected(context) && NetworkUtils.isNetworkConnected(context) && AppApplication.enabled);
    }

    /**
     * Confirming opens the topic with is90 false and no course group class item, then clears
     * AppApplication.enabled so isManyPicsTopic reports false from then on. Cancelling only closes
     * the dialog.
     */
    public void showManyPicsDialog(final Activity context, final Group groupInfo, final Topic topic, final ArrayList<TopicFolder> folderlist, final int requestCode) {
        ConfirmDialog cd = new ConfirmDialog(context);
        cd.setMessage(context.getString(R.string.topic_many_pics_dialog_message));
        cd.setPositiveButton(context.getString(R.string.topic_many_pics_dialog_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openTopic(context, groupInfo, topic, folderlist, requestCode, false, null);
                AppApplication.enabled = false; //弹过就不再弹
            }
        }).setNegativeButton(context.getString(R.string.topic_many_pics_dialog_cancle), null);
        cd.show();
    }

    /**
     * 点赞
     */
    public void praiseTopic(Context context, Topic topic) {
        // uuid and isPraise are captured before the request, so the worker computes the new state
        // from the value seen when the call was made.
        final String uuid = topic.getUuid();
        final int isPraise = topic.getIsPraise();
        // An incomplete account returns silently, and no listener hears anything.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        // A second call for the same topic while its request runs is dropped, so at most one
        // praise request per uuid is in flight.
        if (pendingPraises.contains(uuid)) {
            return;
        }
        pendingPraises.add(uuid);

        // isPraise 0 selects the add URL; any other value selects the cancel URL.
        String url = isPraise == 0 ? ApiUrls.addPraiseUrl(uuid, AccountManager.getInstance().getCurrentAccount().getPuid())
                : ApiUrls.cancelPraiseUrl(uuid, AccountManager.getInstance().getCurrentAccount().getPuid());
        
        // Only the application context is handed to the worker thread, so it holds no reference to
        // the activity.
        final Context appContext = context.getApplicationContext();
        final String requestUrl = url;
        new Thread(new Runnable(){

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                // Status 1 flips the value and anything else keeps it. With isPraise 0, a
                // successful reply notifies 1, while a failed one notifies 0 again.
                int praiseStatus = isPraise;
                if (result.getStatus() == 1) {
                    praiseStatus = (isPraise == 0) ? 1 : 0;
                }
                notifyPraiseChanged(uuid, praiseStatus);
                
                // The uuid is removed only after the notification is posted, so a new call for it
                // is dropped until the outcome is queued.
                pendingPraises.remove(uuid);
            }
            
        }).start();
        
    }

    /**
     * Posting to mainHandler is what lets the worker thread in praiseTopic call this; listeners
     * run on the handler's thread.
     */
    public void notifyPraiseChanged(final String uuid, final int isPraise) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (TopicChangeListener listener : topicListeners) {
                    if (listener != null) {
                        listener.onPraiseChanged(uuid, isPraise);
                    }
                }
            }
        });
    }

    /**
     * When the account is incomplete it returns without calling onStart or onResult, so a callback
     * gets neither in that case. The numeric topic id is turned into a string for the URL.
     */
    public void loadTopic(Context context, final Group group, final Topic topic, final TopicCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        final Context appContext = context.getApplicationContext();
        final String url = ApiUrls.loadTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId(),
                    group.getBbsid(), topic.getUuid(), topic.getId() + "");
        if (callback != null) {
            callback.onStart(topic);
        }
        
        new Thread(new Runnable(){

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                // The Result reaches onResult whatever its status, so the callback decides success
                // by reading it.
                final Result result = loaderHelper.load(appContext, url);
                if (!StringUtils.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(topic, result);
                        }
                    }
                });
            }
            
        }).start();
    }

    /**
     * Runs listeners directly on the caller's thread, unlike notifyPraiseChanged, which goes
     * through mainHandler.
     */
    public void notifyTopicAdded(final Topic topic) {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicAdded(topic);
            }
        }
    }

    public void notifyTopicDeleted(final Topic topic) {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicDeleted(topic);
            }
        }
    }

    /**
     * The current top value picks the request: 0 sets the topic on top, anything else cancels it.
     * This call uses the topic id and the account uid, while setChoiceTopic uses the uuid and
     * puid. The topic object itself is not changed; the callback receives the server Result.
     */
    public void setTopTopic(Context context, final Topic topic, final TopicCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        String url;
        if (topic.getTop() == 0) {
            url = ApiUrls.topSetUrl(topic.getId(),
                    AccountManager.getInstance().getCurrentAccount().getUid());
        } else {
            url = ApiUrls.topCancelUrl(topic.getId(),
                    AccountManager.getInstance().getCurrentAccount().getUid());
        }
        
        final Context appContext = context.getApplicationContext();
        final String requestUrl = url;
        if (callback != null) {
            callback.onStart(topic);
        }
        
        new Thread(new Runnable(){

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(topic, result);
                        }
                    }
                });
            }
            
        }).start();
    }

    public void notifyTopicTopChanged(final Topic topic) {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicTopChanged(topic);
            }
        }
    }

    public void notifyTopicChoiceChanged(final Topic topic) {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicChoiceChanged(topic);
            }
        }
    }

    /**
     * Follows the same flow as setTopTopic, keyed on getChoice: 0 sets the choice flag, any other
     * value cancels it.
     */
    public void setChoiceTopic(Context context, final Topic topic, final TopicCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        String url;
        if (topic.getChoice() == 0) {
            url = ApiUrls.choiceSetUrl(topic.getUuid(),
                    AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            url = ApiUrls.choiceCancelUrl(topic.getUuid(),
                    AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        
        final Context appContext = context.getApplicationContext();
        final String requestUrl = url;
        if (callback != null) {
            callback.onStart(topic);
        }
        
        new Thread(new Runnable(){

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(topic, result);
                        }
                    }
                });
            }
            
        }).start();
    }

    public void notifyTopicUpdated(final Topic topic) {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onTopicUpdated(topic);
            }
        }
    }

    /**
     * Synchronous on the caller's thread; it passes the folder id and count unchanged to every
     * non-null unread listener.
     */
    public  void  notifyUnreadChanged(final String folderId, final int unreadCount) {
        for (UnreadCountListener listener : unreadListeners) {
            if (listener != null) {
                listener.onUnreadCountChanged(folderId, unreadCount);
            }
        }
    }

    /**
     * Follows the same start, background load and posted result sequence as setTopTopic, handing
     * the folder back to both callback methods. The URL comes from ApiUrls.deleteTopicFolderUrl
     * with the folder id as a string and a final argument of 1.
     */
    public void loadTopicFolder(Context context, String puid, final TopicFolder folder,
            final TopicFolderCallback callback) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        String url = ApiUrls.deleteTopicFolderUrl(context, puid, (folder.getId() + ""), 1);
        
        final Context appContext = context.getApplicationContext();
        final String requestUrl = url;
        if (callback != null) {
            callback.onStart(folder);
        }
        
        new Thread(new Runnable(){

            @Override
            public void run() {
                LoaderHelper loaderHelper = new LoaderHelper();
                final Result result = loaderHelper.load(appContext, requestUrl);
                if (!StringUtils.isEmpty(result.getRawData())) {
                    DataParser.parseResultStatus(appContext, result);
                }
                
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(folder, result);
                        }
                    }
                });
            }
            
        }).start();
    }

    /**
     * Returns 0 when the DAO for this puid has no record for the folder, so 0 stands for never
     * recorded.
     */
    public long getFolderLastUpdateTime(Context context, String folderId, String puid) {
        TopicFolderUnreadMessage message = TopicFolderUnreadDao.getInstance(context, puid).findByFolderId(folderId);

        return message == null ? 0 : message.getLastUpdateTime();


    }

    /**
     * The record's uid is the given puid, and the DAO instance is looked up with the same puid.
     */
    public boolean markFolderUnread(Context context, String folderId, String groupId, String puid, long updateTime) {
        // The record is saved with cancelUnreadMsgRemind set to true, and the DAO's save result is
        // returned as is.
        TopicFolderUnreadMessage unread = new TopicFolderUnreadMessage();
        unread.setFolderId(folderId);
        unread.setGroupId(groupId);
        unread.setUid(puid);
        unread.setLastUpdateTime(updateTime);
        unread.setCancelUnreadMsgRemind(true);
        return TopicFolderUnreadDao.getInstance(context, puid).save(unread);
    }

    public void notifyLoadStarted() {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onLoadStarted();
            }
        }
    }

    public void notifyLoadFinished() {
        for (TopicChangeListener listener : topicListeners) {
            if (listener != null) {
                listener.onLoadFinished();
            }
        }
    }

    /**
     * A listener stays registered until removeTopicListener is called, because the shared instance
     * holds it strongly.
     */
    public void addTopicListener(TopicChangeListener listener) {
        topicListeners.add(listener);
    }

    public void removeTopicListener(TopicChangeListener listener) {
        topicListeners.remove(listener);
    }

    public void addUnreadListener(UnreadCountListener listener) {
        unreadListeners.add(listener);
    }

    public void removeUnreadListener(UnreadCountListener listener) {
        unreadListeners.remove(listener);
    }

    /**
     * The manager calls only onStart and onResult, whose default bodies forward to onTopicStart
     * and onTopicFinish, so implementers normally supply just those two.
     */
    public interface TopicCallback {
        void onTopicStart(Topic topic);

        void onTopicFinish(Topic topic, Result result);

        /** The manager's name for onTopicStart. */
        public default void onStart(Topic topic) {
            onTopicStart(topic);
        }

        /** The manager's name for onTopicFinish. */
        public default void onResult(Topic topic, Result result) {
            onTopicFinish(topic, result);
        }
    }

    /**
     * onStart runs on the calling thread before the request; onResult runs on mainHandler's thread
     * after it.
     */
    public interface TopicFolderCallback {
        public void onStart(TopicFolder folder);
        public void onResult(TopicFolder folder, Result result);
    }

    public interface TopicChangeListener {
        public default void onLoadStarted() {
        }

        /** A finished load changed the list's data. */
        public default void onLoadFinished() {
            // An override of onLoadFinished that does not call the default loses this
            // onDataChanged call.
            onDataChanged();
        }

        public default void onDataChanged() {
        }

        public default void onReloadRequested() {
        }

        public void onPraiseChanged(String uuid, int isPraise);
        public void onTopicAdded(Topic topic);
        public void onTopicTopChanged(Topic topic);
        public void onTopicChoiceChanged(Topic topic);
        public void onTopicDeleted(Topic topic);
        public void onTopicUpdated(Topic topic);
    }

    /**
     * Fed only by notifyUnreadChanged, synchronously on whatever thread calls it.
     */
    public interface UnreadCountListener {
        public void onUnreadCountChanged(String folderId, int unreadCount);
    }

}
