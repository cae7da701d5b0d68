/*
 * Group summary header showing the name, member count, topic count, group avatar and a join
 * button. setData fills these from a Group and shows the join button unless the join status is 0.
 * The join button's click is the only one forwarded, through HeaderListener, while taps elsewhere
 * on the content are absorbed. The height is captured once, after the first layout.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.widget.GroupHead;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ViewTopicListHeader extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private View contentView;
	private int height;
	private GroupHead groupHead;
	private TextView nameView;
	private TextView membersView;
	private TextView topicCountView;
	private Button joinButton;
	private SpannableString hintText;
	private HeaderListener listener;
	public interface HeaderListener {
		void onJoinClick();
	}

	public ViewTopicListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ViewTopicListHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTopicListHeader(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		contentView = LayoutInflater.from(context).inflate(R.layout.topic_list_header, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		addView(contentView, layoutParams);
		// Consumes clicks so they do not reach views below the header
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		initViews(contentView);
		// One-shot listener: records the height after the first layout, then unregisters so later
		// layouts keep that value.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				height = getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void initViews(View view) {
		groupHead = (GroupHead) view.findViewById(R.id.ivGroup);
		nameView = (TextView) view.findViewById(R.id.tvGroup);
		membersView = (TextView) view.findViewById(R.id.tvGroupMembers);
		topicCountView = (TextView) view.findViewById(R.id.tvTopicNumber);
		joinButton = (Button) view.findViewById(R.id.btnJoin);
		joinButton.setOnClickListener(this);
	}

	public void setData(Group group) {
		// A null group leaves the previous contents untouched.
		if (group == null) {
			return;
		}
		nameView.setText(group.getName());
		// Prefixing with an empty string turns the int counts into text; an int passed to setText
		// would be read as a string resource id.
		membersView.setText("" + group.getMem_count());
		topicCountView.setText("" + group.getTopic_Count());
		// With no logo image, the avatar is built from the group's photo list; otherwise the
		// logo's small image URL is used.
		if (group.getLogo_img() == null) {
			groupHead.setPhotoList(group.getPhotoList());
		} else {
			groupHead.setUrl(group.getLogo_img().getLitimg());
		}
		// Only a join status of exactly 0 hides the button; every other value shows it.
		if (group.getStatus_join() == 0) {
			joinButton.setVisibility(View.GONE);
		} else {
			joinButton.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Only the join button is registered with this handler, hence the single case; with no
		// listener the tap is ignored.
		switch (v.getId()) {
		case R.id.btnJoin:
			if (listener != null) {
				listener.onJoinClick();
			}
			break;
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void setTopicListHeaderListener(HeaderListener listener) {
		this.listener = listener;
	}

}
