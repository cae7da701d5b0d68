/*
 * Shows the team and department screen: a header with one row per unit from MultipleUnitsDao above
 * the parent's contact list, a second header (footerView2) shown only when departments load, and a
 * footer or right button that calls openNewDept. onCreateView reads the units and builds the
 * header; onActivityCreated inflates the extra views, attaches them and, when there are no units
 * and either no departments or no persons, runs the loader and then reloads departments. A unit
 * tap copies the arguments, saves globalSelectedPersons to SelectedAttentionCache and opens
 * ContactsFragment. onDeptsLoaded rebuilds the unit header when BuildDeptActivity or
 * BuildPersonActivity sets needRefresh. When no departments come back, it shows a tip with a
 * clickable span.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.MultipleUnitsDao;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.util.ClickUtils;
import com.gartetor.AppConfig;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

/**
 * 团队部门页
 *
 */
@NBSInstrumented
public class TeamDeptFragment extends ContactsFragment {
    /**
     * Replaced by onDeptsLoaded on refresh; its visibility also marks whether it is attached for
     * applySortAndShow.
     */
    private View headerView;
    private View footerView;
    /**
     * Despite its name, it is added to personList as a header after headerView, and is visible
     * only when departments are loaded.
     */
    private View footerView2;
    /** This page lists the top-level departments (findTopLevel, findByFid), so level 1. */
    private int deptLevel = 1;
    /**
     * Set in onCreateView before createTeamList, which reads from it.
     */
    private MultipleUnitsDao teamDataManager;

    private DeptItemView noTeamView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The DAO must be ready before createTeamList runs on the next line.
        teamDataManager = MultipleUnitsDao.getInstance(activity);
        headerView = createTeamList(inflater);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Adds one row per unit returned by findAll, in list order, each carrying the unit's name and
     * fid. A null or empty result leaves the header with no children.
     */
    private LinearLayout createTeamList(LayoutInflater inflater) {

        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        List<MultipleUnitsInfo> teams = teamDataManager.findAll();
        if (teams != null && teams.size() > 0) {
            for (int i = 0; i < teams.size(); i++) {
                headerView.addView(createTeamItem(inflater, teams.get(i).getName(), teams.get(i).getFid()), itemLp);
            }
        }


        return headerView;
    }

    private DeptItemView createTeamItem(LayoutInflater layoutInflater, String text, String fid) {

        DeptItemView itemView = (DeptItemView) layoutInflater.inflate(R.layout.item_contacts_dept_team, null);
        itemView.layoutActionButtons(false, false, false);
        // The lambda captures this row's fid, so each row opens its own unit.
        itemView.setOnClickListener(v -> onTeamClicked(fid, v));

        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(text);

        // Only a row whose text equals the personal-group string gets the leading icon with 5dp
        // padding.
        if (TextUtils.equals(text, setListMode(R.string.pcenter_message_my_Persongroup))) {
            itemView.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
            itemView.nameText.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5.0F));
        }

        itemView.setDepartmentInfo(departmentInfo);
        return itemView;
    }


    private void onTeamClicked(String fid, View v) {
        openTeamDept((DeptItemView) v, fid);
    }

    /**
     * Resolves a string resource through the cached activity; it needs onAttach to have run.
     */
    public String setListMode(int res) {
        return activity.getString(res);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both extra views start hidden; onDeptsLoaded shows footerView2 once departments arrive.
        footerView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_view, null);
        footerView.setVisibility(View.GONE);

        footerView2 = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_2view, null);
        footerView2.setVisibility(View.GONE);
        // False only when both fromNotice and fromType are 1; in that case the unit header is not
        // attached.
        boolean shouldShowAll = !((fromNotice == 1) && fromType == 1);

        if (shouldShowAll) {
            personList.addHeaderView(headerView);
        }
        contactsAdapter.setSelectMode(false);
        rightButton.setVisibility(View.GONE);
        List<MultipleUnitsInfo> teams = teamDataManager.findAll();
        int usercount = personDb.countPersons(true);
        List<ContactsDepartmentInfo> deptResultInfo = null;
        // A non-empty folderId asks for departments under that folder, otherwise top-level ones;
        // hasAllSub is false for LIST_TYPE_TEAM and true for any other list type.
        if (!TextUtils.isEmpty(folderId)) {
            // The team list asks for the custom departments; any other list type for the unit's.
            boolean hasAllSub = listType == CommonCodes.LIST_TYPE_TEAM ? false : true;
            deptResultInfo = deptDb.findByFid(hasAllSub, folderId);
        } else {
            boolean hasAllSub = listType == CommonCodes.LIST_TYPE_TEAM ? false : true;
            deptResultInfo = deptDb.findTopLevel(hasAllSub);
        }
        // Needs a non-null, empty unit list, plus either an empty department list or zero persons.
        // For example, 0 units, 3 departments and 0 persons triggers a load, while a null unit
        // list never does.
        if (teams != null && teams.size() == 0
                && ((deptResultInfo != null && deptResultInfo.size() == 0) || usercount == 0)) {
            if (noTeamView != null) {
                noTeamView.setVisibility(View.GONE);
            }
            dataLoader.load(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (personDb.countPersons(true) != 0) {
                        if (noTeamView != null) {
                            noTeamView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Departments are force-reloaded after the loader finishes, whatever the new
                    // person count is.
                    loadDeptsAsync(true);
                }
            });
        }
        footerView.setOnClickListener(this);
        // In choice mode there is no new-department footer; otherwise footerView is attached and
        // routed to onClick.
        if (choiceMode) {
            rightButton.setVisibility(View.GONE);
        } else {
            personList.addFooterView(footerView);
        }
        // Added after headerView so it appears below the unit rows; onDeptsLoaded keeps this order
        // when it rebuilds.
        personList.addHeaderView(footerView2);
        personList.refreshList();
    }

    /**
     * Copies the arguments into a new Bundle, so the fragment's own arguments stay unchanged. The
     * "-1" fid opens ContactsFragment without topTitle and fid_mu, while any other fid passes the
     * row's text as topTitle and the fid as fid_mu. Returns early when
     * ClickUtils.isFastClick(500L) is true.
     */
    private void openTeamDept(DeptItemView view, String fid_mu) {
        if (ClickUtils.isFastClick(500L)) return;
        Bundle b = getArguments();
        if (fid_mu.equals("-1")) {
            Bundle args;
            if (b == null) {
                args = new Bundle();
            } else {
                args = new Bundle(b);
            }
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            args.remove(CommonCodes.EXTRA_FROM3);
            args.remove("newTeamDept");
            // The current selection is written to SelectedAttentionCache before each launch.
            SelectedAttentionCache.saveSelectedItems(globalSelectedPersons);
            FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
        } else {
            Bundle args;
            if (b == null) {
                args = new Bundle();
            } else {
                args = new Bundle(b);
            }
            args.putBoolean("showDeptList", true);
            args.putBoolean("showSearchHeader", true);
            args.remove("dept");
            args.remove(CommonCodes.EXTRA_FROM3);
            args.remove("newTeamDept");
            args.putString("topTitle", view.nameText.getText().toString());
            args.putString("fid_mu", fid_mu);
            SelectedAttentionCache.saveSelectedItems(globalSelectedPersons);
            FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
        }
    }


    /**
     * A search tap saves the selection and opens AllPersonSearchActivity. The footer and any view
     * with id btnRight clear refresh and call openNewDept; everything else goes to the parent.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBar) {
            Intent i = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            SelectedAttentionCache.saveSelectedItems(globalSelectedPersons);
            args.putBoolean("showContacts", true);
            i.putExtras(args);
            startActivityForResult(i, 1);
        } else if (v == footerView) {
            refresh = false;
            openNewDept();
        } else if (v.getId() == R.id.btnRight) {
            refresh = false;
            openNewDept();
        } else {
            super.onClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Same rule as the visibility flag: sortType 0 re-adds a hidden header and any other type
     * removes a visible one. It acts on whatever headerView currently holds after a rebuild.
     */
    @Override
    protected void applySortAndShow(List<ContactPersonInfo> personList) {
        super.applySortAndShow(personList);

        if (sortType == 0) {
            if (headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                this.personList.addHeaderView(headerView);
            }
        } else {
            if (headerView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                this.personList.removeHeaderView(headerView);
            }
        }
    }

    @Override
    protected void setupTitleBar() {
        super.setupTitleBar();
        // In choice mode the title is the add-member string; otherwise it is the contacts title.
        if (choiceMode) {
            titleView.setText(setListMode(R.string.myfriend_addmember));
        } else {
            titleView.setText(setListMode(R.string.pcenter_message_Contacts));
        }
    }

    /**
     * Shows or hides the right button from AppConfig.showRightButton alone.
     */
    private void confirmSelection() {
        if (AppConfig.showRightButton) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * The tip layout is always hidden. For an empty list, choice mode with onlyChoicePerson hides
     * the right button; otherwise AppConfig decides, and outside choice mode the button also gets
     * the group-add icon. A non-empty list changes nothing else.
     */
    @Override
    protected void setEmptyVisible(boolean isEmptyVisible) {
        noListTipLayout.setVisibility(View.GONE);
        if (isEmptyVisible) {
            if (choiceMode) {
                if (onlyChoicePerson) {
                    rightButton.setVisibility(View.GONE);
                } else {
                    confirmSelection();
                }
            } else {
                confirmSelection();
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
            }
        }
    }

    @Override
    protected void onDeptsLoaded(List<ContactsDepartmentInfo> resultInfo) {
        super.onDeptsLoaded(resultInfo);

        if (BuildDeptActivity.needRefresh || BuildPersonActivity.needRefresh) {
            // Rebuilds under the same fromNotice/fromType condition that decided whether
            // onActivityCreated attached the header.
            if (deptLevel == 1 && (!(fromNotice == 1) || (fromType != 1))) {
                if (footerView2 != null) {
                    // Both headers are removed and re-added so the new unit list is again followed
                    // by footerView2.
                    personList.removeHeaderView(footerView2);
                }
                if (headerView != null) {
                    personList.removeHeaderView(headerView);
                }
                headerView = createTeamList(LayoutInflater.from(activity));
                personList.addHeaderView(headerView);
                personList.addHeaderView(footerView2);
            }
        }
        // A non-empty result shows footerView2; a null or empty one hides it and shows the no-team
        // tip without its background or arrow.
        if (resultInfo != null && resultInfo.size() > 0) {
            footerView2.setVisibility(View.VISIBLE);
        } else {
            noListTipLayout.setBackground(null);
            noListTipLayout.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.GONE);
            footerView2.setVisibility(View.GONE);
            String text = getString(R.string.no_team_and_create);
            String notClick = getString(R.string.no_team_and_create_tag);
            // When the tag substring is not in the text, plain text is shown with no link.
            int indexC = text.indexOf(notClick);
            if (indexC < 0) {
                noDataTipView.setText(text);
            } else {
                SpannableString spannableString = new SpannableString(text);
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc));
                // Colours the first 10 characters grey.
                spannableString.setSpan(span, 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Only the tag's range is clickable. It is drawn blue with no underline and calls
                // openNewDept when tapped.
                spannableString.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget, this);
                        openNewDept();
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(getResources().getColor(R.color.blue_0099ff));
                        ds.setUnderlineText(false);
                    }

                }, indexC, indexC + notClick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataTipView.setText(spannableString);
                // LinkMovementMethod is what lets the ClickableSpan receive taps in a TextView.
                noDataTipView.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }

    }

    @Override
    protected void onPageSelected(int position) {
        super.onPageSelected(position);
    }

    @Override
    protected void loadDeptsAsync(boolean forceLoad) {
        // The progress bar is shown before the parent starts loading.
        progressBar.setVisibility(View.VISIBLE);
        super.loadDeptsAsync(forceLoad);
    }

    @Override
    protected void resetListView() {
        super.resetListView();
    }

}
