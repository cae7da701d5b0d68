/*
 * Builds the contacts home screen: a vertical header of entry rows placed above the parent's
 * contact list, where each row opens another contacts screen, the system contacts activity or a
 * registered starter. onCreateView builds the header before the parent creates its view, and
 * onActivityCreated then attaches it to personList. All rows share one click listener that routes
 * by view identity in toggleDeptSelection. When countPersons(true) is zero, the organization row
 * stays hidden until the loader finishes and a recount finds persons. applySortAndShow adds or
 * removes the header as the sort type changes, using the header's visibility as the record of
 * whether it is attached.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录管理页
 *
 */
@NBSInstrumented
public class ContactsHomeFragment extends ContactsFragment {
    /**
     * Its visibility doubles as the flag for whether it is attached to personList;
     * applySortAndShow relies on this to avoid adding it twice.
     */
    private View headerView;
    private View deptGroupView;
    /**
     * Row fields are compared by reference in toggleDeptSelection; selectGroupView, coursesView,
     * groupChatView and addFriendView are created but not added to the header by
     * createHeaderLayout.
     */
    private DeptItemView selectGroupView;
    private DeptItemView coursesView;
    private DeptItemView groupChatView;
    private DeptItemView myContactsView;
    private DeptItemView phoneContactsView;
    private DeptItemView addFriendView;
    private DeptItemView organizationView;
    private DeptItemView personGroupView;
    private DeptItemView myAttentionView;
    private DeptItemView attentionMyView;


    public ContactsHomeFragment() {
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Cached here because createHeaderLayout and setListMode use it during onCreateView, which
        // runs after onAttach.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The header must exist before onActivityCreated, which adds it to the list.
        headerView = createHeaderLayout(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Inflates a row with no parent, hides all three action buttons and gives it a department info
     * that carries only a name. Every row gets the same listener, so the click target decides the
     * action.
     */
    private DeptItemView createDeptItem(LayoutInflater layoutInflater, String text) {

        DeptItemView itemView = (DeptItemView) layoutInflater.inflate(R.layout.item_contacts_dept, null);
        itemView.layoutActionButtons(false, false, false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                ContactsHomeFragment.this.toggleDeptSelection((DeptItemView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        // Rows carry a name only; the user count is fixed at -1.
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(text);

        // The match is on displayed text, so only the row labelled with the personal-group string
        // gets the leading icon, padded by 5dp converted to pixels.
        if (TextUtils.equals(text, setListMode(R.string.pcenter_message_my_Persongroup))) {
            itemView.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
            itemView.nameText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5.0F));
        }

        itemView.setDepartmentInfo(departmentInfo);
        return itemView;
    }

    /**
     * The addView order sets the on-screen order: personal groups, organization, the group label,
     * phone contacts, my contacts, my attention and attention-me.
     */
    private LinearLayout createHeaderLayout(LayoutInflater inflater) {
        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);

        personGroupView = createDeptItem(inflater, setListMode(R.string.pcenter_message_my_Persongroup));
        myContactsView = createDeptItem(inflater, setListMode(R.string.pcenter_message_SendWeChat_MyContacts));
        phoneContactsView = createDeptItem(inflater, setListMode(R.string.pcenter_message_SendWeChat_PhoneContacts));

        addFriendView = createDeptItem(inflater, setListMode(R.string.pcenter_contents_addFirend));
        selectGroupView = createDeptItem(inflater, setListMode(R.string.pcenter_message_SendWeChat_SelectGroup));
        coursesView = createDeptItem(inflater, setListMode(R.string.pcenter_message_courses_taken));
        groupChatView = createDeptItem(inflater, setListMode(R.string.pcenter_notes_group_addmember_MyGrouChat));

        organizationView = createDeptItem(inflater, setListMode(R.string.pcenter_message_SendWeChat_OrganizationContacts));
        myAttentionView = createDeptItem(inflater, setListMode(R.string.pcenter_message_my_attention));
        attentionMyView = createDeptItem(inflater, setListMode(R.string.pcenter_message_attention_my));

        // deptGroupView is a label row titled with the organization string; setEmptyVisible and
        // loadDeptsAsync toggle its visibility.
        deptGroupView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
        TextView tvLabel = (TextView)
                deptGroupView.findViewById(R.id.tv_label);
        tvLabel.setText(setListMode(R.string.pcenter_message_SendWeChat_OrganizationContacts));

        // One LayoutParams instance is shared by every addView call: full width, height wrapped to
        // content.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        headerView.addView(personGroupView, itemLp);
        headerView.addView(organizationView, itemLp);
        headerView.addView(deptGroupView, itemLp);
        headerView.addView(phoneContactsView, itemLp);
        headerView.addView(myContactsView, itemLp);
        headerView.addView(myAttentionView, itemLp);
        headerView.addView(attentionMyView, itemLp);
        return headerView;
    }

    /**
     * Returns the string for a resource id through the cached activity, so it needs onAttach to
     * have run first.
     */
    public String setListMode(int res) {
        return activity.getString(res);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In mode CODE_6 these two rows are hidden.
        if (mode == CommonCodes.CODE_6) {
            addFriendView.setVisibility(View.GONE);
            coursesView.setVisibility(View.GONE);
        }

        // personList, contactsAdapter and rightButton are used only after super.onActivityCreated
        // has run.
        personList.addHeaderView(headerView);
        contactsAdapter.setSelectMode(false);
        rightButton.setVisibility(View.GONE);

        // With no persons, the organization row is hidden and the loader runs; onPostExecute
        // recounts and shows the row only when the count is now nonzero, otherwise it stays
        // hidden.
        if (personDb.countPersons(true) == 0) {
            organizationView.setVisibility(View.GONE);

            dataLoader.load(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (personDb.countPersons(true) != 0) {
                        organizationView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


    }

    /**
     * Mutates the fragment's own arguments bundle, so keys set here stay in it for later clicks;
     * for example, my contacts puts EXTRA_FROM3 = CODE_20, and a later organization click removes
     * it again. Every launch uses request code 1.
     */
    private void toggleDeptSelection(DeptItemView v) {
        Bundle args = getArguments();
        if (args == null)
            args = new Bundle();
        if (v == myContactsView) {
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            // This is the only difference between the my-contacts and organization branches:
            // EXTRA_FROM3 is set to CODE_20 here and removed there.
            args.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
            FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
        } else if (v == phoneContactsView) {
            Intent intent = new Intent(activity, SystemContactsActivity.class);
            // The system contacts activity receives all arguments plus choiceModel false.
            args.putBoolean("choiceModel", false);
            intent.putExtras(args);
            startActivityForResult(intent, 1);
        } else if (v == addFriendView) { // 加好友

        } else if (v == selectGroupView) {  // 选择群组
            confirmSelection();
        } else if (v == coursesView) {   // 我的课程
            FragmentLauncher.startFragment(getContext(), JoinedCourseFragment.class, null);
        } else if (v == groupChatView) {     // 群聊
            // Group chat is started through the activity starter in CallbackRegistry rather than
            // by a direct intent.
            CallbackRegistry.getActivityStarter().start(activity, this, args, 1);
        } else if (v == organizationView) { // 组织通讯录
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            args.remove(CommonCodes.EXTRA_FROM3);
            FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
        } else if (v == personGroupView) {//自建群组
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            args.remove(CommonCodes.EXTRA_FROM3);
            FragmentLauncher.startFragmentForResult(this, PersonGroupListFragment.class, args, 1);
        } else if (v == myAttentionView) {  // 我的关注
            // isfollower is 1 for my attention (MyFriendsFragment) and 0 for attention-me
            // (ContactsListFragment).
            args.putInt("isfollower", 1);
            FragmentLauncher.startFragmentForResult(this, MyFriendsFragment.class, args, 1);
        } else if (v == attentionMyView) {    // 关注我的
            args.putInt("isfollower", 0);
            FragmentLauncher.startFragmentForResult(this, ContactsListFragment.class, args, 1);
        }
    }

    /**
     * Starts the group-select starter with an empty selected list, the select-group title and
     * choiceModel false, reusing the fragment's arguments bundle.
     */
    private void confirmSelection() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
        args.putParcelableArrayList("selectedItems", selectedPersons);
        args.putString("title", setListMode(R.string.pcenter_message_SendWeChat_SelectGroup));
        args.putBoolean("choiceModel", false);
        CallbackRegistry.getGroupSelectStarter().start(activity, this, args, 1);
    }

    /**
     * A search bar tap opens AllPersonSearchActivity with showContacts true; every other view goes
     * to the parent handler.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBar) {
            Intent i = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("showContacts", true);
            i.putExtras(args);
            startActivityForResult(i, 1);
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * With sortType 0 the header is shown and re-added; any other sort type hides and removes it.
     * For example, sortType 0 then 1 removes it, and a later 0 re-adds it once because visibility
     * is GONE.
     */
    @Override
    protected void applySortAndShow(List<ContactPersonInfo> personList) {
        super.applySortAndShow(personList);

        if (sortType == 0) {
            if (headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                this.personList.addHeaderView(headerView);
            }
        } else {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                this.personList.removeHeaderView(headerView);
            }
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        titleView.setText(setListMode(R.string.pcenter_message_Contacts));
    }

    /**
     * Left empty so the parent's page-selection behaviour does not run here.
     */
    @Override
    protected void onPageSelected(int position) {

    }

    /**
     * The tip layout is always hidden. When the list is empty, the right button and group label
     * are also hidden and the empty tip is pushed down 200dp, converted to pixels.
     */
    @Override
    protected void setEmptyVisible(boolean isEmptyVisible) {
        noListTipLayout.setVisibility(View.GONE);
        if (isEmptyVisible) {
            rightButton.setVisibility(View.GONE);
            deptGroupView.setVisibility(View.GONE);
            noDataTipView.setPadding(0, DensityUtils.dp2px(activity, 200.0F), 0, 0);
        } else {
            deptGroupView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left empty so the parent's list reset does not run on this screen.
     */
    @Override
    protected void resetListView() {
    }

    /**
     * Replaces the parent's department loading with hiding the group label only.
     */
    @Override
    protected void loadDeptsAsync(boolean forceLoad) {
        deptGroupView.setVisibility(View.GONE);
    }
}
