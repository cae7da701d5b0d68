/*
 * Renders a folder attachment, either a note folder or a resource folder, in one shared layout.
 * bindData picks a branch from the attachment type; each branch fills the name and icon, then
 * updates the remove button. Afterwards the margin is adjusted and card clicks are forwarded to
 * the callback, with rapid repeats ignored. A resource folder is described by JSON in the
 * resource's content, which is parsed into a temporary NoteBook so both paths can share the
 * name-and-icon rendering.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.util.HighlightUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AttachmentViewNoteBook extends AttachmentView {
    private ImageView icon;
    private ViewGroup rlcontainer;

    public View getRlcontainer() {
        return rlcontainer;
    }

    protected TextView name;
    private ImageView removeIcon;
    private Context context;
    private ViewGroup contentContainer;

    public AttachmentViewNoteBook(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Inflates the folder layout into this view and caches its children. The shorter constructors
     * delegate here.
     */
    public AttachmentViewNoteBook(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_folder, this, true);
        this.context = context;
        icon = (ImageView) findViewById(R.id.ivIcon);
        rlcontainer = (ViewGroup) findViewById(R.id.rlcontainer);
        name = (TextView) findViewById(R.id.tvName);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        contentContainer = (ViewGroup) findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindData() {
        // A null attachment returns with no view changes. A type matching neither branch still
        // gets the margin update and the click listener below.
        if(attachment == null){
            return;
        }
        if (attachment.getAttachmentType() == Attachment.TYPE_NOTE_FOLDER && attachment.getAtt_notebook() != null){
            setNoteBookData(attachment.getAtt_notebook());
            updateRemoveButton();
        }
        if (attachment.getAttachmentType() == Attachment.TYPE_RESOURCE_FOLDER && attachment.getAtt_resource() != null){
            setResourceFolderData(attachment.getAtt_resource());
            updateRemoveButton();
        }
        setRightMargin(removeIcon,contentContainer);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Rapid repeat clicks are dropped. The exit call is made before returning, so
                // every enter call stays paired with an exit.
                if(CommonUtils.isFastClick()){
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void updateRemoveButton() {
        // When status is 1, the remove icon is shown and calls notifyRemove. Otherwise it is
        // hidden and its listener cleared.
        if (status == 1) {
            removeIcon.setVisibility(VISIBLE);
            removeIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            removeIcon.setVisibility(GONE);
            removeIcon.setOnClickListener(null);
        }
    }

    private void setNoteBookData(NoteBook nb) {
        // Sets top to 0 on the attachment's own NoteBook object before rendering, so anything else
        // holding that object sees the change.
        nb.setTop(0);
        setNoteBook(nb);
    }

    private void setNoteBook(NoteBook nb) {
        HighlightUtil.setText(name, nb.getName());
        int defaultResId;

        // State 0 and any unrecognised state get the first icon; states 1, 2 and 3 get the second.
        if(nb.getOpenedState() == 0){
            defaultResId = R.drawable.icon_att_public_folder;
        }else if (nb.getOpenedState() == 1) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else if (nb.getOpenedState() == 2) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else if (nb.getOpenedState() == 3) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else {
            defaultResId = R.drawable.icon_att_public_folder;
        }

        // When isShowIcon is false, the icon is hidden whatever the state is.
        if (!nb.isShowIcon()) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(defaultResId);
        }
    }

    private void setResourceNoteBook(NoteBook nb) {
        HighlightUtil.setText(name, nb.getName());
        int defaultResId = R.drawable.icon_att_public_folder2;

        // The resource mapping differs from the note-folder one: 0, 1 and 3 give the second icon,
        // while 2 and unknown states give the first.
        if (nb.getOpenedState() == 1) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else if (nb.getOpenedState() == 2) {
            defaultResId = R.drawable.icon_att_public_folder;
        } else if (nb.getOpenedState() == 3) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else if (nb.getOpenedState() == 0) {
            defaultResId = R.drawable.icon_att_public_folder2;
        } else {
            defaultResId = R.drawable.icon_att_public_folder;
        }

        if (!nb.isShowIcon()) {
            icon.setVisibility(GONE);
        } else {
            icon.setVisibility(VISIBLE);
            icon.setImageResource(defaultResId);
        }
    }

    private void setResourceFolderData(AttResource json) {
        NoteBook bookInfo = new NoteBook();
        // Starts at -1, so if parsing throws before shareType is read, the else branch of
        // setResourceNoteBook picks the first icon.
        bookInfo.setOpenedState(-1);
        try {
            JSONObject folderJson = NBSJSONObjectInstrumentation.init(json.getContent());
            // optString and optInt return an empty string and 0 for missing keys. A missing
            // shareType therefore maps to the second icon.
            bookInfo.setName(folderJson.optString("folderName"));
            bookInfo.setOpenedState(folderJson.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(bookInfo);
    }
}
