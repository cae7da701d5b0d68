/*
 * Binds a list of ContactPersonInfo records into FriendItemView rows, each showing a person, a
 * friend-action button and, in select mode, a check box. For each row, getView derives a status
 * code, either from the optional ContactInfoLoader by puid or from ContactManager by uid. It then
 * sets visibility for select or normal mode and passes the status to bindActionButton, which sets
 * the button's text, colours and click handlers. Clicks reach the caller only through
 * OnFriendActionListener. The setters only store values, so after changing the list, mode or
 * selections the caller must ask the list widget to redraw.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    protected Context context;
    protected List<ContactPersonInfo> personList;
    protected OnFriendActionListener listener;
    protected ContactManager relationManager;
    protected String keyword;
    /**
     * Uid of the signed-in account, read once in the constructor. getView compares each row's uid
     * against it, so it must not be null, and a later account switch is not seen by this adapter.
     */
    protected String currentUid;
    private int fromType;
    /**
     * After setSelectedList this holds the caller's list itself, not a copy, so later edits to
     * that list show on the next bind. In select mode it is matched by puid.
     */
    private ArrayList<ContactPersonInfo> selectedList = new ArrayList<>();
    protected boolean selectMode = false;// 是否是选择模式，即是否显示选择框
    /**
     * Matched by puid in select mode. A match here takes precedence over selectedList when
     * choosing the check box drawable.
     */
    private ArrayList<ContactPersonInfo> groupMemberList = new ArrayList<>();
    /**
     * When set, replaces ContactManager as the source of each row's status code.
     */
    private ContactInfoLoader statusProvider;

    @Override
    public Object getItem(int i) {
        return getPerson(i);
    }

    public FriendListAdapter(Context context, List<ContactPersonInfo> personList) {
        this.context = context;
        relationManager = ContactManager.getInstance(context);
        this.personList = personList;
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setStatusProvider(ContactInfoLoader provider) {
        this.statusProvider = provider;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Stores the reference only; nothing redraws until the caller requests it. A null list makes
     * getCount return 0.
     */
    public void setPersonList(List<ContactPersonInfo> personList) {
        this.personList = personList;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setSelectedList(ArrayList<ContactPersonInfo> selectedList) {
        this.selectedList = selectedList;
    }

    public void setGroupMemberList(ArrayList<ContactPersonInfo> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    public List<ContactPersonInfo> getPersonList() {
        return this.personList;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list widget never calls getPerson on it.
        return this.personList == null ? 0 : this.personList.size();
    }

    public ContactPersonInfo getPerson(int position) {
        // No bounds or null check; positions are expected in the range 0 to getCount()-1.
        return this.personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. Recycled views arrive with the previous row's state,
            // which is why every visibility below is set explicitly on each bind.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_myfriends_item, null);
        }
        FriendItemView itemView = (FriendItemView) convertView;
        final ContactPersonInfo person = getPerson(position);
        // Stays 0 when the manager returns a value other than 1 or 2. Codes 2 and 3 make isFriend
        // true, and code 1 only reveals attentionMeText in bindActionButton.
        int status = 0;
        if (this.statusProvider != null) {
            // The loader's code is used directly, without the mapping applied in the else branch.
            status = this.statusProvider.getStateByPuid(person.getPuid());
        } else {
            // map the manager's relation value onto the status codes used below
            int statusModule = relationManager.getFriendStatus(person.getUid());
            if (statusModule == 1) {
                status = 2;
            } else if (statusModule == 2) {
                status = 3;
            }
        }
        final boolean isFriend = status == 2 || status == 3;
        itemView.bindPerson(person, isFriend);
        if (!selectMode) {
            itemView.selectBox.setVisibility(View.GONE);
            itemView.attentionText.setVisibility(View.VISIBLE);
            itemView.attentionLayout.setVisibility(View.VISIBLE);
            // The user's own row or CODE_5 hides both the text and attentionLayout.
            if (currentUid.equals(person.getUid()) || fromType == CommonCodes.CODE_5) {
                itemView.attentionText.setVisibility(View.GONE);
                itemView.attentionLayout.setVisibility(View.GONE);
            }
        } else {
            itemView.selectBox.setVisibility(View.VISIBLE);
            itemView.attentionText.setVisibility(View.GONE);
            itemView.attentionLayout.setVisibility(View.GONE);
            // Type 1 searches groupMemberList and is tested first, so a person in both lists gets
            // the group-member drawable. Example: a puid found only in selectedList gives a
            // checked box with group_member_checked.
            if (isPuidInList(person.getPuid(), 1)) {
                // Group members are always shown as checked.
                itemView.selectBox.setChecked(true);
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isPuidInList(person.getPuid(), 0)) {
                itemView.selectBox.setChecked(true);
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {
                itemView.selectBox.setChecked(false);
                itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
            }
        }
        // Runs after the visibility setup. It changes only text, colours, handlers and
        // attentionMeText, so the mode-based visibility chosen above is kept.
        bindActionButton(itemView, person, status);
        itemView.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        return convertView;
    }

    private void bindActionButton(FriendItemView v, final ContactPersonInfo person, int status) {
        // Codes 2 and 3 share the gray styling and report addFriend=false, differing only in
        // label. Any other code, including 0 and 1, gets the blue button reporting addFriend=true.
        if (status == 2 || status == 3) {
            if (status == 2) {
                v.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                v.attentionText.setText(R.string.persioninfo_added_friend);
            }
            // The text and its surrounding layout report the same action. The listener is read at
            // click time, so one set after binding still receives clicks, and a null listener
            // turns the click into a no-op.
            v.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onFriendAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            v.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onFriendAction(person, false);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            v.attentionText.setBackgroundResource(R.drawable.gray_btn_border_5);
            v.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            v.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            v.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onFriendAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            v.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onFriendAction(person, true);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            v.attentionText.setBackgroundResource(R.drawable.blue_btn_border_5);
            v.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        // Independent of the button branch: only code 1 shows attentionMeText. It is hidden for
        // every other code so that recycled rows do not keep it.
        if (status == 1) {
            v.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            v.attentionMeText.setVisibility(View.GONE);
        }
    }

    /**
     * Matches when either uid or puid is equal according to StringUtils.isEqual. Unlike the
     * search adapter there is no null guard, so a null selectedList, entry or person throws.
     */
    protected boolean isSelected(ContactPersonInfo person) {
        for (ContactPersonInfo temp : this.selectedList) {
            if (StringUtils.isEqual(temp.getUid(), person.getUid()) || StringUtils.isEqual(temp.getPuid(), person.getPuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 checks selectedList and any other value checks groupMemberList. An empty puid or a
     * null list returns false, a null entry throws on getPuid, and matching uses exact
     * String.equals.
     */
    protected boolean isPuidInList(String puid, int type) {
        if (type == 0) {
            if (TextUtils.isEmpty(puid) || selectedList == null) {
                return false;
            }
            for (ContactPersonInfo tempPerson : selectedList) {
                if (puid.equals(tempPerson.getPuid())) {
                    return true;
                }
            }
            return false;
        }
        if (TextUtils.isEmpty(puid) || groupMemberList == null) {
            return false;
        }
        for (ContactPersonInfo tempPerson : groupMemberList) {
            if (puid.equals(tempPerson.getPuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * addFriend is true for rows whose status is neither 2 nor 3, and false otherwise.
     */
    public interface OnFriendActionListener {
        void onFriendAction(ContactPersonInfo contactPersonInfo, boolean addFriend);
    }
}
