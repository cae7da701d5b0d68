/*
 * Shows conversations in a drag-sortable list and saves the new order. The list arrives as the
 * parcelable array list "listSortConversation" in the fragment arguments and is read in onAttach.
 * Views are found in onCreateView and wired in onActivityCreated. Each drop moves an item within
 * that same list, which the adapter shares, and the right title button hands the list to
 * ConversationTopManager.reorderTops before finishing the host activity.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.ConversationTopManager;
import com.elnoren.mobile.common.TitleBarView;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class ConversationSortFragment extends BaseFragment implements View.OnClickListener, DragSortListView.DropListener {

    /**
     * Shared with the adapter, so reordering it in drop changes what the list shows once
     * notifyDataSetChanged runs.
     */
    protected List<ConversationInfo> conversations;

    private TitleBarView titleBar;
    private DragSortListView listView;

    private ConversationTopManager conversationManager;

    protected BaseConversationAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments must be set before attach; otherwise getArguments() returns null and this line
        // throws.
        conversations = getArguments().getParcelableArrayList("listSortConversation");
        conversationManager = ConversationTopManager.getInstance(activity);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversation_top_sort, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleBar = (TitleBarView)ViewFinder.findView(view,R.id.viewTitleBar);
        listView = (DragSortListView)ViewFinder.findView(view,R.id.listView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adapter = new ConversationSortAdapter(getActivity(),conversations);
        // Only a drag-enabled list gets the header row, and it is added before the adapter is set.
        if(listView.isDragEnabled()){
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_editor_top_group_header,null);
            listView.addHeaderView(view);
        }
        listView.setAdapter(adapter);

        titleBar.leftButton.setVisibility(View.VISIBLE);
        titleBar.titleView.setText(R.string.sort_resource);

        listView.setDropListener(this);

        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText(R.string.ok);
        titleBar.rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the right button saves; the left button gets no listener here.
        if (v == titleBar.rightButton) {
            saveSorting();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void saveSorting(){
        conversationManager.reorderTops(conversations);
        getActivity().finish();
    }


    @Override
    public void drop(int which, int where) {
        // Moves the dragged item. For [A, B, C], drop(0, 2) removes A to give [B, C], then inserts
        // it at index 2 to give [B, C, A].
        ConversationInfo conversation = conversations.remove(which);
        conversations.add(where, conversation);
        adapter.notifyDataSetChanged();
    }

}
