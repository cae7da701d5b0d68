package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.branch.GroupListFragment2;

/**
 * The groups of one category ("cate" GroupCate, "isShowTopBar"): the group list with its toolbar
 * and back button (when "isShowTopBar") under the category's name, and the link to the group market.
 */
public class GroupCategoryFragment extends GroupListFragment2 {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        GroupCate cate = null;
        if (args != null) {
            boolean showTopBar = args.getBoolean("isShowTopBar");
            args.putBoolean(ARG_TOOLBAR_ENABLE, showTopBar);
            args.putBoolean(ARG_BACK_ENABLE, showTopBar);
            args.putBoolean(ARG_GROUP_MARKET_ENABLE, true);
            cate = (GroupCate) args.getSerializable("cate");
        }
        View root = super.onCreateView(inflater, container, savedInstanceState);
        TextView titleView = root.findViewById(R.id.tvTitle);
        if (cate != null && titleView != null) {
            titleView.setText(cate.getCateName());
        }
        return root;
    }
}
