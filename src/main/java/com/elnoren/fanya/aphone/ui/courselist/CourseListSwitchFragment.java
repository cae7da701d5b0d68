/*
 * Shows a course list that depends on the account's role, by adding one of two list fragments into
 * the fragment_content container through the child fragment manager. A role id of "1" picks the
 * teacher list. Any other value, including null, picks the student list. The wait indicator is
 * hidden at once, since this fragment does no loading of its own.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.account.AccountManager;

public class CourseListSwitchFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new CourseListSwitchFragment();
    }

    private View waitView;
    /**
     * Both list fragments are created with every instance of this fragment, but only the one
     * matching the role is ever added.
     */
    private Fragment teacherFragment = new TeacherClassFragment();
    private Fragment studentFragment = new StudentClassFragment();
    private FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_myfragment, null);
        waitView = rootView.findViewById(R.id.pgWait);
        waitView.setVisibility(View.GONE);
        fragmentManager = getChildFragmentManager();
        if ("1".equals(AccountManager.getInstance().getAccount().getRoleid())) {
            // The transaction uses the child fragment manager, which keeps the fragment added
            // across view recreation, so it is only added into R.id.fragment_content once.
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The commit sits inside the if, so when the fragment is already added the transaction
            // is begun and dropped without a commit.
            if (!teacherFragment.isAdded()) transaction.add(R.id.fragment_content, teacherFragment).commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!studentFragment.isAdded()) transaction.add(R.id.fragment_content, studentFragment).commit();
        }

        return rootView;
    }


}
