/*
 * Shows a folder attachment as a card with a folder name and an optional icon. bindData binds only
 * attachments of type TYPE_BUILDSUBJECT_FOLDER that carry a payload. setResourceFolderData parses
 * the payload's content string as JSON into a NoteBook, shows the name and icon through
 * setResourceNoteBook, and sets the card tap. updateRemoveButton then sets the remove button and
 * the right margin; it runs second because the margin depends on the button's visibility.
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

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.AttBuildSubjectFolder;
import com.elnoren.mobile.util.HighlightUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class AttachmentViewBuildSubjectFolder extends AttachmentView {
    private Context context;
    private View container;
    private ImageView iconView;               //图标
    /**
     * Protected rather than private, so subclasses can reach the name view.
     */
    protected TextView nameView;                 //文件名
    private ImageView removeView;
    private ViewGroup contentContainer;

    /**
     * Returns the container found in the constructor; this class sets nothing on it.
     */
    public View getRlcontainer() {
        return container;
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentViewBuildSubjectFolder(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_folder, this, true);
        this.context = context;
        iconView = findViewById(R.id.ivIcon);
        container = findViewById(R.id.rlcontainer);
        nameView = findViewById(R.id.tvName);
        removeView = findViewById(R.id.iv_remove);
        contentContainer = findViewById(R.id.rlContentContainer);
    }

    @Override
    public void bindData() {
        // Bad data clears the name, icon and listeners before returning, so a reused view keeps
        // nothing from its previous item.
        if (attachment == null
                || attachment.getAttachmentType() != Attachment.TYPE_BUILDSUBJECT_FOLDER
                || attachment.getAtt_createSpecialResFile() == null) {
            // Clears the child views as well as the listeners.
            nameView.setText("");
            iconView.setVisibility(GONE);
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
            setOnClickListener(null);
            return;
        }
        AttBuildSubjectFolder file = attachment.getAtt_createSpecialResFile();
        setResourceFolderData(file);
        updateRemoveButton();
    }

    private void updateRemoveButton() {
        // Only STATUS_EDITABLE shows the button and routes its tap to notifyRemove. Other statuses
        // hide the button and clear its listener, so a reused view cannot remove the wrong item.
        if (status == STATUS_EDITABLE) {
            removeView.setVisibility(VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    notifyRemove();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

        } else {
            removeView.setVisibility(GONE);
            removeView.setOnClickListener(null);
        }
        setRightMargin(removeView, contentContainer);
    }

    private void setResourceNoteBook(NoteBook resourceNoteBook) {
        // The name is set through HighlightUtil rather than a plain setText.
        HighlightUtil.setText(nameView, resourceNoteBook.getName());
        // The icon is shown only when NoteBook.isShowIcon is true, and it is always the
        // public-folder drawable.
        if (!resourceNoteBook.isShowIcon()) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(R.drawable.icon_att_public_folder);
        }
    }

    private void setResourceFolderData(AttBuildSubjectFolder bookfolder) {
        NoteBook book = new NoteBook();
        // The -1 stays as the opened state when parsing throws before shareType is read.
        book.setOpenedState(-1);
        try {
            // The keys read are folderName, shareType and cfid; optString and optInt give defaults
            // (an empty string, 0) for missing keys instead of throwing. Only malformed content
            // throws, which leaves the NoteBook with state -1 and no name.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(bookfolder.getContent());
            book.setName(jsonObject.optString("folderName"));
            book.setOpenedState(jsonObject.optInt("shareType"));
            book.setCid(jsonObject.optString("cfid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResourceNoteBook(book);
        // The listener is replaced on each bind with a fresh one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Uses defaultCallback, not callback, so setOperationCallback does not change this
                // tap: it opens the held attachment.
                if (defaultCallback != null) {
                    defaultCallback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }
}
