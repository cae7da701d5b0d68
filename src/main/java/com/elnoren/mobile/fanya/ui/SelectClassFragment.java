/*
 * Lets the user pick classes of a course, from a list passed in the arguments or fetched through
 * CourseRepository when none is passed. clazzes and selectedClazzes are the same list objects the
 * SelectClazzAdapter reads, so every change is followed by notifyDataSetChanged and updateButtons,
 * which set the select-all label and the count on the confirm button. A row tap toggles that
 * class, matching by id, and in single-choice mode a new pick replaces the previous one. Confirm
 * returns the selection to the host activity under selectedClazz with RESULT_OK; the left button
 * finishes the activity without setting a result.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

import java.util.ArrayList;

public class SelectClassFragment extends BaseFragment {

    private TextView titleView;
    private Button leftButton;
    private Button selectAllButton;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private View loadingView;

    /**
     * Its id is needed to fetch classes, and it is replaced by the course the fetch returns.
     */
    private Course course;
    /**
     * Every class shown; the adapter holds this same list, so it is filled in place rather than
     * reassigned.
     */
    private ArrayList<Clazz> clazzes = new ArrayList<>();
    /**
     * Selection is matched by class id, not by object identity.
     */
    private ArrayList<Clazz> selectedClazzes = new ArrayList<>();
    private SelectClazzAdapter clazzAdapter;
    private boolean allSelected = false;
    private boolean singleChoose = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_class, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = view.findViewById(R.id.tvTitle);
        titleView.setText(R.string.select_class);
        leftButton = view.findViewById(R.id.btnLeft);
        selectAllButton = view.findViewById(R.id.bt_All);
        confirmButton = view.findViewById(R.id.btnRight);
        recyclerView = view.findViewById(R.id.rvClassList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        leftButton.setVisibility(View.VISIBLE);
        selectAllButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setTextColor(Color.parseColor("#0099ff"));

        leftButton.setOnClickListener(new ButtonClickListener());
        selectAllButton.setOnClickListener(new ButtonClickListener());
        confirmButton.setOnClickListener(new ButtonClickListener());

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments are required here, and when no class list is passed, course must be present
        // because loadClazzes reads course.id.
        this.course = bundle.getParcelable("course");
        singleChoose = bundle.getBoolean("singleChoose");
        ArrayList<Clazz> svdClz = bundle.getParcelableArrayList("selectedClazz");
        ArrayList<Clazz> clazzList = bundle.getParcelableArrayList("clazzList");
        // The passed selection is copied into this fragment's own list, so the adapter and click
        // handler work on that copy.
        if (svdClz != null && !svdClz.isEmpty()) {
            selectedClazzes.addAll(svdClz);
        }
        // A non-empty passed list is used directly; an empty or missing one triggers the fetch.
        if (clazzList != null && !clazzList.isEmpty()) {
            clazzes.addAll(clazzList);
        } else {
            // The fetch result is handled later by the observer, which relies on setupAdapter
            // below having created clazzAdapter by then.
            loadClazzes();
        }
        if (this.clazzes == null) {
            return;
        }
        setupAdapter();
    }

    private void loadClazzes() {
        // The loading view stays visible until the observer runs.
        loadingView.setVisibility(View.VISIBLE);
        CourseRepository.fetchCourseClazzes(getContext(), course.id, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleCourseLoaded((Course) o);
            }

            public void handleCourseLoaded(@Nullable Course loaded) {
                SelectClassFragment.this.loadingView.setVisibility(View.GONE);
                SelectClassFragment.this.course = loaded;
                // Appends the fetched classes to the shared list so the adapter sees them after
                // the notify call.
                clazzes.addAll(SelectClassFragment.this.course.clazzList);
                clazzAdapter.notifyDataSetChanged();
            }
        });
    }

    private void setupAdapter() {
        clazzAdapter = new SelectClazzAdapter(getContext(), clazzes, selectedClazzes);
        clazzAdapter.setItemClickListener(new SelectClazzAdapter.OnClazzClickListener() {
            @Override
            public void onClazzClick(int position, Clazz clazz) {
                // 查找是否已经选择过了
                Clazz selected = findSelected(clazz);
                if (selected == null) {
                    // Example: single-choice with A selected, tapping B clears the list and adds
                    // B, giving [B]; tapping B again removes it, giving [].
                    if (singleChoose) {
                        selectedClazzes.clear();
                    }
                    selectedClazzes.add(clazz);
                } else {
                    selectedClazzes.remove(selected);
                }
                clazzAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        // The adapter only stores this flag.
        clazzAdapter.setCheckable(singleChoose);
        recyclerView.setAdapter(clazzAdapter);
        // Sets the initial labels from any selection passed in the arguments.
        updateButtons();
    }

    /**
     * Returns the stored instance with the same id, so remove() takes out that exact object;
     * returns null when none matches.
     */
    private Clazz findSelected(Clazz clz) {
        for (Clazz clazz: selectedClazzes) {
            if (clz.id.equals(clazz.id)) {
                return clazz;
            }
        }
        return null;
    }

    private void updateButtons() {
        if (singleChoose) {
            selectAllButton.setVisibility(View.GONE);
        } else {
            selectAllButton.setVisibility(View.VISIBLE);
        }
        // Example: 3 classes with all 3 selected shows the cancel-all label and "(3)" after the OK
        // text.
        int sz = selectedClazzes == null ?  0 : selectedClazzes.size();
        // With no classes, the label reads "select all".
        if (sz > 0 && sz == clazzes.size()) {
            selectAllButton.setText(R.string.grouplist_CancelAll);
        } else {
            selectAllButton.setText(R.string.grouplist_SelectAll);
        }
        if (sz > 0) {
            confirmButton.setText(getString(R.string.btn_ok) + "(" + sz + ")");
        } else {
            confirmButton.setText(R.string.btn_ok);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the shared lists so a recreated view does not add the same classes a second time.
        clazzes.clear();
        selectedClazzes.clear();
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view == leftButton) {
                // Finishes without calling setResult.
                getActivity().finish();
            } else if (view == selectAllButton) {
                // allSelected is taken from the current selection, so it matches the label.
                allSelected = selectedClazzes.size() > 0 && selectedClazzes.size() == clazzes.size();
                if (allSelected) {
                    selectedClazzes.clear();
                } else {
                    selectedClazzes.clear();
                    selectedClazzes.addAll(clazzes);
                }
                clazzAdapter.notifyDataSetChanged();
                updateButtons();
                allSelected = !allSelected;
            } else if (view == confirmButton) {
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                // The same key used for the incoming selection, so a caller can pass the result
                // back in on the next visit.
                bundle.putParcelableArrayList("selectedClazz", selectedClazzes);
                data.putExtras(bundle);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }
}
