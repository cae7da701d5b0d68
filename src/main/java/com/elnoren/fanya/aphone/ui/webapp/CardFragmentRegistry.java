/*
 * Keeps one process-wide set of card fragments so their watch status can be refreshed together.
 * Fragments are registered and unregistered by callers. updateStatus walks the set, drops stale
 * entries, and when the status is 1 marks each remaining CardContentFragment as pending.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.support.v4.app.Fragment;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 管理已经存在的CardContentFragment
 * 用于刷新卡片的观看状态
 */

public class CardFragmentRegistry {

    private static CardFragmentRegistry instance = new CardFragmentRegistry();

    private Set<Fragment> fragments = new HashSet<>();

    private CardFragmentRegistry() {

    }

    public static CardFragmentRegistry getInstance() {
        return instance;
    }

    public void removeFragment(Fragment cf) {
        fragments.remove(cf);
    }

    public void addFragment(Fragment cf) {
        fragments.add(cf);
    }

    public void refreshAll() {
        updateStatus(0);
    }
    /**
     * 只有status为1时才通知卡片，其他值不做处理；
     * 同时移除已经失效的Fragment
     */
    public void updateStatus(int status) {
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment item = iterator.next();
            // Entries that are null, not added, detached or not a CardContentFragment are removed
            // through the iterator, which is the only way to remove during iteration without a
            // ConcurrentModificationException.
            if (item == null || !item.isAdded() || item.isDetached() || !CardContentFragment.class.isInstance(item)) {
                iterator.remove();
                continue;
            }
            CardContentFragment cf = (CardContentFragment) item;
                if (status == 1) {
                    cf.setPending(true, status);
                }
        }
    }

}
