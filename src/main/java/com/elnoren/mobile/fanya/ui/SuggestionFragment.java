package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The teacher's mission menu of a course: one row per action; a tap hands the action (its title's
 * string id) to the {@link ActionListener}.
 */
public class SuggestionFragment extends BaseFragment {

    public interface ActionListener {
        void onMenuItemSelected(int action);

        /** The menu was closed without a choice (back). */
        void onDismiss();

        /** The last row: pick missions from the teacher's personal library. */
        void onOpenLibrary();
    }

    private static final int[] ACTIONS = {
            R.string.attach_missions,
            R.string.attach_sign_in,
            R.string.attach_vote_question,
            R.string.attach_preemptive_answer,
            R.string.attach_sel_person,
            R.string.attach_discuss_mission,
            R.string.attach_group_mission,
            R.string.attach_test_mission,
            R.string.attach_mission_ppt,
            R.string.attach_knowledge,
            R.string.attach_datum,
            R.string.attach_thesis,
            R.string.attach_grade,
            R.string.attach_live,
    };

    private ActionListener actionListener;

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ListView listView = new ListView(getContext());
        // The menu lies over the course page's class list: it covers what lies under it.
        listView.setBackgroundColor(Color.WHITE);
        List<String> titles = new ArrayList<String>();
        for (int action : ACTIONS) {
            titles.add(getString(action));
        }
        titles.add("活动库");
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (actionListener == null) {
                    return;
                }
                if (position < ACTIONS.length) {
                    actionListener.onMenuItemSelected(ACTIONS[position]);
                } else {
                    actionListener.onOpenLibrary();
                }
            }
        });
        return listView;
    }

    @Override
    public boolean onBackPressed() {
        if (actionListener != null) {
            actionListener.onDismiss();
            return true;
        }
        return super.onBackPressed();
    }
}
