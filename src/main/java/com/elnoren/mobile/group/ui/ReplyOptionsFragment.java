/*
 * Builds a four-column grid of action labels from createActions and maps a tapped grid position
 * back to the action's string id for the listener. The manager and showExam flags are read only
 * when the view is created, so the setters must run before onCreateView to change the grid.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ui.ExpressionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachment panel of the reply editor: what can go into a reply, by the name of each action.
 * A manager also gets sign-in and live; the examination only shows where the topic allows it. A tap
 * tells the listener the action (its string id) through onPageSelected.
 */
public class ReplyOptionsFragment extends BaseFragment {

    private boolean manager;
    private boolean showExam;
    private ExpressionListener listener;
    /**
     * Holds the string ids in grid order: position i of the grid is actions.get(i), which is how a
     * tap is mapped back to its action.
     */
    private final List<Integer> actions = new ArrayList<>();

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public void setShowExam(boolean showExam) {
        this.showExam = showExam;
    }

    public void setListener(ExpressionListener listener) {
        this.listener = listener;
    }

    /**
     * Twelve actions are always present, in fixed order. A manager adds sign-in and live after
     * location, and the examination goes last. For example, manager false and showExam true gives
     * 13 actions with the examination at position 12; both true gives 15.
     */
    List<Integer> createActions() {
        List<Integer> list = new ArrayList<>();
        list.add(R.string.attach_picture);
        list.add(R.string.attach_take_pic);
        list.add(R.string.attach_voice);
        list.add(R.string.attach_video);
        list.add(R.string.attach_yun_pan);
        list.add(R.string.attach_local_file);
        list.add(R.string.attach_note);
        list.add(R.string.attach_my);
        list.add(R.string.attach_qa);
        list.add(R.string.attach_red_packet);
        list.add(R.string.attach_linker);
        list.add(R.string.attach_location);
        if (manager) {
            list.add(R.string.attach_sign_in);
            list.add(R.string.attach_live);
        }
        if (showExam) {
            list.add(R.string.attach_examination);
        }
        return list;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared first so that a recreated view does not append a second copy of the actions.
        actions.clear();
        actions.addAll(createActions());
        List<String> labels = new ArrayList<>();
        for (int action : actions) {
            labels.add(getString(action));
        }
        GridView grid = new GridView(getContext());
        grid.setNumColumns(4);
        grid.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps do nothing.
                if (listener != null) {
                    listener.onPageSelected(actions.get(position));
                }
            }
        });
        return grid;
    }
}
