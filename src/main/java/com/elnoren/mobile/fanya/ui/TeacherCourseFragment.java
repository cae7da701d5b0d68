package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.course.ClazzSearchActivity;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseDataActivity;
import com.elnoren.fanya.aphone.ui.course.TeacherCourseKnowledgeActivity;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.event.CountHolder;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.clouddisk.CloudVideoObject;
import com.elnoren.mobile.editor.MissionEditFragment;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.DataStore;
import com.elnoren.mobile.fanya.MissionListData;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.model.HeaderItem;
import com.elnoren.mobile.fanya.view.TeacherCourseHeader;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayerManager;
import com.elnoren.mobile.live.LiveStateManager;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.main.NewFeatureGuideManager;
import com.elnoren.mobile.notify.ui.NoticeListFragment2;
import com.elnoren.mobile.recent.RecentResourceService;
import com.elnoren.mobile.resource.dao.ResourceLogDao;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.study.api.StudyApiService;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.simple.ExtendPlayerActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.refresh.PullToRefreshBase;
import com.gartetor.refresh.PullToRefreshExpandableListView;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ActionPopup;
import com.gartetor.widget.SlideExpandableListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class TeacherCourseFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult or FragmentLauncher; onActivityResult
     * branches on the codes that come back.
     */
    private static final int REQUEST_EDITOR = 0x8980;
    private static final int REQUEST_MISSION_LIBRARY = 0x8981;
    /**
     * Loader ids. Each request destroys its id before calling initLoader so that a new DataLoader
     * is built with the new arguments instead of the finished one being reused.
     * CourseLoaderCallback and CompleteListener both switch on these values, so they must stay
     * distinct.
     */
    private static final int LOADER_COURSE = 0x900;
    private static final int LOADER_COURSE_REFRESH = 0x901;
    private static final int LOADER_MISSION_COUNT = 0x902;
    private static final int LOADER_NOT_STARTED = 0x903;
    private static final int LOADER_ONGOING = 0x904;
    private static final int LOADER_ENDED = 0x905;
    private static final int LOADER_ARCHIVE_CLAZZ = 0x906;
    private static final int LOADER_CHAT_MISSION = 0x910;
    private static final int LOADER_MISSION_DETAIL = 0x908;
    private static final int LOADER_DISCUSS = 0x909;
    private static final int LOADER_AUTHORITY = 0x914;
    private static final int LOADER_UPLOAD_CLAZZ = 0x915;
    private static final int LOADER_VIDEO = 0x916;
    private static final int LOADER_SCREEN_STATUS = 0x917;
    private static final int REQUEST_CLAZZ_UPDATE = 0x3660;
    private static final int REQUEST_COURSE_MANAGE = 0x3661;
    private static final int REQUEST_CLAZZ_SEARCH = 0x3662;
    /**
     * Preference group that holds the last applied course as Gson JSON, keyed by course id.
     * applyCourseData writes it, and the two course handlers read it back when a network load
     * fails.
     */
    private static final String COURSE_CLASS_LIST_KEY = "course_class_list";
    private static final int REQUEST_CLAZZ_TASK = 0x3663;
    /**
     * Ids of activities whose start or end request is still in flight. The field is static, so it
     * is shared by every instance of this fragment and outlives one screen. onStatusClick refuses
     * a second submit while the id is present, and handleChatResult removes it whatever the
     * outcome.
     */
    private static Set<Integer> pendingSubmitAids = new HashSet<>();
    /**
     * Passed to setTabVisibility whenever header items are set up, and incremented once on each
     * showBootPage call whichever page is shown.
     */
    int pageCounter = 3;
    private Course course;
    /**
     * Copied from course.role in applyCourseData. When no authority was loaded, setupHeaderItems
     * gives role 1 the full tool list; openChapters also forwards it.
     */
    private int role;
    /**
     * First entry of the authority list loaded by LOADER_AUTHORITY, or null when the list was
     * empty or the request failed. setupHeaderItems picks the header tools by role while this is
     * null and by its flags once it is set.
     */
    private CourseAuthority authority;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private PullToRefreshExpandableListView listView;
    private TextView promptView;
    private View loadingView;
    private TextView loadingText;
    private View reloadView;
    private TextView deleteTipView;
    private FrameLayout bootPageContainer;
    private ImageView bootPage1;
    private ImageView bootPage2;
    private ImageView bootPage3;
    private ImageView bootPage4;
    private TeacherCourseHeader header;
    private View bottomToolbar;
    private TextView chatView;
    private TextView missionView;
    private TextView studentView;
    private TextView screenControlView;
    private TeacherCourseAdapter adapter;
    private SuggestionFragment missionListFragment;
    /**
     * Class that chat, student management, activity editing and activity start requests act on.
     * applyCourseData resets it to the first class of the course, and updateClassList does so
     * again in single-class mode. Several callers dereference it without a check, so they rely on
     * the course having at least one class.
     */
    private Clazz currentClazz;
    /**
     * Per-tab value taken from the mcode field of each mission-list reply by setSearchKey.
     * getSearchKey maps tab index 0, 1 and 2 to these three fields.
     */
    private String searchKeyNotStarted = "";
    private String searchKeyOngoing = "";
    private String searchKeyEnded = "";
    /**
     * The adapter is built on this list. Every update clears it and refills it in place, then
     * calls notifyDataSetChanged, rather than giving the adapter a new list.
     */
    private List<CourseItem> displayItems = new ArrayList<>();
    /**
     * Rows for each status tab as last parsed: group rows of type 1 whose sub-lists hold activity
     * rows of type 2. The adapter never reads these lists directly; applyMissionFilter copies the
     * current tab's list into displayItems.
     */
    private List<CourseItem> notStartedItems = new ArrayList<>();
    private List<CourseItem> ongoingItems = new ArrayList<>();
    private List<CourseItem> endedItems = new ArrayList<>();
    /**
     * 0, 1 or 2 for the three tab buttons rb_begin, rb_start and rb_end. It chooses which item
     * list is shown and which activity actions are allowed, and loadChatMission sends it to the
     * server as currentTab + 1.
     */
    private int currentTab = 0;
    /**
     * Activity whose start or end request is running. loadChatMission sets it before the loader
     * starts; parseChatCourseResult reads it on the loader thread and handleChatResult reads it
     * afterwards.
     */
    private Attachment pendingAttachment;
    /**
     * Stays true until the first successful tab count arrives. Only on that first result is the
     * ongoing tab selected, and only when it has items.
     */
    private boolean firstLoad = true;
    private int longPressPosition = 0;
    /**
     * Class passed in through newInstanceWithClazz. After the first course load, syncCurrentClazz
     * opens this class's task page once, or closes the screen if the course no longer contains it.
     */
    private Clazz initialClazz;
    /**
     * Whether loads show the blocking loading view and, on failure, the toast and reload button.
     * It is cleared when the class list has more than one class and whenever a tab filter is
     * applied, so later loads run without the overlay. It also gates the class id upload in
     * applyCourseData.
     */
    private boolean showLoading = true;
    /**
     * Set at the end of applyCourseData and cleared on a load error. onResume refreshes the course
     * only while it is true, and syncCurrentClazz acts only while it is still false, which limits
     * the jump to the initial class to the first successful load.
     */
    private boolean loaded = false;
    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment.
     * The chat listener, the error callback and the notice check all post through it before
     * touching views.
     */
    private Handler handler = new Handler();
    /**
     * Screen-cast state reported by the server, -1 until the first reply. Only 1 makes the button
     * offer to close casting; every other value shows the open label. A reply of 2 is never stored
     * here: it opens the control web page instead.
     */
    private int screenStatus = -1;
    /**
     * Sends header events to the same actions as the matching toolbar clicks.
     */
    TeacherCourseHeader.ItemOperationListener headerListener = new TeacherCourseHeader.ItemOperationListener() {
        @Override
        public void onItemClick(HeaderItem item) {
            onHeaderItemClick(item);
        }

        @Override
        public void onSearchClick() {
            openClazzSearch();
        }

        @Override
        public void onMissionLabelClick() {
            openCreateClass();
        }

        @Override
        public void onVideoPlayClick() {
            loadVideoPlayUrl();
        }

        // The tab change here does not switch tabs itself; it installs checkedChangeListener on
        // the group, and tab switching takes effect through that listener.
        @Override
        public void onTabChecked(RadioGroup group, int checkedId) {
            group.setOnCheckedChangeListener(checkedChangeListener);
        }
    };
    /**
     * One listener for the title bar, the toolbar and header views, dispatched on view id. The
     * course check before openDiscuss matters because course is only guaranteed once onCreateView
     * has succeeded.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.btnRight) {
                openCourseManage();
            } else if (id == R.id.item_catalog) {
                openChapters();
            } else if (id == R.id.item_resource) {
                openTeacherData();
            } else if (id == R.id.item_faq) {
                if (course != null) {
                    openDiscuss(course.bbsid, "", 0);
                }
            } else if (id == R.id.item_homework) {
                openHomework();
            } else if (id == R.id.item_notice) {
                openNotice();
            } else if (id == R.id.tv_mission) {
                showOperationFragment();
            } else if (id == R.id.tv_student) {
                openClassManager();
            } else if (id == R.id.tv_chat) {
                openChat(currentClazz);
            } else if (id == R.id.tv_label_all_mission) {
                openCreateClass();
            } else if (id == R.id.video_play) {
                loadVideoPlayUrl();
            } else if (id == R.id.search_bar) {
                openClazzSearch();
            } else if (id == R.id.item_statistic) {
                openStatistics();
            } else if (id == R.id.tv_screen_control) {
                // While casting is on, closing it needs a confirmation dialog. Opening sends the
                // request at once, behind a 300 ms fast-click guard so that a double tap does not
                // send two toggles.
                if (screenStatus == 1) {
                    confirmClosePpt();
                } else {
                    if (CommonUtils.isFastClick(300L)) return;
                    toggleScreenControl(false);
                }
            } else if (id == R.id.item_ppt) {
                openPpt();
            }
        }
    };

    /**
     * Any row slid open to show its action buttons is closed first, so its buttons do not stay
     * visible over the new tab's rows. applyMissionFilter runs for every checked id and rebuilds
     * displayItems from the tab chosen in currentTab.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
            if (checkedId == R.id.rb_begin) {
                currentTab = 0;
                refreshList();
            } else if (checkedId == R.id.rb_start) {
                currentTab = 1;
                refreshList();
            } else if (checkedId == R.id.rb_end) {
                currentTab = 2;
                refreshList();
            }
            applyMissionFilter();
        }
    };
    /**
     * Class rows (type 0) open the class task page; activity rows (type 2) are handled like a
     * child tap. Returning false lets the list expand or collapse the group as usual. Repeated
     * fast taps are dropped before any lookup.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            if (CommonUtils.isFastClick()) return false;
            CourseItem item = adapter.getGroupItem(groupPosition);
            if (item.getType() == 0) {
                Clazz clazz = item.getClazz();
                openClassTask(clazz);
            } else if (item.getType() == 2) {
                Attachment mission = item.getMission();
                handleMission(mission);
            }
            return false;
        }
    };
    /**
     * The flat list position is turned into a packed group/child position, because only the packed
     * form tells group rows from child rows. Only activity rows in the not-started tab open the
     * activity list editor, and it receives the flat position. Returning false leaves the long
     * press unconsumed.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            long packed = listView.getRefreshableView().getExpandableListPosition(position);
            int itemType = ExpandableListView.getPackedPositionType(packed);
            switch (itemType) {
                case ExpandableListView.PACKED_POSITION_TYPE_GROUP: {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
                    CourseItem item = adapter.getGroupItem(groupPosition);
                    // A group-level activity row only appears when applyMissionFilter has shown a
                    // single group's activities as top-level rows.
                    if (item.getType() == 2 && currentTab == 0) {
                        openMissionList(position);
                    }
                    break;
                }
                case ExpandableListView.PACKED_POSITION_TYPE_CHILD: {
                    int groupPosition = ExpandableListView.getPackedPositionGroup(packed);
                    int childPosition = ExpandableListView.getPackedPositionChild(packed);
                    CourseItem item = adapter.getChildItem(groupPosition, childPosition);
                    if (item.getType() == 2 && currentTab == 0) {
                        longPressPosition = position;
                        openMissionList(position);
                    }
                    break;
                }
            }
            return false;
        }
    };
    /**
     * Children are always activity rows built by parseMissionGroups. Returning true consumes the
     * click so the list does no default handling.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (CommonUtils.isFastClick()) return false;
            CourseItem item = adapter.getChildItem(groupPosition, childPosition);
            if (item.getType() == 2) {
                handleMission(item.getMission());
            }
            return true;
        }
    };
    private boolean courseDeleted = false;

    /**
     * Callbacks from the adapter's row buttons: slide actions on class rows and activity rows,
     * plus the chat, discussion, statistics and status widgets.
     */
    private TeacherCourseAdapter.ItemActionListener adapterListener = new TeacherCourseAdapter.ItemActionListener() {
        @Override
        public void onEditClick(CourseItem item) {
            Clazz clazz = item.getClazz();
            ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
            openRenameClazz(clazz);
        }

        @Override
        public void onDeleteClick(final CourseItem item) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.course_delete_message))
                    .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            archiveClazz(item);
                        }
                    })
                    .setNegativeButton(R.string.comment_cancle, null);
            dialog.show();
        }

        // Packs every group of the current tab, with its activities, into MissionListData and
        // opens the editor in mode 3, with the moved activity's parent group as target. A group
        // without a sub-list is still packed, but with no activity list set. The row must be a
        // child activity, because its parent link supplies the target group.
        @Override
        public void onMoveClick(final CourseItem item, int position) {
            ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
            List<CourseItem> sourceList = currentTab == 0 ? notStartedItems : (currentTab == 1 ? ongoingItems : endedItems);
            List<MissionListData> allData = new ArrayList<>();
            for (CourseItem courseItem : sourceList) {
                MissionListData data = new MissionListData();
                data.setMissionGroup(courseItem.getMissionGroup());
                if (courseItem.getSubList() != null) {
                    List<Attachment> attachments = new ArrayList<>();
                    for (CourseItem ci : courseItem.getSubList()) {
                        attachments.add(ci.getMission());
                    }
                    data.setMissionList(attachments);
                }
                allData.add(data);
            }
            MissionGroup targetGroup = item.getParent().getMissionGroup();
            Attachment mission = item.getMission();
            // The lists go to the editor through the DataStore singleton under the keys data and
            // attachments, not through the intent, so they are written before the activity starts.
            DataStore.getInstance().put("data", allData);
            List<Attachment> selected = new ArrayList<>();
            selected.add(mission);
            DataStore.getInstance().put("attachments", selected);
            Intent intent = buildEditMissionIntent(3, 0, targetGroup);
            getActivity().startActivity(intent);
        }

        @Override
        public void onMissionDeleteClick(CourseItem item, int position) {
            confirmDeleteMission(item, position);
        }

        @Override
        public void onCloneClick(CourseItem item, int position) {
            openMissionItem(item);
        }

        @Override
        public void onChatClick(Clazz clazz) {
            openChat(clazz);
        }

        @Override
        public void onDiscussClick(Clazz clazz, int position) {
            openDiscuss(clazz.bbsid, clazz.id, position);
        }

        @Override
        public void onStatisticClick(Clazz clazz) {
            openClazzStatistics(clazz);
        }

        // Only chat-course activities react. An HTML activity in the not-started tab opens its URL
        // in the web viewer; active type 27 gets startflag=1 appended first. Any other case asks
        // for confirmation and then calls loadChatMission. The dialog asks to start in tab 0,
        // showing the activity's time, and to end in the other tabs.
        @Override
        public void onStatusClick(CourseItem item) {
            final Attachment mission = item.getMission();
            if (mission.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                AttChatCourse chatCourse = mission.getAtt_chat_course();
                if (chatCourse.getIshtml() == 1 && currentTab == 0) {
                    int at = chatCourse.getActiveType();
                    String curl = chatCourse.getUrl();
                    if (at == 27) {
                        curl = curl + "&startflag=1";
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(curl);
                    params.setUseClientTool(1);
                    params.setToolbarType(2);
                    Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    startActivity(intent);
                } else {
                    // The aid is still pending from an earlier confirm, so only a tip is shown and
                    // no second request is sent.
                    if (pendingSubmitAids.contains(chatCourse.getAid())) {
                        ToastUtils2.showTip(getActivity(), "正在提交...");
                        return;
                    }
                    String message;
                    if (currentTab == 0) {
                        message = "确认开始此活动？\n" + chatCourse.getTimeLongch();
                    } else {
                        message = "确认结束此活动？";
                    }
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setMessage(message)
                            .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadChatMission(mission);
                                }
                            })
                            .setNegativeButton(R.string.dialog_cancel_button, null);
                    dialog.show();
                }
            }
        }
    };
    /**
     * Lets the adapter read currentTab when it binds rows, instead of being told about each tab
     * change.
     */
    private TeacherCourseAdapter.StateProvider tabProvider = new TeacherCourseAdapter.StateProvider() {
        @Override
        public int getStatus() {
            return currentTab;
        }
    };
    /**
     * Added to the chat client's manager in onCreateView and removed in onDestroy. A received
     * message refreshes the class list through handler, and the refresh is skipped once the
     * fragment is finishing. The other callbacks are not used by this screen.
     */
    private EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    updateClassList();
                }
            });
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> message) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
    /**
     * Set once a course-load reply carries an error and the verification flow begins. While it is
     * set, onResume skips the course refresh, and the verification result either closes the screen
     * or reloads it.
     */
    private boolean authErrorShown = false;
    /**
     * Given to ChapterRemoteApi for the course loads. The check is posted to handler, and dropped
     * if the activity has already finished. Any non-empty error field in the reply hands the
     * response to VerifyCodeHelper.
     */
    private ChapterRemoteApi.ApiCallback jsonListener = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject json, final boolean success) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (ActivityUtils.isActivityFinished(getActivity())) {
                        return;
                    }
                    try {
                        String error = json.optString("error");
                        // An empty or missing error field means the reply needs no verification
                        // and nothing happens.
                        if (!TextUtils.isEmpty(error)) {
                            authErrorShown = true;
                            VerifyCodeHelper.handleVerifyResult(getActivity(), json, success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * The course is required: onCreateView finishes the host activity and returns no view when it
     * is absent.
     */
    public static TeacherCourseFragment newInstance(Course course) {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The class has two uses: onCreateView falls back to its course when no course is given, and
     * syncCurrentClazz opens its task page after the first load.
     */
    public static TeacherCourseFragment newInstanceWithClazz(Course course, Clazz clazz) {
        TeacherCourseFragment fragment = new TeacherCourseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("courseClazz", clazz);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Pairs with the unregister in onDestroy; the CountHolder subscriber needs this registration
     * to receive tab events.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    /**
     * Records an analytics event each time the host activity is created with this fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "openTeacherCourse");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Resolves the course and finishes the host with no view when there is none. The arguments
     * bundle itself, with type 0 added, becomes the menu fragment's arguments, so both fragments
     * hold the same Bundle object; later writes such as the authority and the refreshed course
     * appear in both. Views must be built before loadCourse, which shows the loading view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            course = bundle.getParcelable("course");
            initialClazz = bundle.getParcelable("courseClazz");
        }
        // Lets a caller pass only the class, as long as that class carries its course.
        if (course == null && initialClazz != null) {
            course = initialClazz.course;
        }
        if (course == null) {
            getActivity().finish();
            return null;
        }
        // Until the first load replaces the course, the first class of the passed-in course is the
        // working class.
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            currentClazz = course.clazzList.get(0);
        }
        missionListFragment = new SuggestionFragment();
        bundle.putInt("type", 0);
        missionListFragment.setArguments(bundle);
        missionListFragment.setActionListener(new MissionMenuListener());
        // If adding the message listener fails, the error is logged and the screen still opens,
        // without live class list refreshes.
        try {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View rootView = inflater.inflate(R.layout.fragment_teacher_course, container, false);
        initViews(rootView);
        loadCourse();
        promptView.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * First step of the load chain: fetch this account's authority for the course. Whether it
     * succeeds or fails, handleAuthorityResult goes on to handleCourseStatus and from there to
     * loadCourseList.
     */
    private void loadCourse() {
        loadingView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with this URL instead of handing
        // back an earlier result.
        getLoaderManager().destroyLoader(LOADER_AUTHORITY);
        String url = FanyaUrls.getCourseAuthorityUrl(course.id, AccountManager.getInstance().getAccount().getPuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_AUTHORITY, args, new CourseLoaderCallback());
    }

    /**
     * Finds and wires every view. The header starts invisible, and the manage button, toolbar,
     * prompt, loading, reload and delete-tip views start hidden until the course data decides what
     * to show.
     */
    private void initViews(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText(course.name);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        rightButton.setText(getContext().getString(R.string.course_teacher_manage));
        rightButton.setTextColor(getResources().getColor(R.color.elnorenBlue));
        rightButton.setOnClickListener(clickListener);
        rightButton.setVisibility(View.GONE);
        listView = (PullToRefreshExpandableListView) rootView.findViewById(R.id.lv_class);
        listView.getRefreshableView().setGroupIndicator(null);
        header = new TeacherCourseHeader(getContext());
        header.setOnItemOperationListener(headerListener);
        header.setVisibility(View.INVISIBLE);
        // The header is added before setAdapter; some older platform versions reject header views
        // added after an adapter is set.
        listView.getRefreshableView().addHeaderView(header);
        adapter = new TeacherCourseAdapter(getActivity(), displayItems);
        adapter.setListener(adapterListener);
        adapter.setStateProvider(tabProvider);
        listView.getRefreshableView().setAdapter(adapter);
        listView.getRefreshableView().setOnGroupClickListener(groupClickListener);
        listView.getRefreshableView().setOnChildClickListener(childClickListener);
        listView.getRefreshableView().setOnItemLongClickListener(itemLongClickListener);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> pullToRefreshBase) {
                refreshMissions();
            }
        });
        // Each scroll event re-animates the tab indicator to the current tab, keeping it aligned
        // while the header moves with the list.
        listView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                header.animateIndicator(currentTab, 0);
            }
        });

        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        chatView = (TextView) rootView.findViewById(R.id.tv_chat);
        chatView.setOnClickListener(clickListener);
        missionView = (TextView) rootView.findViewById(R.id.tv_mission);
        missionView.setOnClickListener(clickListener);
        studentView = (TextView) rootView.findViewById(R.id.tv_student);
        studentView.setOnClickListener(clickListener);
        bottomToolbar.setVisibility(View.GONE);

        promptView = (TextView) rootView.findViewById(R.id.tv_prompt_message);
        promptView.setVisibility(View.GONE);

        loadingView = rootView.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);

        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);

        bootPageContainer = (FrameLayout) rootView.findViewById(R.id.course_boot_page);
        bootPage1 = (ImageView) rootView.findViewById(R.id.boot_page_1);
        bootPage2 = (ImageView) rootView.findViewById(R.id.boot_page_2);
        bootPage3 = (ImageView) rootView.findViewById(R.id.boot_page_3);
        bootPage4 = (ImageView) rootView.findViewById(R.id.boot_page_4);

        deleteTipView = (TextView) rootView.findViewById(R.id.tv_delete_tip);
        deleteTipView.setVisibility(View.GONE);

        screenControlView = (TextView) rootView.findViewById(R.id.tv_screen_control);
        screenControlView.setOnClickListener(clickListener);
    }

    /**
     * With fromOpen true it only asks for the current state, with no status parameter; onResume
     * and a successful verification call it this way. With false it asks for the opposite state:
     * status 0 while screenStatus is 1, otherwise 1. The button stays disabled until a success or
     * an error arrives. Example: screenStatus 1, button tapped, URL ends in status=0, reply data
     * 0, so the button shows the open label.
     */
    private void toggleScreenControl(final boolean fromOpen) {
        screenControlView.setEnabled(false);
        screenControlView.setClickable(false);
        String url;
        // The status parameter is appended directly to the base URL, so that URL must already end
        // where a parameter can follow.
        if (fromOpen) {
            url = FanyaUrls.getScreenControlUrl();
        } else if (screenStatus == 1) {
            url = String.format(FanyaUrls.getScreenControlUrl() + "status=%s", 0);
        } else {
            url = String.format(FanyaUrls.getScreenControlUrl() + "status=%s", 1);
        }
        NetworkManager.getInstance()
                .withBaseUrl("https://mobilelearn.example/")
                .create(StudyApiService.class)
                .fetch(url)
                .observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object o) {
                        handleResponse((ApiResponse<String>) o);
                    }

                    // Loading emissions are skipped. A success whose body does not parse still
                    // re-enables the button, through the finally block.
                    public void handleResponse(@Nullable ApiResponse<String> response) {
                        if (!response.isLoading()) {
                            if (response.isSuccess()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.data);
                                    int result = jsonObject.optInt("result");
                                    if (result == 1) {
                                        int status = jsonObject.optInt("data");
                                        // A reply of 2 opens the control page only for a user
                                        // toggle; a plain state query ignores it but still
                                        // refreshes the label from the old screenStatus.
                                        if (status == 2) {
                                            if (!fromOpen) {
                                                openMissionControlWeb();
                                            }
                                        } else {
                                            screenStatus = status;
                                            ScreenCastController2.getInstance().setState(screenStatus);
                                        }
                                        updateScreenControlView();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    screenControlView.setEnabled(true);
                                    screenControlView.setClickable(true);
                                }
                            } else if (response.isError()) {
                                screenControlView.setEnabled(true);
                                screenControlView.setClickable(true);
                            }
                        }
                    }
                });
    }

    /**
     * Header items carry only a title, so the click is matched by comparing that title with the
     * same string resources setupHeaderItems built the items from. Blank titles are ignored.
     * Discussion opens with the course bbsid, a null class id and position -1.
     */
    private void onHeaderItemClick(HeaderItem item) {
        String name = item.getTitle();
        if (StringUtils.isBlank(name)) return;
        if (StringUtils.isEqual(getResources().getString(R.string.course_ppt), name)) {
            openPpt();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_chapter), name)) {
            openChapters();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_teacher_resource), name)) {
            openTeacherData();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_teacher_notice), name)) {
            openNotice();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_homework), name)) {
            openHomework();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_exam), name)) {
            openExam();
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_discuss), name)) {
            openDiscuss(course.bbsid, null, -1);
        } else if (StringUtils.isEqual(getResources().getString(R.string.course_teacher_statistic), name)) {
            openStatistics();
        }
    }

    /**
     * Called by pull-to-refresh and by tab events: it resets tab state and reloads only the
     * current tab's mission-list loader.
     */
    private void refreshMissions() {
        resetTabState();
        if (currentTab == 0) {
            loadTabData(LOADER_NOT_STARTED);
        } else if (currentTab == 1) {
            loadTabData(LOADER_ONGOING);
        } else if (currentTab == 2) {
            loadTabData(LOADER_ENDED);
        }
    }

    /**
     * Rebuilds the header cover and the list mode from course.clazzList. The cover is requested at
     * screen width and a height of 202 dp. With no classes, a prompt invites class creation and
     * pull-to-refresh is off. With exactly one class the screen switches to activity-tab mode and
     * the list content comes from the tab loaders, not from here. With any other count, each class
     * becomes one type 0 row.
     */
    private void updateClassList() {
        String imageUrl = ActivityUtils.resizeImageUrl(course.imageurl, DensityUtils.getScreenWidth(getActivity()),
                DensityUtils.dp2px(getActivity(), 202.0f), 0);
        header.setCover(imageUrl, !StringUtils.isEmpty(course.objectid));
        List<Clazz> clazzes = new ArrayList<>();
        if (course.clazzList != null) {
            clazzes.addAll(course.clazzList);
        }
        if (clazzes.isEmpty()) {
            String prompt1 = getString(R.string.course_create_class_tag1);
            String prompt2 = getString(R.string.course_create_class_tag2);
            String prompt3 = getString(R.string.course_create_class_tag3);
            SpannableStringBuilder builder = new SpannableStringBuilder(prompt1 + prompt2 + prompt3);
            // Only the middle prompt part is coloured: the span runs from prompt1's length to
            // prompt1 plus prompt2's length. Example: parts of 4, 3 and 2 characters colour
            // characters 4 to 6.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), prompt1.length(), prompt1.length() + prompt2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            promptView.setText(builder);
            promptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCreateClass();
                }
            });
            promptView.setVisibility(View.VISIBLE);
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            promptView.setVisibility(View.GONE);
        }
        // A single class shows the mission tabs. Any other count uses the class-list branch below.
        if (clazzes.size() == 1) {
            header.setTabLabel(getString(R.string.course_teacher_class_activity));
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            header.showMissionTabs();
            ((SlideExpandableListView) listView.getRefreshableView()).setSlideMode(SlideExpandableListView.MODE_RIGHT);
            bottomToolbar.setVisibility(View.VISIBLE);
            ((SlideExpandableListView) listView.getRefreshableView()).setSlideMode(SlideExpandableListView.MODE_RIGHT);
            currentClazz = course.clazzList.get(0);
        } else {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            // Only a list of several classes turns off the loading overlay for later loads; an
            // empty course keeps it.
            if (clazzes.size() > 1) {
                showLoading = false;
            }
            header.hideMissionTabs();
            ((SlideExpandableListView) listView.getRefreshableView()).setSlideMode(SlideExpandableListView.MODE_RIGHT);
            List<CourseItem> items = new ArrayList<>();
            for (Clazz clazz : clazzes) {
                CourseItem item = new CourseItem();
                item.setType(0);
                item.setClazz(clazz);
                items.add(item);
            }
            displayItems.clear();
            displayItems.addAll(items);
            items.clear();
            adapter.notifyDataSetChanged();
            bottomToolbar.setVisibility(View.GONE);
            header.setMissionCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_chapter_add);
            // An authority with a course-set flag of 0 hides the all-activities label; a missing
            // authority shows it.
            if (authority != null && authority.getCourseset() == 0) {
                header.hideAllMissionLabel();
            } else {
                header.showAllMissionLabel();
            }
            header.setTabLabel(getString(R.string.course_teacher_class));
        }
    }

    /**
     * Sends fid, course id, puid, the two mirror flags and the joined class ids as a UTF-8
     * multipart form on LOADER_UPLOAD_CLAZZ. On success, handleClazzCountResult starts the tab
     * loads when the course has a single class. An encoding failure is logged and nothing is sent.
     */
    private void uploadClazzIds() {
        try {
            Bundle args = new Bundle();
            String url = String.format(FanyaUrls.getUploadClazzIdsUrl());
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("fid", new StringBody(AccountManager.getInstance().getAccount().getFid(), Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("uid", new StringBody(AccountManager.getInstance().getAccount().getPuid(), Charset.forName("UTF-8")));
            entity.addPart("isfidios", new StringBody("" + AccountManager.getInstance().getFidIos(), Charset.forName("UTF-8")));
            entity.addPart("iscourseIos", new StringBody("" + course.isMirror, Charset.forName("UTF-8")));
            entity.addPart("clazzIds", new StringBody(joinClazzIds(), Charset.forName("UTF-8")));
            args.putString("apiUrl", url);
            getLoaderManager().destroyLoader(LOADER_UPLOAD_CLAZZ);
            getLoaderManager().initLoader(LOADER_UPLOAD_CLAZZ, args, new CourseLoaderCallback(null, entity));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the class ids with commas and no trailing comma; for example, ids a, b and c give
     * "a,b,c". A null or empty list gives an empty string, which is still sent as the clazzIds
     * field.
     */
    private String joinClazzIds() {
        List<Clazz> clazzList = course.clazzList;
        String ids = "";
        if (clazzList == null || clazzList.isEmpty()) return ids;
        for (int i = 0; i < clazzList.size(); i++) {
            Clazz clazz = clazzList.get(i);
            if (i == clazzList.size() - 1) {
                ids += clazz.id;
            } else {
                ids += clazz.id + ",";
            }
        }
        return ids;
    }

    /**
     * Builds displayItems for the current tab. It copies the tab's groups, remembers the first
     * group as the seed and drops groups with no activities. If the one group left is the seed,
     * its activities become top-level rows. Example: G1 with 2 activities and G2 with none leaves
     * G1, so two flat rows appear. G1 empty and G2 with 3 keeps G2 under its header, since G2 is
     * not the seed.
     */
    private void applyMissionFilter() {
        showLoading = false;
        List<CourseItem> sourceList = new ArrayList<>();
        if (currentTab == 0) {
            sourceList.addAll(notStartedItems);
        } else if (currentTab == 1) {
            sourceList.addAll(ongoingItems);
        } else if (currentTab == 2) {
            sourceList.addAll(endedItems);
        }
        MissionGroup seed = null;
        if (!sourceList.isEmpty()) {
            seed = sourceList.get(0).getMissionGroup();
        }
        // Removal goes through the iterator because removing from the list inside a for-each loop
        // would throw ConcurrentModificationException.
        Iterator<CourseItem> iter = sourceList.iterator();
        while (iter.hasNext()) {
            CourseItem item = iter.next();
            if (item.getSubList() == null || item.getSubList().isEmpty()) {
                iter.remove();
            }
        }
        // Comparing with the seed means a single group is flattened only when it was already first
        // in the tab; an empty first group keeps the group header.
        if (sourceList.size() == 1) {
            MissionGroup group = sourceList.get(0).getMissionGroup();
            if (group != null && seed != null && StringUtils.isEqual(group.getId(), seed.getId())) {
                sourceList = sourceList.get(0).getSubList();
            }
        }
        displayItems.clear();
        displayItems.addAll(sourceList);
        adapter.notifyDataSetChanged();
        // Every displayed row is expanded so the activities under each group are visible without a
        // tap; when rows were flattened, those rows have no children to show.
        for (int i = 0; i < displayItems.size(); i++) {
            listView.getRefreshableView().expandGroup(i);
        }
        refreshList();
    }

    private void openPpt() {
        Intent intent = new Intent(getContext(), ClassPPTActivity.class);
        intent.putExtra("course", (Parcelable) course);
        startActivity(intent);
    }

    /**
     * Closing casting from the button goes through this dialog; the confirmed toggle sends status
     * 0 because screenStatus is still 1.
     */
    private void confirmClosePpt() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.close_ppt))
                .setPositiveButton(R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        toggleScreenControl(false);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * The course and the current class go through the static CourseClazzHolder rather than the
     * intent. A class picked in the search comes back under REQUEST_CLAZZ_SEARCH and opens its
     * task page.
     */
    private void openClazzSearch() {
        CourseClazzHolder.course = course;
        CourseClazzHolder.clazz = currentClazz;
        Intent intent = new Intent(getContext(), ClazzSearchActivity.class);
        intent.putExtra("searchType", 31);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_CLAZZ_SEARCH);
    }

    private void openCreateClass() {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putString("title", getString(R.string.create_class_title));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openAnswerPage() {
        PageRouter pageRouter = PageRouter.getInstance();
        String answerUrl = String.format(FanyaUrls.getClazzAnswerUrl(currentClazz.id, AccountManager.getInstance().getAccount().getPuid(), course.id));
        pageRouter.openWebPage((Context) getActivity(), "", 2, answerUrl);
    }

    /**
     * Puts the activity menu fragment into the host activity's fl_operation container, so the host
     * layout must provide that id. commitAllowingStateLoss lets this run even after state is
     * saved, at the risk of losing the change on restore. While the fragment is added, canGoBack
     * and onBackPressed close it instead of leaving the screen.
     */
    private void showOperationFragment() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, missionListFragment).commitAllowingStateLoss();
    }

    private void hideOperationFragment() {
        if (missionListFragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(missionListFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing for a null class or a class with a blank chat id. The class gets a reference to
     * the course before routing, since the chat screen receives only the class.
     */
    private void openChat(Clazz clazz) {
        if (clazz == null) return;
        if (StringUtils.isBlank(clazz.chatid)) return;
        PageRouter pageRouter = PageRouter.getInstance();
        clazz.course = course;
        pageRouter.openClazzChat(getActivity(), clazz, false);
    }

    private void openClassManager() {
        TeacherClassManagerActivity.start(getActivity(), currentClazz.id, course.id, currentClazz.name);
    }

    private void showManageMenu() {
        final ActionPopup popup = new ActionPopup();
        String manage = getString(R.string.course_manage);
        String statistics = getString(R.string.course_statistics);
        String exam = getString(R.string.course_exam);
        String notice = getString(R.string.course_notice);
        List<String> menus = new ArrayList<>();
        if (authority != null) {
            if (authority.getCourseset() == 1) menus.add(manage);
            if (authority.getStatistics() == 1) menus.add(statistics);
            if (authority.getExamine() == 1) menus.add(exam);
        } else {
            menus.add(manage);
            menus.add(statistics);
            menus.add(exam);
        }
        popup.init(getActivity(), menus);
        popup.setOnItemClickListener(new ActionPopup.OnItemClickListener() {
            @Override
            public void onItemClick(String text) {
                if (CommonUtils.isFastClick()) return;
                popup.dismiss();
                if (StringUtils.isEqual(text, getString(R.string.course_manage))) {
                    openCourseManage();
                } else if (StringUtils.isEqual(text, getString(R.string.course_statistics))) {
                    openStatistics();
                } else if (StringUtils.isEqual(text, getString(R.string.course_catalog))) {
                    Intent intent = new Intent(getActivity(), TeachLessonListActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("course", course);
                    intent.putExtra("args", args);
                    startActivity(intent);
                } else if (StringUtils.isEqual(text, getString(R.string.course_exam))) {
                    PageRouter pageRouter = PageRouter.getInstance();
                    String examUrl = String.format(FanyaUrls.getExamUrl(), course.id);
                    pageRouter.openWebPage((Context) getActivity(), "已发放", 1, examUrl);
                } else if (StringUtils.isEqual(text, notice)) {
                    openNotice();
                }
            }
        });
        if (menus.isEmpty()) return;
        popup.showAt(rightButton, Gravity.RIGHT | Gravity.TOP);
    }

    /**
     * Same exam page as the manage menu, titled with the already-issued label and the course id
     * filled into the URL template.
     */
    private void openExam() {
        PageRouter pageRouter = PageRouter.getInstance();
        String examUrl = String.format(FanyaUrls.getExamUrl(), course.id);
        pageRouter.openWebPage(getContext(), "已发放", 1, examUrl);
    }

    /**
     * Course-wide statistics use the first class id, or an empty id when the course has no class.
     */
    private void openStatistics() {
        PageRouter pageRouter = PageRouter.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String clazzId = "";
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            clazzId = course.clazzList.get(0).id;
        }
        String url = String.format(FanyaUrls.getStatisticsUrl(), course.id, clazzId);
        pageRouter.openWebPage(getActivity(), title, 2, url, course);
    }

    /**
     * Mirror courses (isMirror 1) are managed in a web page. Other courses open the native manage
     * screen for a result, handled under REQUEST_COURSE_MANAGE.
     */
    private void openCourseManage() {
        if (course.isMirror == 1) {
            PageRouter pageRouter = PageRouter.getInstance();
            String url = String.format(FanyaUrls.getMirrorCourseManageUrl(), course.id);
            pageRouter.openWebPage((Context) getActivity(), "", 2, url);
        } else {
            Intent intent = new Intent(getContext(), TeacherCourseMangeActivity.class);
            intent.putExtra("authority", authority);
            intent.putExtra("course", (Parcelable) course);
            startActivityForResult(intent, REQUEST_COURSE_MANAGE);
        }
    }

    private void openCourseMission() {
        Intent intent = new Intent(getActivity(), CourseMissionActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("courseAuthority", authority);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    /**
     * Packs the tab's groups the same way onMoveClick does, but with no selected activity: the
     * editor opens in mode 1 at the long-pressed flat position with no target group.
     */
    private void openMissionList(int position) {
        List<CourseItem> sourceList = currentTab == 0 ? notStartedItems : (currentTab == 1 ? ongoingItems : endedItems);
        List<MissionListData> allData = new ArrayList<>();
        for (CourseItem courseItem : sourceList) {
            MissionListData data = new MissionListData();
            data.setMissionGroup(courseItem.getMissionGroup());
            if (courseItem.getSubList() != null) {
                List<Attachment> attachments = new ArrayList<>();
                for (CourseItem ci : courseItem.getSubList()) {
                    attachments.add(ci.getMission());
                }
                data.setMissionList(attachments);
            }
            allData.add(data);
        }
        DataStore.getInstance().put("data", allData);
        Intent intent = buildEditMissionIntent(1, position, null);
        getActivity().startActivity(intent);
    }

    /**
     * Shared extras for the activity editor. status and type are fixed at 0, while mode, position
     * and target group depend on the caller; a null group is stored as is.
     */
    private Intent buildEditMissionIntent(int mode, int position, MissionGroup targetGroup) {
        Bundle bundle = new Bundle();
        bundle.putInt("editMode", mode);
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", currentClazz);
        bundle.putInt("position", position);
        bundle.putInt("status", 0);
        bundle.putParcelable("group", targetGroup);
        bundle.putInt("type", 0);
        Intent intent = new Intent(getActivity(), EditMissionActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Routes a tapped activity by its active type and the current tab; attachments that are not
     * chat courses are ignored. Types that match none of the branches open the activity URL in the
     * web viewer with client tool 2, so the same type can take different paths in different tabs.
     */
    private void handleMission(Attachment attachment) {
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            // Type 35 in the not-started tab opens the native editor for the existing activity,
            // with from 0.
            if (chatCourse.getActiveType() == 35 && currentTab == 0) {
                openChatActivity(chatCourse, 0);
            } else if (chatCourse.getActiveType() == 17 && currentTab != 0) {
                // Type 17 outside the not-started tab: the status field of extraInfo decides,
                // defaulting to 0 when extraInfo is missing or not JSON. Status 1 or 3 starts or
                // joins a live stream; any other status goes to the replay branch.
                String extraInfo = chatCourse.getExtraInfo();
                int ifAdmissions = 0;
                try {
                    ifAdmissions = new JSONObject(extraInfo).optInt("status");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // The description map is serialised back to JSON so it can be read as LiveParams
                // and also passed whole to LiveLauncher.
                Gson gson = GsonProvider.getGson();
                HashMap<String, String> description = chatCourse.getDescription();
                String params = gson.toJson(description);
                // If something is already live: in live state 1 the floating player switches to
                // this stream, unless it is the same stream; in any other state a tip is shown. If
                // nothing is live, isYunShi 1 picks RkLauncher and anything else picks
                // LiveLauncher.
                if (ifAdmissions == 1 || ifAdmissions == 3) {
                    if (LiveStateManager.isLiving()) {
                        int liveStates = LiveStateManager.getLiveState();
                        if (liveStates == 1) {
                            LiveParams liveParams = chatCourse.getLiveParams();
                            if (liveParams == null) return;
                            // Tapping the stream already playing in the floating player only shows
                            // a dialog.
                            if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                ConfirmDialog dialog = new ConfirmDialog(getContext());
                                dialog.setTitleText("此直播正在观看")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }

                                        });
                                dialog.show();
                                return;
                            }
                            try {
                                LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, chatCourse.getSubTitle());
                            } catch (LiveException e) {
                                Log.e("live_tag", Log.getStackTraceString(e));
                            }
                        } else {
                            LiveStateManager.showLivingTip(getActivity());
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Gson g = GsonProvider.getGson();
                            LiveParams liveParams = g.fromJson(NBSJSONObjectInstrumentation.toString(jsonObject), LiveParams.class);
                            if (liveParams == null) return;
                            if (liveParams.getIsYunShi() == 1) {
                                RkLauncher.startLive(getActivity(), liveParams, chatCourse.getTypeTitle());
                            } else {
                                LiveLauncher.startLive(getActivity(), params, chatCourse.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // ifReview 1 only shows a dialog. Otherwise replay is refused while something
                    // is live, and starts through RkLauncher or LiveLauncher chosen by isYunShi,
                    // as for the live case.
                    if (chatCourse.getIfReview() == 1) {
                        Context ctx = getActivity();
                        ConfirmDialog dialog = new ConfirmDialog(ctx);
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                    } else {
                        if (LiveStateManager.isLiving()) {
                            LiveStateManager.showLivingTip(getActivity());
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(params);
                            Gson g = GsonProvider.getGson();
                            LiveParams liveParams = g.fromJson(NBSJSONObjectInstrumentation.toString(jsonObject), LiveParams.class);
                            if (liveParams == null) return;
                            if (liveParams.getIsYunShi() == 1) {
                                RkLauncher.startReplay(getActivity(), liveParams, chatCourse.getSubTitle());
                            } else {
                                LiveLauncher.startReplay(getActivity(), params, chatCourse.getSubTitle());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (chatCourse.getActiveType() == 5 && currentTab != 0) {
                // Type 5 outside the not-started tab opens a topic using the topicId and groupId
                // in extraInfo; an empty extraInfo returns without a message.
                try {
                    String extraInfo = chatCourse.getExtraInfo();
                    if (StringUtils.isEmpty(extraInfo)) return;
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String topicId = jsonObject.optString("topicId");
                    String groupId = jsonObject.optString("groupId");
                    // Only the case where both ids are blank is rejected. A blank topicId with a
                    // group id still reaches Integer.valueOf, whose NumberFormatException is caught.
                    if (StringUtils.isBlank(topicId) && StringUtils.isBlank(groupId)) {
                        ToastUtils2.showMessage(getActivity(), "小组id不能为空");
                        return;
                    }
                    TopicBodyFragment.start(getActivity(), groupId, "", "", Integer.valueOf(topicId));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            } else if (chatCourse.getActiveType() == 27 && currentTab == 1) {
                // Type 27 opens the class chat, but only in the ongoing tab; in the ended tab it
                // falls through to the web viewer. The class gets its course reference before
                // routing.
                PageRouter pageRouter = PageRouter.getInstance();
                currentClazz.course = course;
                pageRouter.openClazzChat(getActivity(), currentClazz, true);
            } else if (chatCourse.getActiveType() == 31 && currentTab != 0) {
                // Type 31 outside the not-started tab opens the student course view at the zjid
                // chapter from extraInfo, passing from 2 and the current class.
                try {
                    currentClazz.course = course;
                    String extraInfo = chatCourse.getExtraInfo();
                    if (StringUtils.isEmpty(extraInfo)) return;
                    JSONObject jsonObject = new JSONObject(extraInfo);
                    String zjid = jsonObject.optString("zjid");
                    Intent intent = new Intent(getActivity(), StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) currentClazz);
                    intent.putExtra("knowledgeId", zjid);
                    intent.putExtra("from", 2);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Fallback for all other type and tab combinations, including types 35 and 27 in
                // tabs where their own branches do not apply.
                WebViewerParams params = new WebViewerParams();
                params.setUrl(chatCourse.getUrl());
                params.setUseClientTool(2);
                Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens MissionEditFragment for a result under REQUEST_EDITOR, in mode 1 with the activity's
     * aid as text. editMode is sent as from: 0 when an activity is tapped, 2 when it is cloned. A
     * row slid open is closed first.
     */
    private void openChatActivity(AttChatCourse chatCourse, int editMode) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 1);
        bundle.putString("courseId", course.id);
        bundle.putString("classId", currentClazz.id);
        bundle.putInt("from", editMode);
        bundle.putString("aid", "" + chatCourse.getAid());
        FragmentLauncher.startFragmentForResult(this, MissionEditFragment.class, bundle, REQUEST_EDITOR);
    }

    /**
     * The course also goes into CourseClazzHolder, next to the intent extras.
     */
    private void openChapters() {
        CourseClazzHolder.course = course;
        Intent intent = new Intent(getActivity(), TeacherCourseKnowledgeActivity.class);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("authority", authority);
        intent.putExtra("role", role);
        startActivity(intent);
    }

    private void openTopicList() {
        PageRouter pageRouter = PageRouter.getInstance();
        String topicsUrl = String.format(FanyaUrls.getTopicListUrl(), course.id);
        pageRouter.openWebPage((Context) getActivity(), "", 2, topicsUrl);
    }

    private void openTeacherData() {
        Intent intent = new Intent(getActivity(), TeacherCourseDataActivity.class);
        intent.putExtra("courseId", course.id);
        intent.putExtra("mappingCourse", course.mappingcourseid);
        intent.putExtra("courseName", course.name);
        startActivity(intent);
    }

    /**
     * A non-empty bbsid is required. With no classes, the server is checked first on
     * LOADER_DISCUSS and the topic list opens only if that check succeeds. With classes, the list
     * opens at once using the current class's bbsid and the whole class list.
     */
    private void openDiscuss(String bbsid, String clazzId, int position) {
        if (!StringUtils.isEmpty(bbsid)) {
            if (course.clazzList == null || course.clazzList.isEmpty()) {
                loadDiscussList(position);
            } else {
                startActivity(GroupNavigator.createCourseTopicListIntent(getContext(),
                        null,
                        currentClazz.bbsid,
                        null,
                        course,
                        1,
                        position,
                        course.clazzList));
            }
        } else {
            ToastUtils2.showText(getActivity(), "课程bbsid不能为空");
        }
    }

    /**
     * The position travels inside the callback so that handleMissionResult can open the topic list
     * at it.
     */
    private void loadDiscussList(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", FanyaUrls.getDiscussCheckUrl(course.id));
        getLoaderManager().destroyLoader(LOADER_DISCUSS);
        loadingView.setVisibility(View.VISIBLE);
        loadingText.setText("话题正在加载…");
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_DISCUSS, bundle, new CourseLoaderCallback(position));
    }

    private void openHomework() {
        PageRouter pageRouter = PageRouter.getInstance();
        String courseUrl = String.format(FanyaUrls.getHomeworkUrl(), course.id);
        pageRouter.openWebPage((Context) getActivity(), "", 2, courseUrl);
    }

    /**
     * Notices are tied to classes, so a course without classes shows a hint instead of opening
     * anything.
     */
    private void openNotice() {
        if (course.clazzList == null || course.clazzList.isEmpty()) {
            ToastUtils2.showText(getActivity(), "请先新建班级");
        } else {
            checkNoticesAndOpen();
        }
    }

    /**
     * Fetches the first notice page, 10 per page, on a new thread; mirror courses use the
     * fyjxcourseId prefix in the key. An empty reply, a result other than 1, or bad JSON ends
     * without a message. Zero notices opens the class list for writing one; otherwise the notice
     * list fragment opens.
     */
    private void checkNoticesAndOpen() {
        String url = ApiUrls.getNoticeListUrl(getActivity(), "1", 10, "",
                course.isMirror == 1 ? "fyjxcourseId" + course.id : "courseId" + course.id, 1, 10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String json = NetworkUtils.requestString(url);
                if (StringUtils.isEmpty(json)) return;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    final int result = jsonObject.getInt("result");
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    final int allCount = dataObj.getInt("allCount");
                    // The UI step is posted to handler because this runs on the worker thread; it
                    // is skipped if the fragment is finishing by the time it runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) return;
                            if (result == 1) {
                                if (allCount == 0) {
                                    //跳转到新建通知
                                    PageRouter.getInstance().openClassList(getActivity(),
                                            course.clazzList,
                                            course.id,
                                            course.name,
                                            course.isMirror);
                                } else {
                                    //跳转到通知列表
                                    Bundle bundle = new Bundle();
                                    bundle.putString("kw", "");
                                    bundle.putString("courseId", course.id);
                                    bundle.putString("courseName", course.name);
                                    bundle.putSerializable("clazzList", course.clazzList);
                                    bundle.putSerializable("isMirror", course.isMirror);
                                    FragmentLauncher.startFragment(getContext(), NoticeListFragment2.class, bundle);
                                }
                            }

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The result comes back under REQUEST_CLAZZ_TASK, whose branch can finish the host depending
     * on the result code.
     */
    private void openClassTask(Clazz clazz) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_CLAZZ_TASK);
    }

    /**
     * Same as openClassTask plus from 1; syncCurrentClazz uses it for the jump to the initial
     * class.
     */
    private void openClassTaskFrom(Clazz clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), ClassTaskActivity.class);
        intent.putExtra("clazz", (Parcelable) clazz);
        intent.putExtra("from", 1);
        intent.putExtra("course", (Parcelable) course);
        intent.putExtra("courseAuthority", authority);
        startActivityForResult(intent, REQUEST_CLAZZ_TASK);
    }

    /**
     * Reloads on LOADER_COURSE_REFRESH, whose background step loads the course's classes.
     * handleCourseRefresh applies the result directly, without the deleted-course check of the
     * first load. The overlay appears only while showLoading.
     */
    private void refreshCourseInfo() {
        Bundle bundle = new Bundle();
        String courseUrl = FanyaUrls.getCourseListUrl("", "");
        bundle.putString("apiUrl", courseUrl);
        getLoaderManager().destroyLoader(LOADER_COURSE_REFRESH);
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_COURSE_REFRESH, bundle, new CourseLoaderCallback());
    }

    /**
     * The loader first fetches this URL, built without puid or token. CompleteListener then runs
     * loadVideoAddress, which makes its own token and video requests, so the first reply only has
     * to be non-empty for parsing to go on.
     */
    private void loadVideoPlayUrl() {
        LoaderManager manager = getLoaderManager();
        manager.destroyLoader(LOADER_VIDEO);
        Bundle args = new Bundle();
        String url = ApiUrls.getCloudVideoUrl("", "", course.objectid, "");
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_VIDEO, args, new CourseLoaderCallback());
        ToastUtils2.showTip(getContext(), "正在努力加载中，请稍候...");
    }

    /**
     * Handles a parsed screen-status Result the same way toggleScreenControl handles its reply,
     * with auth in the role of fromOpen.
     */
    private void handleScreenStatus(Result result, boolean auth) {
        if (result.getStatus() == 1) {
            int statusCode = (int) result.getData();
            if (statusCode == 2) {
                if (!auth) {
                    openMissionControlWeb();
                }
            } else {
                screenStatus = statusCode;
                ScreenCastController2.getInstance().setState(screenStatus);
            }
            updateScreenControlView();
        }
    }

    /**
     * Opened when the server answers a user toggle with state 2; no client tool and toolbar type
     * 0.
     */
    private void openMissionControlWeb() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.getScreenControlPageUrl(course.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Only screenStatus 1 shows the close text, icon and colour; -1, 0 and any other value show
     * the open set.
     */
    private void updateScreenControlView() {
        if (screenStatus == 1) {
            screenControlView.setText(getResources().getString(R.string.mission_control_close));
            screenControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
            screenControlView.setTextColor(getResources().getColor(R.color.color_screen_close));
        } else {
            screenControlView.setText(getResources().getString(R.string.mission_control_open));
            screenControlView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
            screenControlView.setTextColor(getResources().getColor(R.color.elnoren_blue));
        }
    }

    /**
     * Prefers the HD address and falls back to SD. If both are blank, or the status failed, an
     * error toast is shown. Example: HD empty and SD present, so the SD address plays, still
     * labelled HD by buildVideoItem.
     */
    private void handleVideoResult(Result result) {
        if (result.getStatus() == 1) {
            CloudVideoObject videoObject = (CloudVideoObject) result.getData();
            Intent intent = new Intent(getContext(), ExtendPlayerActivity.class);
            String address = "";
            if (videoObject != null) {
                address = videoObject.getHd();
                if (StringUtils.isBlank(address)) {
                    address = videoObject.getSd();
                }
            }
            if (StringUtils.isBlank(address)) {
                ToastUtils2.showMessage(getContext(), "获取视屏播放地址出错！");
                return;
            }
            VideoItem video = buildVideoItem(address);
            Bundle bundle = new Bundle();
            bundle.putParcelable("videoItem", video);
            bundle.putBoolean("videoCompleteExist", true);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            ToastUtils2.showMessage(getActivity(), "获取视屏播放地址出错！");
        }
    }

    /**
     * Wraps one address as the only clarity entry, typed HD, so the player has a single quality to
     * offer.
     */
    private VideoItem buildVideoItem(String address) {
        VideoItem videoItem = new VideoItem();
        VideoAddress videoAddress = new VideoAddress();
        List<ClarityItem> clarityList = new ArrayList<ClarityItem>();
        ClarityItem carityItem = new ClarityItem();
        carityItem.setType("HD");
        carityItem.setUrl(address);
        carityItem.setClarityString(getString(R.string.clarity_HD));
        clarityList.add(carityItem);
        videoAddress.setCarityList(clarityList);
        videoItem.setAddress(videoAddress);
        videoItem.setName("");
        return videoItem;
    }

    /**
     * After the class id upload succeeds, a course with exactly one class starts loading its tabs
     * with the ended tab; handleMissionListResult then chains on to ongoing and not started.
     */
    private void handleClazzCountResult(Result result) {
        if (result.getStatus() == 1) {
            List<Clazz> clazzes = new ArrayList<>();
            if (course.clazzList != null) {
                clazzes.addAll(course.clazzList);
            }
            if (!clazzes.isEmpty()) {
                if (clazzes.size() == 1) {
                    resetTabState();
                    loadTabData(LOADER_ENDED);
                }
            }
        }
    }

    /**
     * Takes the first authority, if any, writes it into the arguments bundle the menu fragment
     * shares, and sets that bundle on it again. Success and failure both go on to
     * handleCourseStatus with 1, so the course still loads without authority data.
     */
    private void handleAuthorityResult(Result result) {
        if (result.getStatus() == 1) {
            ArrayList<CourseAuthority> authorities = (ArrayList<CourseAuthority>) result.getData();
            if (!authorities.isEmpty()) authority = authorities.get(0);
            Bundle bundle = getArguments();
            bundle.putParcelable("courseAuthority", authority);
            missionListFragment.setArguments(bundle);
            handleCourseStatus(result.getStatus());
        } else {
            handleCourseStatus(1);
        }
    }

    /**
     * A course already marked deleted only hides the header and the manage button; otherwise the
     * course list load starts.
     */
    private void handleCourseStatus(int status) {
        if (courseDeleted) {
            header.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            if (status == 0) handleCourseStatus(status);
            loadCourseList();
        }
    }

    /**
     * LOADER_COURSE is served by a LoadingListener, so its background step calls
     * ChapterRemoteApi.loadCourse through loadInBackground. The reload button shown after a load
     * error also retries here, skipping the authority step.
     */
    private void loadCourseList() {
        Bundle bundle = new Bundle();
        String courseUrl = FanyaUrls.getCourseListUrl("", "");
        bundle.putString("apiUrl", courseUrl);
        getLoaderManager().destroyLoader(LOADER_COURSE);
        if (showLoading) {
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        }
        reloadView.setVisibility(View.GONE);
        getLoaderManager().initLoader(LOADER_COURSE, bundle, new CourseLoaderCallback());
    }

    /**
     * Chooses the header tools. Status 0 hides the header and the manage button. With no
     * authority, role 1 gets all eight tools and other roles get PPT, chapters and statistics.
     * With an authority, PPT and chapters are unconditional and each other tool needs its flag
     * equal to 1; the information flag also sets tab visibility. The authority is passed to the
     * adapter as well.
     */
    private void setupHeaderItems(int status) {
        List<HeaderItem> items = new ArrayList<>();
        HeaderItem pptItem = new HeaderItem(getResources().getString(R.string.course_ppt), R.drawable.course_teacher_ppt);
        HeaderItem chapterItem = new HeaderItem(getResources().getString(R.string.course_chapter), R.drawable.course_chapter_teacher);
        HeaderItem resourceItem = new HeaderItem(getResources().getString(R.string.course_teacher_resource), R.drawable.course_resources_teacher);
        HeaderItem noticeItem = new HeaderItem(getResources().getString(R.string.course_teacher_notice), R.drawable.course_teacher_notice);
        HeaderItem homeworkItem = new HeaderItem(getResources().getString(R.string.course_homework), R.drawable.course_homework_teacher);
        HeaderItem examItem = new HeaderItem(getResources().getString(R.string.course_exam), R.drawable.course_exam_teacher);
        HeaderItem discussItem = new HeaderItem(getResources().getString(R.string.course_discuss), R.drawable.course_discuss_teacher);
        HeaderItem statisticsItem = new HeaderItem(getResources().getString(R.string.course_teacher_statistic), R.drawable.course_statistic_teacher);
        if (status == 0) {
            header.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            setTabVisibility(pageCounter, true);
        } else {
            if (authority == null) {
                if (role == 1) {
                    items.add(pptItem);
                    items.add(chapterItem);
                    items.add(resourceItem);
                    items.add(noticeItem);
                    items.add(homeworkItem);
                    items.add(examItem);
                    items.add(discussItem);
                    items.add(statisticsItem);
                } else {
                    items.add(pptItem);
                    items.add(chapterItem);
                    items.add(statisticsItem);
                }
                rightButton.setVisibility(View.VISIBLE);
                header.showAllMissionLabel();
                setTabVisibility(pageCounter, true);
            } else {
                items.add(pptItem);
                items.add(chapterItem);
                if (authority.getInformation() == 1) {
                    items.add(resourceItem);
                    setTabVisibility(pageCounter, true);
                } else {
                    setTabVisibility(pageCounter, false);
                }
                if (authority.getNotice() == 1) items.add(noticeItem);
                if (authority.getHomework() == 1) items.add(homeworkItem);
                if (authority.getExamine() == 1) items.add(examItem);
                if (authority.getDiscuss() == 1) items.add(discussItem);
                if (authority.getStatistics() == 1) items.add(statisticsItem);
                if (authority != null && authority.getCourseset() == 0) {
                    header.hideAllMissionLabel();
                } else {
                    header.showAllMissionLabel();
                }
                rightButton.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.setAuthority(authority);
                }
            }
            header.setVisibility(View.VISIBLE);
        }
        header.setUp(items);
    }

    private void showBootPage(int page, boolean auth) {
        switch (page) {
            case 0:
                bootPage1.setVisibility(View.VISIBLE);
                bootPage2.setVisibility(View.GONE);
                bootPage3.setVisibility(View.GONE);
                bootPage4.setVisibility(View.GONE);
                break;
            case 1:
                bootPage1.setVisibility(View.GONE);
                if (auth) {
                    bootPage2.setVisibility(View.VISIBLE);
                } else {
                    bootPage2.setVisibility(View.GONE);
                }
                bootPage3.setVisibility(View.GONE);
                bootPage4.setVisibility(View.GONE);
                break;
            case 2:
                bootPage1.setVisibility(View.GONE);
                bootPage2.setVisibility(View.GONE);
                bootPage3.setVisibility(View.VISIBLE);
                bootPage4.setVisibility(View.GONE);
                break;
            case 3:
                bootPage1.setVisibility(View.GONE);
                bootPage2.setVisibility(View.GONE);
                bootPage3.setVisibility(View.GONE);
                bootPage4.setVisibility(View.VISIBLE);
                break;
            case 4:
                NewFeatureGuideManager.getInstance().markCourseBootPageShown(getContext());
                bootPageContainer.setVisibility(View.GONE);
                break;
            default:
        }
        pageCounter++;
    }

    /**
     * A successful discussion check opens the topic list at the saved position; otherwise the
     * server's message is shown.
     */
    private void handleMissionResult(Result result, int position) {
        if (result.getStatus() == 1) {
            openGroupBranch(position);
        } else {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
        }
    }

    /**
     * Uses the current class's bbsid, or the course bbsid when no class is set.
     */
    private void openGroupBranch(int position) {
        startActivity(GroupNavigator.createCourseTopicListIntent(getContext(),
                null,
                currentClazz != null ? currentClazz.bbsid : course.bbsid,
                null,
                course,
                1,
                position,
                course.clazzList));
    }

    /**
     * Runs after the delete-activity request; on success it rebuilds only the header and the class
     * list.
     */
    private void handleCourseUpdate(Result result) {
        if (result.getStatus() == 1) {
            updateClassList();
        }
    }

    /**
     * Runs after a start or end request finishes. The aid leaves the pending set first, whatever
     * the outcome, so the status button can be used again. On success the class list is rebuilt in
     * every tab; on failure the server's message is shown.
     */
    private void handleChatResult(Result result, AttChatCourse chatCourse) {
        if (pendingSubmitAids.contains(chatCourse.getAid())) {
            pendingSubmitAids.remove(chatCourse.getAid());
        }
        if (result.getStatus() == 1) {
            if (currentTab == 0) {
                // When the first not-started group held exactly one activity, the screen moves to
                // the ongoing tab and recolours the first two tab labels; otherwise it stays on
                // tab 0.
                if (hasSingleSubMission()) {
                    currentTab = 1;
                    header.setTabTextColor(0, getResources().getColor(R.color.color_808080));
                    header.setTabTextColor(1, getResources().getColor(R.color.blue_0099ff));
                } else {
                    currentTab = 0;
                }
                // The reply is turned into chat attachments below, and they are sent to the class
                // chat only when extraInfo has ifSendMessage equal to 1.
                ChatMessageSender sender = new ChatMessageSender(getActivity());
                String chatId = currentClazz.chatid;
                ArrayList<Attachment> attachments = new ArrayList<>();
                int ifSendMessage = 0;
                try {
                    String extraInfo = chatCourse.getExtraInfo();
                    try {
                        ifSendMessage = new JSONObject(extraInfo).optInt("ifSendMessage");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Type 27 opens the URL returned as jurl and adds no attachment.
                    if (chatCourse.getActiveType() == 27) {
                        String resultJson = (String) result.getData();
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(resultJson);
                        params.setUseClientTool(1);
                        params.setToolbarType(2);
                        Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
                        intent.putExtra("webViewerParams", params);
                        startActivity(intent);
                    } else if (chatCourse.getActiveType() == 5 || chatCourse.getActiveType() == 31) {
                        // For types 5 and 31 the server returns a ready Attachment built from
                        // infos, and that attachment is sent.
                        attachments.add((Attachment) result.getData());
                    } else if (chatCourse.getActiveType() == 17) {
                        // For type 17 the returned description JSON replaces the activity's
                        // description map and the pending attachment is sent with it.
                        String resultJson = (String) result.getData();
                        Gson gson = GsonProvider.getGson();
                        HashMap<String, String> description = gson.fromJson(resultJson, HashMap.class);
                        chatCourse.setDescription(description);
                        pendingAttachment.setAtt_chat_course(chatCourse);
                        attachments.add(pendingAttachment);
                    } else {
                        // Other types: a non-empty old subtitle becomes the title and the returned
                        // start time becomes the subtitle. Example: subtitle Quiz and start time
                        // 10:00 give title Quiz and subtitle 10:00; a missing start time leaves an
                        // empty subtitle.
                        String title = chatCourse.getSubTitle();
                        if (!StringUtils.isEmpty(title)) {
                            chatCourse.setTitle(title);
                        }
                        String subTitle = (String) result.getData();
                        if (!StringUtils.isEmpty(subTitle)) {
                            chatCourse.setSubTitle(subTitle);
                        } else {
                            chatCourse.setSubTitle("");
                        }
                        pendingAttachment.setAtt_chat_course(chatCourse);
                        attachments.add(pendingAttachment);
                    }
                    // The chat send happens before any live handling, so it is not affected by the
                    // early returns below.
                    if (ifSendMessage == 1) {
                        sender.sendAttachments(chatId, true, attachments);
                    }
                    // Type 17 then joins or starts the stream with the same rules as
                    // handleMission, except that new launches read their parameters from the
                    // returned description.
                    if (chatCourse.getActiveType() == 17) {
                        if (LiveStateManager.isLiving()) {
                            int liveStates = LiveStateManager.getLiveState();
                            if (liveStates == 1) {
                                LiveParams liveParams = chatCourse.getLiveParams();
                                if (liveParams == null) return;
                                if (liveParams.equals(LivePlayerManager.getInstance().getFloatView().getLiveParams())) {
                                    Context ctx = getContext();
                                    ConfirmDialog dialog = new ConfirmDialog(ctx);
                                    dialog.setTitleText("此直播正在观看")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }

                                            });
                                    dialog.show();
                                    return;
                                }
                                try {
                                    LivePlayerManager.getInstance().getFloatView().switchLive(liveParams, chatCourse.getSubTitle());
                                } catch (LiveException e) {
                                    Log.e("live_tag", Log.getStackTraceString(e));
                                }
                            } else {
                                LiveStateManager.showLivingTip(getActivity());
                            }
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result.getData());
                                Gson g = GsonProvider.getGson();
                                LiveParams liveParams = g.fromJson(NBSJSONObjectInstrumentation.toString(jsonObject), LiveParams.class);
                                if (liveParams == null) return;
                                if (liveParams.getIsYunShi() == 1) {
                                    RkLauncher.startLive(getActivity(), liveParams, chatCourse.getSubTitle());
                                } else {
                                    LiveLauncher.startLive(getActivity(), (String) result.getData(), chatCourse.getSubTitle());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            updateClassList();
        } else {
            ToastUtils2.showText(getActivity(), result.getMessage());
        }
    }

    /**
     * Turns result 1 into status 1 with the Integer data value; any other result gives status 0. A
     * body that is not JSON is logged and leaves the Result as the loader set it.
     */
    private void parseScreenStatusJson(Result result) {
        String json = result.getRawData();
        if (StringUtils.isBlank(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultStatus = jsonObject.optInt("result");
            if (resultStatus == 1) {
                int statusCode = jsonObject.optInt("data");
                result.setStatus(1);
                result.setData(statusCode);
            } else {
                result.setStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader thread and makes two blocking requests: a token, then the video info for
     * the course's objectid with that token. A missing objectid sets status 0 and a retry message.
     * A token reply without result true leaves the Result untouched, and any exception is only
     * logged.
     */
    private void loadVideoAddress(Result result) {
        try {
            if (course == null) return;
            String objectId = course.objectid;
            if (!StringUtils.isEmpty(objectId)) {
                JSONObject jsonObject = new JSONObject(NetworkUtils.requestText(ApiUrls.getCloudTokenUrl()));
                boolean success = jsonObject.optBoolean("result");
                if (success) {
                    String _token = jsonObject.optString("_token");
                    String cloudVideoJson = NetworkUtils.requestText(ApiUrls.getCloudVideoUrl(AccountManager.getInstance().getAccount().getPuid(), "", objectId, _token));
                    parseCloudVideo(result, cloudVideoJson);
                }
            } else {
                result.setStatus(0);
                result.setMessage("暂时无法播放，请稍后再试….");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result sets status 1 and, when a data object exists, a CloudVideoObject built from
     * it. A false result only copies msg into the message and leaves the status as it was.
     */
    private Result parseCloudVideo(Result result, String resultJson) throws JSONException {
        JSONObject jsonObject = new JSONObject(resultJson);
        boolean status = jsonObject.optBoolean("result");
        if (status) {
            if (status) {
                result.setStatus(1);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    Gson g = GsonProvider.getGson();
                    CloudVideoObject object = g.fromJson(NBSJSONObjectInstrumentation.toString(data), CloudVideoObject.class);
                    result.setData(object);
                }
            } else {
                result.setStatus(0);
            }
        } else {
            result.setMessage(jsonObject.optString("msg"));
        }
        return result;
    }

    /**
     * Maps the status field to 1 or 0 and copies message in both cases; a missing status counts as
     * 0.
     */
    private void parseResultStatusJson(Result result) {
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");
            if (status == 1) {
                result.setMessage(message);
                result.setStatus(1);
            } else {
                result.setStatus(0);
                result.setMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A data array becomes a CourseAuthority list with status 1, even when the array is empty; a
     * missing array gives status 0. handleAuthorityResult keeps only the first entry.
     */
    private void parseAuthorityList(Result result) {
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null) {
                List<CourseAuthority> authorities = new ArrayList<>();
                Gson gson = GsonProvider.getGson();
                Type type = new TypeToken<List<CourseAuthority>>() {
                }.getType();
                List<CourseAuthority> list = gson.fromJson(NBSJSONArrayInstrumentation.toString(jsonArray), type);
                result.setStatus(1);
                result.setData(list);
            } else {
                result.setStatus(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies status and message as they are, so handleCourseUpdate treats every status other than
     * 1 as failure.
     */
    private void parseMissionStatus(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("message");

            result.setStatus(status);
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader thread and reads pendingAttachment, which loadChatMission sets before
     * starting the loader. The message comes from the messages key. Data depends on the activity's
     * type: 17 gives the description object as a JSON string (empty if absent), 5 and 31 an
     * Attachment from infos, 27 the jurl string, and every other type startTime.
     */
    private void parseChatCourseResult(Result result) {
        try {
            AttChatCourse att_chat_course = pendingAttachment.getAtt_chat_course();
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("messages");
            String startTime = jsonObject.optString("startTime");
            result.setStatus(status);
            result.setMessage(message);
            String json = "";
            if (att_chat_course.getActiveType() == 17) {
                JSONObject jsonObject2 = jsonObject.optJSONObject("description");
                json = jsonObject2 == null ? "" : jsonObject2.toString();
                result.setData(json);
            } else if (att_chat_course.getActiveType() == 5 || att_chat_course.getActiveType() == 31) {
                JSONObject attach = jsonObject.optJSONObject("infos");
                Attachment attachment = Attachment.getAttachmentFromJson(attach);
                result.setData(attachment);
            } else if (att_chat_course.getActiveType() == 27) {
                result.setData(jsonObject.optString("jurl"));
            } else {
                result.setData(startTime);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Background step for the two course loaders: LOADER_COURSE loads the course, and any other
     * id, LOADER_COURSE_REFRESH here, loads its classes; both go through ChapterRemoteApi with
     * jsonListener. Success is judged only by whether raw data was filled: blank means status 0
     * with the load-error message, otherwise status 1 with the returned course.
     */
    private void loadInBackground(Context context, int id, Result result) {
        Course newCourse;
        if (id == LOADER_COURSE) {
            newCourse = ChapterRemoteApi.loadCourse(context, course, jsonListener, result);
        } else {
            newCourse = ChapterRemoteApi.loadCourseClazz(context, course, jsonListener, result);
        }
        if (StringUtils.isBlank(result.getRawData())) {
            result.setStatus(0);
            result.setMessage(context.getResources().getString(R.string.course_load_data_error));
        } else {
            result.setStatus(1);
            result.setData(newCourse);
        }
    }

    /**
     * Builds a map from tab status to count. Example: data [{status:0,count:2},{status:1,count:5}]
     * gives {0:2, 1:5}; a repeated status keeps the later count. A status-1 reply without a data
     * array throws inside the loop; the exception is only logged and the Result's status is left
     * as it was.
     */
    private void parseMissionCount(Result result) {
        String json = result.getRawData();
        if (StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("status");
            String message = jsonObject.optString("messages");
            if (status == 1) {
                Map<Integer, Integer> counts = new HashMap<>();
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.optJSONObject(i);
                    int s = item.optInt("status");
                    int count = item.optInt("count");
                    counts.put(s, count);
                }
                result.setData(counts);
                result.setStatus(1);
            } else {
                result.setStatus(0);
            }
            result.setMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Group rows (type 1) come from taskList. Each activity in message whose chat course planId
     * equals a group id becomes a type 2 child linked to that group. Activities with no chat
     * course or no matching group are left out, and a group with no match keeps a null sub-list. A
     * status other than 1 leaves the Result unset.
     */
    private void parseMissionGroups(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            int status = jsonObject.optInt("status");
            List<CourseItem> items = new ArrayList<>();
            if (status == 1) {
                JSONArray groupArray = jsonObject.optJSONArray("taskList");
                if (groupArray != null) {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<MissionGroup>>() {
                    }.getType();
                    List<MissionGroup> groups = gson.fromJson(NBSJSONArrayInstrumentation.toString(groupArray), type);
                    if (groups != null) {
                        for (MissionGroup group : groups) {
                            CourseItem item = new CourseItem();
                            item.setType(1);
                            item.setMissionGroup(group);
                            items.add(item);
                        }
                    }
                }
                JSONArray missionArray = jsonObject.optJSONArray("message");
                if (missionArray != null) {
                    Gson gson = GsonProvider.getGson();
                    Type type = new TypeToken<List<Attachment>>() {
                    }.getType();
                    List<Attachment> missions = gson.fromJson(NBSJSONArrayInstrumentation.toString(missionArray), type);
                    if (missions != null) {
                        for (CourseItem courseItem : items) {
                            MissionGroup group = courseItem.getMissionGroup();
                            List<CourseItem> sublist = new ArrayList<>();
                            // Matched activities are removed from the pool, so each one lands
                            // under at most one group and later groups scan fewer items.
                            for (final Iterator<Attachment> iter = missions.iterator(); iter.hasNext(); ) {
                                Attachment mission = iter.next();
                                AttChatCourse chatCourse = mission.getAtt_chat_course();
                                if (chatCourse != null) {
                                    if (StringUtils.isEqual(group.getId(), chatCourse.getPlanId())) {
                                        CourseItem ci = new CourseItem();
                                        ci.setParent(courseItem);
                                        ci.setType(2);
                                        ci.setMission(mission);
                                        sublist.add(ci);
                                        courseItem.setSubList(sublist);
                                        iter.remove();
                                    }
                                }
                            }
                        }
                    }
                }
                result.setStatus(1);
                result.setData(items);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here status is a boolean: only true sets status 1, and false leaves the loader's status as
     * it was; msg is copied either way.
     */
    private void parseArchiveResult(Result result) {
        try {
            JSONObject jsonObject = new JSONObject(result.getRawData());
            boolean status = jsonObject.optBoolean("status");
            String message = jsonObject.optString("msg");
            if (status) {
                result.setStatus(1);
            }
            result.setMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Result of the first course load. An empty or missing data array marks the course deleted:
     * the tip shows, manage hides, and the course is removed from the resource log and the recent
     * list. Otherwise the loaded course replaces the field, keeping the local mirror flag, and
     * refreshCourseInfo loads its classes; applyCourseData runs only after that second load. On
     * failure the cached course is applied if present, otherwise the error path runs.
     */
    private void handleCourseResult(Result result) {
        if (result.getStatus() == 1) {
            if (!StringUtils.isBlank(result.getRawData())) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    JSONArray clazzArray = jsonObject.optJSONArray("data");
                    if (clazzArray == null || (clazzArray != null && clazzArray.length() == 0)) {
                        deleteTipView.setVisibility(View.VISIBLE);
                        deleteTipView.setText(getResources().getString(R.string.course_already_delete));
                        courseDeleted = true;
                        rightButton.setVisibility(View.GONE);
                        ResourceLogDao.getInstance(getContext()).deleteResource(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + course.id);
                        RecentResourceService.getInstance().remove("100000002", "tea_" + course.id);
                    } else {
                        Course newCourse = (Course) result.getData();
                        newCourse.isMirror = course.isMirror;
                        course = newCourse;
                        refreshCourseInfo();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The cache holds whatever applyCourseData last stored for this course id. JSON that
            // cannot be parsed falls back to the error path.
            String json = PreferencesUtil.getString(getContext(), COURSE_CLASS_LIST_KEY, course.id, "");
            if (StringUtils.isBlank(json)) {
                handleCourseLoadError(result);
            } else {
                try {
                    Gson gson = GsonProvider.getGson();
                    Course cacheCourse = gson.fromJson(json, Course.class);
                    result.setRawData(json);
                    result.setStatus(1);
                    result.setData(cacheCourse);
                    applyCourseData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCourseLoadError(result);
                }
            }
        }
    }

    /**
     * Same fallback as handleCourseResult, but a successful result is applied directly, with no
     * deleted-course check.
     */
    private void handleCourseRefresh(Result result) {
        if (result.getStatus() == 1) {
            applyCourseData(result);
        } else {
            String json = PreferencesUtil.getString(getContext(), COURSE_CLASS_LIST_KEY, course.id, "");
            if (StringUtils.isBlank(json)) {
                handleCourseLoadError(result);
            } else {
                try {
                    Gson gson = GsonProvider.getGson();
                    Course cacheCourse = gson.fromJson(json, Course.class);
                    result.setRawData(json);
                    result.setStatus(1);
                    result.setData(cacheCourse);
                    applyCourseData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handleCourseLoadError(result);
                }
            }
        }
    }

    /**
     * Role 4 shows a no-authority tip, hides manage, removes the course from the resource log and
     * the recent list, and stops there. Otherwise the new course is stored and cached, written
     * into the shared arguments and CourseClazzHolder, and the first class becomes current. Class
     * ids are uploaded only while showLoading, then the one-time jump to the initial class runs
     * and the header, list, title and cover are rebuilt.
     */
    private void applyCourseData(Result result) {
        courseDeleted = false;
        rightButton.setVisibility(View.VISIBLE);
        deleteTipView.setVisibility(View.GONE);
        Course courseThis = (Course) result.getData();
        if (courseThis.role == 4) {
            deleteTipView.setVisibility(View.VISIBLE);
            deleteTipView.setText(getResources().getString(R.string.course_delete_no_authority));
            rightButton.setVisibility(View.GONE);
            ResourceLogDao.getInstance(getContext()).deleteResource(AccountManager.getInstance().getAccount().getUid(), "100000002", "tea_" + courseThis.id);
            RecentResourceService.getInstance().remove("100000002", "tea_" + courseThis.id);
            return;
        }
        // The mirror flag is kept from the local course, so a flag the caller set survives every
        // reload.
        courseThis.isMirror = course.isMirror;
        this.course = courseThis;
        PreferencesUtil.removePreference(getContext(), COURSE_CLASS_LIST_KEY, course.id);
        Gson gson = GsonProvider.getGson();
        PreferencesUtil.putString(getContext(), COURSE_CLASS_LIST_KEY, course.id, gson.toJson(course));
        role = course.role;
        getArguments().putParcelable("course", course);
        CourseClazzHolder.course = course;
        if (course.clazzList != null && !course.clazzList.isEmpty()) {
            currentClazz = course.clazzList.get(0);
            CourseClazzHolder.clazz = currentClazz;
        }
        // The upload is what starts the single-class tab loads through handleClazzCountResult, so
        // once showLoading is cleared, later applies do not reload the tabs this way.
        if (showLoading && course.clazzList != null && course.clazzList.size() >= 1) {
            uploadClazzIds();
        }
        syncCurrentClazz();
        loaded = true;
        setupHeaderItems(1);
        updateClassList();
        applyCourseToViews();
    }

    /**
     * Runs only before the first successful apply and only when the screen was opened with a
     * class. The class is matched by id in the freshly loaded list; if it is missing, a message is
     * shown and the host finishes.
     */
    private void syncCurrentClazz() {
        if (loaded || initialClazz == null) return;
        Clazz target = null;
        // A course without a class list is treated as having no classes, so the class is not found.
        for (Clazz clazz : course.clazzList != null ? course.clazzList : new ArrayList<Clazz>()) {
            if (StringUtils.isEqual(clazz.id, initialClazz.id)) {
                target = clazz;
                break;
            }
        }
        if (target == null) {
            ToastUtils2.showMessage(getContext(), "班级不存在");
            getActivity().finish();
            return;
        }
        openClassTaskFrom(target, REQUEST_CLAZZ_TASK);
    }

    /**
     * Clearing loaded stops onResume from refreshing. The toast and the reload button appear only
     * while showLoading, and a retry goes to loadCourseList without repeating the authority step.
     */
    private void handleCourseLoadError(Result result) {
        loaded = false;
        if (showLoading) {
            ToastUtils2.showMessage(getActivity(), result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadCourseList();
                }
            });
        }
    }

    /**
     * Statuses missing from the map count as 0. Example: counts {1:3} label the tabs with 0, 3 and
     * 0 and, on the first result only, select the ongoing tab.
     */
    private void updateTabCounts(Result result) {
        if (result.getStatus() == 1) {
            HashMap<Integer, Integer> counts = (HashMap<Integer, Integer>) result.getData();
            int notStartedSize = counts.get(0) == null ? 0 : counts.get(0);
            int onGoingSize = counts.get(1) == null ? 0 : counts.get(1);
            int endedSize = counts.get(2) == null ? 0 : counts.get(2);
            if (firstLoad && onGoingSize > 0) {
                header.setCheck(1);
            }
            firstLoad = false;
            header.setTabText(0, "未开始(" + notStartedSize + ")");
            header.setTabText(1, "进行中(" + onGoingSize + ")");
            header.setTabText(2, "已结束(" + endedSize + ")");
        }
    }

    /**
     * Tab loads run as a chain: ended, then ongoing, then not started; only the last one hides the
     * loading view and rebuilds the display. A tab's list is cleared only when cresult is 1,
     * otherwise the new rows are added to the old ones. On failure, while showLoading, a reload
     * button retries the same tab.
     */
    private void handleMissionListResult(final int id, Result result) {
        if (result.getStatus() == 1) {
            int status = parseMissionListJson(result, id);
            List<CourseItem> list = (List<CourseItem>) result.getData();
            if (id == LOADER_ENDED) {
                if (status == 1) {
                    endedItems.clear();
                }
                endedItems.addAll(list);
                loadTabData(LOADER_ONGOING);
            } else if (id == LOADER_ONGOING) {
                if (status == 1) {
                    ongoingItems.clear();
                }
                ongoingItems.addAll(list);
                loadTabData(LOADER_NOT_STARTED);
            } else if (id == LOADER_NOT_STARTED) {
                if (status == 1) {
                    notStartedItems.clear();
                }
                notStartedItems.addAll(list);
                loadingView.setVisibility(View.GONE);
                applyMissionFilter();
            }
        } else {
            if (showLoading) {
                ToastUtils2.showMessage(getActivity(), result.getMessage());
                loadingView.setVisibility(View.GONE);
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadTabData(id);
                    }
                });
            }
        }
    }

    /**
     * Returns cresult, 0 when absent, or -1 for a body that is not JSON. Along the way it stores
     * mcode as that tab's search key.
     */
    private int parseMissionListJson(Result result, int id) {
        String json = result.getRawData();
        try {
            JSONObject jsonObject = new JSONObject(json);
            int status = jsonObject.optInt("cresult");
            setSearchKey(jsonObject.optString("mcode"), id);
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * On success, removes the first class with the archived id from a copy of the list, then
     * clears course.clazzList and refills it in place, so other holders of that list object see
     * the change before the list is rebuilt.
     */
    private void handleClazzArchived(CourseItem archiveItem, Result result) {
        if (result.getStatus() == 1) {
            ToastUtils2.showTip(getActivity(), "已删除，可到电脑端“已归档班级”中查看");
            Clazz clazz = archiveItem.getClazz();
            if (course.clazzList != null) {
                List<Clazz> clazzList = new ArrayList<>();
                clazzList.addAll(course.clazzList);
                for (final Iterator<Clazz> iter = clazzList.iterator(); iter.hasNext(); ) {
                    Clazz cl = iter.next();
                    if (StringUtils.isEqual(cl.id, clazz.id)) {
                        iter.remove();
                        break;
                    }
                }
                course.clazzList.clear();
                course.clazzList.addAll(clazzList);
                clazzList.clear();
            }
            updateClassList();
        }
    }

    /**
     * Takes a loader id, while getSearchKey takes a tab index; any id other than the not-started
     * and ongoing loaders writes the ended key.
     */
    private void setSearchKey(String key, int tabId) {
        if (tabId == LOADER_NOT_STARTED) {
            searchKeyNotStarted = key;
        } else if (tabId == LOADER_ONGOING) {
            searchKeyOngoing = key;
        } else {
            searchKeyEnded = key;
        }
    }

    private String getSearchKey(int tabId) {
        if (tabId == 0) {
            return searchKeyNotStarted;
        } else if (tabId == 1) {
            return searchKeyOngoing;
        } else {
            return searchKeyEnded;
        }
    }

    /**
     * Same statistics page as openStatistics but for the given class instead of the first one.
     */
    private void openClazzStatistics(Clazz clazz) {
        PageRouter pageRouter = PageRouter.getInstance();
        String title = getResources().getString(R.string.course_statistics);
        String url = String.format(FanyaUrls.getStatisticsUrl(), course.id, clazz.id);
        pageRouter.openWebPage(getContext(), title, 2, url, course);
    }

    /**
     * Deletion starts only after confirmation; loadMissionDetail then sends the request.
     */
    private void confirmDeleteMission(final CourseItem item, final int position) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage(R.string.activity_delete_message)
                .setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMissionDetail(item, position);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * The request sent is the delete-activity URL filled with the aid and 1; its reply goes to
     * handleCourseUpdate. Only chat-course activities get a request and the loading overlay.
     */
    private void loadMissionDetail(CourseItem item, int position) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
        Attachment attachment = item.getMission();
        getLoaderManager().destroyLoader(LOADER_MISSION_DETAIL);
        Bundle bundle = new Bundle();
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            bundle.putString("apiUrl", String.format(FanyaUrls.getDeleteMissionUrl(),
                    chatCourse.getAid(),
                    1));
            getLoaderManager().initLoader(LOADER_MISSION_DETAIL, bundle, new CourseLoaderCallback());
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        }
    }

    /**
     * Clone action: type 35 opens the native editor with from 2; other types open curl in the
     * common web viewer, and type 19 gets the current class id appended as classId.
     */
    private void openMissionItem(CourseItem item) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
        Attachment attachment = item.getMission();
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse.getActiveType() == 35) {
                openChatActivity(chatCourse, 2);
            } else {
                WebViewerParams params = new WebViewerParams();
                if (chatCourse.getActiveType() == 19) {
                    params.setUrl(chatCourse.getCurl() + ("&" + "classId" + "=" + currentClazz.id));
                } else {
                    params.setUrl(chatCourse.getCurl());
                }
                params.setUseClientTool(1);
                params.setToolbarType(2);
                Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
                intent.putExtra("webViewerParams", params);
                startActivity(intent);
            }
        }
    }

    /**
     * pendingAttachment is set before the loader starts because the background parser reads it.
     * The activity URL and type title are URL-encoded as UTF-8 query values. The status sent is
     * currentTab + 1: 1 from the not-started tab, 2 from ongoing, 3 from ended. A null chat course
     * returns before anything is sent.
     */
    private void loadChatMission(Attachment attachment) {
        this.pendingAttachment = attachment;
        getLoaderManager().destroyLoader(LOADER_CHAT_MISSION);
        Bundle bundle = new Bundle();
        if (attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
            AttChatCourse chatCourse = attachment.getAtt_chat_course();
            if (chatCourse == null) return;
            String curl = chatCourse.getUrl();
            pendingSubmitAids.add(chatCourse.getAid());
            try {
                curl = URLEncoder.encode(curl, "utf-8");
                String typeTitle = URLEncoder.encode(chatCourse.getTypeTitle(), "utf-8");
                bundle.putString("apiUrl", String.format(FanyaUrls.getStartMissionUrl(),
                        chatCourse.getAid(),
                        currentClazz.id,
                        currentTab + 1,
                        AccountManager.getInstance().getAccount().getPuid(),
                        typeTitle,
                        curl,
                        course.id));
                getLoaderManager().initLoader(LOADER_CHAT_MISSION, bundle, new CourseLoaderCallback(chatCourse));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends courseId, classId and isfiled 1 as a UTF-8 multipart form. The item travels with the
     * callback so handleClazzArchived knows which class to remove.
     */
    private void archiveClazz(CourseItem archiveItem) {
        ((SlideExpandableListView) listView.getRefreshableView()).closeItem();
        Clazz archiveClazz = archiveItem.getClazz();
        try {
            getLoaderManager().destroyLoader(LOADER_ARCHIVE_CLAZZ);
            Bundle bundle = new Bundle();
            bundle.putString("apiUrl", FanyaUrls.getArchiveClazzUrl());
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseId", new StringBody(course.id, Charset.forName("UTF-8")));
            entity.addPart("classId", new StringBody(archiveClazz.id, Charset.forName("UTF-8")));
            entity.addPart("isfiled", new StringBody("1", Charset.forName("UTF-8")));
            getLoaderManager().initLoader(LOADER_ARCHIVE_CLAZZ, bundle, new CourseLoaderCallback(archiveItem, entity));
            loadingView.setVisibility(View.VISIBLE);
            loadingText.setText(getResources().getString(R.string.loading_data_please_wait));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu is closed first; an OK result under REQUEST_MISSION_LIBRARY returns to the
     * not-started tab and reloads it.
     */
    private void openPersonalLibrary() {
        hideOperationFragment();
        Intent intent = new Intent(getActivity(), PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("clazz", currentClazz);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_MISSION_LIBRARY);
    }

    /**
     * Reuses CreateClassActivity, adding the class and a rename title.
     */
    private void openRenameClazz(Clazz renameClazz) {
        Intent intent = new Intent(getActivity(), CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseInfo", course);
        bundle.putParcelable("classInfo", renameClazz);
        bundle.putString("title", getString(R.string.common_rename));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void resetTabState() {
    }

    private void loadTabData(int loaderId) {
    }

    private void refreshList() {
    }

    /**
     * True only when the first not-started group has exactly one activity; an empty tab or a null
     * sub-list gives false.
     */
    private boolean hasSingleSubMission() {
        if (notStartedItems.isEmpty()) return false;
        CourseItem canSeedItem = notStartedItems.get(0);
        if (canSeedItem == null) return false;
        if (canSeedItem.getSubList() != null && canSeedItem.getSubList().size() == 1) {
            return true;
        }
        return false;
    }

    private void setTabVisibility(int pageCounter, boolean authority) {
    }

    /**
     * Results are matched by request code; several branches finish the host, so the fragment may
     * be closing when later calls in the same branch run.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without OK, such as backing out of the library, leaves the tabs as they are.
        if (requestCode == REQUEST_MISSION_LIBRARY) {
            if (resultCode == Activity.RESULT_OK) {
                currentTab = 0;
                loadTabData(LOADER_NOT_STARTED);
            }
        } else if (requestCode == REQUEST_CLAZZ_UPDATE) {
            refreshCourseInfo();
        } else if (requestCode == REQUEST_COURSE_MANAGE) {
            // A cancelled result with data still applies the returned course; deleteCourse
            // finishes the host, and the lines after finish still run.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course updatedCourse = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                }
                course = updatedCourse;
                applyCourseToViews();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                // With RESULT_OK the returned course is applied only when the course was not
                // deleted.
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                } else {
                    course = data.getParcelableExtra("course");
                    applyCourseToViews();
                }
            }
        } else if (requestCode == REQUEST_CLAZZ_SEARCH) {
            // A class chosen in the search opens its task page; an empty or cancelled search does
            // nothing.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Clazz clazz = data.getParcelableExtra("clazz");
                openClassTask(clazz);
            }
        } else if (requestCode == VerifyCodeHelper.REQUEST_CODE_VERIFY) {
            // Only matters after this screen started verification: cancelling closes it, and
            // success reloads the course, reapplies the title and cover, and queries the cast
            // state again.
            if (authErrorShown) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    getActivity().finish();
                } else {
                    refreshCourseInfo();
                    applyCourseToViews();
                    toggleScreenControl(true);
                }
            }
        } else if (requestCode == REQUEST_CLAZZ_TASK) {
            // A cancelled result with data applies the returned course; OK with data finishes only
            // when deleteCourse is set. Any other combination finishes the host unless the code is
            // RESULT_STAY.
            if (resultCode == Activity.RESULT_CANCELED && data != null) {
                Course updatedCourse = data.getParcelableExtra("course");
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                }
                course = updatedCourse;
                applyCourseToViews();
            } else if (resultCode == Activity.RESULT_OK && data != null) {
                boolean deleteCourse = data.getBooleanExtra("deleteCourse", false);
                if (deleteCourse) {
                    getActivity().finish();
                }
            } else if (resultCode != ClassTaskActivity.RESULT_STAY) {
                getActivity().finish();
            }
        }
    }

    /**
     * True exactly while the menu fragment is added, matching onBackPressed, which closes it in
     * that case.
     */
    @Override
    public boolean canGoBack() {
        if (missionListFragment != null && missionListFragment.isAdded()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (missionListFragment != null && missionListFragment.isAdded()) {
            hideOperationFragment();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The cast state is queried on every resume, even during verification. The course is refreshed
     * only after a successful load and outside verification.
     */
    @Override
    public void onResume() {
        super.onResume();
        toggleScreenControl(true);
        if (authErrorShown) return;
        if (loaded) {
            refreshCourseInfo();
        }
    }

    /**
     * Sets the title, then the cover: no settings hides the cover, and the first setting decides
     * when there is one. An empty settings list, or a null first setting, leaves the cover as it
     * is.
     */
    private void applyCourseToViews() {
        titleView.setText(course.name);
        if (course.coursesetting != null) {
            if (course.coursesetting.getData() != null && !course.coursesetting.getData().isEmpty()) {
                CourseSetting.Setting setting = course.coursesetting.getData().get(0);
                if (setting != null) {
                    if (setting.getHiddencoursecover() == 1) {
                        header.hideCover();
                    } else {
                        header.showCover();
                    }
                }
            }
        } else {
            header.hideCover();
        }
    }

    /**
     * Undoes the chat listener added in onCreateView and the EventBus registration from onAttach.
     */
    @Override
    public void onDestroy() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The event's count is used as a tab index: it selects that tab in the header and reloads it
     * through refreshMissions.
     */
    @Subscribe
    public void onEvent(CountHolder holder) {
        currentTab = holder.getCount();
        header.setCheck(currentTab);
        refreshMissions();
    }

    /**
     * Handles choices from the activity menu fragment. Each web option closes the menu and opens a
     * creation page filled with the course id, the first class id and the account puid. The live
     * option first passes a real-name check and is blocked while something is live. The editor
     * option opens the native activity editor.
     */
    class MissionMenuListener implements SuggestionFragment.ActionListener {
        @Override
        public void onMenuItemSelected(int action) {
            if (action == R.string.attach_take_pic
                    || action == R.string.attach_picture
                    || action == R.string.attach_note
                    ) {
            } else if (action == R.string.attach_vote_question) {
                openVoteWeb();
            } else if (action == R.string.attach_my
                    || action == R.string.attach_qa
                    || action == R.string.attach_topic
                    ) {
            } else if (action == R.string.attach_live) {
                confirmLogin();
            } else if (action == R.string.attach_sign_in) {
                openSignInWeb();
            } else if (action == R.string.attach_preemptive_answer) {
                openPreemptiveWeb();
            } else if (action == R.string.attach_sel_person) {
                openStudentMissionWeb();
            } else if (action == R.string.attach_red_packet
                    || action == R.string.attach_grouplist
                    || action == R.string.attach_wechat
                    || action == R.string.attach_yun_pan
                    ) {
            } else if (action == R.string.attach_discuss_mission) {
                openDiscussMissionWeb();
            } else if (action == R.string.attach_group_mission) {
                openGroupMissionWeb();
            } else if (action == R.string.attach_grade) {
                openGradeWeb();
            } else if (action == R.string.attach_mission_ppt) {
                openMissionPptWeb();
            } else if (action == R.string.attach_thesis) {
                openThesisWeb();
            } else if (action == R.string.attach_knowledge) {
                openKnowledgeWeb();
            } else if (action == R.string.attach_datum) {
                openDatumWeb();
            } else if (action == R.string.attach_test_mission) {
                openDiscussionWeb();
            } else if (action == R.string.attach_missions) {
                openEditor();
            }
        }

        /**
         * Mode 0 with from 0 and no aid, unlike openChatActivity's mode 1 with an aid; the result
         * comes back under REQUEST_EDITOR.
         */
        private void openEditor() {
            hideOperationFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 0);
            bundle.putInt("from", 0);
            bundle.putString("courseId", course.id);
            bundle.putString("classId", currentClazz.id);
            FragmentLauncher.startFragmentForResult(TeacherCourseFragment.this, MissionEditFragment.class, bundle, REQUEST_EDITOR);
        }

        /**
         * The format arguments must follow the placeholder order of each URL template; here they
         * are course id, first class id and puid. The other web openers below differ only in
         * template, extra flags and viewer class.
         */
        private void openDiscussionWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String discussionUrl = String.format(FanyaUrls.getTestMissionUrl(), course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid());
            params.setUrl(discussionUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openDatumWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String datumUrl = String.format(FanyaUrls.getDatumMissionUrl(), course.id, getFirstClazzId(), 1, AccountManager.getInstance().getAccount().getPuid());
            params.setUrl(datumUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openKnowledgeWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String knowledgeUrl = String.format(FanyaUrls.getKnowledgeMissionUrl(), course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(), 1);
            params.setUrl(knowledgeUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openThesisWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String thesisUrl = String.format(FanyaUrls.getThesisMissionUrl(), course.id, getFirstClazzId(), 1, AccountManager.getInstance().getAccount().getPuid(), "");
            params.setUrl(thesisUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openMissionPptWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String url = String.format(FanyaUrls.getPptMissionUrl(), course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(), 1);
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openGradeWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String gradeUrl = String.format(FanyaUrls.getGradeMissionUrl(), course.id, getFirstClazzId(), 1, AccountManager.getInstance().getAccount().getPuid(), "", 1);
            params.setUrl(gradeUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openGroupMissionWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String groupUrl = String.format(FanyaUrls.getGroupMissionUrl(), course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(), 1);
            params.setUrl(groupUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openStudentMissionWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String missionUrl = String.format(FanyaUrls.getSelPersonMissionUrl(), course.id, getFirstClazzId(), 1,
                    AccountManager.getInstance().getAccount().getPuid(), "", 1);
            params.setUrl(missionUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openDiscussMissionWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String missionUrl = String.format(FanyaUrls.getDiscussMissionUrl(), course.id, getFirstClazzId(),
                    AccountManager.getInstance().getAccount().getPuid(), 2, "", 1);
            params.setUrl(missionUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openPreemptiveWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String preemptiveUrl = String.format(FanyaUrls.getPreemptiveAnswerUrl(), course.id,
                    getFirstClazzId(), 1, AccountManager.getInstance().getAccount().getPuid(), "", 1);
            params.setUrl(preemptiveUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openSignInWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String signUrl = String.format(FanyaUrls.getSignInMissionUrl(), course.id,
                    getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(), 1, 1);
            params.setUrl(signUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        /**
         * The live page opens only from the verified callback; if the real-name check does not
         * succeed, nothing happens here.
         */
        private void confirmLogin() {
            RealNameHelper.checkRealName(getContext(), new RealNameHelper.CertifyCallback() {
                @Override
                public void onVerified() {
                    openLiveOrWeb();
                }
            });
        }

        /**
         * The menu stays open when something is already live; only the tip is shown.
         */
        private void openLiveOrWeb() {
            if (LiveStateManager.isLiving()) {
                LiveStateManager.showLivingTip(getContext());
                return;
            }
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.getLiveUrl(course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        private void openVoteWeb() {
            hideOperationFragment();
            WebViewerParams params = new WebViewerParams();
            String voteUrl = String.format(FanyaUrls.getVoteMissionUrl(), course.id, getFirstClazzId(), AccountManager.getInstance().getAccount().getPuid(),
                    AccountManager.getInstance().getAccount().getUid(), 1, 1);
            params.setUrl(voteUrl);
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(getActivity(), WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }

        @Override
        public void onDismiss() {
            hideOperationFragment();
        }

        @Override
        public void onOpenLibrary() {
            openPersonalLibrary();
        }

        /**
         * Returns an empty id when the course has no classes, so the URL is then built with an
         * empty class.
         */
        private String getFirstClazzId() {
            if (course.clazzList != null && !course.clazzList.isEmpty()) {
                return course.clazzList.get(0).id;
            }
            return "";
        }
    }

    /**
     * One callback type for every loader. Each constructor stores the extra state its loader
     * needs: an archived item and its form body, a chat course, a discussion position, or the
     * screen flag. The instance given to initLoader is the one that receives onLoadFinished, so
     * that state must be supplied by the call that starts the loader.
     */
    private class CourseLoaderCallback implements LoaderManager.LoaderCallbacks {
        private CourseItem courseItem;
        private MultipartEntity multipartEntity;
        private int position;
        private AttChatCourse chatCourse;
        private boolean flag;

        public CourseLoaderCallback() {
        }

        public CourseLoaderCallback(CourseItem courseItem, MultipartEntity multipartEntity) {
            this.courseItem = courseItem;
            this.multipartEntity = multipartEntity;
        }

        public CourseLoaderCallback(AttChatCourse chatCourse) {
            this.chatCourse = chatCourse;
        }

        public CourseLoaderCallback(int position) {
            this.position = position;
        }

        public CourseLoaderCallback(boolean flag) {
            this.flag=flag;
        }

        /**
         * Each known id gets a DataLoader over args, and archive and upload also get the multipart
         * body. The two course loaders fetch through a LoadingListener; all others fetch args' URL
         * and parse it with CompleteListener. Unknown ids return null.
         */
        @Override
        public Loader onCreateLoader(final int id, final Bundle args) {
            DataLoader dataLoader = null;
            if (id == LOADER_MISSION_DETAIL ||
                    id == LOADER_DISCUSS ||
                    id == LOADER_CHAT_MISSION) {
                dataLoader = new DataLoader(getActivity(), args);
                dataLoader.setOnCompleteListener(new CompleteListener());
            } else {
                switch (id) {
                    case LOADER_COURSE: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnLoadingListener(new LoadingListener());
                        break;
                    }
                    case LOADER_COURSE_REFRESH: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnLoadingListener(new LoadingListener());
                        break;
                    }
                    case LOADER_MISSION_COUNT: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_NOT_STARTED:
                    case LOADER_ONGOING:
                    case LOADER_ENDED: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_ARCHIVE_CLAZZ: {
                        dataLoader = new DataLoader(getActivity(), args, multipartEntity);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_AUTHORITY: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_UPLOAD_CLAZZ: {
                        dataLoader = new DataLoader(getActivity(), args, multipartEntity);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_VIDEO: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    case LOADER_SCREEN_STATUS: {
                        dataLoader = new DataLoader(getActivity(), args);
                        dataLoader.setOnCompleteListener(new CompleteListener());
                        break;
                    }
                    default: {
                    }
                }
            }
            return dataLoader;
        }

        /**
         * Every finished load ends pull-to-refresh, destroys its loader so a repeat request starts
         * fresh, then routes by id. The loading view stays up for tab and authority loads, because
         * their chains go on to a later load.
         */
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Result result = (Result) data;
            int id = loader.getId();
            listView.onRefreshComplete();
            // Destroying here is what lets the same id be started again with new arguments after
            // this result has been handled.
            getLoaderManager().destroyLoader(id);
            if (id != LOADER_NOT_STARTED &&
                    id != LOADER_ONGOING &&
                    id != LOADER_ENDED &&
                    id != LOADER_AUTHORITY) {
                loadingView.setVisibility(View.GONE);
            }
            if (id == LOADER_MISSION_DETAIL) {
                handleCourseUpdate(result);
            } else if (id == LOADER_DISCUSS) {
                handleMissionResult(result, position);
            } else if (id == LOADER_CHAT_MISSION) {
                handleChatResult(result, chatCourse);
            } else {
                switch (id) {
                    case LOADER_COURSE: {
                        handleCourseResult(result);
                        break;
                    }
                    case LOADER_COURSE_REFRESH: {
                        handleCourseRefresh(result);
                        break;
                    }
                    case LOADER_MISSION_COUNT: {
                        updateTabCounts(result);
                        break;
                    }
                    case LOADER_NOT_STARTED:
                    case LOADER_ONGOING:
                    case LOADER_ENDED: {
                        handleMissionListResult(id, result);
                        break;
                    }
                    case LOADER_ARCHIVE_CLAZZ: {
                        handleClazzArchived(courseItem, result);
                        break;
                    }
                    case LOADER_AUTHORITY: {
                        handleAuthorityResult(result);
                        break;
                    }
                    case LOADER_UPLOAD_CLAZZ: {
                        handleClazzCountResult(result);
                        break;
                    }
                    case LOADER_VIDEO: {
                        handleVideoResult(result);
                        break;
                    }
                    case LOADER_SCREEN_STATUS: {
                        handleScreenStatus(result,flag);
                        break;
                    }
                    default: {
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Parses the fetched body on the loader thread into the same Result the UI handler receives.
     * An empty body skips parsing, so handlers see whatever status the loader set.
     */
    private class CompleteListener implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String json = result.getRawData();
            if (StringUtils.isEmpty(json)) return;
            if (id == LOADER_MISSION_COUNT) {
                parseMissionCount(result);
            } else if (id == LOADER_NOT_STARTED ||
                    id == LOADER_ONGOING ||
                    id == LOADER_ENDED) {
                parseMissionGroups(result);
            } else if (id == LOADER_ARCHIVE_CLAZZ) {
                parseArchiveResult(result);
            } else if (id == LOADER_MISSION_DETAIL) {
                parseMissionStatus(result);
            } else if (id == LOADER_CHAT_MISSION) {
                parseChatCourseResult(result);
            } else if (id == LOADER_AUTHORITY) {
                parseAuthorityList(result);
            } else if (id == LOADER_UPLOAD_CLAZZ) {
                parseResultStatusJson(result);
            } else if (id == LOADER_VIDEO) {
                loadVideoAddress(result);
            } else if (id == LOADER_SCREEN_STATUS) {
                parseScreenStatusJson(result);
            } else if (id == LOADER_DISCUSS) {
                DataParser.parseResultStatus(context, result);
            }
        }
    }

    /**
     * Lets the two course loaders do their own fetching through loadInBackground on the loader
     * thread, using the loader's own context and id.
     */
    private class LoadingListener implements DataLoader.OnLoadingListener {

        @Override
        public void onLoadingInBackground(DataLoader loader, Result result) {
            loadInBackground(loader.getContext(), loader.getId(), result);
        }
    }
}
