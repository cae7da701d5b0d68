/*
 * Hosts the contacts page by embedding a TeamDeptFragment in fl_main. onActivityCreated hands the
 * child this fragment's own arguments, or a new Bundle, after setting the department-list and
 * search-header flags, clearing any dept entry and adding the from and newTeamDept codes.
 * onActivityResult forwards each result to the child fragments.
 */
package com.elnoren.study.contacts.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.contacts.R;

import java.util.List;

/**
 * 通讯录页面
 * 内嵌部门Fragment(TeamDeptFragment)
 */
public class ContactsFragment2 extends BaseFragment {

    private TextView titleView;

    public static ContactsFragment2 newInstance() {
        ContactsFragment2 newFragment = new ContactsFragment2();

        return newFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null root, so layout attributes on the root element of the contacts
        // layout are not applied.
        View contentView = inflater.inflate(R.layout.contacts, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Fragment teamDeptFragment = new TeamDeptFragment();
        Bundle args = getArguments();
        // When arguments exist, the same Bundle is edited and passed to the child, so removing
        // dept also removes it from this fragment's own arguments.
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("showDeptList",true);
        args.putBoolean("showSearchHeader",true);
        args.remove("dept");

        args.putInt(CommonCodes.EXTRA_FROM3,CommonCodes.CODE_20);

        args.putInt("newTeamDept",2);
        teamDeptFragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction proceed even after state has been saved, at
        // the cost of it not being restored.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_main, teamDeptFragment).commitAllowingStateLoss();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //fragment嵌套的时候，如果父容器手动拉起Activity，而不调用fragment的startActivity。那么在父容器的onActivityResult中，
        //不会处理子容器的onActivityResult。会导致没有回调的情况。所以将resultCode往下传递
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if(fragment!=null){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    private void initViews(View rootView) {


    }


}
