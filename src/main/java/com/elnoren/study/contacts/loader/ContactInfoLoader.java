/*
 * Keeps a process-wide cache of follow-state items and answers follow-state lookups by puid or
 * uid. A cache miss returns 0 and queues the id. A main-thread handler drains the queue one second
 * after the last miss, and explicit check calls gather ids from contacts, group members or reward
 * users. requestAttention drops ids that are already cached and posts at most 100 of the rest. The
 * result is parsed on a background task, appended to the cache on the main thread, and the whole
 * cache is handed to the callback. The update methods change cached items in place and publish an
 * AttentionItemEvent for each changed item.
 */
package com.elnoren.study.contacts.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.bean.AttactionBase;
import com.elnoren.mobile.group.bean.AttactionItem;
import com.elnoren.mobile.group.bean.RewardListUserBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.event.AttentionItemEvent;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;

public class ContactInfoLoader extends ContextHolder {

    /**
     * One executor for every AttentionFetchTask of every instance, created once in the static
     * block.
     */
    private static Executor executor;
    /**
     * Size above which appendCache trims the cache before adding; a trim keeps the newest 1500
     * items.
     */
    private static final int MAX_CACHED_ITEMS = 2000;

    /**
     * Upper bound on ids per request, and on how many queued ids one flush sends.
     */
    private static final int MAX_BATCH_SIZE = 100;

    /**
     * Ids that missed the cache in getStateByPuid or getStateByUid, without duplicates, waiting
     * for flushPending. addPending fills it and flushPending empties it.
     */
    private List<ContactPersonInfo> pendingContacts ;
    private static final int MSG_REFRESH = 1;
    /**
     * The callback last given to requestAttention. flushPending reuses it, so lookups queued by
     * cache misses report to whichever caller requested last.
     */
    private TaskCallback callback;
    /**
     * Static, so every instance shares it; items are appended in arrival order, oldest first,
     * which the trim in appendCache relies on.
     */
    private static List<AttactionItem> cachedItems ;
    private static ContactInfoLoader instance;
    /**
     * Bound to the main looper, so flushPending and the pending list it reads run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REFRESH){
                flushPending();
            }
        }
    };



    static {
        cachedItems = new ArrayList<>();
        executor = ExecutorFactory.newExecutor();
    }
    public ContactInfoLoader(Context context) {
        super(context);
        pendingContacts = new ArrayList<>();
    }

    /**
     * Built from the application context on first call; later calls return the same instance
     * whatever context they pass.
     */
    public static ContactInfoLoader getInstance(Context context){
        if (instance == null){
            instance = new ContactInfoLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Linear scan of the shared cache for the first item with this puid. On a miss the caller
     * reads 0 now and gets the real state later, through the callback, after the queued lookup
     * returns.
     */
    public int getStateByPuid(String puid){
        if (TextUtils.isEmpty(puid)){
            return 0;
        }
        for (int i = 0;i < cachedItems.size(); i++){
            AttactionItem item = cachedItems.get(i);
            if (TextUtils.equals(puid,item.getPuid())){
                return item.getState();
            }
        }
        addPending(puid,null);
        return 0;
    }


    /**
     * Same as getStateByPuid but matches on uid, and a miss queues an entry holding only the uid.
     */
    public int getStateByUid(String uid){
        if (TextUtils.isEmpty(uid)){
            return 0;
        }
        for (int i = 0;i < cachedItems.size(); i++){
            AttactionItem item = cachedItems.get(i);
            if (TextUtils.equals(uid,item.getUid())){
                return item.getState();
            }
        }
        addPending(null,uid);
        return 0;
    }

    /**
     * 1 when the person of uid follows the user, else 0; like getStateByUid, a person not cached yet
     * reads 0 and is queued for a lookup.
     */
    public int getFollowMeState(String uid) {
        return (getStateByUid(uid) & AttactionItem.STATE_FOLLOWER) != 0 ? 1 : 0;
    }

    /**
     * Skips ids already queued. Each new id cancels and re-arms the one-second flush, so a burst
     * of misses goes out together. Example: misses at 0 ms, 400 ms and 900 ms lead to one flush
     * near 1900 ms.
     */
    private void addPending(String puid,String uid){
        ContactPersonInfo personInfo = new ContactPersonInfo();
        personInfo.setPuid(puid);
        personInfo.setUid(uid);
        for (ContactPersonInfo contact : pendingContacts) {
            if (isSameContact(personInfo, contact)) {
                return;
            }
        }
        pendingContacts.add(personInfo);
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH,1000);
    }

    /**
     * Compares by puid when the new entry has one, otherwise by uid.
     */
    private boolean isSameContact(ContactPersonInfo person,ContactPersonInfo item){
        if (!TextUtils.isEmpty(person.getPuid())) {
            return  person.getPuid().equals(item.getPuid());
        }else {
            return person.getUid().equals(item.getUid());
        }
    }

    /**
     * Null persons are skipped. A person with a puid is sent only by puid, one with only a uid is
     * sent by uid, and one with neither is dropped.
     */
    public void checkAttention(List<ContactPersonInfo> persons,TaskCallback callback){
        if (persons == null) {
            return;
        }
        //分类
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            if (person == null){
                continue;
            }
            if (!TextUtils.isEmpty(person.getPuid())){
                puids.add(person.getPuid());
            }else if (!TextUtils.isEmpty(person.getUid())){
                uids.add(person.getUid());
            }
        }
        requestAttention(puids, uids, callback);
    }

    /**
     * Same split as checkAttention, applied to group members.
     */
    public void checkGroupAttention(List<GroupMember> groupMembers,TaskCallback callback) {
        if (groupMembers == null) {
            return;
        }
        //分类
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (GroupMember member : groupMembers) {
            if (!TextUtils.isEmpty(member.getPuid())){
                puids.add(member.getPuid());
            }else if (!TextUtils.isEmpty(member.getUid())){
                uids.add(member.getUid());
            }
        }
        requestAttention(puids, uids, callback);
    }

    /**
     * Same split for reward users. The uid is turned into a string by concatenation, so the
     * emptiness test and the value sent both use that string form.
     */
    public void checkRewardUsers(List<RewardListUserBean> users,TaskCallback callback){
        if (users == null) {
            return;
        }
        //分类
        List<String> puids = new ArrayList<>();
        List<String> uids = new ArrayList<>();
        for (RewardListUserBean user : users) {
            if (!TextUtils.isEmpty(user.getPuid())){
                puids.add(user.getPuid());
            }else if (!TextUtils.isEmpty(user.getUid()+"")){
                uids.add(user.getUid()+"");
            }
        }

        requestAttention(puids, uids, callback);
    }

    /**
     * Copies the queue and then clears it, so misses during the request start a new batch. Only
     * the newest 100 are sent. Example: 130 queued means entries 30 through 129 go out, and the
     * oldest 30 are not queued again.
     */
    public void flushPending(){
        List<ContactPersonInfo> persons = new ArrayList<>(pendingContacts);
        if (persons.isEmpty()){
            return;
        }
        pendingContacts.clear();
        if (persons.size() > MAX_BATCH_SIZE){
            persons = persons.subList(persons.size()-MAX_BATCH_SIZE,persons.size());
        }
        checkAttention(persons,callback);

    }

    /**
     * Each id counts toward the 100 limit whether or not it is cached. Ids are checked against a
     * copy of the cache, and a matched item is removed from that copy, so each cached item
     * satisfies at most one requested id. Example: puids ["a","a"] with "a" cached means the
     * second "a" is still sent.
     */
    public void requestAttention(List<String> puids, List<String> uids, TaskCallback callback){
        if (puids == null && uids == null){
            return;
        }
        // Stored before any early return below, so flushPending uses this callback even when
        // nothing is requested.
        this.callback = callback;
        int count = 0;
        List<AttactionItem> localItems = new ArrayList<>(cachedItems);
        StringBuilder puidString = new StringBuilder();
        if (puids != null){
            for (String puid : puids) {
                if (count >= MAX_BATCH_SIZE){
                    break;
                }
                int index = -1;
                boolean found = false;
                for (int i = 0;i < localItems.size();i++){
                    if (TextUtils.equals(puid,localItems.get(i).getPuid())){
                        found = true;
                        index = i;
                        break;
                    }
                }
                if (index != -1){
                    localItems.remove(index);
                }
                if (!found){
                    puidString.append(puid).append(",");
                }
                count++;
            }
        }

        StringBuilder uidString = new StringBuilder();
        if (uids != null){
            for (String uid : uids) {
                if (count >= MAX_BATCH_SIZE){
                    break;
                }
                int index = -1;
                boolean found = false;
                for (int i = 0;i < localItems.size();i++){
                    if (TextUtils.equals(uid,localItems.get(i).getUid())){
                        found = true;
                        index = i;
                        break;
                    }
                }
                if (index != -1){
                    localItems.remove(index);
                }
                if (!found){
                    uidString.append(uid).append(",");
                }
                count++;
            }
        }
        // Every id was already cached, so no request is made and the callback is not called.
        if (puidString.length() == 0 && uidString.length() == 0){
            return;
        }
        // The endpoint is keyed by the current account's uid; ids go as comma-separated lists with
        // a trailing comma.
        String url = ApiUrls.buildFollowStatusUrl(AccountManager.getInstance().getCurrentAccount().getUid());
        List<NameValuePair> valuePairs = new ArrayList<>();
        if (puidString.length() > 0){
            valuePairs.add(new BasicNameValuePair("puids",puidString.toString()));
        }
        if (uidString.length() > 0){
            valuePairs.add(new BasicNameValuePair("uids",uidString.toString()));
        }
        // The url is the task's only argument; fetchAttention needs exactly one.
        new AttentionFetchTask(valuePairs,callback).executeOnExecutor(executor,url);
    }


    /**
     * Holds its own callback, separate from the loader's field, so this request reports to the
     * caller that started it.
     */
    private class AttentionFetchTask extends AsyncTask<String, Object, AttactionBase> {
        private List<NameValuePair> params;
        private TaskCallback callback;
        public AttentionFetchTask(List<NameValuePair> params, TaskCallback callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        protected AttactionBase doInBackground(String... strings) {
            return fetchAttention(strings);
        }

        /**
         * Starts with a failure result (result 0, empty data) and returns it on an empty url, an
         * empty body, a null parse, a wrong argument count or any exception. Only a parsed
         * response is returned in its place.
         */
        protected AttactionBase fetchAttention(String[] params){
            AttactionBase result = new AttactionBase();
            result.setResult(0);
            result.setErrorMsg("访问网络出错！！");
            result.setData(new ArrayList<AttactionItem>());
            try {
                if (params.length == 1){
                    String url = params[0];
                    if (url.isEmpty()){
                        result.setErrorMsg("url为空");
                        return result;
                    }
                    String json = NetworkUtils.post(url,this.params);
                    if (StringUtils.isEmpty(json)){
                        result.setErrorMsg("服务端返回结果为空!!");
                        return result;
                    }
                    AttactionBase attactionBase = GsonProvider.get().fromJson(json, AttactionBase.class);
                    if (attactionBase != null){
                        List<AttactionItem> items = attactionBase.getData();
                        if (items == null || items.isEmpty()){
                            attactionBase.setData(new ArrayList<AttactionItem>());
                        }else {
                            // Each item's derived state is recomputed before the items reach the
                            // cache.
                            attactionBase.setData(refreshItemStates(items));
                        }
                        return attactionBase;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(AttactionBase result) {
            handleResult(result);
        }

        /**
         * Runs on the main thread. Only result 1 changes the cache and calls the callback, so a
         * failed request calls nothing. The callback gets the entire shared cache, not just this
         * batch.
         */
        protected void handleResult(AttactionBase result){
            super.onPostExecute(result);
            if (result.getResult() == 1){
                List<AttactionItem> items = result.getData();
                appendCache(items);//更新缓存
                if (callback != null){
                    callback.onPostExecute(cachedItems);
                }
            }
        }
    }
    /**
     * Locks this instance. With more than 2000 items it keeps the newest 1500 before adding.
     * Example: 2100 items keeps subList(600, 2100). The new items are added without checking for
     * ids already present.
     */
    private synchronized void appendCache(List<AttactionItem> items){
        if (cachedItems.size() > MAX_CACHED_ITEMS){
            cachedItems = new ArrayList<>(cachedItems.subList(cachedItems.size() - MAX_CACHED_ITEMS + 500,cachedItems.size()));
        }
        cachedItems.addAll(items);
    }

    private List refreshItemStates(List<AttactionItem> items){
        if (items != null && !items.isEmpty()){
            for (AttactionItem item : items) {
                item.updateUserAttactState();
            }
        }
        return items;
    }

    public void clearCache(){
        cachedItems.clear();
    }

    public void release() {

    }

    // The names the friend-list screens use: load the listed persons' follow states (checkAttention)
    // and stop (release).
    public void loadInfo(List<ContactPersonInfo> persons, TaskCallback callback) {
        checkAttention(persons, callback);
    }

    public void loadInfos(List<ContactPersonInfo> persons, TaskCallback callback) {
        checkAttention(persons, callback);
    }

    public void loadContactInfo(List<GroupMember> members, TaskCallback callback) {
        checkGroupAttention(members, callback);
    }

    public void bindFlowerData(List<ContactPersonInfo> persons, TaskCallback callback) {
        checkAttention(persons, callback);
    }

    public void cancel() {
        release();
    }


    /**
     * A non-empty puid takes precedence and the uid is then ignored. Every cached item with the id
     * is updated and posts its own event; an id that is not cached changes nothing.
     */
    public void updateFollowState(String uid, String puid, boolean isOnFollow) {
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem item : cachedItems) {
                if (TextUtils.equals(item.getPuid(),puid)){
                    applyFollow(item, isOnFollow);
                }
            }
        }else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem item : cachedItems) {
                if (TextUtils.equals(item.getUid(),uid)){
                    applyFollow(item, isOnFollow);
                }
            }
        }
    }

    /**
     * Sets whether the user follows this person, recomputes the item's combined state, and
     * publishes the item so listeners can redraw.
     */
    private void applyFollow(AttactionItem item,boolean isOnFollow){
        item.setFollowedByMe(isOnFollow);
        item.updateUserAttactState();
        EventBus.getDefault().post(new AttentionItemEvent(item));
    }

    /**
     * Same lookup rules as updateFollowState, but sets both directions of the relationship.
     */
    public void updateFollowAndFollower(String uid, String puid, boolean isOnFollow, boolean isOnFollower) {
        if (!TextUtils.isEmpty(puid)) {
            for (AttactionItem item : cachedItems) {
                if (TextUtils.equals(item.getPuid(),puid)){
                    applyFollowAndFollower(item, isOnFollow, isOnFollower);
                }
            }
        }else if (!TextUtils.isEmpty(uid)) {
            for (AttactionItem item : cachedItems) {
                if (TextUtils.equals(item.getUid(),uid)){
                    applyFollowAndFollower(item, isOnFollow, isOnFollower);
                }
            }
        }
    }

    /**
     * Sets both flags before recomputing, so the state read by getStateByUid and the posted event
     * reflect both changes.
     */
    private void applyFollowAndFollower(AttactionItem item,boolean isOnFollow,boolean isOnFollower){
        item.setFollowedByMe(isOnFollow);
        item.setMyFollower(isOnFollower);
        item.updateUserAttactState();
        EventBus.getDefault().post(new AttentionItemEvent(item));
    }
}
