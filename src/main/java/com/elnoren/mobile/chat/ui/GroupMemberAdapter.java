/*
 * Binds each list row to an array of group members and fills four fixed slots with avatar, name,
 * creator tag, delete icon and, in the first slot only, an add-friend link. getView first resets
 * every slot to a blank default, then fills the slots of non-null members; a member with a blank
 * uid becomes an add-topic tile. Avatars come from a local cache file when one exists, otherwise
 * from the member's picture path via loadAvatar, which also writes the result to that file. User
 * actions go out through GroupMemberListener, and editMode switches between showing delete icons
 * and opening a user's profile.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.image.loader.DisplayOptions;
import com.gartetor.image.loader.ImageLoadListener;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.image.loader.ImageSize;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.List;

/**
 * Each item is one row of members. Array index i maps to slot i of the row, and null entries leave
 * that slot blank.
 */
public class GroupMemberAdapter extends ArrayAdapter<GroupMember[]> {

	interface GroupMemberListener {
		/**
		 * Receives the member's uid, its flat index across the whole list (row times four plus
		 * slot) and a topic value, which this adapter always passes as 1.
		 */
		void onDeleteMember(String uid, int fboid, int topic);

		void onAddMember();

		void onAddTopic();

		void onAddFriend(String uid);
	}


	/**
	 * Caches the views of the four slots of a row so recycled rows skip findViewById. Every array
	 * has length four and is indexed by slot, but only addFriendViews[0] is looked up.
	 */
	static class ViewHolder {
		RelativeLayout[] userLayouts;
		CircleImageView[] avatars;
		TextView[] nameViews;
		ImageView[] deleteIcons;
		TextView[] addFriendViews;
		ImageView[] tagIcons;
	}

	private Context context;
	private GroupMemberListener listener;
	protected void onDataChanged() {

	}
	private LayoutInflater inflater;
	private int selectedPosition;
	private static int itemLayoutId =R.layout.item_group_user;
	private ImageLoader2 imageLoader = ImageLoader2.getInstance();
	private ImageSize imageDisplayer;
	/**
	 * Decodes avatars as RGB_565 and caches them in memory only. Disk caching is off in the
	 * loader; the adapter writes its own file copy in loadAvatar.
	 */
	DisplayOptions displayOptions;
	private ContactManager contactsManager;
	private int maxSize;

	public GroupMemberAdapter(Context context, List<GroupMember[]> contacts) {
		super(context, itemLayoutId, contacts);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// Avatar width and height are read as integer resources and used as the size for every
		// avatar load.
		int avatarWidth = this.context.getResources().getInteger(R.integer.avatar_width);
		int avatarHeight = this.context.getResources().getInteger(R.integer.avatar_height);
		imageDisplayer = new ImageSize(avatarWidth, avatarHeight);
		BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
		decodingOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		displayOptions = new DisplayOptions.Builder().cacheInMemory(true).cacheOnDisk(false).decodingOptions(decodingOptions)
				.build();
		contactsManager = ContactManager.getInstance(context);
	}

	/**
	 * Read at bind time for delete-icon visibility and at click time by the avatar and slot
	 * listeners. A change reaches the icons only after the list is redrawn.
	 */
	private boolean editMode;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		ViewHolder itemViewHolder;
		// New rows are inflated once, with their slot views stored in the holder tag; recycled
		// rows reuse that holder.
		if (convertView == null) {
			itemView = this.inflater.inflate(itemLayoutId, null);
			itemViewHolder = new ViewHolder();
			itemViewHolder.userLayouts = new RelativeLayout[4];
			itemViewHolder.avatars = new CircleImageView[4];
			itemViewHolder.nameViews = new TextView[4];
			itemViewHolder.deleteIcons = new ImageView[4];
			itemViewHolder.tagIcons = new ImageView[4];
			itemViewHolder.addFriendViews = new TextView[4];

			itemViewHolder.userLayouts[0] = (RelativeLayout) itemView
					.findViewById(R.id.rlUser0);
			itemViewHolder.avatars[0] = (CircleImageView) itemView
					.findViewById(R.id.ivAvatar0);
			itemViewHolder.nameViews[0] = (TextView) itemView
					.findViewById(R.id.tvUserName0);
			itemViewHolder.deleteIcons[0] = (ImageView) itemView
					.findViewById(R.id.ivDelete0);
			itemViewHolder.tagIcons[0] = (ImageView) itemView
					.findViewById(R.id.ivTag0);
			// Only slot 0 has an add-friend view. The other three entries of addFriendViews stay
			// null and are never touched.
			itemViewHolder.addFriendViews[0] = (TextView) itemView
					.findViewById(R.id.tv_add_friend0);

			itemViewHolder.userLayouts[1] = (RelativeLayout) itemView
					.findViewById(R.id.rlUser1);
			itemViewHolder.avatars[1] = (CircleImageView) itemView
					.findViewById(R.id.ivAvatar1);
			itemViewHolder.nameViews[1] = (TextView) itemView
					.findViewById(R.id.tvUserName1);
			itemViewHolder.deleteIcons[1] = (ImageView) itemView
					.findViewById(R.id.ivDelete1);
			itemViewHolder.tagIcons[1] = (ImageView) itemView
					.findViewById(R.id.ivTag1);

			itemViewHolder.userLayouts[2] = (RelativeLayout) itemView
					.findViewById(R.id.rlUser2);
			itemViewHolder.avatars[2] = (CircleImageView) itemView
					.findViewById(R.id.ivAvatar2);
			itemViewHolder.nameViews[2] = (TextView) itemView
					.findViewById(R.id.tvUserName2);
			itemViewHolder.deleteIcons[2] = (ImageView) itemView
					.findViewById(R.id.ivDelete2);
			itemViewHolder.tagIcons[2] = (ImageView) itemView
					.findViewById(R.id.ivTag2);

			itemViewHolder.userLayouts[3] = (RelativeLayout) itemView
					.findViewById(R.id.rlUser3);
			itemViewHolder.avatars[3] = (CircleImageView) itemView
					.findViewById(R.id.ivAvatar3);
			itemViewHolder.nameViews[3] = (TextView) itemView
					.findViewById(R.id.tvUserName3);
			itemViewHolder.deleteIcons[3] = (ImageView) itemView
					.findViewById(R.id.ivDelete3);
			itemViewHolder.tagIcons[3] = (ImageView) itemView
					.findViewById(R.id.ivTag3);

			itemView.setTag(itemViewHolder);
		} else {
			itemView = convertView;
			itemViewHolder = (ViewHolder) itemView.getTag();
		}

		// Resets all four slots, because a recycled row still carries the previous row's images,
		// texts, listeners and tags. Slots with no member stay laid out but show nothing.
		for (int i = 0; i < 4; i++) {
			itemViewHolder.userLayouts[i].setVisibility(View.VISIBLE);
			itemViewHolder.avatars[i].setVisibility(View.INVISIBLE);

			itemViewHolder.avatars[i]
					.setImageResource(R.drawable.icon_user_head_portrait);

			itemViewHolder.deleteIcons[i].setVisibility(View.INVISIBLE);
			itemViewHolder.nameViews[i].setVisibility(View.INVISIBLE);
			itemViewHolder.nameViews[i].setText("");
			itemViewHolder.userLayouts[i].setOnClickListener(null);

			itemViewHolder.tagIcons[i].setVisibility(View.GONE);
		}
		// Hidden by default and shown again below only when slot 0 holds a member who isn't a
		// friend.
		itemViewHolder.addFriendViews[0].setVisibility(View.GONE);
		GroupMember[] members = getItem(position);
		for (int i = 0; i < members.length; i++) {
			final GroupMember member = members[i];
			if (member == null) {
				continue;
			}
			// A getManager() value of 5 shows the ic_creater tag on that slot.
			if(member.getManager() == 5){
				itemViewHolder.tagIcons[i].setVisibility(View.VISIBLE);
				itemViewHolder.tagIcons[i].setImageResource(R.drawable.ic_creater);
			}
			final CircleImageView avatarView = itemViewHolder.avatars[i];
			// A member with a blank uid is a placeholder tile that shows the add image and reports
			// onAddTopic. Its null tag makes any pending avatar load for this view skip it.
			if (StringUtils.isBlank(member.getUid())) {

		    	avatarView.setImageResource(R.drawable.topic_img_add);
		    	avatarView.setTag(null);
		    	avatarView.setVisibility(View.VISIBLE);
				avatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						try {
							if (listener != null) {
								listener.onAddTopic();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
			} else{
				// Falls back to the nickname when the name is blank.
				String name = member.getName();
				if (StringUtils.isBlank(name)) {
					name = member.getNick();
				}
				itemViewHolder.nameViews[i].setText(name);
				// The tag records which picture this view should show. Load callbacks compare
				// against it so a recycled view isn't painted with an older member's avatar.
				avatarView.setTag(member.getPic());
				if (!StringUtils.isBlank(member.getPic())) {
					final String imagePath = CachePaths.getImagePath(member.getPic());
				    // A cached file is decoded first. A failed decode (null bitmap) falls back to
				    // loadAvatar from the original path, as does a missing file.
				    if(new File(imagePath).exists()){
				        imageLoader.display(Uri.fromFile(new File(imagePath)).toString(), imageDisplayer,
				        		displayOptions, new ImageLoadListener() {

									@Override
									public void onComplete(String imageUri, View view,
											Bitmap loadedBitmap) {
										if(loadedBitmap != null){
											if(("" + member.getPic()).equals(avatarView.getTag())){
												avatarView.setImageBitmap(loadedBitmap);
											}
										} else {
											loadAvatar(avatarView, member.getPic(),imagePath);
									    }
									}
						}, null);
				    } else {
				    	loadAvatar(avatarView, member.getPic(),imagePath);
				    }
				}
				// In edit mode every member except the logged-in account gets a delete icon.
				if (editMode) {
					itemViewHolder.deleteIcons[i].setVisibility(View.VISIBLE);
					if (AccountManager.getInstance().getCurrentAccount()
							.getUid().equals(member.getUid())) {
						itemViewHolder.deleteIcons[i]
								.setVisibility(View.GONE);
					}
				} else {
					itemViewHolder.deleteIcons[i].setVisibility(View.GONE);
				}
				avatarView.setVisibility(View.VISIBLE);
				itemViewHolder.nameViews[i].setVisibility(View.VISIBLE);
				final int index = i;
				avatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// Avatar taps do nothing in edit mode. Otherwise the uid must parse as an
						// int, and a NumberFormatException is printed and swallowed.
						if (editMode) {
							NBSActionInstrumentation.onClickEventExit();
							return;
						}
						try {
							openUserInfo(Integer.parseInt(member.getUid()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				avatarView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
				itemViewHolder.deleteIcons[i]
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								NBSActionInstrumentation.onClickEventEnter(v, this);
								if (listener != null) {
									// Flat index across rows: row 2, slot 1 gives 2 * 4 + 1 = 9.
									listener.onDeleteMember(member.getUid(), position
											* 4 + index, 1);
								}
								NBSActionInstrumentation.onClickEventExit();
							}
						});
				// Tapping the slot layout itself reports onAddMember, and only in edit mode.
				itemViewHolder.userLayouts[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (editMode) {
							if(listener != null){
								listener.onAddMember();
							}
						}
						NBSActionInstrumentation.onClickEventExit();
					}
				});
				if(i == 0){
					itemViewHolder.addFriendViews[i].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							NBSActionInstrumentation.onClickEventEnter(v, this);
							if(listener != null){
								listener.onAddFriend(member.getUid());
							}
							NBSActionInstrumentation.onClickEventExit();
						}
					});
					// The add-friend link appears for the first member only when contactsManager
					// doesn't list that uid as a friend.
					if(!contactsManager.isFriend(member.getUid())){
					    itemViewHolder.addFriendViews[i].setVisibility(View.VISIBLE);
					}else{
						itemViewHolder.addFriendViews[i].setVisibility(View.GONE);
					}
				}
			}
		}

		return itemView;
	}

	/**
	 * Converts the numeric uid back to a string for the "uid" extra of the profile screen.
	 */
	protected void openUserInfo(int uid) {
        Intent userInfoIntent = new Intent(context, LoginInfoActivity.class);
        userInfoIntent.putExtra("uid", ""+uid);
        context.startActivity(userInfoIntent);
	}

	/**
	 * Loads the avatar from path through the image loader. On success it saves the bitmap to
	 * imagePath so the next bind finds the cached file; the save happens even when the view has
	 * moved on to another member.
	 */
	private void loadAvatar(final ImageView avatarView, final String path, final String imagePath) {
	    imageLoader.display(path, imageDisplayer, displayOptions, new ImageLoadListener() {

						@Override
						public void onComplete(String imageUri, View view,
								Bitmap loadedBitmap) {
							if(loadedBitmap != null){
								if(("" + path).equals(avatarView.getTag())){
									avatarView.setImageBitmap(loadedBitmap);
								}
								ActivityUtils.saveBitmap(loadedBitmap,imagePath);
							}
						}
			}, null);
	}

	/**
	 * These setters only store values, so the list must be redrawn, for example with
	 * notifyDataSetChanged, before the slots reflect a new edit mode.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setListener(GroupMemberListener listener) {
		this.listener = listener;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
