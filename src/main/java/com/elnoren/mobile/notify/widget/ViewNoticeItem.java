/*
 * Renders one notice row: setNoticeInfo fills the views that initView inflated from a NoticeInfo.
 * It picks either the reward card (bindReward) or the normal body, then sizes the off-screen
 * action buttons and wires their clicks to a NoticeItemListener. setChoiceModel and setFrom must
 * be called before setNoticeInfo to affect the layout. choiceModel and listener are also read
 * again at click time. Each bind replaces the click handlers, so they act on the most recently
 * bound notice.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ui.GroupAvatar;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewNoticeItem extends LinearLayout {

    public GroupAvatar avatar;
    public TextView nameView;
    public TextView recallView;
    public TextView moveView;
    public TextView deleteView;
    public TextView stickView;
    public TextView timeView;
    public TextView contentView;
    public TextView unreadView;
    public TextView unreadCountView;
    public TextView topView;
    public LinearLayout itemContainer;
    public CheckBox selectedBox;
    public Context context;
    /**
     * When true, setNoticeInfo shows the selection checkbox and every action button ignores
     * clicks.
     */
    public boolean choiceModel;
    /**
     * Compared with CommonCodes.CODE_32 in the default button layout; when equal, the move button
     * is hidden and its 56 dp is left out of the container's negative margin.
     */
    public int from;
    /**
     * 悬赏内容
     */
    public LinearLayout rewardLayout;
    public TextView rewardUserName;
    public TextView subjectName;
    public TextView rewardMoney;
    public TextView rewardTime;
    /**
     * Holds the normal title, time and sender views; hidden in favour of rewardLayout when the
     * source type is 3.
     */
    public View noticeBody;

    private LayoutInflater inflater;
    private NoticeItemListener listener;

    private ImageView signIcon;
    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays null
     * and received notices show getCreaterName() unchanged.
     */
    private ContactManager contactHelper;

    public void setFrom(int from) {
        this.from = from;
    }

    public ViewNoticeItem(Context context) {
        super(context);
        initView(context);
    }

    public ViewNoticeItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Set before initView, but nothing in initView reads it; it is only used later while
        // binding received notices.
        contactHelper = ContactManager.getInstance(context);
        initView(context);
    }

    /**
     * Inflates item_notice with this view as parent, so the children live directly in this row.
     * The reward views are looked up inside rewardLayout rather than the whole row.
     */
    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_notice, this);

        avatar = (GroupAvatar) findViewById(R.id.iv_icon);
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        nameView = (TextView) findViewById(R.id.tvName);
        topView = (TextView) findViewById(R.id.tv_top);
        timeView = (TextView) findViewById(R.id.tvTime);
        contentView = (TextView) findViewById(R.id.tvContent);
        unreadView = (TextView) findViewById(R.id.tvUnread);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        recallView = (TextView) findViewById(R.id.tvRecall);
        stickView = (TextView) findViewById(R.id.tvStick);
        unreadCountView = (TextView) findViewById(R.id.tv_unread_count);
        noticeBody = findViewById(R.id.vNoticeBody);
        signIcon = (ImageView) findViewById(R.id.iv_sign);
        selectedBox = (CheckBox) findViewById(R.id.cb_selected);
        moveView = (TextView) findViewById(R.id.tvMove);
        rewardLayout = (LinearLayout) findViewById(R.id.vReward);
        rewardUserName = (TextView) rewardLayout.findViewById(R.id.tvRewardUserName);
        subjectName = (TextView) rewardLayout.findViewById(R.id.tvSubjectName);
        rewardMoney = (TextView) rewardLayout.findViewById(R.id.tvRewardMoney);
        rewardTime = (TextView) rewardLayout.findViewById(R.id.tvRewardTime);

        avatar.setShape(1);

    }

    public void setChoiceModel(boolean choiceModel) {
        this.choiceModel = choiceModel;
    }

    /**
     * Binds every visible part in a fixed order: checkbox, unread badge, body or reward card,
     * avatar, action buttons, pinned marker, then the content width limit. The uu_id block runs
     * after the body, so it overrides the content and unread views set there.
     */
    public void setNoticeInfo(NoticeInfo info) {
        if(choiceModel) {
            selectedBox.setVisibility(VISIBLE);
        } else {
            selectedBox.setVisibility(GONE);
        }
        // Only a received notice (send_sign 0) that is unread shows the badge, and it always reads
        // "1".
        if (info.getSend_sign() == 0 && info.getIsread() == 0) {
            unreadCountView.setVisibility(VISIBLE);
            unreadCountView.setText("1");
        } else {
            unreadCountView.setVisibility(GONE);
        }

        int availableContentWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 110);
        // Reward notices skip the title, time and sender logic entirely, so availableContentWidth
        // keeps its full starting value.
        if(info.getSourceType() == 3) {
            bindReward(info);
        } else {
            rewardLayout.setVisibility(GONE);
            noticeBody.setVisibility(VISIBLE);

            timeView.setText(TimeFormatUtil.formatNoticeTime(info.getInsertTime(), context));
            String title = "";
            // Title falls back in order: trimmed title, then trimmed content. After that come
            // placeholder labels for images (a non-empty list or an image string other than "[]"),
            // then for an attachment string other than "[]", else an unnamed label.
            if (!TextUtils.isEmpty(info.getTitle())) {
                title = info.getTitle().trim();
            } else {
                if(!TextUtils.isEmpty(info.getContent())) {
                    title = info.getContent().trim();
                }
                else {
                    if (((info.getImgs() != null && !info.getImgs().isEmpty()) || (!TextUtils.isEmpty(info.getImgStr()) && !"[]".equals(info.getImgStr())))) {
                        title = "【图片】";
                    } else if (!TextUtils.isEmpty(info.getAttachment()) && !"[]".equals(info.getAttachment())) {
                        title = "【附件】";
                    } else  {
                        title = "【未命名】";
                    }
                }
            }
            HighlightUtil.setText(nameView, title);

            if (info.getSend_sign() == 0) {//收
                // Prefers the name stored for the creator's puid in contacts, passing the creator
                // name as the fallback.
                String realName = info.getCreaterName();
                if (contactHelper != null) {
                    realName = contactHelper.getContactName(info.getCreaterPuid() + "", info.getCreaterName());//先去查找真实联系人的名字
                }
                // Names over 6 characters keep their first 5 plus "...": a 7-character name
                // becomes 5 characters and "...", while a 6-character name is left as is.
                if (realName != null && realName.length() > 6) {
                    String tempStr = realName.substring(0, 5);
                    realName = tempStr + "...";
                }
                // Status -1 shows only the read count, e.g. "Read 3". Other statuses show
                // "read/total", e.g. "Read 3/10".
                if (info.getStatus() == -1)
                {
                    // Source types 10000 and 20000 hide both the sender and the read label, so the
                    // width is not reduced.
                    if (info.getSourceType() == 10000 || info.getSourceType() == 20000) {
                        // 这两类来源不显示发送者
                        contentView.setVisibility(GONE);
                        unreadView.setVisibility(View.GONE);
                    } else {
                        if (info.getCount_read() != 0) { //已读
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(VISIBLE);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read());
                            // measure(0, 0) passes unspecified specs, so getMeasuredWidth gives
                            // the label's natural width before layout; that width plus a 15 dp gap
                            // is taken from the content width.
                            unreadView.measure(0, 0);
                            availableContentWidth -= (unreadView.getMeasuredWidth() + DensityUtil.dp2px(getContext(), 15));
                            contentView.setText(realName);
                        } else {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(View.GONE);
                            contentView.setText(realName);
                        }
                    }
                } else {
                    if (info.getSourceType() == 10000 || info.getSourceType() == 20000) {
                        // 这两类来源不显示发送者
                        contentView.setVisibility(GONE);
                        unreadView.setVisibility(View.GONE);
                    } else {
                        // Both branches under this status end the same way: the read label always
                        // shows "read/total", even when the read count is 0.
                        if (info.getCount_read() != 0) { //已读
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(VISIBLE);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                            unreadView.measure(0, 0);
                            availableContentWidth -= (unreadView.getMeasuredWidth() + DensityUtil.dp2px(getContext(), 15));
                            contentView.setText(realName);

                        } else {
                            contentView.setVisibility(VISIBLE);
                            unreadView.setVisibility(VISIBLE);
                            unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                            unreadView.measure(0, 0);
                            availableContentWidth -= (unreadView.getMeasuredWidth() + DensityUtil.dp2px(getContext(), 15));
                            contentView.setText(realName);
                        }
                    }
                }
            } else  //发：
            {
                String names;
                // For sent notices, toNameStr is used only when both it and the receiver array are
                // non-null; otherwise getNames() supplies the recipients.
                if (info != null && info.getReceiverArray() != null && info.getToNameStr() != null) {
                    names = info.getToNameStr();
                } else {
                    names = info.getNames();
                }

                // A sent notice with status -1 hides the read label, so the content keeps the full
                // starting width.
                if (info.getStatus() == -1) {
                    contentView.setVisibility(VISIBLE);
                    unreadView.setVisibility(GONE);
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + names);
                }
                else {
                    contentView.setVisibility(VISIBLE);
                    unreadView.setVisibility(VISIBLE);
                    unreadView.setText(context.getString(R.string.pcenter_contents_Read) + info.getCount_read() + "/" + info.getCount_all());
                    unreadView.measure(0, 0);
                    availableContentWidth -= (unreadView.getMeasuredWidth() + DensityUtil.dp2px(getContext(), 15));
                    contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + names);
                }

            }

        }
        // A non-empty uu_id replaces the avatar with a fixed drawable (source type 1000 gets its
        // own) and hides both unread indicators. The content becomes the toNamesStr recipients, or
        // is hidden when that is empty.
        if (!TextUtils.isEmpty(info.getUu_id())) {
            if(info.getSourceType() == 1000) {
                avatar.setImageResource(R.drawable.znxh);
            } else {
                avatar.setImageResource(R.drawable.tz);
            }

            unreadView.setVisibility(GONE);
            if (TextUtils.isEmpty(info.getToNamesStr())) {
                contentView.setVisibility(GONE);
            } else {
                contentView.setVisibility(VISIBLE);
                contentView.setText(context.getString(R.string.pcenter_message_Tosomeone_d) + info.getToNamesStr());
            }

            unreadCountView.setVisibility(GONE);
        } else {
            avatar.setImage(info.getLogo());
        }

        // A negative right margin lets the container extend past the row's right edge by the total
        // width of its visible action buttons. Each button is 56 dp, except the stick button,
        // which is 86 dp when the notice is pinned.
        LinearLayout.LayoutParams tempParams = (LinearLayout.LayoutParams) itemContainer.getLayoutParams();
        // Sent and not status 1: stick, recall and delete. E.g. top 0 gives 56 + 56 + 56 = 168 dp,
        // so the margin is -dp2px(168) - 1.
        if(info.getSend_sign() == 1 && info.getStatus() != 1) {
            int stickWidth = 86;
            if (info.getTop() == 0) {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 56);
                stickView.setVisibility(View.VISIBLE);
                stickWidth = 56;
            } else {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 86);
                stickView.setVisibility(View.VISIBLE);
            }
            int width = stickWidth + 56;
            recallView.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            tempParams.rightMargin = -DensityUtil.dp2px(context, width + 56) - 1;
            itemContainer.setLayoutParams(tempParams);
            recallView.setVisibility(VISIBLE);
            moveView.setVisibility(GONE);
        } else if(info.getSend_sign() == 1 && info.getStatus() == 1) {
            int stickWidth = 86;
            if (info.getTop() == 0) {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 56);
                stickView.setVisibility(View.VISIBLE);
                stickWidth = 56;
            } else {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 86);
                stickView.setVisibility(View.VISIBLE);
            }
            int width = stickWidth + 56;
            deleteView.setVisibility(View.VISIBLE);
            tempParams.rightMargin = -DensityUtil.dp2px(context, width) - 1;
            itemContainer.setLayoutParams(tempParams);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
        } else if (!TextUtils.isEmpty(info.getUu_id())) {
            stickView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            tempParams.rightMargin = -DensityUtil.dp2px(context, 56) - 1;
            itemContainer.setLayoutParams(tempParams);
            recallView.setVisibility(GONE);
            moveView.setVisibility(GONE);
        } else {
            int stickWidth = 86;
            if (info.getTop() == 0) {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 56);
                stickView.setVisibility(View.VISIBLE);
                stickWidth = 56;
            } else {
                stickView.getLayoutParams().width = DensityUtils.dp2px(context, 86);
                stickView.setVisibility(View.VISIBLE);
            }
            int width = stickWidth;
            if(from == CommonCodes.CODE_32) {
                moveView.setVisibility(GONE);
            } else {
                width += 56;
                moveView.setVisibility(View.VISIBLE);
            }
            width += 56;
            deleteView.setVisibility(View.VISIBLE);
            tempParams.rightMargin = -DensityUtil.dp2px(context, width) - 1;
            itemContainer.setLayoutParams(tempParams);
            recallView.setVisibility(GONE);
        }

        // The stick button's label follows top, matching both its width above and the
        // stick/unstick choice made when it is clicked.
        if (info.getTop() == 1) {
            topView.setVisibility(View.VISIBLE);
            stickView.setText(context.getString(R.string.grouplist_Unpin));
        } else {
            topView.setVisibility(View.GONE);
            stickView.setText(context.getString(R.string.grouplist_Top));
        }

        if(info.getIsProcess() == 1) {
            signIcon.setVisibility(VISIBLE);
            signIcon.measure(0, 0);
        } else {
            signIcon.setVisibility(GONE);
        }

        // Applied last, after every read-label deduction in the chosen branch.
        contentView.setMaxWidth(availableContentWidth);

        //撤回
        recallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onRecall(info);
                }
            }
        });

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    listener.onDelete(info);
                }
            }
        });

        // Here the listener and choice-mode checks come before isFastClick, so that call is
        // skipped whenever the click would be ignored anyway.
        moveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && !choiceModel) {
                    if (CommonUtils.isFastClick()) {
                        return;
                    }
                    listener.onMove(info);
                }
            }
        });

        stickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (listener != null && !choiceModel) {
                    // Reads top from the bound notice at click time to pick unstick or stick.
                    if (info.getTop() == 1) {
                        listener.onUnstick(info);
                    } else {
                        listener.onStick(info);
                    }
                }
            }
        });
    }

    /**
     * Shows the reward card instead of the normal body and fills it from a JSON object stored in
     * the notice content. The time uses formatTime rather than the formatNoticeTime used for
     * normal rows.
     */
    public void bindReward(final NoticeInfo info) {
        noticeBody.setVisibility(GONE);
        rewardLayout.setVisibility(VISIBLE);

        try {
            // optString returns an empty string for missing keys, so absent fields show blank
            // text. If the content does not parse, nothing in the card is updated and the stack
            // trace is printed.
            JSONObject jsonObject = new JSONObject(info.getContent());
            rewardUserName.setText(jsonObject.optString("name"));
            subjectName.setText(jsonObject.optString("sepcialName"));
            rewardMoney.setText(jsonObject.optString("money"));
            rewardTime.setText(TimeFormatUtil.formatTime(info.getInsertTime(), context));
            final String uid = jsonObject.optString("uid");
            // Tapping the reward user's name starts LoginInfoActivity with the uid from the JSON
            // as the "uid" extra; the uid may be an empty string.
            rewardUserName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginInfoActivity.class);
                    intent.putExtra("uid", uid);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite its name, this sets the single listener for all five actions. It is read at click
     * time, so it can be set before or after binding.
     */
    public void setDeleteItemListener(NoticeItemListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the row's action buttons; each receives the NoticeInfo bound when the handlers
     * were last installed.
     */
    public interface NoticeItemListener {
        void onRecall(NoticeInfo noticeInfo);

        void onDelete(NoticeInfo noticeInfo);

        void onStick(NoticeInfo noticeInfo);

        void onUnstick(NoticeInfo noticeInfo);

        void onMove(NoticeInfo noticeInfo);
    }

}
