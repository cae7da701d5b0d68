package com.elnoren.mobile.forward;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupBranchManager;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.wxapi.WXShareBean;
import com.elnoren.study.account.AccountManager;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Where to forward or share something ("sourceData", "forwardMode", "attachments"): the forward header lists the
 * options that fit the source; sending to a chat goes through the group-chat picker in forward mode, sending to a
 * group through the group selector and the group post's editor, copying puts the item's link on the clipboard. The picker's answer is handed back to the caller.
 * Sharing sends the item's link to outside apps through the share SDK (ShareHelper), the general option through the
 * system's share sheet; sharing to friends recommends it to colleagues (ForwardSender), saving publishes it as a note
 * (NotePublisher); "more" lists every option. WeChat and WeChat Moments go through the share SDK (ShareHelper); adding
 * to the library collects the item as a resource into a folder picked in the chooser (ResourceCollector2), recommending
 * the resource posts it as resource info (ForwardSender). The teacher-course, local-save and subject options name no
 * destination and answer unavailable.
 *
 * FORWARD_TYPE_n name the destination types the group forwarder sends to the server (type n); OPTION_* are the
 * header's options, as their tiles read them (ICONS names each one's icon).
 */
public class ForwardActivity extends SwipeBackActivity implements ForwardHeader.ForwardListener {
    public static final String FORWARD_TYPE_1 = "1";
    public static final String FORWARD_TYPE_2 = "2";
    public static final String FORWARD_TYPE_3 = "3";
    public static final String FORWARD_TYPE_4 = "4";
    public static final String FORWARD_TYPE_5 = "5";
    public static final String FORWARD_TYPE_6 = "6";
    public static final String FORWARD_TYPE_7 = "7";
    public static final String FORWARD_TYPE_8 = "8";
    public static final String FORWARD_TYPE_9 = "9";
    public static final String FORWARD_TYPE_10 = "10";
    public static final String FORWARD_TYPE_11 = "11";
    public static final String FORWARD_TYPE_12 = "12";
    public static final String FORWARD_TYPE_13 = "13";
    public static final String FORWARD_TYPE_14 = "14";
    public static final String FORWARD_TYPE_15 = "15";
    public static final String FORWARD_TYPE_16 = "16";

    public static final String OPTION_FORWARD_SINGLE = "Forward item";
    public static final String OPTION_SEND_TO_CHAT = "Send to chat";
    public static final String OPTION_SEND_TO_GROUP = "Send to group";
    public static final String OPTION_SHARE = "Share";
    public static final String OPTION_GENERAL = "Other apps";
    public static final String OPTION_SHARE_TO_FRIENDS = "Recommend";
    public static final String OPTION_SAVE = "Save as note";
    public static final String OPTION_WECHAT = "WeChat";
    public static final String OPTION_WECHAT_FRIENDS = "WeChat Moments";
    public static final String OPTION_RESOURCE = "Add to library";
    public static final String OPTION_FORWARD_RESOURCE = "Recommend resource";
    public static final String OPTION_WECHAT_OTHER = "WeChat chat";
    public static final String OPTION_TEACHER_COURSE = "To my course";
    public static final String OPTION_COPY = "Copy link";
    public static final String OPTION_SAVE_LOCAL = "Save locally";
    public static final String OPTION_FORWARD = "Forward";
    public static final String OPTION_SUBJECT = "Subject";

    private static final String[] OPTIONS = {
            OPTION_FORWARD_SINGLE,
            OPTION_SEND_TO_CHAT,
            OPTION_SEND_TO_GROUP,
            OPTION_SHARE,
            OPTION_GENERAL,
            OPTION_SHARE_TO_FRIENDS,
            OPTION_SAVE,
            OPTION_WECHAT,
            OPTION_WECHAT_FRIENDS,
            OPTION_RESOURCE,
            OPTION_FORWARD_RESOURCE,
            OPTION_WECHAT_OTHER,
            OPTION_TEACHER_COURSE,
            OPTION_COPY,
            OPTION_SAVE_LOCAL,
            OPTION_FORWARD,
            OPTION_SUBJECT
    };

    /** Each option's icon, by drawable name, in the order of OPTIONS. */
    private static final String[] ICONS = {"forward_single", "send_to_chat", "send_to_group", "share", "general",
            "share_to_friends", "save", "wechat", "wechat_friends", "resource", "forward_resource", "wechat_other",
            "teacher_course", "copy", "save_local", "forward", "subject"};

    private static final int REQUEST_SEND_TO_CHAT = 1;
    private static final int REQUEST_SEND_TO_GROUP = 2;

    private ArrayList<Attachment> attachments;
    private ForwardParams params;
    private ForwardHeader header;
    private List<ForwardOption> options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SourceData sourceData = intent.getParcelableExtra("sourceData");
        attachments = intent.getParcelableArrayListExtra("attachments");
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        if (attachments.isEmpty() && sourceData != null && sourceData.getChatAttachment() != null) {
            attachments.add(sourceData.getChatAttachment());
        }
        params = new ForwardParams();
        params.setForwardMode(intent.getIntExtra("forwardMode", 0));
        params.setSourceData(sourceData);
        if (sourceData != null) {
            params.setSourceType(sourceData.getSourceType());
        }
        params.setAttachmentList(attachments);

        options = new ArrayList<>();
        for (int i = 0; i < OPTIONS.length; i++) {
            ForwardOption option = new ForwardOption();
            option.setOption(OPTIONS[i]);
            // Icons by name, as the header names its "more" option's (ic_forward_more).
            option.setIcon("ic_forward_" + ICONS[i]);
            option.setDisabledIcon("ic_forward_" + ICONS[i]);
            options.add(option);
        }
        header = new ForwardHeader(this);
        header.setOnForwardListener(this);
        header.updateAvailability(options, params);
        header.setOptions(options, params);
        setContentView(header);
    }

    @Override
    public void onOptionChosen(String option) {
        if (OPTION_SEND_TO_CHAT.equals(option) || OPTION_FORWARD_SINGLE.equals(option) || OPTION_FORWARD.equals(option)) {
            sendToChat();
        } else if (OPTION_COPY.equals(option)) {
            copyLink();
        } else if (OPTION_SEND_TO_GROUP.equals(option)) {
            sendToGroup();
        } else if (OPTION_SHARE.equals(option)) {
            shareToOutside();
        } else if (OPTION_GENERAL.equals(option)) {
            shareBySystem();
        } else if (OPTION_SHARE_TO_FRIENDS.equals(option)) {
            shareToFriends();
        } else if (OPTION_SAVE.equals(option)) {
            saveAsNote();
        } else if (OPTION_WECHAT.equals(option) || OPTION_WECHAT_OTHER.equals(option)) {
            shareToWeChat(false);
        } else if (OPTION_WECHAT_FRIENDS.equals(option)) {
            shareToWeChat(true);
        } else if (OPTION_RESOURCE.equals(option)) {
            collectResource();
        } else if (OPTION_FORWARD_RESOURCE.equals(option)) {
            recommendResources();
        } else {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendToChat() {
        Intent intent = new Intent(this, MyChatGroupsActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_FORWARD);
        intent.putParcelableArrayListExtra("attachmentList", attachments);
        if (params.getForwardMode() == 2) { // picture mode: the picker sends the pictures
            intent.putParcelableArrayListExtra("pictureList", new ArrayList<>(params.getSourceData().getPictureInfoList()));
        }
        startActivityForResult(intent, REQUEST_SEND_TO_CHAT);
    }

    /** The groups picked in the group selector, then the post's editor, which posts into them (GroupForwarder). */
    private void sendToGroup() {
        GroupBranchManager.getInstance().setListener(new GroupBranchManager.GroupSelectListener() {
            @Override
            public void onGroupsSelected(List<Group> groups) {
                if (groups == null || groups.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(ForwardActivity.this, ForwardToGroupEditorActivity.class);
                intent.putExtra("forwardParams", params);
                intent.putParcelableArrayListExtra("selectedGroups", new ArrayList<>(groups));
                startActivityForResult(intent, REQUEST_SEND_TO_GROUP);
            }
        });
        GroupBranchManager.selectGroups(this);
    }

    /** The item's link to outside apps through the share SDK, as the header's share bean gives it. */
    private void shareToOutside() {
        UMWeb web = linkToShare(false);
        if (web != null) {
            new ShareHelper(this).shareWebToQQ(this, web, null);
        }
    }

    /** The link of the header's share bean (in the chat or Moments form) as the share SDK's web item; null, said in a toast, when it has none. */
    private UMWeb linkToShare(boolean circle) {
        WXShareBean bean = header.toShareBean(params, circle);
        if (bean == null || TextUtils.isEmpty(bean.getWithTargetUrl())) {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
            return null;
        }
        UMWeb web = new UMWeb(bean.getWithTargetUrl());
        web.setTitle(bean.getTitleText());
        web.setDescription(bean.getWithText());
        return web;
    }

    /**
     * To WeChat (a chat, or the Moments circle) through the share SDK: in picture mode the first picture's local file,
     * as the WeChat rules take it; otherwise the link of the header's share bean in the chat or Moments form.
     */
    private void shareToWeChat(boolean circle) {
        ShareHelper helper = new ShareHelper(this);
        if (params.getForwardMode() == 2) {
            UMImage image = new UMImage(this, params.getSourceData().getPictureInfoList().get(0).getLocalPath());
            if (circle) {
                helper.shareImageToWeChatCircle(this, image, null);
            } else {
                helper.shareImageToWeChat(this, image, null);
            }
            return;
        }
        UMWeb web = linkToShare(circle);
        if (web == null) {
            return;
        }
        if (circle) {
            helper.shareWebToWeChatCircle(this, web, null);
        } else {
            helper.shareWebToWeChat(this, web, null);
        }
    }

    /** The item as a resource (ForwardHelper.createResource) collected into a folder of the user's library picked in the chooser. */
    private void collectResource() {
        final Resource resource = ForwardHelper.getInstance().createResource(params.getSourceData(), params);
        if (resource == null) {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        ResourceFolderChooser.start(this, folder -> ResourceCollector2.collectResource(this, folder, resource,
                new ResourceCollector2.ActionCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResult(com.gartetor.loader.Result result) {
                        if (!TextUtils.isEmpty(result.getMessage())) { // a collect answered with no words says none
                            Toast.makeText(ForwardActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }));
    }

    /** The items as resources (ForwardHelper.createResources), recommended as the resource info ForwardSender posts. */
    private void recommendResources() {
        JSONArray resinfo = new JSONArray();
        try {
            for (Resource resource : ForwardHelper.getInstance().createResources(params.getSourceData(), params)) {
                if (resource != null) {
                    resinfo.put(new JSONObject().put("cataid", resource.getCataid()).put("key", resource.getKey())
                            .put("content", resource.getContent()));
                }
            }
        } catch (JSONException e) {
            resinfo = new JSONArray();
        }
        if (resinfo.length() == 0) {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        ForwardSender sender = new ForwardSender();
        sender.setCallback(result -> Toast.makeText(ForwardActivity.this, result.getStatus() == 1
                ? getString(R.string.forward_resource_recommended) : result.getMessage(), Toast.LENGTH_SHORT).show());
        sender.sendResInfo(this, resinfo.toString());
    }

    /** The item's link to any app that takes text, through the system's share sheet. */
    private void shareBySystem() {
        String url = attachments.isEmpty() ? null : ForwardHelper2.getShareUrl(attachments.get(0));
        if (url == null) {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(send, null));
    }

    /** Recommends the item to colleagues: the forward form ForwardHelper builds, posted by ForwardSender. */
    private void shareToFriends() {
        MultipartEntity entity = ForwardHelper.getInstance().createMultipartEntity(
                AccountManager.getInstance().getAccount(), params.getSourceData(), params);
        if (entity == null) {
            Toast.makeText(this, R.string.forward_option_unavailable, Toast.LENGTH_SHORT).show();
            return;
        }
        ForwardSender sender = new ForwardSender();
        sender.setCallback(new ForwardSender.ForwardCallback() {
            @Override
            public void onResult(com.gartetor.loader.Result result) {
                Toast.makeText(ForwardActivity.this, result.getStatus() == 1 ? getString(R.string.forward_shared_to_friends)
                        : result.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        sender.sendEntity(this, entity);
    }

    /** Publishes the item as a note of the user's (notebook destination, type 2, no notebook chosen). */
    private void saveAsNote() {
        WXShareBean bean = header.toShareBean(params, false);
        FormParams4Notebook note = new FormParams4Notebook();
        note.setTitle(bean != null ? bean.getTitleText() : null);
        note.setContent(bean != null ? bean.getWithTargetUrl() : null);
        SourceInfo source = new SourceInfo();
        source.setType(2);
        source.setSource_type(params.getSourceType());
        source.setAttachment(attachments);
        note.setSourceInfo(source);
        DestinationInfo4NoteBook destination = new DestinationInfo4NoteBook();
        destination.setType(2);
        destination.setSource_type(params.getSourceType());
        destination.setSource_circles("[]");
        note.setDestinationInfo(destination);
        new NotePublisher(this).publish(note);
    }

    private void copyLink() {
        if (attachments.isEmpty()) {
            return;
        }
        String url = ForwardHelper2.getShareUrl(attachments.get(0));
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null && url != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
            Toast.makeText(this, R.string.forward_link_copied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_SEND_TO_CHAT || requestCode == REQUEST_SEND_TO_GROUP) && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // Each option reports its key through onOptionChosen before its numbered action, so the work is done there.

    /** Every option in a list; a tap on an available one acts as its item in the header does. */
    @Override
    public void onMoreClicked() {
        new AlertDialog.Builder(this).setAdapter(new ForwardOptionAdapter(this, options), (dialog, which) ->
                header.onOptionClick(options.get(which))).show();
    }

    @Override
    public void onPrimaryAction() {
    }

    @Override
    public void onSecondaryAction() {
    }

    @Override
    public void onThirdAction() {
    }

    @Override
    public void onFourthAction() {
    }

    @Override
    public void onFifthAction() {
    }

    @Override
    public void onSixthAction() {
    }

    @Override
    public void onSeventhAction() {
    }

    @Override
    public void onEighthAction() {
    }

    @Override
    public void onNinthAction() {
    }

    @Override
    public void onTenthAction() {
    }

    @Override
    public void onEleventhAction() {
    }

    @Override
    public void onTwelfthAction() {
    }

    @Override
    public void onThirteenthAction() {
    }

    @Override
    public void onFourteenthAction() {
    }

    @Override
    public void onFifteenthAction() {
    }

    @Override
    public void onSixteenthAction() {
    }

    @Override
    public void onSeventeenthAction() {
    }

    @Override
    public void onEighteenthAction() {
    }

    @Override
    public void onNineteenthAction() {
    }
}
