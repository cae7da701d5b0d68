/*
 * Forwards content to chat contacts and turns app items into chat attachments. forwardContact asks
 * for confirmation and then opens the create-chat screen, or, when the arguments carry pictures or
 * attachments, first opens a share preview for a result. In that case the activity, fragment,
 * bundle, contact, pictures and request code are held in fields until onActivityResult receives
 * the preview's reply. Both routes end in sendForwardToPersons, which packs the contact and
 * message bodies into the bundle. The from methods hand each conversion to ForwardHelper2.
 */
package com.elnoren.mobile.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentOpener;
import com.elnoren.mobile.callback.AttachmentsProvider;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.manager.ForwardTask;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.group.widget.UserForwordInfo;
import com.elnoren.mobile.hooks.callbacks.AttachmentFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.widget.ViewAttachmentNewVoice;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.ImageItem;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

public class ForwardBridge implements AttachmentFactory {
    /**
     * The share preview is launched with this code and onActivityResult acts only on results
     * carrying it; the caller's own requestCode is kept for the later create-chat launch.
     */
    private static final int SHARE_REQUEST_CODE = 0x0000FF01;
    // 暂存
    private ArrayList<ForwardPictureInfo> pictures;
    private Activity activity;
    private Fragment fragment;
    private Bundle bundle;
    private ContactPersonInfo person;

    private int requestCode;

    @Override
    public void forwardContact(Activity activity, Fragment fragment, ContactPersonInfo person, Bundle args, int requestCode) {
        // A fragment's host activity takes precedence; if the fragment is detached, nothing
        // happens.
        Activity self = fragment != null ? fragment.getActivity() : activity;
        if (self == null) {
            return;
        }
        if (args == null) {
            return;
        }
        List<Attachment> attachments = args.getParcelableArrayList("attachmentList");
        String name = person.getName();
        ArrayList<ForwardPictureInfo> pictureList = args.getParcelableArrayList("pictureList");
        // Pictures win over attachments: with any pictures, the preview shows them plus the first
        // attachment if there is one, and the method returns before the attachment branch.
        if (pictureList != null && pictureList.size() > 0) {
            this.activity = self;
            this.fragment = fragment;
            this.bundle = args;
            this.person = person;
            this.pictures = pictureList;
            this.requestCode = requestCode;

            // The title is the localized send-to label followed by the contact name.
            Intent intent = new Intent(self, ShareToChatActivity.class);
            intent.putExtra("title", self.getString(R.string.comment_send_to) + name);
            if (attachments != null && attachments.size() > 0) {
                intent.putExtra("attachment", (Parcelable) attachments.get(0));
            }
            intent.putParcelableArrayListExtra("pictureList", pictureList);
            if (fragment != null) {
                fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
            } else {
                self.startActivityForResult(intent, SHARE_REQUEST_CODE);
            }
            return;
        }
        // Without pictures but with attachments, only the first attachment goes to the preview,
        // and the saved pictures field holds the null or empty picture list.
        if (attachments != null && !attachments.isEmpty()) {
            this.activity = self;
            this.fragment = fragment;
            this.bundle = args;
            this.person = person;
            this.pictures = pictureList;
            this.requestCode = requestCode;

            Intent intent = new Intent(self, ShareToChatActivity.class);
            intent.putExtra("title", AppContextHolder.getString(R.string.comment_send_to) + name);
            intent.putExtra("attachment", (Parcelable) attachments.get(0));
            if (fragment != null) {
                fragment.startActivityForResult(intent, SHARE_REQUEST_CODE);
            } else {
                self.startActivityForResult(intent, SHARE_REQUEST_CODE);
            }
        } else {
            // With neither pictures nor attachments, a confirmation dialog names the contact, and
            // its positive button forwards directly, skipping the preview and leaving the saved
            // fields untouched.
            final ConfirmDialog dialog = new ConfirmDialog(self);
            dialog.setMessage("确定转发给：\n\n" + name);
            dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                    ArrayList<ContactPersonInfo> contacts = new ArrayList<>();
                    contacts.add(person);
                    // No text or images exist on this path and pictureList is null or empty, so
                    // only the contact is added to whatever args already holds.
                    sendForwardToPersons(self, fragment, args, contacts, null, pictureList, null, requestCode);
                }
            });
            dialog.show();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful preview result with data proceeds; its content text and selected
        // images are combined with the fields saved by forwardContact.
        if (SHARE_REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            String text = data.getStringExtra("content");
            ArrayList<ImageItem> segments = data.getParcelableArrayListExtra("selectedBmp");
            ArrayList<ContactPersonInfo> contacts = new ArrayList<>();
            contacts.add(person);
            sendForwardToPersons(this.activity, fragment, bundle, contacts, text, pictures, segments, this.requestCode);
        }
        // The method returns false whether or not it handled the result.
        return false;
    }

    @Override
    public void shareUserProfile(Context context, UserProfile profile) {
        UserForwordInfo userForwordInfo = UserForwordInfo.castUserInfo(profile);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(20);
        sourceData.setUserForwordInfo(userForwordInfo);
        ForwardHelper2.forwardSource(context, sourceData);
    }

    @Override
    public void forwardConversation(final Activity activity, final ConversationInfo conversation) {
        if (activity == null) {
            return;
        }
        // The attachments come from the activity's own launch intent, not from a parameter; with
        // none, nothing is forwarded and the activity stays open.
        Intent intent = activity.getIntent();
        List<Attachment> attachments = intent.getParcelableArrayListExtra("attachmentList");
        if (attachments == null || attachments.isEmpty()) {
            return;
        }
        ForwardTask forwardTask = new ForwardTask(activity);
        forwardTask.setTarget(conversation);
        forwardTask.execute(attachments, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // Result 1 records the conversation in forward history and shows success, 2 shows
                // failure, 6 shows the class-muted message, and any other value shows nothing; in
                // every case the activity then finishes with RESULT_OK.
                if (result.equals(1)) {
                    // 添加到转发记录
                    new ForwardHistoryManager().addConversation(activity, conversation);
                    ToastUtils2.show(activity, "转发成功");
                } else if (result.equals(2)) {
                    ToastUtils2.show(activity, "转发失败");
                } else if (result.equals(6)) {
                    ToastUtils2.show(activity, "该班级已禁言");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    @Override
    public void openAttachment(Context context, Attachment attachment) {
        // When opened from an activity whose intent carries a classId, a chat-course attachment
        // has that id written into its course info before opening, so the attachment object is
        // changed in place.
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId) && attachment.getAttachmentType() == Attachment.TYPE_CHAT_COURSE) {
                    AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                    if (att_chat_course != null && att_chat_course.getCourseInfo() != null) {
                        att_chat_course.getCourseInfo().setClassid(classId);
                    }
                }
            }
        }
        AttachmentOpener.openAttachment(context, attachment);
    }

    @Override
    public void setAttachmentsProvider(final AttachmentsProvider provider) {
        // A null provider clears the voice playlist source; otherwise the playlist is read from
        // the provider on every getPlaylist call rather than captured once.
        if (provider == null) {
            AttachmentOpener.setVoiceListener(null);
        } else {
            AttachmentOpener.setVoiceListener(new ViewAttachmentNewVoice.PlaylistProvider() {
                @Override
                public List<Attachment> getPlaylist() {
                    return provider.getAttachments();
                }
            });
        }
    }

    /**
     * 从资源转换为附件
     *
     * @param item    资源
     * @param account 当前用户
     * @return 附件
     */
    @Override
    public Attachment fromResource(Resource item, Account account) {
        return ForwardHelper2.toAttachment(item, account);
    }

    /**
     * 从云盘文件转换为附件
     *
     * @param item 云盘文件
     * @return 附件 {@link Attachment}
     */
    @Override
    public Attachment fromCloudFile(CloudDiskFile1 item) {
        return ForwardHelper2.toAttachment(item);
    }

    /**
     * 从笔记转换为附件
     *
     * @param context 上下文 {@link Context}
     * @param note    笔记
     * @param account 账号
     * @return 附件
     */
    @Override
    public Attachment fromNote(Context context, Note note, Account account) {
        return ForwardHelper2.toAttachment(context, note, account);
    }

    /**
     * 从笔记转换为附件
     *
     * @param context     上下文 {@link Context}
     * @param noteInfo    笔记信息
     * @return 附件
     */
    @Override
    public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
        return ForwardHelper2.toAttachment(context, noteInfo);
    }

    /**
     * 从笔记本转换为附件
     *
     * @param noteBook 笔记本
     * @return 附件
     */
    @Override
    public Attachment fromNoteBook(NoteBook noteBook) {
        return ForwardHelper2.toAttachment(noteBook);
    }

    /**
     * 从会话转换为附件
     *
     * @param conversation 会话
     * @return 附件
     */
    @Override
    public Attachment fromConversation(ConversationInfo conversation) {
        return ForwardHelper2.toAttachment(conversation);
    }

    /**
     * 从小组转换为附件
     *
     * @param item 小组
     * @return 附件
     */
    @Override
    public Attachment fromGroup(Group item) {
        return ForwardHelper2.toAttachment(item);
    }

    /**
     * Builds the create-chat request: the persons go into a SelPersonInfo, message bodies are
     * added in the order text, chosen images, saved pictures, and the args bundle is modified in
     * place and then copied into the intent.
     */
    private void sendForwardToPersons(Activity activity,
                                      Fragment fragment,
                                      Bundle args,
                                      ArrayList<ContactPersonInfo> persons,
                                      String text,
                                      List<ForwardPictureInfo> pictureInfoList,
                                      List<ImageItem> imageList,
                                      int requestCode) {
        // An empty contact list shows a prompt to choose contacts and launches nothing.
        if (persons.isEmpty()) {
            ToastUtils2.show(activity, "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        if (args == null) {
            args = new Bundle();
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_person.addAll(persons);
        args.putParcelable("selPersonInfo", selPersonInfo);
        ArrayList<ChatMessageBody> bodies = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            bodies.add(ForwardHelper2.textBody(text));
        }
        if (imageList != null && !imageList.isEmpty()) {
            for (ImageItem image : imageList) {
                ChatMessageBody body = ForwardHelper2.imageBody(image);
                // Bodies the helper cannot build come back null and are skipped, so text plus two
                // images with one failing yields two bodies.
                if (body != null) {
                    bodies.add(body);
                }
            }
        }
        if (pictureInfoList != null && pictureInfoList.size() > 0) {
            for (ForwardPictureInfo pictureInfo : pictureInfoList) {
                ChatMessageBody body = ForwardHelper2.pictureBody(pictureInfo.getLocalPath());
                if (body != null) {
                    bodies.add(body);
                }
            }
        }
        // The body list key is written only when there is at least one body, so a plain contact
        // forward leaves any existing value in args unchanged.
        if (!bodies.isEmpty()) {
            args.putParcelableArrayList("chatMessageBodyList", bodies);
        }
        intent.putExtras(args);
        // The fragment receives the result when one was given, and the caller's original request
        // code is used.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
