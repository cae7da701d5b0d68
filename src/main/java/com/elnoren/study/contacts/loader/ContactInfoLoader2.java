/*
 * Fetches contact persons by uid from the server in batches, stores them through
 * ContactPersonInfoDao and reports them to a callback. One shared instance keeps a pending list of
 * uids with a per-uid attempt count. loadPersons queues the given uids, picks those that are
 * neither in flight nor out of attempts, and sends them in groups of up to 1000. Each batch reply
 * removes the returned uids from pending; when the last batch of a call returns, all persons
 * gathered are saved on the executor and passed to the callback. loadPerson checks the local store
 * first and queues a fetch only when the uid is absent there.
 */
package com.elnoren.study.contacts.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.LoadMsgListTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 从服务器批量加载联系人信息并保存到本地数据库
 */
public class ContactInfoLoader2 extends ContextHolder {
    /**
     * A uid tried this many times is skipped until more than EXPIRE_MS has passed since its last
     * attempt.
     */
    private static final int MAX_ATTEMPTS = 2; //两次机会,之后不管
    private static final int EXPIRE_MS = 60 * 1000; //将信息更新重置为0次的间隔
    private static ContactInfoLoader2 instance;
    /**
     * Shared by every batch request and every save task.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    private ContactPersonInfoDao personDao;
    /**
     * Uids still to be fetched. An entry leaves only when the server returns that uid, so a uid
     * that never comes back stays here with a rising count.
     */
    private List<ContactSyncItem> pending = new ArrayList<>();

    protected ContactInfoLoader2(Context context) {
        super(context);
        personDao = ContactPersonInfoDao.getInstance(context);
    }

    /**
     * Builds the instance from the application context, so it holds that context rather than the
     * caller's.
     */
    public static ContactInfoLoader2 getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoLoader2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 异步加载
     */
    public void loadPersons(Collection<String> uidcList, TaskCallback callback) {
        // When nothing is eligible, including empty or all-blank input, the callback gets null at
        // once and no request is made.
        List<ContactSyncItem> pendingList = takePending(uidcList);
        if (pendingList.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        // One state is shared by all batches of this call, so the save and the callback happen
        // once, after the last batch returns.
        BatchState state = new BatchState();
        List<ContactSyncItem> temp = new ArrayList<>();
        int maxCount = 1000;
        // For 2500 eligible uids this sends batches of 1000, 1000 and 500, and state.requested
        // ends at 3.
        for (ContactSyncItem item : pendingList) {
            temp.add(item);
            if (temp.size() == maxCount) {
                fetchBatch(temp, callback, state);
                temp = new ArrayList<>();
            }
        }
        // Sends the remainder that did not fill a whole batch.
        if (!temp.isEmpty()) {
            fetchBatch(temp, callback, state);
        }
    }

    /**
     * Requests one batch and counts it as requested before its task starts, so completions can be
     * matched against the total.
     */
    public void fetchBatch(List<ContactSyncItem> temp, TaskCallback callback, BatchState state) {
        state.requested++;
        StringBuilder uidUrlSpBuider = new StringBuilder();
        for (ContactSyncItem item : temp) {
            uidUrlSpBuider.append(item.getUid());
            uidUrlSpBuider.append(",");
        }
        // The uid parameter joins the uids with commas and keeps a trailing comma; for uids a and
        // b it is "a,b,".
        String uidStr = uidUrlSpBuider.toString();
        String url = ApiUrls.getUser4CUrl();
        ArrayList params = ApiUrls.toNameValuePairs(new String[]{"uid"}, new Object[]{uidStr});
        new LoadMsgListTask<ContactPersonInfo>(context, url, params, ContactPersonInfo.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                state.completed++;
                TMsgList<ContactPersonInfo> tMsgList = (TMsgList<ContactPersonInfo>) result;
                // Only a result code of 1 adds persons. A null or other result still counts as
                // completed, so the call can finish with whatever the other batches returned.
                if (tMsgList != null && tMsgList.getResult() == 1) {
                    List<ContactPersonInfo> arrayList = tMsgList.getMsg();
                    if (arrayList != null && !arrayList.isEmpty()) {
                        //清空pending
                        for (ContactPersonInfo contact : arrayList) {
                            // Each returned person gets cata 8 before it is saved.
                            contact.setCata(8);
                            // Removes the first pending entry with the same uid and stops, since
                            // addPending keeps one entry per uid.
                            for (int i = 0; i < pending.size(); i++) {
                                ContactSyncItem item = pending.get(i);
                                if (TextUtils.equals(contact.getUid(), item.getUid())) {
                                    pending.remove(i);
                                    break;
                                }
                            }
                        }
                        state.persons.addAll(arrayList);
                    }
                }
                // Fires when the last batch completes, with the persons from every successful
                // batch of this call.
                if (state.completed == state.requested) {
                    saveAndNotify(state.persons, callback);
                }
                //设置是否正在下载为false
                for (ContactSyncItem item : temp) {
                    item.setLoading(false);
                    item.setCount(item.getCount() + 1);
                    item.setTime(System.currentTimeMillis());
                }
            }
        }).executeOnExecutor(executor);
    }

    /**
     * 拿到还没有被加载过的联系人
     * 返回的是暂时没有加载过的数据
     */
    private List<ContactSyncItem> takePending(Collection<String> uidcList) {
        addPending(uidcList);
        List<ContactSyncItem> newList = new ArrayList<>();
        long curTime = System.currentTimeMillis();
        // Resets the attempt count once the last attempt is over a minute old. An item tried
        // twice, last at time t, is skipped until now - t exceeds 60000 ms, and then it is
        // eligible again.
        for (int i = 0; i < pending.size(); i++) {
            ContactSyncItem item = pending.get(i);
            long itemTime = item.getTime();
            if (curTime - itemTime > EXPIRE_MS) {
                item.setCount(0);
            }
            if (item.isLoading() || item.getCount() >= MAX_ATTEMPTS) {
                continue;
            }
            newList.add(item);
            // Marked as in flight here so that an overlapping call does not fetch the same uid;
            // the batch reply clears the mark.
            item.setLoading(true);
        }
        return newList;
    }

    private void addPending(Collection<String> uidList) {
        for (String uid : uidList) {
            // Blank uids are never queued.
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            boolean existed = false;
            // This linear scan keeps one entry per uid; a uid already queued keeps its count, time
            // and loading state.
            for (int i = 0; i < pending.size(); i++) {
                ContactSyncItem item = pending.get(i);
                if (TextUtils.equals(uid, item.getUid())) {
                    existed = true;
                    break;
                }
            }
            if (!existed) {
                ContactSyncItem item = new ContactSyncItem();
                item.setUid(uid);
                pending.add(item);
            }
        }
    }

    /**
     * A null or empty list gives the callback null without touching the database.
     */
    private void saveAndNotify(final List<ContactPersonInfo> persons, final TaskCallback callback) {
        if (persons == null || persons.isEmpty()) {
            if (callback != null) {
                callback.onPostExecute(null);
            }
            return;
        }
        // Writes to the database on the shared executor, then calls back with the same list from
        // onPostExecute.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                //保存
                personDao.insertOrUpdatePersons(persons);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (callback != null) {
                    callback.onPostExecute(persons);
                }
            }
        }.executeOnExecutor(executor);
    }

    public void loadPerson(final String uid, final ContactInfoCallback callback) {
        //1 首先在本地加载,如果存在则回调出去
        ContactPersonInfo info = personDao.getPersonByUid(uid);
        // A local hit is reported synchronously, before this method returns, and no network
        // request is made.
        if (info != null) {
            callback.onLoaded(info);
            return;
        }
        //2 异步加载
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        // If this uid is already in flight or out of attempts, loadPersons can report null, and
        // this callback then returns without calling onLoaded.
        loadPersons(uids, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                List contactPersonInfos = (List) result;
                // When this uid does not come back, the callback is not invoked at all.
                if (contactPersonInfos == null || contactPersonInfos.isEmpty()) {
                    return;
                }
                // The list can hold other persons, because loadPersons also sends every other
                // eligible pending uid; only the person whose uid matches is reported.
                for (Object o : contactPersonInfos) {
                    ContactPersonInfo person = (ContactPersonInfo) o;
                    if (TextUtils.equals(uid, person.getUid())) {
                        callback.onLoaded(person);
                        return;
                    }
                }
            }
        });
    }

    /**
     * Receives one person, either found locally or fetched.
     */
    public interface ContactInfoCallback {
        void onLoaded(ContactPersonInfo person);
    }

    /**
     * Per-uid fetch bookkeeping, kept in pending.
     */
    private class ContactSyncItem {
        private String uid; //用户id
        private int count;  //更新次数
        private boolean loading; //是否正在下载
        private long time; //上次下载的时间

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }

    /**
     * Per-call counters and results shared by that call's batches.
     */
    private class BatchState {
        private int requested = 0;
        private int completed = 0;
        private List<ContactPersonInfo> persons = new ArrayList<>();
    }
}
