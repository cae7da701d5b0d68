/*
 * Keeps a per-account list of recent forward targets in local storage through ForwardHistoryDao.
 * Each add method wraps a target in a ForwardHistory keyed by the current account uid, a target id
 * and a numeric target type, and stores the target as JSON. It then passes the row to saveHistory,
 * which replaces any row with the same key, carries over its pin state, and trims the unpinned
 * rows. Reads put pinned rows before unpinned ones, and updateTopSign changes pin state. The
 * manager holds no state; every method opens its own DAO.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.dao.ForwardHistoryDao;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近转发管理器
 */
@NBSInstrumented
public class ForwardHistoryManager {

    /**
     * Passed to trimUnpinned after every save or pin change, and used as the limit of the unpinned
     * query.
     */
    public static final int HISTORY_LIMIT = 30;

    /**
     * A null group is ignored. Otherwise it is saved through the list path as a one-element list.
     */
    public void addGroup(Context context, Group group) {
        if (group == null) {
            return;
        }
        List<Group> groups = new ArrayList<>();
        groups.add(group);
        addGroups(context, groups);
    }

    /**
     * Stores each group with target type 1. A null context or an empty list does nothing. Any
     * exception, including one from the account lookup, is printed and swallowed, and groups saved
     * before the failure stay saved.
     */
    public void addGroups(Context context, List<Group> groups) {
        if (context == null) {
            return;
        }
        if (groups == null || groups.isEmpty()) {
            return;
        }
        try {
            String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(accountId);
                history.setTargetType(1);
                history.setId(group.getId());
                Gson gson = GsonProvider.getGson();
                // For any non-null Gson from GsonProvider the instanceof test is true, so the
                // instrumented serializer is used.
                String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, group) : gson.toJson(group);
                history.setJson(json);
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addGroups except that rows get target type 5, so they are keyed apart from type-1
     * rows with the same group id.
     */
    public void addGroupsWithType5(Context context, List<Group> groups) {
        if (context == null) {
            return;
        }
        if (groups == null || groups.isEmpty()) {
            return;
        }

        try {
            String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Group group : groups) {
                ForwardHistory history = new ForwardHistory();
                history.setUserId(accountId);
                history.setTargetType(5);
                history.setId(group.getId());
                Gson gson = GsonProvider.getGson();
                String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, group) : gson.toJson(group);
                history.setJson(json);
                history.setUpdateTime(System.currentTimeMillis());
                saveHistory(context, history);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No null check is made here, so a null notebook reaches addNoteBooks.
     */
    public void addNoteBook(Context context, NoteBook noteBook) {
        List<NoteBook> noteBooks = new ArrayList<>();
        noteBooks.add(noteBook);
        addNoteBooks(context, noteBooks);
    }

    /**
     * Stores each notebook with target type 2, keyed by getCid. There is no try/catch, so
     * exceptions, including those from a null list or element, reach the caller.
     */
    public void addNoteBooks(Context context, List<NoteBook> noteBooks) {
        String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
        for (NoteBook noteBook : noteBooks) {
            ForwardHistory history = new ForwardHistory();
            history.setUserId(accountId);
            history.setTargetType(2);
            history.setId(noteBook.getCid());
            Gson gson = GsonProvider.getGson();
            String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, noteBook) : gson.toJson(noteBook);
            history.setJson(json);
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        }
    }

    /**
     * Type 3 with JSON from toJsonStr. Failures are printed and swallowed.
     */
    public void addConversation(Context context, ConversationInfo conversationInfo) {
        try {
            String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(accountId);
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            String json = conversationInfo.toJsonStr();
            history.setJson(json);
            history.setUpdateTime(System.currentTimeMillis());
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same key as addConversation. deleteHistory uses only the user, id and type, so
     * the JSON does not affect the delete.
     */
    public void removeConversation(Context context, ConversationInfo conversationInfo) {
        try {
            String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(accountId);
            history.setTargetType(3);
            history.setId(conversationInfo.getId());
            String json = conversationInfo.toJsonStr();
            history.setJson(json);
            deleteHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addResource(Context context, Resource resource) {
        try {
            String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
            ForwardHistory history = new ForwardHistory();
            history.setUserId(accountId);
            history.setTargetType(4);
            history.setUpdateTime(System.currentTimeMillis());
            // Composite id, for example cataid 12 and key "a1" give "12_a1".
            String resourceId = resource.getCataid() + "_" + resource.getKey();
            history.setId(resourceId);
            Gson gson = GsonProvider.getGson();
            String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, resource) : gson.toJson(resource);
            history.setJson(json);
            saveHistory(context, history);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A pinned row keeps its order number. An existing unpinned row and a new row both take
     * dao.getPrevOrderNumber, so a re-forwarded unpinned target is renumbered like a new one. The
     * pin state is copied from the old row, and a new row starts unpinned.
     */
    private void saveHistory(Context context, ForwardHistory newHistory) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        ForwardHistory existHistory = dao.findOne(newHistory.getUserId(), newHistory.getId(), newHistory.getTargetType());
        if (existHistory != null) {
            // 更新后的TopSign不改变
            newHistory.setTopSign(existHistory.getTopSign());
            if (existHistory.getTopSign() == 0) {
                newHistory.setOrderNumber(dao.getPrevOrderNumber(newHistory.getUserId()));
            } else {
                newHistory.setOrderNumber(existHistory.getOrderNumber());
            }
        } else {
            newHistory.setTopSign(0);
            newHistory.setOrderNumber(dao.getPrevOrderNumber(newHistory.getUserId()));
        }

        // 删除已有数据
        if (existHistory != null) {
            // Both deletes target the (user, id, type) key that findOne matched. After the insert,
            // exactly one row remains for that key.
            dao.delete(existHistory.getUserId(), existHistory.getId(), existHistory.getTargetType());
        }
        dao.delete(newHistory.getUserId(), newHistory.getId(), newHistory.getTargetType());
        dao.insert(newHistory);
        // Trimming runs after the insert, so the new row counts toward the limit.
        trimHistory(context, newHistory.getUserId(), HISTORY_LIMIT);
    }

    private void trimHistory(Context context, String userId, int limit) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        dao.trimUnpinned(userId, limit);
    }

    /**
     * Returns the DAO's delete count and matches only on user, id and type.
     */
    public int deleteHistory(Context context, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.delete(history.getUserId(), history.getId(), history.getTargetType());
    }

    public int deleteHistoryById(Context context, String accountId, String targetId, int targetType) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.delete(accountId, targetId, targetType);
    }

    /**
     * Uses type 3 and the current account, matching the key written by addConversation.
     */
    public int deleteConversation(Context context, String conversationId) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
        return dao.delete(accountId, conversationId, 3);
    }

    /**
     * Two queries are made: pinned rows with limit argument 0, then unpinned rows with
     * HISTORY_LIMIT. Pinned rows always come first in the result.
     */
    public List<ForwardHistory> getForwardHistories(Context context) {
        String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        List<ForwardHistory> resultList = new ArrayList<>();
        List<ForwardHistory> topList = dao.findByTopSign(accountId, 1, 0);
        resultList.addAll(topList);
        List<ForwardHistory> unTopList = dao.findByTopSign(accountId, 0, HISTORY_LIMIT);
        resultList.addAll(unTopList);
        return resultList;
    }


    /**
     * limited is passed straight to the DAO for one target type.
     */
    public List<ForwardHistory> getHistoryList(Context context, int targetType, int limited) {
        String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.findByTargetType(accountId, targetType, limited);
    }

    public List<ForwardHistory> getHistoryByTypes(Context context, int[] targetTypes, int limit) {
        String accountId = AccountManager.getInstance().getCurrentAccount().getUid();
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        return dao.findByTargetTypes(accountId, targetTypes, limit);
    }

    /**
     * Deletes under the given account's uid rather than the history's own userId.
     */
    public void deleteHistoryForAccount(Context context, Account account, ForwardHistory history) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        dao.delete(account.getUid(), history.getId(), history.getTargetType());
    }

    /**
     * newHistory replaces the stored row entirely, so the caller sets topSign and the other
     * fields. Nothing happens when no row exists for the key. The cases are: unpinned to pinned
     * takes getNextOrderNumber; unpinned to unpinned keeps the caller's order number; a row that
     * was already pinned takes getPrevOrderNumber whatever its new state.
     */
    public void updateTopSign(Context context, ForwardHistory newHistory) {
        ForwardHistoryDao dao = new ForwardHistoryDao(context);
        ForwardHistory existHistory = dao.findOne(newHistory.getUserId(), newHistory.getId(), newHistory.getTargetType());
        if (existHistory == null) {
            return;
        }
        if (existHistory.getTopSign() == 0) {
            if (newHistory.getTopSign() == 1) {
                // 设为置顶 添加置顶序号
                newHistory.setOrderNumber(dao.getNextOrderNumber(newHistory.getUserId()));
            }
        } else {
            // 已有置顶
            newHistory.setOrderNumber(dao.getPrevOrderNumber(newHistory.getUserId()));
        }
        // The old row is deleted before the insert so the key keeps a single row, and the unpinned
        // rows are trimmed afterwards.
        dao.delete(existHistory.getUserId(), existHistory.getId(), existHistory.getTargetType());
        dao.insert(newHistory);
        dao.trimUnpinned(newHistory.getUserId(), HISTORY_LIMIT);
    }
}
