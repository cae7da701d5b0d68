/*
 * Builds the rows of a note detail list from one flat list of Parcelables: header blocks, text
 * paragraphs, images, attachment lists and replies. getItemViewType picks a row kind from each
 * item's class and splits NoteDetailHeader by its number into top and bottom header rows. getView
 * creates or reuses the matching widget and loads it with the adapter's current settings. The
 * setters only store values for the next bind, and setPraisePanelVisible is the only one that also
 * refreshes the list.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.attachment.AttachmentViewLayout;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteAttachmentHelper;
import com.elnoren.mobile.note.NoteDetailHeader;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.note.bean.AttachmentList;
import com.elnoren.mobile.note.widget.ContentImageViewNew;
import com.elnoren.mobile.note.widget.ContentTextViewNew;
import com.elnoren.mobile.note.widget.NoteBodySecondItem;
import com.elnoren.mobile.note.widget.NoteBodyTopItem;
import com.elnoren.mobile.note.widget.NoteReplyItem;
import com.elnoren.mobile.note.widget.ViewNoteBody;
import com.gartetor.util.DensityUtils;

import java.util.List;

public class NoteContentAndNoteReplyListAdapter extends BaseAdapter {
	/**
	 * Ordinals act as view type ids, so they stay in the range 0 to getViewTypeCount() - 1 that
	 * list views expect.
	 */
	private enum ViewType {
		NOTE_HEADER_TOP, NOTE_TEXT, NOTE_IMAGE, NOTE_ATTACHMENT, NOTE_HEADER_BOTTOM, NOTE_REPLY
	};

	protected Context context;
	protected OperationAuth operationAuth;
	/**
	 * Row source; a null list yields zero rows and null items.
	 */
	private List<Parcelable> items;
	private String sourceName;

	private int replyMeId;
	protected NoteReplyItem.ReplyListener replyListener;
	private boolean hasHeader;
	private NoteInfo noteInfo;
	private ViewNoteBody.NoteBodyListener noteBodyListener;
	private boolean showSign = true;

	private ReplyListener itemListener;
	private ContentItemListener contentItemListener;

	private int from;
	private int praisePanelVisible;
	private boolean replyOrderEnable;
	/**
	 * Passed to the bottom header row; starts hidden.
	 */
	private int loadAllVisibility = View.GONE;
	/**
	 * Switches text and image rows between a grey and a white container background.
	 */
	private boolean alternateBackground = false;
	private int replyOrder;
	private String countText;
	private int countValue;
	private int replyCount;
	private boolean replyVisible;
	private UserAuth userAuth;

	/**
	 * Passed only to image rows.
	 */
	private boolean isLocal = false;

	public ReplyListener getItemListener() {
		return itemListener;
	}

	public void setItemListener(ReplyListener itemListener) {
		this.itemListener = itemListener;
	}

	public NoteContentAndNoteReplyListAdapter(Context context,
			List<Parcelable> items, OperationAuth auth) {
		this(context, items, auth, null);
	}

	/**
	 * userAuth may be null, as in the three-argument constructor; it is handed to reply rows.
	 */
	public NoteContentAndNoteReplyListAdapter(Context context,
			List<Parcelable> items, OperationAuth auth, UserAuth userAuth) {
		this.context = context;
		this.items = items;
		this.operationAuth = auth;
		this.userAuth = userAuth;
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * An index outside the list fails as List.get does, unless the list itself is null.
	 */
	public Parcelable getItemAt(int index) {
		return items == null ? null : items.get(index);
	}

	public Object getItem(int position) {
		return getItemAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each branch reuses convertView only when it is already the widget class for that row kind
	 * and otherwise creates one. The widget is then bound again in full, because a recycled one
	 * still holds an earlier row's data.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("NoteContentListAdapter", "getView:" + position);
		Parcelable item = getItemAt(position);
		int itemViewType = getItemViewType(position);

		View itemView = convertView;

		if (itemViewType == ViewType.NOTE_HEADER_TOP.ordinal()) {
			NoteBodyTopItem bodyTopItem = null;
			if (itemView == null
					|| !(itemView instanceof NoteBodyTopItem)) {
				bodyTopItem = new NoteBodyTopItem(context);
			} else {
				bodyTopItem = (NoteBodyTopItem) itemView;
			}
			itemView = bodyTopItem;
			bodyTopItem.setNoteBodyListener(noteBodyListener);
			bodyTopItem.setShowSign(showSign);
			bodyTopItem.setFrom(from);
			bodyTopItem.setData(noteInfo);
		} else if (itemViewType == ViewType.NOTE_TEXT.ordinal()) {
			ContentTextViewNew textView = null;
			if (itemView == null || !(itemView instanceof ContentTextViewNew)) {
				textView = new ContentTextViewNew(context);
				itemView = textView;
			} else {
				textView = (ContentTextViewNew) itemView;
			}
			NoteText text = (NoteText) item;
			textView.setContentItemListener(contentItemListener);
			textView.setPosition(position);
			textView.setEditMode(false);
			// A null item skips setNoteText, but the listener, position and edit mode are still
			// set.
			if (text != null) {
				textView.setNoteText(text);
			}

			if (alternateBackground) {
				textView.container.setBackgroundColor(0xff999999);
			} else {
				textView.container.setBackgroundColor(Color.WHITE);
			}
			// Text and image rows return here; the other kinds fall through to the shared return
			// below.
			return textView;
		} else if (itemViewType == ViewType.NOTE_IMAGE.ordinal()) {
			ContentImageViewNew imageView = null;
			if (itemView == null || !(itemView instanceof ContentImageViewNew)) {
				imageView = new ContentImageViewNew(context);
				itemView = imageView;
			} else {
				imageView = (ContentImageViewNew) itemView;
			}
			NoteImage image = (NoteImage) item;
			imageView.setContentItemListener(contentItemListener);
			imageView.setEditMode(false);
			imageView.setLocal(isLocal);
			imageView.setNote(noteInfo);
			imageView.setNoteImage(image);
			imageView.setPosition(position);

			if (alternateBackground) {
				imageView.container.setBackgroundColor(0xff999999);
			} else {
				imageView.container.setBackgroundColor(Color.WHITE);
			}

			return imageView;
		} else if (itemViewType == ViewType.NOTE_ATTACHMENT.ordinal()) {
			if (itemView == null || !(itemView instanceof AttachmentViewLayout)) {
				itemView = new AttachmentViewLayout(context);
			}
			// noteInfo must be set before an attachment row binds, since its id is read here.
			AttachmentList list = (AttachmentList) item;
			AttachmentViewLayout layout = (AttachmentViewLayout) itemView;
			// 15 dp of horizontal padding, converted to pixels for this screen density.
			layout.setPadding(DensityUtils.dp2px(context, 15.0F), 0,
					DensityUtils.dp2px(context, 15.0F), 0);
			NoteAttachmentHelper.bindItemLongClick(layout);
			layout.setShowTailView(false);
			layout.setVideoAttachmentExpend(true);
			layout.setCurrentId(noteInfo.getCid());
			layout.setFrom(CommonCodes.FROM_NOTE);
			layout.setAttachmentList(list.getAttachmentList());
		} else if (itemViewType == ViewType.NOTE_HEADER_BOTTOM.ordinal()) {
			NoteBodySecondItem bodySecondItem = null;
			if (itemView == null
					|| !(itemView instanceof NoteBodySecondItem)) {
				bodySecondItem = new NoteBodySecondItem(context);
			} else {
				bodySecondItem = (NoteBodySecondItem) itemView;
			}
			itemView = bodySecondItem;
			// Receives reply ordering, load-all, reward and reply-count settings, so those setters
			// must run before the list is refreshed.
			bodySecondItem.setFrom(from);
			bodySecondItem.setNoteBodyListener(noteBodyListener);
			bodySecondItem.setPraisePanelVisiable(praisePanelVisible);
			bodySecondItem.setReplyOrderEnable(replyOrderEnable);
			bodySecondItem.setLoadAllVisibility(loadAllVisibility);
			bodySecondItem.setReplyOrder(replyOrder);
			bodySecondItem.setReward(countText, countValue);
			bodySecondItem.setReplyCount(replyCount);
			bodySecondItem.setReplyOrderVisible(replyVisible);
			bodySecondItem.setData(noteInfo);
		} else if (itemViewType == ViewType.NOTE_REPLY.ordinal()) {
			NoteReplyItem replyItem = null;
			if (itemView == null || !(itemView instanceof NoteReplyItem)) {
				replyItem = new NoteReplyItem(context);
				itemView = replyItem;
			} else {
				replyItem = (NoteReplyItem) itemView;
			}
			// Reached by every item that matches no other kind, null included, so the cast here
			// also sees null.
			TopicReply reply = (TopicReply) item;
			replyItem.setReplyListener(replyListener);
			replyItem.setReplyMeId(replyMeId);
			replyItem.setmOperationAuth(operationAuth);
			replyItem.setUserAuth(userAuth);
			replyItem.setData(reply);
		}

		return itemView;
	}

	public int getViewTypeCount() {
		return ViewType.values().length;
	}

	/**
	 * Checks run in order and the first class match wins; a NoteDetailHeader with number 0 is the
	 * top header and any other number is the bottom header.
	 */
	public int getItemViewType(int position) {
		Parcelable item = getItemAt(position);
		if (item instanceof NoteDetailHeader) {
			int number = ((NoteDetailHeader) item).getNumber();
			if (number == 0) {
				return ViewType.NOTE_HEADER_TOP.ordinal();
			} else {
				return ViewType.NOTE_HEADER_BOTTOM.ordinal();
			}
		}
		if (item instanceof NoteText) {
			return ViewType.NOTE_TEXT.ordinal();
		}
		if (item instanceof NoteImage) {
			return ViewType.NOTE_IMAGE.ordinal();
		}
		if (item instanceof AttachmentList) {
			return ViewType.NOTE_ATTACHMENT.ordinal();
		}
		// Fallback for replies, null items and any unmatched class.
		return ViewType.NOTE_REPLY.ordinal();
	}

	public void notifyDataSetChanged() {
		Log.i("NoteContentListAdapter", "notifyDataSetChanged:");
		super.notifyDataSetChanged();
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setReplyMeId(int replyMeId) {
		this.replyMeId = replyMeId;
	}

	public void setReplyListener(NoteReplyItem.ReplyListener replyListener) {
		this.replyListener = replyListener;
	}

	public void setNoteInfo(NoteInfo noteInfo) {
		this.noteInfo = noteInfo;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	public void setNoteBodyListener(ViewNoteBody.NoteBodyListener noteBodyListener) {
		this.noteBodyListener = noteBodyListener;
	}

	public void setShowSign(boolean showSign) {
		this.showSign = showSign;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public void setReplyOrderEnable(boolean enable) {
		this.replyOrderEnable = enable;
	}

	public void setLoadAllVisibility(int visibility) {
		this.loadAllVisibility = visibility;
	}

	/**
	 * Refreshes the list at once, unlike the other setters, which wait for the caller to notify.
	 */
	public void setPraisePanelVisible(int visibility) {
		this.praisePanelVisible = visibility;
		notifyDataSetChanged();
	}

	public void setReplyOrder(int order) {
		this.replyOrder = order;
	}

	/**
	 * Text and value are handed together to the bottom header's reward display.
	 */
	public void setCountInfo(String text, int value) {
		this.countText = text;
		this.countValue = value;
	}

	public void setReplyCount(int count) {
		this.replyCount = count;
	}

	public void setReplyVisible(boolean visible) {
		this.replyVisible = visible;
	}

	public void setContentItemListener(ContentItemListener contentItemListener) {
		this.contentItemListener = contentItemListener;
	}

	public void setAlternateBackground(boolean alternate) {
		this.alternateBackground = alternate;
	}

	public interface ReplyListener {
		public void onReply(TopicReply reply);
	}
}
