/*
 * Static helpers that open the group screens: group list, topic lists, topic folders, group
 * resources and topic search. Each builds an Intent whose extras carry either a parcelable Group
 * or plain id strings under fixed keys, which the target activities read back. Opening a topic
 * list also calls GroupManager.markUnread for the group. The resource screens start for a result
 * only when given a nonzero request code and a suitable activity caller. Other helpers build a
 * root folder Resource and the class-item JSON for course topic lists.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic.CourseGroupInfo;
import com.elnoren.mobile.group.ui.GroupResourceActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.group.ui.TopicSearchActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class GroupNavigator {

    public static void openGroupList(Context context, Group folder) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("folder", folder);
        Intent i = new Intent(context, GroupListActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    public static void openTopicListAndRefresh(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        // Unlike the other topic-list methods, this starts the TopicListActivity from the ui
        // package, not the one in this package.
        Intent i = new Intent(context, com.elnoren.mobile.group.ui.TopicListActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
        GroupManager.getInstance(context).markUnread(group.getId());
    }

    public static void openTopicListFromGroup(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent i = new Intent(context, TopicListActivity.class);
        i.putExtras(bundle);
        context.startActivity(i);
        GroupManager.getInstance(context).markUnread(group.getId());
    }


    public static void openTopicList(Context context, String groupId, String bbsId, String name) {
        Intent i = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsId);
        bundle.putString("name", name);
        i.putExtras(bundle);
        context.startActivity(i);
        // Only a non-empty groupId is passed to markUnread, so a list opened by bbsId alone skips
        // that step.
        if (!StringUtils.isEmpty(groupId)) {
            GroupManager.getInstance(context).markUnread(groupId);
        }

    }

    public static void openTopicListWithValidateMsg(Context context, String groupId, String bbsId, String name, String validateMsgId) {
        Intent i = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsId);
        bundle.putString("name", name);
        bundle.putString("validateMsgId", validateMsgId);
        i.putExtras(bundle);
        context.startActivity(i);
        if (!StringUtils.isEmpty(groupId)) {
            GroupManager.getInstance(context).markUnread(groupId);
        }

    }


    /**
     * Builds the same intent as openTopicListFromGroup but neither starts it nor calls markUnread,
     * for callers that launch it themselves.
     */
    public static Intent createTopicListIntent(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent i = new Intent(context, TopicListActivity.class);
        i.putExtras(bundle);
        return i;
    }

    public static Intent createTopicListIntentById(Context context, String groupId, String bbsId, String name) {
        Intent i = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsId);
        bundle.putString("name", name);
        i.putExtras(bundle);
        return i;
    }

    /**
     * Adds a CourseGroupInfo under "courseGroupInfo" next to the id strings. The course must be
     * non-null, since its fields are read. The rule value is stored as the role and is also copied
     * onto every class item.
     */
    public static Intent createCourseTopicListIntent(Context context, String groupId, String bbsId, String name,
                                                     Course course, int rule, int chatMark, List<Clazz> clazzList) {
        Intent i = new Intent(context, TopicListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsId);
        bundle.putString("name", name);
        // Null when clazzList is null or empty, so the class info is then stored as null.
        String subGroup = toClassItemsJson(clazzList, course, rule);
        CourseGroupInfo courseGroupInfo = new CourseGroupInfo();
        courseGroupInfo.setRole(rule);
        courseGroupInfo.setClassInfos(subGroup);
        courseGroupInfo.setCourseId(course.id);
        courseGroupInfo.setPosition(chatMark);
        // A trimmed copy is parceled instead of the caller's object; it holds only id, name,
        // classscore, imageurl and teacherfactor.
        Course course1 = new Course();
        course1.id = course.id;
        course1.name = course.name;
        course1.classscore = course.classscore;
        course1.imageurl = course.imageurl;
        course1.teacherfactor = course.teacherfactor;
        courseGroupInfo.setSimpleCourseInfo(course1);
        bundle.putParcelable("courseGroupInfo", courseGroupInfo);

        i.putExtras(bundle);
        return i;
    }

    /**
     * Turns the class list into a JSON array of CourseGroupClassItem, writing the size parameter
     * as each item's rule. Null entries are skipped: three classes with one null give a
     * two-element array, and a list of only nulls gives "[]" rather than null.
     */
    private static String toClassItemsJson(List<Clazz> clazzList, Course course, int size) {
        if (clazzList == null || clazzList.isEmpty()) {
            return null;
        }

        List<CourseGroupClassItem> items = new ArrayList<>();
        for (Clazz clazz : clazzList) {
            if (clazz == null) {
                continue;
            }
            CourseGroupClassItem item = new CourseGroupClassItem();
            item.setClassId(clazz.id);
            item.setName(clazz.name);
            item.setChatId(clazz.chatid);
            item.setClassBbsid(clazz.bbsid);
            item.setCourseId(course.id);
            item.setRule(size);

            items.add(item);
        }
        Gson gson = GsonProvider.getGson();
        // For any non-null Gson the instanceof test holds, so serialization goes through
        // NBSGsonInstrumentation.toJson with the shared GsonProvider instance.
        return !(gson instanceof Gson) ? gson.toJson(items) : NBSGsonInstrumentation.toJson(gson, items);
    }

    /**
     * Opens one folder level of group resources. GroupResourceFragment calls this for a clicked
     * folder with from 1 and request code 64172, so nested folders stack as separate activities.
     */
    public static void openGroupResource(Context context, Group group, Resource parentFolder, int from, int requestCode) {
        Intent i = new Intent(context, GroupResourceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("folder", parentFolder);
        bundle.putInt("from", from);
        i.putExtras(bundle);
        // A result is requested only when requestCode is nonzero and context is an Activity;
        // otherwise the screen opens plainly and aboutResourceCount is not set.
        if (requestCode != 0 && context instanceof Activity) {
            i.putExtra("aboutResourceCount", 1);
            ((Activity) context).startActivityForResult(i, requestCode);
        } else {
            context.startActivity(i);
        }
    }

    /**
     * Opens the group's root resource folder from a topic screen, naming the group by id strings
     * instead of a Group object.
     */
    public static void openGroupResourceFromTopic(Activity activity, String groupId, String bbsid, int from, int requestCode) {
        Intent intent = new Intent(activity, GroupResourceActivity.class);
        Resource rootResource = createRootFolderResource(activity);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("bbsId", bbsid);
        bundle.putParcelable("folder", rootResource);
        bundle.putInt("from", from);
        intent.putExtras(bundle);
        // Only this package's TopicListActivity gets the result-returning launch; any other
        // activity starts the screen plainly.
        if (requestCode != 0 && activity instanceof TopicListActivity) {
            intent.putExtra("aboutResourceCount", 1);
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * All extras go into a nested Bundle under the "args" key, not into the intent's top-level
     * extras.
     */
    public static void openTopicSearch(Context context, Group groupInfo, TopicFolder mTopicFolder,
                                       CourseGroupClassItem courseGroupClassItem, ChatCourseInfo chatCourseInfo) {
        Intent intent = new Intent(context, TopicSearchActivity.class);
        Bundle args = new Bundle();
        // Course chat info is optional; when it is present, EXTRA_FROM2 is set to CODE_54
        // alongside it.
        if (chatCourseInfo != null) {
            args.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_54);
            args.putParcelable("clazzData", chatCourseInfo);
        }
        args.putParcelable("groupInfo", groupInfo);
        args.putParcelable("folder", mTopicFolder);
        args.putParcelable("courseGroupClassInfo", courseGroupClassItem);
        intent.putExtra("args", args);
        context.startActivity(intent);
    }

    /**
     * Returns 0 for an empty id, and "123" gives 123. Any other id must be a decimal long, or
     * Long.parseLong throws NumberFormatException.
     */
    public static long parseGroupId(Group group) {
        if (StringUtils.isEmpty(group.getId())) {
            return 0;
        }
        return Long.parseLong(group.getId());
    }

    /**
     * Builds the root folder: cfid -1, the cataid that GroupResourceFragment treats as a folder,
     * and the current account as owner, with its FolderInfo stored as JSON content. The fragment
     * checks for cfid -1 to choose the root-folder API.
     */
    public static Resource createRootFolderResource(Context context) {
        Resource folder = new Resource();
        folder.setCfid(-1L);
        // Requires a current account; its uid is set as both the owner and the FolderInfo uid.
        folder.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
        folder.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(context.getString(R.string.comment_root_folder));
        folderInfo.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        folderInfo.setCfid(-1L);
        Gson gson = GsonProvider.getGson();
        folder.setContent(!(gson instanceof Gson) ? gson.toJson(folderInfo)
                : NBSGsonInstrumentation.toJson(gson, folderInfo));
        return folder;
    }

    /**
     * Opens the topics in one folder, using a Group and a TopicFolder built here that hold only
     * the ids and the folder name.
     */
    public static void openTopicListInFolder(Context context, String groupId, int folderId,
                                             String folderName, CourseGroupClassItem courseGroupClassItem) {
        try {
            Group groupInfo = new Group();
            TopicFolder topicFolder = new TopicFolder();
            groupInfo.setId(groupId);
            topicFolder.setId(folderId);
            topicFolder.setName(folderName);
            Intent intent = new Intent(context, TopicListInFolderActivity.class);
            intent.putExtra("group", groupInfo);
            intent.putExtra("folder", topicFolder);
            intent.putExtra("courseGroupClassInfo", courseGroupClassItem);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
