package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnoren.mobile.chat.MessageSpecies;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The message species (notices, approvals, email, reminders...) shown in the message list, with each one's unread
 * count, kept in preferences as JSON. All instances share one list. Species types read here: 3 notices, 7 email
 * (its count comes from the email manager), 13 reminders.
 */
public class MessageSpeciesManager {
    public static final int TYPE_NOTICE = 3;
    public static final int TYPE_EMAIL = 7;
    public static final int TYPE_REMINDER = 13;

    private static final String PREFS_NAME = "message_species";
    private static final String KEY_SPECIES = "species";

    private static List<MessageSpecies> speciesList;

    private final SharedPreferences prefs;

    public MessageSpeciesManager(Context context) {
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
    public synchronized List<MessageSpecies> getSpeciesList() {
        return new ArrayList<>(speciesList);
    }

    /** The notices species; a blank one (id 0) when there is none yet. */
    public synchronized MessageSpecies getNoticeSpecies() {
        for (MessageSpecies species : speciesList) {
            if (species.getType() == TYPE_NOTICE) {
                return species;
            }
        }
        MessageSpecies blank = new MessageSpecies();
        blank.setType(TYPE_NOTICE);
        return blank;
    }

    /** Unread items of all species but email, which the email manager counts. */
    public synchronized int getTotalNoRead() {
        int total = 0;
        for (MessageSpecies species : speciesList) {
            if (species.getType() != TYPE_EMAIL) {
                total += Math.max(0, species.getNoRead());
            }
        }
        return total;
    }

    public synchronized boolean hasEmailSpecies() {
        for (MessageSpecies species : speciesList) {
            if (species.getType() == TYPE_EMAIL) {
                return true;
            }
        }
        return false;
    }

    /** Unread reminders. */
    public synchronized int getReminderCount() {
        int count = 0;
        for (MessageSpecies species : speciesList) {
            if (species.getType() == TYPE_REMINDER) {
                count += Math.max(0, species.getNoRead());
            }
        }
        return count;
    }

    public synchronized void clearAllNoRead() {
        for (MessageSpecies species : speciesList) {
            species.setNoRead(0);
        }
        save();
    }

    /** Clears the species whose id or unique id is given. */
    public synchronized void clearNoReadById(String id) {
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

    public synchronized void clearNoReadByIds(List<String> ids) {
        if (ids == null) {
            return;
        }
        for (String id : ids) {
            clearNoReadById(id);
        }
    }

    public synchronized void clearNoReadByType(int type) {
        for (MessageSpecies species : speciesList) {
            if (species.getType() == type) {
                species.setNoRead(0);
            }
        }
        save();
    }

    public void decrementNoReadByType(int type) {
        decrementNoRead(type, 1);
    }

    /** Takes count read items off the species of the type; the count never goes below 0. */
    public synchronized void decrementNoRead(int type, int count) {
        for (MessageSpecies species : speciesList) {
            if (species.getType() == type) {
                species.setNoRead(Math.max(0, species.getNoRead() - count));
            }
        }
        save();
    }

    /** Reads the stored counts again. */
    public synchronized void refreshUnread() {
        speciesList = load();
    }

    /** Takes the stored species list again, so every instance shows what was last saved. */
    public synchronized void syncSpecies() {
        speciesList = load();
    }
}
