/*
 * Static helpers that join RemindDao, RemindSync and ImageAttDao to look up reminders and open the
 * reminder screens. openDetail looks a reminder up locally by createTime and opens the local
 * detail screen with the bean, or a network detail screen with the objectId and times when no
 * local row exists; showReminder reaches it by first finding the reminder whose noteJsonString
 * contains an objectId. saveAllWithNote tags each bean with an objectId, inserts it through
 * RemindSync and then replaces its image attachments via saveAttachments. Each helper builds its
 * own DAO or sync object, so no state is kept between calls.
 */
package com.elnoren.reminder.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.reminder.activity.AddRemindActivity;
import com.elnoren.reminder.activity.RemindDetailActivity;
import com.elnoren.reminder.activity.RemindDetailByNetActivity;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.RemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒的工具类
 * 1.查询最近未读 getFirstUnread
 * 2.打开记录 openDetail
 * 3.保存收到的网络笔记信息 saveAllWithNote
 * 4.更新笔记内容 updateNote
 * 5.删除提醒 deleteRemind
 * 6.打开添加提醒 openAddRemind
 * 7.展示objectId提醒
 * 8.取消提醒
 * 9.显示普通消息
 */
public class RemindUtils {

    /**
     * 查询最近未读信息
     */
    public static RemindBean getFirstUnread(Context context) {
        // A new DAO per call; it holds no open connection between calls.
        RemindDao remindDao = new RemindDao(context);
        return remindDao.getFirstUnread();
    }

    /**
     * 打开提醒详情
     */
    public static void openDetail(Context context, Long createTime, Long happentime, String objectId) {
        RemindDao remindDao = new RemindDao(context);
        // createTime is the key that decides between the local and the network screen.
        RemindBean remindBean = remindDao.getByCreateTime(createTime);
        if (remindBean != null) {
            Intent intent = new Intent(context, RemindDetailActivity.class);
            Bundle bundle = new Bundle();
            // The whole bean travels as a Parcelable under the key "remind".
            bundle.putParcelable("remind", remindBean);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else {
            // No local row: only the objectId and the two times are passed, under the keys
            // remindeContent, happenTime and creatTime as spelled here.
            Intent intent = new Intent(context, RemindDetailByNetActivity.class);
            intent.putExtra("remindeContent", objectId);
            intent.putExtra("happenTime", happentime);
            intent.putExtra("creatTime", createTime);
            context.startActivity(intent);
        }
    }


    /**
     * 批量添加提醒
     */
    public static List<RemindBean> saveAllWithNote(Context context, List<RemindBean> remindBeans, String objectId) {
        RemindSync remindSync = new RemindSync(context);
        List<RemindBean> returnReminds = null;
        if (remindBeans != null && remindBeans.size() > 0) {
            returnReminds = new ArrayList<RemindBean>();
            for (RemindBean remindBean : remindBeans) {
                // The caller's beans are changed in place: the objectId is stored in
                // noteJsonString before the insert.
                remindBean.setNoteJsonString(objectId);
                // Whatever insertRemind returns is collected in input order.
                RemindBean serverRemind = remindSync.insertRemind(remindBean);
                returnReminds.add(serverRemind);
            }
        }
        // True only when the input list was non-empty, since one result is added per input bean.
        if (returnReminds != null && returnReminds.size() > 0) {
            for (RemindBean remindBean : remindBeans) {
                // Attachments are saved using each input bean's id and local images, and
                // saveAttachments first removes any old attachments for that id.
                saveAttachments(context, remindBean.getId(), remindBean.getLocalImgs());
            }
        }
        // A null or empty input returns null rather than an empty list.
        return returnReminds;
    }

    /**
     * 当前机器上添加objectId
     */
    public static void updateNote(Context context, Long createTime, String objectId) {
        RemindDao remindDao = new RemindDao(context);
        // Nothing happens when no local reminder has this createTime.
        RemindBean remindBean = remindDao.getByCreateTime(createTime);
        if (remindBean != null) {
            // 1.提醒添加objectId
            remindBean.setNoteJsonString(objectId);
            // 2.提醒数据添加objectId
            RemindSync remindSync = new RemindSync(context);
            // The change goes through RemindSync rather than RemindDao.update.
            remindSync.updateRemind(remindBean);
        }
    }

    /**
     * 删除一条本地提醒
     */
    public static void deleteRemind(Context context, Long createTime) {
        RemindDao remindDao = new RemindDao(context);
        // The deleted-row count is ignored; deleteByCreateTime touches only RemindTable, so
        // attachment rows stay.
        remindDao.deleteByCreateTime(createTime);
    }

    /**
     * 打开添加提醒页面
     */
    public static void openAddRemind(Activity context, String attachmentJson, int requestCode) {
        Intent intent = new Intent(context, AddRemindActivity.class);
        intent.putExtra("attachmentJson", attachmentJson);
        // The result comes back to the calling activity's onActivityResult with this requestCode.
        context.startActivityForResult(intent, requestCode);
    }


    /**
     * 保存提醒的附件信息
     *
     * @param remindid   提醒id
     * @param attachdata 附件图片列表
     */
    public static void saveAttachments(Context context, int remindid, List<AttImage> attachdata) {
        ImageAttDao imageAttDao = new ImageAttDao(context);
        // 0.如果有旧的附件，先删除
        imageAttDao.deleteByReminderId(remindid);
        if (attachdata != null && attachdata.size() > 0) {
            // 1.批量插入新的与提醒关联的图片
            for (AttImage attImage : attachdata) {
                // Each image is tagged with the reminder id before the batch insert, changing the
                // caller's objects.
                attImage.setReminderId(remindid);
            }
            imageAttDao.insertImages(attachdata);
        }

    }


    /**
     * 展示提醒
     */
    public static void showReminder(Context context, String objectId) {
        // The reminder set on the object (its noteJsonString holds the objectId) opens in its detail screen;
        // an object without one on this device shows nothing.
        RemindBean remindBean = new RemindDao(context).searchByNoteJson(objectId);
        if (remindBean != null) {
            // The found bean's own createTime is passed, so openDetail's local lookup by
            // createTime matches that reminder's row.
            openDetail(context, remindBean.getCreatTime(), remindBean.getHappenTime(), objectId);
        }
    }

    /**
     * 取消提醒
     */
    public static void cancelReminder(Context context) {
        // TODO: 待完善
    }

    /**
     * 展示一般信息
     */
    public static void showMessage(Context context, String title) {
        // TODO: 待完善
    }

}
