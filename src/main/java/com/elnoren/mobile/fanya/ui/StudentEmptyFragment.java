/*
 * Shows the fixed fragment_student_emptyview layout and has no behavior of its own; newInstance
 * creates it with a given arguments bundle.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

public class StudentEmptyFragment extends BaseFragment {

    private Activity activity;

    public StudentEmptyFragment() {
        // Required empty public constructor
    }

    /**
     * Arguments set here are restored by the framework when the fragment is recreated through the
     * empty constructor.
     */
    public static StudentEmptyFragment newInstance(Bundle bd) {
        StudentEmptyFragment fragment = new StudentEmptyFragment();
        fragment.setArguments(bd);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity passed to onAttach.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_student_emptyview, null);
    }


}
