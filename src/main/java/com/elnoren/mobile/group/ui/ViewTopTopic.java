/*
 * Renders a vertical list of pinned topics, one inflated row per Topic, inside a container that
 * stays at zero height until setData receives a non-empty list. Each row's title comes from a
 * fallback chain of title, content, image label and attachment label. For active topics, the first
 * attachment's mission can override that title. Row taps and long presses go to the single
 * ItemListener registered through setOnItemClickListener, and a tap also hides the row's unread
 * marker. The view's laid-out height is captured once, after the first layout pass.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.AttMission;
import com.elnoren.mobile.group.Topic;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ViewTopTopic extends RelativeLayout {
	private Context context;
	private LayoutInflater inflater;
	private View contentView;
	private LinearLayout topicListContainer;
	/**
	 * Laid-out height, written once by the global layout listener registered in init.
	 */
	private int height;
	private ItemListener itemListener;

	/**
	 * Callbacks for row gestures; each receives the Topic bound to the row that was touched.
	 */
	public interface ItemListener {
		/**
		 * itemView 外层视图，coverView 遮盖视图
		 */
		void onItemLongClick(View itemView, View coverView, Topic topic);

		void onItemClick(Topic topic);
	}

	public ViewTopTopic(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public ViewTopTopic(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTopTopic(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.view_top_topic, null);
		// Height 0 keeps the list invisible until setData finds rows and switches it to
		// WRAP_CONTENT.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
		addView(contentView, layoutParams);
		initViews(contentView);
		// One-shot listener: it reads the height after the first global layout and then
		// unregisters itself, so later layouts leave the stored value unchanged.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				height = getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	private void initViews(View view) {
		topicListContainer = (LinearLayout) view.findViewById(R.id.llTopicList);
	}

	public void setData(List<Topic> list) {
		// Old rows are cleared first, so each call replaces the list rather than appending to it,
		// including when the new list is null or empty.
		topicListContainer.removeAllViews();
		// Null or empty input collapses the view back to zero height.
		if (list == null || list.isEmpty()) {
			LayoutParams p = (LayoutParams) contentView.getLayoutParams();
			p.height = 0;
			contentView.setLayoutParams(p);
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			final Topic topic = list.get(i);
			final List<Attachment> attachment = topic.getAttachment();
			View view = inflater.inflate(R.layout.item_top_topic, null);
			final View coverView = view.findViewById(R.id.viewCover);
			ImageView ivMissionHeader = (ImageView) view.findViewById(R.id.ivMissionHeader);
			final TextView tvTag = (TextView) view.findViewById(R.id.tvTag);
			final TextView tvNotReadTag = (TextView) view.findViewById(R.id.tvNotReadTag);
			// Each row starts with the unread marker hidden and the tag shown; only the
			// active-topic branch below can reveal the marker.
			tvNotReadTag.setVisibility(View.GONE);
			tvTag.setVisibility(View.VISIBLE);
			ivMissionHeader.setVisibility(View.GONE);
			view.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (itemListener != null) {
						itemListener.onItemLongClick(v, coverView, topic);
					}
					// Returning true consumes the long press, so releasing the finger does not
					// also fire the row's click listener.
					return true;
				}
			});
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			String title = topic.getTitle();
			// Title fallback: an empty title takes the content. If that is also empty, a topic
			// with at least one content image gets the image label, and failing that a topic with
			// attachments gets the attachment label. For example, empty title and content plus two
			// content images yields the image label, and the attachment check is skipped because
			// the title is no longer empty.
			if (StringUtils.isEmpty(title)) {
				title = topic.getContent();
			}
			if (StringUtils.isEmpty(title) && topic.getContent_imgs() != null && !topic.getContent_imgs().isEmpty()) {
				title = "[图片]";
			}
			if (StringUtils.isEmpty(title) && attachment != null && !attachment.isEmpty()) {
				title = "[附件]";
			}

			// For an active topic whose first attachment carries a mission, the mission type can
			// replace the fallback title. Type 37 uses the chat group name plus a suffix, but only
			// when a chat group is attached. Types 2 and 34 use the mission title, and any other
			// type keeps the fallback.
			if (topic.isActiveTopic()) {
				AttMission attMission;
				if ((attMission = topic.getAttachment().get(0).getAtt_mission()) != null) {
					switch (attMission.getAtype()) {
					case 37:
						AttChatGroup attChatGroup = null;
						if ((attChatGroup = topic.getAttachment().get(0).getAtt_chat_group()) != null) {

							title = attChatGroup.getGroupName() + "群聊";
						}
						break;
					case 2:
					case 34:
						title = attMission.getTitle();
						break;
					default:
						break;
					}
				}

				tvTag.setText(context.getString(R.string.note_top));
				// The unread marker appears only for active topics whose read flag equals 1;
				// non-active rows keep it hidden.
				if (topic.getAlreadlyRead() == 1) {
					tvNotReadTag.setVisibility(View.VISIBLE);
				} else {
					tvNotReadTag.setVisibility(View.GONE);
				}
			} else {
				tvTag.setText(context.getString(R.string.note_top));
			}
			tvTitle.setText(title);
			// The unread marker is stored as the row's tag, so code holding only the row view,
			// such as the long-press receiver, can reach it.
			view.setTag(tvNotReadTag);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					// The marker is hidden only when a listener is registered, so taps made before
					// setOnItemClickListener change nothing.
					if (itemListener != null) {
						tvNotReadTag.setVisibility(View.GONE);
						itemListener.onItemClick(topic);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			final View viewLine = view.findViewById(R.id.viewLine);
			// The divider is hidden on the last row only; with three topics, rows 0 and 1 show it
			// and row 2 does not.
			if (i == list.size() - 1) {
				viewLine.setVisibility(View.GONE);
			} else {
				viewLine.setVisibility(View.VISIBLE);
			}
			topicListContainer.addView(view);
		}
		// Restores WRAP_CONTENT in case an earlier empty list collapsed the view to zero.
		LayoutParams p = (LayoutParams) contentView.getLayoutParams();
		p.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(p);
	}

	public void setOnItemClickListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}

}
