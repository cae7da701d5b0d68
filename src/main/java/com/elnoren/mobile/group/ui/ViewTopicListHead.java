/*
 * Group page head that shows an optional banner image and a row of up to five entry buttons:
 * resources, members, announcements, notices and chat. At construction the buttons are measured at
 * their natural width and spread across the screen with equal left margins. setGroupData then sets
 * the visibility of the image and each button from the group's flags and permissions. Button taps
 * are routed by view identity to a single HeadClickListener. The context must be an Activity,
 * because the screen width is read from its window manager.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.GroupImage;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ViewTopicListHead extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private TextView resourceView;
	private TextView memberView;
	private TextView announcementView;
	private TextView noticeView;
	private TextView chatView;
	private ImageView headImage;
	private View headImageLayout;
	private View buttonsLayout;
	private View defaultView;
	private HeadClickListener itemListener;

	/**
	 * Package-private, so only classes in this package can implement it and register it through
	 * setOnCateItemClickListener.
	 */
	interface HeadClickListener {
		void onResourceClick();

		void onMemberClick();

		void onAnnouncementClick();

		void onChatClick();

		void onNoticeClick();
	}

	public ViewTopicListHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewTopicListHead(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		// Inflated with attachToRoot true, so the children are found with this view's own
		// findViewById.
		LayoutInflater.from(this.context).inflate(R.layout.view_topiclist_head, this, true);
		resourceView = (TextView) findViewById(R.id.tvResource);
		memberView = (TextView) findViewById(R.id.tvMember);
		announcementView = (TextView) findViewById(R.id.tvAnnouncement);
		noticeView = (TextView) findViewById(R.id.tvNotice);
		chatView = (TextView) findViewById(R.id.tvChat);
		buttonsLayout = findViewById(R.id.llBtns);
		headImage = (ImageView) findViewById(R.id.ivGroupHead);
		headImageLayout = findViewById(R.id.rlHeadImg);
		defaultView = findViewById(R.id.rldefault);
		// All five buttons, each of which gets a margin below, are included in the width sum.
		int width = measureWidth(resourceView) + measureWidth(memberView) + measureWidth(noticeView)
				+ measureWidth(announcementView) + measureWidth(chatView);// Total button width
		// Leftover width is split five ways. For example, a 1080 px screen with buttons totalling
		// 680 px gives each button an 80 px left margin. The margins are fixed here and not
		// recomputed when setGroupData hides buttons.
		int linkMargin = (getScreenWidth() - width) / 5;
		setupItem(resourceView, linkMargin);
		setupItem(memberView, linkMargin);
		setupItem(announcementView, linkMargin);
		setupItem(noticeView, linkMargin);
		setupItem(chatView, linkMargin);
	}

	private void setupItem(TextView view, int margin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Each button keeps its natural size, takes the shared left margin and uses this view as
		// its click handler.
		params.leftMargin = margin;
		view.setLayoutParams(params);
		view.setOnClickListener(this);
	}

	public void setGroupData(Group group) {
		if (group == null) {
			return;
		}
		// A group with a join status other than 1 and a check flag equal to 1 is skipped entirely,
		// leaving the head as it was.
		if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
			return;
		}
		defaultView.setVisibility(View.VISIBLE);
		headImage.setVisibility(View.VISIBLE);

		// The image is loaded only when the picture flag is on. A missing logo or an empty URL
		// hides the image view but leaves its container visible.
		if (updatePicVisibility(group)) {
			if (group.getLogo_img() != null && !StringUtils.isEmpty(group.getLogo_img().getImgUrl())) {
				int imageWidth = getScreenWidth();
				int imageHeight = DensityUtils.dp2px(context, 146.0F);
				GroupImage groupImage = group.getLogo_img();
				String imageUrl = groupImage.getImgUrl();
				// Resizing is requested only when the source image is larger than the target in
				// both directions, where the target is screen width by 146 dp.
				if (groupImage.getWidth() > imageWidth && groupImage.getHeight() > imageHeight) {
					ActivityUtils.resizeImageUrl(imageUrl, imageWidth, imageHeight, 2);
				}
				ActivityUtils.loadImage(context, imageUrl, headImage);
			} else {
				headImage.setVisibility(View.GONE);
			}
		}

		GroupAuth groupAuth = group.getGroupAuth();
		// Without permission data, the button row and each button keep their previous visibility.
		if (groupAuth == null) {
			return;
		}
		// Notice visibility counts here too: with only notices allowed, the button row is shown.
		if (groupAuth.getShowAnnouncement() != 1 && groupAuth.getShowDataFolder() != 1
				&& groupAuth.getShowCmem() != 1 && groupAuth.getShowGroupChat() != 1
				&& groupAuth.getShowNotice() != 1) {
			// The whole row is hidden only when all five permission flags differ from 1; any
			// single flag equal to 1 shows the row.
			buttonsLayout.setVisibility(View.GONE);
		} else {
			buttonsLayout.setVisibility(View.VISIBLE);
			if (groupAuth.getShowAnnouncement() == 1) {
				announcementView.setVisibility(View.VISIBLE);
			} else {
				announcementView.setVisibility(View.GONE);
			}

			if (groupAuth.getShowNotice() == 1) {

				noticeView.setVisibility(View.VISIBLE);
			} else {
				noticeView.setVisibility(View.GONE);
			}

			if (groupAuth.getShowDataFolder() == 1) {
				resourceView.setVisibility(View.VISIBLE);
			} else {
				resourceView.setVisibility(View.GONE);
			}
			if (groupAuth.getShowCmem() == 1) {
				memberView.setVisibility(View.VISIBLE);
			} else {
				memberView.setVisibility(View.GONE);
			}
			// Chat needs both the permission flag and the group's own chat flag to equal 1.
			if (groupAuth.getShowGroupChat() == 1 && group.getShowGroupChat() == 1) {
				chatView.setVisibility(View.VISIBLE);
			} else {
				chatView.setVisibility(View.GONE);
			}
		}
	}

	// Whether to display picture
	private boolean updatePicVisibility(Group group) {
		// Toggles the image container and returns the flag so the caller can skip loading when the
		// picture is off.
		boolean visibility = group.getShowPic() == 1;
		if (visibility) {
			headImageLayout.setVisibility(View.VISIBLE);
		} else {
			headImageLayout.setVisibility(View.GONE);
		}
		return visibility;
	}

	private int measureWidth(View view) {
		// UNSPECIFIED in both directions lets the text view report its natural width, free of any
		// parent constraint.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return view.getMeasuredWidth();

	}

	private int getScreenWidth() {
		DisplayMetrics metrics = new DisplayMetrics();
		// Throws ClassCastException if the view was built with a context that is not an Activity.
		Activity activity = (Activity) context;
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		// Dispatch compares view references. Clicks from any other view, and all clicks while no
		// listener is set, only pass through the instrumentation calls.
		if (v == resourceView) {
			if (itemListener != null) {
				itemListener.onResourceClick();
			}
		} else if (v == memberView) {
			if (itemListener != null) {
				itemListener.onMemberClick();
			}
		} else if (v == announcementView) {
			if (itemListener != null) {
				itemListener.onAnnouncementClick();
			}
		} else if (v == noticeView) {
			if (itemListener != null) {
				itemListener.onNoticeClick();
			}
		} else if (v == chatView) {
			if (itemListener != null) {
				itemListener.onChatClick();
			}
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	public void setOnCateItemClickListener(HeadClickListener itemListener) {
		this.itemListener = itemListener;
	}

}
