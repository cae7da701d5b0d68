package com.elnoren.mobile.navigation2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.elnoren.fanya.aphone.CourseNavigator;
import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.aphone.ui.course.ResultCallback;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseList;
import com.elnoren.fanya.common.model.ForwardCourse;
import com.elnoren.fanya.common.model.ForwardSetting;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatClazzCache;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.editor.HtmlEditorFragment;
import com.elnoren.mobile.fanya.ui.FanYaLessonWebActivity;
import com.elnoren.mobile.fanya.ui.TitledWebViewFragment;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.ReplyMeAdapter;
import com.elnoren.mobile.group.ui.GroupTopicFragment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeActivity2;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListFragment2;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SelectedResources;
import com.elnoren.mobile.resource.ResCourseFragment;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.rklive.RkLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.WebJsonParser;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AppNavigator implements CourseNavigator {
    @Override
    public boolean isLoggedIn(Context context) {
        return AccountManager.getInstance().hasMirrorDomains();
    }

    @Override
    public void openCourseWithType(Context context, com.elnoren.fanya.common.model.Course course, int isDiscuss, String grouid, String taskId) {
        if (course != null) {
            // Both branches build the same intent, so the size of the class list does not change
            // the screen that opens.
            if (course.clazzList.size() > 1) {
                final Intent intent = GroupNavigator.createCourseTopicListIntent(context, null, course.bbsid, null, course, isDiscuss, 0, course.clazzList);
                context.startActivity(intent);
            } else {
                final Intent intent = GroupNavigator.createCourseTopicListIntent(context, null, course.bbsid, null, course, isDiscuss, 0, course.clazzList);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public Fragment getFragmentByTag(String bbsid) {
        Bundle args = new Bundle();
        Group groupObj = new Group();
        groupObj.setBbsid(bbsid);
        args.putParcelable("groupInfo", groupObj);
        args.putInt("from", 2);
        return GroupTopicFragment.newInstance(args);
    }

    @Override
    public void openClazzList(Context context, ArrayList<Clazz> clazzList, String courseid, String courseName, int isMirror) {
        Intent intent = new Intent(context, CreateNoticeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("clazzList", clazzList);
        bundle.putString("courseid", courseid);
        bundle.putString("courseName", courseName);
        bundle.putInt("mFrom", 1);
        bundle.putInt("isMirror", isMirror);
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFragmentByTagAndId(String params, int activityOperation, String url) {
        WebViewerParams ActionParams = buildViewerParams(params, activityOperation, url, 1);
        Fragment fragment;
        // An operation value of 2 gives the titled web fragment; any other value gives the plain
        // viewer fragment.
        if (activityOperation == 2){
            fragment = TitledWebViewFragment.newInstance(ActionParams);
         }else {
            fragment = WebAppViewerFragment.newInstance(ActionParams);
        }

        return fragment;
    }

    @Override
    public void openCourseByIdWithTab(Context context, String param1, int param2, String courseid) {
        // Mode 1 sets the close button on forwarded pages.
        openCourseByIdWithTabAndMode(context, param1, param2, courseid, 1);
    }

    @Override
    public void openCourseByIdWithTabAndMode(Context context, String params, int activityOperation, String courseid, int mode) {
        WebViewerParams ActionParams = buildViewerParams(params, activityOperation, courseid, mode);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", ActionParams);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFragment() {
        return new NoticeListFragment2();
    }

    @Override
    public void openCourseById(Context context, String bbsid) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        Bundle args = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsid);//指定bbsid
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44027);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    @Override
    public Fragment getFragmentByName(String bbsid) {
        Fragment fragment = new ReplyMeAdapter();
        Bundle args = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsid);//指定bbsid
        args.putParcelable("groupInfo", group);
        args.putInt("intent_from", 44027);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void openCourseWithObject(Context context, String url, int params1, String params2, com.elnoren.fanya.common.model.Course course) {
        WebViewerParams ActionParams = new WebViewerParams();
        // Only the second string becomes the url; the url argument and the course are not used.
        ActionParams.setUrl(params2);
        ActionParams.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", ActionParams);
        context.startActivity(intent);
    }

    @Override
    public void openClazz(Context context, Clazz clazz, boolean openMission) {
        Intent intent;
        // An empty chatid goes to the large-course message screen started directly; a class with a
        // chatid goes through CourseChatActivity.launch.
        if (StringUtils.isEmpty(clazz.chatid)) {
            intent = new Intent(context, LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(context, CourseChatActivity.class);
        }
        ChatCourseInfo chatCourseInfo = buildChatCourseInfo(clazz);
        intent.putExtra("chatCourseInfo", chatCourseInfo);
        intent.putExtra("imGroupName", chatCourseInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_12);
        if (StringUtils.isEmpty(clazz.chatid)) {
            context.startActivity(intent);
        } else {
            CourseChatActivity.launch(context, intent);
        }
    }

    /**
     * The class must hold a course, because every course field is read without a null check.
     * isTeacher is always false.
     */
    private ChatCourseInfo buildChatCourseInfo(Clazz clazz) {
        ChatCourseInfo courseInfo = new ChatCourseInfo();
        courseInfo.setBbsid(clazz.bbsid);
        courseInfo.setChatid(clazz.chatid);
        courseInfo.setIsTeacher(false);
        courseInfo.setClassid(clazz.id);
        // A null clazz.course throws here.
        courseInfo.setCourseid(clazz.course.id);
        courseInfo.setCoursename(clazz.course.name);
        courseInfo.setTeacherfactor(clazz.course.teacherfactor);
        courseInfo.setImageUrl(clazz.course.imageurl);
        courseInfo.setClassscore(clazz.course.classscore);

        return courseInfo;
    }

    /**
     * The second argument is never read. The fourth sets the close button on forwarded pages, and
     * the client toolbar is always 1.
     */
    public WebViewerParams buildViewerParams(String title, int mode, String url, int isShowClose) {
        WebViewerParams ActionParams = new WebViewerParams();
        ActionParams.setTitle(title);
        ActionParams.setUseClientTool(1);
        ActionParams.setUrl(url);
        ActionParams.setShowCloseBtnOnForwardPage(isShowClose);
        return ActionParams;
    }

    @Override
    public String getCurrentTag(Context context) {

        return AccountManager.getInstance().getCurrentAccount().getUid();
    }

    @Override
    public void openCourseWithNames(Context context, String params1, String params2, String params3) {
        WebViewerParams ActionParams = buildViewerParams(params1, 2, params2, 1);
        ActionParams.setExtras(params3);
        Intent intent = new Intent(context, FanYaLessonWebActivity.class);
        intent.putExtra("webViewerParams", ActionParams);

        context.startActivity(intent);
    }

    @Override
    public void openCourseWithTime(Context context, String bbsid, String groupId, long topicId) {
        Topic topicObj = new Topic();
        topicObj.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsid);
        TopicArgsBean topicArgsBean = new TopicArgsBean(group, topicObj, 2);
        // The result of buildTopicIntent is not used; the topic screen is opened by the explicit
        // intent built below.
        TopicManager.getInstance().buildTopicIntent(context, topicArgsBean);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putInt("from",  2);
        args.putString("groupId", groupId);
        args.putString("groupBBSId",  bbsid);
        args.putLong("topicId",  topicId);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    @Override
    public void openPage(Activity activity, String json) {
        // Only parsed params with a non-blank url go further. Load type 1 opens an in-app web
        // screen, 2 hands the url to an outside viewer, and any other value does nothing.
        WebViewerParams params = WebJsonParser.parseFullViewerParams(json);
        if (params != null && !StringUtils.isBlank(params.getUrl())) {
            if (params.getLoadType() == 1) {
                openWebParams(activity, params);
            } else if (params.getLoadType() == 2) {
                openUrlInBrowser(activity, params.getUrl());
            }
        }

    }

    @Override
    public void openPageByName(Activity activity, String params) {
        // Any parse or launch failure is caught and printed, so a malformed payload just opens
        // nothing.
        try {

            JSONObject jo;
            jo = NBSJSONObjectInstrumentation.init(params);
            // The description may come as a JSON string or as a nested object; the object form is
            // turned back into text so both reach Gson the same way.
            String data = jo.optString("description");
            if (StringUtils.isEmpty(data)) {
                jo = jo.optJSONObject("description");
                if (jo != null) {
                    data = jo.toString();
                }
            }
            if (StringUtils.isEmpty(data)) {
                return;
            }

            Gson gson = GsonProvider.getGson();

            LiveParams item = gson.fromJson(data, LiveParams.class);
            if (item == null) {
                return;
            }
            //云视课堂相关直播
            if (item.getIsYunShi() == 1) {
                RkLauncher.startLivePlay(activity, item, item.getLiveTitle());
            } else {
                LiveLauncher.startLive(activity, data, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPageWithExtra(Activity activity, String params1, int param2, String param3) {
        try {
            JSONObject jo;
            jo = NBSJSONObjectInstrumentation.init(params1);
            Gson gson = GsonProvider.getGson();

            // Unlike openPageByName, this parses the whole payload, not a "description" field. If
            // Gson returns null, the call below throws and the catch swallows it.
            LiveParams liveparams = gson.fromJson(jo.toString(), LiveParams.class);
            if (liveparams.getIsYunShi() == 1) {//1是云视直播
                // An operation value of 4 opens a replay; every other value opens live play, for
                // both launcher families.
                if (param2 == 4) {
                    RkLauncher.startLiveReplay(activity, liveparams, param3);
                } else {
                    RkLauncher.startLivePlay(activity, liveparams, param3);
                }
            } else {
                if (param2 == 4) {
                    LiveLauncher.startReplay(activity, params1, param3);
                } else {
                    LiveLauncher.startLive(activity, params1, param3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openKnowledge(Activity activity, String param1, String param2, int api_level, String resultID, String tag) {
        WebViewerParams webParams = new WebViewerParams();
        webParams.setUrl(param1);
        webParams.setTitle(param2);
        webParams.setUseClientTool(1);
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", webParams);
        args.putString("params", resultID);
        args.putString("conf", tag);
        FragmentLauncher.startFragmentForResult(activity, HtmlEditorFragment.class, args, api_level);
    }

    @Override
    public void openPetal(ViewMoocPetal petal, String param1, String param2, Activity activity) {

    }

    @Override
    public void openCourseFolder(Context context, ResultCallback callback) {
        List<String> openFolders = new ArrayList<>();
        openFolders.add("100000001");
        openFolders.add("100000017");

        Intent createIntent = ResourceSelectorFragment.createIntent(
                context, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(),
                false, openFolders, null, 1, false);
        context.startActivity(createIntent);

        // The listener is registered after the selector is started and removes itself on the first
        // callback, so one selection gives at most one result.
        SelectedResources.getInstance().setListener(new SelectedResources.SelectionListener() {
            @Override
            public void onSelectionChanged(List<Resource> resources) {
                SelectedResources.getInstance().setListener(null);
                // An empty selection never calls back, so the callback cannot tell a cancel apart
                // from no result.
                if (!resources.isEmpty()) {
                    try {
                        JSONArray resultList = new JSONArray();
                        for (Resource resource : resources) {
                            JSONObject itemObj = new JSONObject();
                            String id = resource.getKey();
                            // Resources with an empty key are skipped, so the result array can be
                            // shorter than the selection, or even empty.
                            if (StringUtils.isEmpty(id)) continue;

                            // The 5-character "mooc_" prefix is stripped, so "mooc_123" is
                            // reported as id "123".
                            if (id.startsWith("mooc_")) {
                                id = id.substring(5);
                            }

                            itemObj.put("id", id);
                            resultList.put(itemObj);
                        }

                        callback.onResult(resultList.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void openCourseFolderByName(Context context, ResultCallback callback) {

        List<String> openFolders = new ArrayList<>();
        openFolders.add("100000001");
        openFolders.add("100000017");
        Intent createIntent = ResourceSelectorFragment.createIntent(
                context, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                false, openFolders, null, 0, false);
        context.startActivity(createIntent);

        // This listener ignores the selection and replaces any listener set earlier, including the
        // one from openCourseFolder.
        SelectedResources.getInstance().setListener(new SelectedResources.SelectionListener() {
            @Override
            public void onSelectionChanged(List<Resource> resources) {
            }
        });
    }

    @Override
    public void openTab(Activity activity, int operation) {
        WebAppLauncher.openForResult(activity, activity.getString(R.string.import_course_resource_lib), ChapterRemoteApi.getApiUrl(0), operation);
    }

    @Override
    public void openCourseList(Context context, List<String> images, int showPos) {
        TopicImageViewerActivity.start(context, images, showPos);
    }

    @Override
    public void openTabWithSubtab(Activity activity, int maxPostSize, int requestCode) {
        ArrayList<String> listPhotoFiles = new ArrayList<>();
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("selectedBmp", listPhotoFiles);
        intent.putExtra("imgMaxSize", maxPostSize);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openCourseByName(Context context, String params) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(params);
            Gson gson = GsonProvider.getGson();
            // Only JSONException is caught; a null result from Gson throws past this handler.
            NoticeInfo noticeInfo = gson.fromJson(jsonObject.toString(), NoticeInfo.class);
            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", noticeInfo.getId());
            intent.putExtras(bundle);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openKnowledgeDetail(Context context, Course course, Knowledge knowledge) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(Attachment.TYPE_COURSE);
        ForwardCourse fCourse = new ForwardCourse();
        fCourse.setId(course.id);
        fCourse.setName(course.name);
        fCourse.setImageurl(course.imageurl);
        fCourse.setTeacherfactor(course.teacherfactor);
        List<ForwardCourse> courses = new ArrayList<>();
        courses.add(fCourse);
        CourseList courseList = new CourseList();
        courseList.setData(courses);
        ForwardSetting setting = new ForwardSetting();
        setting.setCourse(courseList);
        setting.setChapterid(knowledge.id);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(setting);
        attCourse.setKnowledgeId(knowledge.id);
        attCourse.setKnowledgeLogo(course.imageurl);
        attCourse.setKnowledgeLabel(knowledge.name);
        // Only the first card's id is forwarded; a knowledge with no cards forwards none.
        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }
        // The course id and knowledge id are put into the query string exactly as they are, with
        // no encoding.
        attCourse.setKnowledgeUrl(
                String.format("https://mooc-api.example/phone/nodedetailcontroller/visitnodedetail?courseId=%s&knowledgeId=%s",
                        course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        attachment.setAtt_course(attCourse);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        com.elnoren.mobile.forward.ForwardHelper2.forward(context, sourceData);
    }

    @Override
    public void openCourseByIdAndMode(Context context, String params, int mode) {
        Gson gson = GsonProvider.getGson();
        Attachment attachment = gson.fromJson(params, Attachment.class);
        if (attachment != null) {
            AttCourse attCourse = attachment.getAtt_course();
            if (attCourse != null) {
                Intent intent = new Intent(context, StudentCourseActivity.class);
                // The cast picks the Parcelable overload of putExtra for the Clazz.
                intent.putExtra("clazz", (Parcelable)toClazz(attCourse.getforwardCourse()));
                intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                intent.putExtra("from", attCourse.getComeFrom());
                // A result is asked for only when the context is an Activity; any other context
                // starts the screen without one.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, mode);
                } else {
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void openHome(Activity activity) {
        // This intent is built and filled but never started; the fragment opens through
        // FragmentLauncher with the same bundle.
        Intent intent = new Intent(activity, ResCourseFragment.class);
        Bundle bundle = new Bundle();
        bundle.putInt("toolBar", 1);
        bundle.putInt("mode", ResCourseFragment.MODE_FLAT);
        intent.putExtras(bundle);
        FragmentLauncher.startFragment(activity, ResCourseFragment.class, bundle);
    }

    @Override
    public void openCourseDetail(Activity activity, String ownerUid, String noteId, boolean enableEdit) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", ownerUid);
        intent.putExtra("noteId", noteId);
        intent.putExtra("edit", enableEdit);
        activity.startActivity(intent);
    }

    @Override
    public void openCoursePage(Activity activity, String params) {
        if (StringUtils.isBlank(params)) {
            return;
        }
        ArrayList<String> images = new ArrayList<>();
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(params);
            // A missing "showIndex" reads as 0, the first image.
            int index = jo.optInt("showIndex");
            JSONArray ja = jo.optJSONArray("imageUrls");
            // Matches a "/digits_digits/" path segment, for example "/200_300/", which is replaced
            // by "/origin/".
            Pattern pattern = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            // A missing "imageUrls" array makes ja null, so the loop throws and the catch leaves
            // the viewer unopened.
            for (int i = 0; i < ja.length(); i++) {
                JSONObject item = ja.optJSONObject(i);
                String url = item.optString("imageUrl");
                // 如果是图片，替换图片大小为 origin ，展示大图
                if (url.contains("star3")) {
                    if (!url.contains("/origin/")) {
                        Matcher matcher = pattern.matcher(url);
                        url =  matcher.replaceAll("/origin/");
                    }
                }
                images.add(url);
            }
            // The viewer opens only when at least one url was collected.
            if (!images.isEmpty()) {
                TopicImageViewerActivity.start(activity, images, index, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPageWithTwoExtras(Activity activity, String params1, int params2, String params3, int params4) {
        WebViewerParams ActionParams = buildViewerParams(params1, params2, params3, 1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", ActionParams);
        activity.startActivityForResult(intent, params4);

    }

    @Override
    public void clearStack(Context context) {
        // This only reloads the class chat cache and clears no activity stack.
        ChatClazzCache.getInstance(context).load();
    }

    @Override
    public int getCourseCount(Context context, String chatId) {
        if (StringUtils.isEmpty(chatId)) return 0;

        // With no chat manager the count is 0 instead of a failure.
        if (EMClient.getInstance().chatManager() == null) return 0;

        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);

        return conversation != null ? conversation.getUnreadMsgCount() : 0;
    }

    @Override
    public void openCourseHome(Context context, String chatId) {

        if (StringUtils.isEmpty(chatId)) return;

        // Unlike getCourseCount, the chat manager is not checked for null here.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    /**
     * Only the first forwarded course is used; an empty or null course list throws here.
     */
    private Clazz toClazz(ForwardSetting forwardSetting) {
        Clazz clazz = new Clazz();

        Course course = new Course();
        ForwardCourse forwardCourse = forwardSetting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();

        clazz.course = course;
        clazz.id = forwardSetting.getId();
        clazz.bbsid = forwardSetting.getBbsid();
        clazz.chatid = forwardSetting.getChatid();
        clazz.isretire = forwardSetting.getIsretire();
        clazz.isstart = forwardSetting.isstart();
        clazz.isthirdaq = forwardSetting.getIsthirdaq();
        clazz.state = forwardSetting.getState();

        return clazz;
    }


    public void openWebParams(Activity activity, WebViewerParams params) {
         Intent intent;
        // An action that is non-blank after trimming builds an implicit intent from that action
        // string instead of naming a screen class.
        if (params != null && params.getAction() != null && params.getAction().trim().length() > 0) {//带有action参数的情形下
            intent = new Intent(params.getAction());
            WebViewerParams mWebViewerParams = new WebViewerParams();
            mWebViewerParams.setUrl(params.getUrl());
            mWebViewerParams.setTitle(params.getTitle());
            mWebViewerParams.setFavoritesType(params.getFavoritesType());
            mWebViewerParams.setHomeAction(params.getHomeAction());
            mWebViewerParams.setHomeBroadcastAction(params.getHomeBroadcastAction());
            mWebViewerParams.setExtras(params.getExtras());

            // A toolbar type of 0 or more is passed on as is; a negative value means unset and
            // becomes 2.
            if (params.getToolbarType() >= 0) {
                mWebViewerParams.setUseClientTool(params.getToolbarType());
             } else {
                 mWebViewerParams.setUseClientTool(2);
             }

            intent.putExtra("webViewerParams", mWebViewerParams);
        } else {
            // Without an action, the toolbar type chooses the screen: a negative value falls back
            // to 2 and opens WebAppCommonViewer, any other value opens WebAppViewerActivity.
            int loadTool = 2;
            if (params.getToolbarType() >= 0) {
                loadTool = params.getToolbarType();
            }
            if (loadTool == 2) {
                intent = new Intent(activity, WebAppCommonViewer.class);
            } else {
                intent = new Intent(activity, WebAppViewerActivity.class);
            }
        }

        intent.putExtra("isNewWebPage", true);
        // This put runs after the action branch's own put and overwrites it, so the started screen
        // always receives the caller's full params object under "webViewerParams", never the
        // trimmed copy.
        intent.putExtra("webViewerParams", params);
        // The load type is reset to 0 only after the params were attached to the intent, and it
        // changes the caller's object as well; openPage dispatches on load type 1 and 2, so a
        // reused object no longer matches either branch.
        params.setLoadType(0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }

    public void openUrlInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out);
    }
}
