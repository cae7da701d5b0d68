/*
 * Renders a folder-style attachment, either a note book or a resource folder, as an icon next to a
 * name. bindAttachment clears both listeners, then dispatches on the attachment type. bindNoteBook
 * uses the attached NoteBook directly. bindResource builds a temporary NoteBook from the
 * resource's JSON content. Both paths map the book's opened state to an icon and, when clicks are
 * enabled, install a click handler that opens the matching screen and a long-click handler that
 * defers to the shared listener. Unsupported or empty attachments hide the card.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.util.HighlightUtil;
import com.gartetor.util.DensityUtils;
import com.gartetor.image.loader.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ViewAttachmentNoteBook extends ViewAttachment {
    private Context context;

    private LayoutInflater inflater;


    //设置图标
    private ImageView iconView;
    protected TextView nameView;
    private View container;


    private ImageLoader2 imageLoader = ImageLoader2.getInstance();

    public ViewAttachmentNoteBook(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNoteBook(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_folder, null);
        rootView.setMinimumHeight(DensityUtils.dp2px(context, 70.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
    }

    private void bindViews(View convertView) {
        iconView = (ImageView) convertView.findViewById(R.id.ivIcon);
        container = convertView.findViewById(R.id.rlcontainer);
        // Searches this view's own hierarchy rather than convertView; that finds the name only
        // because init adds rootView before calling bindViews.
        nameView = (TextView) findViewById(R.id.tvName);
    }


    @Override
    public void bindAttachment(Attachment attachment, boolean showOnClickListener) {
        // Listeners are cleared before dispatch, so a bind with showOnClickListener false leaves
        // none from an earlier bind.
        if (attachment != null) {
            rootView.setVisibility(View.VISIBLE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            if (attachment.getAttachmentType() == Attachment.TYPE_NOTE_FOLDER && attachment.getAtt_notebook() != null) {
                bindNoteBook(attachment.getAtt_notebook(), showOnClickListener);
                return;
            }else if (attachment.getAttachmentType() == Attachment.TYPE_RESOURCE_FOLDER && attachment.getAtt_resource() != null) {
                bindResource(attachment.getAtt_resource(), showOnClickListener);
                return;
            }
        }

        // Reached for null attachments, other types, or a matching type whose payload is missing.
        rootView.setVisibility(View.GONE);
        rootView.setOnClickListener(null);
        rootView.setOnLongClickListener(null);
    }

    /**
     * Night-mode-aware colours and backgrounds for the border container, the root and the name.
     */
    public void refreshTheme() {
        container.setBackgroundResource(NightModeHelper.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        rootView.setBackgroundResource(NightModeHelper.getDrawableRes(context, R.drawable.background));
        nameView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor));
    }

    private void bindNoteBook(final NoteBook book, boolean showOnClickListener) {

        // Writes 0 into the attachment's own NoteBook before display, so the caller's object is
        // changed too.
        book.setTop(0);
        setNoteBook(book);

        if (showOnClickListener) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // Passes the book's cid and name captured at bind time.
                    Intent intent = new Intent(getContext(), ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", book.getCid());
                    intent.putExtra("noteBookName", book.getName());
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long click is delegated to the inherited listener and always reports the
                    // event as consumed.
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        }

    }


    //设置笔记本名字和图标
    private void setNoteBook(NoteBook book) {
        HighlightUtil.setText(nameView, book.getName());
        int iconResId = R.drawable.ic_cloud_share_folder;
        // Opened state 0 or any value outside 1–3 gets the private-folder icon; 1, 2 and 3 keep
        // the shared-folder icon. Example: -1 from a failed resource parse shows the private icon.
        switch (book.getOpenedState()) {
            case 0:
                iconResId = R.drawable.ic_folder_private;
                break;
            case 1:
            case 2:
            case 3:
                break;
            default:
                iconResId = R.drawable.ic_folder_private;
        }
        // When the book hides its icon, iconResId is computed but not applied.
        if (!book.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }
    }

    /**
     * Same name and icon mapping as setNoteBook, used for the temporary book built from a resource
     * folder.
     */
    private void setResourceNoteBook(NoteBook book) {
        HighlightUtil.setText(nameView, book.getName());
        int iconResId = R.drawable.ic_cloud_share_folder;
        switch (book.getOpenedState()) {
            case 0:
                iconResId = R.drawable.ic_folder_private;
                break;
            case 1:
            case 2:
            case 3:
                break;
            default:
                iconResId = R.drawable.ic_folder_private;
        }
        if (!book.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconResId);
        }
    }

    /**
     * Resource folders carry their name and share type as JSON in the resource content, copied
     * into a fresh NoteBook for display.
     */
    private void bindResource(final AttResource resource, boolean showOnClickListener) {
        JSONObject data = null;
        final NoteBook book = new NoteBook();
        // Preset so that content that is not JSON maps to the private icon. A missing shareType
        // key makes optInt return 0, which also maps to private, and a missing folderName gives an
        // empty name.
        book.setOpenedState(-1);
        try {
            data = NBSJSONObjectInstrumentation.init(resource.getContent());
            book.setName(data.optString("folderName"));
            book.setOpenedState(data.optInt("shareType"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setResourceNoteBook(book);
        if (showOnClickListener) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    // The factory may return null for resources it cannot open; the click then
                    // does nothing.
                    Intent intent = ResourceSelectorFragment.createAttResourceIntent(getContext(), resource);
                    if (intent != null) {
                        getContext().startActivity(intent);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick();
                    }
                    return true;
                }
            });
        }
    }
}
