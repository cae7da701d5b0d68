/*
 * Holds a process-wide list of selected resources with no two entries sharing a cataid and key. It
 * also keeps one listener slot that callers can set and read.
 */
package com.elnoren.mobile.resource;

import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectedResources {

    private static SelectedResources instance = new SelectedResources();
    /**
     * Static and returned directly by getSelected, so every caller shares, and can change, the
     * same list.
     */
    private static List<Resource> selected =  new ArrayList<>();
    private SelectionListener listener;

    private SelectedResources() {
    }

    public static synchronized SelectedResources getInstance() {
        if (instance == null) {
            synchronized (SelectedResources.class) {
                if (instance == null) {
                    instance = new SelectedResources();
                }
            }
        }
        return instance;
    }

    /**
     * A null resource is ignored. A resource whose cataid and key match an entry already in the
     * list is not added.
     */
    public void addSelected(Resource resource) {
        if (resource == null) return;
        List<Resource> resources = new ArrayList<Resource>();
        resources.add(resource);
        boolean exist;
        for (Resource res : resources) {
            exist = false;
            for (Resource fs : selected) {
                if (StringUtils.isEqual(res.getCataid(), fs.getCataid()) && StringUtils.isEqual(res.getKey(), fs.getKey())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                selected.add(res);
            }
        }
    }

    /**
     * Each incoming resource is checked against the list as it grows, so duplicates within the
     * argument are added once.
     */
    public void addAllSelected(List<Resource> resources) {
        boolean exist;
        for (Resource res : resources) {
            exist = false;
            for (Resource fs : selected) {
                if (StringUtils.isEqual(res.getCataid(), fs.getCataid()) && StringUtils.isEqual(res.getKey(), fs.getKey())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                selected.add(res);
            }
        }
    }

    /**
     * Removes the first entry with a matching cataid and key. A null argument throws once the list
     * has any entry, because its getters are called.
     */
    public void removeSelected(Resource resource) {
        Iterator<Resource> iterator = selected.iterator();
        while (iterator.hasNext()) {
            Resource item = iterator.next();
            if (StringUtils.isEqual(resource.getCataid(), item.getCataid()) && StringUtils.isEqual(resource.getKey(), item.getKey())) {
                iterator.remove();
                break;
            }
        }
    }

    public List<Resource> getSelected() {
        return selected;
    }

    public void clearSelected() {
        if (selected != null) {
            selected.clear();
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public SelectionListener getListener() {
        return listener;
    }

    public interface SelectionListener {
        void onSelectionChanged(List<Resource> selected);
    }

}
