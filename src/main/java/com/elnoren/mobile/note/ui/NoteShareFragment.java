/*
 * Offers two share targets for a note, a group or a person, and passes the picker's answer back as
 * the host activity's result. onActivityCreated reads a group id and any earlier selections from
 * the arguments. Tapping a row starts NoteShareToGroupFragment or NoteSharePersonFragment for a
 * result. An OK result that carries data is forwarded unchanged, with person results tagged by an
 * extra, and the host then finishes. Back cancels.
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
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class NoteShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Request codes compared in onActivityResult to tell which picker returned.
     */
    private static final int REQUEST_SELECT_GROUP = 9814;
    private static final int REQUEST_CODE_SECONDARY = 9815;
    public static final int REQUEST_SELECT_PERSON = 9816;


    protected Button rightButton;
    protected TextView titleView;
    protected Button leftButton;
    protected View personGroupRow;
    protected View groupRow;
    private Activity activity;
    private View personRow;
    private String groupId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored for setResult and finish when a picker returns or the user goes back.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notebook_select_contact_fragment, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.pcenter_notes_share);
        titleView.setVisibility(View.VISIBLE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);

        personGroupRow = view.findViewById(R.id.rlpersonGroup);
        groupRow = view.findViewById(R.id.rlGroup);
        personRow = view.findViewById(R.id.rlPerson);
        firstDivider = view.findViewById(R.id.line);
        secondDivider = view.findViewById(R.id.line1);
        thirdDivider = view.findViewById(R.id.line2);
        personGroupLabel = (TextView) view.findViewById(R.id.tv_personGroup);
        groupLabel = (TextView) view.findViewById(R.id.tv_group);
        personLabel = (TextView) view.findViewById(R.id.tv_person);

        groupRow.setOnClickListener(this);
        personRow.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // The combined row and its divider are hidden and get no click listener, so only the group
        // and person rows are active.
        personGroupRow.setVisibility(View.GONE);
        firstDivider.setVisibility(View.GONE);
        groupLabel.setText(R.string.pcenter_notes_share_to_group);
        personLabel.setText(R.string.pcenter_notes_share_to_person);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The group id and the earlier person selection are passed on to the person picker;
            // they stay null if the arguments lack them.
            groupId = bundle.getString("usersGroupId", null);
            selectedPersons = bundle.getParcelableArrayList("selectedItems");
            selectedGroups = bundle.getParcelableArrayList("selectedGroupItems");
        }
    }

    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private TextView personGroupLabel;
    private TextView groupLabel;
    private TextView personLabel;


    /**
     * 已经选择的人名
     */
    private ArrayList<ContactPersonInfo> selectedPersons = null;
    /**
     * 已经选择的组名
     */
    private ArrayList<Group> selectedGroups = null;

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btnLeft:
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                break;
            case R.id.rlGroup:
                // The group picker receives this fragment's own arguments as given, or an empty
                // Bundle when there are none.
                Bundle bundle = getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                FragmentLauncher.startFragmentForResult(this, NoteShareToGroupFragment.class, bundle, REQUEST_SELECT_GROUP);
                break;
            case R.id.rlPerson:
                // The person picker gets a new Bundle holding only the earlier person selection
                // and the group id.
                bundle = new Bundle();
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
                bundle.putString("usersGroupId", groupId);
                FragmentLauncher.startFragmentForResult(this, NoteSharePersonFragment.class, bundle, REQUEST_SELECT_PERSON);
                break;

        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_GROUP) {
            // A cancelled picker or a result without data leaves this screen open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }
        }else if (requestCode == REQUEST_SELECT_PERSON) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Only the person path adds isFromGroup, set to 3, before forwarding the picker's
                // intent.
                data.putExtra("isFromGroup",3);
                activity.setResult(Activity.RESULT_OK,data);
                activity.finish();
            }
        }
        // The superclass is called after the result has been handled, including when the host is
        // already finishing.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
