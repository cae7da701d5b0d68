/*
 * Opens BestBeautifulLibImageActivity for a gallery item, but only when the tapped position equals
 * the owner's currentPosition; any other position falls through without action. The activity is
 * started for a result with request code 0, receives the position and "ranking" as "from", and
 * slides in from the right. The NBS enter and exit calls bracket the handler for instrumentation.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	
		final BookDownloadHelper owner;

		GalleryItemClickListener(BookDownloadHelper host) {
			owner = host;
		}
	
		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			NBSActionInstrumentation.onItemClickEnter(view, position, this);
	        // currentPosition is written by GalleryItemSelectedListener.onItemSelected.
	        if (owner.currentPosition == position) {
	            Intent intent = new Intent(owner.getActivity(), BestBeautifulLibImageActivity.class);
	            intent.putExtra("position", position);
	            intent.putExtra("from", "ranking");
	            owner.startActivityForResult(intent, 0);
				// Called right after the start call so the slide transition applies to this
				// launch.
				owner.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	        }
			NBSActionInstrumentation.onItemClickExit();
	    }
	}
