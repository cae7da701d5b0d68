/*
 * Turns a forward into a group post. onCreate takes the forwarded item and the groups from the
 * intent, preloads forwarded pictures in picture mode, and wires the editor's send to onSend and
 * the GroupForwarder's progress to publishListener. The right button runs handleClick, which sends
 * unless a voice recording is pending. onSend gathers the editor's title, text and images, with a
 * source and a destination naming the groups, and hands them to the forwarder. A success sets
 * RESULT_OK and closes, which ForwardActivity passes back to its own caller.
 */
package com.elnoren.mobile.forward;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.Group;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Posts what is forwarded ("forwardParams") with the user's title, text and pictures into the chosen groups
 * ("selectedGroups") through GroupForwarder; a post that goes through answers RESULT_OK.
 */
public class ForwardToGroupEditorActivity extends ForwardEditorActivity
        implements ForwardEditorActivity.SendListener {

    private ForwardParams forwardParams;
    private ArrayList<Group> selectedGroups;
    private GroupForwarder forwarder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so both fields are already set while the base editor sets
        // itself up. A missing group list becomes empty, so the check below needs no null case.
        forwardParams = getIntent().getParcelableExtra("forwardParams");
        selectedGroups = getIntent().getParcelableArrayListExtra("selectedGroups");
        if (selectedGroups == null) {
            selectedGroups = new ArrayList<>();
        }
        super.onCreate(savedInstanceState);
        // Nothing to post, or nowhere to post it: the activity closes and returns before the send
        // listener and the forwarder are set.
        if (forwardParams == null || selectedGroups.isEmpty()) {
            finish();
            return;
        }
        // Each forwarded picture becomes an ImageItem carrying only its local path, in list order.
        // This branch dereferences the source data's picture list, so picture mode needs one.
        if (forwardParams.getForwardMode() == 2) { // picture mode: the pictures go into the post
            List<ImageItem> pictures = new ArrayList<>();
            for (ForwardPictureInfo picture : forwardParams.getSourceData().getPictureInfoList()) {
                ImageItem item = new ImageItem();
                item.setImagePath(picture.getLocalPath());
                pictures.add(item);
            }
            setImages(pictures);
        }
        setSendListener(this);
        forwarder = new GroupForwarder(this);
        forwarder.setListener(publishListener);
    }

    @Override
    protected void initTitleView(TextView titleView) {
        titleView.setText("发布到小组");
    }

    @Override
    protected void initRightButton(Button rightButton) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发布");
        rightButton.setOnClickListener(new PublishClickListener(this));
    }

    @Override
    protected void initTitleInput(EditText titleInput) {
    }

    @Override
    protected void initContentInput(EditText contentInput) {
    }

    @Override
    protected List<Attachment> getInitialAttachments() {
        // Read from the intent again rather than from forwardParams; null when the extra is
        // absent.
        ForwardParams params = getIntent().getParcelableExtra("forwardParams");
        return params != null ? params.getAttachmentList() : null;
    }

    /** No attachment menu beyond the forwarded item; sign-in, examination and red packets are not posted here. */
    @Override
    protected LinkedHashMap<String, Integer> getAttachmentTypes() {
        return new LinkedHashMap<>();
    }

    @Override
    protected void openSignIn() {
    }

    @Override
    protected void openExamination() {
    }

    @Override
    protected void openRedPacket() {
    }

    /** As the editor's own send button: a recording still pending asks first (confirmDiscard). */
    void handleClick() {
        if (isVoiceRecording || isVoiceUploadFailed) {
            confirmDiscard(true);
        } else {
            onSend();
        }
    }

    @Override
    public void onSend() {
        // The type comes from FORWARD_TYPE_1, so "1" parses to 1, and the same value marks both
        // the source and the destination.
        int type = Integer.parseInt(ForwardActivity.FORWARD_TYPE_1);
        FormParams4Group params = new FormParams4Group();
        params.setTitle(getTitleText());
        params.setContent(getContentText());
        params.setImages(getImages());
        params.setSourceInfo(buildSourceInfo(forwardParams, type));
        // The destination reuses SourceInfo's fields: the groups go in source_circles as their ids
        // joined by commas. For example, groups with ids 12 and 34 give "12,34", and a single
        // group gives just its id.
        SourceInfo destination = new SourceInfo();
        destination.setType(type);
        destination.setSource_type(forwardParams.getSourceType());
        List<String> groupIds = new ArrayList<>();
        for (Group group : selectedGroups) {
            groupIds.add(group.getId());
        }
        destination.setSource_circles(TextUtils.join(",", groupIds));
        params.setDestinationInfo(destination);
        // The forwarder reports back through publishListener, which was attached in onCreate.
        forwarder.forward(params);
    }

    /** The post's progress (a listener of its own: its onStart is not the activity's). */
    private final GroupForwarder.ForwardListener publishListener = new GroupForwarder.ForwardListener() {
        @Override
        public void onStart() {
            // Send is switched off for the length of the post and switched back on in onFinish.
            setSendEnabled(false);
            showLoadingView();
        }

        @Override
        public void onFinish() {
            hideLoadingView();
            setSendEnabled(true);
        }

        @Override
        public void onSuccess(Result result) {
            // RESULT_OK with no data; ForwardActivity's onActivityResult takes this as the group
            // send finishing and closes as well.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onFailure(Result result) {
            // A null result or an empty message falls back to a fixed failure text, and the editor
            // stays open.
            String message = result != null ? result.getMessage() : null;
            Toast.makeText(ForwardToGroupEditorActivity.this, TextUtils.isEmpty(message) ? "发布失败" : message,
                    Toast.LENGTH_SHORT).show();
        }
    };

    @NBSInstrumented
    static class PublishClickListener implements View.OnClickListener {
        /**
         * Holds the activity for as long as the button keeps this listener.
         */
        final ForwardToGroupEditorActivity activity;

        PublishClickListener(ForwardToGroupEditorActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // The click is bracketed by the instrumentation's enter and exit calls, with the
            // activity's own handling between them.
            NBSActionInstrumentation.onClickEventEnter(view, this);
            this.activity.handleClick();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
