/*
 * Binds a list of reminder records to list view rows, one row per reminder. getView reuses rows
 * through a holder kept in the view tag. It fills a time badge, a red flag looked up through
 * RemindDao, and a date header shown only where the calendar day differs from the previous row. It
 * also adds up to three images from ImageAttDao and one attachment card parsed from the reminder's
 * JSON. Tapping a card hands that JSON to the ReminderDispatcher singleton.
 */
package com.elnoren.reminder.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.elnoren.reminder.R;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.data.DensityUtil;
import com.elnoren.reminder.data.ImageLoader2;
import com.elnoren.reminder.data.RemindDao;
import com.elnoren.reminder.data.ReminderDateUtils;
import com.elnoren.reminder.listener.ReminderDispatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class RemindAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; a null list gives a count of zero, but getView and
	 * getItemViewType index it directly.
	 */
	private List<RemindBean> reminders;
	
	public RemindAdapter(Context context, List<RemindBean> reminders){
		this.context = context;
		this.reminders = reminders;
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the list keeps showing
	 * old rows until the caller notifies the adapter.
	 */
	public void setReminders(List<RemindBean> reminders){
		this.reminders = reminders;
	}
	
	/**
	 * 区分已读、未读item
	 */
	@Override
	public int getItemViewType(int position) {
		// Only an isRead of exactly 1 gives type 1, and any other value gives type 0, so the list
		// view recycles read rows only into read rows.
		return (reminders.get(position).getIsRead() == 1) ? 1 : 0;
	}
	
	/**
	 * 加入两个类型
	 */
	@Override
	public int getViewTypeCount() {
		// Must exceed the largest value getItemViewType returns, which is 1.
		return 2;
	}
	
	@Override
	public int getCount() {
		return reminders == null ? 0 : reminders.size();
	}

	@Override
	public Object getItem(int position) {
		return reminders == null ? null : reminders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A new row gets a holder for its child views, stored in the tag; a recycled row reuses
		// it, so every view below must be set on each call or state from the previous reminder
		// stays.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_search_list, null);
			viewHolder = new ViewHolder();
			viewHolder.headerBox = (LinearLayout)convertView.findViewById(R.id.item_box_header);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.item_box_date);
			viewHolder.redIcon = (TextView)convertView.findViewById(R.id.item_box_red_icon);
			viewHolder.clockIcon = (ImageView)convertView.findViewById(R.id.item_box_clock_icon);
			viewHolder.timeText = (TextView)convertView.findViewById(R.id.item_box_time);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.item_remind_content);
			viewHolder.imgContainer = (LinearLayout)convertView.findViewById(R.id.item_box_img_container);
			viewHolder.attContainer = (LinearLayout)convertView.findViewById(R.id.item_box_att_container);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A needNoti of 0 clears the badge and hides the clock. Any other value shows them, grey
		// when happenTime is already before now and blue otherwise; the colour reflects the clock
		// at bind time and does not update on its own.
		if(reminders.get(position).getNeedNoti() == 0){//不需要通知
			viewHolder.timeText.setBackgroundResource(0);
			viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.timeGrey));
			viewHolder.clockIcon.setVisibility(View.GONE);
		}else{
			//设置灰色提示
			viewHolder.timeText.setBackgroundResource((reminders.get(position).getHappenTime() < System.currentTimeMillis()) ? R.drawable.shape_item_time_past_bg : R.drawable.shape_item_time_unhappen_bg);
			viewHolder.clockIcon.setImageResource((reminders.get(position).getHappenTime() < System.currentTimeMillis()) ? R.mipmap.reminder_icon_clock_grey : R.mipmap.reminder_icon_clock_blue);
			viewHolder.timeText.setTextColor(context.getResources().getColor(R.color.timeWhite));
			viewHolder.clockIcon.setVisibility(View.VISIBLE);
		}
		// Reads the flag from the database on every bind; a nonzero value shows the red marker, 0
		// hides it.
		int isTop = new RemindDao(context).getRedFlag(reminders.get(position).getId());
		viewHolder.redIcon.setVisibility(isTop == 0 ? View.GONE : View.VISIBLE);
		
		//进行显示逻辑
		if(position == 0){//第一条
			// The first row has no predecessor to compare with, so it always shows the date
			// header.
			viewHolder.headerBox.setVisibility(View.VISIBLE);
			viewHolder.dateText.setText(ReminderDateUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
			viewHolder.timeText.setText(new SimpleDateFormat("HH:mm").format(new Date(reminders.get(position).getHappenTime())));
			//设置item显示内容
			viewHolder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
			viewHolder.contentText.setText(reminders.get(position).getRemindContent());
		}else{//非第一条时
			// Groups rows by calendar day in the default time zone by comparing day strings. For
			// example, 08:10 and 23:50 on one date give equal strings and hide the header, while
			// 23:50 and 00:10 the next day show it. Only adjacent rows are compared, so a day gets
			// a single header only when its reminders are contiguous.
			String dateStringCur = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(reminders.get(position).getHappenTime()));
			String dateStringPre = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(reminders.get(position - 1).getHappenTime()));
			if(dateStringCur.equals(dateStringPre)){//在日期(天)相等的情况下，隐藏头部日期显示
				viewHolder.headerBox.setVisibility(View.GONE);
			}else{//日期不同
				viewHolder.headerBox.setVisibility(View.VISIBLE);
				viewHolder.dateText.setText(ReminderDateUtils.formatDateWithWeekday(reminders.get(position).getHappenTime()));
			}
			// 24-hour clock, e.g. a reminder at 2:05 pm shows 14:05.
			viewHolder.timeText.setText(new SimpleDateFormat("HH:mm").format(new Date(reminders.get(position).getHappenTime())));
			viewHolder.contentText.setVisibility(TextUtils.isEmpty(reminders.get(position).getRemindContent()) ? View.GONE : View.VISIBLE);
			viewHolder.contentText.setText(reminders.get(position).getRemindContent());
		}
		
		//显示图片资源
		List<AttImage> images = new ImageAttDao(context).getImagesByReminderId(reminders.get(position).getId());
		if(images != null && images.size() > 0){
			// Clearing first stops images left in a recycled row from piling up with this
			// reminder's.
			viewHolder.imgContainer.removeAllViews();
			viewHolder.imgContainer.setVisibility(View.VISIBLE);
			//添加图片
			//定义子视图的顶部距离
			int paddingTop = 0;
			// Depends on the content text visibility set above, so this block must stay after the
			// text is bound: 0 dp with no text, 9 dp below text.
			if(viewHolder.contentText.getVisibility() == View.GONE){
				paddingTop = DensityUtil.dp2px(context, 0f);
			}else{
				paddingTop = DensityUtil.dp2px(context, 9f);
			}
			//最多展示3张
			int maxValue = images.size() <= 3 ? images.size() : 3;
			for(int i = 0; i < maxValue; i ++){
				final View imgItem = LayoutInflater.from(context).inflate(R.layout.layout_item_img, null);
				ImageView imgView = (ImageView)imgItem.findViewById(R.id.item_box_img);
				ImageLoader2.loadImage(context, imgView, images.get(i).getLocalUrl());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, paddingTop, 0, 0);
				viewHolder.imgContainer.addView(imgItem, params);
			}
		}else{//没有子视图
			viewHolder.imgContainer.setVisibility(View.GONE);
		}
		
		//显示附件笔记
		if(!TextUtils.isEmpty(reminders.get(position).getNoteJsonString())){
			viewHolder.attContainer.removeAllViews();
			viewHolder.attContainer.setVisibility(View.VISIBLE);
			//判断图片资源和文本内容
			int imgVisible = viewHolder.imgContainer.getVisibility();
			int textVisible = viewHolder.contentText.getVisibility();
			int paddingTop = 0;
			// Reads visibilities set by the image and text blocks above: 9 dp of top margin if
			// either is shown, 0 dp if both are hidden.
			if(imgVisible == View.VISIBLE || textVisible == View.VISIBLE){//只要有一个可见，就留有顶边距
				paddingTop = DensityUtil.dp2px(context, 9f);
			}else{
				paddingTop = DensityUtil.dp2px(context, 0f);
			}
			//解析附件
			com.elnoren.reminder.bean.Attachment att = com.elnoren.reminder.bean.Attachment.getAttachmentFromJson(reminders.get(position).getNoteJsonString());
			
			// Type 1 builds a topic card on the shared note layout with the delete button hidden.
			// The group name goes into the source line, and a default title is used when the title
			// is empty.
			if(att.getAttachmentType() == 1){//话题
				String title = att.getAtt_topic().getTitle();
				String content = att.getAtt_topic().getContent();
				List<String> images2 = att.getAtt_topic().getImages();
				final View attItem = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
				TextView title2 = (TextView)attItem.findViewById(R.id.att_title_tv);
				TextView content2 = (TextView)attItem.findViewById(R.id.att_content_tv);
				TextView fromTv = (TextView)attItem.findViewById(R.id.att_from_tv);
				ImageView imgView2 = (ImageView)attItem.findViewById(R.id.att_img_iv);
				View deleteIv = attItem.findViewById(R.id.att_delete_iv);
				deleteIv.setVisibility(View.GONE);
				// Shows only the first image, and only when the list is non-null, non-empty and
				// its first entry is non-empty; otherwise the image view is hidden.
				if(images2 != null && images2.size() > 0 && !TextUtils.isEmpty(images2.get(0))){
					imgView2.setVisibility(View.VISIBLE);
					ImageLoader2.loadImage(context, imgView2, images2.get(0));
				}else{
					imgView2.setVisibility(View.GONE);
				}
				title2.setText(TextUtils.isEmpty(title) ? "话题" : title);
				content2.setText(content);
				fromTv.setText("来自" + "-" + att.getAtt_topic().getAtt_group().getName() + "-" + "小组");//来自-某学习小组-小组
				// The listener captures the position and reads the list when tapped, so it
				// dispatches whatever reminder is at that index at click time.
				attItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, paddingTop, 0, 0);
				viewHolder.attContainer.addView(attItem, params);
			}else if(att.getAttachmentType() == 2){//笔记
				String title = att.getAtt_note().getTitle();
				String content = att.getAtt_note().getContentTxt();
				List<String> images2 = att.getAtt_note().getImages();
				final View attItem = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
				TextView title2 = (TextView)attItem.findViewById(R.id.att_title_tv);
				TextView content2 = (TextView)attItem.findViewById(R.id.att_content_tv);
				TextView fromTv = (TextView)attItem.findViewById(R.id.att_from_tv);
				ImageView imgView2 = (ImageView)attItem.findViewById(R.id.att_img_iv);
				View deleteIv = attItem.findViewById(R.id.att_delete_iv);
				deleteIv.setVisibility(View.GONE);
				if(images2 != null && images2.size() > 0 && !TextUtils.isEmpty(images2.get(0))){
					imgView2.setVisibility(View.VISIBLE);
					ImageLoader2.loadImage(context, imgView2, images2.get(0));
				}else{
					imgView2.setVisibility(View.GONE);
				}
				title2.setText(TextUtils.isEmpty(title) ? "笔记" : title);
				content2.setText(content);
				fromTv.setText("来自" + "-" + att.getAtt_note().getCreatorName() + "-" + "的笔记");//来自-某某-的笔记
				attItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(0, paddingTop, 0, 0);
				viewHolder.attContainer.addView(attItem, params);
			}else if(att.getAttachmentType() == 8){//通知
				String title3 = att.getAtt_notice().getTitle();
				String content3 = att.getAtt_notice().getContent();
				final View attItem3 = LayoutInflater.from(context).inflate(R.layout.layout_att_note, null);
				TextView title32 = (TextView)attItem3.findViewById(R.id.att_title_tv);
				TextView content32 = (TextView)attItem3.findViewById(R.id.att_content_tv);
				TextView fromTv3 = (TextView)attItem3.findViewById(R.id.att_from_tv);
				ImageView imgView32 = (ImageView)attItem3.findViewById(R.id.att_img_iv);
				View deleteIv3 = attItem3.findViewById(R.id.att_delete_iv);
				deleteIv3.setVisibility(View.GONE);
				title32.setText(TextUtils.isEmpty(title3) ? "通知" : title3);
				content32.setText(content3);
				fromTv3.setText("来自通知");
				imgView32.setVisibility(View.GONE);
				attItem3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						ReminderDispatcher.getInstance().dispatchRemindJson(context, reminders.get(position).getNoteJsonString());
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				LayoutParams params3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params3.setMargins(0, paddingTop, 0, 0);
				viewHolder.attContainer.addView(attItem3, params3);
			}else if(att.getAttachmentType() == 66){//直播
			    String anchor = att.getAtt_live().getUserName();
			    final View attLive = LayoutInflater.from(context).inflate(R.layout.layout_att_live, null);
			    TextView anchorTv = (TextView)attLive.findViewById(R.id.att_live_anchor);
			    anchorTv.setText(anchor);
			    attLive.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	NBSActionInstrumentation.onClickEventEnter(v, this);
                    	ReminderDispatcher.getInstance().dispatchDescription(context,reminders.get(position).getNoteJsonString());
                    	NBSActionInstrumentation.onClickEventExit();
                    }
                });
			    LayoutParams liveParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			    liveParams.setMargins(0, paddingTop, 0, 0);
			    viewHolder.attContainer.addView(attLive,liveParams);
			}
		}else{//没有子视图
			viewHolder.attContainer.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	public class ViewHolder{
		public LinearLayout headerBox;//头部显示日期
		public TextView dateText;//日期内容
		public TextView redIcon;//是否标颜色
		public ImageView clockIcon;//时钟图标
		public TextView timeText;//时钟下显示的时间
		public TextView contentText;//显示提醒文本
		public LinearLayout imgContainer;//图片资源
		public LinearLayout attContainer;//附件资源
	}

}
