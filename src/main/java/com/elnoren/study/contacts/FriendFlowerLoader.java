/*
 * Fetches flower data for a set of user ids in batches of at most 500 and merges it into contact
 * objects. One of setUids, setPuids or setUidsFromContacts first stores the de-duplicated ids and
 * whether they go out as uids or puids. loadFlowers then splits them and sends one ListRequestTask
 * per slice on a static executor shared by all instances. A FlowerBatch collects the pages so the
 * callback fires once with the combined list. The roster methods use the same stored ids to ask
 * the contact directory for department details, and the merge and filter helpers write the answers
 * into existing ContactPersonInfo objects.
 */
package com.elnoren.study.contacts;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

//加载用户的鲜花
public class FriendFlowerLoader {

    /**
     * Ids for the next request, without duplicates and in HashSet order; null or empty makes
     * loadFlowers and loadRoster do nothing.
     */
    private List<String> uids;
    private Context context;
    /**
     * 0 sends the ids as the "uids" parameter and 1 as "puids"; each setter sets it, so set the
     * ids again before a load that needs the other mode.
     */
    private int mode = 0;
    private static Executor executor;

    static {
        // One pool for every loader instance, built from 3, 5, 30 seconds and an unbounded
        // LinkedBlockingQueue.
        executor = ExecutorFactory.newExecutor(3, 5, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * State one loadFlowers call shares across its slices: requests counted, answers received,
     * flowers gathered so far, and the last response that carried data, whose list is swapped for
     * the gathered flowers before delivery.
     */
    private class FlowerBatch {
        private int requestCount;
        private int completedCount;
        private List<FriendFlowerData> flowers;
        private TDataList<FriendFlowerData> dataResult;

        public FlowerBatch() {
            super();
            this.requestCount = 0;
            this.completedCount = 0;
            this.flowers = new ArrayList<FriendFlowerData>();
        }

    }

    public FriendFlowerLoader(Context context) {
        this.context = context;
    }

    /**
     * The HashSet removes repeats but loses the input order; a null list is stored as null.
     */
    public void setUids(List<String> uids) {
        this.mode = 0;
        if (uids != null) {
            Set<String> uidSet = new HashSet<String>();
            for (String uid : uids) {
                uidSet.add(uid);
            }
            this.uids = new ArrayList<String>(uidSet);
        } else {
            this.uids = uids;
        }
    }

    /**
     * setUids resets mode to 0, so mode must be set to 1 after that call, not before.
     */
    public void setPuids(List<String> puids) {
        this.setUids(puids);
        this.mode = 1;
    }

    /**
     * A null list returns early and leaves the earlier ids in place; contacts with an empty uid
     * are skipped.
     */
    public void setUidsFromContacts(List<ContactPersonInfo> contacts) {
        this.mode = 0;
        if (contacts == null) {
            return;
        }
        Set<String> uidSet = new HashSet<String>();
        for (ContactPersonInfo contact : contacts) {
            if (!StringUtils.isEmpty(contact.getUid())) {
                uidSet.add(contact.getUid());
            }
        }
        this.uids = new ArrayList<String>(uidSet);
    }

    public void loadFlowers(final TaskCallback callback) {
        if (uids != null && !uids.isEmpty()) {
            FlowerBatch batch = this.new FlowerBatch();
            int uidCount = uids.size();
            // Example: 1234 ids give loopCount 2 and remainder 234, so slices [0,500), [500,1000)
            // and [1000,1234) go out as three requests sharing one batch.
            if (uidCount > 500) {
                int loopCount = uidCount / 500;
                int remainder = uidCount % 500;
                for (int i = 0; i < loopCount; i++) {
                    this.requestFlowers(callback, uids.subList(i * 500, (i + 1) * 500), batch);
                }
                if (remainder > 0) {
                    this.requestFlowers(callback, uids.subList(loopCount * 500, remainder + loopCount * 500), batch);
                }
            } else {
                this.requestFlowers(callback, uids, batch);
            }
        }
    }

    private void requestFlowers(final TaskCallback callback, List<String> uids, final FlowerBatch batch) {
        batch.requestCount++;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        StringBuffer buffer = new StringBuffer();
        String uidStr = null;
        if (uids != null) {
            for (String uid : uids) {
                buffer.append(uid).append(",");
            }
            uidStr = buffer.toString();
            // Drops the trailing comma: ids a and b give "a,b".
            if (uidStr.length() >= 1) {
                uidStr = uidStr.substring(0, uidStr.length() - 1);
            }
        }
        if (StringUtils.isEmpty(uidStr)) {
            return;
        }
        if (mode == 0) {
            params = ApiUrls.toNameValuePairs(new String[]{"uids"}, new String[]{uidStr});
        } else if (mode == 1) {
            params = ApiUrls.toNameValuePairs(new String[]{"puids"}, new String[]{uidStr});
        }

        // Without a network only a toast is shown, and this slice sends no request.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils2.show(context, "亲，请检查你的网络连接…");
        } else {
            // The URL carries the signed-in account's uid; the ids travel as parameters.
            String requestUrl = ApiUrls.getFriendFlowerUrl(AccountManager.getInstance().getCurrentAccount().getUid());
            new ListRequestTask<FriendFlowerData>(context, requestUrl, params, FriendFlowerData.class, new TaskCallbackAdapter() {

                @Override
                public void onPreExecute() {

                }

                @SuppressWarnings("unchecked")
                @Override
                public void onPostExecute(Object result) {
                    // With a null callback nothing is counted or gathered.
                    if (callback != null) {
                        batch.completedCount++;
                        TDataList<FriendFlowerData> response = (TDataList<FriendFlowerData>) result;
                        if (response.getData() != null) {
                            batch.dataResult = response;
                            List<FriendFlowerData> subFloweries = response.getData().getList();
                            if (subFloweries != null) {
                                batch.flowers.addAll(subFloweries);
                            }
                            // Only the answer that brings completedCount up to requestCount
                            // delivers, and it carries the flowers of all slices in place of its
                            // own page.
                            if (batch.completedCount >= batch.requestCount) {
                                response.getData().setList(batch.flowers);
                                callback.onPostExecute(result);
                            }
                        } else {
                            // A last answer without data falls back to the latest earlier response
                            // that had data, given the gathered flowers; if none had data, the raw
                            // answer is passed on.
                            if (batch.completedCount >= batch.requestCount) {
                                if (batch.dataResult != null) {
                                    batch.dataResult.getData().setList(batch.flowers);
                                    callback.onPostExecute(batch.dataResult);
                                } else {
                                    callback.onPostExecute(result);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onUpdateProgress(Object param) {

                }
            }).executeOnExecutor(executor);
        }
    }


    /**
     * Roster (the unit's contact directory) side: returns the contacts whose roster entry (the
     * department) is not known yet, in the input order; the input list is not changed.
     */
    public List<ContactPersonInfo> getNeedLoadList(List<ContactPersonInfo> contacts) {
        List<ContactPersonInfo> needLoad = new ArrayList<ContactPersonInfo>();
        if (contacts == null) {
            return needLoad;
        }
        for (ContactPersonInfo contact : new ArrayList<ContactPersonInfo>(contacts)) {
            if (StringUtils.isEmpty(contact.getDept())) {
                needLoad.add(contact);
            }
        }
        return needLoad;
    }

    /** The contacts loadRoster asks the roster for. */
    public void setLoadList(List<ContactPersonInfo> contacts) {
        // Resets mode to 0 and keeps only distinct, non-empty uids.
        setUidsFromContacts(contacts);
    }

    /**
     * Asks the contact directory for the roster entries of the contacts given to setLoadList; the
     * callback gets a TDataList of ContactPersonInfo.
     */
    public void loadRoster(final TaskCallback callback) {
        if (uids == null || uids.isEmpty()) {
            return;
        }
        // Each uid is followed by a comma, so a and b are sent as "a,b,"; mode plays no part, and
        // the parameter name is always "uid".
        StringBuilder buffer = new StringBuilder();
        for (String uid : uids) {
            buffer.append(uid).append(",");
        }
        ArrayList<NameValuePair> params = ApiUrls.toNameValuePairs(new String[]{"uid"}, new String[]{buffer.toString()});
        // The caller's callback gets the task's result directly, with no batching or toast.
        new ListRequestTask<ContactPersonInfo>(context, ApiUrls.getUser4CUrl(), params, ContactPersonInfo.class, callback)
                .executeOnExecutor(executor);
    }

    /**
     * Each roster entry fills the department, unit and missing name, picture and puid of the
     * contact with its uid; the contact objects themselves are updated.
     */
    public void mergeRoster(List<ContactPersonInfo> contacts, List<ContactPersonInfo> roster) {
        // Walks a copy, and only the first contact with a matching uid is updated; department,
        // department id and school name are overwritten even when the entry's values are empty.
        List<ContactPersonInfo> cloneContacts = new ArrayList<ContactPersonInfo>(contacts);
        for (ContactPersonInfo entry : roster) {
            for (ContactPersonInfo contact : cloneContacts) {
                if (StringUtils.isEqual(contact.getUid(), entry.getUid())) {
                    contact.setDept(entry.getDept());
                    contact.setDeptID(entry.getDeptID());
                    contact.setSchoolname(entry.getSchoolname());
                    if (StringUtils.isBlank(contact.getName())) {
                        contact.setName(entry.getName());
                    }
                    if (StringUtils.isBlank(contact.getPic())) {
                        contact.setPic(entry.getPic());
                    }
                    if (StringUtils.isBlank(contact.getPuid())) {
                        contact.setPuid(entry.getPuid());
                    }
                    break;
                }
            }
        }
    }

    /**
     * Keeps, in input order, the contacts that have no flower data yet; the input list itself is
     * not changed.
     */
    public List<ContactPersonInfo> filterWithoutFlowers(List<ContactPersonInfo> contacts) {
        List<ContactPersonInfo> cloneContacts = new ArrayList<ContactPersonInfo>(contacts);
        List<ContactPersonInfo> contactsWithoutFlowers = new ArrayList<ContactPersonInfo>();
        for (ContactPersonInfo contact : cloneContacts) {
            if (contact.getUserFlowerData() == null) {
                contactsWithoutFlowers.add(contact);
            }
        }
        return contactsWithoutFlowers;
    }

    /**
     * A flower record matches the first contact whose uid or puid equals its own; the match fills
     * whichever id the contact lacks and sets the flower count. Example: a contact with uid u1 and
     * no puid, matched on u1, also receives the record's puid.
     */
    public void mergeFlowerData(List<ContactPersonInfo> contacts, List<FriendFlowerData> flowerData) {
        List<ContactPersonInfo> cloneContacts = new ArrayList<ContactPersonInfo>(contacts);
        for (FriendFlowerData fd : flowerData) {
            for (ContactPersonInfo contact : cloneContacts) {
                if (StringUtils.isEqual(contact.getUid(), fd.getUid())
                        || StringUtils.isEqual(contact.getPuid(), fd.getPuid())) {
                    if (StringUtils.isBlank(contact.getPuid())) {
                        contact.setPuid(fd.getPuid());
                    }
                    if (StringUtils.isBlank(contact.getUid())) {
                        contact.setUid(fd.getUid());
                    }
                    contact.setUserFlowerData(fd.getCount());
                    break;
                }
            }
        }
    }
}
