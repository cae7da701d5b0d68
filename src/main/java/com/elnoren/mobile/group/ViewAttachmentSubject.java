/*
 * Shows a subject-like attachment as one of two cards: a subject card when the category is 0,
 * otherwise a chapter card with a colored source line naming its subject. Both constructors call
 * init, which inflates the layout into this view and binds the views of both cards. When canDelete
 * is true, tapping the card opens the subject or the chapter. On the chapter card, the source line
 * also opens the subject. openSubject chooses between a web viewer and ResourceOpener, using
 * buildResource to turn the settings into a Resource; buildLogoUrl sizes the logo URLs for both
 * cards.
 */
package com.elnoren.mobile.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ViewAttachmentSubject extends ViewAttachment{
	
	private RelativeLayout subjectLayout;
	private TextView cardTitle;
	private CircleImageView subjectIcon;
	private TextView subjectTitle;
	private TextView subjectAuthor;	
	
	private RelativeLayout chapterLayout;
	private TextView chapterTitle;
	private CircleImageView chapterIcon;
	private TextView chapterDescription;
	private TextView chapterSource;
	
	private View rlContainer;
	
	/**
	 * openSubject uses this ResourceOpener for attachments whose settings carry both an app id and
	 * an app URL.
	 */
	private ResourceOpener resourceLauncher = new ResourceOpener();
	
	public ViewAttachmentSubject(Context context) {
		super(context);
		init();
	}
	
	public ViewAttachmentSubject(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public View getRlcontainer() {
		return rlContainer;
	}

	/**
	 * Inflating with attachToRoot true adds the layout's views to this view and returns this view
	 * itself. So rootView is this view, and hiding it hides the whole attachment.
	 */
	@SuppressLint("InflateParams")
	protected void init(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_attachment_subject, this, true);
		bindViews(rootView);
	}
	
	private void bindViews(View view){
		subjectLayout = (RelativeLayout)view.findViewById(R.id.rlSubject);
		cardTitle = (TextView)view.findViewById(R.id.tvCardTitle);
		subjectIcon = (CircleImageView)view.findViewById(R.id.ivSubjectIcon);
		subjectTitle = (TextView)view.findViewById(R.id.tvSubjectTitle);
		subjectAuthor = (TextView)view.findViewById(R.id.tvSubjectAuthor);
		
		chapterLayout = (RelativeLayout)view.findViewById(R.id.rlChapter);
		chapterTitle = (TextView)view.findViewById(R.id.tvChapterTitle);
		chapterIcon = (CircleImageView)view.findViewById(R.id.ivChapterIcon);
		chapterDescription = (TextView)view.findViewById(R.id.tvChapterDescription);
		chapterSource = (TextView)view.findViewById(R.id.tvChapterSource);
		rlContainer = view.findViewById(R.id.rlcontainer);
	}

	@Override
	public void setAttachment(final Attachment attachment, boolean canDelete) {
		// Only types 3 through 6 count as subject-like. Any other type, or an attachment without
		// subject data, is hidden below.
		boolean isSubjectType = false;
		if(attachment != null){
			int type = attachment.getAttachmentType();
			isSubjectType = type == 3
					|| type == 4
					|| type == 5
					|| type == 6;
		}
		if(attachment ==null || !isSubjectType || attachment.getAtt_subject() == null){
			// Hiding clears handlers on both the root and the chapter's source line, so neither
			// keeps handlers from an earlier attachment.
			rootView.setVisibility(GONE);
			rootView.setOnClickListener(null);
			rootView.setOnLongClickListener(null);
			chapterSource.setOnClickListener(null);
			chapterSource.setOnLongClickListener(null);
			return;
		}
		AttSubject attSubject = attachment.getAtt_subject();
		rootView.setVisibility(VISIBLE);
		// Category 0 shows the subject card and hides the chapter card. Any other category does
		// the reverse, so exactly one card is visible.
		if(attSubject.getCategory() == 0){
			subjectLayout.setVisibility(VISIBLE);
			chapterLayout.setVisibility(GONE);
			cardTitle.setText(attSubject.getCategoryName());
			if(StringUtils.isEmpty(attSubject.getSubjectLogo())){
				subjectIcon.setVisibility(GONE);
			}else {
				String imageUrl = buildLogoUrl(attSubject.getSubjectLogo());
				ActivityUtils.loadImage(getContext(), imageUrl, subjectIcon,
						R.drawable.ic_default_image);
				subjectIcon.setVisibility(VISIBLE);
			}
			subjectTitle.setText(attSubject.getSubjectTitle());
			subjectAuthor.setText(attSubject.getSubjectDescription());
			if (canDelete) {
				rootView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openSubject(attachment);
					}
				});
				rootView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(listener != null){
							listener.onItemLongClick();
						}
						return true;
					}
				});
			}
		}else{
			subjectLayout.setVisibility(GONE);
			chapterLayout.setVisibility(VISIBLE);
			chapterTitle.setText(attSubject.getChapterTitle());
			if(StringUtils.isEmpty(attSubject.getChapterLogo())){
				chapterIcon.setVisibility(GONE);				
			}else{
				String imageUrl = buildLogoUrl(attSubject.getChapterLogo());
				ActivityUtils.loadImage(getContext(), imageUrl, chapterIcon, R.drawable.ic_default_image);
				chapterIcon.setVisibility(VISIBLE);
			}
			chapterDescription.setText(attSubject.getChapterDescription());
		
			// The source line starts with a three-character prefix, followed by the subject title
			// in title marks. If the title is empty, a fixed tag chosen by attachment type is used
			// instead, and a type matching none of the four constants gets no tag.
			String sourceStr = "来自-";
			if(!StringUtils.isEmpty(attSubject.getSubjectTitle())){
				sourceStr +=  "《" + attSubject.getSubjectTitle() + "》";
			}else{
				if(attachment.getAttachmentType() == Attachment.TYPE_SUBJECT){
					sourceStr += "[专题]";
				}else if(attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL){
					sourceStr += "[期刊]";
				}else if(attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER){
					sourceStr += "[报纸]";
				}else if(attachment.getAttachmentType() == Attachment.TYPE_RSS){
					sourceStr += "[网络阅读]";
				}
			}
			SpannableString spannableString = new SpannableString(sourceStr);
			// The first span colors indices 0 to 3, which is exactly the three-character prefix,
			// in gray. The second span colors everything after it in blue.
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, sourceStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			chapterSource.setVisibility(View.VISIBLE);
			chapterSource.setText(spannableString);
			if (canDelete) {
				rootView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openChapter(attachment);
					}
				});
				rootView.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(listener != null){
							listener.onItemLongClick();
						}
						return true;
					}
				});
				// On the chapter card, the source line opens the whole subject while the rest of
				// the card opens the chapter.
				chapterSource.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openSubject(attachment);
					}
				});
				chapterSource.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						if(listener != null){
							listener.onItemLongClick();
						}
						return true;
					}
				});
			}
		}
	}

	@Override
	public void setFrom(int from){
		super.setFrom(from);
		// Only CODE_15 changes the container, giving it an opaque white background. Any other
		// value leaves the container as it was.
		if(from == CommonCodes.CODE_15) {
			rlContainer.setBackgroundColor(0xFFFFFFFF);
		}
	}


	public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(getContext(), R.drawable.bg_circle_border_ff0099ff));
		cardTitle.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.CommentTextColor));
		subjectAuthor.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.CommentTextColor2));
		chapterTitle.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.textcolor_black));
		subjectTitle.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.textcolor_black));
		chapterDescription.setTextColor(NightModeHelper.getSkinColor(getContext(), R.color.CommentTextColor2));
	}
	
	/**
	 * Builds the URL passed to the image loader from the original logo URL. The width is 68 dp in
	 * pixels, and the height keeps the aspect ratio given by the URL's rw and rh parameters,
	 * falling back to a square when either is missing or zero. An empty input is returned
	 * unchanged.
	 */
	private String buildLogoUrl(String icon){
		String newIcon = icon;
		if(!StringUtils.isEmpty(icon)){
			int Size = DensityUtils.dp2px(getContext(), 68.0F);
			int rw = 0;
			int rh = 0;
			int imageHeight = 0;
			// Parsing stops at the first non-numeric parameter and the exception is printed. Any
			// value not parsed stays 0, which selects the square size below.
			try {
				String temp = NetworkUtils.getUrlParam(icon, "rw");
				if(!StringUtils.isEmpty(temp)){
					rw = Integer.parseInt(temp);
				}
				temp = NetworkUtils.getUrlParam(icon, "rh");
				if(!StringUtils.isEmpty(temp)){
					rh = Integer.parseInt(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (rw !=0 && rh != 0) {
				// The height is computed in integer arithmetic before rounding, so fractions are
				// truncated. With Size 136 px, rw 300 and rh 100, the height is 13600 / 300 = 45.
				imageHeight = Math.round(rh * Size/rw);
			}else{
				imageHeight = Size;
			}			
			newIcon = ActivityUtils.buildImageUrl(icon, Size, imageHeight, 1);
		}
		return newIcon;
	}
	
	private void openSubject(Attachment attachment) {

		// Taps that CommonUtils.isFastClick reports as too quick are dropped, so one burst does
		// not open several screens.
		if(CommonUtils.isFastClick()){
			return;
		}
		AttSubject subject = attachment.getAtt_subject();
		if(subject != null && subject.getSettings() != null){
			// The web viewer is used when the attachment is a newspaper, when the settings lack
			// the app id or the app URL, or when the context is not an Activity. Only otherwise
			// does the attachment go to ResourceOpener. Nothing opens when the subject or its
			// settings are null.
			if(attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER ||
					(	StringUtils.isEmpty(subject.getSettings().getAid())
							|| StringUtils.isEmpty(subject.getSettings().getAppurl())	)
					||	!(getContext() instanceof Activity)	){
				WebViewerParams params = new WebViewerParams();
				params.setUrl(subject.getSubjectLink());
				params.setTitle(subject.getSubjectTitle());
				int useClientTool = subject.getSettings().getUseClientTool();
				// A tool setting of 0 becomes 2 for the subject page, while openChapter passes the
				// setting through unchanged.
				if(useClientTool == 0){
					useClientTool = 2;
				}
				params.setUseClientTool(useClientTool);
				params.setShowCloseBtnOnForwardPage(1);
				Intent intent2 = new Intent(getContext(), WebAppCommonViewer.class);
				intent2.putExtra("webViewerParams", params);
				getContext().startActivity(intent2);
			}else{		

				Resource res = buildResource(attachment);
				resourceLauncher.openResource(getContext(), null, res);
			}
		}
	}
	
	private void openChapter(Attachment attachment) {

		if(CommonUtils.isFastClick()){
			return;
		}
		AttSubject subject = attachment.getAtt_subject();
		// The chapter page opens only when subject data and settings exist, using the chapter link
		// and title.
		if(subject != null && subject.getSettings() != null){
			WebViewerParams params = new WebViewerParams();
			params.setUrl(subject.getChapterLink());
			params.setTitle(subject.getChapterTitle());
			params.setUseClientTool(subject.getSettings().getUseClientTool());
			params.setShowCloseBtnOnForwardPage(1);
			Intent intent2 = new Intent(getContext(), WebAppCommonViewer.class);
			intent2.putExtra("webViewerParams", params);
			getContext().startActivity(intent2);
		}
	}

	
	/**
	 * For the four subject types, sets a fixed catalog id and name per type, the app id as key,
	 * and the settings as JSON content. Any other type, or missing subject data, yields null.
	 */
	private Resource buildResource(Attachment attachment){
		Resource resource = null;
		int attType = attachment.getAttachmentType();
		if(attType == Attachment.TYPE_SUBJECT
				|| attType == Attachment.TYPE_NEWSPAPER
				|| attType == Attachment.TYPE_RSS
				|| attType == Attachment.TYPE_PERIODICAL){
			AttSubject subject = attachment.getAtt_subject();
			if(subject != null){
				try {
					resource = new Resource();
					if(attachment.getAttachmentType() == Attachment.TYPE_PERIODICAL){
						resource.setCataid("100000006");
						resource.setCataName("期刊");
					}else if(attachment.getAttachmentType() == Attachment.TYPE_NEWSPAPER){
						resource.setCataid("100000005");
						resource.setCataName("报纸");
					}else if(attachment.getAttachmentType() == Attachment.TYPE_RSS){
						resource.setCataid("100000008");
						resource.setCataName("网络阅读");
					}else{
						resource.setCataid("100000001");
						resource.setCataName("专题");
					}
					resource.setKey(subject.getSettings().getAid());
					Gson gson = GsonProvider.getGson();
					// The settings pass through Gson to a JSON object so that otherConfig, held as
					// a string, can be replaced by the object it contains or removed when empty.
					JSONObject jSetting = new JSONObject(gson.toJson(subject.getSettings()));
					String otherConfig = subject.getSettings().getOtherConfig();
					if(StringUtils.isEmpty(otherConfig)){
						jSetting.remove("otherConfig");
					}else{
						jSetting.put("otherConfig", new JSONObject(otherConfig));
					}
					resource.setContent(jSetting.toString());
				} catch (Exception e) {
					resource = null;
					e.printStackTrace();
				}
			}
		}
		return resource;
	}
}
