/*
 * Saves the groups and notebooks the current user forwards to as forward history, and reads that
 * history back through ForwardHistoryDao. Forwarding turns the target into JSON with Gson, stamps
 * it with the current time and passes it to saveHistory. saveHistory keeps any pinned state, sets
 * the record's order and trims the unpinned records to 20. Readers either combine pinned records
 * with recent unpinned ones or filter by target type. Each call builds a new DAO from the given
 * Context, and methods not given a user id take it from AccountManager's current account.
 */
package com.elnoren.mobile.note.data;

import android.content.Context;

import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ForwardHistoryService {

    /**
     * Puts a single non-null group into a list so it follows the same path as forwardGroups.
     */
    public void forwardGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        this.forwardGroups(context, groups);
    }

    /**
     * Stores each group with target type 1 and the group's id. The try block catches any
     * exception, including one from the account lookup, so the groups after a failure are not
     * saved and nothing is reported to the caller.
     */
    public void forwardGroups(Context context, List<Group> groups) {
        if (context == null || groups == null || groups.isEmpty()) {
            return;
        }
        try {
            String userId = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(userId);
                // 1：小组
                history.setTargetType(1);
                history.setId(group.getId());
                history.setJson(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), group));
                history.setUpdateTime(System.currentTimeMillis());
                this.saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forwardNoteBook(Context context, NoteBook noteBook) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);
        this.forwardNoteBooks(context, noteBooks);
    }

    /**
     * Follows the same flow as forwardGroups, with target type 2 and the notebook's cid as id.
     * There is no try block here, so exceptions reach the caller.
     */
    public void forwardNoteBooks(Context context, List<NoteBook> noteBooks) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        for (NoteBook noteBook : noteBooks) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(userId);
            // 2：笔记本
            history.setTargetType(2);
            history.setId(noteBook.getCid());
            history.setJson(NBSGsonInstrumentation.toJson(GsonProvider.getGson(), noteBook));
            history.setUpdateTime(System.currentTimeMillis());
            this.saveHistory(context, history);
        }
    }

    /**
     * Works out where the record goes before the row is replaced. A new or unpinned record gets an
     * order_number one below the smallest unpinned number, which moves it to the front of the
     * unpinned list. A pinned record keeps both its pin and its number.
     */
    private void saveHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao historyDao = new ForwardHistoryDao(context);
        ForwardHistory find = historyDao.findHistory(history.getUserId(), history.getId(), history.getTargetType());
        if (find != null) {
            history.setTopSign(find.getTopSign());
            if (find.getTopSign() == 0) {
                history.setOrderNumber(historyDao.getPreviousOrderNumber(history.getUserId()));
            } else {
                history.setOrderNumber(find.getOrderNumber());
            }
        } else {
            history.setTopSign(0);
            history.setOrderNumber(historyDao.getPreviousOrderNumber(history.getUserId()));
        }
        // Deleting and then inserting replaces the row under the same three keys, and the new row
        // carries the current update_time.
        if (find != null) {
            historyDao.delete(find.getUserId(), find.getId(), find.getTargetType());
        }
        historyDao.delete(history.getUserId(), history.getId(), history.getTargetType());
        historyDao.insert(history);
        // 非置顶记录最多保留20条
        trimHistory(context, history.getUserId(), 20);
    }

    /**
     * Hands the work to keepRecent, which only touches unpinned rows.
     */
    private void trimHistory(Context context, String userId, int max) {
        new ForwardHistoryDao(context).keepRecent(userId, max);
    }

    public int deleteHistory(Context context, ForwardHistory history) {
        return deleteHistory(context, history.getUserId(), history.getId(), history.getTargetType());
    }

    public int deleteHistory(Context context, String userId, String id, int targetType) {
        return new ForwardHistoryDao(context).delete(userId, id, targetType);
    }

    /**
     * Returns every pinned record in order_number order, followed by at most five unpinned
     * records. The pinned query returns them all because queryByTopSign applies max only to
     * top_sign 0.
     */
    public List<ForwardHistory> getHistories(Context context) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao noteDao = new ForwardHistoryDao(context);
        List<ForwardHistory> histories = new ArrayList<>();
        List<ForwardHistory> topList = noteDao.queryByTopSign(userId, 1, 0);
        histories.addAll(topList);
        histories.addAll(noteDao.queryByTopSign(userId, 0, 5));
        return histories;
    }

    public List<ForwardHistory> getHistoriesByType(Context context, int type, int max) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao noteDao = new ForwardHistoryDao(context);
        return noteDao.queryByTargetType(userId, type, max);
    }

    public List<ForwardHistory> getHistoriesByTypes(Context context, int[] types, int max) {
        String userId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao noteDao = new ForwardHistoryDao(context);
        return noteDao.queryByTargetTypes(userId, types, max);
    }

    /**
     * Deletes under the account's uid rather than the user id stored in the record.
     */
    public void deleteAccountHistory(Context context, Account account, ForwardHistory history) {
        ForwardHistoryDao noteDao = new ForwardHistoryDao(context);
        noteDao.delete(account.getUid(), history.getId(), history.getTargetType());
    }

    /**
     * Changes only records that already exist. A record that becomes pinned is placed after the
     * last pinned number, and one that becomes unpinned goes to the front of the unpinned list. A
     * record that stays pinned keeps its old number, and one that stays unpinned keeps the
     * order_number the caller set.
     */
    public void updateHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao historyDao = new ForwardHistoryDao(context);
        ForwardHistory oldHistory = historyDao.findHistory(history.getUserId(), history.getId(), history.getTargetType());
        if (oldHistory == null) {
            return;
        }
        if (oldHistory.getTopSign() == 0) {
            // 原来没有置顶
            if (history.getTopSign() == 1) {
                // 现在要置顶
                history.setOrderNumber(historyDao.getNextTopOrder(history.getUserId()));
            }
        } else {
            // 原来是置顶
            if (history.getTopSign() == 0) {
                history.setOrderNumber(historyDao.getPreviousOrderNumber(history.getUserId()));
            } else {
                history.setOrderNumber(oldHistory.getOrderNumber());
            }
        }
        historyDao.delete(oldHistory.getUserId(), oldHistory.getId(), oldHistory.getTargetType());
        historyDao.insert(history);
        // Trims the unpinned rows to 5 here, while saveHistory trims them to 20.
        historyDao.keepRecent(history.getUserId(), 5);
    }
}
