/*
 * Handles clicks by opening BestBeautifulLibImageActivity for the position held by its
 * ResourceViewHolder owner, tagging the launch with "from" = "ranking", starting it for a result
 * with request code 0 and sliding it in from the right. It has no selected-position check, so
 * every click launches.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ImageClickListener implements View.OnClickListener {
	
	final ResourceForwardAdapter.ResourceViewHolder owner;
	
	ImageClickListener(ResourceForwardAdapter.ResourceViewHolder host) {
			owner = host;
		}

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
            Intent intent = new Intent(owner.getActivity(), BestBeautifulLibImageActivity.class);
            // owner.position is read at click time, so the value sent is whatever the holder holds
            // when tapped.
            intent.putExtra("position", owner.position);
            intent.putExtra("from", "ranking");
            owner.startActivityForResult(intent, 0);
            owner.getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			NBSActionInstrumentation.onClickEventExit();
		}
	}
