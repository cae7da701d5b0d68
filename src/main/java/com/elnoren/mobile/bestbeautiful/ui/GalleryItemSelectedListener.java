/*
 * Keeps the owner's paging UI in step with the gallery selection: it records the selected position
 * in owner.currentPosition, writes a one-based "n/total" counter, and hides the left arrow on the
 * first item and the right arrow on the last. The total is the size of the static
 * BookDownloadHelper.pageList, so it must match the gallery's item count for the counter and
 * arrows to be right.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	
	
    GalleryItemSelectedListener(BookDownloadHelper host) {
        owner = host;
	}
    final BookDownloadHelper owner;

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position,
            long id) {
    	NBSActionInstrumentation.onItemSelectedEnter(v, position, this);
    	owner.currentPosition = position;

        // For example, position 2 in a 5-page list shows "3/5".
        owner.counterText.setText((position + 1) + "/" + BookDownloadHelper.pageList.size());

        if (position == 0) {
            owner.leftArrow.setVisibility(View.INVISIBLE);
        } else {
            owner.leftArrow.setVisibility(View.VISIBLE);
        }

        // With a single page both arrows become invisible, since position 0 is both first and
        // last.
        if (position == BookDownloadHelper.pageList.size() - 1) {
            owner.rightArrow.setVisibility(View.INVISIBLE);
        } else {
            owner.rightArrow.setVisibility(View.VISIBLE);
        }
        NBSActionInstrumentation.onItemSelectedExit();
    }

    /**
     * Leaves currentPosition, the counter and the arrows as they were.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    	
    }

}
