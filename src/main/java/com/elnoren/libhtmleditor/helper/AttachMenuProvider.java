/*
 * Turns an array of integer attachment keys into the ordered list of AttachItem entries, each
 * pairing a string resource with an icon resource, that an attachment menu shows. The int
 * constants are the keys. buildItems walks the caller's array in order and maps each recognised
 * key to one item, while a null or empty array yields a fixed default menu instead. One shared
 * instance is handed out by getInstance and it keeps no state between calls, so the result depends
 * only on the array passed in.
 */
package com.elnoren.libhtmleditor.helper;

import com.elnoren.libhtmleditor.R;
import com.elnoren.mobile.chat.AttachItem;

import java.util.ArrayList;
import java.util.List;

public class AttachMenuProvider {

    /**
     * Menu keys run from 0 to 46 with no gaps. Callers pass any mix of them to buildItems, which
     * matches each name by value, so changing a number here changes which item that value selects.
     */
    public static int PICTURE = 0;
    public static int TAKE_PICTURE = 1;
    /**
     * 红包
     */
    public static int RED_PACKET = 2;
    public static int NOTE = 3;

    public static int MY = 4;

    public static int DISCUSS_MISSION = 5;
    public static int VOTE = 6;
    public static int VOTE_QUESTION = 7;
    public static int QA = 8;
    public static int LIVE = 9;
    public static int SIGN_IN = 10;
    public static int PREEMPTIVE_ANSWER = 11;
    public static int SEL_PERSON = 12;
    public static int ATTACH_TYPE_13 = 13;
    public static int ATTACH_TYPE_14 = 14;
    public static int GRADE = 15;
    public static int GROUP_LIST = 16;
    public static int CHAT_GROUP = 17;
    public static int YUN_PAN = 18;
    public static int ATTACH_TYPE_19 = 19;
    public static int ATTACH_TYPE_20 = 20;
    public static int ATTACH_TYPE_21 = 21;
    public static int VOICE = 22;
    public static int ATTACH_TYPE_23 = 23;
    public static int ATTACH_TYPE_24 = 24;
    public static int EXAMINATION = 25;
    public static int VIDEO = 26;
    public static int ATTACH_TYPE_27 = 27;
    public static int ATTACH_TYPE_28 = 28;
    public static int ATTACH_TYPE_29 = 29;
    public static int ATTACH_TYPE_30 = 30;
    public static int ATTACH_TYPE_31 = 31;
    public static int ATTACH_TYPE_32 = 32;
    public static int FILE = 33;
    public static int MISSIONS = 34;
    public static int ATTACH_TYPE_35 = 35;
    public static int ATTACH_TYPE_36 = 36;
    public static int LINKER = 37;
    public static int ATTACH_TYPE_38 = 38;
    public static int LOCATION = 39;
    public static int ATTACH_TYPE_40 = 40;
    public static int ATTACH_TYPE_41 = 41;
    public static int MICROCOURSE = 42;
    public static int ATTACH_TYPE_43= 43;
    public static int CLASS_TASK_TIMER = 44;
    public static int STUDENT_FEEDBACK = 45;
    public static int VOICE_INPUT = 46;
    /**
     * Created on the first getInstance call and returned by every later call; the private
     * constructor keeps other classes from making more.
     */
    private static AttachMenuProvider instance;

    private AttachMenuProvider() {
    }

    public static AttachMenuProvider getInstance() {
        if (instance == null) {
            instance = new AttachMenuProvider();
        }
        return instance;
    }

    /**
     * Builds a new list on every call. For input {VIDEO, PICTURE, VIDEO}, that is 26, 0, 26, the
     * result is video, picture, video: order follows the array and duplicates are kept.
     */
    public List<AttachItem> buildItems(int[] attachMenus) {

        List<AttachItem> items = new ArrayList<>();
        // A null or zero-length array gets the default menu of 17 items, starting with picture and
        // take picture and ending with microcourse.
        if (null == attachMenus || attachMenus.length <= 0) {
            // The default order is not the key order: voice (22) and video (26) come right after
            // the two picture items, and red packet (2) only ninth.
            items.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
            items.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
            items.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
            items.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));
            items.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
            items.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
            items.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
            items.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));
            items.add(new AttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
            items.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
            items.add(new AttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
            items.add(new AttachItem(R.string.attach_grouplist, R.drawable.item_mission_group));
            items.add(new AttachItem(R.string.attach_live, R.drawable.item_chat_live));
            items.add(new AttachItem(R.string.attach_location, R.drawable.item_chat_location));
            items.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
            items.add(new AttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
            items.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
        } else {
            // Each key is tested against the constants in turn, and at most one item is added per
            // key. A value that reaches no add call, such as 13 or an out-of-range 99, contributes
            // nothing, so the list can be shorter than the array.
            for (int i = 0; i < attachMenus.length; i++) {
                int key = attachMenus[i];
                if (key == PICTURE) {
                    items.add(new AttachItem(R.string.attach_picture, R.drawable.image_icon));
                } else if (key == TAKE_PICTURE) {
                    items.add(new AttachItem(R.string.attach_take_pic, R.drawable.photograph_icon));
                } else if (key == RED_PACKET) {
                    items.add(new AttachItem(R.string.attach_red_packet, R.drawable.item_chat_red_packet));
                } else if (key == NOTE) {
                    items.add(new AttachItem(R.string.attach_note, R.drawable.item_chat_note));
                } else if (key == MY) {
                    items.add(new AttachItem(R.string.attach_my, R.drawable.item_chat_my));
                } else if (key == DISCUSS_MISSION) {
                    // Discuss mission, vote, vote question, sign in, preemptive answer, select
                    // person, examination, missions, class task timer, student feedback and voice
                    // input are absent from the default menu, so they appear only when their key
                    // is passed explicitly.
                    items.add(new AttachItem(R.string.attach_discuss_mission, R.drawable.item_chat_topic));
                } else if (key == VOTE) {
                    items.add(new AttachItem(R.string.attach_vote, R.drawable.item_chat_vote));
                } else if (key == VOTE_QUESTION) {
                    // Vote question reuses the QA icon, so these two items differ only in their
                    // label.
                    items.add(new AttachItem(R.string.attach_vote_question, R.drawable.item_chat_qa));
                } else if (key == QA) {
                    items.add(new AttachItem(R.string.attach_qa, R.drawable.item_chat_qa));
                } else if (key == LIVE) {
                    items.add(new AttachItem(R.string.attach_live, R.drawable.item_chat_live));
                } else if (key == SIGN_IN) {
                    items.add(new AttachItem(R.string.attach_sign_in, R.drawable.item_chat_sign_in));
                } else if (key == PREEMPTIVE_ANSWER) {
                    items.add(new AttachItem(R.string.attach_preemptive_answer, R.drawable.item_chat_preemptive_answer));
                } else if (key == SEL_PERSON) {
                    items.add(new AttachItem(R.string.attach_sel_person, R.drawable.item_chat_sel_person));
                } else if (key == ATTACH_TYPE_13) {
                } else if (key == ATTACH_TYPE_14) {
                } else if (key == GRADE) {
                    items.add(new AttachItem(R.string.attach_grade, R.drawable.item_chat_grade));
                } else if (key == GROUP_LIST) {
                    items.add(new AttachItem(R.string.attach_grouplist, R.drawable.item_mission_group));
                } else if (key == CHAT_GROUP) {
                    items.add(new AttachItem(R.string.attach_chat_group, R.drawable.item_chat_chat_group));
                } else if (key == YUN_PAN) {
                    items.add(new AttachItem(R.string.attach_yun_pan, R.drawable.item_att_cloud_file));
                } else if (key == ATTACH_TYPE_19) {
                } else if (key == ATTACH_TYPE_20) {
                } else if (key == ATTACH_TYPE_21) {
                } else if (key == VOICE) {
                    items.add(new AttachItem(R.string.attach_voice, R.drawable.item_voice));
                } else if (key == ATTACH_TYPE_23) {
                } else if (key == ATTACH_TYPE_24) {
                } else if (key == EXAMINATION) {
                    items.add(new AttachItem(R.string.attach_examination, R.drawable.item_chat_test_mission));
                } else if (key == VIDEO) {
                    items.add(new AttachItem(R.string.attach_video, R.drawable.item_chat_video));
                } else if (key == ATTACH_TYPE_27) {
                } else if (key == ATTACH_TYPE_28) {
                } else if (key == ATTACH_TYPE_29) {
                } else if (key == ATTACH_TYPE_30) {
                } else if (key == ATTACH_TYPE_31) {
                } else if (key == ATTACH_TYPE_32) {
                } else if (key == FILE) {
                    items.add(new AttachItem(R.string.attach_file, R.drawable.item_att_file));
                } else if (key == MISSIONS) {
                    items.add(new AttachItem(R.string.attach_missions, R.drawable.item_mission_activies));
                } else if (key == ATTACH_TYPE_35) {
                } else if (key == ATTACH_TYPE_36) {
                } else if (key == LINKER) {
                    items.add(new AttachItem(R.string.attach_linker, R.drawable.item_chat_linkers));
                } else if (key == ATTACH_TYPE_38) {
                } else if (key == LOCATION) {
                    items.add(new AttachItem(R.string.attach_location, R.drawable.item_chat_location));
                } else if (key == ATTACH_TYPE_40) {
                } else if (key == ATTACH_TYPE_41) {
                } else if (key == MICROCOURSE) {
                    items.add(new AttachItem(R.string.attach_microcourse, R.drawable.item_chat_weike));
                } else if (key == ATTACH_TYPE_43) {
                } else if (key == CLASS_TASK_TIMER) {
                    items.add(new AttachItem(R.string.att_class_task_timer, R.drawable.ic_att_task_timer));
                } else if (key == STUDENT_FEEDBACK) {
                    items.add(new AttachItem(R.string.attach_student_feed_back, R.drawable.item_student_feed_back));
                }else if (key == VOICE_INPUT) {
                    // VOICE_INPUT (46) is the highest key handled; any larger value falls through
                    // every branch.
                    items.add(new AttachItem(R.string.attach_voice_input, R.drawable.icon_voice_input));
                }
            }
        }

        // The default branch always adds items, so null or empty input never gives an empty list.
        // A non-empty array of keys that all add nothing does give one.
        return items;
    }
}
