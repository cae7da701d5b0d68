/*
 * Binds contact rows for an expandable contacts list, reusing FriendItemView rows. On top of the
 * inherited state it layers three modes: selection with checkboxes, a list mode with counts and an
 * arrow, or friend actions with an add or added button. Taps on the row's buttons become calls on
 * the inherited actionListener, each wrapped in the instrumentation enter and exit calls.
 * isPersonSelected checks two lists, the inherited selected persons and the list given through
 * setCheckedPersons, so a row can show two kinds of checked mark. bindActionButton maps a relation
 * status to the button's text, colour and callback.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.util.ClickUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;

/**
 * 通讯录联系人Adapter
 */
public class FriendListAdapter2 extends ContactsExpandableAdapter {

	protected boolean checkable = false;
	/**
	 * Second set of checked people, searched when isPersonSelected is asked about type 1.
	 */
	private ArrayList<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
	private boolean showOperation = false;
	private int displayMode = 3;// 列表的显示模式
	/**
	 * Value 2 makes the button show the added text in gray regardless of the looked-up status.
	 */
	private int friendStatus = 0;// 外界传进来的初始的好友状态

	public FriendListAdapter2(Context context) {
		super(context);
	}

	public FriendListAdapter2(Context context, int displayMode) {
		super(context);
		this.displayMode = displayMode;
	}

	public FriendListAdapter2(Context context, int displayMode, int friendStatus) {
		super(context);
		this.displayMode = displayMode;
		this.friendStatus = friendStatus;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	@Override
	public void setCheckedPersons(ArrayList<ContactPersonInfo> persons) {
		this.persons = persons;
	}

	public void setShowOperation(boolean showOperation) {
		this.showOperation = showOperation;
	}

	@Override
	protected View bindPersonView(final ContactPersonInfo person, View view) {
		// Any recycled view that is not a FriendItemView is replaced with a newly inflated row.
		if (view == null || !(view instanceof FriendItemView)) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.activity_myfriends_item, null);
		}
		FriendItemView itemView = (FriendItemView) view;
		itemView.bindPerson(person, true);

		// The unit line is replaced by the show description only when that is non-empty; otherwise
		// the text set by bindPerson stays.
		if (!TextUtils.isEmpty(person.getShowDesc())) {
			itemView.unitText.setText(person.getShowDesc());
		}

		if (filterType == 0 || (filterType == 1)) {
			itemView.timeText.setVisibility(View.VISIBLE);
		} else {
			itemView.timeText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(person.getInsertTime() + "")) {
			// A positive insert time is formatted; otherwise the attention time is used, and 0
			// leaves the text blank.
			if (person.getInsertTime() > 0) {
				itemView.timeText.setText(person.getInsertTime() == 0 ? "" : TimeFormatter.format(person
						.getInsertTime()));
			} else {
				itemView.timeText.setText(person.getAttentionTime() == 0 ? "" : TimeFormatter
						.format(person.getAttentionTime()));
			}
		}

		itemView.attentionText.setVisibility(View.GONE);
		itemView.attentionLayout.setVisibility(View.GONE);
		// In select mode, a person among the inherited selected persons gets the
		// group_member_checked mark, and one among the checked persons gets the mr_checked mark. A
		// person in both lists gets the first mark.
		if (selectMode) {
			itemView.selectBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
			if (isPersonSelected(person.getUid(), 0)) {
				itemView.selectBox.setChecked(true);
				itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
			} else if (isPersonSelected(person.getUid(), 1)) {
				itemView.selectBox.setChecked(true);
				itemView.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
			} else {
				itemView.selectBox.setChecked(false);
				itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
			}
		} else {
			itemView.selectBox.setVisibility(View.GONE);
			if (listMode == CommonCodes.CODE_1 || listMode == CommonCodes.CODE_3) {
				itemView.rightArrow.setVisibility(View.VISIBLE);
				// A negative resource count clears the text but leaves the visibility of countText
				// as it was.
				if (person.getResCount() < 0) {
					itemView.countText.setText("");
				} else {
					itemView.countText.setVisibility(View.VISIBLE);
					itemView.countText.setText(person.getResCount() + "");
				}
			} else {
				if (currentUid.equals(person.getUid())) { // 当前人，则要隐藏文字和加好友
					itemView.attentionText.setVisibility(View.GONE);
					itemView.attentionLayout.setVisibility(View.GONE);
				} else {
					itemView.attentionText.setVisibility(View.VISIBLE);
					itemView.attentionLayout.setVisibility(View.VISIBLE);

					int status;
					// Without a relation provider, the friend status from contactDataManager is
					// mapped: 1 becomes status 2, 2 becomes 3, and anything else becomes 0.
					if (relationProvider != null)
						status = relationProvider.getStateByPuid(person.getPuid());
					else {
						int myStatus = contactDataManager.getFriendStatus(person.getUid());
						if (myStatus == 1)
							status = 2;
						else if (myStatus == 2)
							status = 3;
						else
							status = 0;
					}

					if (friendStatus == 2) {
						itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
						itemView.attentionText.setBackgroundResource(R.drawable.gray_btn_border_5);
						itemView.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));
					}

					bindActionButton(itemView, person, status);
				}
			}
		}

		// Operation mode overrides the visibility set above: it shows the attention controls even
		// for the current user, hides the count and arrow, and resets the swipe state of a
		// recycled row.
		if (showOperation && !selectMode) { // 显示操作按钮，隐藏数量和箭头
			itemView.attentionText.setVisibility(View.VISIBLE);
			itemView.attentionLayout.setVisibility(View.VISIBLE);
			itemView.countText.setVisibility(View.GONE);
			itemView.rightArrow.setVisibility(View.GONE);
			contactDataManager.getGroupById(person.getGid());
			itemView.resetSwipe();
		}

		// These listeners are attached after bindActionButton, so they are the ones in effect on
		// attentionLayout and attentionText. They pass true only when contactDataManager reports
		// status 0 for the uid. isFastClick drops rapid repeat taps, and the early return still
		// calls the exit hook so enter and exit stay paired.
		itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
				if (ClickUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();
					return;
				}
				if (actionListener != null) {
					actionListener.onPersonFriendAction(person, contactDataManager.getFriendStatus(person
							.getUid()) == 0);
				}
                NBSActionInstrumentation.onClickEventExit();
			}
		});
		itemView.attentionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
				if (ClickUtils.isFastClick()) {
                    NBSActionInstrumentation.onClickEventExit();

					return;
				}
				if (actionListener != null) {
					actionListener.onPersonFriendAction(person, contactDataManager.getFriendStatus(person
							.getUid()) == 0);
				}
                NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The delete-attention button always reports onPersonFriendAction with false.
		itemView.attentionDeleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
				if (actionListener != null) {
					actionListener.onPersonFriendAction(person, false);
				}
                NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 删除操作
		itemView.deleteText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
				if (actionListener != null) {
					actionListener.onPersonFriendChanged(person, false);
				}
                NBSActionInstrumentation.onClickEventExit();
			}
		});

		// 设置操作
		itemView.moveText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
				if (actionListener != null) {
					actionListener.onPersonSettingClick(person);
				}
                NBSActionInstrumentation.onClickEventExit();
			}
		});

		// Only list modes CODE_1 and CODE_3 make the avatar open more actions, and CODE_6 makes it
		// not clickable.
		if (listMode == CommonCodes.CODE_1 || listMode == CommonCodes.CODE_3) {
			itemView.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
					if (actionListener != null) {
						actionListener.onPersonMoreClick(person);
					}
                    NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		if (listMode == CommonCodes.CODE_6) {
			itemView.icon.setClickable(false);
		}

		return view;
	}

	@Override
	protected boolean isPersonSelected(String uid, int type) {
		// Type 0 searches the inherited selectedPersons and any other type searches the persons
		// list, matching by uid. An empty uid or a null list yields false.
		if (type == 0) {
			if (TextUtils.isEmpty(uid) || selectedPersons == null) {
				return false;
			}
			for (final ContactPersonInfo p : selectedPersons) {
				if (uid.equals(p.getUid())) {
					return true;
				}
			}
		} else {
			if (!TextUtils.isEmpty(uid) && persons != null) {
				for (final ContactPersonInfo p : persons) {
					if (uid.equals(p.getUid())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// 显示状态按钮
	protected void bindActionButton(FriendItemView itemView, final ContactPersonInfo person, int status) {
		// Statuses 2 and 3 mean already related: the gray button reads added (status 2) or the
		// added-friend text (status 3), and a tap reports onPersonFriendChanged with false. Other
		// statuses show a blue add button, or a gray added one when friendStatus is 2, and a tap
		// reports true.
		if (status == 3 || status == 2) {

			if (status == 2)
				itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
			else
				itemView.attentionText.setText(R.string.persioninfo_added_friend);

			itemView.attentionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (ClickUtils.isFastClick()) {
						NBSActionInstrumentation.onClickEventExit();

						return;
					}

					if (actionListener != null) {
						actionListener.onPersonFriendChanged(person, false);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (ClickUtils.isFastClick()) {
						NBSActionInstrumentation.onClickEventExit();

						return;
					}

					if (actionListener != null) {
						actionListener.onPersonFriendChanged(person, false);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemView.attentionText.setBackgroundResource(R.drawable.gray_btn_border_5);
			itemView.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));

		} else {
			if (friendStatus == 2) {
				itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
				itemView.attentionText.setBackgroundResource(R.drawable.gray_btn_border_5);
				itemView.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));
			} else {
				itemView.attentionText.setText(context
						.getString(R.string.pcenter_message_addfirend_addFriend));
				itemView.attentionText.setBackgroundResource(R.drawable.blue_btn_border_5);
				itemView.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
			}

			itemView.attentionText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (ClickUtils.isFastClick()) {
						NBSActionInstrumentation.onClickEventExit();

						return;
					}
					if (actionListener != null) {
						actionListener.onPersonFriendChanged(person, true);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
			itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);
					if (ClickUtils.isFastClick()) {
						NBSActionInstrumentation.onClickEventExit();

						return;
					}

					if (actionListener != null) {
						actionListener.onPersonFriendChanged(person, true);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});
		}

		// Status 1 shows the follows-me label unless displayMode is 0; with the default
		// displayMode of 3 it is visible.
		if (status == 1) {
			if (displayMode == 0) {
				itemView.attentionMeText.setVisibility(View.GONE);
			} else {
				itemView.attentionMeText.setVisibility(View.VISIBLE);
			}
		} else {
			itemView.attentionMeText.setVisibility(View.GONE);
		}
	}
}
