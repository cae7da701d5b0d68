/*
 * Turns a tapped Resource into the screen that shows it. openResource first settles login: it
 * reads needLogin and loginId from the AppInfo parsed out of the resource's content, or else from
 * the ResControl that ControlDao keeps for the resource's cataid. It may sync ResourceManager and
 * stop, start a login flow, or go straight on. dispatchResource then picks one branch by cataid,
 * parses the content through ResUniqueHelper, and either starts an activity or hands a fragment to
 * the callback set through setCallback. App entries go on to openApp, which matches the app id
 * against site id strings, and RSS channels go on to openRssChannel.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.bookshelf.BookShelf;
import com.elnoren.core.BaseFragment;
import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.UrlConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ExcellentCourse;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.MirrorConfigHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attention.sharedlist.SharedDataFragment;
import com.elnoren.mobile.bestbeautiful.ui.BestBeatifulLibActivity;
import com.elnoren.mobile.bookmark.BookMarkActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;
import com.elnoren.mobile.contentcenter.audio.ui.ContentCenterAudioActivity;
import com.elnoren.mobile.contentcenter.video.ui.ContentCenterVideoActivity;
import com.elnoren.mobile.fanya.ui.ClassTaskActivity;
import com.elnoren.mobile.fanya.ui.TeacherCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.main.home.ui.MyApps;
import com.elnoren.mobile.main.home.ui.MyJournals;
import com.elnoren.mobile.main.home.ui.MyLibrary;
import com.elnoren.mobile.main.home.ui.MyRss;
import com.elnoren.mobile.main.home.ui.MySubjects;
import com.elnoren.mobile.main.subscribemarket.ui.NpSubscribeMarketActivity;
import com.elnoren.mobile.microvideo.ui.TittleVideoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteLauncher;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.ui.NoteListFragment;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.opencourse.ui.OpenCourseActivity;
import com.elnoren.mobile.recent.RecentRecordManager;
import com.elnoren.mobile.resource.dao.ControlDao;
import com.elnoren.mobile.resource.ui.FolderFragment;
import com.elnoren.mobile.resource.ui.ResCourseTask;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.scan.CaptureISBNLoading;
import com.elnoren.mobile.sign.ui.StartSignActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.wifi.WiFiPunchMainActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.library.widget.Toaster;
import com.elnoren.video.document.AudioChannelInfo;
import com.elnoren.video.document.VideoSeriesInfo;
import com.elnoren.video.player.AudioPlayerActivity3;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.selnevio.recordereditor.NoteListActivity;
import com.gartetor.bookstore.ui.BookStoreActivity;
import com.gartetor.cloud.CloudDiskActivity;
import com.gartetor.scholarship.ui.ResourceChannelActivity;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Objects;

import org.json.JSONObject;

public class ResourceOpener {

    /**
     * Receives the fragments built by the shared-data and folder branches of dispatchResource;
     * while it is null those branches open nothing, so setCallback must be called before
     * openResource for them to work.
     */
    private BaseFragment.Callback callback;

    public void setCallback(BaseFragment.Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts a sync of the account's ResourceManager with the application context and a null
     * callback. openResource calls this when it has no control for the cataid and the manager has
     * not loaded yet; it then returns without opening, so the user has to tap again once the sync
     * has finished.
     */
    private void prepareSession(Context context) {
        ResourceManager.getInstanceForAccount(context).syncWithCallback(context.getApplicationContext(), null);
    }

    /**
     * Static helper that stores the resource in RecentRecordManager with the application context.
     * It returns 1 when a record was added and 0 for a null resource, in which case
     * RecentRecordManager is not touched.
     */
    public static int addToRecent(Context context, Resource resource) {
        if (resource == null) {
            return 0;
        }
        Context ctx = context.getApplicationContext();
        RecentRecordManager.getInstance().addResource(ctx, resource);
        return 1;
    }

    /**
     * Runs first in dispatchResource for every resource. When the cataid matches, it sets topsign
     * to 0 on the caller's own Resource object and only then adds it to the recent records, so the
     * stored entry and the object dispatched afterwards both carry topsign 0.
     */
    private void recordFolderRecent(Context context, Resource resource) {
        if (Objects.equals(resource.getCataid(), "")) {
            //记录文件夹最近使用
            resource.setTopsign(0);
            RecentRecordManager.getInstance().addResource(context, resource);
        }
    }

    /**
     * Public entry point. needLogin and loginId start at 0 and change only when a parsed AppInfo
     * or a stored ResControl supplies values, so a resource with neither is dispatched without any
     * login step. The owner decides which login path runs: with an owner the login screens are
     * tied to its lifecycle and dispatch waits for their dismiss callbacks; without one the
     * account state is checked synchronously.
     */
    public void openResource(final Context context, final LifecycleOwner owner, final Resource resource) {
        try {
            int needLogin = 0;
            int loginId = 0;

            // The same cataid test that dispatchResource uses for app entries also chooses the
            // source of the login settings: app entries carry them inside their own parsed
            // content, and every other resource looks them up by cataid in ControlDao.
            boolean useDefaultAccount = ResourceCata.isBrowsableCataId(resource.getCataid());
            if (useDefaultAccount) {
                // If the content does not parse to an AppInfo, both values stay 0 and the resource
                // is dispatched directly.
                Object object = ResUniqueHelper.parseContent(resource);
                if (object instanceof AppInfo) {
                    needLogin = ((AppInfo) object).getNeedLogin();
                    loginId = ((AppInfo) object).getLoginId();
                }
            } else {
                ControlDao controlDao = ControlDao.getInstance(context);
                ResControl resControl = controlDao.getControl(resource.getCataid());
                if (resControl != null) {
                    needLogin = resControl.getNeedLogin();
                    loginId = resControl.getLoginId();
                } else {
                    // No control and an unloaded manager means the login rules are not known yet,
                    // so the method syncs and returns instead of opening. If the manager is
                    // already loaded, a missing control falls through with needLogin 0 and the
                    // resource opens without login.
                    if (!ResourceManager.getInstance().isLoaded()) {
                        prepareSession(context);
                        return;
                    }
                }
            }

            // Only a value of exactly 1 requires login; 0 or any other number dispatches straight
            // away at the final else.
            if (needLogin == 1) {
                if (owner != null) {
                    // Copied into a final local so the anonymous DismissCallback can capture it,
                    // because loginId is reassigned above.
                    final int targetLoginId = loginId;
                    AccountManager.getInstance().launchLoginWithOwner(owner, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            // Runs after the first login screen is dismissed. With no account
                            // bound to targetLoginId, the login for that id is launched and this
                            // resource is not opened. Otherwise a second, id-specific login runs
                            // with the same owner, and dispatch happens only from its own dismiss
                            // callback.
                            if (!AccountManager.getInstance().hasBoundAccount(targetLoginId)) {
                                AccountManager.getInstance().launchLogin(targetLoginId);
                            } else {
                                AccountManager.getInstance().launchLoginIdWithOwner(targetLoginId, owner, new DismissCallback() {
                                    @Override
                                    public void onDismiss() {
                                        dispatchResource(context, resource);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // Path without an owner. An incomplete account is reported through
                    // onLoginCancelled and nothing opens.
                    if (AccountManager.getInstance().isAccountIncomplete()) {
                        AccountManager.getInstance().onLoginCancelled();
                    } else {
                        // Three outcomes in order: no bound account starts a full login, a bound
                        // account without this login id starts launchLoginIfNeeded, and only when
                        // both checks pass is the resource dispatched. The two login cases do not
                        // dispatch afterwards.
                        if (!AccountManager.getInstance().hasBoundAccount(loginId)) {
                            AccountManager.getInstance().launchLogin(loginId);
                        } else if (!AccountManager.getInstance().hasLoginId(loginId)) {
                            AccountManager.getInstance().launchLoginIfNeeded(loginId);
                        } else {
                            dispatchResource(context, resource);
                        }
                    }
                }

            } else {
                dispatchResource(context, resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches are tried in order and the first cataid match wins; a cataid that matches none of
     * them shows the unsupported-resource toast. Casts, parses and launches inside any branch
     * throw into the catch at the end, so a failing branch opens nothing and shows no toast.
     */
    private void dispatchResource(Context context, Resource resource) {
        try {
            // 记录文件夹最近使用
            recordFolderRecent(context, resource);
            // 系统应用
            if (ResourceCata.isBrowsableCataId(resource.getCataid())) {
                // Content that does not parse to an AppInfo is ignored. The resource's referer is
                // passed on so the web fallback in openApp can forward it.
                Object object = ResUniqueHelper.parseContent(resource);
                if (object instanceof AppInfo) {
                    AppInfo appInfo = (AppInfo) object;
                    openApp(context, appInfo, resource.getReferer());
                }
            }
            // rss 订阅
            else if (ResourceCata.isMediaCataId(resource.getCataid())) {
                // The whole resource is passed along because openRssChannel branches on its cataid
                // again to pick a web page, a video series or an audio channel for the same
                // channel info.
                Object obj = ResUniqueHelper.parseContent(resource);
                if (obj instanceof RssChannelInfo) {
                    openRssChannel(context, (RssChannelInfo) obj, resource);
                }
            }
            // 共享数据
            else if (Objects.equals(resource.getCataid(), "SHAREDDATA_TAG")) {
                // A new SharedDataFragment is built with true and handed to the callback instead
                // of being started as an activity.
                if (callback != null) {
                    SharedDataFragment shareFragment = SharedDataFragment.newInstance(true);
                    callback.addFragment(shareFragment);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                if (callback != null) {
                    // The folder name and pid parsed from the resource become the arguments of the
                    // FolderFragment added through the callback.
                    FolderInfo folderInfo = ResUniqueHelper.parseFolder(resource);
                    FolderFragment folderFragment = FolderFragment.newInstance(folderInfo.getFolderName(), folderInfo.getPid());
                    callback.addFragment(folderFragment);
                }
            }
            // 小组
            else if (Objects.equals(resource.getCataid(), "") ||
                    Objects.equals(resource.getCataid(), "")) {
                // The parsed content is cast straight to Group. An isFolder value of 1 opens the
                // group list, and any other value opens that group's topic list.
                Object obj = ResUniqueHelper.parseContent(resource);
                if (obj != null) {
                    Group group = (Group) obj;
                    if (group.getIsFolder() == 1) {
                        GroupNavigator.openGroupList(context, group);
                    } else {
                        GroupNavigator.openTopicListFromGroup(context, group);
                    }
                }
            }
            // 视频列表
            else if (Objects.equals(resource.getCataid(), "")) {
                // Passes the resource's raw content string as videoListString together with fixed
                // extras: videoType 1, moduleId 6, canTraceAfter true and from "webapp".
                Intent intent = new Intent(context, SsvideoPlayerActivity.class);
                Bundle args = new Bundle();
                args.putInt("videoType", 1);
                args.putBoolean("canTraceAfter", true);
                args.putInt("moduleId", 6);
                args.putString("from", "webapp");
                args.putString("videoListString", resource.getContent());
                intent.putExtras(args);
                context.startActivity(intent);
            }
            // 网页
            else if (Objects.equals(resource.getCataid(), "")) {
                // parseWeb supplies URL, title and toolbar type. A toolbarType of 2 selects
                // WebAppCommonViewer and every other value selects WebAppViewerActivity, and the
                // same number is written both to useClientTool and to toolbarType.
                Object obj = ResUniqueHelper.parseWeb(resource);
                if (obj instanceof ResWeb) {
                    ResWeb resWeb = (ResWeb) obj;
                    Intent intent;
                    int toolbarType = resWeb.getToolbarType();
                    if (toolbarType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    WebViewerParams webViewerParams = new WebViewerParams();
                    webViewerParams.setReferer(resource.getReferer());
                    webViewerParams.setUseClientTool(toolbarType);
                    webViewerParams.setToolbarType(toolbarType);
                    webViewerParams.setUrl(resWeb.getResUrl());
                    webViewerParams.setTitle(resWeb.getResTitle());
                    webViewerParams.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", webViewerParams);
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                Intent intent;
                // Reads the already attached contents object instead of parsing. Unlike the web
                // branch above, only useClientTool receives the region's toolbar type, and
                // toolbarType on the params stays unset.
                Object obj = resource.getContents();
                if (obj instanceof Region) {
                    Region region = (Region) obj;
                    int toolbarType = region.getToolbarType();
                    if (toolbarType == 2) {
                        intent = new Intent(context, WebAppCommonViewer.class);
                    } else {
                        intent = new Intent(context, WebAppViewerActivity.class);
                    }
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUseClientTool(toolbarType);
                    params.setUrl(region.getAppUrl());
                    params.setTitle(region.getName());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                }
            }
            // 云盘
            else if (Objects.equals(resource.getCataid(), "")) {
                // The YunPan content is converted to a cloud disk file parcelable, and the
                // resource's forbidDownload flag travels with it to the details screen.
                Object obj = ResUniqueHelper.parseContent(resource);
                if (obj instanceof YunPan) {
                    YunPan fileCloud = (YunPan) obj;
                    Intent intent = new Intent(context, CloudDetailsActivity.class);
                    Bundle args = new Bundle();
                    args.putParcelable("cloudFile", CloudDiskFileUtils.toCloudDiskFile(fileCloud));
                    args.putInt("forbidDownload", resource.getForbidDownload());
                    intent.putExtras(args);
                    context.startActivity(intent);
                }
            }
            // 话题
            else if (Objects.equals(resource.getCataid(), "")) {
                // The topic id is a string converted with Integer.parseInt; a non-numeric id
                // throws NumberFormatException into the catch, and no topic opens.
                ResTopic topic = (ResTopic) ResUniqueHelper.parseContent(resource);
                context.startActivity(TopicBodyFragment.createIntent(context,
                        topic.getCircleId(), topic.getBbsid(), topic.getCircleName(), Integer.parseInt(topic.getId())));
            } else if (Objects.equals(resource.getCataid(), "")) {
                // The note's creator id and its cid (as noteId) are the extras ShowNoteActivity
                // receives.
                ResNote resNote = (ResNote) ResUniqueHelper.parseContent(resource);
                Intent intent = new Intent(context, ShowNoteActivity.class);
                intent.putExtra("", resNote.getCreaterId());
                intent.putExtra("noteId", resNote.getCid());
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "")) {
                // A null micro course opens nothing. A non-null one always opens
                // WebAppViewerActivity with useClientTool fixed at 2, whatever the course carries.
                ResMicroCourse microCourse = (ResMicroCourse) resource.getContents();
                if (microCourse != null) {
                    Intent intent = new Intent(context, WebAppViewerActivity.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUseClientTool(2);
                    params.setUrl(microCourse.getUrl());
                    params.setTitle(microCourse.getTitle());
                    params.setShowCloseBtnOnForwardPage(1);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                // The notebook's cid is looked up in the local NoteBookDao. When a local copy
                // exists, NoteListFragment.open receives the parsed notebook, not the stored one;
                // otherwise ShareNoteListActivity opens with the cid and name taken from the
                // resource.
                Object obj = ResUniqueHelper.parseContent(resource);
                if (obj != null) {
                    NoteBook noteBook = (NoteBook) obj;
                    NoteBookDao noteBookDao = NoteBookDao.getInstance(context.getApplicationContext());
                    String cid = noteBook.getCid();
                    NoteBook note = noteBookDao.getNoteBookByCid(cid);
                    if (note != null) {
                        NoteListFragment.open(context, noteBook);
                    } else {
                        //笔记本
                        Intent intent = new Intent(context, com.elnoren.mobile.note.ui.ShareNoteListActivity.class);
                        intent.putExtra("noteBookCid", noteBook.getCid());
                        intent.putExtra("noteBookName", noteBook.getName());
                        context.startActivity(intent);
                    }
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                if (resource.getKey().contains("")) {
                    // Teacher path: builds a Course from the resource and sets the URL
                    // configuration before anything launches.
                    Intent intent = new Intent(context, TeacherCourseActivity.class);
                    Course course = ResUniqueHelper.parseCourse(resource);
                    // isMirror 1 applies the mirror configuration; any other value calls
                    // UrlConfig.setAllUrls with six nulls. The course and clazz branches below
                    // make the same choice.
                    if (course.isMirror == 1) {
                        //是镜像地址
                        MirrorConfigHelper.applyMirrorConfig();
                    } else {
                        UrlConfig.setAllUrls(null, null, null, null, null, null);
                    }
                    // When a class was last selected for this course id, the class task screen
                    // opens directly with that clazz id, the course id and 2; when none is stored,
                    // TeacherCourseActivity opens with the course as a parcelable.
                    String lastShowClazzId = CourseRepository.getSelectedClazzId(context, course.id);
                    if (StringUtils.isEmpty(lastShowClazzId)) {
                        intent.putExtra("course", (Parcelable) course);
                        context.startActivity(intent);
                    } else {
                        ClassTaskActivity.start(context, lastShowClazzId, course.id, 2);
                    }
                } else {
                    // Student path: the mirror check reads clazz.course, so a Clazz whose course
                    // is null throws into the catch before any screen opens.
                    Clazz clazz = ResUniqueHelper.parseClazz(resource);
                    if (clazz.course.isMirror == 1) {
                        //是镜像地址
                        MirrorConfigHelper.applyMirrorConfig();
                    } else {
                        UrlConfig.setAllUrls(null, null, null, null, null, null);
                    }
                    Intent intent = new Intent(context, StudentCourseActivity.class);
                    intent.putExtra("clazz", (Parcelable) clazz);
                    intent.putExtra("knowledgeId", clazz.knowledgeId);
                    intent.putExtra("from", clazz.comeFrom);
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {//老师备课课程
                // Teacher course-preparation branch. The Clazz from parseTeacherClazz goes out
                // whole as courseClazz after the mirror or plain URL configuration has been
                // applied.
                Clazz clazz = ResUniqueHelper.parseTeacherClazz(resource);
                Course course = clazz.course;
                Intent intent = new Intent(context, TeacherCourseActivity.class);
                if (course.isMirror == 1) {
                    //是镜像地址
                    MirrorConfigHelper.applyMirrorConfig();
                } else {
                    UrlConfig.setAllUrls(null, null, null, null, null, null);
                }
                intent.putExtra("courseClazz", (Parcelable) clazz);
                context.startActivity(intent);
            } else if (Objects.equals(resource.getCataid(), "")) {
                Object object = ResUniqueHelper.parseContent(resource);
                // Only ResCourseTask content continues, and openCourseTask itself decides from the
                // task's extra info whether a page opens.
                if (object instanceof ResCourseTask) {
                    openCourseTask(context, (ResCourseTask) object);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                Object object = ResUniqueHelper.parseContent(resource);
                // Opens the course page in WebAppCommonViewer with useClientTool 2 and the
                // resource's referer. No title is set.
                if (object instanceof ExcellentCourse) {
                    ExcellentCourse excellentCourse = (ExcellentCourse) object;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setReferer(resource.getReferer());
                    params.setUrl(excellentCourse.getUrl());
                    params.setUseClientTool(2);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                Object object = ResUniqueHelper.parseContent(resource);
                // The page URL comes from ApiUrls built from the live id, and the live item's own
                // toolbar type goes into the params.
                if (object instanceof ResLive) {
                    ResLive resLive = (ResLive) object;
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setUrl(ApiUrls.getLiveUrl(resLive.getLiveId()));
                    params.setToolbarType(resLive.getToolbarType());
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                }
            } else if (Objects.equals(resource.getCataid(), "")) {
                // Cast straight from the attached contents; a missing notice throws into the
                // catch. The title and id go into a Bundle for NoticeBodyActivity.
                ResNotice resNotice = (ResNotice) resource.getContents();
                // 查看通知
                Intent intent = new Intent(context, NoticeBodyActivity.class);
                Bundle args = new Bundle();
                args.putString("noticetitle", resNotice.getTitle());
                args.putInt("noticeId", resNotice.getId());
                intent.putExtras(args);
                context.startActivity(intent);
            } else {
                // Reached only when no branch above matched the cataid.
                Toaster.showText(context, R.string.string_resource_unsupported_resource);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs the whole launch inside RunUtil.runSafely. A null task or an empty extra info returns
     * without opening anything. Otherwise the extra info is read as a JSON object: "url" becomes
     * the page address and "toolbarType" the useClientTool value, defaulting to 2, so an extra
     * info with no toolbarType key opens with useClientTool 2. WebAppViewerActivity is used
     * whatever that value is.
     */
    private void openCourseTask(final Context activityContext, final ResCourseTask courseTask) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (courseTask == null) {
                    return;
                }
                if (StringUtils.isEmpty(courseTask.getExtraInfo())) {
                    return;
                }
                JSONObject extraInfoObject = NBSJSONObjectInstrumentation.init(courseTask.getExtraInfo());
                String targetUrl = extraInfoObject.optString("url");
                int toolBarType = extraInfoObject.optInt("toolbarType", 2);
                Intent intent = new Intent(activityContext, WebAppViewerActivity.class);
                WebViewerParams params = new WebViewerParams();
                params.setUseClientTool(toolBarType);
                params.setUrl(targetUrl);
                intent.putExtra("webViewerParams", params);
                activityContext.startActivity(intent);
            }
        });
    }

    /**
     * Compares the app id with a chain of site id strings from the app's resources plus the two
     * literals "tongxunlu" and "fatongzhi"; the first equal id decides the screen. An id that
     * matches none of them reaches the generic web viewer at the end, which uses the app's URL and
     * name.
     */
    private void openApp(Context context, AppInfo appInfo, String referer) {
        if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_xiaozu))) {
            GroupNavigator.openGroupList(context, null);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_scan))) {
            Intent intent = new Intent(context, CaptureISBNLoading.class);
            // The app's description is forwarded as the CaptureIsbn extra.
            intent.putExtra("CaptureIsbn", appInfo.getDescription());
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_scholarship))) {
            Intent intent = new Intent(context, ResourceChannelActivity.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_my_newspaper))) {
            context.startActivity(new Intent(context, NpSubscribeMarketActivity.class));
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_my_video))) {
            Intent intent = new Intent(context, ContentCenterVideoActivity.class);
            // The video and audio entries differ only in their target activity and paired values:
            // resource type 3 with cata id "-3" here, and 4 with "-4" below.
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("");
            cata.setResourceType(3);
            cata.setCataId("-3");
            intent.putExtra("cata", cata);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_my_audio))) {
            Intent intent = new Intent(context, ContentCenterAudioActivity.class);
            RssCataInfo cata = new RssCataInfo();
            cata.setCataName("");
            cata.setResourceType(4);
            cata.setCataId("-4");
            intent.putExtra("cata", cata);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_open_course))) {
            Intent intent = new Intent(context, OpenCourseActivity.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_tittle_video))) {
            Intent intent = new Intent(context, TittleVideoActivity.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_rss))) {
            Intent intent = new Intent(context, MyRss.class);
            context.startActivity(intent);
            //我的专题
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_subject))) {
            Intent intent = new Intent(context, MySubjects.class);
            context.startActivity(intent);
            // 杂志
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_journal))) {
            Intent intent = new Intent(context, MyJournals.class);
            context.startActivity(intent);

            // 推荐应用
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_app))) {
            Intent intent = new Intent(context, MyApps.class);
            context.startActivity(intent);

            // 图书馆
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_library))) {
            Intent intent = new Intent(context, MyLibrary.class);
            context.startActivity(intent);
            // cloud dick
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_cloud_dick))) {
            Intent intent = new Intent(context, CloudDiskActivity.class);
            context.startActivity(intent);
            //best library
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_best_library))) {
            Intent intent = new Intent(context, BestBeatifulLibActivity.class);
            context.startActivity(intent);
            //签到
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_sign))) {
            Intent intent = new Intent(context, StartSignActivity.class);
            // Reads the current account without a null check and passes its puid as User_Id.
            intent.putExtra("User_Id", AccountManager.getInstance().getCurrentAccount().getPuid());
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_shucheng))) {
            //书城
            context.startActivity(new Intent(context, BookStoreActivity.class));
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_my_bookshelf))) {
            //我的书架
            Intent intent = new Intent(context, BookShelf.class);
            intent.putExtra("title", "");
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
            //书签
            Intent intent = new Intent(context, BookMarkActivity.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
            //我的课程
            Intent intent = new Intent(context, ResCourseFragment.class);
            Bundle args = new Bundle();
            args.putInt("toolBar", 1);
            args.putInt("mode", ResCourseFragment.MODE_NORMAL);
            intent.putExtras(args);
            ActivityLauncher.launchFragment(context, intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
            //打开云盘目录
            Intent intent = new Intent(context, CloudFileListActivity.class);
            // The editMode 0 bundle is nested under the "args" extra instead of being merged into
            // the intent's extras; the next site id opens the same screen with the same values.
            Bundle args = new Bundle();
            args.putInt("editMode", 0);
            intent.putExtra("args", args);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_yunpan))) {
            Intent intent = new Intent(context, CloudFileListActivity.class);
            Bundle args = new Bundle();
            args.putInt("editMode", 0);
            intent.putExtra("args", args);
            context.startActivity(intent);

        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
            // This site id and the download one further down both end in BookShelf.launch.
            BookShelf.launch(context);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_myzhuanti))) {
            // 我的专题
            Intent intent = new Intent(context, MySpecialTopicFragment.class);
            Bundle args = new Bundle();
            args.putInt("toolBar", 1);
            intent.putExtras(args);
            // prepareSwipeBackIntent returns a new intent wrapping the fragment intent, and that
            // returned intent is the one started.
            intent = ActivityLauncher.prepareSwipeBackIntent(context, intent);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_res_tongzhi))) {
            context.startActivity(new Intent(context, NoticeListActivity.class));
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_wifi_punch_clock))) {
            Intent intent = new Intent(context, WiFiPunchMainActivity.class);
            // The only branch that adds FLAG_ACTIVITY_NEW_TASK before starting its activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_worklogs))) {
            NoteLauncher.open(context);
        } else if (Objects.equals(appInfo.getAppId(), "tongxunlu")) {
            Intent intent = new Intent(context, ContactsPersonActivity.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), "fatongzhi")) {
            Intent intent = new Intent(context, CreateNoticeActivity2.class);
            context.startActivity(intent);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_my_download))) {
            BookShelf.launch(context);
        } else if (Objects.equals(appInfo.getAppId(), context.getString(R.string.site_id_metting_record))){
            // The meeting record list opens only for a complete account and passes the current
            // account's name and puid; for an incomplete account the tap does nothing.
            if (!AccountManager.getInstance().isAccountIncomplete()) {
                Intent intent ;
                intent = new Intent(context, NoteListActivity.class);
                intent.putExtra("userName", AccountManager.getInstance().getCurrentAccount().getName());
                intent.putExtra("userId", AccountManager.getInstance().getCurrentAccount().getPuid());
                context.startActivity(intent);
            }
        } else {
            // Generic fallback: a useClientTool of 0 is raised to 2 when the app's cata id is one
            // of those listed, and a final value of 2 selects WebAppCommonViewer while any other
            // value selects WebAppViewerActivity.
            int useClientTool = appInfo.getUseClientTool();
            if (useClientTool == 0 &&
                    (Objects.equals(appInfo.getCataId(), "") || Objects.equals(appInfo.getCataId(), "") ||
                            Objects.equals(appInfo.getCataId(), ""))) {
                useClientTool = 2;
            }
            Intent intent;
            if (useClientTool == 2) {
                intent = new Intent(context, WebAppCommonViewer.class);
            } else {
                intent = new Intent(context, WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setReferer(referer);
            params.setUseClientTool(useClientTool);
            params.setUrl(appInfo.getUrl());
            params.setTitle(appInfo.getName());
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        }
    }

    /**
     * Chooses by the resource's cataid. The first two branches open a web subscription page whose
     * address is formatted from the channel uuid and differs only in its stype value (np or rss).
     * The third opens the video player on a series whose serid is that uuid, and the fourth opens
     * the audio player on a channel whose dxid is that uuid. A cataid matching none of them shows
     * the unsupported-resource toast.
     */
    private void openRssChannel(Context context, RssChannelInfo channel, Resource resource) {
        Intent intent;
        if (resource.getCataid().equals("")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setTitle(channel.getChannel());
            params.setUrl(String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=np", channel.getUuid()));
            params.setUseClientTool(2);
            intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (resource.getCataid().equals("")) {
            WebViewerParams params = new WebViewerParams();
            params.setReferer(resource.getReferer());
            params.setTitle(channel.getChannel());
            params.setUrl(String.format("http://learn.example/webapp/scribe/index?skey=%s&stype=rss", channel.getUuid()));
            params.setUseClientTool(2);
            intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else if (resource.getCataid().equals("")) {
            VideoSeriesInfo info1 = new VideoSeriesInfo();
            info1.setSerid(channel.getUuid());
            info1.setTitle(channel.getChannel());
            intent = new Intent(context, SsvideoPlayerActivity.class);
            Bundle args = new Bundle();
            // The series info is a Serializable extra, sent with videoType 1, resourceType 3,
            // moduleId 3 and from "subscription".
            args.putSerializable("SeriesInfo", info1);
            args.putInt("videoType", 1);
            args.putString("from", "subscription");
            args.putInt("resourceType", 3);
            args.putInt("moduleId", 3);
            intent.putExtras(args);
            context.startActivity(intent);
        } else if (resource.getCataid().equals("")) {
            AudioChannelInfo info2 = new AudioChannelInfo();
            info2.setDxid(channel.getUuid());
            info2.setName(channel.getChannel());
            intent = new Intent(context, AudioPlayerActivity3.class);
            intent.putExtra("audioInfo", info2);
            context.startActivity(intent);
        } else {
            Toaster.showText(context, R.string.string_resource_unsupported_resource);
        }
    }

    /**
     * Public shortcut into openApp with a null referer. Unlike openResource it skips the login
     * check and the folder recent record, and it has no catch, so a failure here reaches the
     * caller.
     */
    public void openAppInfo(Context context, AppInfo appInfo) {
        openApp(context, appInfo, null);
    }
}
