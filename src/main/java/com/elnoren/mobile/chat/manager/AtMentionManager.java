/*
 * Resolves mentions in chat text to members of the current room and batches contact lookups for
 * user ids. enqueueQuery keeps one PendingQuery per uid and posts a delayed flush on the handler.
 * flushQueries gathers every queued entry, marks it in flight and asks the chatting activity to
 * look them all up in one call; the callback then marks the batch done or failed and counts
 * failures. parseAtTargets cuts nicknames out of the text and matches them through
 * findMemberContact against the member list that setChatRoom builds, so setChatRoom must run first
 * or no member can match.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.study.contacts.ContactCallback;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.gartetor.util.LinkParser;
import com.hyphenate.chat.EMChatRoom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AtMentionManager extends ContextHolder {
    private static final int MSG_FLUSH = 1;

    private ContactPersonInfoDao contactManager;
    private EMChatRoom chatRoom;
    private List<String> memberUids;
    private Map<String, PendingQuery> pendingQueries = new HashMap<>();

    private static final int MAX_RETRY_COUNT = 3;
    private static final long DELAY_MILLIS = 5000;

    private Handler handler;

    private ChattingActivity chattingActivity;

    public AtMentionManager(Context context) {
        super(context);
        if(context instanceof ChattingActivity) {
            chattingActivity = (ChattingActivity) context;
        }
        contactManager = ContactPersonInfoDao.getInstance(context);

        // Built with the no-argument Handler constructor, so it posts to the looper of the thread
        // creating this manager; that thread must have a looper.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FLUSH:
                        flushQueries();
                        break;
                }
            }
        };
    }

    public void setChatRoom(EMChatRoom room) {
        this.chatRoom = room;
        // Copies the member list and appends the owner so the owner can be matched too; the room
        // must not be null.
        memberUids = new ArrayList<>(room.getMemberList());
        memberUids.add(room.getOwner());
    }

    public void enqueueQuery(String uid) {
        // State codes as this class uses them: 0 queued, 1 in flight, 2 done, 3 failed.
        PendingQuery pendingQuery = pendingQueries.get(uid);
        if(pendingQuery == null) {
            pendingQuery = new PendingQuery();
            pendingQuery.setUid(uid);
            pendingQuery.setState(0);
            pendingQueries.put(uid, pendingQuery);
        } else {
            // 仅对失败且未超过重试次数的查询重新排队
            if(pendingQuery.getState() == 3 && pendingQuery.getCount() < MAX_RETRY_COUNT) {
                pendingQuery.setState(0);
            } else {
                return;
            }
        }

        // Each accepted request posts its own delayed flush. The first flush sends everything
        // queued so far, and later flushes find nothing in state 0 and send nothing.
        handler.sendEmptyMessageDelayed(MSG_FLUSH, DELAY_MILLIS);
    }

    public void flushQueries() {
        // With no ChattingActivity context nothing is queried, and entries stay in state 0.
        if(chattingActivity == null) {
            return;
        }
        final Set<String> uids = new HashSet<>();
        for (PendingQuery pendingQuery : pendingQueries.values()) {
            if(pendingQuery.getState() == 0 && pendingQuery.getCount() < MAX_RETRY_COUNT) {
                uids.add(pendingQuery.getUid());
                pendingQuery.setState(1);
            }
        }

        if(!uids.isEmpty()) {
            // Both callbacks mark the whole batch by its uids, not by the person returned, so a
            // single contact result marks every uid in the batch done.
            chattingActivity.queryContacts(uids, new ContactCallback() {
                @Override
                public void onContactChanged(ContactPersonInfo person) {
                    chattingActivity.chatAdapter.notifyDataSetChanged();

                    for (String uid : uids) {
                        PendingQuery pendingQuery = pendingQueries.get(uid);
                        // Null when clearQueries ran while this batch was in flight.
                        if(pendingQuery != null) {
                            pendingQuery.setState(2);
                        }
                    }
                }

                @Override
                public void onChanged() {
                    for (String uid : uids) {
                        PendingQuery pendingQuery = pendingQueries.get(uid);
                        if(pendingQuery != null) {
                            pendingQuery.setState(3);
                            // Counts one failure for this batch; at three the entry is never
                            // flushed or requeued again.
                            pendingQuery.setCount(pendingQuery.getCount() + 1);
                        }
                    }
                }
            });
        }
    }

    public ContactPersonInfo findMemberContact(String nickname) {
        if(TextUtils.isEmpty(nickname)) {
            return null;
        }

        List<ContactPersonInfo> contacts = contactManager.getPersonsByName(nickname);
        if(contacts == null || contacts.isEmpty()) {
            return null;
        }

        if(memberUids == null) {
            return null;
        }
        // Members form the outer loop, so when several contacts share the name, the one earliest
        // in member order wins: contacts with uids A and B and members [B, A] return B.
        for (String uid : memberUids) {
            for (ContactPersonInfo contact : contacts) {
                if(uid.equals(contact.getUid())) {
                    return contact;
                }
            }
        }

        return null;
    }

    public void clearQueries() {
        pendingQueries.clear();
        // Also removes flushes still waiting, so none fires after clearing.
        handler.removeMessages(MSG_FLUSH);
    }

    public List<AtToInfo> parseAtTargets(String text) {
        SparseIntArray list = LinkParser.parseAtPositions(text);
        if(list == null || list.size() == 0) {
            // Null when no positions are found; when positions exist but none match, an empty list
            // is returned instead.
            return null;
        }

        List<AtToInfo> atToList = new ArrayList<>();
        String nickname;
        for (int i = 0; i < list.size(); i++) {
            int key = list.keyAt(i);
            // Skips the character at the key position and stops before the index stored as the
            // value.
            nickname = text.substring(key + 1, list.get(key));
            // Strips whitespace, plus signs, and ASCII and full-width commas, so " Tom, " becomes
            // "Tom".
            nickname = nickname.replaceAll("[\\s+,，]", "");

            // 全体成员
            if(chattingActivity != null && chattingActivity.canAtAll()
                    && ("所有人".equals(nickname) || "全体成员".equals(nickname) || "all".equals(nickname))) {
                atToList.add(new AtToInfo("all", "所有人", "all"));
                break;
            }

            ContactPersonInfo contact = findMemberContact(nickname);
            if(contact != null) {
                // Nicknames with no matching member contact are left out.
                atToList.add(new AtToInfo(contact.getUid(), contact.getName(), contact.getPuid()));
            }
        }

        return atToList;
    }

    private class PendingQuery {
        private String uid;
        private int count;// 查询失败次数
        private int state;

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

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
