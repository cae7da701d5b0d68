/*
 * Keeps the share-range label of a notebook shared to a limited range (openedState 2) in step with
 * its stored friend-group and circle-group id lists. checkShareRange counts the comma-separated
 * names in the current label (introduce) and the ids in both lists. Only when the counts differ
 * does it call buildShareRangeText, fetching the group list first if circle ids exist but
 * GroupManager holds no nodes. buildShareRangeText looks up each id, joins the names it finds with
 * commas, and saves them as the notebook's introduce.
 */
package com.elnoren.mobile.note.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.PersonGroup;

import java.util.List;

public class  NoteBookRangeUtil {
    /**
     * 是否检查分享范围
     *
     * @param book    笔记本，openedState==2为分享类型
     * @param context 上下文
     */
    public static void checkShareRange(NoteBook book, Context context) {
        if (book == null) {
            return;
        }
        // Any state other than 2 leaves the notebook untouched.
        int shareRange = book.getOpenedState();
        if (shareRange == 2) {
            String introduce = book.getIntroduce();
            Log.i("NoteBookRangeUseUtil", "introduce==" + introduce);
            int intr_lenght = 0;
            if (!TextUtils.isEmpty(introduce)) {
                // Number of names in the current label; "A,B" gives 2, and an empty label gives 0.
                intr_lenght = introduce.split(",").length;
            }

            String[] uids = null;
            String gids = book.getFriendsGroupIds();
            int f_lenght = 0;
            if (!TextUtils.isEmpty(gids)) {
                if (gids.endsWith(",")) {
                    // A single trailing comma is removed first; "12,34," becomes "12,34", giving 2
                    // ids.
                    gids = gids.substring(0, gids.length() - 1);
                }
                Log.i("NoteBookRangeUseUtil", "gids==" + gids);
                if (!TextUtils.isEmpty(gids)) {
                    uids = gids.split(",");
                    f_lenght = uids.length;
                }
            }

            String[] gids2 = null;
            String circleIds = book.getCircleGroupIds();
            if (!TextUtils.isEmpty(circleIds)) {
                if (circleIds.endsWith(",")) {
                    circleIds = circleIds.substring(0, circleIds.length() - 1);
                }
                Log.i("NoteBookRangeUseUtil", "circleIds==" + circleIds);
                if (!TextUtils.isEmpty(circleIds)) {
                    gids2 = circleIds.split(",");
                    // Friend and circle ids are summed; ids "12,34" and "7" give 3, so a label
                    // "A,B,C" counts as current.
                    f_lenght += gids2.length;
                }
            }
            // 标签数量与分享范围数量一致时无需更新
            if (intr_lenght == f_lenght) {
                return;
            }
            // Copies are needed because the callback can capture only effectively final locals,
            // and uids and gids2 are reassigned above.
            final String[] friendsCopy = uids;
            final String[] circlesCopy = gids2;
            // 本地没有圈子数据时，先加载后再生成分享范围
            final List<Group> allGroup = GroupManager.getInstance(context).getAllNodes();
            // Here the rebuild happens in the callback, after this method has returned, and it is
            // skipped when the fetch fails.
            if (gids2 != null && allGroup.isEmpty()) {
                GroupManager.getInstance(context).fetchGroupList(context, new GroupManager.LoadCallback() {
                    @Override
                    public void onFinish(boolean success, String path) {
                        if (success) {
                            buildShareRangeText(context, friendsCopy, circlesCopy, book);
                        }
                    }

                    @Override
                    public void onStart() {

                    }
                });
            } else {
                buildShareRangeText(context, uids, gids2, book);
            }
        }
    }

    /**
     * Friend ids resolve through ContactManager groups and circle ids through GroupManager folder
     * groups; ids not found are skipped. Returns the joined names, or "" when none resolve, in
     * which case the notebook is not changed or saved. A skipped id keeps the counts unequal, so
     * the next checkShareRange rebuilds again.
     */
    public static String buildShareRangeText(Context context, String[] friendsCopy,
                                             String[] circlesCopy, NoteBook book) {
        // 由笔记本的分享范围，列出联系人和文件夹
        ContactManager contactManager = ContactManager.getInstance(context);
        NoteBookDao noteBookDao = NoteBookDao.getInstance(context);
        StringBuilder sb = new StringBuilder();
        if (friendsCopy != null) {
            for (String s : friendsCopy) {
                if (!TextUtils.isEmpty(s)) {
                    PersonGroup group = contactManager.findGroupById(s);
                    if (group != null) {
                        sb.append(group.getName()).append(",");
                    }
                }
            }
        }
        if (circlesCopy != null) {
            for (String s : circlesCopy) {
                if (!TextUtils.isEmpty(s)) {
                    Group group = GroupManager.getInstance(context).findFolderGroup(s);
                    if (group != null) {
                        sb.append(group.getName()).append(",");
                    }
                }
            }
        }
        String shareRange = "";
        if (sb.length() > 0) {
            // Drops the trailing comma; "Team,Class," becomes "Team,Class".
            shareRange = sb.substring(0, sb.length() - 1);
            // 更新笔记本分享范围的标签，清空原来的值
            book.setGroupInfos("");
            book.setIntroduce(shareRange);
            noteBookDao.saveOrUpdate(book);
            Log.i("NoteBookRangeUseUtil", "shareRange==" + shareRange);
        }
        return shareRange;
    }
}
