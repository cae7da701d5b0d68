package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.reminder.data.RemindDao;
import com.elnoren.reminder.data.ReminderConstants;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The message species (notices, approvals, email, reminders...) shown in the message list, with each one's unread
 * count, kept in preferences as JSON; the reminders species is counted from the reminders stored on this device, the
 * replies-to-me species from the server's list of replies to the user's topics. All instances share one list, under one lock. Species types read here: 3 notices, 7 email
 * (its count comes from the email manager), 13 reminders.
 */
public class MessageSpeciesManager {
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_EMAIL = 7;
    public static final int TYPE_REMINDER = 13;
    /** Replies to me (the replies of others to the user's topics, as the server lists them). */
    public static final int TYPE_REPLY_ME = 6;

    private static final String PREFS_NAME = "message_species";
    private static final String KEY_SPECIES = "species";

    private static List<MessageSpecies> speciesList;

    private final SharedPreferences prefs;
    private final Context context;

    public MessageSpeciesManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        synchronized (MessageSpeciesManager.class) {
            if (speciesList == null) {
                speciesList = load();
            }
        }
    }

    public static MessageSpeciesManager getInstance(Context context) {
        return new MessageSpeciesManager(context);
    }

    private List<MessageSpecies> load() {
        List<MessageSpecies> list = null;
        String json = prefs.getString(KEY_SPECIES, null);
        if (!TextUtils.isEmpty(json)) {
            list = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<MessageSpecies>>() {
            }.getType());
        }
        return list == null ? new ArrayList<MessageSpecies>() : list;
    }

    private void save() {
        prefs.edit().putString(KEY_SPECIES, GsonProvider.getGson().toJson(speciesList)).apply();
    }

    /** A copy of the species list. */
    public List<MessageSpecies> getSpeciesList() {
        synchronized (MessageSpeciesManager.class) {
            return new ArrayList<>(speciesList);
        }
    }

    /** The notices species; a blank one (id 0) when there is none yet. */
    public MessageSpecies getNoticeSpecies() {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                if (species.getType() == TYPE_NOTICE) {
                    return species;
                }
            }
            MessageSpecies blank = new MessageSpecies();
            blank.setType(TYPE_NOTICE);
            return blank;
        }
    }

    /** Unread items of all species but email, which the email manager counts. */
    public int getTotalNoRead() {
        synchronized (MessageSpeciesManager.class) {
            int total = 0;
            for (MessageSpecies species : speciesList) {
                if (species.getType() != TYPE_EMAIL) {
                    total += Math.max(0, species.getNoRead());
                }
            }
            return total;
        }
    }

    public boolean hasEmailSpecies() {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                if (species.getType() == TYPE_EMAIL) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Unread reminders. */
    public int getReminderCount() {
        synchronized (MessageSpeciesManager.class) {
            int count = 0;
            for (MessageSpecies species : speciesList) {
                if (species.getType() == TYPE_REMINDER) {
                    count += Math.max(0, species.getNoRead());
                }
            }
            return count;
        }
    }

    public void clearAllNoRead() {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                species.setNoRead(0);
            }
            save();
        }
    }

    /** Clears the species whose id or unique id is given. */
    public void clearNoReadById(String id) {
        synchronized (MessageSpeciesManager.class) {
            if (TextUtils.isEmpty(id)) {
                return;
            }
            for (MessageSpecies species : speciesList) {
                if (id.equals(String.valueOf(species.getId())) || id.equals(species.getUniqueId())) {
                    species.setNoRead(0);
                }
            }
            save();
        }
    }

    public void clearNoReadByIds(List<String> ids) {
        synchronized (MessageSpeciesManager.class) {
            if (ids == null) {
                return;
            }
            for (String id : ids) {
                clearNoReadById(id);
            }
        }
    }

    public void clearNoReadByType(int type) {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                if (species.getType() == type) {
                    species.setNoRead(0);
                }
            }
            save();
        }
    }

    public void decrementNoReadByType(int type) {
        decrementNoRead(type, 1);
    }

    /** Takes count read items off the species of the type; the count never goes below 0. */
    public void decrementNoRead(int type, int count) {
        synchronized (MessageSpeciesManager.class) {
            for (MessageSpecies species : speciesList) {
                if (species.getType() == type) {
                    species.setNoRead(Math.max(0, species.getNoRead() - count));
                }
            }
            save();
        }
    }

    /** Reads the stored counts again. */
    public void refreshUnread() {
        synchronized (MessageSpeciesManager.class) {
            speciesList = load();
        }
    }

    /**
     * Takes the stored species list again, so every instance shows what was last saved, and joins to it the reminders
     * stored on this device: the reminders species counts them (its row shows while there are any), unread ones apart.
     */
    public void syncSpecies() {
        synchronized (MessageSpeciesManager.class) {
            speciesList = load();
            RemindDao reminds = new RemindDao(context);
            int unread = reminds.getByAccountAndRead(ReminderConstants.placeholder, 0).size();
            int all = unread + reminds.getByAccountAndRead(ReminderConstants.placeholder, 1).size();
            MessageSpecies reminders = null;
            for (MessageSpecies species : speciesList) {
                reminders = species.getType() == TYPE_REMINDER ? species : reminders;
            }
            if (reminders == null && all > 0) {
                reminders = new MessageSpecies();
                reminders.setId(TYPE_REMINDER);
                reminders.setType(TYPE_REMINDER);
                reminders.setName(context.getString(R.string.message_species_reminders));
                speciesList.add(reminders);
            }
            if (reminders != null) {
                reminders.setAllCount(all);
                reminders.setNoRead(unread);
                save();
            }
        }
        fetchReplies();
    }

    /**
     * Asks the server, off the main thread, how many replies to the user's topics there are; the replies species
     * counts them (its row shows while there are any), and the list is told when the count changed.
     */
    private void fetchReplies() {
        final Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(account.getUid()) || AccountManager.getInstance().isGuest()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int all;
                try {
                    String answer = NetworkUtils.fetchString(ApiUrls.getReplyMeListUrl(account.getUid(), "", 1, 1));
                    JSONObject json = answer == null ? null : new JSONObject(answer);
                    if (json == null || json.optInt("result") != 1 || json.optJSONObject("data") == null) {
                        return;
                    }
                    all = json.optJSONObject("data").optInt("allCount");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                synchronized (MessageSpeciesManager.class) {
                    MessageSpecies replies = null;
                    for (MessageSpecies species : speciesList) {
                        replies = species.getType() == TYPE_REPLY_ME ? species : replies;
                    }
                    if (replies == null ? all == 0 : replies.getAllCount() == all) {
                        return;
                    }
                    if (replies == null) {
                        replies = new MessageSpecies();
                        replies.setId(TYPE_REPLY_ME);
                        replies.setType(TYPE_REPLY_ME);
                        replies.setName(context.getString(R.string.message_species_replies));
                        speciesList.add(replies);
                    }
                    replies.setNoRead(Math.max(0, all - Math.max(0, replies.getAllCount())));
                    replies.setAllCount(all);
                    replies.setUpdateTime(System.currentTimeMillis());
                    save();
                }
                EventBus.getDefault().post(new ConversationUpdateEvent());
            }
        }, "species-replies").start();
    }
}
