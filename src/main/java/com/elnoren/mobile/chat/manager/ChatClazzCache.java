/*
 * Keeps a process-wide, lazily filled cache of the current account's classes and courses, fetched
 * as JSON from a per-user URL. Readers such as getClazzes, getClazzByChatId and getCourse start a
 * load when nothing is cached yet and return empty or null at once; the data arrives later and is
 * announced with a ClazzListChangedEvent on the EventBus. requestClazzes runs the fetch on an
 * executor and parses it off the main thread, and onLoadFinished then swaps the cached lists on
 * the main thread. The loading flag, the fail counter and the set of pending chat ids together
 * limit how often the server is asked.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.JsonBeanMapper;
import com.elnoren.mobile.chat.event.ClazzListChangedEvent;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NetworkUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChatClazzCache extends ContextHolder {

    private static ChatClazzCache instance;

    /**
     * Classes from course lists and from own-class lists merged, unique by id; null until the
     * first successful load, and readers test that null to decide whether to start one.
     */
    private List<Clazz> clazzes;
    private List<Course> courses;
    /**
     * Classes from the "clazz" field of the last data item that had one, kept apart from the
     * merged list.
     */
    private List<Clazz> ownClazzes;
    private Executor executor = ExecutorFactory.newExecutor();
    private AsyncTask<String, Boolean, List<Clazz>> loadTask;
    /**
     * Raised before a request is queued and cleared some five seconds after it ends, so requests
     * in that window are dropped rather than queued.
     */
    private boolean loading = false;
    /**
     * Chat ids that were looked up but missing from the cache; each causes at most one extra
     * request until it is found or reset runs.
     */
    private Set<String> pendingChatIds = new HashSet<>();
    /**
     * Counts loads that ended without a list; only reset sets it back to zero.
     */
    private int failCount = 0;

    private ChatClazzCache(Context context) {
        super(context);
    }

    public static ChatClazzCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the long-lived singleton does not hold on to the
            // caller's component.
            instance = new ChatClazzCache(context.getApplicationContext());
        }
        return instance;
    }

    public List<Clazz> getClazzes() {
        if (clazzes == null) {
            if (!loading) {
                load();
            }
            // A fresh empty list is returned until data arrives; afterwards the cached list itself
            // is returned, and a later load replaces the field rather than that list, so callers
            // must call again to see new data.
            return new ArrayList<>();
        }
        return clazzes;
    }

    public Clazz getClazzByChatId(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return null;
        }
        if (clazzes == null) {
            if (!loading) {
                load();
            }
            return null;
        }
        for (Clazz clazz : clazzes) {
            if (chatId.equals(clazz.chatid)) {
                return clazz;
            }
        }
        // An id already pending returns null without another request, even when the last reload
        // did not contain it.
        if (pendingChatIds.contains(chatId)) {
            return null;
        }
        pendingChatIds.add(chatId);
        // While a load is running the id is only recorded and no request is made for it now.
        if (!loading) {
            requestClazzes(chatId);
        }
        return null;
    }

    /**
     * Entries from the course list win. Otherwise a Course is built from owned classes, but if it
     * already has a clazzList, further matching classes not already in it are appended to that list.
     */
    public Course getCourse(String courseId) {
        if (clazzes == null) {
            if (!loading) {
                load();
            }
            return null;
        }
        // 如果接口接口有返回course列表，那么课程的Clazz信息，以接口返回的Clazz为准
        if (courses != null) {
            for (Course course : courses) {
                if (TextUtils.equals(course.id, courseId)) {
                    return course;
                }
            }
        }
        // 如果接口没有返回Course信息，用Clazz的Course信息来构造。
        Course course = null;
        // For example, owned classes A and B of course 7, whose course object has no clazzList:
        // the first match creates a list holding A on A's course object and the second appends B,
        // so both are listed; the list stays on that object for later calls.
        if (ownClazzes != null) {
            for (Clazz clazz : ownClazzes) {
                if (clazz.course == null
                        || !TextUtils.equals(courseId, clazz.course.id)) {
                    continue;
                }
                if (course == null) {
                    course = clazz.course;
                    if (course.clazzList == null) {
                        course.clazzList = new ArrayList<>();
                        course.clazzList.add(clazz);
                    }
                } else if (!course.clazzList.contains(clazz)) {
                    course.clazzList.add(clazz);
                }
            }
        }
        return course;
    }

    public void load() {
        requestClazzes(null);
    }

    private void requestClazzes(final String chatId) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return;
        }
        // failCount goes up once per failed load, so retries stop after the sixth failure.
        if (failCount > 5) {
            return;
        }
        if (loading) {
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        AccountManager accountManager = AccountManager.getInstance();
        String puid = accountManager.getCurrentAccount().getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        // The flag is raised on the calling thread before the task is queued, so a second caller
        // returns at the loading check above.
        loading = true;
        String url = ApiUrls.getPersonClazzFields(context, puid);
        loadTask = new AsyncTask<String, Boolean, List<Clazz>>() {

            // Filled by loadClazzes on the background thread and read by onLoadFinished on the
            // main thread, so results travel on the task instance beside its return value.
            private List<Clazz> parsedOwnClazzes;
            private List<Course> parsedCourses;

            @Override
            protected List<Clazz> doInBackground(String... params) {
                return loadClazzes(params[0]);
            }

            @Override
            protected void onPostExecute(List<Clazz> clazzList) {
                onLoadFinished(clazzList);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected List<Clazz> loadClazzes(String url) {
                String result = NetworkUtils.httpGet(url);
                if (TextUtils.isEmpty(result)) {
                    return null;
                }
                JsonBeanMapper<Clazz> mapper = new JsonBeanMapper<>(Clazz.class);
                JsonBeanMapper<Course> courseMapper = new JsonBeanMapper<>(Course.class);
                try {
                    List<Clazz> list = new ArrayList<Clazz>();
                    List<Course> courseList = new ArrayList<Course>();
                    JSONObject resultObj = NBSJSONObjectInstrumentation.init(result);
                    // getJSONArray throws when "data" is missing, and the catch turns that into a
                    // null result and a counted failure.
                    JSONArray array = resultObj.getJSONArray("data");
                    // An empty data array returns an empty list that counts as success: clazzes
                    // becomes empty while courses and own classes keep their previous values,
                    // since the parsed fields stay null.
                    if (array == null || array.length() <= 0) {
                        return list;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        ArrayList<Clazz> clazzList = mapper.parseListField(item, "clazz");
                        ArrayList<Course> courses = courseMapper.parseListField(item, "course");
                        if (courses != null) {
                            for (Course course : courses) {
                                // Nested classes get a back reference to their course and state 1.
                                // Courses are handled before the item's "clazz" field, so a class
                                // present in both keeps its course copy with state 1 in the merged
                                // list, because addClazz keeps the first one by id.
                                List<Clazz> classList = course.clazzList != null ? course.clazzList : new ArrayList<Clazz>();
                                for (Clazz clazz : classList) {
                                    clazz.course = course;
                                    clazz.state = 1;
                                    addClazz(list, clazz);
                                }
                                addCourse(courseList, course);
                            }
                        }
                        if (clazzList != null) {
                            for (Clazz clazz : clazzList) {
                                clazz.state = 0;
                                addClazz(list, clazz);
                            }
                            // Each data item with a "clazz" field replaces ownClazzes, so the last
                            // such item wins. Both are published on the main thread when done.
                            parsedOwnClazzes = new ArrayList<>(clazzList);
                        }
                    }
                    parsedCourses = courseList;
                    return list;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            protected void onLoadFinished(List<Clazz> clazzList) {
                // A cancelled task changes nothing; reset has already cleared the flag and the
                // data.
                if (isCancelled()) {
                    return;
                }
                // Whether the load worked or failed, loading is cleared only after a five second
                // sleep on a separate thread, which throttles reloads and then posts a second
                // ClazzListChangedEvent.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(5 * 1000);
                        loading = false;
                        EventBus.getDefault().post(new ClazzListChangedEvent());
                    }
                }).start();
                if (clazzList != null) {
                    clazzes = clazzList;
                    if (parsedOwnClazzes != null) {
                        ownClazzes = parsedOwnClazzes;
                    }
                    if (parsedCourses != null) {
                        ChatClazzCache.this.courses = parsedCourses;
                    }
                    // The requested chat id leaves the pending set only if this reload contains
                    // it; otherwise later lookups for it never request again.
                    if (!TextUtils.isEmpty(chatId)) {
                        boolean found = false;
                        for (Clazz clazz : clazzList) {
                            if (chatId.equals(clazz.chatid)) {
                                found = true;
                                break;
                            }
                        }
                        if (found) {
                            pendingChatIds.remove(chatId);
                        }
                    }
                    EventBus.getDefault().post(new ClazzListChangedEvent());
                } else {
                    // A null list means no response or a parse exception; an empty list does not
                    // count as a failure.
                    failCount++;
                }
            }
        };
        loadTask.executeOnExecutor(executor, url);
    }

    private void addClazzToCourse(List<Course> courses, Clazz clazz) {
        if (clazz == null || clazz.course == null) {
            return;
        }
        for (Course c : courses) {
            if (TextUtils.equals(clazz.course.id, c.id)) {
                if (c.clazzList == null) {
                    c.clazzList = new ArrayList<>();
                }
                for (Clazz existing : c.clazzList) {
                    if (TextUtils.equals(clazz.id, existing.id)) {
                        return;
                    }
                }
                c.clazzList.add(clazz);
                return;
            }
        }
        clazz.course.clazzList = new ArrayList<>();
        clazz.course.clazzList.add(clazz);
        courses.add(clazz.course);
    }

    /**
     * Keeps the first course seen for each id, and later duplicates are dropped.
     */
    private void addCourse(List<Course> courses, Course course) {
        if (course == null) {
            return;
        }
        for (Course c : courses) {
            if (TextUtils.equals(course.id, c.id)) {
                return;
            }
        }
        courses.add(course);
    }

    private void addClazz(List<Clazz> clazzList, Clazz clazz) {
        // jsonData is cleared on every class passed in, duplicates included, before the id check;
        // the first class added for each id wins.
        clazz.setJsonData((String) null);
        for (Clazz c : clazzList) {
            if (c.id.equals(clazz.id)) {
                return;
            }
        }
        clazzList.add(clazz);
    }

    /**
     * Searches only the courses from the last load and, unlike getCourse, never builds a course
     * from owned classes or starts a load.
     */
    public Course getCourseById(String courseId) {
        if (courses == null) return null;
        for (Course c : courses) {
            if (TextUtils.equals(courseId, c.id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Returns a copy, or null before any course list was stored, and never starts a load.
     */
    public List<Course> getCourses() {
        if (courses == null) {
            return null;
        }
        return new ArrayList<>(courses);
    }

    /**
     * Returns a copy, or null before any load stored own classes, and never starts a load.
     */
    public List<Clazz> getOwnClazzes() {
        if (ownClazzes == null) {
            return null;
        }
        return new ArrayList<>(ownClazzes);
    }

    /**
     * Clears the data and the counters so the next reader starts a new load; cancel(true) may
     * interrupt a running fetch, and a cancelled task does not apply its results.
     */
    public void reset() {
        clazzes = null;
        courses = null;
        ownClazzes = null;
        loading = false;
        pendingChatIds.clear();
        failCount = 0;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }
}
