/*
 * Opens the topic reply editor at the web page's request and passes the editor's result back to
 * the page. triggerReplyInput parses group, topic and optional parent reply from the JSON. It
 * rejects inconsistent combinations and launches TopicReplyEditorActivity from the fragment. The
 * topic and parentReply fields carry state from that launch to onActivityResult, which, on
 * success, triggers the same action on the page with the topic id, the parent reply id and the
 * editor's result JSON.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.ui.TopicReplyEditorActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

/**
 * 触发帖子回复输入事件
 *
 */
@JsProtocol(protocolName = "CLIENT_TRIGGER_REPLY_INPUT")
public class TriggerReplyInputProtocol extends BaseJsProtocol {
    /**
     * Set by the latest request and read in onActivityResult. It is null when replying to the
     * topic itself.
     */
    private TopicReply parentReply;
    private Topic topic;
    private static final String actionName = "CLIENT_TRIGGER_REPLY_INPUT";
    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int replyRequestCode = 0xFFEE;

    public TriggerReplyInputProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        triggerReplyInput(json);
    }

    private void triggerReplyInput(String json) {
        // Cleared first, so a rejected or failed request leaves no stale topic for
        // onActivityResult to report.
        topic = null;
        parentReply = null;
        if (StringUtils.isEmpty(json)) {
            return;
        }

        // protocolName comes from the base class. This handler acts only when it equals this
        // protocol's own action name.
        if (actionName.equals(protocolName)) {
            try {
                JSONObject dataObject = new JSONObject(json);

                int inputType = dataObject.optInt("inputType");
                String groupId = dataObject.optString("groupId");
                // A missing groupId becomes "0", which the checks below treat as no group.
                if (StringUtils.isEmpty(groupId)) {
                    groupId = "0";
                }
                Group group = new Group();
                group.setId(groupId);

                JSONObject topicInfoObj = dataObject.optJSONObject("topicInfo");
                TopicBody topicBody = null;
                if (topicInfoObj != null)
                    topicBody = GsonProvider.getGson().fromJson(topicInfoObj.toString(), TopicBody.class);
                // A missing topicInfo yields a body with id 0, which also counts as no topic.
                if(topicBody == null){
                    topicBody = new TopicBody();
                    topicBody.setId(0L);
                }

                JSONObject parentReplyObj = dataObject.optJSONObject("replyInfo");
                if (parentReplyObj != null)
                    parentReply = GsonProvider.getGson().fromJson(parentReplyObj.toString(), TopicReply.class);
                int replyLevel = dataObject.optInt("replyLevel");
                int imageWidth = dataObject.optInt("imageWidth");
                String flagInfo = dataObject.optString("flagInfo");
                // Without flagInfo, both a group and a topic id are required. With replyLevel 0, a
                // parent must be absent or have id 0. A nonzero replyLevel needs a parent with a
                // nonzero id. For example, replyLevel 1 with replyInfo id 0 returns early, while
                // replyLevel 0 with replyInfo id 0 passes and the parent is set to null.
                if(("0".equals(group.getId()) || topicBody.getId() == 0) && StringUtils.isEmpty(flagInfo)){
                    return;
                }else if(replyLevel == 0 && parentReply != null && parentReply.getId() != 0){
                    return;
                }else if(replyLevel != 0 && (parentReply == null || parentReply.getId() == 0)){
                    return;
                }else if(parentReply != null && parentReply.getId() == 0){
                    parentReply = null;
                }

                Intent intent = new Intent(activity, TopicReplyEditorActivity.class);
                Bundle args = new Bundle();
                // Kept in the field so the result handler can report this topic's id.
                topic = convertToTopic(topicBody);
                args.putInt("inputType", inputType);
                args.putParcelable("group", group);
                args.putParcelable("topic", topic);
                args.putParcelable("parentReply", parentReply);
                args.putInt("resultImageWidth", imageWidth);
                args.putString("flagInfo", flagInfo);
                intent.putExtra("args", args);
                // Started from the fragment with replyRequestCode. Overriding the pending
                // transition with 0, 0 opens the editor without an animation.
                getFragment().startActivityForResult(intent, replyRequestCode);
                if (getFragment().getActivity() != null) {
                    getFragment().getActivity().overridePendingTransition(0, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the listed fields from the parsed body onto a new Topic and also attaches the body
     * itself.
     */
    private Topic convertToTopic(TopicBody body) {
        Topic topic = new Topic();
        topic.setTopicBody(body);
        topic.setChoice(body.getChoice());
        topic.setContent(body.getText_content());
        topic.setContent_imgs(body.getImg_data());
        topic.setCreaterId(body.getCreaterId());
        topic.setCreaterName(body.getCreaterName());
        topic.setCreate_time(body.getCreate_time());
        topic.setId(body.getId());
        topic.setIsPraise(body.getIsPraise());
        topic.setPhoto(body.getPhoto());
        topic.setPraise_count(body.getPraise_count());
        topic.setReply_count(body.getReply_count());
        topic.setTitle(body.getTitle());
        topic.setTop(body.getTop());
        topic.setCreaterFacility(body.getCreaterFacility());
        topic.setIsRepost(body.getIsRepost());
        topic.setType(body.getType());
        topic.setAttachment(body.getAttachment());
        topic.setUuid(body.getUuid());
        return topic;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with an args bundle is considered. Beyond that, resultStatus must be 1
        // and a topic must remain from the last request.
        if (requestCode == replyRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("args");
            if (bundle != null) {
                int resultStatus = bundle.getInt("resultStatus");
                String resultJson = bundle.getString("resultJson");
                if (resultStatus == 1 && topic != null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("topicId", topic.getId());
                        // replyID is included only when the reply targeted a parent reply.
                        if (parentReply != null)
                            jsonObject.put("replyID", parentReply.getId());
                        jsonObject.put("jsonResult", resultJson);
                        // Sent under the same action name the page used, carrying the editor's
                        // result JSON as a string value.
                        webClient.trigger(actionName, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
