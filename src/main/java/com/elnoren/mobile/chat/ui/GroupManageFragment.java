/*
 * Manages the settings of one group chat: join verification, silencing, ownership transfer and
 * removal of members outside the current unit. The group is looked up from the imGroupId argument
 * and bound once. Both switches report to onCheckedChanged, which dispatches to updateNeedVerify
 * or updateSilent. Each of those parses the group description as a JSON object, changes one key
 * and sends it through updateGroupInfo. A successful silent change is then announced to the group
 * with a command message. Member removal goes through a loader request, followed by a refetch of
 * the group.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.event.TitleFlagHolder;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupManageFragment extends BaseFragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private LoaderManager loaderManager;
	/**
	 * Loader id for the member removal request; reusing it lets clearNotInUnitMembers replace an
	 * earlier request.
	 */
	private static final int LOADER_CLEAR_NOT_IN_UNIT = 65459;

	/**
	 * Request code for the new owner picker started by selectNewOwner.
	 */
	public static final int REQUEST_SELECT_OWNER = 25;
	private Handler handler = new Handler();
	/**
	 * Set only by the silence dialog's positive button; the dismiss listener reads it to decide
	 * whether to turn the switch back on.
	 */
	private boolean silentConfirmed = false;

	private TitleBarView titleBar;
	private SwitchButton silentSwitch;
	private ViewGroup transferGroupLayout;
	private SwitchButton needVerifySwitch;
	private TextView transferGroupText;
	private ViewGroup clearNotInUnitLayout;
	private TextView clearNotInUnitText;
	private View loadingView;

	private String groupId;
	private EMGroup group;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(
				R.layout.fragment_conversation_group_manage, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
		silentSwitch = (SwitchButton) view.findViewById(R.id.cbSilent);
		transferGroupLayout = (ViewGroup) view.findViewById(R.id.vgTransferGroup);
		needVerifySwitch = (SwitchButton) view.findViewById(R.id.cbNeedVerify);
		transferGroupText = (TextView) view.findViewById(R.id.tvTransferGroup);
		clearNotInUnitLayout = (ViewGroup) view.findViewById(R.id.vgClearNotInMyUnit);
		clearNotInUnitText = (TextView) view.findViewById(R.id.tvClearNotInMyUnit);
		loadingView = view.findViewById(R.id.viewLoading);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loaderManager = getLoaderManager();
		titleBar.leftButton.setVisibility(View.VISIBLE);
		titleBar.titleView.setText(R.string.group_chat_manage);
		needVerifySwitch.setOnCheckedChangeListener(this);
		silentSwitch.setOnCheckedChangeListener(this);
		transferGroupText.setOnClickListener(this);
		clearNotInUnitText.setOnClickListener(this);
		groupId = getArguments().getString("imGroupId");
		group = ChatManager.getLocalGroup(groupId);
		// A missing local group closes the screen after a toast, so bindGroup and the update
		// methods work with a loaded group.
		if (group == null) {
			ToastUtils2.show(getContext(), "获取群聊信息失败！");
			getActivity().finish();
		} else {
			bindGroup(group);
		}
	}

	public void bindGroup(EMGroup group) {
		this.group = group;
		// This setChecked keeps the listener attached; updateNeedVerify then finds the switch
		// matching the stored setting and returns without a request.
		if (ChatManager.isVerifyRequired(group)) {
			needVerifySwitch.setChecked(true);
		}
		// Transfer is offered only when the group has more than one member.
		if (group.getMemberCount() > 1) {
			transferGroupLayout.setVisibility(View.VISIBLE);
		} else {
			transferGroupLayout.setVisibility(View.GONE);
		}
		if (ChatManager.isSilentGroup(group)) {
			// The listener is detached while checking so that binding does not run updateSilent
			// and save the setting again.
			silentSwitch.setOnCheckedChangeListener(null);
			silentSwitch.setChecked(true);
			silentSwitch.setOnCheckedChangeListener(this);
		}
		// The member removal entry is shown only when the current account's fid equals this fixed
		// value.
		if (TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getFid(), "1385")) {
			clearNotInUnitLayout.setVisibility(View.VISIBLE);
		} else {
			clearNotInUnitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v,this);
		if (v == transferGroupText) {
			selectNewOwner();
		} else if (v == clearNotInUnitText) {
			confirmClearNotInUnit();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == needVerifySwitch) {
			updateNeedVerify();
		} else if (buttonView == silentSwitch) {
			updateSilent();
		}
	}

	private void updateNeedVerify() {
		// Returns when the switch already matches the stored setting, which covers programmatic
		// changes such as the one in bindGroup.
		if (ChatManager.isVerifyRequired(group) == needVerifySwitch.isChecked()) {
			// no change
			return;
		}
		// An empty or unparseable description becomes an empty object, so only needVerify is sent
		// in that case.
		String extension = group.getDescription();
		JSONObject json = null;
		if (!TextUtils.isEmpty(extension)) {
			try {
				json = NBSJSONObjectInstrumentation.init(extension);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json == null) {
			json = new JSONObject();
		}
		try {
			if (needVerifySwitch.isChecked()) {
				json.put("needVerify", 1);
			} else {
				json.put("needVerify", 0);
			}
			// The switch is locked while the update is in flight and unlocked in the callback. A
			// false result flips it back, undoing the user's change.
			needVerifySwitch.setClickable(false);
			ConversationManager.getInstance(getContext()).updateGroupInfo(
					group.getGroupId(), json, new TaskCallbackAdapter() {
						@Override
						public void onPostExecute(Object msg) {
							if (ActivityUtils.isFinishing(getContext())) {
								return;
							}
							needVerifySwitch.setClickable(true);
							if (!(Boolean) msg) {
								needVerifySwitch.setChecked(!needVerifySwitch.isChecked());
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void selectNewOwner() {
		Intent data = new Intent(getContext(), SelectNewOwnerActivity.class);
		data.putExtra("imGroupName", groupId);
		startActivityForResult(data, REQUEST_SELECT_OWNER);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_SELECT_OWNER:
				if (resultCode == Activity.RESULT_OK) {
					// A confirmed owner change is passed up as RESULT_OK and the host activity
					// closes.
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
				break;
			default:
				break;
		}
	}

	private void confirmClearNotInUnit() {
		// Removal starts only from the positive button; the dialog is also registered with
		// DialogManager.
		ConfirmDialog dialog = new ConfirmDialog(getContext());
		dialog.setMessage(R.string.really_clear_not_in_my_unit)
				.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearNotInUnitMembers();
					}
				})
				.setNegativeButton(R.string.cancel, null);
		dialog.show();
		DialogManager.getInstance().addDialog(dialog);
	}

	public void clearNotInUnitMembers() {
		// initLoader reuses an existing loader with the same id and would deliver its old result,
		// so the earlier one is destroyed first to force a new request.
		loaderManager.destroyLoader(LOADER_CLEAR_NOT_IN_UNIT);
		loadingView.setVisibility(View.VISIBLE);
		String apiUrl = ApiUrls.delUnFidUsersFromGroupUrl(groupId);
		Bundle args = new Bundle();
		args.putString("apiUrl", apiUrl);
		loaderManager.initLoader(LOADER_CLEAR_NOT_IN_UNIT, args, new LoaderManager.LoaderCallbacks<Result>() {
			@Override
			public Loader<Result> onCreateLoader(int id, Bundle args) {
				return new DataLoader(getContext(), args);
			}

			@Override
			public void onLoadFinished(Loader<Result> loader, Result data) {
				handleLoadResult(loader, data);
			}

			@Override
			public void onLoaderReset(Loader<Result> loader) {

			}

			public void handleLoadResult(Loader<Result> loader, Result data) {
				if (ActivityUtils.isFinishing(getContext())) {
					return;
				}
				loadingView.setVisibility(View.GONE);
				// A non-empty body is parsed as SimpleData: result 1 is success and triggers a
				// group refetch, while any other result shows errorMsg. An empty body shows the
				// loader's own message instead.
				if (!TextUtils.isEmpty(data.getRawData())) {
					Gson gson = GsonProvider.getGson();
					String rawData = data.getRawData();
					final SimpleData simpleData = (!(gson instanceof Gson)
							? gson.fromJson(rawData, SimpleData.class)
							: NBSGsonInstrumentation.fromJson(gson, rawData, SimpleData.class));
					if (simpleData != null) {
						if (simpleData.getResult() == 1) {
							// The loading view stays up until the refetch returns; only then is
							// RESULT_OK set and the server message shown.
							loadingView.setVisibility(View.VISIBLE);
							ChatManager.fetchGroupAsync(groupId, true, new TaskCallbackAdapter() {
								@Override
								public void onPostExecute(Object msg) {
									if (ActivityUtils.isFinishing(getContext())) {
										return;
									}
									loadingView.setVisibility(View.GONE);
									getActivity().setResult(Activity.RESULT_OK);
									if (!TextUtils.isEmpty(simpleData.getMsg())) {
										ToastUtils2.show(getContext(), simpleData.getMsg());
									}
								}
							});
						} else if (!TextUtils.isEmpty(simpleData.getErrorMsg())) {
							ToastUtils2.show(getContext(), simpleData.getErrorMsg());
						}
					}
				} else if (!TextUtils.isEmpty(data.getMessage())) {
					ToastUtils2.show(getContext(), data.getMessage());
				}
			}
		});
	}

	private void updateSilent() {
		// Same JSON handling as updateNeedVerify, keyed by silent.
		String extension = group.getDescription();
		JSONObject json = null;
		if (!TextUtils.isEmpty(extension)) {
			try {
				json = NBSJSONObjectInstrumentation.init(extension);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json == null) {
			json = new JSONObject();
		}
		try {
			// Turning silence off waits for the confirmSilent dialog. Turning it on saves silent =
			// 1 at once and posts a TitleFlagHolder event with the new state.
			if (!silentSwitch.isChecked()) {
				confirmSilent(json);
			} else {
				json.put("silent", 1);
				saveGroupSettings(group.getGroupId(), json);
				EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void confirmSilent(final JSONObject settings) {
		// Reset for each dialog so an earlier confirmation does not count.
		silentConfirmed = false;
		ConfirmDialog dialog = new ConfirmDialog(getContext());
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Any close other than the positive button puts the switch back on.
				if (!silentConfirmed) {
					silentSwitch.setChecked(true);
				}
			}
		});
		dialog.setMessage(R.string.message_chat_talk)
				.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// The switch is unchecked at this point, so the posted event carries
							// false.
							settings.put("silent", 0);
							saveGroupSettings(group.getGroupId(), settings);
							EventBus.getDefault().post(new TitleFlagHolder(group.getGroupId(), silentSwitch.isChecked()));
							silentConfirmed = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
	}

	private void saveGroupSettings(final String groupId, JSONObject settings) {
		// Captured before the asynchronous update so the callback sends the value that was saved.
		final int silent = settings.optInt("silent");
		ConversationManager.getInstance(getContext()).updateGroupInfo(
				groupId, settings, new TaskCallbackAdapter() {
					@Override
					public void onPostExecute(Object msg) {
						// The command goes out only when the group update reports success; msg is
						// cast to boolean.
						if ((boolean) msg) {
							sendSilentCmd(groupId, silent);
						}
					}
				});
	}

	/**
	 * Builds a group command message with action silentTalk and the silent attribute. It sends the
	 * message, then sends the same object again 100 ms later through the main handler.
	 */
	private void sendSilentCmd(String groupId, int silentState) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
		message.setChatType(EMMessage.ChatType.GroupChat);
		EMCmdMessageBody cmdBody = new EMCmdMessageBody("silentTalk");
		message.addBody(cmdBody);
		message.setTo(groupId);
		message.setAttribute("silent", silentState);
		EMClient.getInstance().chatManager().sendMessage(message);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EMClient.getInstance().chatManager().sendMessage(message);
			}
		}, 100);
	}
}
