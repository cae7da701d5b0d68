/*
 * Binds ContactPersonInfo records into FriendItemView rows inflated from the search row layout,
 * taking each row's status code from the optional ContactInfoLoader or from ContactManager.
 * getView sets mode-dependent visibility and lets a non-empty keyword hide the action layout. It
 * then calls bindActionButton, which can also hide the button text for friends. Select mode marks
 * rows found in selectedList and groupMemberList and indents the divider. Actions are reported
 * through OnFriendActionListener, while the setters only store values and the caller triggers
 * redraws.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class SearchFriendAdapter extends BaseAdapter {
    protected Context context;
    protected ImageLoader2 imageLoader = ImageLoader2.getInstance();

    protected List<ContactPersonInfo> personList;
    protected OnFriendActionListener listener;
    protected ContactManager relationManager;
    protected String keyword;
    /**
     * Read once in the constructor and compared with each row's uid in normal mode, so it must not
     * be null.
     */
    protected String currentUid;
    /**
     * Passed to each FriendItemView on every bind, so a change takes effect on the next redraw.
     */
    private boolean checkEnabled;
    private int fromType;
    /**
     * Holds the caller's list itself after setSelectedList. It is matched by uid in isSelected and
     * by puid in isPuidInList.
     */
    private ArrayList<ContactPersonInfo> selectedList = new ArrayList<>();
    protected boolean selectMode = false;// 是否是选择模式，即是否显示选择框
    /**
     * Matched by puid in select mode, after selectedList.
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

    public SearchFriendAdapter(Context context, List<ContactPersonInfo> personList) {
        this.context = context;
        relationManager = ContactManager.getInstance(context);
        this.personList = personList;
        currentUid = AccountManager.getInstance().getAccount().getUid();
    }

    public void setGroupMemberList(ArrayList<ContactPersonInfo> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

    public void setStatusProvider(ContactInfoLoader provider) {
        this.statusProvider = provider;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setPersonList(List<ContactPersonInfo> personList) {
        // Stores the reference only; the caller must request a redraw. A null list gives zero
        // rows.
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

    public List<ContactPersonInfo> getPersonList() {
        return this.personList;
    }

    @Override
    public int getCount() {
        return this.personList == null ? 0 : this.personList.size();
    }

    public ContactPersonInfo getPerson(int position) {
        // No bounds or null check; positions are expected in the range 0 to getCount()-1.
        return this.personList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent and reused when recycled, so each bind resets all
            // visibility below.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.activity_myfriends_item_forsearch, null);
        }
        FriendItemView itemView = (FriendItemView) convertView;
        itemView.setCheckEnabled(this.checkEnabled);

        final ContactPersonInfo person = getPerson(position);
        // Stays 0 when the manager returns a value other than 1 or 2. Loader codes are used
        // unmapped.
        int status = 0;
        if (this.statusProvider != null) {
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
            // A non-empty keyword hides attentionLayout but keeps attentionText. The own-row and
            // CODE_5 check below then hides both regardless of keyword.
            if (TextUtils.isEmpty(keyword)) {
                itemView.attentionLayout.setVisibility(View.VISIBLE);
            } else {
                itemView.attentionLayout.setVisibility(View.GONE);
            }
            if (currentUid.equals(person.getUid()) || fromType == CommonCodes.CODE_5) {
                itemView.attentionText.setVisibility(View.GONE);
                itemView.attentionLayout.setVisibility(View.GONE);
            }
        } else {
            itemView.selectBox.setVisibility(View.VISIBLE);
            itemView.attentionText.setVisibility(View.GONE);
            itemView.attentionLayout.setVisibility(View.GONE);
            // Starts from a uid match. The first and last branches below override it, but the
            // group-member branch keeps it. Example: a puid found only in groupMemberList, with a
            // uid not in selectedList, leaves an unchecked box drawn with group_member_mr_checked.
            itemView.selectBox.setChecked(isSelected(person));
            // selectedList is tested before groupMemberList here, so a person in both lists gets
            // group_member_checked.
            if (isPuidInList(person.getPuid(), 0)) {
                itemView.selectBox.setChecked(true);
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
            } else if (isPuidInList(person.getPuid(), 1)) {
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                itemView.selectBox.setChecked(false);
                itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
            }
            // The divider is 1 pixel high and full width, indented 99dp from the left and
            // converted with dp2px so it scales with screen density.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    1);
            ll.setMargins(DensityUtils.dp2px(context, 99.0F), 0, 0, 1);
            itemView.lineView.setLayoutParams(ll);
        }

        // Runs after the visibility setup. For status 2, or status 3 with a non-empty keyword, it
        // hides attentionText even in normal mode.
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
        // Codes 2 and 3 use the gray styling and report addFriend=false. Example: status 2 always
        // hides the text, status 3 with keyword "a" hides it, and status 3 with an empty keyword
        // shows the persioninfo_added_friend label.
        if (status == 2 || status == 3) {
            if (status == 2) {
                v.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
                v.attentionText.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(keyword) && status == 3) {
                v.attentionText.setVisibility(View.GONE);
            } else {
                v.attentionText.setText(R.string.persioninfo_added_friend);
            }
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
            v.attentionText.setBackgroundResource(R.drawable.gray_btn_attachment);
            v.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            // Any code other than 2 or 3 gets the blue button reporting addFriend=true. This
            // branch never changes visibility, so the button shows only if getView left it
            // visible.
            v.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            // The listener is read at click time, so one set after binding still receives clicks,
            // and a null listener turns the click into a no-op.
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
            v.attentionText.setBackgroundResource(R.drawable.blue_btn_attachment);
            v.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        // Only code 1 shows attentionMeText. It is hidden for every other code so that recycled
        // rows do not keep it.
        if (status == 1) {
            v.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            v.attentionMeText.setVisibility(View.GONE);
        }
    }

    /**
     * Matches by uid only. A null person or list returns false, and entries with a null or empty
     * uid on either side are skipped. Example: a person with uid "" never matches, even an entry
     * whose uid is also "".
     */
    protected boolean isSelected(ContactPersonInfo person) {
        if (person == null || this.selectedList == null) {
            return false;
        }
        for (ContactPersonInfo temp : selectedList) {
            if (temp == null || TextUtils.isEmpty(temp.getUid()) || TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            if (temp.getUid().equals(person.getUid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Type 0 checks selectedList and any other value checks groupMemberList. An empty puid or a
     * null list returns false, while a null entry throws on getPuid.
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

    public interface OnFriendActionListener {
        /**
         * addFriend is true for rows whose status is neither 2 nor 3, and false otherwise.
         */
        void onFriendAction(ContactPersonInfo contactPersonInfo, boolean addFriend);
    }
}
