/*
 * Renders a live course card in a chat and decides what a tap does. bindData copies the course
 * texts and status into the views. When the course came without a status, it subscribes this view
 * to LiveStatusManager so onStatusChanged can restyle the card later, and
 * onWindowVisibilityChanged keeps that subscription only while visible. setCardStatus picks
 * background, icon, tip and colors, and stores the status the setupClick listener reads. A tap
 * goes to the floating player, an event, a live or replay launcher or a web replay, or shows a
 * dialog explaining why not.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentView;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.event.ChatCourseHolder;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.widget.BadgeView;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.live.LiveStatusListener;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.record.manager.RecordManager2;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AttachmentViewLive extends AttachmentView implements LiveStatusListener {

	/**
	 * Context given at construction, used for strings, dialogs and starting live, replay and web
	 * screens.
	 */
	private Context hostContext;
	private AttChatCourse course;
	private LiveStatusManager liveManager;
	protected View contentView;
	private TextView anchorView; // 主持人
	private TextView tipView;
	private TextView timeView; // 直播上课时间
	private TextView titleView; // 直播标题
	private TextView subtitleView; // 直播副标题
	private ImageView liveImage; // 直播状态图片
	private ViewGroup imageContainer; // 直播状态图层
	private RelativeLayout bottomBackground;
	private ViewGroup mainContent;
	// 查看详情区域
	public View seeDetailsView;
	private View containerView;
	private BadgeView badgeView;

	/**
	 * Latest status drawn on the card. setCardStatus writes it and the tap listener reads it, so a
	 * status pushed later through onStatusChanged also changes what a tap does.
	 */
	private LiveStatus liveStatus;
	private LayoutInflater inflater;
	private boolean autoFetch = true;
	// 是否一开始没有拿到直播状态
	private boolean statusUnknown = false;
	private ImageView removeButton;

	public View getRlcontainer() {
		return containerView;
	}

	private void bindViews(View view) {
		liveImage = (ImageView) view.findViewById(R.id.ivImage);
		titleView = (TextView) view.findViewById(R.id.tvTitle);
		subtitleView = (TextView) view.findViewById(R.id.tvContent);
		imageContainer = (ViewGroup) view.findViewById(R.id.llImage);
		seeDetailsView = view.findViewById(R.id.llSeeDetails);
		tipView = (TextView) view.findViewById(R.id.tvTip);
		mainContent = (ViewGroup) view.findViewById(R.id.vMainContent);
		timeView = (TextView) view.findViewById(R.id.tvTime);
		anchorView = (TextView) view.findViewById(R.id.tvAnchor);
		containerView = view.findViewById(R.id.rlcontainer);
		bottomBackground = (RelativeLayout) view.findViewById(R.id.rlBottomBackgroud);
		removeButton = (ImageView)findViewById(R.id.iv_remove);
	}

	public AttachmentViewLive(Context context) {
		super(context);
		initView(context);
	}

	public AttachmentViewLive(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	@Override
	public void bindData() {
		// True when there is nothing to show: no attachment, a type other than chat course or
		// mission, or no course data.
		boolean isAttachmentNull = (attachment == null
				|| (attachment.getAttachmentType() != Attachment.TYPE_CHAT_COURSE && attachment.getAttachmentType() != Attachment.TYPE_MISSION)
				|| attachment.getAtt_chat_course() == null) ? true : false;

		if (isAttachmentNull) {
			contentView.setVisibility(View.GONE);
		} else {
			contentView.setVisibility(View.VISIBLE);
			// The badge is created once per view and targeted at this view; later binds only
			// change its visibility.
			if (badgeView == null) {
				badgeView = new BadgeView(getContext());
				badgeView.setTargetView(this);
			}
			course = attachment.getAtt_chat_course();
			//设置直播副标题 
			if (StringUtils.isEmpty(course.getSubTitle())) {
				subtitleView.setVisibility(GONE);
			} else {
				subtitleView.setText(course.getSubTitle());
				subtitleView.setVisibility(VISIBLE);
			}

			if (StringUtils.isEmpty(course.getTitle())) {
				titleView.setText(hostContext.getString(R.string.live));
			} else {
				titleView.setText(course.getTitle());
				titleView.setVisibility(VISIBLE);
			}
			// The badge shows only for course status 0 inside LargeCourseMessageActivity and is
			// hidden everywhere else.
			if (course.getStatus() == 0) {
				if (hostContext instanceof LargeCourseMessageActivity) {
					badgeView.setVisibility(View.VISIBLE);
				} else {
					badgeView.setVisibility(View.GONE);
				}
			} else {
				badgeView.setVisibility(View.GONE);
			}

			//设置直播状态
			if (!StringUtils.isBlank(course.getCardStatusTip())) {
				tipView.setText(course.getCardStatusTip());
			}
 
			timeView.setVisibility(GONE);
			liveStatus = course.getLiveStatus();
			// A missing status marks the card as unknown. A known status removes this view from
			// liveManager, stopping any watch started by an earlier bind.
			statusUnknown = liveStatus == null;
			if (!statusUnknown) {
				liveManager.removeListener(this);
			}
			// A null status is drawn with the unknown style by setCardStatus.
			setCardStatus(liveStatus);

			LiveParams liveParams = course.getLiveParams();
			if (liveParams != null) {
				// Only an unknown status is watched; updates then arrive in onStatusChanged.
				if (statusUnknown) {
					liveManager.watch(liveParams, this);
				}
				String name = liveParams.getUserName();
				// An empty user name becomes an empty string, so the host label is shown on its
				// own.
				if (StringUtils.isEmpty(name)) {
					name = "";
				}
				anchorView.setText(hostContext.getString(R.string.host) + name);
			}

			// setupClick installs its listener only when the view is clickable, so this must come
			// first.
			setClickable(true);
			setupClick(course);
			if (status == 1) {
				removeButton.setVisibility(View.VISIBLE);
				removeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyRemove();
					}
				});
			} else {
				removeButton.setVisibility(View.GONE);
				removeButton.setOnClickListener(null);
			}
			setRightMargin(removeButton, mainContent);
		}
	}

	private void initView(Context context) {
		this.hostContext = context;
		inflater = LayoutInflater.from(context);
		// Inflated without a parent, so the root's own layout params are dropped. Explicit
		// MATCH_PARENT width and WRAP_CONTENT height are supplied when adding it.
		contentView = inflater.inflate(R.layout.view_attachment_live, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addView(contentView, params);
		bindViews(contentView);
		liveManager = LiveStatusManager.getInstance(context);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only cards whose status was unknown at bind time are watched; known statuses get no
		// updates.
		if (!statusUnknown) {
			return;
		}
		// Resubscribes while the window is visible and unsubscribes when it is hidden, so updates
		// reach only an on-screen card.
		if (visibility == View.VISIBLE) {
			if (course != null) {
				LiveParams liveParams = course.getLiveParams();
				if (liveParams != null) {
					liveManager.watch(liveParams, this);
				}
			}
		} else {
			liveManager.removeListener(this);
		}
	}

	public void setCardStatus(LiveStatus liveStatus) {
		// Null becomes a status of -1, which falls through to the unknown style at the end.
		if (liveStatus == null) {
			liveStatus = new LiveStatus();
			liveStatus.setLivestatus(-1);
		}
		//设置直播状态
		this.liveStatus = liveStatus;
		int status = liveStatus.getLivestatus();
		// Codes 0, 1, 3 and 4 each get their own look. Not started, interrupted and ended without
		// review use dark text on the light style. Live and reviewable use white text.
		if (status == 0) {
			//未开始
			contentView.setBackgroundResource(R.drawable.bg_live_not_start);
			seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
			tipView.setText(hostContext.getString(R.string.live_status_not_start));
			liveImage.setImageResource(R.drawable.icon_live_not_start);
			bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
			titleView.setTextColor(0xff333333);
			subtitleView.setTextColor(0xff999999);
		} else if (status == 1) {
			//直播中
			contentView.setBackgroundResource(R.drawable.bg_live_streaming);
			seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
			tipView.setText(hostContext.getString(R.string.live_status_living));
			liveImage.setImageResource(R.drawable.icon_live_steaming);
			titleView.setTextColor(0xffffffff);
			subtitleView.setTextColor(0xffffffff);
			bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
		} else if (status == 4) {
			//直播结束
			seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
			bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
			// Ifreview 0 gets the reviewable look; the tap handler treats ifreview 1 as no replay.
			if (liveStatus.getIfreview() == 0) {
				tipView.setText(hostContext.getString(R.string.live_status_review));
				contentView.setBackgroundResource(R.drawable.bg_live_streaming);
				liveImage.setImageResource(R.drawable.icon_live_steaming);
				titleView.setTextColor(0xffffffff);
				subtitleView.setTextColor(0xffffffff);
			} else {
				contentView.setBackgroundResource(R.drawable.bg_live_not_start);
				liveImage.setImageResource(R.drawable.icon_live_not_start);
				titleView.setTextColor(0xff333333);
				subtitleView.setTextColor(0xff999999);
				tipView.setText(hostContext.getString(R.string.live_status_finish));
			}
		} else if (status == 3) {
			//直播中断
			seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
			bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
			tipView.setText("直播中断");
			contentView.setBackgroundResource(R.drawable.bg_live_not_start);
			liveImage.setImageResource(R.drawable.icon_live_not_start);
			titleView.setTextColor(0xff333333);
			subtitleView.setTextColor(0xff999999);
		} else {
			// 未知状态
			contentView.setBackgroundResource(R.drawable.bg_live_not_start);
			seeDetailsView.setBackgroundResource(R.drawable.bg_live_streaming_tip);
			bottomBackground.setBackgroundResource(R.drawable.bg_circle_border_white);
			tipView.setText(hostContext.getString(R.string.live_status_details));
			liveImage.setImageResource(R.drawable.icon_live_not_start);
			titleView.setTextColor(0xff333333);
			subtitleView.setTextColor(0xff999999);
		}

	}

	/**
	 * Clears any callback before installing the listener, so a tap delegates to callback only if
	 * one is set after this bind.
	 */
	private void setupClick(final AttChatCourse chatCourse) {
		if (isClickable()) {
			callback = null;
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (liveStatus == null) {
						return;
					}

					// Blocks a tap on a not-started course owned by the current account while
					// RecordManager2 reports state 1, showing a toast that a recording is in
					// progress. The course puid is turned into a string for the comparison.
					if (liveStatus.getLivestatus() == 0 && chatCourse.getLiveParams() != null
							&& TextUtils.equals("" + chatCourse.getLiveParams().getPuid(), AccountManager.getInstance().getAccount().getPuid())
							&& RecordManager2.getInstance() != null && RecordManager2.getInstance().getState() == 1) {
						ToastUtils2.showToast(getContext(), "有录音正在进行，请稍后再试");
						return;
					}

					// A callback takes over the whole tap. Otherwise the course description is
					// serialized with Gson and drives the rest.
					if (callback != null) {
						callback.onOperation(attachment);
					} else {
						String json = null;
						HashMap<String, Object> description = chatCourse.getDescription();
						if (description != null) {
							Gson gson = GsonProvider.getGson();
							json = gson.toJson(description);
						}

						// Without a description nothing is launched and only the badge is hidden.
						if (json != null) {
							// With a live session already active, the tap goes to the floating
							// player. Ended courses and live types other than 1 only get a toast,
							// and the params already playing get an already-watching dialog.
							// Anything else switches the player, with a LiveException only logged.
							if (LiveStateManager.isLiveActive()) {
								if (liveStatus.getLivestatus() == 4) {
									LiveStateManager.showLiveStateToast(hostContext);
									return;
								}

								if (LiveStateManager.getLiveType() != 1) {
									LiveStateManager.showLiveStateToast(hostContext);
									return;
								}

								LiveParams liveParams = chatCourse.getLiveParams();
								if (liveParams == null) {
									return;
								}

								if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
									Context context = getContext();
									ConfirmDialog confirmDialog = new ConfirmDialog(context);
									confirmDialog.setMessage("此直播正在观看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new
											DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									confirmDialog.show();
									return;
								}

								try {
									LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, chatCourse.getSubTitle());
								} catch (LiveException e) {
									Log.e("live_tag", e.getMessage());
								}
							} else {
								// Every code except 4 takes the default path to open the live;
								// code 4 handles replay.
								switch (liveStatus.getLivestatus()) {
									default:
										boolean selfSharedLive = false;
										// The current account owns the course while it streams
										// (status 1), or its params have mode type 1. Both cases
										// stop with a dialog saying the live runs on another
										// device.
										if (liveStatus.getLivestatus() == 1 && chatCourse.getLiveParams() != null && StringUtils.isEqual("" + chatCourse.getLiveParams().getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
											selfSharedLive = true;
										}

										LiveParams liveParams = chatCourse.getLiveParams();
										if (liveParams != null && liveParams.getModeType() == 1 && StringUtils.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getAccount().getPuid())) {
											selfSharedLive = true;
											Context context = getContext();
											ConfirmDialog confirmDialog = new ConfirmDialog(context);
											confirmDialog.setMessage("你正在其他设备开启直播");
											confirmDialog.setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											confirmDialog.show();
											return;
										}

										if (selfSharedLive) {
											Context context = getContext();
											ConfirmDialog confirmDialog = new ConfirmDialog(context);
											confirmDialog.setMessage("你正在其他设备开启直播");
											confirmDialog.setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											confirmDialog.show();
											return;
										}

										// Inside ChattingActivity the open is posted on EventBus
										// as a ChatCourseHolder. Elsewhere the JSON is parsed into
										// LiveParams. isYunShi 1 picks RkLauncher; any other value
										// picks LiveLauncher with the raw JSON.
										if (getContext() instanceof ChattingActivity) {
											EventBus.getDefault().post(new ChatCourseHolder(getContext(), json, chatCourse, liveStatus.getLivestatus()));
										} else {
											try {
												JSONObject jsonObject = new JSONObject(json);
												Gson g = GsonProvider.getGson();
												LiveParams live = g.fromJson(jsonObject.toString(), LiveParams.class);
												if (live != null) {
													if (live.getIsYunShi() == 1) {
														RkLauncher.openLive(hostContext,live,chatCourse.getSubTitle());
													} else {
														LiveLauncher.openLive(hostContext, json, chatCourse.getSubTitle());
													}
												} else {
													return;
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										// Falls through to the badge hiding below, unlike case 4,
										// which always returns.
										break;
									case 4:
										// Ifreview 1 means no replay, so only a dialog is shown.
										if (liveStatus.getIfreview() == 1) {
											Context context = getContext();
											ConfirmDialog confirmDialog = new ConfirmDialog(context);
											confirmDialog.setMessage("此直播不支持回看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new
													DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											confirmDialog.show();
											return;
										}

										// Review count 1 needs an m3u8 download URL; without one a
										// no-replay dialog shows. With one, a confirm dialog opens
										// the replay through RkLauncher or LiveLauncher, chosen by
										// isYunShi as in the default path.
										if (liveStatus.getReviewCount() == 1) {
											String downUrl = null;
											if (chatCourse.getLiveParams() != null && chatCourse.getLiveParams().getDownUrl() != null) {
												downUrl = chatCourse.getLiveParams().getDownUrl().getM3u8Url();
											}

											if (StringUtils.isEmpty(downUrl)) {
												Context context = hostContext;
												ConfirmDialog confirmDialog = new ConfirmDialog(context);
												confirmDialog.setMessage("此直播不支持回看").setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new
														DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});
												confirmDialog.show();
												return;

											}

											Context context = getContext();
											final String tempJson = json;
											ConfirmDialog confirmDialog = new ConfirmDialog(context);
											confirmDialog.setMessage(AppContextHolder.getString(R.string.live_reply)).setPositiveButton(AppContextHolder.getString(R
													.string.comment_ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													/**
													 * 回看
													 */
													try {
														JSONObject jsonObject = new JSONObject(tempJson);
														Gson g = GsonProvider.getGson();
														LiveParams live = g.fromJson(jsonObject.toString(),
																LiveParams.class);
														if (live == null) {
															return;
														}
														if (live.getIsYunShi() == 1) {
															RkLauncher.openReplay(hostContext, live, chatCourse.getSubTitle());
														} else {
															LiveLauncher.openReplay(hostContext, tempJson, chatCourse.getSubTitle());
														}
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											}).setNegativeButton(AppContextHolder.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											confirmDialog.show();
										} else {
											// Any other review count confirms, then opens a web
											// viewer on the replay URL built from the stream name,
											// tagged with CODE_15 as its origin.
											Context context = getContext();
											ConfirmDialog confirmDialog = new ConfirmDialog(context);
											confirmDialog.setMessage(AppContextHolder.getString(R
													.string.live_reply)).setPositiveButton(AppContextHolder.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													LiveParams liveParams = chatCourse.getLiveParams();
													if (liveParams != null) {
														String streamUrl = ApiUrls.getLiveReplayUrl(liveParams.getStreamName());
														WebViewerParams params = new WebViewerParams();
														params.setUrl(streamUrl);
														params.setToolbarType(chatCourse.getToolbarType());
														Intent intent = new Intent(hostContext, WebAppCommonViewer.class);
														intent.putExtra("webViewerParams", params);
														intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
														hostContext.startActivity(intent);
													}
												}
											}).setNegativeButton(AppContextHolder.getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											});
											confirmDialog.show();
										}
										return;
								}
							}
						}
						badgeView.setVisibility(View.GONE);
					}
				}

			});
		}
	}

	public void setContentPadding(final int left, final int right) {
		// Main content gets an extra 10 dp on each side, while the details area uses the raw
		// values. If 10 dp is 20 px, left 20 gives main content 40 px and the details area 20 px.
		int padding10 = DensityUtils.dp2px(getContext(), 10);
		mainContent.setPadding(left + padding10, 0, right + padding10, 0);
		seeDetailsView.setPadding(left, 0, right, 0);
	}

	@Override
	public void onStatusChanged(LiveStatus status) {
		setCardStatus(status);
	}

}
