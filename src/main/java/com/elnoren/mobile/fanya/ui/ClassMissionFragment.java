/*
 * Shows one status tab of a class's activity list as an expandable list of groups and their
 * activities, and lets the user open, start or end, edit, attach and delete those activities. Each
 * request goes through the support LoaderManager under its own loader id: a DataLoader fetches the
 * URL in the "apiUrl" argument, an OnCompleteListener parses the raw JSON into the Result on a
 * background thread, and a LoaderCallbacks class applies it on the UI thread. missionDataList is
 * the shared model, read by the adapter, by findPosition and by the edit screens through
 * DataStore. Each request destroys its loader before initLoader, so a fresh request is always
 * made. Start and end requests are guarded by the static submittingAids set, which a failed
 * request or the next finished list load releases.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.fanya.DataStore;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one tab and reports changes to ClassMissionActivity through setStatusChanged and refresh.
 * Several callbacks cast getActivity() to that class, so it must be the host when they run. It is
 * also the adapter's AttachmentActionListener, so clicks, confirms, edits and deletes on list rows
 * arrive here.
 */
@NBSInstrumented
public class ClassMissionFragment extends BaseFragment implements MissionListAdapter.AttachmentActionListener {

    /**
     * Host activity stored in onAttach; it serves as the Context for the loaders, launches and
     * toasts.
     */
    private Context context;
    private Clazz clazz;
    private Course course;
    /**
     * Status of the activities this tab shows, read from the "status" argument. The values 0, 1
     * and anything else select separate mcode fields. It is sent as-is in the list URL and, plus
     * one, in the start/end URL.
     */
    private int status;
    private PullToRefreshExpandableListView listView;
    private MissionListAdapter adapter;
    /**
     * Code taken from the last list reply whose cresult was 1, kept once per status and sent back
     * in the next list request for that status; all three start empty.
     */
    private String mcodeUnstarted = "";
    private String mcodeStarted = "";
    private String mcodeEnded = "";
    private TextView emptyView;
    private View loadingView;
    private View reloadView;
    /**
     * Static, so it is shared by every instance of this fragment in the process: it holds the aids
     * whose start or end request is in flight. onAttachmentConfirm refuses a second request for an
     * aid in the set. A failed request removes its aid, and every finished list load clears the
     * whole set.
     */
    private static Set<Integer> submittingAids = new HashSet<>();

    /**
     * The loader ids are distinct, so the list, delete, start/end, sync and detail requests can
     * run side by side under one LoaderManager.
     */
    private int LOADER_LIST = 33041;
    private static final int LOADER_DELETE = 33042;
    private static final int LOADER_ATTACH = 33043;
    private static final int LOADER_SYNC = 33044;
    private static final int LOADER_DETAIL = 33045;
    /**
     * Index of this tab, read from the "index" argument; the list loads at view creation only when
     * it equals status.
     */
    private int index;
    private static final int REQUEST_EDIT_ATTACH = 37137;
    private static final int REQUEST_ADD_MISSION = 37138;
    private static final int REQUEST_EDIT_MISSION = 37139;

    /**
     * Model behind the adapter, with one entry per group and its activities. The adapter receives
     * this object once and it is then changed in place, so notifyDataSetChanged must follow each
     * change.
     */
    private ArrayList<MissionListData> missionDataList = new ArrayList<>();
    /**
     * Attachment of the last start/end request. startAttachment sets it; ActivityDetailParser
     * reads it on the loader's background thread, and onAttachLoaded reads it later.
     */
    private Attachment pendingAttachment;
    /**
     * Copy of the host's needSync flag. When it is set on the status-0 tab, the empty view shows a
     * clickable text that opens the course web page.
     */
    private boolean hasPendingSync = false;

    /**
     * Factory taking the bundle that onCreateView reads: the "clazz" and "course" parcelables and
     * the "status" and "index" ints.
     */
    public static ClassMissionFragment newInstance(Bundle args) {
        ClassMissionFragment fragment = new ClassMissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * onAttach(Activity) is the older overload; the activity is kept as context for later calls.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * Reads the arguments, builds the views and starts the first list load for the tab whose
     * status equals its index. Other tabs load only when loadMissionList is called on them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container, no view is needed, so nothing is inflated and the arguments stay
        // unread.
        if (container == null) {
            return null;
        }
        Bundle args = getArguments();
        clazz = args.getParcelable("clazz");
        course = args.getParcelable("course");
        status = args.getInt("status");
        index  = args.getInt("index");
        View view = inflater.inflate(R.layout.class_mission_list, container, false);
        initViews(view);
        // needSync is read only when the host is ClassMissionActivity; otherwise hasPendingSync
        // keeps its value.
        if (getActivity() instanceof ClassMissionActivity) {
            hasPendingSync = ((ClassMissionActivity) getActivity()).needSync();
        }

        if (status == index) {
            loadMissionList();
        }
        return view;
    }

    /**
     * Aids of activities opened from the list. handleAttachmentClick adds them when the aid is
     * non-zero and the tab status is not 2, and their details are reloaded when the user comes
     * back to this fragment.
     */
    private List<Integer> pendingAids = new ArrayList<>();

    /**
     * onResume runs again after an opened screen closes, which is when pendingAids holds the aid
     * whose state may have changed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!pendingAids.isEmpty()) {
            loadLiveStatus();
        }
    }

    /**
     * Requests fresh details for the first pending aid only, and applyDetailResult then clears the
     * whole list, so other queued aids are dropped. It returns early when the fragment is not
     * added, because getLoaderManager needs an attached fragment.
     */
    private void loadLiveStatus() {
        if (!isAdded()) {
            return;
        }
        // initLoader with an id that already exists reuses the old loader and its data, so
        // destroying it first forces a new request.
        getLoaderManager().destroyLoader(LOADER_DETAIL);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaUrls.activeDataV2Url(pendingAids.get(0)));
        MissionLoaderCallbacks callbacks = new MissionLoaderCallbacks();
        getLoaderManager().initLoader(LOADER_DETAIL, args, callbacks);
    }

    /**
     * Fetches the list for this tab's status with offset 0 and the mcode stored for that status.
     * MissionListParser turns the reply into groups, and MissionListLoaderCallbacks puts them into
     * missionDataList. It is public so the host can trigger a reload, and it does nothing while
     * the fragment is not added.
     */
    public void loadMissionList() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_LIST);
        Bundle args = new Bundle();
        // This is an empty string until a list reply with cresult 1 arrives for this status.
        String mcode = getMcodeForStatus(status);
        String url = FanyaUrls.taskListUrl(course.id, clazz.id,
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                status, 0, mcode, course.role);
        args.putString("apiUrl", url);
        MissionListLoaderCallbacks callbacks = new MissionListLoaderCallbacks();
        getLoaderManager().initLoader(LOADER_LIST, args, callbacks);
    }

    /**
     * Wires up the pull-to-refresh list, the adapter, and the loading, reload and empty views. The
     * loading view starts visible and is hidden when the list load finishes.
     */
    private void initViews(View view) {
        listView = (PullToRefreshExpandableListView) view.findViewById(R.id.lvMission);
        listView.getRefreshableView().setGroupIndicator(null);
        listView.setOnRefreshListener(refreshListener);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // A long press on a group header opens the add-mission screen; a long press on a child
        // does nothing.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                           long id) {
                // getExpandableListPosition turns the flat list position, which counts headers
                // too, into a packed group/child position whose type picks the branch below.
                long pos = listView.getRefreshableView().getExpandableListPosition(position);
                int gp = ExpandableListView.getPackedPositionType(pos);
                switch (gp) {
                    case 0:// 长按treelist中的group项
                        ExpandableListView.getPackedPositionGroup(pos);
                        launchAddMission();
                        break;
                    case 1:// 长按treelist中child项
                        ExpandableListView.getPackedPositionGroup(pos);
                        ExpandableListView.getPackedPositionChild(pos);
                        break;
                    default:
                        // 选中的是不可处理的位置（mType返回的是2）不进行处理
                        break;
                }
                // Returning false leaves the long press unconsumed, so the list view may still
                // handle it.
                return false;
            }
        });

        // The adapter gets the live missionDataList and the tab status, so later in-place changes
        // show after notifyDataSetChanged.
        adapter = new MissionListAdapter(missionDataList, context, status);
        adapter.setAttachmentActionListener(this);
        listView.getRefreshableView().setAdapter(adapter);
        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(R.id.viewReload);
        // The reload view appears when a list load returns a status other than 1; tapping it sends
        // the same request again.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMissionList();
            }
        });
        emptyView = (TextView) view.findViewById(R.id.showEmpty);
    }

    /**
     * Only type-15 attachments act; any other type is ignored. The activity's type and the tab
     * status choose one branch: the editor, a live start or replay, a group topic, the class page,
     * a course chapter, or else the activity's URL in the web viewer. For example, a type-35
     * activity opens the editor on the status-0 tab but falls through to the web viewer on other
     * tabs.
     */
    private void handleAttachmentClick(Attachment attachment) {
        int type = attachment.getAttachmentType();
        if (type == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();

            int aid = attChatCourse.getAid();
            // The aid is queued so that onResume can refresh this activity's details when the user
            // returns; status-2 tabs are not refreshed.
            if (aid != 0 && status != 2) {
                pendingAids.add(aid);
            }
            int activeType = attChatCourse.getActiveType();
            if (activeType == 35 && status == 0) {
                openEditor(attChatCourse, 0);
            } else if (attChatCourse.getActiveType() == 17 && status != 0) {
                String extraInfo = attChatCourse.getExtraInfo();
                // This local status shadows the field. It holds the "status" from the activity's
                // extraInfo JSON and stays 0 when extraInfo does not parse. The values 1 and 3
                // take the live path; any other value takes the replay path.
                int status = 0;
                try {
                    JSONObject obj = new JSONObject(extraInfo);
                    status = obj.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description map is turned back into a JSON string, which is parsed into
                // LiveParams and is also passed as-is to LiveLauncher.
                Gson gson = GsonProvider.getGson();
                HashMap description = attChatCourse.getDescription();
                String des = gson.toJson(description);

                if (status == 1 || status == 3) {
                    // When a live session is already running, a type-1 session either switches the
                    // floating player or confirms it, and any other type only shows the live-state
                    // toast, so no second session starts from here.
                    if (LiveStateManager.isLiveActive()) {
                        if (LiveStateManager.getLiveType() == 1) {
                            LiveParams liveParams = attChatCourse.getLiveParams();
                            // If the activity has no LiveParams, the click ends with no feedback.
                            if (liveParams == null) {
                                return;
                            }
                            LiveParams floatLiveParams = LivePlayerManager.getInstance().getFloatView().getLiveParams();
                            // Equal params mean this stream is already in the floating player, so
                            // only a dismiss-only dialog appears. Different params switch the
                            // floating player to this stream.
                            if (liveParams.equals(floatLiveParams)) {

                                ConfirmDialog dialog = new ConfirmDialog(getContext());
                                dialog.setTitle("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                dialog.show();

                            } else {
                                try {
                                    LivePlayerManager.getInstance().getFloatView().switchLive(liveParams,attChatCourse.getSubTitle());
                                } catch (LiveException e) {
                                    Log.e("live_tag", Log.getStackTraceString(e));
                                }
                            }
                        } else {
                            LiveStateManager.showLiveStateToast(context);
                        }
                    } else {
                        try {
                            // With no session running, the description JSON becomes LiveParams. An
                            // isYunShi of 1 starts the stream through RkLauncher with the parsed
                            // params; any other value starts it through LiveLauncher with the raw
                            // JSON string. Any failure is logged and nothing opens.
                            JSONObject liveObj = new JSONObject(des);
                            LiveParams params = GsonProvider.getGson().fromJson(liveObj.toString(), LiveParams.class);
                            if (params == null) {
                                return;
                            }
                            if (params.getIsYunShi() == 1) {
                                RkLauncher.startLive(context, params,attChatCourse.getSubTitle());
                            } else {
                                LiveLauncher.startLive(context, des,attChatCourse.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // When the status is neither 1 nor 3, an ifReview of 1 shows a dismiss-only
                    // dialog instead of playback. Otherwise a replay starts by the same isYunShi
                    // choice, unless a live session is already active, in which case only the
                    // live-state toast appears.
                    if (attChatCourse.getIfReview() == 1) {
                        ConfirmDialog dialog = new ConfirmDialog(context);
                        dialog.setTitle("此直播不支持回看")
                                .setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (LiveStateManager.isLiveActive()) {
                            LiveStateManager.showLiveStateToast(context);
                        } else {
                            try {
                                JSONObject liveObj = new JSONObject(des);
                                LiveParams params = GsonProvider.getGson().fromJson(liveObj.toString(), LiveParams.class);
                                if (params == null) {
                                    return;
                                }
                                if (params.getIsYunShi() == 1) {
                                    RkLauncher.startReplay(context, params,attChatCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startReplay(context, des,attChatCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (attChatCourse.getActiveType() == 5 &&
                    status != 0) {
                // Opens a group topic from the topicId and groupId in extraInfo; an empty
                // extraInfo does nothing.
                try {
                    String extraInfo = attChatCourse.getExtraInfo();
                    if (!StringUtils.isEmpty(extraInfo)) {
                        JSONObject object = NBSJSONObjectInstrumentation.init(extraInfo);
                        String topicId = object.optString("topicId");
                        String groupId = object.optString("groupId");
                        // The topic opens only when both topicId and groupId are present;
                        // otherwise a toast is shown.
                        if (!StringUtils.isBlank(topicId) &&
                                !StringUtils.isBlank(groupId)) {
                            // Integer.valueOf throws NumberFormatException for a non-numeric
                            // topicId; the catch below logs it and nothing opens.
                            TopicBodyFragment.openTopic(context, groupId, "",
                                    "", Integer.valueOf(topicId));
                        } else {
                            ToastUtils2.showShortText(getActivity(), "小组id不能为空");
                            return;
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (attChatCourse.getActiveType() == 27 && status == 1) {
                // Only on the status-1 tab: clazz.course is set from this fragment's course before
                // PageRouter opens the class, so the opened class carries it.
                PageRouter router = PageRouter.getInstance();
                clazz.course = course;
                router.openClazz(context, clazz, true);
            } else if (attChatCourse.getActiveType() == 31 && status != 0) {
                // Opens the student course screen at the chapter whose id is the "zjid" in
                // extraInfo, with from set to 2, after filling in clazz.course. An empty extraInfo
                // opens nothing, and a missing zjid passes an empty string.
                try {
                    clazz.course = course;
                    String extraInfo = attChatCourse.getExtraInfo();
                    if (!StringUtils.isEmpty(extraInfo)) {
                        JSONObject object = NBSJSONObjectInstrumentation.init(extraInfo);
                        String knowledgeId = object.optString("zjid");
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) clazz);
                        intent.putExtra("knowledgeId", knowledgeId);
                        intent.putExtra("from", 2);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Every type-15 activity that matched no earlier branch opens its URL in the
                // in-app web viewer with client tool mode 2.
                String activeUrl = attChatCourse.getUrl();
                WebViewerParams params = new WebViewerParams();
                params.setUrl(activeUrl);
                params.setUseClientTool(2);
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens MissionEditFragment in mode 1 for the activity's aid, passed as a decimal string.
     */
    private void openEditor(AttChatCourse attChatCourse, int from) {
        Bundle data = new Bundle();
        data.putInt("mode", 1);
        data.putInt("from", from);
        data.putString("aid", attChatCourse.getAid() + "");
        FragmentLauncher.startFragment(getContext(), MissionEditFragment.class, data);
    }

    /**
     * Row clicks from the adapter go straight to handleAttachmentClick.
     */
    @Override
    public void onAttachmentClick(Attachment attachment) {
        handleAttachmentClick(attachment);
    }

    /**
     * Asks for confirmation first; only the positive button sends the delete request. The
     * positions are kept so the row can be removed once the server agrees.
     */
    @Override
    public void onAttachmentDelete(final int groupPosition, final int childPosition,
                                   final Attachment attachment) {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setMessage(R.string.activity_delete_message).setPositiveButton(
                R.string.common_delete, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAttachment(groupPosition, childPosition, attachment);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        confirmDialog.show();
    }

    @Override
    public void onAttachmentDismiss(Attachment attachment) {

    }

    /**
     * Returning false leaves long clicks on rows unhandled here.
     */
    @Override
    public boolean onAttachmentLongClick(Attachment attachment) {
        return false;
    }

    /**
     * Starts or ends an activity from the row's confirm action. On the status-0 tab, an activity
     * with ishtml 1 opens as a web page instead of being started through the server. Otherwise,
     * after a confirmation whose text depends on the status, startAttachment sends the request.
     * Attachments other than type 15 are ignored.
     */
    @Override
    public void onAttachmentConfirm(Attachment attachment) {
        int type = attachment.getAttachmentType();
        if (type == 15) {
            AttChatCourse acourse = attachment.getAtt_chat_course();
            if (acourse.getIshtml() == 1 && status == 0) {
                int activeType = acourse.getActiveType();
                String src = acourse.getUrl();
                // Type-27 activities get "&startflag=1" added to the end of their URL, the same
                // rule startAttachment uses; the '&' forms a valid parameter only when the URL
                // already has a query string.
                src = activeType == 27 ? src + "&startflag=1" : src;
                WebViewerParams data = new WebViewerParams();
                data.setUrl(src);
                data.setUseClientTool(1);
                data.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", data);
                startActivity(intent);
            } else {
                // Blocks a second request for the same aid while one is in flight, including one
                // sent from another instance, because the set is static.
                if (submittingAids.contains(acourse.getAid())) {
                    ToastUtils2.showLongText(getActivity(), "正在提交...");
                    return;
                }
                String msg = "确认结束此活动？";
                // Status 0 asks to start and shows getTimeLongch under the question; every other
                // status asks to end.
                if (status == 0) {
                    msg = "确认开始此活动？\n" + acourse.getTimeLongch();
                }
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setMessage(msg).setPositiveButton(
                        R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The request runs only after the positive button; cancel closes
                                // the dialog and sends nothing.
                                startAttachment(attachment);
                            }

                        }).setNegativeButton(R.string.dialog_cancel_button, null);
                confirmDialog.show();
            }

        }
    }

    /**
     * Dropping an activity into a group from the adapter opens the edit screen in attach mode for
     * that group.
     */
    @Override
    public void onAttachmentAddedToGroup(MissionGroup group, Attachment attachment) {
        launchAttachMission(group, attachment);
    }

    /**
     * The edit screen's position is recomputed by findPosition from the attachment, not taken from
     * the row positions given here.
     */
    @Override
    public void onAttachmentEdit(int groupPosition, int childPosition, Attachment attachment) {
        submitAttachment(attachment, childPosition);
    }

    /**
     * On the status-0 tab this opens the edit screen at the attachment's flat position; on other
     * tabs it does nothing.
     */
    private void submitAttachment(Attachment attachment, int position) {
        if (status == 0) {
            launchEditMission(findPosition(attachment));
            return;
        }
    }

    /**
     * Puts missionDataList into DataStore under "data" for the edit screen, then starts that
     * screen in add mode, editMode 0.
     */
    private void launchAddMission() {
        DataStore.getInstance().put("data", missionDataList);
        Intent intent = buildEditIntent(0, 0, null);
        // Started from the activity, so the result for this request code reaches the host
        // activity's onActivityResult; this fragment's onActivityResult sees it only if the host
        // passes it on.
        getActivity().startActivityForResult(intent, REQUEST_ADD_MISSION);
    }

    /**
     * Opens the edit screen in mode 1 at a flat position as computed by findPosition, with
     * missionDataList shared through DataStore.
     */
    public void launchEditMission(int position) {
        Bundle data = new Bundle();
        DataStore.getInstance().put("data", missionDataList);
        Intent intent = buildEditIntent(1, position, null);
        intent.putExtras(data);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_MISSION);
    }

    /**
     * Shares both the list and a one-element attachment list, under "attachments", in DataStore,
     * then opens the edit screen in mode 3 for the given group.
     */
    private void launchAttachMission(MissionGroup group, Attachment attachment) {
        DataStore.getInstance().put("data", missionDataList);
        ArrayList<Attachment> data = new ArrayList<>();
        data.add(attachment);
        DataStore.getInstance().put("attachments", data);
        Intent intent = buildEditIntent(3, 0, group);
        getActivity().startActivityForResult(intent, REQUEST_EDIT_ATTACH);
    }

    /**
     * Builds the EditMissionActivity intent used by the add, edit and attach paths. "status" and
     * "type" are always 0 here, whatever this tab's status is, and the group is null except in
     * attach mode.
     */
    private Intent buildEditIntent(int editMode, int position, MissionGroup group) {
        Bundle data = new Bundle();
        data.putInt("editMode", editMode);
        data.putParcelable("course", course);
        data.putParcelable("clazz", clazz);
        data.putInt("position", position);
        data.putParcelable("group", group);
        data.putInt("status", 0);
        data.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(data);
        return intent;
    }

    /**
     * Returns the position of a group or attachment in a flat order where each group header counts
     * one and each of its children counts one after it. Example: with group A holding two children
     * and group B holding one, B's child gives 1 + 2 + 1 = 4 and group B itself gives 3. When
     * nothing matches, the total count is returned.
     */
    private int findPosition(Object object) {
        int appPosition = 0;
        MissionGroup group = null;
        Attachment attachment = null;
        if (object instanceof MissionGroup) {
            group = (MissionGroup) object;
        } else if (object instanceof Attachment) {
            attachment = (Attachment) object;
        }

        // Groups match by identity, and attachments match by their activity aid, so a different
        // Attachment object with the same aid still matches. When searching for a group, the child
        // loop only counts.
        for (int i = 0; i < missionDataList.size(); i++) {
            if (group != null && group == missionDataList.get(i).getMissionGroup()) {
                return appPosition;
            } else {
                appPosition++;
                List<Attachment> list = missionDataList.get(i).getMissionList();

                if (list == null) {
                    continue;
                }
                for (int j = 0; j < list.size(); j++) {
                    if (attachment != null && attachment.getAtt_chat_course().getAid() == list.get(j).getAtt_chat_course().getAid()) {
                        return appPosition;
                    } else {
                        appPosition++;
                    }
                }
            }
        }
        // Reached only when nothing matched; the value is then the number of headers plus
        // children.
        return appPosition;

    }

    /**
     * True when the first group holds exactly one activity. missionDataList must not be empty,
     * since element 0 is read without a check.
     */
    private boolean isSingleMission() {
        List<Attachment> attachments = missionDataList.get(0).getMissionList();
        if (attachments != null && attachments.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sends the start or end request for a type-15 activity. The new status is this tab's status
     * plus one, so 0 becomes 1 and 1 becomes 2. The aid is marked as submitting before the
     * request; ActivityDetailParser parses the reply and AttachLoaderCallbacks applies it.
     */
    private void startAttachment(Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_ATTACH);
        Bundle args = new Bundle();
        int type = attachment.getAttachmentType();
        if (type == 15) {
            // Stored in the field because the background parser has no other handle on which
            // activity this request is for.
            pendingAttachment = attachment;
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse == null) {
                return;
            }
            int aid = attChatCourse.getAid();
            submittingAids.add(aid);
            String src = attChatCourse.getUrl();
            int activeType = attChatCourse.getActiveType();
            // Same startflag rule as onAttachmentConfirm, but here the changed URL is sent as a
            // parameter rather than opened.
            src = activeType == 27 ? src + "&startflag=1" : src;
            String language = "";
            try {
                // The URL and the type title are URL-encoded with UTF-8 so they fit as query
                // values in the formatted request URL. An exception here is caught and no request
                // is sent, and the aid then stays in submittingAids until the next list load.
                language = URLEncoder.encode(src, "utf-8");
                String typeTitle = URLEncoder.encode(attChatCourse.getTypeTitle(), "utf-8");
                // The arguments go in this order: aid, class id, new status, user puid, encoded
                // type title, encoded URL, course id. The format string from setActiveStatusUrl
                // must take them in the same order.
                String url = String.format(FanyaUrls.setActiveStatusUrl(), aid, clazz.id,
                        status + 1, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        typeTitle, language, course.id);
                args.putString("apiUrl", url);
                AttachLoaderCallbacks callbacks = new AttachLoaderCallbacks(attChatCourse);
                getLoaderManager().initLoader(LOADER_ATTACH, args, callbacks);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the delete request for a type-15 activity's aid; other types send nothing. The
     * positions go to DeleteLoaderCallbacks so the row can be removed afterwards.
     */
    private void deleteAttachment(int groupPosition, int childPosition, Attachment attachment) {
        getLoaderManager().destroyLoader(LOADER_DELETE);
        Bundle args = new Bundle();
        int type = attachment.getAttachmentType();
        if (type == 15) {
            AttChatCourse acourse = attachment.getAtt_chat_course();
            String url = String.format(FanyaUrls.deleteActiveUrl(),
                    acourse.getAid(), 1);
            args.putString("apiUrl", url);
            DeleteLoaderCallbacks callbacks = new DeleteLoaderCallbacks(groupPosition, childPosition);
            getLoaderManager().initLoader(LOADER_DELETE, args, callbacks);
        }
    }

    /**
     * Applies a delete reply parsed by StatusResponseParser. It holds the group and child
     * positions the row had when the delete was confirmed.
     */
    private class DeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private int groupPosition;
        private int childPosition;

        public DeleteLoaderCallbacks(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new StatusResponseParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onDeleteLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * Status 1 marks this status as changed on the host, removes the row from missionDataList,
         * and refreshes the adapter and empty view. The stored positions must still point at the
         * same row, so the list must not have been reloaded in between. Any other status changes
         * nothing visible.
         */
        public void onDeleteLoaded(Loader<Result> loader, Result result) {
            // Destroyed after use so the next delete can start a new loader under the same id.
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                ((ClassMissionActivity) getActivity()).setStatusChanged(status, true);
                missionDataList.get(groupPosition).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Applies the reply to a start or end request. The activity kept here is used only to free its
     * aid from submittingAids on failure.
     */
    private class AttachLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private AttChatCourse attChatCourse;

        public AttachLoaderCallbacks(AttChatCourse attChatCourse) {
            this.attChatCourse = attChatCourse;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            // ActivityDetailParser fills in the status, the message and a type-dependent data
            // value before onAttachLoaded runs.
            loader.setOnCompleteListener(new ActivityDetailParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onAttachLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * On status 1, reloads the list and marks this status as changed. A start from the
         * status-0 tab also does more: it marks status 1 as changed when the first group had one
         * activity, may post the activity to the class chat, starts the live stream for type 17,
         * and opens a web page when the raw reply has type 1. On failure it shows the server
         * message and frees the aid.
         */
        public void onAttachLoaded(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                // This load is asynchronous, so isSingleMission below still sees the list as it
                // was before the start.
                loadMissionList();
                ((ClassMissionActivity) getActivity()).setStatusChanged(status, true);
                if (status == 0) {
                    // With a single activity, starting it also changes the status-1 tab, so that
                    // tab is marked changed too. loadMissionList runs again here and replaces the
                    // request sent just above.
                    if (isSingleMission()) {
                        loadMissionList();
                        ((ClassMissionActivity) getActivity()).setStatusChanged(1, true);
                    }
                    try {
                        // The chat target is the class's chatid.
                        ChatMessageSender sender = new ChatMessageSender(context);
                        String destination = clazz.chatid;
                        AttChatCourse chat = pendingAttachment.getAtt_chat_course();
                        String extraInfo = chat.getExtraInfo();

                        List<Attachment> attachments = new ArrayList<>();
                        // The chat message is sent only when extraInfo says ifSendMessage is 1; a
                        // missing key, or extraInfo missing or not JSON, gives 0.
                        int ifSendMessage = 0;
                        try {
                            ifSendMessage = NBSJSONObjectInstrumentation.init(extraInfo).optInt("ifSendMessage");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The activity type decides what goes into the chat message and what
                        // result.getData() holds. Type 27 holds a URL, which opens in the web
                        // viewer and adds nothing to the message. Types 5 and 31 hold a new
                        // Attachment from the reply, type 17 holds the description JSON, and any
                        // other type holds the start time string.
                        if (chat.getActiveType() == 27) {
                            String url = (String) result.getData();
                            WebViewerParams data = new WebViewerParams();
                            data.setUrl(url);
                            data.setUseClientTool(1);
                            data.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", data);
                            startActivity(intent);
                        } else if (chat.getActiveType() == 5 ||
                                chat.getActiveType() == 31) {
                            // ActivityDetailParser built this Attachment from the reply's "infos"
                            // object.
                            Attachment newAttachment = (Attachment) result.getData();
                            attachments.add(newAttachment);
                        } else if (chat.getActiveType() == 17) {
                            // The description JSON string becomes a HashMap and is stored back on
                            // the pending activity, which is then sent.
                            String source = (String) result.getData();
                            Gson gson = GsonProvider.getGson();
                            HashMap description = gson.fromJson(source, HashMap.class);
                            chat.setDescription(description);
                            pendingAttachment.setAtt_chat_course(chat);
                            attachments.add(pendingAttachment);
                        } else {
                            // The old subtitle becomes the title, and the start time from the
                            // reply becomes the new subtitle, or an empty one when the reply had
                            // none; ActivityDetailParser does the same for type 17.
                            String newTitle = chat.getSubTitle();
                            if (!StringUtils.isEmpty(newTitle)) {
                                chat.setTitle(newTitle);
                            }
                            String startTime = (String) result.getData();
                            if (!StringUtils.isEmpty(startTime)) {
                                chat.setSubTitle(startTime);
                            } else {
                                chat.setSubTitle("");
                            }
                            pendingAttachment.setAtt_chat_course(chat);
                            attachments.add(pendingAttachment);
                        }

                        if (ifSendMessage == 1) {
                            sender.sendAttachments(destination, true, attachments);
                        }
                        // This is the same live start as in handleAttachmentClick, but it uses the
                        // description JSON from the reply instead of the stored map.
                        if (chat.getActiveType() == 17) {
                            if (LiveStateManager.isLiveActive()) {
                                if (LiveStateManager.getLiveType() == 1) {
                                    LiveParams liveParams = chat.getLiveParams();
                                    if (liveParams == null) {
                                        return;
                                    }
                                    LiveParams floatLiveParams = LivePlayerManager.getInstance().getFloatView().getLiveParams();
                                    if (liveParams.equals(floatLiveParams)) {

                                        ConfirmDialog dialog = new ConfirmDialog(getContext());
                                        dialog.setTitle("此直播正在观看")
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        dialog.show();
                                        // Returning here, like the other returns in this block,
                                        // skips the check below for a type-1 web page.
                                        return;
                                    } else {
                                        try {
                                            LivePlayerManager.getInstance().getFloatView().switchLive(liveParams,chat.getSubTitle());
                                        } catch (LiveException e) {
                                            Log.e("live_tag", Log.getStackTraceString(e));
                                        }
                                    }
                                } else {
                                    LiveStateManager.showLiveStateToast(context);
                                }
                            } else {
                                try {
                                    // result.getData() is null when the reply had no description;
                                    // parsing then fails, the catch logs it, and no stream starts.
                                    JSONObject liveObj = new JSONObject((String) result.getData());
                                    LiveParams params = GsonProvider.getGson().fromJson(liveObj.toString(), LiveParams.class);
                                    if (params == null) {
                                        return;
                                    }
                                    if (params.getIsYunShi() == 1) {
                                        RkLauncher.startLive(context, params,chat.getSubTitle());
                                    } else {
                                        LiveLauncher.startLive(context, (String) result.getData(),chat.getSubTitle());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The raw reply is parsed again. When its "type" is 1, the URL inside its
                        // "extraInfo" object opens in the web viewer, on top of anything opened
                        // above.
                        JSONObject dataJSON = NBSJSONObjectInstrumentation.init(result.getRawData());
                        if (dataJSON.optInt("type") == 1) {
                            JSONObject extraInfoJSON = dataJSON.optJSONObject("extraInfo");
                            String url = extraInfoJSON.optString("url");
                            WebViewerParams data = new WebViewerParams();
                            data.setUrl(url);
                            data.setUseClientTool(1);
                            data.setToolbarType(2);
                            Intent intent = new Intent(context, WebAppViewerActivity.class);
                            intent.putExtra("webViewerParams", data);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any status other than 1 shows the server message as a toast and frees the aid so
                // the user can try again.
                ToastUtils2.showText(context, result.getMessage());
                if (submittingAids.contains(attChatCourse.getAid())) {
                    submittingAids.remove(attChatCourse.getAid());
                }
            }
        }
    }

    /**
     * Runs on the loader's background thread. It copies "status" and "messages" from the reply
     * into the Result and sets the Result's data according to the pending activity's type. A blank
     * reply leaves the Result untouched.
     */
    @NBSInstrumented
    private class ActivityDetailParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            String data = result.getRawData();
            if (StringUtils.isBlank(data)) {
                return;
            }
            try {
                // Reads the shared pendingAttachment field, which startAttachment set just before
                // this loader started.
                AttChatCourse chatCourse = pendingAttachment.getAtt_chat_course();
                JSONObject object = NBSJSONObjectInstrumentation.init(data);
                int status = object.optInt("status");
                String msg = object.optString("messages");
                String startTime = object.optString("startTime");
                result.setStatus(status);
                result.setMessage(msg);
                // For type 17, this also moves the subtitle into the title and the start time into
                // the subtitle of the pending activity itself, working from this background
                // thread.
                if (chatCourse.getActiveType() == 17) {
                    JSONObject descriptionObj = object.optJSONObject("description");
                    String newTitle = chatCourse.getSubTitle();
                    if (!StringUtils.isEmpty(newTitle)) {
                        chatCourse.setTitle(newTitle);
                    }

                    if (!StringUtils.isEmpty(startTime)) {
                        chatCourse.setSubTitle(startTime);
                    } else {
                        chatCourse.setSubTitle("");
                    }
                    // descriptionObj is null when the key is missing; the data is then left null.
                    result.setData(descriptionObj != null ? descriptionObj.toString() : null);
                } else if (chatCourse.getActiveType() == 5 ||
                        chatCourse.getActiveType() == 31) {
                    // Types 5 and 31 carry a whole activity in "infos", which is parsed into a new
                    // Attachment.
                    JSONObject infosObj = object.optJSONObject("infos");
                    Attachment attachment = Attachment.getAttachmentFromJson(infosObj);
                    result.setData(attachment);
                } else if (chatCourse.getActiveType() == 27) {
                    // Type 27 gets the "jurl" string, which is empty when absent; onAttachLoaded
                    // opens it.
                    result.setData(object.optString("jurl"));
                } else {
                    // All other types get the start time string, which is empty when absent.
                    result.setData(startTime);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "cresult" from the raw list reply. When it is 1, the reply's "mcode" is stored for
     * this status, and the caller replaces the old groups instead of adding to them. A missing key
     * gives 0, and a reply that is not JSON gives -1.
     */
    private int parseCresult(Result result) {
        String json = result.getRawData();
        JSONObject object = null;
        try {
            object = NBSJSONObjectInstrumentation.init(json);
            int cresult = object.optInt("cresult");
            if (cresult == 1) {
                String mcode = object.optString("mcode");
                setMcodeForStatus(mcode, status);
            }
            return cresult;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Background parser for the list reply. With status 1, activities come from the "message"
     * array and groups from the "taskList" array, and buildMissionData joins them; any other
     * status yields an empty list. A blank reply or a JSONException leaves the Result as the
     * loader gave it.
     */
    @NBSInstrumented
    private class MissionListParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils.isBlank(json)) {
                return;
            }
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(json);
                int status = object.optInt("status");
                List<MissionListData> missionListDatas = new ArrayList<>();
                if (status == 1) {
                    JSONArray activeList = object.optJSONArray("message");
                    JSONArray taskArray = object.optJSONArray("taskList");
                    List<Attachment> attachments = new ArrayList<>();
                    List<MissionGroup> missionGroups = new ArrayList<>();
                    if (activeList != null) {
                        attachments = Attachment.getAttachmentsFromJson(activeList.toString());
                    }
                    if (taskArray != null) {
                        // Each group object is turned back into a string and mapped to a
                        // MissionGroup with the shared Gson instance.
                        for (int i = 0; i < taskArray.length(); i++) {
                            JSONObject groupObject = taskArray.getJSONObject(i);
                            Gson gson = GsonProvider.getGson();
                            MissionGroup missionGroup = gson.fromJson(groupObject.toString(), MissionGroup.class);
                            missionGroups.add(missionGroup);
                        }
                    }
                    missionListDatas = buildMissionData(attachments, missionGroups);
                    result.setStatus(status);
                    result.setData(missionListDatas);
                } else {
                    result.setStatus(status);
                    result.setData(missionListDatas);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used for delete replies; it copies "status" and "message" into the Result.
     */
    @NBSInstrumented
    private class StatusResponseParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils.isBlank(json)) {
                return;
            }
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(json);
                int status = object.optInt("status");
                String msg = object.optString("message");
                result.setStatus(status);
                result.setMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status 0 and status 1 each have their own field, and every other value, such as 2, shares
     * mcodeEnded; getMcodeForStatus reads them with the same split.
     */
    private void setMcodeForStatus(String mcode, int status) {
        if (status == 0) {
            mcodeUnstarted = mcode;
        } else if (status == 1) {
            mcodeStarted = mcode;
        } else {
            mcodeEnded = mcode;
        }
    }

    private String getMcodeForStatus(int status) {
        if (status == 0) {
            return mcodeUnstarted;
        } else if (status == 1) {
            return mcodeStarted;
        } else {
            return mcodeEnded;
        }

    }

    /**
     * Chooses the empty view. On the status-0 tab with a pending sync, it shows a text with a
     * highlighted part that opens the course web page. Otherwise it shows the plain no-activity
     * text, hidden when at least one group has activities. needSync is read again first, so the
     * host's current flag wins over the stored one.
     */
    private void updateEmptyView() {
        if (getActivity() instanceof ClassMissionActivity) {
            hasPendingSync = ((ClassMissionActivity) getActivity()).needSync();
        }
        if (status == 0 && hasPendingSync) {
            emptyView.setVisibility(View.VISIBLE);
            String empty = getString(R.string.course_no_activity_tag1);
            String clickString = getString(R.string.course_no_activity_tag2);
            // The highlight covers the tag2 string where it first appears inside tag1; for
            // example, with tag1 "abcXYZ" and tag2 "XYZ", the span runs from 3 to 6.
            int startIndex = empty.indexOf(clickString);
            SpannableStringBuilder errSBuilder = new SpannableStringBuilder(empty);
            errSBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), startIndex, startIndex + clickString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyView.setText(errSBuilder);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourseWeb();
                }
            });
        } else {
            emptyView.setText(R.string.course_no_activity);
            // Groups with a null or empty activity list do not count, so a list made only of empty
            // groups still shows the empty view.
            if (!missionDataList.isEmpty()) {
                int count = 0;
                for (MissionListData missionData : missionDataList) {
                    List<Attachment> missionList = missionData.getMissionList();
                    if (missionList == null || missionList.size() <= 0) {
                        continue;
                    }
                    count++;
                }
                if (count > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the page from asyncActivePageUrl for this course, user and class in the web viewer,
     * with client tool and toolbar type 0.
     */
    private void openCourseWeb() {
        WebViewerParams data = new WebViewerParams();
        String url = FanyaUrls.asyncActivePageUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), clazz.id);
        data.setUrl(url);
        data.setUseClientTool(0);
        data.setToolbarType(0);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", data);
        startActivity(intent);
    }

    /**
     * Starts the sync request through MissionLoaderCallbacks and shows the loading view until it
     * finishes. parseStatusResponse reduces the reply to status 1 or 0, and applySyncResult
     * refreshes the tab on success.
     */
    private void loadSyncStatus() {
        getLoaderManager().destroyLoader(LOADER_SYNC);
        Bundle args = new Bundle();
        args.putString("apiUrl", FanyaUrls.asyncActiveLibDataUrl(course.id, AccountManager.getInstance().getCurrentAccount().getPuid(), clazz.id));
        MissionLoaderCallbacks callbacks = new MissionLoaderCallbacks();
        getLoaderManager().initLoader(LOADER_SYNC, args, callbacks);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks for the list loader: MissionListParser fills the Result in the background, and
     * onListLoaded applies it.
     */
    private class MissionListLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onListLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        /**
         * Ends the pull-to-refresh and hides both the progress and reload views before looking at
         * the result, so a failed load leaves only the reload view showing.
         */
        public void onListLoaded(Loader<Result> loader, Result result) {
            listView.onRefreshComplete();
            // Destroyed so the next loadMissionList starts a new request under the same id.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (result.getStatus() == 1) {
                List<MissionListData> missionData = (List<MissionListData>) result.getData();
                // A cresult of 1 replaces the old groups. Any other value keeps them and adds the
                // new ones after; for example, two old groups plus two new ones give four groups.
                if (parseCresult(result) == 1) {
                    missionDataList.clear();
                }
                missionDataList.addAll(missionData);
                // missionDataList is never null here; the empty view and adapter are updated even
                // when the result is empty.
                if (missionDataList != null && !missionDataList.isEmpty()) {
                    for (int i = 0; i < missionDataList.size(); i++) {
                        // Every group is expanded, so its children show without a tap.
                        listView.getRefreshableView().expandGroup(i);
                    }
                }
                updateEmptyView();
                adapter.notifyDataSetChanged();
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
            // Every finished list load, whether it succeeded or not, frees all aids in the static
            // set, including those of other instances.
            submittingAids.clear();
        }
    }

    /**
     * Joins activities to groups by matching each activity's planId to the group id, keeping the
     * group order of taskList and the activity order of the message array. Example: groups g1 and
     * g2 with activities a (planId g2), b (planId g1) and c (planId g9) give g1: [b] and g2: [a];
     * c lands in no group. Activities without an AttChatCourse are skipped.
     */
    private List<MissionListData> buildMissionData(List<Attachment> attachmentList, List<MissionGroup> groups) {
        List<MissionListData> missionDatas = new ArrayList<>();
        for (MissionGroup group : groups) {
            MissionListData mdata = new MissionListData();
            mdata.setMissionGroup(group);
            List<Attachment> attachments = new ArrayList<>();
            for (Attachment attachment : attachmentList) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse == null) {
                    continue;
                }
                String groupId = group.getId();
                if (StringUtils.isEqual(groupId, attChatCourse.getPlanId())) {
                    attachments.add(attachment);
                }
            }
            mdata.setMissionList(attachments);
            missionDatas.add(mdata);
        }
        return missionDatas;
    }

    /**
     * Handles results from the edit screens when they reach this fragment. An edited activity
     * refreshes through the pull-to-refresh path and clears the pending sync flag, while an attach
     * or add reloads this tab's list directly. Results other than RESULT_OK do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                listView.setRefreshing();
                hasPendingSync = false;
            }
        } else if (requestCode == REQUEST_EDIT_ATTACH || requestCode == REQUEST_ADD_MISSION) {
            if (resultCode == Activity.RESULT_OK) {
                loadMissionList();
            }
        }
        // The base call runs for every request code, after this fragment's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A pull asks the host to refresh by calling its refresh(true); outside ClassMissionActivity,
     * it does nothing.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            if (getActivity() instanceof ClassMissionActivity) {
                ((ClassMissionActivity) getActivity()).refresh(true);
            }
        }
    };

    /**
     * Routes a finished sync or detail load, both served by MissionLoaderCallbacks, to its handler
     * by loader id; other ids are ignored.
     */
    private void dispatchResult(int id, Result result) {
        switch (id) {
            case LOADER_SYNC:
                applySyncResult(result);
                break;
            case LOADER_DETAIL:
                applyDetailResult(result);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all pending aids, then on status 1 puts the fetched AttChatCourse into the row whose
     * activity has the same aid, so that row shows the new state after notifyDataSetChanged. Other
     * statuses only empty the pending list.
     */
    private void applyDetailResult(Result result) {
        pendingAids.clear();
        if (result.getStatus() == 1) {
            AttChatCourse course = (AttChatCourse) result.getData();
            for (MissionListData data : missionDataList) {
                if (data != null) {
                    List<Attachment> missionList = data.getMissionList();
                    // The break leaves only the inner loop, so every group is searched, and the
                    // first matching row in each group is replaced.
                    for (Attachment attachment : missionList) {
                        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                        if (course.getAid() == attChatCourse.getAid()) {
                            attachment.setAtt_chat_course(course);
                            break;
                        }
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Success clears the sync flag and triggers the same refresh as a pull. Failure shows a toast
     * and keeps the flag set, so the status-0 empty view keeps offering the sync page.
     */
    private void applySyncResult(Result result) {
        if (result.getStatus() == 1) {
            hasPendingSync = false;
            refreshListener.onRefresh(listView);
        } else {
            ToastUtils2.showShortText(getActivity(), "同步数据出错");
            hasPendingSync = true;
        }
    }

    /**
     * Background parser shared by the sync and detail loaders; the loader id picks the parsing
     * method, mirroring dispatchResult on the UI side.
     */
    private class LoaderCompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context ctx, int id, Result result) {
            switch (id) {
                case LOADER_SYNC:
                    parseStatusResponse(result);
                    break;
                case LOADER_DETAIL:
                    parseDetailResponse(result);
                    break;
            }
        }
    }

    /**
     * Reads "result". A value of 1 maps the "data" object to an AttChatCourse and sets it as the
     * Result's data; any other value stores status 0 and the "msg" text. Errors are logged and
     * leave the Result filled as far as it got.
     */
    private void parseDetailResponse(Result result) {
        String json = result.getRawData();
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            JSONObject json_code = NBSJSONObjectInstrumentation.init(json);
            int status = json_code.optInt("result");
            if (status == 1) {
                result.setStatus(1);
                JSONObject dataObj = json_code.optJSONObject("data");
                Gson gson = GsonProvider.getGson();
                AttChatCourse course = gson.fromJson(dataObj.toString(), AttChatCourse.class);
                result.setData(course);
            } else {
                String message = json_code.optString("msg");
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks shared by the sync and detail loaders; a new instance is made for each request,
     * and each hands the result to dispatchResult by loader id.
     */
    private class MissionLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getActivity(), args);
            loader.setOnCompleteListener(new LoaderCompleteListener());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            onLoaderResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }

        public void onLoaderResult(Loader<Result> loader, Result result) {
            // Destroying first lets the next sync or detail request start fresh under the same id;
            // the loading view is hidden for both kinds.
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            dispatchResult(loader.getId(), result);
        }
    }

    /**
     * Sets the Result's status to exactly 1 or 0 from the sync reply's "status"; a blank or
     * unparsable reply leaves the Result as the loader gave it.
     */
    private void parseStatusResponse(Result result) {
        String json = result.getRawData();
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            JSONObject object = NBSJSONObjectInstrumentation.init(json);
            int status = object.optInt("status");
            if (status == 1) {
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
