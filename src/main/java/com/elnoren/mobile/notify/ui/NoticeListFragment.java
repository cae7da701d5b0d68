/*
 * Shows a swipe-back list of notices and folders whose content and title depend on the arguments
 * read in onAttach. onActivityCreated wires the title-bar buttons, item clicks, long clicks and
 * the search bar. It then sets the filter fields (listType2, statusFilter, loadMode, showMode)
 * either from noticeType or from the folder arguments, and calls reload. buildUrl receives a
 * cursor and page index and turns these fields, the course id and the keyword into one of several
 * ApiUrls requests; while searching it rewrites the filter fields itself. search stores the
 * keyword before delegating, so later buildUrl calls take the search branch.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.helper.NoticeDetailOpener;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

/**
 * Subclass of NoticeListFragment2 that uses inherited fields such as titleBar, listView, dataList,
 * mirrorFlag, topFolderMode and forbidBatch, and overrides buildUrl, onClick, openCreateNotice and
 * search.
 */
@NBSInstrumented
public class NoticeListFragment extends NoticeListFragment2 {
    private String courseName2;
    private ArrayList<Clazz> clazzList2;
    private String tag2;
    /**
     * Stays true unless the arguments explicitly set showRightBtn to false.
     */
    private boolean showRightBtn2=true;
    private String keyword6;
    private String listType2;
    private String courseId3;
    private String extraFilter=null;
    private String folderName;
    /**
     * Becomes 10 for folder views and for the non-typed list; buildUrl's search branch checks for
     * 10, and the search screen receives this value as isShow.
     */
    private int showMode=0;
    private int from;
    /**
     * The default 1000 holds only when there is no arguments bundle; with a bundle, getInt returns
     * 0 for a missing notice_type key, which selects the first branch of selectNoticeFilter.
     */
    private int noticeType = 1000;
    private int noticeListType;
    private String statusFilter;
    private String requestType;
    private int loadMode;
    /** 1 once onActivityCreated has set the list up. */
    private int createdFlag;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle=getArguments();
        // Without arguments every field keeps its initializer.
        if (bundle!=null) {
            keyword6= bundle.getString("kw");
            // Defaults to an empty string, so the isEmpty checks treat a missing course id as a
            // non-course list.
            courseId3=bundle.getString("courseId", "");
            courseName2=bundle.getString("courseName");
            // Null when absent; a course id combined with a null class list hides both title-bar
            // buttons in onActivityCreated.
            clazzList2=(ArrayList<Clazz>)bundle.getSerializable("clazzList");
            tag2=bundle.getString("tag");
            showRightBtn2=bundle.getBoolean("showRightBtn", true);
            showMode=bundle.getInt("isShow");
            mirrorFlag=bundle.getInt("isMirror",0);
            from = bundle.getInt(CommonCodes.EXTRA_FROM, 0);
            noticeType = bundle.getInt("notice_type");
            noticeListType=bundle.getInt("noticelist_type");
            folderName=bundle.getString("folderName");
            // Stored in the inherited topFolderMode; 0 when absent, and onActivityCreated then
            // does not treat the view as a folder.
            topFolderMode=bundle.getInt("folderId");
            forbidBatch=bundle.getBoolean("forbidBatch");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is wrapped, so the returned root is the swipe layout; swiping back
        // acts like the left title-bar button.
        View v=super.onCreateView(inflater, container, savedInstanceState);
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout
                .setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
                    @Override
                    public void onSwipeBack() {
                        getActivity().onBackPressed();
                    }
                });
        return swipeBackLayout.attachContent(v);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.tvTitle.setText(getResources().getString(R.string.message_notice_sendNotice));
        titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
        titleBar.btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
        titleBar.btnRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnRight2.setOnClickListener(this);
        titleBar.btnLeft.setOnClickListener(this);
        // Course view without a class list hides both buttons; otherwise showRightBtn2 shows only
        // the new-topic button. The later checks run afterwards and override this.
        if (!StringUtils.isEmpty(courseId3)&&clazzList2==null) {
            titleBar.btnRight.setVisibility(View.GONE);
            titleBar.btnRight2.setVisibility(View.GONE);
            noDataTipView.setTipText("暂无通知");
        } else if (showRightBtn2) {
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight2.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(keyword6)) {
            titleBar.setVisibility(View.GONE);
        }
        // Runs after the course branch, so a folder name brings btnRight back even when that
        // branch hid it.
        if (!StringUtils.isEmpty(folderName)) {
            titleBar.btnRight.setVisibility(View.VISIBLE);
        }
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no regular item click follows it,
                // including when batch editing is forbidden.
                if (forbidBatch) return true;
                Object object = parent.getItemAtPosition(position);
                if (object instanceof NoticeInfo) {
                    // Only notices with send_sign 0 open the batch editor; other notices swallow
                    // the long press.
                    int send_sign = ((NoticeInfo) object).getSend_sign();
                    if (send_sign == 0) {
                        selectAllFilter();
                    }
                } else if (object instanceof Folders) {
                    selectAllFilter();
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Object object = parent.getItemAtPosition(position);
                if (object instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) object;
                    // Items with sourceType 3 ignore taps; the exit call comes before the return
                    // so each instrumentation enter has a matching exit.
                    if (notice.getSourceType() == 3) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    NoticeDetailOpener.open(notice, getActivity(), 65277+22);
                } else if (object instanceof Folders) {
                    Folders folders = (Folders) object;
                    // Passes folderName and folderId under the same keys this fragment reads in
                    // onAttach.
                    Intent intent = new Intent(activity, NoticeEmitListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("folderName", folders.getFolderName());
                    bundle.putInt("folderId", folders.getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Folder mode needs both a non-empty name and a nonzero id; for example, name "A" with
        // folderId 0 still goes through selectNoticeFilter.
        if (StringUtils.isEmpty(folderName)||topFolderMode == 0) {
            selectNoticeFilter();
        } else {
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight2.setVisibility(View.GONE);
            titleBar.tvTitle.setText(folderName);
            // Same settings as the fallback branch of selectNoticeFilter, except listType2 stays
            // null and the folder name becomes the title.
            showMode = 10;
            listType2 = null;
            statusFilter = null;
            loadMode = 0;
            reload();
        }
        if (searchBarView!=null) {
            // Runs after the filters are set, so the template branch of selectNoticeFilter
            // (listType2 "1") also changes the search hint.
            if ("1".equals(listType2) || noticeType == 1) {
                ((TextView) searchBarView.findViewById(R.id.tvSearchText)).setText(R.string.elnoren_finding);
            }
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(activity, NoticeEmitSearchActivity.class);
                    // getArguments returns this fragment's own bundle, so the put calls below also
                    // write isShow and forbidBatch into it.
                    Bundle bundle = getArguments();
                    if (bundle==null) {
                        bundle=new Bundle();
                    }
                    bundle.putInt("isShow",showMode);
                    bundle.putBoolean("forbidBatch",true);
                    if ("1".equals(listType2) || noticeType == 1) {
                        bundle.putInt("tag_edit_hint", 1);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 18);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Runs after the folder and filter titles, so course lists always show the course notice
        // title.
        if (!StringUtils.isEmpty(courseId3)) {
            titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
        }
        // Type 1 records a preference flag and shows the drafts header; every other type hides it.
        if (noticeType == 1) {
            PreferenceUtils.putInt(activity, "controlLetterNoticeDraft", 1);
            draftsHeader.show();
        } else {
            draftsHeader.hide();
        }
        createdFlag = 1;
    }

    /**
     * Sends the currently loaded dataList to the batch editor; the cast expects dataList to be an
     * ArrayList of Parcelable items.
     */
    private void selectAllFilter() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putParcelableArrayListExtra("mListData", (ArrayList) dataList);
        intent.putExtra("folderId", topFolderMode);
        startActivityForResult(intent, 22);
    }

    /**
     * 根据 noticeType 设置筛选条件和标题并刷新列表，其他类型显示模板列表
     */
    private void selectNoticeFilter() {
        // Types 0 to 3 differ only in statusFilter and title and all use loadMode 1; for example,
        // type 2 gives statusFilter "1000" with the letter title. Any other value shows the
        // template list with loadMode 0.
        if (noticeType == 0) {
            listType2 = null;
            statusFilter = null;
            titleBar.tvTitle.setText("全部");
            loadMode = 1;
            reload();
        } else if (noticeType == 1) {
            listType2 = null;
            statusFilter = "0";
            titleBar.tvTitle.setText("通知");
            loadMode = 1;
            reload();
        } else if (noticeType == 2) {
            listType2 = null;
            statusFilter = "1000";
            titleBar.tvTitle.setText(getString(R.string.pcenter_letter));
            loadMode = 1;
            reload();
        } else if (noticeType == 3) {
            listType2 = null;
            statusFilter = "4000";
            titleBar.tvTitle.setText("发起的审批");
            loadMode = 1;
            reload();
        } else {
            showMode = 10;
            listType2 = "1";
            statusFilter = null;
            loadMode = 0;
            reload();
            // Written after reload has been called, so this preference is set on every non-typed
            // entry.
            PreferenceUtils.putInt(activity, "sendNoticeId", 1);
        }
    }

    @Override
    protected String buildUrl(String cur, int pageIndex) {
        // Course lists put a prefix before the id: "courseId" plus courseId3 normally, or an
        // alternate prefix when mirrorFlag is 1.
        if (!StringUtils.isEmpty(courseId3)) {
            String courseId;
            if (mirrorFlag == 1) {
                courseId = "fyjxcourseId" + courseId3;
            } else {
                courseId = "courseId" + courseId3;
            }
            if (!StringUtils.isEmpty(keyword6)) {
                return ApiUrls.getNoticeSearchUrl(activity, null, 10,
                        keyword6, courseId, 30, null, 0,
                        pageIndex, cur);
            } else if (noticeListType != 0) {
                // A nonzero type is sent as text, for example 5 becomes "5"; 0 sends null.
                return ApiUrls.getCourseNoticeListUrl(activity, noticeListType + "", courseId, cur, pageIndex);
            } else {
                return ApiUrls.getCourseNoticeListUrl(activity, null, courseId, cur, pageIndex);
            }
        } else {
            // Unlike the course branch, this tests for null, so an empty keyword still builds a
            // search URL.
            if (keyword6 != null) {
                // 搜索时按当前列表类型/文件夹设置筛选条件
                if (showMode == 10) {
                    extraFilter = null;
                    requestType = "1";
                    statusFilter = null;
                    loadMode = 0;
                    noticeType = 1000;
                }
                if (noticeType == 0) {
                    extraFilter = null;
                    requestType = null;
                    statusFilter = null;
                    loadMode = 1;
                } else if (noticeType == 1) {
                    extraFilter = null;
                    requestType = null;
                    statusFilter = "0";
                    loadMode = 1;
                } else if (noticeType == 2) {
                    extraFilter = null;
                    requestType = null;
                    statusFilter = "1000";
                    loadMode = 1;
                } else if (noticeType == 3) {
                    extraFilter = null;
                    requestType = null;
                    statusFilter = "4000";
                    loadMode = 1;
                }
                if (!StringUtils.isEmpty(folderName) && topFolderMode != 0) {
                    extraFilter =  null;
                    requestType = "2";
                    statusFilter = null;
                    loadMode = 0;
                    noticeType = 1000;
                }
                // Each search URL build hides both headers and sets the inherited mySendFilter to
                // 1.
                mySendHeader.hide();
                draftsHeader.hide();
                mySendFilter = 1;
                return ApiUrls.getFilteredNoticeSearchUrl(activity, requestType, 10,
                        keyword6, tag2, 30, null, 0, pageIndex,
                        cur, extraFilter, statusFilter, loadMode);
            } else {
                // The common-entry URL takes no folder id or extra filter; the other URL also
                // carries topFolderMode.
                if (from == CommonCodes.FROM_COMMON) {
                    return ApiUrls.getCommonNoticeListUrl(activity, cur, listType2, statusFilter, loadMode, pageIndex);
                } else {
                    return ApiUrls.getNoticeListUrl(activity, cur, listType2, statusFilter, loadMode, topFolderMode, pageIndex, extraFilter);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Routes title-bar taps; the new-folder menu and the back action come from the parent and
        // the activity.
        if (v==titleBar.btnRight) {
            openCreateNotice();
        } else if (v == titleBar.btnRight2) {
            showNewFolderMenu();
        } else if (v == titleBar.btnLeft) {
            activity.onBackPressed();
        } else if (v == titleBar.tvTitle) {

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void openCreateNotice() {
        // Course creation nests its values in a bundle under "args" rather than as top-level
        // extras.
        if (!StringUtils.isEmpty(courseId3)) {
            Intent intent = new Intent(activity, CreateNoticeActivity2.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("clazzList", clazzList2);
            bundle.putString("courseid", courseId3);
            bundle.putString("courseName", courseName2);
            bundle.putInt("mFrom", 1);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, 65277 + 24);
        } else {
            if (!StringUtils.isBlank(tag2)) {
                Intent intent = new Intent(activity, CreateNoticeActivity2.class);
                // With a tag, extras come from the hosting activity's extraArgs bundle, if it has
                // one, and no FROM extra is set.
                Bundle extraArgs = activity.getIntent().getBundleExtra("extraArgs");
                if (extraArgs!=null) {
                    intent.putExtras(extraArgs);
                }
                startActivityForResult(intent, 65277+24);
            } else {
                Intent intent=new Intent(activity, CreateNoticeActivity2.class);
                if(from== CommonCodes.FROM_COMMON){
                    // Common-entry creation passes the current noticeType under from_common.
                    intent.putExtra("from_common",noticeType);
                }
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_NOTICE);
                startActivityForResult(intent, 65277+24);
            }
        }
    }

    @Override
    public void search(String keyword) {
        // Stored before the parent runs its search, so buildUrl sees the keyword; nothing in this
        // class resets it to null afterwards.
        keyword6 = keyword;
        super.search(keyword);
    }
}
