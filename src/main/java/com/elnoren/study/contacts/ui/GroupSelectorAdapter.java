/*
 * A list adapter for choosing groups, whose rows are either Group or GroupFolder items held in a
 * single Parcelable list. getView reuses a GroupViewHolder per row view and shows either the group
 * layout or the folder layout inside the same item layout. A group's checkbox state comes from the
 * list given to setCheckedGroups, matched by id. Checkbox clicks go to OnGroupClickListener, and
 * the adapter never changes the checked list itself.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.study.contacts.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectorAdapter extends BaseAdapter {
	private Context context;
	private List<Parcelable> items;
	private boolean showCheckBox = true;
	private ArrayList<Group> groups;
	private OnGroupClickListener groupClickListener;
	private int mode;

	/**
	 * The item list is kept by reference; after changing it, call notifyDataSetChanged.
	 */
	public GroupSelectorAdapter(Context context, List<Parcelable> items) {
		this.items = items;
		this.context = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setCheckedGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	/**
	 * Controls both the checkbox visibility and whether a click listener is attached in bindGroup,
	 * so set it before rows are bound.
	 */
	public void setCheckable(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	public void setGroupClickListener(OnGroupClickListener l) {
		this.groupClickListener = l;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_group_selector, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// 判断listview里面的数据类型；判断groupfolder和group类型
		final Object obj;
		obj = getItem(position);
		// 对应的数据对象为group
		if (obj instanceof Group) {
			Group group = (Group) obj;
			bindGroup(group, holder);
			// A creator flag of 1 shows the tag for groups the user created.
			if (group.getIsCreater() == 1) {
				holder.selfView.setVisibility(View.VISIBLE);
			} else {
				holder.selfView.setVisibility(View.GONE);
			}
			// A top value of 0 hides the top labels. Otherwise the label sits beside the name when
			// the member count is above 0 (5 members uses topView) and centered when it is not.
			if (group.getTop() == 0) {
				holder.topView.setVisibility(View.GONE);
				holder.topCenterView.setVisibility(View.GONE);
				holder.topCenterTagView.setVisibility(View.GONE);
			} else {
				String countStr = "";
				if(group.getMem_count()>0){
					countStr=group.getMem_count()+"";
				}
				if (!countStr.equals("")) {
					holder.topView.setText(context
							.getString(R.string.grouplist_Top));
					holder.topView.setVisibility(View.VISIBLE);
					holder.topCenterView.setVisibility(View.GONE);
				} else {
					holder.topCenterView.setText(context
							.getString(R.string.grouplist_Top));
					holder.topCenterView.setVisibility(View.VISIBLE);
					holder.topView.setVisibility(View.GONE);
				}
			}
		} else {
			bindFolder((GroupFolder) obj, holder);
		}
		return convertView;
	}

	/**
	 * The name is set in two views and only one is shown. With a positive count, the name and a
	 * line such as "共享给 5 人" appear; otherwise only the centered name does. The avatar uses the
	 * logo thumbnail when a logo exists and the photo list when it does not.
	 */
	private void bindGroup(final Group group, GroupViewHolder holder) {
		// 对应的数据对象为设置文件夹样式内容为空
		holder.folderLayout.setVisibility(View.GONE);
		// 对应的数据对象为group初显示对应组的样式
		holder.groupLayout.setVisibility(View.VISIBLE);

		if (showCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		if(group!=null){
			boolean checked = isGroupChecked(group);
			holder.checkBox.setChecked(checked);
			holder.nameView.setText(group.getName());
			holder.centerNameView.setText(group.getName());
			String groupCount = "";
			if(group.getMem_count()>0){
				groupCount=group.getMem_count()+"";
			}
			if (!groupCount.equals("")) {
				String catStr = "共享给 " + groupCount + " 人";
				holder.nameView.setVisibility(View.VISIBLE);
				holder.memberCountView.setVisibility(View.VISIBLE);
				holder.centerNameView.setVisibility(View.GONE);
				holder.memberCountView.setText(catStr);
			} else {
				holder.nameView.setVisibility(View.GONE);
				holder.memberCountView.setVisibility(View.GONE);
				holder.centerNameView.setVisibility(View.VISIBLE);
			}
			if (group.getLogo_img() != null)
				holder.avatar.setImage(group.getLogo_img().getLitimg());
			else
				holder.avatar.setImage(group.getPhotoList());
			// The listener is set again on each bind, so a recycled row reports the group it
			// currently shows.
			if (showCheckBox) {
				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (groupClickListener != null) {
							groupClickListener.onGroupClick(group);
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			}
		}
	}

	/**
	 * The folder count is the size of the folder's group list.
	 */
	private void bindFolder(GroupFolder groupFolder, GroupViewHolder holder) {
		holder.groupLayout.setVisibility(View.GONE);
		holder.folderLayout.setVisibility(View.VISIBLE);
		holder.folderNameView.setText(groupFolder.getName());
		holder.folderCountView.setText(groupFolder.getList().size() + "");
	}

	/**
	 * A null checked list means nothing is checked; otherwise the match is by equal group id.
	 */
	private boolean isGroupChecked(Group group) {
		if (groups == null) {
			return false;
		}
		for (Group g : groups) {
			if (g.getId().equals(group.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Caches the view lookups for one row view so that recycled views skip findViewById.
	 */
	public static class GroupViewHolder {
		public View rootView;
		public CheckBox checkBox;
		public GroupAvatar avatar;
		public TextView nameView;
		public TextView memberCountView;
		public RelativeLayout groupLayout;
		public TextView folderNameView;
		public TextView folderCountView;
		public RelativeLayout folderLayout;
		public TextView centerNameView;
		public TextView topView;
		public TextView topCenterView;
		public TextView topCenterTagView;
		public TextView selfView;

		public GroupViewHolder(View rootView) {
			this.rootView = rootView;
			checkBox = (CheckBox) rootView.findViewById(R.id.cbSelector);
			avatar = (GroupAvatar) rootView.findViewById(R.id.ivGroupAvatar);
			nameView = (TextView) rootView.findViewById(R.id.tvGroupName);
			memberCountView = (TextView) rootView
					.findViewById(R.id.tvMemberCount);
			groupLayout = (RelativeLayout) rootView
					.findViewById(R.id.rl_showGroup);

			folderNameView = (TextView) rootView.findViewById(R.id.name);
			folderLayout = (RelativeLayout) rootView
					.findViewById(R.id.ll_showFolder);
			centerNameView = (TextView) rootView
					.findViewById(R.id.tvGroupName_Center);
			folderCountView = (TextView) rootView.findViewById(R.id.tv_folder);
			topView = (TextView) rootView.findViewById(R.id.tv_top);
			topCenterView = (TextView) rootView.findViewById(R.id.tv_top_cen);
			topCenterTagView = (TextView) rootView
					.findViewById(R.id.tv_top_cen);
			selfView = (TextView) rootView.findViewById(R.id.tv_self);// 自己创建的
		}
	}

	public interface OnGroupClickListener {
		public void onGroupClick(Group group);
	}

}
