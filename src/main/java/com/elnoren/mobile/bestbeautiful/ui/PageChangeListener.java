/*
 * Keeps the owner's pager UI in step with the ViewPager: on each page selection it records the
 * index in owner.selectedIndex, shows a one-based "n/total" counter and hides the left arrow on
 * the first page and the right arrow on the last. The total comes from the static
 * ResourceForwardAdapter.pageList, which must match the pager's page count. While a page scrolls
 * it forces owner.pageView to redraw.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class PageChangeListener implements ViewPager.OnPageChangeListener {

	final ResourceForwardAdapter owner;

	PageChangeListener(ResourceForwardAdapter host) {
        owner = host;
    }
	@Override
	public void onPageSelected(int position) {
		NBSActionInstrumentation.onPageSelectedEnter(position, this);
		owner.selectedIndex = position;
		Log.d("wsg", "selectedNum ==== "+ owner.selectedIndex);
        // For example, position 0 of 4 pages shows "1/4" with only the right arrow visible.
        owner.counterText.setText((position + 1) + "/" + ResourceForwardAdapter.pageList.size());
        owner.leftArrow.setVisibility(position == 0 ? View.INVISIBLE: View.VISIBLE);
        owner.rightArrow.setVisibility(position == ResourceForwardAdapter.pageList.size() - 1 ? View.INVISIBLE: View.VISIBLE);
		NBSActionInstrumentation.onPageSelectedExit();
    }

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
        // pageView may be null, and the redraw is then skipped; this runs on every scroll
        // callback, so the view redraws throughout a swipe.
        if(owner.pageView!=null){
	        owner.pageView.invalidate(); 
        }
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
}
