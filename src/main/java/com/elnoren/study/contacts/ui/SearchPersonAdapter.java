/*
 * Backs a list showing one avatar per person from a shared SelPersonInfo selection. The
 * constructor and notifyDataSetChanged both call updateData(true) and then re-read
 * getPersonList(11), so the list changes only through those two paths. getView reuses rows through
 * SearchViewHolder and passes the picture URL and a placeholder drawable to
 * ActivityUtils.loadAvatar.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.widget.CircleImageView;

import java.util.List;

public class SearchPersonAdapter extends BaseAdapter {

	private Context context;

	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	private ImageSize avatarSize;

	private List<ContactPersonInfo> personList;

	private SearchDeleteListener deleteListener;

	private SelPersonInfo selPersonInfo;

	@Override
	public Object getItem(int position) {
		// Delegates to getPerson, so both share the list's index rules and an out-of-range
		// position throws from List.get.
		return getPerson(position);
	}

	public SearchPersonAdapter(Context context, SelPersonInfo selPersonInfo) {
		this.context = context;
		this.selPersonInfo = selPersonInfo;

		int avatar_width = this.context.getResources().getInteger(R.integer.avatar_width);
		int avatar_height = this.context.getResources().getInteger(R.integer.avatar_height);
		avatarSize = new ImageSize(avatar_width, avatar_height);

		// Refreshes the shared selection before the first query, as notifyDataSetChanged does
		// later.
		selPersonInfo.updateData(true);
		loadData();
	}

	private void loadData() {
		// The argument is passed as given.
		personList = selPersonInfo.getPersonList(11);
	}

	@Override
	public int getCount() {
		return personList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a row slot rather than a particular
		// person.
		return position;
	}

	public ContactPersonInfo getPerson(int position) {
		return personList.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_sel_search_person, null);
			// The holder looks its views up once, at inflation, and is then kept in the tag.
			viewHolder = new SearchViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SearchViewHolder) convertView.getTag();
		}
		ContactPersonInfo item = getPerson(position);
		if (item instanceof ContactPersonInfo) {
			ContactPersonInfo contactPerson = item;
			ActivityUtils.loadAvatar(context, contactPerson.getPic(), viewHolder.avatar, R.drawable.icon_user_head_portrait);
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

	public void setDeleteListener(SearchDeleteListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	/**
	 * Public and static so code outside the adapter can build or read a row's views.
	 */
	public static class SearchViewHolder {
		public View itemView;
		public CircleImageView avatar;
		public CircleImageView tagIcon;
		public ImageView deleteButton;

		public SearchViewHolder(View itemView) {
			this.itemView = itemView;
			this.avatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
			this.tagIcon = (CircleImageView) itemView.findViewById(R.id.ivTag);
			this.deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
		}
	}

	/**
	 * Callback type stored by setDeleteListener.
	 */
	public static interface SearchDeleteListener {
		public void onDelete(Object item);
	}
}
