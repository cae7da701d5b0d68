package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.resource.dao.CourseResourceDao;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The my-courses order and badges: sorts course lists (pinned first, by their order; the rest
 * keep their place), pins and unpins a course (stored locally, then the new order is saved on
 * the server), and keeps the badge count of each course, which loadRedCounts asks the server
 * for (the course-update reply of each course, its "count").
 */
public class RedCountManager {

    private static RedCountManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> redCounts = new ConcurrentHashMap<>();
    private final List<OnCountChangeListener> countListeners = new CopyOnWriteArrayList<>();

    public static synchronized RedCountManager getInstance() {
        if (instance == null) {
            instance = new RedCountManager();
        }
        return instance;
    }

    private static final Comparator<Resource> ORDER = new Comparator<Resource>() {
        @Override
        public int compare(Resource r1, Resource r2) {
            boolean top1 = r1.getTopsign() == 1;
            boolean top2 = r2.getTopsign() == 1;
            if (top1 != top2) {
                return top1 ? -1 : 1;
            }
            return top1 ? Integer.compare(r1.getOrder(), r2.getOrder()) : 0;
        }
    };

    /** Pinned courses first, in their order; the others keep their relative place. */
    public void sortResources(List<Resource> resources) {
        if (resources != null && resources.size() > 1) {
            Collections.sort(resources, ORDER);
        }
    }

    /** Sorts every level of a course tree the same way. */
    public static void sortResourceTree(Resource root) {
        if (root == null || root.getSubResource() == null) {
            return;
        }
        getInstance().sortResources(root.getSubResource());
        for (Resource child : root.getSubResource()) {
            sortResourceTree(child);
        }
    }

    private static String keyOf(Resource resource) {
        return resource.getCataid() + "/" + resource.getKey();
    }

    /** The badge count of a course, 0 when none is known. */
    public int getRedCount(Resource resource) {
        if (resource == null) {
            return 0;
        }
        Integer count = redCounts.get(keyOf(resource));
        return count != null ? count : 0;
    }

    public void setRedCount(Resource resource, int count) {
        Integer old = redCounts.put(keyOf(resource), count);
        if (old == null || old != count) {
            notifyCountChanged();
        }
    }

    /** The unread count of each of the account's classes, as its course-list row holds it. */
    public void loadRedCounts(Context context) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (context == null || account == null) {
            return;
        }
        List<Resource> courses = CourseResourceDao.getInstance(context).listByOwner(account.getUid());
        for (Resource course : courses) {
            Object contents = ResourceUtils2.parseContents(course);
            int count = contents instanceof Clazz ? ((Clazz) contents).unReadNum : 0;
            if (count != getRedCount(course)) {
                setRedCount(course, count);
            }
        }
    }

    public void addCountListener(OnCountChangeListener listener) {
        if (listener != null && !countListeners.contains(listener)) {
            countListeners.add(listener);
        }
    }

    public void removeCountListener(OnCountChangeListener listener) {
        countListeners.remove(listener);
    }

    private void notifyCountChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (OnCountChangeListener listener : countListeners) {
                    listener.onCountChanged();
                }
            }
        });
    }

    /**
     * Pins an unpinned course or unpins a pinned one: the local row first, then the account's
     * course order on the server. The callback gets the server's reply.
     */
    public void toggleTopSign(final Activity activity, final Resource resource, final OnTopSignCallback callback) {
        final Context appContext = activity.getApplicationContext();
        if (callback != null) {
            callback.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CourseResourceDao dao = CourseResourceDao.getInstance(appContext);
                resource.setTopsign(resource.getTopsign() == 1 ? 0 : 1);
                dao.updateTopSign(resource);
                final List<Resource> courses = new ArrayList<>(dao.listByOwner(resource.getOwner()));
                sortResources(courses);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyCourseResourceManager.getInstance().saveMyCourseOrder(appContext, courses,
                                new MyCourseResourceManager.ResourceCallback() {
                                    @Override
                                    public void onStart(Resource r) {
                                    }

                                    @Override
                                    public void onComplete(Resource r, Result result) {
                                        if (callback != null) {
                                            callback.onComplete(resource, result);
                                        }
                                    }
                                });
                    }
                });
            }
        }).start();
    }

    public interface OnCountChangeListener {
        void onCountChanged();
    }

    public interface OnTopSignCallback {
        void onStart();

        void onComplete(Resource resource, Result result);
    }
}
