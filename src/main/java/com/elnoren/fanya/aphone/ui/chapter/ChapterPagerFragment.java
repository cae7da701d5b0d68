/*
 * Hosts a FragmentPagerHost as the fragment's whole view and decides which page it shows. Callers
 * can queue a page by tag or by index before the view exists, and each setter clears the other so
 * only one request is pending. When inflated or resumed, a saved tag is tried first, then the
 * pending tag, then the pending index. onResume falls back to page 0, and the current tag is saved
 * under "currentPager".
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.common.widget.FragmentPagerHost;
import com.android.common.widget.FragmentPagerWidget;
import com.elnoren.mobile.app.ChildFragment;

public class ChapterPagerFragment extends ChildFragment {
    /**
     * Created in onCreateView, and the lifecycle methods below dereference it, so they depend on
     * the view having been created.
     */
    protected FragmentPagerHost pagerHost;

    private String pendingPagerTag = null;
    /**
     * -1 means no index is pending.
     */
    private int pendingPagerIndex = -1;

    public static ChapterPagerFragment newInstance() {
        return new ChapterPagerFragment();
    }

    /**
     * Clearing the index keeps a single pending request, so the tag is never silently overridden
     * by an older index.
     */
    public void setPendingPagerTag(String pendingPagerTag) {
        this.pendingPagerTag = pendingPagerTag;
        this.pendingPagerIndex = -1;
    }

    public void setPendingPagerIndex(int pendingPagerIndex) {
        this.pendingPagerTag = null;
        this.pendingPagerIndex = pendingPagerIndex;
    }

    public FragmentPagerHost getPagerHost() {
        return pagerHost;
    }

    public FragmentPagerWidget getPagerWidget() {
        return pagerHost.getPagerWidget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host itself is returned as the view, and container is not used as a parent.
        pagerHost = new FragmentPagerHost(inflater.getContext());
        return pagerHost;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        String tag = pagerHost.getCurrentPagerTag();
        // Only a page with a tag is saved; with a null tag nothing is written and selection falls
        // back to the pending request or page 0.
        if (tag != null)
            outState.putString("currentPager", tag);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        String currentPager = savedInstanceState != null ? savedInstanceState.getString("currentPager") : null;
        if (currentPager != null) {
            pagerHost.setCurrentPagerByTag(currentPager);
        }
        if (pagerHost.getCurrentPager() < 0) {
            if (pendingPagerTag != null) {
                pagerHost.setCurrentPagerByTag(pendingPagerTag);
            } else if (pendingPagerIndex >= 0) {
                pagerHost.setCurrentPager(pendingPagerIndex);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // -1 means no pager has been selected yet
        if (pagerHost.getCurrentPager() == -1) {
            if (pendingPagerTag != null) {
                pagerHost.setCurrentPagerByTag(pendingPagerTag);
            } else if (pendingPagerIndex >= 0) {
                pagerHost.setCurrentPager(pendingPagerIndex);
            }
        }
        // Still -1 after applying the pending request (for example no tag and index -1), so the
        // first page is selected.
        if (pagerHost.getCurrentPager() == -1) {
            pagerHost.setCurrentPager(0);
        }
    }

}
