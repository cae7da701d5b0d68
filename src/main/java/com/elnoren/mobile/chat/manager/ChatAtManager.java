/*
 * Resolves @-mentions in a group chat's input text to member contacts, and batches delayed contact
 * lookups for members not yet loaded. setChatInfo must run first, because it builds the member uid
 * list that findMemberByName filters name matches against. queueQuery records a uid and posts a
 * delayed handler message. The handler then calls flushPendingQueries, which sends every queued
 * uid in one loadContacts call and updates each query's state from the callback.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.bean.GroupWrapper;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.LinkParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChatAtManager extends ContextHolder {

    /**
     * Once a uid's query has failed this many times, it is no longer queued again or sent.
     */
    private static final int MAX_RETRY_COUNT = 3;

    private static final int MSG_QUERY = 1;

    private static final long QUERY_DELAY_MS = 5 * 1000;

    /**
     * Holds one query per uid, and only reset removes them, so later queueQuery calls for a
     * finished uid do nothing.
     */
    private Map<String, PendingContactQuery> pendingQueries = new HashMap<>();

    private GroupWrapper chatInfo;

    private List<String> memberUids;//包含群主

    private ChattingActivity chattingActivity;

    private ContactPersonInfoDao contactManager;

    private Handler handler;

    public ChatAtManager(Context ctx) {
        super(ctx);
        // Only a ChattingActivity context enables lookups and @-all; with any other context,
        // flushPendingQueries returns at once and parseAtTargets never adds the all target.
        if (ctx instanceof ChattingActivity) {
            chattingActivity = (ChattingActivity) ctx;
        }
        contactManager = ContactPersonInfoDao.getInstance(ctx);
        // The no-argument Handler binds to the looper of the constructing thread, so delayed
        // flushes run on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_QUERY) {
                    flushPendingQueries();
                }
            }
        };
    }

    public void setChatInfo(GroupWrapper chatInfo) {
        this.chatInfo = chatInfo;
        memberUids = new ArrayList<>(chatInfo.getMembers());
        memberUids.add(chatInfo.getOwner());
    }


    /**
     * 在不全量按照成员uid查询的情况下，@的时候，如果要查询的群成员没有在缓存中时，延时查询
     */
    public void queueQuery(String uid) {
        // There are three cases: an unknown uid gets a new queued entry, and a failed uid with
        // retries left is queued again. Any other state (queued, fetching, done, or out of
        // retries) returns without posting a message.
        PendingContactQuery query = pendingQueries.get(uid);
        if (query == null) {
            query = new PendingContactQuery();
            query.setUid(uid);
            query.setState(PendingContactQuery.STATE_QUEUED);
            pendingQueries.put(uid, query);
        } else if (query.getState() == PendingContactQuery.STATE_FAILED && query.getRetryCount() < MAX_RETRY_COUNT) {
            query.setState(PendingContactQuery.STATE_QUEUED);
        } else {
            return;
        }
        // Every accepted call posts its own delayed message. For example, uid a queued at 0 s and
        // b at 2 s are both sent by the flush at 5 s, and the flush at 7 s finds nothing queued
        // and returns.
        handler.sendEmptyMessageDelayed(MSG_QUERY, QUERY_DELAY_MS);
    }

    public void flushPendingQueries() {
        if (chattingActivity == null) {
            return;
        }

        Set<String> uids = new HashSet<>();
        for (PendingContactQuery query : pendingQueries.values()) {
            if (query.getState() != PendingContactQuery.STATE_QUEUED || query.getRetryCount() >= MAX_RETRY_COUNT) {
                continue;
            }
            uids.add(query.getUid());
            // Marking a query as fetching stops a flush that fires during this load from
            // requesting the same uid again.
            query.setState(PendingContactQuery.STATE_FETCHING);
        }

        if (uids.isEmpty()) {
            return;
        }

        chattingActivity.loadContacts(uids, new ContactCallback() {
            @Override
            public void onContactChanged(ContactPersonInfo person) {
                // Refreshes the chat list so newly loaded names can show, then marks every uid of
                // this batch done, not only the returned person.
                chattingActivity.adapter.notifyDataSetChanged();

                for (String uid : uids) {
                    PendingContactQuery query = pendingQueries.get(uid);
                    if (query == null) {
                        continue;
                    }
                    query.setState(PendingContactQuery.STATE_DONE);
                }
            }

            @Override
            public void onChanged() {
                for (String uid : uids) {
                    PendingContactQuery query = pendingQueries.get(uid);
                    if (query == null) {
                        continue;
                    }
                    // The whole batch counts one failure; after the third, retryCount is 3 and
                    // queueQuery ignores the uid.
                    query.setState(PendingContactQuery.STATE_FAILED);
                    query.setRetryCount(query.getRetryCount() + 1);
                }
            }
        });
    }

    /**
     * Matches contacts by display name and returns the first whose uid is a group member, scanning
     * members in list order with the owner last. Returns null when the name is empty, nothing
     * matches, or setChatInfo has not run.
     */
    public ContactPersonInfo findMemberByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        List<ContactPersonInfo> nameMatchedPersons = contactManager.getPersonsByName(name);
        if (nameMatchedPersons == null || nameMatchedPersons.isEmpty() || memberUids == null) {
            return null;
        }

        for (String uid : memberUids) {
            for (ContactPersonInfo person : nameMatchedPersons) {
                if (uid.equals(person.getUid())) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * 从被@的名称列表中匹配出被@的目标信息
     *
     * @param inputMsg 输入的消息内容
     * @return 被@的目标列表，没有@时返回null
     */
    public List<AtToInfo> parseAtTargets(String inputMsg) {
        SparseIntArray sia = LinkParser.findAtSpans(inputMsg);
        if (sia == null || sia.size() == 0) {
            return null;
        }
        List<AtToInfo> atTargets = new ArrayList<>();
        for (int i = 0; i < sia.size(); i++) {
            int startPos = sia.keyAt(i);
            int endPos = sia.get(startPos);
            // Skips the character at startPos and strips whitespace, plus signs and ASCII or
            // full-width commas. For example, span text "xTom, " yields "Tom".
            String atName = inputMsg.substring(startPos + 1, endPos).replaceAll("[\\s+,，]", "");
            //如果@的是所有人，需要判断@所有人的这个功能是否开启
            if ((chattingActivity != null && chattingActivity.isAtAllEnabled()) &&
                    ("所有人".equals(atName) || "全体成员".equals(atName) || "all".equals(atName))) {

                atTargets.add(new AtToInfo("all", "所有人", "all"));
                // Adding the all target ends parsing, so mentions after it are dropped while those
                // before it stay.
                break;
            }

            //查找被@的成员信息
            ContactPersonInfo target = findMemberByName(atName);
            // Names with no member match are skipped, so the result can be an empty list rather
            // than null.
            if (target != null) {
                AtToInfo to = new AtToInfo(target.getUid(), target.getName(), target.getPuid());
                atTargets.add(to);
            }
        }

        return atTargets;
    }

    public void reset() {
        pendingQueries.clear();
        // Removing queued messages cancels pending flushes; a load already sent still calls back,
        // but it finds no entries and changes nothing.
        handler.removeMessages(MSG_QUERY);
    }

    /**
     * A query moves from queued to fetching, then to done or failed; queueQuery puts a failed
     * query back to queued while retryCount is below the maximum.
     */
    private class PendingContactQuery {

        static final int STATE_QUEUED = 0;

        static final int STATE_FETCHING = 1;

        static final int STATE_DONE = 2;

        static final int STATE_FAILED = 3;

        private String uid;
        private int state;
        private int retryCount;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
