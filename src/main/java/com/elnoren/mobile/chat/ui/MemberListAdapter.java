/*
 * Each row is built in code once and then reused, and getView fills it from state the host hands
 * in through the setters: the picked and already-present lists, whether boxes show, the contact
 * loader, the mode and the action listener. People are matched by uid, not by object, so fresh
 * copies of a member still count as picked. The setters only store their values and do not redraw
 * the list, so a change shows when rows are next bound. The add-friend button reports the tapped
 * person and whether they were already a friend when the row was bound.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ViewGropChatSwipeListItem;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;

import java.util.List;

/**
 * The members of a group chat for the member picker: a check box (ticked for the picked, fixed for those picked
 * before), picture and name, and an add-friend button whose state the contact loader knows (2 or 3: already a
 * friend). In owner-transfer mode a row is only tapped, so neither box nor button shows.
 */
public class MemberListAdapter extends BaseAdapter {

    /**
     * isAlreadyAdded is the friend state read from the contact loader when the row was last bound,
     * not at tap time.
     */
    public interface OnPersonActionListener {
        void onPersonAction(ContactPersonInfo person, boolean isAlreadyAdded);
    }

    private final Context context;
    private final List<ContactPersonInfo> members;
    /**
     * Held by reference, not copied; null is treated as empty by contains.
     */
    private List<ContactPersonInfo> selectedPersons;
    /**
     * Members here are shown ticked and disabled, so they cannot be unpicked.
     */
    private List<ContactPersonInfo> existingMembers;
    /**
     * Hides the boxes only together with the mode check in getView; transfer mode hides them even
     * when this is true.
     */
    private boolean checkable = true;
    private ContactInfoLoader contactLoader;
    /**
     * Compared only against the owner-transfer mode; the default 0 is the ordinary picker.
     */
    private int mode;
    private OnPersonActionListener personActionListener;

    public MemberListAdapter(Context context, List<ContactPersonInfo> members) {
        this.context = context;
        this.members = members;
    }

    public void setSelectedPersons(List<ContactPersonInfo> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setExistingMembers(List<ContactPersonInfo> existingMembers) {
        this.existingMembers = existingMembers;
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
    }

    public void setContactLoader(ContactInfoLoader contactLoader) {
        this.contactLoader = contactLoader;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOnPersonActionListener(OnPersonActionListener listener) {
        this.personActionListener = listener;
    }

    @Override
    public int getCount() {
        // A null list gives no rows; getItem and getView assume the list is set whenever the count
        // is above 0.
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A linear scan by uid with TextUtils.equals, so two null uids also match; a null list matches
     * nobody.
     */
    private static boolean contains(List<ContactPersonInfo> persons, ContactPersonInfo person) {
        if (persons == null) {
            return false;
        }
        for (ContactPersonInfo p : persons) {
            if (TextUtils.equals(p.getUid(), person.getUid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        // Recycled rows keep the last person's state, which is why every view below, the button's
        // visibility included, is set on both branches.
        if (convertView == null) {
            holder = new RowHolder(context);
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final ContactPersonInfo person = members.get(position);
        boolean transfer = mode == CommonCodes.MODE_TRANSFER_OWNER;
        holder.checkBox.setVisibility(checkable && !transfer ? View.VISIBLE : View.GONE);
        // Ticked when picked now or already in the group.
        holder.checkBox.setChecked(contains(selectedPersons, person) || contains(existingMembers, person));
        holder.checkBox.setEnabled(!contains(existingMembers, person));
        ActivityUtils.loadImage(context, person.getPic(), holder.avatar, R.drawable.ic_group_head_item);
        holder.name.setText(person.getShowName(context));

        String myUid = AccountManager.getInstance().getCurrentAccount().getUid();
        if (transfer || TextUtils.equals(myUid, person.getUid())) {
            holder.action.setVisibility(View.GONE);
        } else {
            holder.action.setVisibility(View.VISIBLE);
            // Without a loader the status is 0, so the row offers to add the friend.
            int status = contactLoader != null ? contactLoader.getStateByPuid(person.getPuid()) : 0;
            final boolean added = status == 2 || status == 3;
            holder.action.setText(added ? R.string.pcenter_message_addfirend_Added
                    : R.string.pcenter_message_addfirend_addFriend);
            // A new listener on each bind, so a recycled row reports its current person and added
            // flag.
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (personActionListener != null) {
                        personActionListener.onPersonAction(person, added);
                    }
                }
            });
        }
        return convertView;
    }

    private static final class RowHolder {
        final ViewGropChatSwipeListItem row;
        final CheckBox checkBox;
        final ImageView avatar;
        final TextView name;
        final TextView action;

        RowHolder(Context context) {
            int pad = DensityUtils.dp2px(context, 12);
            row = new ViewGropChatSwipeListItem(context); // the row the picker casts a tapped view to
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            checkBox = new CheckBox(context);
            // Not clickable or focusable, so taps reach the list's item click and the tick changes
            // only through setChecked in getView.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(row.checkBox = checkBox);
            avatar = new ImageView(context);
            int size = DensityUtils.dp2px(context, 40);
            row.addView(avatar, new LinearLayout.LayoutParams(size, size));
            name = new TextView(context);
            name.setPadding(pad, 0, pad, 0);
            name.setSingleLine();
            // Width 0 with weight 1 lets the name take the space left between picture and button.
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            action = new TextView(context);
            action.setPadding(pad, pad / 2, pad, pad / 2);
            row.addView(action);
        }
    }
}
