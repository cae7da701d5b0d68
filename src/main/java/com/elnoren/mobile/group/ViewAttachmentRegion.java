/*
 * Shows a region attachment as a card with its logo, name and creator name. When canDelete is
 * true, a tap opens the region's app URL in WebAppCommonViewer and a long press goes to the
 * inherited listener. Both constructors call init, which inflates the layout and binds the views
 * before setAttachment or applyTheme uses them. openRegion is reached only from the tap handler
 * that setAttachment installs.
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

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

public class ViewAttachmentRegion extends ViewAttachment{
	private Context context;

	private LayoutInflater inflater;
	private View rlContainer;
	private CircleImageView icon;
	private TextView titleView;
	private TextView authorView;
	
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	
	public ViewAttachmentRegion(Context context) {
		super(context);
		init(context);
	}

	public ViewAttachmentRegion(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public View getRlcontainer() {
		return rlContainer;
	}

	/**
	 * The layout is inflated without a parent, so the match-parent width and wrap-content height
	 * are given explicitly when it is added to this view.
	 */
	@SuppressLint("InflateParams")
	protected void init(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		rootView = inflater.inflate(R.layout.view_attachment_region, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(rootView, params);
		bindViews(rootView);
	}

	
	private void bindViews(View view) {
		icon = (CircleImageView) view.findViewById(R.id.ivIcon);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		authorView = (TextView) view.findViewById(R.id.tvAuthor);
		rlContainer = view.findViewById(R.id.rlcontainer);
	}
	
	@Override
	public void setAttachment(final Attachment attachment, boolean canDelete) {
		// A null attachment hides the card and clears both handlers so none remain from an earlier
		// attachment. A non-null attachment is drawn from its region data without a type check.
		if(attachment == null){
			rootView.setVisibility(GONE);
			rootView.setOnClickListener(null);
			rootView.setOnLongClickListener(null);
			return;
		}
		final Region region = attachment.getAtt_region();
		rootView.setVisibility(VISIBLE);
		titleView.setText(region.getName());
		authorView.setText(region.getCreatorName());
		ActivityUtils.loadImage(context, region.getAppLogo(), icon, R.drawable.ic_default_image);
		// Handlers are installed only when canDelete is true. Otherwise the card shows its content
		// and the handlers stay as they were.
		if (canDelete) {
			rootView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openRegion(region);
				}
			});
			rootView.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the tap handler does not also run
					// for the same touch.
					if(listener != null){
						listener.onItemLongClick();
					}
					return true;
				}
			});
		}
	}

	
	public void applyTheme() {
		rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
		titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
		authorView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
	}
	
	private void openRegion(Region region) {

		// Taps that CommonUtils.isFastClick reports as too quick are dropped, so one burst of taps
		// does not start several viewers.
		if(CommonUtils.isFastClick()){
			return;
		}
        // The viewer gets the app URL, the region name as title, the region's own toolbar type and
        // a flag to show a close button on forwarded pages. All of this travels in the intent
        // under the key webViewerParams.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(region.getAppUrl());
        params.setTitle(region.getName());
        params.setUseClientTool(region.getToolbarType());
        params.setShowCloseBtnOnForwardPage(1);
		Intent intent = new Intent(context, WebAppCommonViewer.class);
		intent.putExtra("webViewerParams", params);
		context.startActivity(intent);
	}
}
