/*
 * Shows a group attachment as a card with the group's avatar, name and a fixed label. When
 * canDelete is true, a tap opens the group's page in WebAppViewerActivity and a long press goes to
 * the inherited listener. Both constructors run init, which inflates the layout and binds the
 * child views, so setAttachment and applyTheme can only use those fields after construction.
 * rootView, from and listener come from ViewAttachment. Each setAttachment call either fills the
 * card or hides it.
 */
package com.elnoren.mobile.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;

import java.util.List;

public class ViewAttachmentGroup extends ViewAttachment{

	
	private Context context;

	private LayoutInflater inflater;
	private View rlContainer;
	private GroupAvatar avatar;
	private TextView groupLabel;
	private TextView titleView;


	
	public ViewAttachmentGroup(Context context) {
		super(context);
		init(context);
	}

	public ViewAttachmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public View getRlcontainer() {
		return rlContainer;
	}

	/**
	 * The layout is inflated without a parent, so its root layout params are dropped. Explicit
	 * match-parent width and wrap-content height are supplied when it is added to this view.
	 */
	@SuppressLint("InflateParams")
	private void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.view_attachment_group, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(rootView, params);
		bindViews(rootView);
	}

	
	private void bindViews(View view) {
		avatar = (GroupAvatar) view.findViewById(R.id.ivImage);
		groupLabel = (TextView) view.findViewById(R.id.tvGroup);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		rlContainer = view.findViewById(R.id.rlcontainer);
	}
	
	@Override
	public void setAttachment(final Attachment attachment, boolean canDelete) {
		// A card is drawn only when the attachment exists, has the group type and carries group
		// info. Any other input goes to the else branch and hides the card.
		if(attachment != null && attachment.getAttachmentType() == Attachment.TYPE_GROUP && null != attachment.getAtt_group()){
			final AttGroupInfo groupInfo = attachment.getAtt_group();
			rootView.setVisibility(View.VISIBLE);
			List<String> groupLogo = groupInfo.getGroupLogo();
			// A null logo list falls back to the default group drawable. Otherwise the list goes
			// to the avatar, whose shape is changed unless from equals CODE_15.
			if(groupLogo == null){
				avatar.setImageResource(R.drawable.ic_group_head_item);
			}else{
				avatar.setImage(groupLogo);
				if(from != CommonCodes.CODE_15) {
					avatar.setShape(4);
				}
				avatar.setVisibility(View.VISIBLE);
			}
			if(StringUtils.isEmpty(groupInfo.getGroupName())){
				titleView.setVisibility(View.GONE);
			}else{
				titleView.setText(groupInfo.getGroupName());
				titleView.setVisibility(View.VISIBLE);
			}
			groupLabel.setText("小组");
			if (canDelete) {
				rootView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						WebViewerParams params = new WebViewerParams();
						params.setUseClientTool(1);
						String shareUrl;
						// A non-empty share URL is used directly. Otherwise a link is built from
						// the invite code and a parameter string; for group id 42 the string is
						// {circleId:42}.
						if(!StringUtils.isEmpty(groupInfo.getShareUrl())){
							shareUrl = groupInfo.getShareUrl();
						}else{
							String param =  "{circleId:" + groupInfo.getGroupId() + "}";
							shareUrl = ApiUrls.checkCircleUrl( groupInfo.getInviteCode(), param);
						}
						params.setUrl(shareUrl);
						Intent intent = new Intent(context, WebAppViewerActivity.class);
						intent.putExtra("webViewerParams", params);
						context.startActivity(intent);
					}
				});
				rootView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Returning true consumes the long press, so the tap handler does not also
						// run for the same touch.
						if(listener != null){
							listener.onItemLongClick();
						}
						return true;
					}
				});
			}
		}else{
			// Hiding the card also clears both handlers, so it keeps none from an earlier
			// attachment.
			rootView.setVisibility(GONE);
			rootView.setOnClickListener(null);
			rootView.setOnLongClickListener(null);
		}
	}

	
	public void applyTheme() {
		rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
		titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
	}

}
