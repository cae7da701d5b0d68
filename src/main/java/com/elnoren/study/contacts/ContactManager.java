package com.elnoren.study.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.dao.PersonGroupDao;
import com.elnoren.study.contacts.dao.PersonInGroupDao;
import com.gartetor.task.JsonTask;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The address book as the rest of the app sees it: the people the user follows (kept with cata 2)
 * and the people who follow the user (cata 4) in the ContactPersonInfo table, the user's person
 * groups in memory and in the PersonGroup table, remarks (aliases) and the top/special-attention
 * flag (topsign). Lists are loaded from the contacts server and stored before the callback runs,
 * so callers read them back with getNamedContacts and getGroupList.
 */
public class ContactManager {

    /** Cata of the people the user follows. */
    public static final int CATA_FOLLOWING = 2;
    /** Cata of the people who follow the user. */
    public static final int CATA_FOLLOWER = 4;

    private static final int PAGE_SIZE = 100;
    private static final int ALL = 99999;

    private static ContactManager instance;

    private static final List<PersonGroup> groupList = new ArrayList<>();
    private static final List<ContactPersonInfo> groupMemberList = new ArrayList<>();
    private static boolean friendsLoaded;

    private final Context context;

    // Paging of the follower list (the only paged list).
    private int followerPage;
    private int followerPageCount;
    private int followerAllCount;

    private ContactManager(Context context) {
        this.context = context;
    }

    public static synchronized ContactManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context.getApplicationContext());
        }
        return instance;
    }

    /** The person groups last loaded; the same list object every time. */
    public static List<PersonGroup> getGroupList() {
        return groupList;
    }

    /** The people the user follows as last loaded by fetchContacts; callers may change it. */
    public static List<ContactPersonInfo> getGroupMemberList() {
        return groupMemberList;
    }

    /** True once the follow list has been fetched from the server in this process. */
    public static boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    private Account account() {
        return AccountManager.getInstance().getCurrentAccount();
    }

    private ContactPersonInfoDao dao() {
        return ContactPersonInfoDao.getInstance(context);
    }

    // ------------------------------------------------------------------ people

    /**
     * followerType 1: the people the user follows; otherwise the people who follow the user.
     * Sorted by pinyin.
     */
    public List<ContactPersonInfo> getNamedContacts(int followerType) {
        List<ContactPersonInfo> list = dao().getPersonsByCata(followerType == 1 ? CATA_FOLLOWING : CATA_FOLLOWER);
        if (list == null) {
            list = new ArrayList<>();
        }
        Collections.sort(list);
        return list;
    }

    /** The stored people of one cata. */
    public List<ContactPersonInfo> getContacts(int cata) {
        List<ContactPersonInfo> list = dao().getPersonsByCata(cata);
        return list != null ? list : new ArrayList<ContactPersonInfo>();
    }

    public int getFriendCount() {
        List<ContactPersonInfo> list = dao().getPersonsByCata(CATA_FOLLOWING);
        return list == null ? 0 : list.size();
    }

    /** The server's total of the follower list, from its last page loaded. */
    public int getAllCount() {
        return followerAllCount;
    }

    public boolean hasMorePages() {
        return followerPage < followerPageCount;
    }

    /** Loads the whole follow list; the result is the TDataList the server sent. */
    public void loadFriends(TaskCallback callback) {
        fetchFriendsFromServer(callback);
    }

    public void fetchFriendsFromServer(final TaskCallback callback) {
        Account account = account();
        String url = ApiUrls.getFollowersByUserUrl(1, -1, account.getPuid(), account.getUid(), 1, ALL);
        new ListRequestTask<ContactPersonInfo>(context, url, ContactPersonInfo.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                if (response != null && response.getResult() == 1) {
                    List<ContactPersonInfo> list = listOf(response);
                    for (ContactPersonInfo person : list) {
                        person.setCata(CATA_FOLLOWING);
                    }
                    dao().deleteByCata(CATA_FOLLOWING);
                    dao().insertOrUpdatePersons(list);
                    friendsLoaded = true;
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    /** Loads the follow list and keeps it as the group-member list. */
    public void fetchContacts(final TaskCallback callback) {
        fetchFriendsFromServer(new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                groupMemberList.clear();
                groupMemberList.addAll(getNamedContacts(1));
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        });
    }

    /**
     * Loads the follower list a page at a time: refresh starts again at page 1 and replaces the
     * stored followers, otherwise the next page is added.
     */
    public void loadContacts(final TaskCallback callback, final boolean refresh) {
        final int page = refresh ? 1 : followerPage + 1;
        Account account = account();
        String url = ApiUrls.getFollowersByUserUrl(0, -1, account.getPuid(), account.getUid(), page, PAGE_SIZE);
        new ListRequestTask<ContactPersonInfo>(context, url, ContactPersonInfo.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                if (response != null && response.getResult() == 1) {
                    List<ContactPersonInfo> list = listOf(response);
                    for (ContactPersonInfo person : list) {
                        person.setCata(CATA_FOLLOWER);
                    }
                    if (refresh) {
                        dao().deleteByCata(CATA_FOLLOWER);
                    }
                    dao().insertOrUpdatePersons(list);
                    TList<ContactPersonInfo> data = response.getData();
                    followerPage = page;
                    followerPageCount = data != null ? data.getPageCount() : page;
                    followerAllCount = data != null ? data.getAllCount() : list.size();
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    /** Reloads both stored lists from the server; the callback gets the follower result. */
    public void refreshCache(final TaskCallback callback) {
        fetchFriendsFromServer(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                loadContacts(callback, true);
            }
        });
    }

    /**
     * 0: not followed; 1: the user follows this person; 2: they follow each other.
     */
    public int getFriendStatus(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return 0;
        }
        if (dao().getPersonByUidAndCata(uid, CATA_FOLLOWING) == null) {
            return 0;
        }
        return dao().getPersonByUidAndCata(uid, CATA_FOLLOWER) != null ? 2 : 1;
    }

    /** getFriendStatus for the person with this puid (0 when the person is not known here). */
    public int getPuidFriendStatus(String puid) {
        ContactPersonInfo person = TextUtils.isEmpty(puid) ? null : dao().getPersonByPuid(puid);
        return person == null ? 0 : getFriendStatus(person.getUid());
    }

    /** Whether the user follows the person of uid. */
    public boolean isFollowing(String uid) {
        return isFriend(uid);
    }

    public boolean isFriend(String uid) {
        return getFriendStatus(uid) != 0;
    }

    public boolean isPuidFriend(String puid) {
        return countFriendByPuid(puid) > 0;
    }

    public int countFriendByUid(String uid) {
        return TextUtils.isEmpty(uid) ? 0 : dao().queryPersonsGroupedByUid("uid=? and cata=?", new String[]{uid, "" + CATA_FOLLOWING}).size();
    }

    public int countFriendByPuid(String puid) {
        return TextUtils.isEmpty(puid) ? 0 : dao().queryPersonsGroupedByUid("puid=? and cata=?", new String[]{puid, "" + CATA_FOLLOWING}).size();
    }

    /** The remark the user gave this person, else defaultName. */
    public String getUidRemarkOrDefault(String uid, String defaultName) {
        String alias = TextUtils.isEmpty(uid) ? null : dao().getAliasByUid(uid);
        return TextUtils.isEmpty(alias) ? defaultName : alias;
    }

    public String resolveName(String uid, String defaultName) {
        return getUidRemarkOrDefault(uid, defaultName);
    }

    public String getDisplayName(String uid, String defaultName) {
        return getUidRemarkOrDefault(uid, defaultName);
    }

    public String getPuidRemarkOrDefault(String puid, String defaultName) {
        String alias = dao().getAliasByPuid(puid);
        return TextUtils.isEmpty(alias) ? defaultName : alias;
    }

    /** The remark, else the stored name of the person with this puid, else defaultName. */
    public String getContactName(String puid, String defaultName) {
        String alias = dao().getAliasByPuid(puid);
        if (!TextUtils.isEmpty(alias)) {
            return alias;
        }
        ContactPersonInfo person = TextUtils.isEmpty(puid) ? null : dao().getPersonByPuid(puid);
        if (person != null && !TextUtils.isEmpty(person.getName())) {
            return person.getName();
        }
        return defaultName;
    }

    /** Asks, then stops following the person; the callback gets the server's TData. */
    public void confirmDeleteFriend(Activity activity, final String uid, final String puid, final TaskCallback callback) {
        new ConfirmDialog(activity)
                .setMessageText("确定不再关注此人吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFriend(uid, puid, callback);
                    }
                }).show();
    }

    /**
     * Follows the person; on success the follow list is loaded again before the callback gets the
     * server's TData.
     */
    public void follow(String uid, String puid, final TaskCallback callback) {
        new JsonTask<String>(context, ApiUrls.getFollowUrl(uid, puid), String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(final Object result) {
                TData<String> response = (TData<String>) result;
                if (response == null || response.getResult() != 1) {
                    if (callback != null) {
                        callback.onPostExecute(result);
                    }
                    return;
                }
                fetchFriendsFromServer(new TaskCallback() {
                    @Override
                    public void onPostExecute(Object ignored) {
                        if (callback != null) {
                            callback.onPostExecute(result);
                        }
                    }
                });
            }
        }).execute();
    }

    /** Stops following the person without asking; the callback gets the server's TData. */
    public void unfollow(String uid, String puid, TaskCallback callback) {
        deleteFriend(uid, puid, callback);
    }

    private void deleteFriend(final String uid, String puid, final TaskCallback callback) {
        new JsonTask<String>(context, ApiUrls.getCancelFollowUrl(uid, puid), String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TData<String> response = (TData<String>) result;
                if (response != null && response.getResult() == 1) {
                    dao().deleteFriend(uid);
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    // ------------------------------------------------------------------ top / special attention

    public boolean isTopFriend(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        ContactPersonInfo person = dao().getPersonByUidAndCata(uid, CATA_FOLLOWING);
        return person != null && person.getTopsign() == 1;
    }

    public void addTopFriend(String uid) {
        updateTopsign(uid, 1);
    }

    public void removeTopFriend(String uid) {
        updateTopsign(uid, 0);
    }

    public void addTop(String uid) {
        updateTopsign(uid, 1);
    }

    public void removeTop(String uid) {
        updateTopsign(uid, 0);
    }

    public boolean isSpecialAttention(String uid) {
        return isTopFriend(uid);
    }

    public void setSpecialAttention(String uid) {
        updateTopsign(uid, 1);
    }

    public void cancelSpecialAttention(String uid) {
        updateTopsign(uid, 0);
    }

    /** Stores the flag at once and tells the server. */
    private void updateTopsign(String uid, int topsign) {
        ContactPersonInfo person = TextUtils.isEmpty(uid) ? null : dao().getPersonByUidAndCata(uid, CATA_FOLLOWING);
        if (person == null) {
            return;
        }
        person.setTopsign(topsign);
        dao().updatePerson(person);
        Account account = account();
        String url = ApiUrls.updateFollowTopsign(account.getPuid(), account.getUid(), person.getPuid(), uid, topsign);
        new JsonTask<String>(context, url, String.class, null).execute();
    }

    // ------------------------------------------------------------------ person groups

    /** Reloads the person groups from the server into memory and the PersonGroup table. */
    public void syncGroups(final TaskCallback callback) {
        String url = ApiUrls.getFriendGroupsUrl(context, 1, ALL);
        new ListRequestTask<PersonGroup>(context, url, PersonGroup.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TDataList<PersonGroup> response = (TDataList<PersonGroup>) result;
                if (response != null && response.getResult() == 1 && response.getData() != null
                        && response.getData().getList() != null) {
                    List<PersonGroup> groups = response.getData().getList();
                    setGroups(groups);
                    PersonGroupDao dao = PersonGroupDao.getInstance(context);
                    dao.deleteAll();
                    dao.insertAll(groups);
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    public void fetchGroupsFromServer(TaskCallback callback) {
        syncGroups(callback);
    }

    /** The groups held, else the stored ones; when there are none, loads them from the server. */
    public List<PersonGroup> getGroups(TaskCallback callback) {
        if (groupList.isEmpty()) {
            List<PersonGroup> stored = PersonGroupDao.getInstance(context).getAll();
            if (stored != null) {
                setGroups(stored);
            }
        }
        if (groupList.isEmpty()) {
            syncGroups(callback);
        } else if (callback != null) {
            callback.onPostExecute(groupList);
        }
        return groupList;
    }

    private static void setGroups(List<PersonGroup> groups) {
        synchronized (groupList) {
            groupList.clear();
            groupList.addAll(groups);
        }
    }

    public PersonGroup getGroupById(int id) {
        for (PersonGroup group : groupList) {
            if (group.getId() == id) {
                return group;
            }
        }
        return PersonGroupDao.getInstance(context).getById(id);
    }

    public PersonGroup findGroupById(String id) {
        try {
            return getGroupById(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Joins with "," the names of the friend groups with the given ids, then the names of the
     * given circle groups; ids that resolve to no friend group are skipped. "" when none resolves.
     */
    public String getGroupNamesWithGroups(String[] groupIds, List<Group> groups) {
        StringBuilder sb = new StringBuilder();
        if (groupIds != null) {
            for (String id : groupIds) {
                PersonGroup group = TextUtils.isEmpty(id) ? null : findGroupById(id);
                if (group != null && !TextUtils.isEmpty(group.getName())) {
                    sb.append(sb.length() > 0 ? "," : "").append(group.getName());
                }
            }
        }
        if (groups != null) {
            for (Group group : groups) {
                if (group != null && !TextUtils.isEmpty(group.getName())) {
                    sb.append(sb.length() > 0 ? "," : "").append(group.getName());
                }
            }
        }
        return sb.toString();
    }

    public PersonGroup findPersonGroup(String id) {
        return findGroupById(id);
    }

    /** A group of the given owner; only the current user's groups are held. */
    public PersonGroup getPersonGroup(String puid, int groupId) {
        return getGroupById(groupId);
    }

    /** The stored members of a person group. */
    public List<ContactPersonInfo> getMembersOfGroup(String groupId) {
        List<ContactPersonInfo> members = new ArrayList<>();
        int gid;
        try {
            gid = Integer.parseInt(groupId.trim());
        } catch (RuntimeException e) {
            return members;
        }
        List<ContactPersonInfo> grouped = PersonInGroupDao.getInstance(context).getByGroupFlag(false);
        if (grouped != null) {
            for (ContactPersonInfo person : grouped) {
                if (person.getGid() == gid) {
                    members.add(person);
                }
            }
        }
        return members;
    }

    /**
     * Asks, then takes the people out of the group; the callback gets the server's TDataList.
     */
    public void confirmRemoveMembers(Activity activity, final String groupId, final List<ContactPersonInfo> persons, final TaskCallback callback) {
        new ConfirmDialog(activity)
                .setMessageText("确定将所选成员移出分组吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeMembers(groupId, new ArrayList<>(persons), callback);
                    }
                }).show();
    }

    private void removeMembers(final String groupId, final List<ContactPersonInfo> persons, final TaskCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            ids.append(person.getUid()).append(",");
        }
        String url = ApiUrls.getUpdateGroupMembersUrl(context, groupId, "", ids.toString());
        new ListRequestTask<ContactPersonInfo>(context, url, ContactPersonInfo.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TDataList<ContactPersonInfo> response = (TDataList<ContactPersonInfo>) result;
                if (response != null && response.getResult() == 1) {
                    for (ContactPersonInfo person : persons) {
                        PersonInGroupDao.getInstance(context).deleteByUidPuidGid(person.getUid(), person.getPuid(), groupId);
                    }
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    /**
     * Adds the people to the group; the callback gets the server's TDataList.
     */
    public void addMembersToGroup(String groupName, final String groupId, List<ContactPersonInfo> persons, final TaskCallback callback) {
        StringBuilder ids = new StringBuilder();
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                ids.append(person.getUid()).append(",");
            }
        }
        String url = ApiUrls.getUpdateGroupMembersUrl(context, groupId, ids.toString(), "");
        new ListRequestTask<ContactPersonInfo>(context, url, ContactPersonInfo.class, callback).execute();
    }

    /**
     * Asks, then deletes the group with groupId, or every group of groups when given; the callback
     * gets the server's TData.
     */
    public void confirmDeleteGroup(Activity activity, String groupId, final List<PersonGroup> groups, final TaskCallback callback) {
        final StringBuilder ids = new StringBuilder();
        if (groups != null && !groups.isEmpty()) {
            for (PersonGroup group : groups) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(group.getId());
            }
        } else if (groupId != null) {
            ids.append(groupId);
        }
        new ConfirmDialog(activity)
                .setMessageText("确定删除分组吗？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroups(ids.toString(), callback);
                    }
                }).show();
    }

    private void deleteGroups(final String ids, final TaskCallback callback) {
        new JsonTask<String>(context, ApiUrls.getDeleteGroupUrl(context, ids), String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TData<String> response = (TData<String>) result;
                if (response != null && response.getResult() == 1) {
                    for (String id : ids.split(",")) {
                        PersonGroup group = findGroupById(id);
                        if (group != null) {
                            groupList.remove(group);
                        }
                        PersonGroupDao.getInstance(context).deleteById(id);
                    }
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    /** Sends the groups' new order; on success each group's norder is its place in the list. */
    public void reorderGroups(final List<PersonGroup> groups, final TaskCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (PersonGroup group : groups) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(group.getId());
        }
        new JsonTask<String>(context, ApiUrls.getSortFriendGroupsUrl(ids.toString()), String.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
            }

            @Override
            public void onPostExecute(Object result) {
                TData<String> response = (TData<String>) result;
                if (response != null && response.getResult() == 1) {
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).setNorder(i);
                        PersonGroupDao.getInstance(context).update(groups.get(i));
                    }
                    setGroups(new ArrayList<>(groups));
                }
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }).execute();
    }

    private static List<ContactPersonInfo> listOf(TDataList<ContactPersonInfo> response) {
        if (response.getData() == null || response.getData().getList() == null) {
            return new ArrayList<>();
        }
        return response.getData().getList();
    }
}
