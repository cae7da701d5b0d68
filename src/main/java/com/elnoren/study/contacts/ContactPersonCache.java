/*
 * Keeps one process-wide, in-memory store of contact details keyed by uid, where placeholders mark
 * lookups still in flight. Writers copy a ContactPersonInfo into a private snapshot, and every
 * read builds a fresh ContactPersonInfo from it, so callers never share objects with the store.
 * Every access to the map locks on the map itself. Lookups by puid or name copy the values under
 * that lock and then scan the copy without it. Each insert may evict the oldest entries once the
 * count passes a limit that adapts to recent use.
 */
package com.elnoren.study.contacts;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPersonCache {
    /**
     * Floor for limit: eviction lowers limit only while it is above this value, and always in
     * whole batches, so limit never drops below it.
     */
    private static final int DEFAULT_LIMIT = 10000;
    /**
     * Number of oldest entries examined per eviction pass, and also the step by which limit grows
     * or shrinks.
     */
    private static final int EVICT_BATCH_SIZE = 2000;

    private static ContactPersonCache instance;
    /**
     * Current eviction threshold; starts at DEFAULT_LIMIT and is adjusted only by evictIdle.
     */
    private static int limit = 10000;
    /**
     * Map from uid to entry, and also the lock object that guards it.
     */
    private Map<String, CacheEntry> entries;
    private ContactPersonCache() {
        entries = new HashMap<String, ContactPersonCache.CacheEntry>();
    }
    
    /**
     * Lazily creates the single instance under the class lock, so the first calls from several
     * threads share one instance.
     */
    public static synchronized ContactPersonCache getInstance() {
        if (instance == null) {
            instance = new ContactPersonCache();
        }
        
        return instance;
    }
    
    
    /**
     * Reuses any existing entry for the uid, placeholder included, replaces its snapshot, sets its
     * time to now and resets its state to normal, which ends any loading state for that uid. A
     * null person is ignored.
     */
    public void put(ContactPersonInfo person) {
        if (person == null) {
            return ;
        }
        synchronized (entries) {
            CacheEntry cacheEntry = entries.get(person.getUid());
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry();
                cacheEntry.setKey(person.getUid());
            }
            // Only the fields kept by CachedPerson are copied; the caller's object is left as is.
            cacheEntry.setPerson(new CachedPerson(person));
            cacheEntry.setTime(System.currentTimeMillis());
            cacheEntry.setState(CacheEntry.STATE_NORMAL);
            entries.put(person.getUid(), cacheEntry);
            // Runs while this thread still holds the map lock, and evictIdle locks the same
            // monitor again, which Java monitors permit.
            evictIdle();
        }
    }

    /**
     * 设置某个人员信息为查询中的占位符
     */
	public void putPlaceholder(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return;
		}
		synchronized (entries) {
			CacheEntry cacheEntry = entries.get(uid);
			// An existing entry is left untouched, so a placeholder never overwrites loaded data
			// or restarts an earlier placeholder's timer.
			if (cacheEntry != null) {
				return;
			}
			cacheEntry = new CacheEntry();
			cacheEntry.setKey(uid);
			// The creation time starts the three-second window that isLoading measures.
			cacheEntry.setTime(System.currentTimeMillis());
			cacheEntry.setState(CacheEntry.STATE_PRELOAD);
			entries.put(uid, cacheEntry);
			evictIdle();
		}
	}

    /**
     * Removes only an entry with no snapshot, such as a placeholder whose lookup found nothing;
     * loaded entries and unknown uids stay as they are.
     */
    public void removeIfEmpty(String uid) {
        synchronized (entries) {
            CacheEntry cacheEntry = entries.get(uid);
            if (cacheEntry == null) {
                return ;
            }
            if (cacheEntry.getPerson() == null) {
                entries.remove(uid);
            }
        }
    }
    
    /**
     * Returns null for an empty uid, an unknown uid or a placeholder. A hit refreshes the entry's
     * time, which moves it out of the oldest batch that eviction considers.
     */
    public synchronized ContactPersonInfo getPerson(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }


        synchronized (entries) {
            CacheEntry cacheEntry = entries.get(uid);
            if (cacheEntry != null && cacheEntry.getPerson() != null) {
                cacheEntry.setTime(System.currentTimeMillis());
                return cacheEntry.getPerson().toContactPersonInfo();
            } else {
                return null;
            }
        }
    }

    /**
     * 根据uid判断对应用户信息是否正在查询
     * @param uid 用户id
     * @return true：正在根据uid查询对应用户信息
     */
    public boolean isLoading(String uid) {
        synchronized (entries) {
            CacheEntry cacheEntry = entries.get(uid);
            if (cacheEntry == null || cacheEntry.getState() != CacheEntry.STATE_PRELOAD) {
                return false;
            }
            // 设置查询中超时 3 秒钟
            long interval = System.currentTimeMillis() - cacheEntry.getTime();
            // Example: a placeholder created at t=1000 reports loading through t=4000. A call at
            // t=4001 sees 3001 ms, switches the entry to normal and returns false, so every later
            // call returns false at once.
            if (interval > 3000) {
                cacheEntry.setState(CacheEntry.STATE_NORMAL);
                return false;
            }
            return true;
        }
    }
    
    /**
     * The first match in HashMap iteration order wins when several entries share a puid. A hit
     * refreshes its access time under the lock.
     */
    public ContactPersonInfo getByPuid(String puid) {
        if (TextUtils.isEmpty(puid)) {
            return null;
        }
        
        List<CacheEntry> entryList = null;
        
        synchronized (entries) {
            Collection<CacheEntry> cacheEntries = entries.values();
            entryList = new ArrayList<CacheEntry>(cacheEntries);
        }
        for (CacheEntry cacheEntry : entryList) {
            CachedPerson person = cacheEntry.getPerson();
            if (person != null && puid.equals(person.getPuid())) {
                synchronized (entries) {
                    cacheEntry.setTime(System.currentTimeMillis());
                }
                return person.toContactPersonInfo();
            }
        }
        
        return null;
    }
    
    /**
     * Uses the same snapshot and scan as getByPuid with an exact name match, but leaves the access
     * time unchanged, so name lookups do not protect an entry from eviction.
     */
    public ContactPersonInfo getByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        
        List<CacheEntry> entryList = null;
        
        synchronized (entries) {
            Collection<CacheEntry> cacheEntries = entries.values();
            entryList = new ArrayList<CacheEntry>(cacheEntries);
        }
        for (CacheEntry cacheEntry : entryList) {
            CachedPerson person = cacheEntry.getPerson();
            if (person != null && name.equals(person.getName())) {
                return person.toContactPersonInfo();
            }
        }
        
        return null;
    }
    
    /**
     * When the count passes limit, sorts a copy of the entries from oldest to newest access and
     * walks the first EVICT_BATCH_SIZE of them. Each entry idle for more than 60 seconds is
     * removed until the walk meets one used within that minute; that entry and all later ones are
     * kept. Because size exceeds limit, and limit is at least 10000, the copy always holds at
     * least 2000 items.
     */
    private void evictIdle() {
        
        if (entries.size() > limit) {
            synchronized (entries) {
                List<CacheEntry> entryList = new ArrayList<CacheEntry>(entries.values());
                // Sets a process-wide system property on every pass, and it stays set after this
                // method returns.
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                Collections.sort(entryList, new Comparator<CacheEntry>() {
                    public int compare(CacheEntry lhs, CacheEntry rhs) {
                        if (lhs.getTime() == rhs.getTime()) {
                            return 0;
                        } else {
                            return lhs.getTime() < rhs.getTime() ? -1 : 1;
                        }
                    }
                });
                
                boolean touched = false;
                final long currentTime = System.currentTimeMillis();
                CacheEntry cacheEntry = null;
                for (int i = 0; i < EVICT_BATCH_SIZE; i++) {
                    cacheEntry = entryList.get(i);
                    // Once touched is set, every later entry is kept, since later entries in the
                    // sorted copy are newer.
                    if (touched || (currentTime - cacheEntry.getTime() <= 60000L)) {
                        touched = true;
                    } else {
                        entries.remove(cacheEntry.getKey());
                    }
                }
                
                // Example: with limit 10000 and size 10001, if the 500 oldest entries are idle and
                // the 501st was used recently, 500 are removed and limit rises to 12000. If all
                // 2000 were idle, all are removed and limit falls by 2000, unless it is already
                // 10000.
                if (touched) {
                    limit += EVICT_BATCH_SIZE;
                } else {
                    if (limit > DEFAULT_LIMIT) {
                        limit -= EVICT_BATCH_SIZE;
                    }
                }
            }
        }
    }
    
    /**
     * Returns 0 for an empty cache, otherwise the smallest access time, read under the lock.
     */
    public long oldestAccessTime() {
        List<CacheEntry> entryList = null;
        synchronized (entries) {
            if (entries.isEmpty()) {
                return 0;
            }
            entryList = new ArrayList<CacheEntry>(entries.values());
        }
        
        // The minimum is found on the copy outside the lock, so a time refreshed concurrently may
        // or may not be counted.
        long ret = -1;
        ret = entryList.get(0).getTime();
        for (int i = 1; i < entryList.size(); i++) {
            CacheEntry cacheEntry = entryList.get(i);
            if (ret > cacheEntry.getTime()) {
                ret = cacheEntry.getTime();
            }
        }
        return ret;
    }
    
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    
    /**
     * Mutable map value. Its key repeats the uid so eviction can remove an entry found in the
     * sorted copy, person is null for placeholders, and time is set on store and on hits from
     * getPerson and getByPuid.
     */
    private class CacheEntry {
    	public static final int STATE_NORMAL = 0;	// 正常状态
    	public static final int STATE_PRELOAD = 1;	// 查询中状态

        private String key;
        private CachedPerson person;
        private long time;
        private int state;		// 0：正常 1：查询中

        public String getKey() {
            return key;
        }
        public void setKey(String key) {
            this.key = key;
        }
        public CachedPerson getPerson() {
            return person;
        }
        public void setPerson(CachedPerson person) {
            this.person = person;
        }
        public long getTime() {
            return time;
        }
        public void setTime(long time) {
            this.time = time;
        }
		public int getState() {
			return state;
		}
		public void setState(int state) {
			this.state = state;
		}
        
    }
    
    /**
     * Copies nine fields of the source person when stored, so later changes to the caller's object
     * never reach the cache.
     */
    private class CachedPerson {
        private String uid;
        private String puid;
        private String name;
        private String nick;
        private String phone;
        private String email;
        private String pic;
        private int sex = -1;
        private String schoolname;

        public CachedPerson(ContactPersonInfo person) {
            uid = person.getUid();
            puid = person.getPuid();
            name = person.getName();
            nick = person.getNick();
            phone = person.getPhone();
            email = person.getEmail();
            pic = person.getPic();
            sex = person.getSex();
            schoolname = person.getSchoolname();
        }

        public String getUid() {
            return uid;
        }
        public void setUid(String uid) {
            this.uid = uid;
        }
        public String getPuid() {
            return puid;
        }
        public void setPuid(String puid) {
            this.puid = puid;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
        public String getNick() {
            return nick;
        }
        public void setNick(String nick) {
            this.nick = nick;
        }
        public String getPhone() {
            return phone;
        }
        public void setPhone(String phone) {
            this.phone = phone;
        }
        public String getEmail() {
            return email;
        }
        public void setEmail(String email) {
            this.email = email;
        }
        public String getPic() {
            return pic;
        }
        public void setPic(String pic) {
            this.pic = pic;
        }
        public int getSex() {
            return sex;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSchoolname() {
            return schoolname;
        }

        /**
         * Builds a new ContactPersonInfo on each call, so a caller that edits the result changes
         * neither the cache nor other callers' copies.
         */
        public ContactPersonInfo toContactPersonInfo() {
            ContactPersonInfo person = new ContactPersonInfo();
            person.setUid(uid);
            person.setName(name);
            person.setNick(nick);
            person.setPuid(puid);
            person.setPhone(phone);
            person.setEmail(email);
            person.setPic(pic);
            person.setSchoolname(schoolname);
            person.setSex(sex);
            return person;
        }
    }
}
