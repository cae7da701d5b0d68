/*
 * Keeps the user's pinned conversations in local preferences, each as a conversation key with a
 * sort value; a new pin gets one above the current maximum, and reorderTops gives the first
 * conversation the highest value. Pins load from a per-account entry, then a shared entry, then a
 * legacy list of ids that is migrated, and each change is written back through save. applyTops and
 * updateTop stamp each ConversationInfo with its sort value when pinned, -1 when not, or -2 when
 * it may not be pinned. A list of conversation types, governed by a stored version number, is
 * pinned automatically the first time they appear.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.chat.EMClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 会话置顶管理，用手机本地来保存置顶的排序。
 *
 */
@NBSInstrumented
public class ConversationTopManager extends ContextHolder {
    // 会话id用sp_conversation_top
    private final static String SP_CONVERSATION_TOP = "sp_conversation_top";
    private final static String SP_CONVERSATION_TOPS = "sp_conversation_tops";
    /**
     * Stored under the init key once the init types are applied; a stored value of 3 or more turns
     * automatic pinning off.
     */
    private final static int INIT_VERSION = 3;
    // 初始化时需要置顶的会话类型
    private static List<Integer> initTopTypes;
    private static final String SP_CONVERSATION_TOP_INIT = "sp_conversation_top_init";
    /**
     * Starts empty, so callers before the first load see every conversation as unpinned.
     */
    private List<ConversationTop> tops = new ArrayList<>();
    /**
     * Set only when the account id and the per-user entry were read without an exception; addTop,
     * applyTops and save retry the load while it is false.
     */
    private boolean loaded = false;

    private static ConversationTopManager instance;

    /**
     * Loads on a background thread with needSaved true, so a legacy string list is migrated and
     * saved once; access to tops is synchronized on this manager.
     */
    private ConversationTopManager(Context context) {
        super(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadTops(true);
            }
        }).start();
    }

    /**
     * The first call creates the instance, which starts its background load at once.
     */
    public static ConversationTopManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationTopManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Loads without saving, so a legacy id list is read into memory but stays where it was.
     */
    public void load() {
        loadTops(false);
    }

    public synchronized void loadTops(boolean needSaved) {
        String topJson = null;
        String userId = null;
        try {
            userId = AccountManager.getInstance().getCurrentAccount().getUid();
            // The key is suffixed with the account uid, so each account keeps its own pins.
            topJson = PreferenceUtils.getString(context, SP_CONVERSATION_TOPS + "_" + userId, "");
            loaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(topJson)) {
            // An empty per-user entry falls back to the entry shared by all accounts, which every
            // save overwrites.
            topJson = PreferenceUtils.getString(context, SP_CONVERSATION_TOPS, "");
        }

        if (TextUtils.isEmpty(topJson)) {
            // 兼容旧版
            topJson = PreferenceUtils.getString(context, SP_CONVERSATION_TOP, "");
            if (!TextUtils.isEmpty(topJson)) {
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                // Legacy entries carry only ids, so restoreTops appends them to tops with sort
                // value 0.
                List<String> tops = gson.fromJson(topJson, type);
                restoreTops(tops);
                // Only the constructor's load passes true; save then empties the legacy entry, so
                // this migration runs once.
                if (needSaved) {
                    save();
                }
            }
        } else {
            tops = parseTops(topJson);
        }

        // The init version is read per account first, then from the unsuffixed key, and a positive
        // value from there is copied to the account key.
        int result = PreferenceUtils.getInt(context, SP_CONVERSATION_TOP_INIT + "_" + userId, 0);
        if (result == 0) {
            // 兼容旧版本
            result = PreferenceUtils.getInt(context, SP_CONVERSATION_TOP_INIT, 0);
            if (result > 0 && !TextUtils.isEmpty(userId)) {
                PreferenceUtils.putInt(context, SP_CONVERSATION_TOP_INIT + "_" + userId, result);
            }
        }
        resetInitTypes(result);
    }

    private void resetInitTypes(int initResult) {
        // Worked cases: a stored 0 or 1 schedules type 23 for automatic pinning, 2 leaves an empty
        // schedule, and 3 or more leaves initTopTypes untouched.
        if (initResult >= INIT_VERSION) {
            return;
        }
        initTopTypes = new ArrayList<>();
        if (initResult < 2) {
            initTopTypes.add(23);
        }
    }

    private void restoreTops(List<String> list) {
        if (list != null && !list.isEmpty()) {
            for (String id : list) {
                if (!TextUtils.isEmpty(id)) {
                    ConversationTop conversationTop = new ConversationTop();
                    conversationTop.setId(id);
                    tops.add(conversationTop);
                }
            }
        }
    }

    /**
     * When the key is already pinned nothing changes: info is not updated and 1 is returned rather
     * than the stored value.
     */
    public synchronized int addTop(ConversationInfo info) {
        if (!loaded) {
            load();
        }
        String key = getConversationKey(info);
        if (!hasTop(key)) {
            ConversationTop conversationTop = new ConversationTop();
            conversationTop.setId(key);
            // With sort values 2 and 5 stored the new pin gets 6; with none stored it gets 1,
            // since the maximum starts at 0.
            conversationTop.setSortValue(maxTopValue() + 1);
            tops.add(conversationTop);
            info.setTop(conversationTop.getSortValue());
            save();
            return conversationTop.getSortValue();
        }
        return 1;
    }

    private int maxTopValue() {
        int value = 0;
        for (ConversationTop top : tops) {
            if (value < top.getSortValue()) {
                value = top.getSortValue();
            }
        }
        return value;
    }

    private boolean hasTop(String conversationId) {
        for (ConversationTop top : tops) {
            if (TextUtils.equals(conversationId, top.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * findTop yields null for notice and to-do conversations, so for those only info is updated
     * and nothing is saved.
     */
    public synchronized void removeTop(ConversationInfo info) {
        info.setTop(-1);
        String key = getConversationKey(info);
        ConversationTop top = findTop(info);
        if (top != null) {
            tops.remove(top);
            save();
        }
    }

    /**
     * TYPE_CONVERSATION_FOLDER keys always carry the type prefix. Other types use the bare id, or "type_N" when the
     * id is empty.
     */
    public String getConversationKey(ConversationInfo info) {
        int type = info.getType();
        if (type == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            return "type_" + type + "_" + info.getId();
        }
        if (!TextUtils.isEmpty(info.getId())) {
            return info.getId();
        } else {
            return "type_" + type;
        }
    }

    /**
     * Before the first successful load, save runs load but keeps the in-memory tops and serializes
     * them. The shared key is written even when the account lookup fails. An empty list serializes
     * to null, and the legacy id list is cleared.
     */
    private void save() {
        String json = toJson(tops);
        try {
            if (!loaded) {
                List<ConversationTop> current = tops;
                load();
                tops = current;
                if (loaded) {
                    json = toJson(tops);
                }
            }
            if (loaded) {
                String userId = AccountManager.getInstance().getCurrentAccount().getUid();
                PreferenceUtils.putString(context, SP_CONVERSATION_TOPS + "_" + userId, json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        PreferenceUtils.putString(context, SP_CONVERSATION_TOPS, json);
        // Emptying the legacy entry keeps loadTops from migrating the old id list again.
        PreferenceUtils.putString(context, SP_CONVERSATION_TOP, "");
    }

    private String toJson(List<ConversationTop> list) {
        if (list != null && !list.isEmpty()) {
            JsonArray array = new JsonArray();
            for (ConversationTop top : list) {
                array.add(top.toJsonObject());
            }
            return array.toString();
        }
        // loadTops treats an empty stored value as missing and moves on to the shared and then the
        // legacy entry.
        return null;
    }

    /**
     * Expects a JSON array of objects, and entries without an id are dropped.
     */
    private List<ConversationTop> parseTops(String json) {
        if (TextUtils.isEmpty(json)) return null;
        JsonParser parser = new JsonParser();
        JsonArray array = parser.parse(json).getAsJsonArray();
        List<ConversationTop> tops = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            ConversationTop top = ConversationTop.fromJsonObject(object);
            if (top != null && !TextUtils.isEmpty(top.getId())) {
                tops.add(top);
            }
        }
        return tops;
    }

    /**
     * The key "0" and the three person types are never pinnable, and updateTop marks them with -2.
     */
    public boolean canTop(ConversationInfo info) {
        String id = getConversationKey(info);
        return !TextUtils.isEmpty(id)
                && !"0".equals(id)
                && info.getType() != ConversationInfo.TYPE_PERSON_SERACH
                && info.getType() != ConversationInfo.TYPE_SYS_PERSON
                && info.getType() != ConversationInfo.TYPE_PERSON;
    }

    /**
     * @return 置顶值，未置顶时返回 -1
     */
    public synchronized int getTopValue(ConversationInfo info) {
        ConversationTop top = findTop(info);
        return (top == null) ? -1 : top.getSortValue();
    }

    public synchronized ConversationTop findTop(ConversationInfo info) {
        // Notice and to-do conversations never match a stored entry, so they always read as
        // unpinned.
        if (info.getType() == ConversationInfo.TYPE_NOTICE
                || info.getType() == ConversationInfo.TYPE_TO_DO) {
            return null;
        }
        String key = getConversationKey(info);
        for (ConversationTop top : tops) {
            if (TextUtils.equals(top.getId(), key)) {
                return top;
            }
        }
        return null;
    }

    /**
     * For a type still in initTopTypes the conversation is pinned when its value is 0 or less, and
     * the type is removed so it fires once. INIT_VERSION is then stored under the chat client's
     * current user, so later loads skip it.
     */
    public synchronized void updateTop(ConversationInfo info) {
        if (!canTop(info)) {
            info.setTop(-2);
        } else {
            int topValue = getTopValue(info);
            if (initTopTypes != null) {
                for (int i = 0; i < initTopTypes.size(); i++) {
                    if (initTopTypes.get(i) == info.getType()) {
                        // A stored sortValue of 0, as legacy entries and the last reordered entry
                        // have, also passes this test; addTop then finds the key and returns 1.
                        if (topValue <= 0) {
                            topValue = addTop(info);
                        }
                        initTopTypes.remove(i);
                        try {
                            String userId = EMClient.getInstance().getCurrentUser();
                            PreferenceUtils.putInt(context, SP_CONVERSATION_TOP_INIT + "_" + userId, INIT_VERSION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
            info.setTop(topValue);
        }
    }

    /**
     * Loads first if needed, then stamps each info in place without changing the order of the
     * list.
     */
    public synchronized void applyTops(List<ConversationInfo> infos) {
        if (!loaded) {
            load();
        }
        for (ConversationInfo info : infos) {
            updateTop(info);
        }
    }

    /**
     * Replaces all pins with the given list in order: for three infos the values are 2, 1 and 0,
     * and any conversation not listed is no longer pinned.
     */
    public synchronized void reorderTops(List<ConversationInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        List<ConversationTop> newTops = new ArrayList<>();
        int sort = infos.size();
        for (int i = 0; i < infos.size(); i++) {
            String id = getConversationKey(infos.get(i));
            ConversationTop top = new ConversationTop();
            top.setId(id);
            top.setSortValue(sort - 1 - i);
            newTops.add(top);
        }
        tops = newTops;
        save();
    }

    /**
     * One pinned conversation: its key from getConversationKey and its sort value. Equality and
     * hash use only the id, so two entries with the same key and different values are equal.
     */
    @NBSInstrumented
    public static class ConversationTop {
        private String id;

        private int sortValue;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getSortValue() {
            return sortValue;
        }

        public void setSortValue(int sortValue) {
            this.sortValue = sortValue;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            ConversationTop other = (ConversationTop) obj;
            if (this.id != null) {
                return this.id.equals(other.id);
            } else {
                return other.id == null;
            }
        }

        @Override
        public int hashCode() {
            return this.id != null ? this.id.hashCode() : 0;
        }

        public JsonObject toJsonObject() {
            Gson gson = GsonProvider.getGson();
            // The explicit properties make sure the "id" and "sortValue" keys that fromJsonObject
            // reads are present, whatever field names the shared Gson writes.
            JsonObject jsonObject = (JsonObject) gson.toJsonTree(this);
            jsonObject.addProperty("id", id);
            jsonObject.addProperty("sortValue", sortValue);
            return jsonObject;
        }

        public static ConversationTop fromJsonObject(JsonObject jsonObject) {
            JsonElement idElement = jsonObject.get("id");
            // With an "id" present the fields are read by hand and a missing sortValue stays 0;
            // when that reading throws, or there is no id, Gson maps the whole object instead.
            if (idElement != null) {
                try {
                    ConversationTop conversationTop = new ConversationTop();
                    conversationTop.setId(idElement.getAsString());
                    JsonElement sortValueElement = jsonObject.get("sortValue");
                    if (sortValueElement != null) {
                        conversationTop.setSortValue(sortValueElement.getAsInt());
                    }
                    return conversationTop;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Gson gson = GsonProvider.getGson();
            return gson.fromJson(jsonObject, ConversationTop.class);
        }
    }
}
