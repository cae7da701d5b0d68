/*
 * Shows the members of a shared SelPersonInfo selection as list rows, one per person, department
 * or group, each with a delete control that hands the row's item to a listener. The constructor
 * and notifyDataSetChanged both call updateData(true) and then re-read getPersonList(3, 2), so the
 * adapter's list changes only through those two paths. getView reuses rows through
 * MemberViewHolder and picks a layout by the item's class and, for persons, by type: phone and
 * email entries show an icon and the contact detail, and any other person shows an avatar taken
 * from the bitmap cache or loaded asynchronously.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.util.PhotoUrlUtils;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class MemberListAdapter extends BaseAdapter {

	private Context context;

	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	/**
	 * Decode size used both for the cache lookup and for the async load, read from integer
	 * resources in the constructor.
	 */
	private ImageSize avatarSize;

	/**
	 * Snapshot taken by loadData; getCount and getItem see the list as of the last refresh.
	 */
	private List<ContactPersonInfo> personList;

	private SelPersonInfo selPersonInfo;

	/**
	 * May be null, in which case delete clicks do nothing.
	 */
	private MemberDeleteListener deleteListener;

	public MemberListAdapter(Context context, SelPersonInfo selPersonInfo) {
		this.context = context;
		this.selPersonInfo = selPersonInfo;

		int avatar_width = this.context.getResources().getInteger(R.integer.avatar_width);
		int avatar_height = this.context.getResources().getInteger(R.integer.avatar_height);
		avatarSize = new ImageSize(avatar_width, avatar_height);

		// Refreshes the shared selection before the first query, the same two steps
		// notifyDataSetChanged repeats.
		selPersonInfo.updateData(true);
		loadData();
	}

	private void loadData() {
		// The arguments are passed as given; getView handles each element by its runtime class.
		personList = selPersonInfo.getPersonList(3, 2);
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public Object getItem(int position) {
		return personList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than a particular
		// person.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MemberViewHolder viewHolder;
		// A new row is inflated and its views looked up once, and the holder is stored in the tag
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member, null);
			viewHolder = new MemberViewHolder();
			viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_member);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_member);
			viewHolder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_phone_email);
			viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.tvDelete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MemberViewHolder) convertView.getTag();
		}
		// Final because the click listener below captures it; the listener is replaced on every
		// bind, so a recycled row reports its current item.
		final Object item = getItem(position);
		final CircleImageView avatar = viewHolder.avatar;
		if (item instanceof ContactPersonInfo) {
			ContactPersonInfo contactPerson = (ContactPersonInfo) item;
			if (contactPerson.getType() == 2) {// 类型为电话
				avatar.setVisibility(View.GONE);
				// The row reads as the name, two spaces, then the number.
				viewHolder.nameText.setText(contactPerson.getName() + "  " + contactPerson.getPhone());
				viewHolder.typeIcon.setImageResource(R.drawable.btn_tel);
				viewHolder.typeIcon.setVisibility(View.VISIBLE);
			} else if (contactPerson.getType() == 3) {// 类型为email
				avatar.setVisibility(View.GONE);
				viewHolder.nameText.setText(contactPerson.getName() + "  " + contactPerson.getEmail());
				viewHolder.typeIcon.setImageResource(R.drawable.btn_email);
				viewHolder.typeIcon.setVisibility(View.VISIBLE);
			} else {
				// Any type other than 2 or 3 is shown as a person with an avatar.
				viewHolder.typeIcon.setVisibility(View.GONE);
				viewHolder.nameText.setText(contactPerson.getName());
				avatar.setVisibility(View.VISIBLE);
				String picUrl = contactPerson.getPic();
				if (!StringUtils.isEmpty(picUrl)) {
					// The cache path is derived from the thumbnail URL, so the same picture always
					// maps to the same cached file.
					final String bookCoverUrl = PhotoUrlUtils.getThumbUrl(context, picUrl);
					final String bookCoverPath = CachePaths.getCachePath(bookCoverUrl);
					// Set before the lookup so the async callback can check whether this view
					// still shows this URL.
					avatar.setTag(bookCoverUrl);

					final Bitmap cachedBitmap = imageLoader.getCachedBitmap(bookCoverPath, avatarSize);
					if (cachedBitmap != null) {
						avatar.setImageBitmap(cachedBitmap);
					} else {
						// The avatar view is tagged with the requested url, so a late load is
						// shown only if the row still displays this person.
						imageLoader.loadImage(bookCoverUrl, avatarSize, null, new ImageLoadListener() {

							@Override
							public void onComplete(String path, View view, Bitmap bitmap) {
								// A null bitmap is ignored and the view keeps whatever image it
								// had.
								if (bitmap != null) {
									if (avatar != null) {
										if (bookCoverUrl.equals(avatar.getTag())) {
											avatar.setImageBitmap(bitmap);
										}
										// The loaded bitmap is saved so later lookups hit the
										// cache.
										ActivityUtils.saveBitmap(bitmap, bookCoverPath);
									}
								}
							}
						}, null);
					}
				} else {
					// Clearing the tag makes any pending load for this view fail its URL check, so
					// it cannot overwrite the placeholder.
					avatar.setTag(null);
					avatar.setImageResource(R.drawable.icon_user_head_portrait);
				}
			}

		} else if (item instanceof ContactsDepartmentInfo) {
			ContactsDepartmentInfo department = (ContactsDepartmentInfo) item;
			avatar.setVisibility(View.GONE);
			viewHolder.typeIcon.setVisibility(View.GONE);
			// A suffix marks the row as a department, since departments show no avatar or icon.
			viewHolder.nameText.setText(department.getName() + "（部门）");
		} else if (item instanceof Group) {
			Group teamGroup = (Group) item;
			avatar.setVisibility(View.GONE);
			viewHolder.typeIcon.setVisibility(View.GONE);
			viewHolder.nameText.setText(teamGroup.getName() + "（小组）");
		}
		// Checked because the layout lookup may return null.
		if (viewHolder.deleteButton != null) {
			viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The enter and exit calls wrap the handler for click instrumentation and are
					// kept paired around it.
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (deleteListener != null) {
						deleteListener.onDelete(item);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// The selection is refreshed and re-read before super notifies observers, so their
		// re-query sees the new list.
		selPersonInfo.updateData(true);
		loadData();
		super.notifyDataSetChanged();
	}

	public void setDeleteListener(MemberDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	private class MemberViewHolder {
		CircleImageView avatar;
		TextView nameText;
		ImageView typeIcon;// 电话  邮件等
		TextView deleteButton;
	}

	/**
	 * Receives the raw row item, which may be a person, department or group.
	 */
	public static interface MemberDeleteListener {
		public void onDelete(Object item);
	}
}
