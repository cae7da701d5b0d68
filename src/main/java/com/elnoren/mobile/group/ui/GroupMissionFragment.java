/*
 * Shows a group's missions as an expandable list, with mission groups as headers and their
 * activities as children. Taps, long presses, slide actions and deletes on those activities go to
 * editors, web pages, live players or server calls. Each server call uses a LoaderManager loader
 * with its own id: the loader is destroyed, then created with a URL in its args, a background
 * parser turns the raw reply into a Result, and a callback on the UI thread updates missionList
 * and the adapter. The status argument read at creation selects which list the server returns and
 * switches the fragment between editing and starting activities (0) and ending them (any other
 * value). missionList is shared by reference with the adapter and handed to editor screens through
 * DataStore.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.BaseFragment2;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.fanya.DataStore;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ui.EditMissionActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.topic2.TopicFolderArgs;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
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
import com.gartetor.widget.SlideExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupMissionFragment extends BaseFragment2 implements MissionAdapter.Listener {
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the list only for these
     * two, and only on RESULT_OK.
     */
    private static final int REQUEST_EDIT_ATTACHMENT = 37136;
    private static final int REQUEST_CREATE_MISSION = 37137;

    /**
     * Loader ids, one per operation. Each operation destroys its id before initLoader, because
     * initLoader would otherwise reuse a loader already registered under that id together with its
     * old args.
     */
    private static final int LOADER_MISSION_LIST = 33041;
    private static final int LOADER_DELETE = 33042;
    private static final int LOADER_SUBMIT = 33043;

    /**
     * Context captured in onAttach and used for the adapter, loaders, dialogs and launched
     * screens.
     */
    private Context activityContext;
    private PullToRefreshExpandableListView listView;
    private MissionAdapter adapter;
    private View loadingView;
    private View reloadView;
    private TextView emptyView;
    private Group group;
    /**
     * Read from the arguments. 0 enables editing and starting activities, and any other value is
     * used for ending them. The value also goes into the list URL, and plus one into the status
     * change request.
     */
    private int status;
    /**
     * The adapter gets this same instance, so the list is only cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<MissionListData> missionList = new ArrayList<>();
    /**
     * Attachment of the last status change request. AttachmentDataParser and onSubmitFinished read
     * it after the reply arrives, so it must be set before that loader starts.
     */
    private Attachment currentAttachment;

    /**
     * The caller's bundle must contain the "groupInfo" parcelable and the "status" int that
     * onCreateView reads.
     */
    public static GroupMissionFragment newInstance(Bundle bundleArgs) {
        GroupMissionFragment instance = new GroupMissionFragment();
        instance.setArguments(bundleArgs);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activityContext = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container there is no view to build, so nothing is inflated and no load
        // starts.
        if (container == null) return null;
        Bundle args = getArguments();
        group = args.getParcelable("groupInfo");
        status = args.getInt("status");
        View root = inflater.inflate(R.layout.group_mission_list, container, false);
        initViews(root);
        // The first load starts here, so the loading view made visible in initViews stays up until
        // onMissionsLoaded hides it.
        loadMissionList();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Destroying first discards any loader still running or finished under this id, so initLoader
     * always builds a new DataLoader with the current URL and callback.
     */
    public void loadMissionList() {
        getLoaderManager().destroyLoader(LOADER_MISSION_LIST);
        Bundle args = new Bundle();
        // The URL placeholders are filled in order with the group id, the user's puid, the
        // fragment status and three zeros.
        String apiUrl = String.format(FanyaUrls.getMissionListUrl(),
                group.getId(),
                AccountManager.getInstance().getUser().getPuid(),
                status,
                0,
                0,
                0
        );
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_MISSION_LIST, args, new MissionListLoaderCallback());
    }

    private void initViews(View root) {
        // mission list view
        listView = (PullToRefreshExpandableListView) root.findViewById(R.id.lvMission);
        ExpandableListView lv = listView.getRefreshableView();
        lv.setGroupIndicator(null); // 不显示group指示器
        listView.setOnRefreshListener(refreshListener);
        // Only a pull down at the start of the list triggers refreshListener; there is no pull at
        // the end.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        lv.setOnItemLongClickListener(itemLongClickListener);
        lv.setOnChildClickListener(childClickListener);

        // The adapter keeps missionList by reference and gets this fragment as its listener, which
        // is how the MissionAdapter.Listener methods below are called.
        adapter = new MissionAdapter(missionList, activityContext, status);
        // The refreshable view is cast to SlideExpandableListView here and in several handlers, so
        // the layout must use that widget for lvMission.
        SlideExpandableListView slideLV = (SlideExpandableListView) listView.getRefreshableView();
        slideLV.setSlideMode(SlideExpandableListView.MODE_RIGHT);
        adapter.setListener(this);
        lv.setAdapter(adapter);

        // loading indicator
        loadingView = root.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        // reload view
        reloadView = root.findViewById(R.id.viewReload);
        // onMissionsLoaded shows this view when the server status is not 1, and a tap retries the
        // full list load.
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMissionList();
            }
        });
        // empty mission view
        emptyView = (TextView) root.findViewById(R.id.showEmpty);
    }

    // 点击事件处理
    private void handleAttachmentClick(Attachment attachment) {
        // Only chat course attachments are handled. The branch depends on the course's active type
        // together with the fragment status: type 35 opens the editor only while status is 0, and
        // types 17 and 5 react only when status is not 0. Any other combination, including type 35
        // with a nonzero status, falls through to the web viewer with the course URL.
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse curCourse = attachment.getAtt_chat_course();
            if (curCourse.getActiveType() == 35 && status == 0) {
                // 打开编辑页面
                openEditorForCourse(curCourse, 0);
            } else if (curCourse.getActiveType() == 17 && status != 0) { // 直播
                String extraInfo = curCourse.getExtraInfo();
                // This local status shadows the fragment field for the rest of the branch. It
                // comes from the "status" key of extraInfo and stays 0 when extraInfo is not valid
                // JSON, which sends the tap to the replay path.
                int status = 0;
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    status = jsonObject.optInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The description is serialized back to a JSON string, because both the LiveParams
                // parse and LiveLauncher take it as text.
                String description = GsonProvider.getGson().toJson(curCourse.getDescription());

                // Status 1 or 3 plays the live stream. Every other value, including the 0 left by
                // a parse failure, goes to replay.
                if (status == 1 || status == 3) {
                    // While something is already playing, mode 1 uses the floating player: the
                    // same stream only gets a notice dialog, and a different stream is switched
                    // into it. Any other mode just shows the living tip.
                    if (LiveStateManager.isLiving()) {
                        if (LiveStateManager.getLiveMode() == 1) {
                            LiveParams liveParams = curCourse.getLiveParams();
                            // Returns without feedback when the course has no live params.
                            if (liveParams == null) return;
                            if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                                confirmDialog.setTitleText("此直播正在观看").setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                confirmDialog.show();
                                return;
                            }
                            try {
                                LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, curCourse.getSubTitle());
                            } catch (LiveException e) {
                                Log.e("live_tag", Log.getStackTraceString(e));
                            }
                        } else {
                            LiveStateManager.showLivingTip(activityContext);
                        }
                    } else {
                        try {
                            // When nothing is playing, the description is parsed into LiveParams.
                            // getIsYunShi() of 1 selects RkLauncher; any other value hands the raw
                            // description to LiveLauncher. Any failure is only printed.
                            JSONObject streamInfo = new JSONObject(description);
                            LiveParams liveParams = GsonProvider.getGson().fromJson(streamInfo.toString(), LiveParams.class);
                            if (liveParams == null) return;

                            if (liveParams.getIsYunShi() == 1) {
                                RkLauncher.startLivePlay(activityContext, liveParams, curCourse.getSubTitle());
                            } else {
                                LiveLauncher.startLive(activityContext, description, curCourse.getSubTitle());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {// 回看
                    // An ifReview value of 1 shows a dialog and stops. Otherwise replay starts
                    // with the same launcher choice as live play, unless something is already
                    // playing, in which case only the living tip is shown.
                    if (curCourse.getIfReview() == 1) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                        confirmDialog.setTitleText("此直播不支持回看").setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        confirmDialog.show();
                    } else {
                        if (LiveStateManager.isLiving()) {
                            LiveStateManager.showLivingTip(activityContext);
                        } else {
                            try {
                                JSONObject streamInfo = new JSONObject(description);
                                LiveParams liveParams = GsonProvider.getGson().fromJson(streamInfo.toString(), LiveParams.class);
                                if (liveParams == null) return;

                                if (liveParams.getIsYunShi() == 1) {
                                    RkLauncher.startLiveReplay(activityContext, liveParams, curCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startReplay(activityContext, description, curCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else if (curCourse.getActiveType() == 5 && status != 0) {
                try {
                    String extraInfo = curCourse.getExtraInfo();
                    // Without extraInfo the tap is ignored.
                    if (StringUtils.isEmpty(extraInfo)) return;
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String mTopicId = jsonObject.optString("topicId");
                    String mGroupid = jsonObject.optString("groupId");
                    // This only returns early when both ids are blank. If topicId alone is blank
                    // or is not numeric, Integer.valueOf throws NumberFormatException, and the
                    // catch below handles that.
                    if (StringUtils.isBlank(mTopicId) && StringUtils.isBlank(mGroupid)) {
                        ToastUtils2.showShortToast(getActivity(), "小组id不能为空");
                        return;
                    }
                    // The group id and topic id come from extraInfo; the two empty strings are
                    // passed as they stand.
                    TopicBodyFragment.start(getActivity(), mGroupid, "", "", Integer.valueOf(mTopicId).intValue());
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (curCourse.getActiveType() == 34) {
                // For type 34 the notice screen opens only when extraInfo holds a nonzero
                // noticeId. A missing key gives 0, and nothing happens.
                String extraInfo = curCourse.getExtraInfo();
                if (StringUtils.isEmpty(extraInfo)) return;
                try {
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    int noticeId = jsonObject.optInt("noticeId");
                    if (noticeId != 0) {
                        Intent intent = new Intent(getActivity(), NoticeBodyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("noticeId", noticeId);
                        intent.putExtras(bundle);
                        getActivity().startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Opens the course URL in the web viewer with client tool 2, where the slide and
                // toggle paths use 1.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(curCourse.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens MissionEditFragment through BaseFragment2.startFragment with mode 1 and the aid as a
     * string. The requestCode argument is only stored as "from" (0 from a tap, 2 from the slide
     * action); no result is awaited.
     */
    private void openEditorForCourse(AttChatCourse attachment, int requestCode) {
        Intent intent = new Intent(getActivity(), MissionEditFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putInt("from", requestCode);
        bundle.putString("aid", "" + attachment.getAid());
        intent.putExtras(bundle);
        startFragment(intent);
    }

    @Override
    public void onAttachmentClick(final Attachment attachment) {
        handleAttachmentClick(attachment);
    }

    @Override
    public void onAttachmentDeleteRequest(final int groupPosition, final int childPosition, final Attachment attachment) {
        // Deletion needs confirmation. The positions captured here are carried unchanged to
        // DeleteMissionCallback.
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessageText("确定删除此活动？").setPositiveButton(R.string.dialog_confirm_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAttachment(groupPosition, childPosition, attachment);
                    }
                }).setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    private void deleteAttachment(final int groupPosition, final int childPosition, final Attachment attachment) {
        // The slid row is closed before the request. Only chat course attachments send a delete;
        // for other types nothing happens after the row closes.
        SlideExpandableListView lv = (SlideExpandableListView) listView.getRefreshableView();
        lv.closeItem();
        getLoaderManager().destroyLoader(LOADER_DELETE);
        Bundle args = new Bundle();
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse curCourse = attachment.getAtt_chat_course();
            // The URL placeholders are the course aid and 1.
            args.putString("apiUrl", String.format(FanyaUrls.getDeleteActiveUrl(),
                    curCourse.getAid(), 1));
            getLoaderManager().initLoader(LOADER_DELETE, args, new DeleteMissionCallback(groupPosition, childPosition));
        }
    }

    @Override
    public void onAttachmentToggleRequest(final Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            final AttChatCourse curCourse = attachment.getAtt_chat_course();
            // For a course with ishtml 1 while status is 0, the send URL opens in the web viewer
            // and no status change is sent. Otherwise a confirmation dialog leads to
            // submitAttachment.
            if (curCourse.getIshtml() == 1 && status == 0) {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(curCourse.getSendurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(activityContext, WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
                return;
            }
            // Status 0 asks to start and appends getTimeLongch() on a new line; any other status
            // asks to end.
            String message = status == 0 ? "确认开始此活动？\n" + curCourse.getTimeLongch() : "确认结束此活动？";
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setMessageText(message).setPositiveButton(R.string.dialog_confirm_button,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            submitAttachment(attachment);
                        }
                    }).setNegativeButton(R.string.dialog_cancel_button, null);
            dialog.show();
        }
    }

    @Override
    public void onGroupAttachmentEdit(MissionGroup missionGroup, Attachment attachment) {
        editAttachment(missionGroup, attachment);
    }

    @Override
    public void onAttachmentDismissed(Attachment attachment) {

    }

    @Override
    public boolean onAttachmentLongPress(Attachment attachment) {
        // Returns true only while status is 0, telling the adapter the long press was consumed by
        // opening the editor.
        if (status == 0) {
            // The item passed to the editor is the attachment that was pressed.
            openMissionEditor(attachment);
            return true;
        }
        return false;
    }

    @Override
    public void onAttachmentSlideAction(final int groupPosition, final int childPosition, final Attachment attachment) {
        // The slid row is closed first, then the course's own link opens.
        SlideExpandableListView lv = (SlideExpandableListView) listView.getRefreshableView();
        lv.closeItem();
        openAttachmentLink(attachment);
    }

    private void openAttachmentLink(Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse curCourse = attachment.getAtt_chat_course();
            // Type 35 opens the editor with "from" 2. Every other type opens getCurl() in the web
            // viewer, which is not the URL a tap uses.
            if (curCourse.getActiveType() == 35) {
                // 打开编辑页面
                openEditorForCourse(curCourse, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                params.setUrl(curCourse.getCurl());
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    private void createMission() {
        // The whole list goes to the editor through DataStore under "data" rather than in the
        // intent. The editor opens in mode 0 at position 0, and RESULT_OK reloads the list.
        DataStore.getInstance().put("data", missionList);
        Intent intent = buildEditIntent(0, 0, null);
        startActivityForResult(intent, REQUEST_CREATE_MISSION);
    }

    // 构建编辑任务或活动的Intent
    private Intent buildEditIntent(int mode, int position, MissionGroup missionGroup) {
        // Callers pass mode 0 from createMission, 1 from openMissionEditor and 3 from
        // editAttachment. Status is always 0 and type always 1 here, whatever the fragment's own
        // status.
        Bundle args = new Bundle();
        args.putInt("editMode", mode);
        args.putParcelable("groupInfo", group);
        args.putInt("position", position);
        args.putInt("status", 0);
        args.putParcelable("group", missionGroup);
        args.putInt("type", 1);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(args);
        return intent;
    }

    /**
     * Closes the slid row, then stores in DataStore the full list under "data" and a one-item list
     * with the edited attachment under "attachments". It then opens the editor in mode 3;
     * RESULT_OK triggers a reload.
     */
    private void editAttachment(MissionGroup missionGroup, Attachment attachment) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
        DataStore.getInstance().put("data", missionList);
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        DataStore.getInstance().put("attachments", attachments);

        // 打开编辑页面
        Intent intent = buildEditIntent(3, 0, missionGroup);
        startActivityForResult(intent, REQUEST_EDIT_ATTACHMENT);
    }

    /**
     * Uses plain startActivity, so no result comes back and the list is not reloaded when this
     * editor closes.
     */
    private void openMissionEditor(Object selected) {
        DataStore.getInstance().put("data", missionList);

        // 打开编辑页面
        Intent intent = buildEditIntent(1, findPosition(selected), null);
        getActivity().startActivity(intent);
    }

    // 查询选中的任务组或任务是所有任务列表的第几项
    private int findPosition(Object selected) {
        // Counts a flat index in list order, where each group header and each child take one slot.
        // Example: group A has two children and group B has three. A is 0, its children are 1 and
        // 2, B is 3, and B's first child returns 4. Groups match by reference and attachments by
        // course aid. With no match, or a selection of another type, the result is the total slot
        // count, 7 here.
        MissionGroup group = null;
        Attachment attachment = null;
        if (selected instanceof MissionGroup) group = (MissionGroup) selected;
        else if (selected instanceof Attachment) attachment = (Attachment) selected;

        int result = 0;
        for (int i = 0; i < missionList.size(); i++) {
            if (group != null && group == missionList.get(i).getMissionGroup()) {
                return result;
            }
            ++result;
            List<Attachment> missions = missionList.get(i).getMissionList();
            if (missions != null) {
                for (int j = 0; j < missions.size(); j++) {
                    if (attachment != null && attachment.getAtt_chat_course().getAid()
                            == missions.get(j).getAtt_chat_course().getAid()) {
                        return result;
                    }
                    ++result;
                }
            }
        }

        return result;
    }

    private void submitAttachment(Attachment attachment) {
        // The request body is multipart with UTF-8 text parts. Status is sent as the fragment
        // status plus one, so a status of 0 sends "1". Only chat course attachments start the
        // loader.
        try {
            getLoaderManager().destroyLoader(LOADER_SUBMIT);
            Bundle args = new Bundle();
            if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                // Set before initLoader, because the background parser reads it to decide how to
                // decode the reply.
                currentAttachment = attachment;
                AttChatCourse curCourse = attachment.getAtt_chat_course();
                MultipartEntity entity = new MultipartEntity();
                entity.addPart("aid", new StringBody("" + curCourse.getAid(), Charset.forName("UTF-8")));
                entity.addPart("uid", new StringBody(AccountManager.getInstance().getUser().getPuid(), Charset.forName("UTF-8")));
                entity.addPart("tuid", new StringBody(AccountManager.getInstance().getUser().getUid(), Charset.forName("UTF-8")));
                entity.addPart("status", new StringBody("" + (status + 1), Charset.forName("UTF-8")));
                entity.addPart("jurl", new StringBody(curCourse.getUrl(), Charset.forName("UTF-8")));
                entity.addPart("title", new StringBody(curCourse.getTitle(), Charset.forName("UTF-8")));
                entity.addPart("circleId", new StringBody(group.getId(), Charset.forName("UTF-8")));
                entity.addPart("alogo", new StringBody(curCourse.getLogo(), Charset.forName("UTF-8")));
                args.putString("apiUrl", FanyaUrls.getChangeActiveStatusUrl());
                getLoaderManager().initLoader(LOADER_SUBMIT, args, new MissionSubmitCallback(entity));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode == REQUEST_CREATE_MISSION
                || requestCode == REQUEST_EDIT_ATTACHMENT) && resultCode == Activity.RESULT_OK) {
            // 编辑或创建活动后重新加载列表
            loadMissionList();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the empty text when the list is empty or no group has a child; one group with at least
     * one child hides it. Example: two groups with 0 and 3 children give count 1, so the view is
     * hidden.
     */
    private void updateEmptyView() {
        if (!missionList.isEmpty()) {
            int count = 0;
            for (MissionListData list : missionList) {
                List<Attachment> attachments = list.getMissionList();
                if (attachments != null && attachments.size() > 0) {
                    count++;
                }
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

    /**
     * Runs in the loader's background step and turns the raw reply into the grouped list. The
     * "message" array becomes attachments, each "taskList" entry becomes a MissionGroup through
     * Gson, and groupMissions joins them. The server "status" is copied into the Result only after
     * grouping succeeds, so blank data or invalid JSON leaves the Result untouched.
     */
    @NBSInstrumented
    private class MissionListParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // 解析任务列表数据
            String data = result.getRawData();
            if (!StringUtils.isBlank(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status");
                    JSONArray messageJsonArray = jsonObject.optJSONArray("message");
                    JSONArray taskJsonArray = jsonObject.optJSONArray("taskList");
                    List<Attachment> attachments = new ArrayList<>();
                    List<MissionGroup> missionGroups = new ArrayList<>();
                    if (messageJsonArray != null) {
                        attachments = Attachment.getAttachmentsFromJson(messageJsonArray.toString());
                    }
                    if (taskJsonArray != null) {
                        for (int i = 0; i < taskJsonArray.length(); i++) {
                            JSONObject taskJsonObject = taskJsonArray.getJSONObject(i);
                            MissionGroup missionGroup = GsonProvider.getGson().fromJson(taskJsonObject.toString(), MissionGroup.class);
                            missionGroups.add(missionGroup);
                        }
                    }
                    List<MissionListData> missionListData = groupMissions(attachments, missionGroups);
                    result.setStatus(status);
                    result.setData(missionListData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将任务组和任务进行关联匹配
     */
    private List<MissionListData> groupMissions(List<Attachment> attachments, List<MissionGroup> missionGroups) {
        // Gives each group, in the server's order, every attachment whose course plan id equals
        // the group id. Attachments with no course or no matching group are dropped, and a group
        // with no match still gets an empty list. Example: groups g1, g2 and attachments with plan
        // ids g2, g1, g3 give g1 the second attachment, g2 the first, and the g3 attachment is
        // left out.
        List<MissionListData> missionListData = new ArrayList<>();
        for (MissionGroup group : missionGroups) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(group);
            List<Attachment> missions = new ArrayList<>();
            for (Attachment attachment : attachments) {
                AttChatCourse course = attachment.getAtt_chat_course();
                if (course != null && StringUtils.isEqual(group.getId(), course.getPlanId())) {
                    missions.add(attachment);
                }
            }
            data.setMissionList(missions);
            missionListData.add(data);
        }
        return missionListData;
    }

    /**
     * Callbacks for the list loader. The loader gets MissionListParser, so onMissionsLoaded
     * receives a Result whose data is already grouped.
     */
    private class MissionListLoaderCallback implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activityContext, args);
            loader.setOnCompleteListener(new MissionListParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onMissionsLoaded((Loader<Result>) loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onMissionsLoaded(Loader<Result> loader, Result result) {
            // The refresh indicator is stopped and the loader destroyed on every outcome, so the
            // next loadMissionList starts clean.
            listView.onRefreshComplete();
            getLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            int status = result.getStatus();
            // Only status 1 replaces the list contents. Any other value keeps the old rows and
            // shows the reload view.
            if (status == 1) {
                List<MissionListData> data = (List<MissionListData>) result.getData();
                missionList.clear();
                missionList.addAll(data);
                if (missionList != null) {
                    // Every group is expanded so all children show without a tap on the header.
                    for (int i = 0; i < missionList.size(); i++) {
                        listView.getRefreshableView().expandGroup(i);
                    }
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                }
            } else {
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the group and child positions of the row being deleted. onDeleteFinished removes that
     * exact index from missionList, so the list layout must not change while the request runs.
     */
    private class DeleteMissionCallback implements LoaderManager.LoaderCallbacks {
        private int groupPosition;
        private int childPosition;

        public DeleteMissionCallback(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new StatusParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onDeleteFinished((Loader<Result>) loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

        public void onDeleteFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            int status = result.getStatus();
            // On success the row is removed locally and the list is not reloaded. A
            // TopicFolderArgs event is posted only when the fragment status is 1 or 2.
            if (status == 1) {
                if (GroupMissionFragment.this.status == 1
                        || GroupMissionFragment.this.status == 2) {
                    EventBus.getDefault().post(new TopicFolderArgs());
                }
                missionList.get(groupPosition).getMissionList().remove(childPosition);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }
        }
    }

    /**
     * Reads only "status" and "message" from the reply into the Result; blank or invalid data
     * leaves the Result as it was.
     */
    @NBSInstrumented
    private class StatusParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            // 解析状态和消息
            String data = result.getRawData();
            if (!StringUtils.isBlank(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("message");
                    result.setStatus(status);
                    result.setMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the prepared multipart entity to the change status URL and parses the reply with
     * AttachmentDataParser.
     */
    @NBSInstrumented
    private class MissionSubmitCallback implements LoaderManager.LoaderCallbacks {
        private MultipartEntity entity;

        public MissionSubmitCallback(MultipartEntity multipartEntity) {
            entity = multipartEntity;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(activityContext, args, entity);
            loader.setOnCompleteListener(new AttachmentDataParser());
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onSubmitFinished((Loader<Result>) loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * On status 1 a TopicFolderArgs event is posted, and the host, which must be a
         * GroupMissionActivity, reloads the page for the current status. Any other status shows
         * the server message as a toast.
         */
        public void onSubmitFinished(Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(loader.getId());
            if (result.getStatus() == 1) {
                EventBus.getDefault().post(new TopicFolderArgs());
                ((GroupMissionActivity) getActivity()).reloadStatusPage(status);

                // After starting an activity (status 0), when the first group holds exactly one
                // activity, this list reloads and the host also reloads page 1. The follow-up
                // depends on the active type of currentAttachment, set in submitAttachment.
                if (status == 0) {
                    if (hasSingleMission()) {
                        loadMissionList();
                        ((GroupMissionActivity) getActivity()).reloadStatusPage(1);
                    }
                    new ChatMessageSender(activityContext);
                    final AttChatCourse curCourse = currentAttachment.getAtt_chat_course();

                    List<Attachment> attLists = new ArrayList<>();
                    // For type 27 the reply data is the "jurl" string, and it opens in the web
                    // viewer.
                    if (curCourse.getActiveType() == 27) {
                        String url = (String) result.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(activityContext, WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else {
                        // For type 17 the reply data is the description JSON. It is stored back on
                        // the course as a map, where a later tap reads it through getDescription.
                        if (curCourse.getActiveType() == 17) { // 直播消息
                            String description = (String) result.getData();
                            HashMap hashMap = GsonProvider.getGson().fromJson(description, HashMap.class);
                            curCourse.setDescription(hashMap);
                        } else if (curCourse.getActiveType() == 5 || curCourse.getActiveType() == 31) {
                            curCourse.setSubTitle(curCourse.getSubTitle());
                        } else {
                            // Other types append the reply data, the server's startTime, to a
                            // non-empty subtitle; an empty subtitle stays as it is.
                            String temp = curCourse.getSubTitle();
                            curCourse.setSubTitle(StringUtils.isEmpty(temp) ? temp : temp + result.getData());
                        }
                        try {
                            // When extraInfo has ifSendMessage 1, the updated attachment is added
                            // to attLists. Invalid or missing extraInfo is only printed.
                            JSONObject jsonObject = new JSONObject(curCourse.getExtraInfo());
                            int ifSendMessage = jsonObject.optInt("ifSendMessage");

                            if (ifSendMessage == 1) {
                                currentAttachment.setAtt_chat_course(curCourse);
                                attLists.add(currentAttachment);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A type 17 activity that was just started is opened by the same rules as a
                    // tap on a live course. The stream JSON comes from the reply instead of the
                    // stored description.
                    if (curCourse.getActiveType() == 17) { // 直播
                        if (LiveStateManager.isLiving()) {
                            if (LiveStateManager.getLiveMode() == 1) {
                                LiveParams liveParams = curCourse.getLiveParams();
                                if (liveParams == null) return;
                                if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                    ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                                    confirmDialog.setTitleText("此直播正在观看").setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    dialogInterface.dismiss();
                                                }
                                            });
                                    confirmDialog.show();
                                    return;
                                }
                                try {
                                    LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, curCourse.getSubTitle());
                                } catch (LiveException e) {
                                    Log.e("live_tag", Log.getStackTraceString(e));
                                }
                            } else {
                                LiveStateManager.showLivingTip(activityContext);
                            }
                        } else {
                            try {
                                JSONObject streamInfo = new JSONObject((String) result.getData());
                                LiveParams liveParams = GsonProvider.getGson().fromJson(streamInfo.toString(), LiveParams.class);
                                if (liveParams == null) return;

                                if (liveParams.getIsYunShi() == 1) {
                                    RkLauncher.startLivePlay(activityContext, liveParams, curCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startLive(activityContext, (String) result.getData(), curCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                ToastUtils2.showToast(activityContext, result.getMessage());
            }
        }

    }

    /**
     * Parses the status change reply in the background. The shape of the Result data depends on
     * currentAttachment's active type: for 17 it is the "description" object as a string (empty if
     * absent), for 5 and 31 an Attachment built from "infos", for 27 the "jurl" string, and for
     * any other type the "startTime" string. The message comes from the "messages" key.
     */
    @NBSInstrumented
    private class AttachmentDataParser implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String data = result.getRawData();
            if (!StringUtils.isBlank(data)) {
                try {
                    final AttChatCourse curCourse = currentAttachment.getAtt_chat_course();
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.optInt("status");
                    String message = jsonObject.optString("messages");
                    String startTime = jsonObject.optString("startTime");
                    result.setStatus(status);
                    result.setMessage(message);
                    // 直播
                    if (curCourse.getActiveType() == 17) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("description");
                        result.setData(dataJsonObject == null ? "" : dataJsonObject.toString());
                    } else if (curCourse.getActiveType() == 5 || curCourse.getActiveType() == 31) {
                        JSONObject dataJsonObject = jsonObject.optJSONObject("infos");
                        result.setData(Attachment.getAttachmentFromJson(dataJsonObject));
                    } else if (curCourse.getActiveType() == 27) {
                        result.setData(jsonObject.optString("jurl"));
                    } else {
                        result.setData(startTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean hasSingleMission() {
        // Requires missionList to hold at least one group, since index 0 is read directly. Only
        // the first group is checked.
        List<Attachment> missions = missionList.get(0).getMissionList();
        return missions != null && missions.size() == 1;
    }

    // 下拉刷新时通知所在页面刷新
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshBase refreshView) {
            // The refresh is passed to the host only when it is a GroupMissionActivity; this
            // listener does not call loadMissionList itself.
            if (getActivity() instanceof GroupMissionActivity) {
                ((GroupMissionActivity) getActivity()).refreshData(true);
            }
        }
    };

    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Repeated taps within the fast-click window are ignored and reported as unhandled.
            if (CommonUtils.isFastClick()) {
                return false;
            }
            // Child taps go through the same handler as the adapter's onAttachmentClick.
            Attachment attachment = adapter.getChild(groupPosition, childPosition);
            handleAttachmentClick(attachment);
            return true;
        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // The flat position is converted to a packed position so a group header can be told
            // from a child.
            long pos = listView.getRefreshableView().getExpandableListPosition(position);
            int itemType = ExpandableListView.getPackedPositionType(pos);
            if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                // A long press on any group header opens the create editor, whichever group it is,
                // and the method still returns false.
                createMission();
            } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                final int childPosition = ExpandableListView.getPackedPositionChild(pos);
                // A child long press opens the editor and consumes the event only while status is
                // 0; otherwise false lets the list handle it.
                if (status == 0) {
                    Object selected = adapter.getChild(groupPosition, childPosition);
                    openMissionEditor(selected);
                    return true;
                }
            }
            return false;
        }
    };
}
