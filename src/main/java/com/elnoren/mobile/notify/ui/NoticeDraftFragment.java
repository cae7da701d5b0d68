/*
 * Lists the draft notices kept in DraftNoticeDao inside a SwipeBackLayout, either all of them or
 * only those matching keyword4. onAttach must run first: it sets the DAO, reads keyword4, the
 * entry mode and isShow from the arguments, and reads sourceMode from preferences, which decides
 * whether drafts of sourceType 1000 are listed. Loading, editing, deleting and clearing each
 * update dataList from the DAO using that filter, refresh the adapter and call updateClearButton.
 * Each change posts a Placeholder on EventBus. Tapping a draft opens CreateNoticeActivity2, and
 * the edit result triggers a reload.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.BaseDataListFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.model.Placeholder;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.util.PreferenceUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * 草稿箱
 */
@NBSInstrumented
public class NoticeDraftFragment extends BaseDataListFragment<Parcelable>
        implements View.OnClickListener, ViewNoticeItem.NoticeItemListener {
    private DraftNoticeDao noticeManager;

    private Activity activity11;
    private String keyword4;
    private int mode;//从哪个入口进入的草稿箱
    /**
     * Used for the search screen; onActivityResult here does not reload on this code.
     */
    private static final int REQUEST_SEARCH = 18;
    /**
     * Kept below 65536, as request codes started from a fragment must fit in 16 bits;
     * onActivityResult rebuilds the list when this code comes back.
     */
    public static final int REQUEST_EDIT = 65299;
    /**
     * Read from the arguments and passed on to NoticeDraftSearchActivity in its extras.
     */
    private int isShow = 0;
    private int sourceMode;//2:显示全部草稿,否则不显示sourceType为1000的草稿

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity11 = activity;
        noticeManager = DraftNoticeDao.getInstance(activity11);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword4 = bundle.getString("kw");
            mode = bundle.getInt(CommonCodes.EXTRA_FROM, 0);
            isShow = bundle.getInt("isShow");
        }
        // Defaults to 2, which shows every draft; any other stored value hides drafts whose
        // sourceType is 1000.
        sourceMode = PreferenceUtils.getInt(activity11,
                "controlLetterNoticeDraft", 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the base list view so that a swipe gesture acts like the back button of the
        // hosting activity.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.init();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return swipeBackLayout.wrapView(view);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_noticedraft_liet_loader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.tvTitle.setText(getResources().getString(R.string.comment_draftbox));
        titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
        titleBar.btnRight.setText(getResources().getString(R.string.validate_cleanall));
        titleBar.btnRight.setVisibility(View.VISIBLE);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnLeft.setOnClickListener(this);
        // When a keyword is given, this fragment is showing search results, so the title bar is
        // hidden. The drafts are loaded once, by super.onActivityCreated; search results wait
        // until search() is called.
        if (!StringUtils.isEmpty(keyword4)) {
            titleBar.setVisibility(View.GONE);
        }
        // Rows can be swiped open; onDelete closes any open row before it changes the list.
        listView.setSwipeMode(SwipeListView.MODE_SWIPE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The draft is sent as a parcelable with entry code CODE_51; when the editor
                // returns, onActivityResult with REQUEST_EDIT rebuilds the list.
                NoticeInfo noticeInfo = (NoticeInfo) parent.getItemAtPosition(position);
                if (noticeInfo != null) {
                    Intent intent = new Intent(activity11, CreateNoticeActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_51);
                    bundle.putParcelable("noticeInfo", noticeInfo);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_EDIT);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        if (searchBarView != null) {
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Intent intent = new Intent(activity11, NoticeDraftSearchActivity.class);
                    // The fragment's own arguments bundle is reused, so the search screen receives
                    // kw and the entry code plus the current isShow value.
                    Bundle bundle = getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("isShow", isShow);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_SEARCH);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        // Runs before any data is loaded, so the clear button starts disabled while dataList is
        // empty.
        updateClearButton();
    }

    @Override
    protected void loadData() {
        // hasCallback and keyword come from the base class; when hasCallback is set and keyword is
        // empty, nothing is loaded here.
        if (hasCallback && StringUtils.isEmpty(keyword)) {
            return;
        }
        // The DAO is queried on the calling thread, but the results are only applied after a 500
        // ms delay on the handler.
        final List<NoticeInfo> notices = StringUtils.isEmpty(keyword4) ? noticeManager.queryAll()
                : noticeManager.search(keyword4);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.GONE);
                listView.completeRefresh();

                // A new adapter is built only while dataList is empty; otherwise the existing
                // adapter is kept and the drafts are appended to dataList.
                if (dataList.isEmpty()) {
                    adapter = createAdapter();
                    listView.setAdapter(adapter);
                }
                listView.setHasMoreData(false);

                // Example: with drafts of sourceType 0, 1000 and 3 and a sourceMode of 1, only the
                // 0 and 3 drafts are added; with sourceMode 2, all three are.
                if (sourceMode == 2) {
                    dataList.addAll(notices);
                } else {
                    for (int i = 0; i < notices.size(); i++) {
                        NoticeInfo info = notices.get(i);
                        if (info.getSourceType() != 1000) {
                            dataList.add(info);
                        }
                    }
                }


                updateClearButton();
                if (dataList.isEmpty()) {
                    // Chooses the empty message according to whether this instance is showing
                    // search results.
                    if (StringUtils.isEmpty(keyword4)) {
                        noDataTipView.setTipText(getString(R.string.no_cotent));
                    } else {
                        noDataTipView.setTipText(getString(R.string.common_no_search_result));
                    }
                    noDataTipView.setVisibility(View.VISIBLE);
                    listView.setLoadMoreEnabled(false);
                } else {
                    adapter.notifyDataSetChanged();
                    // loadComplete is posted 10 ms after notifyDataSetChanged instead of being
                    // called in the same message.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.loadComplete(true, null);
                        }
                    }, 10);
                }

            }
        }, 500);
    }

    @Override
    protected BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(activity11, dataList);
        adapter.setFrom(mode);
        adapter.setDeleteItemListener(this);
        return adapter;
    }

    /**
     * No URL or result type is used, because loadData reads from DraftNoticeDao instead of
     * building a request.
     */
    @Override
    protected String buildUrl(String kw, int page) {
        return null;
    }

    @Override
    protected Class<Parcelable> getResultType() {
        return null;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == titleBar.btnRight) {
            showClearDialog();
        } else if (v == titleBar.btnLeft) {
            activity11.onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Greys out and disables clear-all whenever dataList is null or empty, and enables it in blue
     * otherwise. Each path in this class that changes dataList calls this afterwards.
     */
    private void updateClearButton() {
        if (dataList == null || dataList.isEmpty()) {
            titleBar.btnRight.setTextColor(Color.parseColor("#808080"));
            titleBar.btnRight.setEnabled(false);
        } else {
            titleBar.btnRight.setTextColor(Color.parseColor("#0099ff"));
            titleBar.btnRight.setEnabled(true);
        }
    }

    private void showClearDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.note_draft_clear_notice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // With sourceMode 2, every draft is deleted. Otherwise each matching
                        // draft's whole sourceType is deleted, so drafts of types 3, 3 and 1000
                        // lead to two deleteBySourceType("3") calls and the 1000 draft stays.
                        if (sourceMode == 2) {
                            noticeManager.deleteAll();
                            dataList.clear();
                            updateClearButton();
                        } else {
                            List<NoticeInfo> notices = noticeManager.queryAll();
                            for (int i1 = 0; i1 < notices.size(); i1++) {
                                NoticeInfo info = notices.get(i1);
                                if (info.getSourceType() != 1000) {
                                    noticeManager.deleteBySourceType(info.getSourceType() + "");
                                }
                            }
                            // Emptied without a reload, which matches the view because only drafts
                            // of sourceType 1000, which are hidden in this mode, remain stored.
                            dataList.clear();
                            updateClearButton();
                        }
                        adapter.notifyDataSetChanged();
                        // Posted after each change to the stored drafts, as also done in
                        // onActivityResult and onDelete.
                        EventBus.getDefault().post(new Placeholder());
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, so backing out of the editor also rebuilds the list from the
        // DAO.
        if (requestCode == REQUEST_EDIT) {
            dataList.clear();
            List<NoticeInfo> notices = StringUtils.isEmpty(keyword4) ? noticeManager.queryAll()
                    : noticeManager.search(keyword4);
            if (sourceMode == 2) {
                dataList.addAll(notices);
            } else {
                for (int i = 0; i < notices.size(); i++) {
                    NoticeInfo info = notices.get(i);
                    if (info.getSourceType() != 1000) {
                        dataList.add(info);
                    }
                }
            }
            adapter.notifyDataSetChanged();
            updateClearButton();
            EventBus.getDefault().post(new Placeholder());
        }
    }


    @Override
    public void search(String kw) {
        // keyword4 is set before super.search so that any loadData it leads to queries with the
        // new keyword.
        keyword4 = kw;
        super.search(kw);
    }

    @Override
    public void onUnstick(NoticeInfo noticeInfo) {

    }

    @Override
    public void onDelete(final NoticeInfo noticeInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.message_notice_delete_message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.something_xuexitong_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Any swiped-open row is closed before the list is rebuilt under it.
                        listView.closeOpenItems();
                        if (noticeInfo != null) {
                            // Removes only the chosen draft by its uu_id, then rebuilds dataList
                            // from scratch using the same keyword and sourceType filter as
                            // loadData.
                            noticeManager.deleteByUuid(noticeInfo.getUu_id());
                            dataList.clear();
                            List<NoticeInfo> notices = StringUtils.isEmpty(keyword4) ? noticeManager.queryAll()
                                    : noticeManager.search(keyword4);
                            if (sourceMode == 2) {
                                dataList.addAll(notices);
                            } else {
                                for (int i1 = 0; i1 < notices.size(); i1++) {
                                    NoticeInfo info = notices.get(i1);
                                    if (info.getSourceType() != 1000) {
                                        dataList.add(info);
                                    }
                                }
                            }
                            // The reload uses keyword4, so after a delete in search mode only the
                            // matches are listed.
                            adapter.notifyDataSetChanged();
                            listView.loadComplete(true, null);
                            updateClearButton();
                            EventBus.getDefault().post(new Placeholder());
                        }
                    }
                }).show();
    }

    @Override
    public void onRecall(NoticeInfo noticeInfo) {

    }

    @Override
    public void onStick(NoticeInfo noticeInfo) {

    }

    @Override
    public void onMove(NoticeInfo noticeInfo) {

    }
}
