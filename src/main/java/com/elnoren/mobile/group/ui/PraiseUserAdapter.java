/*
 * Binds a list of users who praised an item into list rows. Each row shows the avatar, a contact
 * display name, the school and time, and a follow button with an optional "follows me" label. When
 * a UserFlower with the same uid exists, the row also shows its statistics view. getView first
 * resets a recycled row's optional parts, then hands each section to a helper. Row clicks and
 * follow clicks go to a PraiseUserActionListener set by the caller, and nothing happens while it
 * is unset.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.gartetor.cache.CachePaths;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PraiseUserAdapter extends ArrayAdapter<PraiseUser> {

    /**
     * The same static layout is given to the ArrayAdapter super constructor and used for inflation
     * in getView.
     */
    private static int layoutId = R.layout.item_praise_user;

    private Context context;
    private List<PraiseUser> praiseUsers;
    /**
     * findFlowerByUid iterates this list with no null check, so it must be non-null. An empty list
     * simply never shows the statistics view.
     */
    private List<UserFlower> userFlowers;
    /**
     * This is optional. While it is unset, byMe stays 0 and the "follows me" label never appears.
     */
    private ContactInfoLoader friendChecker;
    private ContactManager contactManager;
    private PraiseUserActionListener actionListener;

    public PraiseUserAdapter(Context context, List<PraiseUser> praiseUsers, List<UserFlower> list) {
        super(context, layoutId, praiseUsers);
        this.context = context;
        this.praiseUsers = praiseUsers;
        this.userFlowers = list;
        this.contactManager = ContactManager.getInstance(context);
    }

    public void setFriendChecker(ContactInfoLoader friendChecker) {
        this.friendChecker = friendChecker;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The view holder is stored as the row's tag so the findViewById lookups run only when
            // a row is first inflated.
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder.avatar = convertView.findViewById(R.id.ivAvatar);
            holder.name = convertView.findViewById(R.id.tvName);
            holder.unit = convertView.findViewById(R.id.tvUnit);
            holder.addFriend = convertView.findViewById(R.id.tvAddFriend);
            holder.userData = convertView.findViewById(R.id.suView);
            holder.school = convertView.findViewById(R.id.tvSchool);
            holder.time = convertView.findViewById(R.id.tvTime);
            holder.attentionMe = convertView.findViewById(R.id.tvAttentionMe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A convertView may be recycled from another user's row, so the optional parts are hidden
        // and the old click listener dropped. The later steps only turn on what this user needs.
        holder.addFriend.setVisibility(View.GONE);
        holder.addFriend.setOnClickListener(null);
        holder.userData.setVisibility(View.GONE);
        holder.attentionMe.setVisibility(View.GONE);

        final PraiseUser user = getItem(position);
        int byMe = 0;

        if (friendChecker != null) {
            // A result of 1 makes bindAttentionButton show the "follows me" label. Any other value
            // leaves it hidden.
            byMe = friendChecker.getFollowMeState(user.getUid() + "");
        }

        loadAvatar(holder.avatar, user.getUphoto());
        String showName = user.getUname();
        if (contactManager != null) {
            // Asks contacts for the name to show, passing uname as the fallback.
            showName = contactManager.getDisplayName(user.getUid() + "", user.getUname());
        }
        holder.name.setText(showName);

        // The follow state drives the button's text and style, and it also becomes the 1 or 0 flag
        // given to the statistics view.
        boolean isAttention = contactManager.isFollowing(user.getUid() + "");
        bindAttentionButton(user, isAttention, holder, byMe);
        bindSchoolAndTime(user, holder);

        // The numeric uid is turned into a string to match UserFlower uids. For example, uid 42 is
        // looked up as "42".
        UserFlower uf = findFlowerByUid(user.getUid() + "");
        if (uf != null) {
            Account account = toAccount(user);
            // The puid comes from the matched flower entry, because PraiseUser does not supply it
            // here.
            account.setPuid(uf.getPuid());
            holder.userData.bindData(uf.getCount(), account, isAttention ? 1 : 0);
            holder.userData.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on every bind so it captures this position's user and not the
        // user a recycled view last showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onItemClick(user);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * 显示学校和时间
     */
    private void bindSchoolAndTime(PraiseUser user, ViewHolder holder) {
        // Both views are made visible first because a recycled row may have hidden them. Each one
        // is hidden again below only when its value is missing.
        holder.school.setVisibility(View.VISIBLE);
        holder.time.setVisibility(View.VISIBLE);

        // 学校
        if (!StringUtils.isBlank(user.getSchoolName())) {
            holder.school.setText(user.getSchoolName());
        } else {
            holder.school.setVisibility(View.GONE);
        }

        // 时间
        if (user.getInsertTime() != 0) {
            holder.time.setText(formatTime(user.getInsertTime()));
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    /**
     * 不是同一年的前面加年份
     * @return 格式化的时间
     */
    private String formatTime(long timeStamp) {
        // Both years are formatted in the device's default time zone. A timestamp in the current
        // year shows as month-day hour:minute, and any other year gets the four-digit year in
        // front.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy");
        String currentYear = simpleDateFormat.format(new Date()).toString();
        String dateYear = simpleDateFormat.format(new Date(timeStamp)).toString();
        boolean equals = currentYear.equals(dateYear);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat(equals ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
        return simpleDateFormat2.format(new Date(timeStamp)).toString();
    }

    /**
     * An empty url shows the default avatar, so a recycled row does not keep the previous avatar.
     */
    private void loadAvatar(CircleImageView headView, String url) {
        if (StringUtils.isEmpty(url)) {
            headView.setImageResource(R.drawable.icon_user_head_portrait);
            return;
        }
        // If the image cache already holds a file for this url, that file's URI is loaded instead
        // of the network url. The placeholder is shown while loading.
        String localPath = CachePaths.getImagePath(url);
        if (!StringUtils.isEmpty(localPath) && new File(localPath).exists()) {
            url = Uri.fromFile(new File(localPath)).toString();
        }
        ActivityUtils.loadImage(context, url, headView, R.drawable.icon_user_head_portrait);
    }

    public class ViewHolder {
        public CircleImageView avatar;
        public TextView name;
        public TextView unit;
        public TextView addFriend;
        public StatisUserDataView userData;
        public TextView school;
        public TextView time;
        public TextView attentionMe;
    }

    /**
     * This is a linear scan for each row that returns the first entry whose uid matches, or null
     * if none matches.
     */
    private UserFlower findFlowerByUid(String uid) {
        for (int i=0; i<userFlowers.size(); i++) {
            if (uid.equals(userFlowers.get(i).getUid())) {
                return userFlowers.get(i);
            }
        }
        return null;
    }

    private Account toAccount(PraiseUser praiseUser) {
        if (praiseUser == null) {
            return null;
        }

        Account account = new Account();
        account.setName(praiseUser.getUname());
        account.setUid(praiseUser.getUid() + "");
        return account;
    }

    /**
     * No follow button is shown for the logged-in user's own row. For that row the "follows me"
     * label stays hidden.
     */
    private void bindAttentionButton(final PraiseUser user, final boolean isAttention, ViewHolder holder, int isAttentionMe) {
        // The uid is compared as a string because the current account stores its uid as a string.
        boolean isCurrentAccount = false;
        if (String.valueOf(user.getUid()).equals(AccountManager.getInstance().getCurrentAccount().getUid())) {
            isCurrentAccount = true;
        }
        if (!isCurrentAccount) {
            // The text, background and text colour are all picked from the same follow state, so
            // the button style is consistent for the state shown.
            int btnStringId = isAttention ? R.string.remove_friend_attention : R.string.add_friend_attention;
            int btnBgId = isAttention ? R.drawable.gray_btn_border_top5_left7 : R.drawable.blue_btn_border_top5_left7;
            int btnTextColor = isAttention ? R.color.account_gray : R.color.user_change_btn;
            holder.addFriend.setText(btnStringId);
            holder.addFriend.setTextColor(context.getResources().getColor(btnTextColor));
            holder.addFriend.setBackgroundResource(btnBgId);
            holder.addFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // Even on an early return the exit event is recorded, so every enter call is
                    // matched by an exit.
                    if (actionListener == null) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    // isAttention is captured when the row is bound. A click after the state
                    // changes elsewhere acts on the old state until the row is bound again.
                    if (isAttention) {
                        actionListener.onRemoveAttention(user);
                    } else {
                        actionListener.onAddAttention(user);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            holder.addFriend.setVisibility(View.VISIBLE);
            if (isAttentionMe == 1) {
                holder.attentionMe.setVisibility(View.VISIBLE);
            } else {
                holder.attentionMe.setVisibility(View.GONE);
            }
        }
    }

    public void setActionListener(PraiseUserActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * A caller implements these three callbacks to handle follow, unfollow and row clicks. The
     * adapter itself never changes follow state.
     */
    public interface PraiseUserActionListener {
        void onAddAttention(PraiseUser praiseUser);
        void onRemoveAttention(PraiseUser praiseUser);
        void onItemClick(PraiseUser praiseUser);
    }
}
