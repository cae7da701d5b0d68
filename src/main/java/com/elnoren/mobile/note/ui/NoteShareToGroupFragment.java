/*
 * Shows the "share to group" step of notebook sharing in the same layout as the person-sharing
 * screen, but with the person-group row (contacts label) and group row (topic label) visible.
 * onActivityCreated loads earlier selections of persons, groups and departments from the
 * arguments; the group and department selections are handed back to the pickers. The contacts row
 * opens ContactSelectFragment through FragmentLauncher, and the group row opens
 * SelGroupReceiverActivity in group-only mode. A RESULT_OK from either picker finishes the host
 * activity with the picker's data plus "isFromGroup" 1 (group picker) or 4 (contact picker).
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.ui.ContactSelectFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class NoteShareToGroupFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used for the FragmentLauncher call and matched in onActivityResult, where its result arrives
     * like an activity result.
     */
    public static final int REQUEST_SELECT_CONTACTS = 9816;
    private static final int REQUEST_SELECT_GROUP = 9814;
    private static final int REQUEST_SELECT_PERSON = 9815;
    private Activity hostActivity;
    protected Button leftButton;
    protected TextView titleView;
    protected Button rightButton;
    protected View personGroupLayout, groupLayout;
    private View personLayout;
    private String usersGroupId;
    /**
     * These stay null when the arguments or their keys are absent, and null is then passed on to
     * the pickers as is.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = null;
    private ArrayList<Group> selectedGroups = null;
    private ArrayList<ContactsDepartmentInfo> selectedDepts = null;
    private View dividerLine;
    private View dividerLine1;
    private View dividerLine2;

    private TextView personGroupText, groupText, personText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        bindViews(v);
        return v;
    }

    private void bindViews(View v) {
        rightButton = v.findViewById(R.id.btnRight);
        titleView = v.findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share_to_group);
        titleView.setVisibility(View.VISIBLE);
        leftButton = v.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        personGroupLayout = v.findViewById(R.id.rlpersonGroup);
        groupLayout = v.findViewById(R.id.rlGroup);
        personLayout = v.findViewById(R.id.rlPerson);

        dividerLine = v.findViewById(R.id.line);
        dividerLine1 = v.findViewById(R.id.line1);
        dividerLine2 = v.findViewById(R.id.line2);

        personGroupText = v.findViewById(R.id.tv_personGroup);
        groupText = v.findViewById(R.id.tv_group);
        personText = v.findViewById(R.id.tv_person);
        personGroupLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // Unlike the person screen, this one shows the person-group row and first divider, and
        // hides the person row and the last divider.
        personGroupText.setText(R.string.pcenter_message_root_contacts);
        personGroupLayout.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        groupText.setText(R.string.dynamic_my_topic);
        personLayout.setVisibility(View.GONE);
        dividerLine2.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keys read here match the ones written back to the pickers: selectedGroupItems and
        // selectedDeptItems.
        Bundle bundle = getArguments();
        if (bundle != null) {
            usersGroupId = bundle.getString("usersGroupId", null);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            selectedGroups = bundle.getParcelableArrayList("selectedGroupItems");
            selectedDepts = bundle.getParcelableArrayList("selectedDeptItems");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            hostActivity.setResult(Activity.RESULT_CANCELED);
            hostActivity.finish();
        } else if (id == R.id.rlGroup) {
            // A fresh bundle is used, so only the keys below reach the group picker, including the
            // earlier group selection under "selectedGroupItems".
            Bundle b = new Bundle();
            Intent intent = new Intent(hostActivity, SelGroupReceiverActivity.class);
            intent.putExtra("title", hostActivity.getString(R.string.pcenter_message_SendWeChat_SelectGroup));//选择圈组
            b.putBoolean("choiceModel", true);
            b.putBoolean("onlyChoiceGroup", true);
            b.putParcelableArrayList("selectedGroupItems", selectedGroups);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_SELECT_GROUP);
        } else if (id == R.id.rlpersonGroup) {
            // A fresh bundle carries the flags for the contact picker, among them multi-selection
            // ("choiceModel" true), "fromNote" 5, and the earlier department selection.
            Bundle bundle = new Bundle();
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", false);
            bundle.remove("dept");
            bundle.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
            bundle.putInt("newTeamDept", 2);
            bundle.putString("pid", "");
            bundle.putString("from", "addGroupMember");
            bundle.putBoolean("onlyChoicePerson",false);
            bundle.putBoolean("choiceModel",true);//可以选择多个联系人
            bundle.putInt("fromNote",5);
            bundle.putParcelableArrayList("selectedDeptItems",selectedDepts);
            // An empty list is saved into SelectedAttentionCache before the picker opens.
            SelectedAttentionCache.saveSelectedItems(new ArrayList<ContactPersonInfo>());
            // The result returns to this fragment's onActivityResult under
            // REQUEST_SELECT_CONTACTS.
            FragmentLauncher.startFragmentForResult(
                    this,
                    ContactSelectFragment.class,
                    bundle,
                    REQUEST_SELECT_CONTACTS);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing data intent or a non-OK result leaves this screen open.
        if(requestCode == REQUEST_SELECT_GROUP){
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.putExtra("isFromGroup", 1);//来自分享到圈组
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
            }
        } else if(requestCode == REQUEST_SELECT_CONTACTS){
            if (resultCode == Activity.RESULT_OK && data != null) {
              // The caller tells the contact-picker path (4) from the group path (1) by
              // "isFromGroup", a different key from the "fromGroup" used by
              // NoteSharePersonFragment.
              data.putExtra("isFromGroup",4);
              hostActivity.setResult(Activity.RESULT_OK, data);
              hostActivity.finish();
            }
        }

    }
}
