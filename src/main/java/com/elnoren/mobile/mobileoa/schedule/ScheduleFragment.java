/*
 * Shows the to-dos in a RecyclerView built in code, with this fragment as the adapter's action
 * listener. The items list goes to the adapter once. After that, loadSchedules only clears and
 * refills it and then calls notifyDataSetChanged, so the adapter always reads the same list. The
 * list reloads in onResume, after a tick, and when ScheduleListActivity reports a saved to-do. A
 * screen that changes rows therefore only needs this fragment to come back to the front.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's to-dos from the local schedule table: the open ones by time, then the done
 * ones. Ticking one marks it done (or open again, its reminder set or cancelled with it); a tap
 * opens it in ScheduleDetailActivity.
 */
public class ScheduleFragment extends Fragment implements ScheduleListAdapter.OnScheduleActionListener {

    /**
     * Final and shared with the adapter by reference. Assigning a new list here instead of
     * refilling this one would leave the adapter showing the old rows.
     */
    private final List<ScheduleInfo> items = new ArrayList<>();
    private ScheduleListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new ScheduleListAdapter(this, items);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadSchedules();
    }

    /**
     * Needs onCreateView to have run first, because it notifies the adapter. Rows with state 0
     * come first and rows with state 1 after, each block in the order the DAO returns. With no
     * current account the list ends up empty and the adapter still refreshes.
     */
    void loadSchedules() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        items.clear();
        if (account != null) {
            ScheduleDao dao = ScheduleDao.getInstance(getContext());
            items.addAll(dao.listSchedulesByStateHappenTime(0, account.getUid()));
            items.addAll(dao.listSchedulesByStateHappenTime(1, account.getUid()));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDoneChanged(int position, boolean isDone) {
        // Positions come from the adapter and can be stale, for example a tap that lands just
        // after a reload shortened the list. Such events are dropped.
        if (position < 0 || position >= items.size()) {
            return;
        }
        // The boolean becomes 1 for done and 0 for open. The reload that follows moves the row
        // into the other block.
        ScheduleReminder.create(getContext()).updateDoneState(items.get(position), isDone ? 1 : 0);
        loadSchedules();
    }

    @Override
    public void onItemClick(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        Intent intent = new Intent(getContext(), ScheduleDetailActivity.class);
        intent.putExtra("scheduleID", items.get(position).getCid());
        // Only the row's local id travels in the intent. Changes made on the detail screen show up
        // when onResume reloads this list on return.
        startActivityForResult(intent, 0);
    }
}
