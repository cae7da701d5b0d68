/*
 * Shows the "share to person" step of notebook sharing as a screen with two choices, a contacts
 * row and a topic row, in a layout it shares with NoteShareToGroupFragment. Arguments read in
 * onActivityCreated supply usersGroupId for the contacts path. Each row starts a picker activity
 * for result. When a picker returns RESULT_OK, onActivityResult finishes the host activity with
 * RESULT_OK, and a "fromGroup" extra of 1 or 2 tells the caller which path was taken. The back
 * button finishes the host with RESULT_CANCELED.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.notify.ui.SelGroupReceiverActivity;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.ui.AddPersonGroupMemberActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class NoteSharePersonFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used to build intents, read strings and set the final result; it is null
     * until the fragment is attached.
     */
    private Activity hostActivity;
    protected Button leftButton;
    protected TextView titleView;
    protected Button rightButton;
    protected View personGroupLayout, groupLayout;
    private View personLayout;
    private String usersGroupId;
    private ArrayList<ContactPersonInfo> selectedPersons = null;
    /**
     * These codes only route results in onActivityResult, so each must match the code passed to
     * the corresponding startActivityForResult call.
     */
    private static final int REQUEST_SELECT_GROUP = 9814;
    private static final int REQUEST_SELECT_PERSON = 9815;
    public static final int REQUEST_ADD_MEMBER = 9816;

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
        titleView.setText(R.string.pcenter_notes_share_to_person);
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
        groupLayout.setOnClickListener(this);
        personLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);

        // The layout has three rows; this screen hides the person-group row and its divider,
        // leaving the contacts row (rlGroup) and the topic row (rlPerson).
        personGroupLayout.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        groupText.setText(R.string.pcenter_message_root_contacts);
        personText.setText(R.string.dynamic_my_topic);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read after the view exists; usersGroupId stays null when it is absent and
        // is forwarded to AddPersonGroupMemberActivity as is.
        Bundle bundle = getArguments();
        if (bundle != null) {
            usersGroupId = bundle.getString("usersGroupId", null);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            // Back cancels the whole host activity, not just this fragment.
            hostActivity.setResult(Activity.RESULT_CANCELED);
            hostActivity.finish();
        } else if (id == R.id.rlGroup) {
            Intent intent = new Intent(hostActivity, AddPersonGroupMemberActivity.class);
            intent.putExtra("usersGroupId", usersGroupId);
            // Besides usersGroupId, the member screen receives "falg" 101, a PersonGroup with id 0
            // under "personGroup", and "addPerson" true.
            intent.putExtra("falg", 101);
            PersonGroup personGroup = new PersonGroup();
            personGroup.setId(0);
            personGroup.setName("111");
            intent.putExtra("personGroup", personGroup);
            intent.putExtra("addPerson", true);
            startActivityForResult(intent, REQUEST_ADD_MEMBER);


        } else if (id == R.id.rlPerson) {
            // The fragment's own arguments are reused when present, so their keys, such as
            // usersGroupId and selectedItems, travel with the picker flags. The two putBoolean
            // calls write into that arguments bundle itself, so the flags remain in it afterwards.
            Bundle bundle = getArguments();
            if(bundle==null){
                bundle = new Bundle();
            }
            Intent intent = new Intent(hostActivity, SelGroupReceiverActivity.class);
            intent.putExtra("title", hostActivity.getString(R.string.pcenter_message_SendWeChat_SelectGroup));//选择圈组
            bundle.putBoolean("choiceModel",true);
            bundle.putBoolean("onlyChoicePerson",true);
            intent.putExtras(bundle);
            // The topic picker's result is routed by REQUEST_SELECT_GROUP, not
            // REQUEST_SELECT_PERSON.
            startActivityForResult(intent, REQUEST_SELECT_GROUP);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK, including cancel, leaves this screen open so the
        // user can choose again.
        if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the path marker is returned here; the member screen's own result data is
                // not forwarded.
                Intent intent = new Intent();
                intent.putExtra("fromGroup", 1);//来自于分享到人
                hostActivity.setResult(Activity.RESULT_OK, intent);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_SELECT_GROUP) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker's selection data is passed on to the caller unchanged, with fromGroup
                // 2 added to mark this path.
                data.putExtra("fromGroup", 2);//来自于分享到人
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
            }
        }

    }
}
