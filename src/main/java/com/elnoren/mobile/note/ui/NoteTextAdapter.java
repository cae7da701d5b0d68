/*
 * Shows note text items as read-only rich text: the edit field is hidden, the TextView gets the
 * note text through RichTextUtil, and a plain tap reports onNoteClick with the item's position. A
 * tap on a link opens a bottom popup offering to call the link text or copy it, and a long press
 * on a link opens an email chooser addressed to it. One suppressClick flag, shared by all rows, is
 * set by each rich-text callback and cleared by the next tap on the text, which is then not
 * reported as a note click.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.NoteText;
import com.elnoren.mobile.util.RichTextUtil;
import com.chaychan.adapter.BaseItemProvider;

public class NoteTextAdapter extends BaseItemProvider <Parcelable, BaseViewHolder> {

    private ContentItemListener listener;
    private RichTextUtil.RichTextCallback contactListener;
    private boolean suppressClick = false;

    @Override
    public void convert(BaseViewHolder holder, Parcelable item, int position) {
        bindNote((NoteText) item, holder, position);
    }

    public void bindNote(final NoteText note, BaseViewHolder holder, final int position) {
        final EditText etItem = (EditText) holder.getView(R.id.et_item);
        final TextView tvItem = (TextView) holder.getView(R.id.tv_item);
        final View container = holder.getView(R.id.rl_container);
        etItem.setVisibility(View.GONE);
        tvItem.setVisibility(View.VISIBLE);
        tvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rich-text callback has already handled this tap, so it is consumed once
                // instead of opening the note.
                if (suppressClick) {
                    suppressClick = false;
                } else if (listener != null) {
                    listener.onNoteClick(note, position);
                }
            }
        });

        // Replaced on every bind, so the field holds the callback of the row bound most recently.
        contactListener = new RichTextUtil.RichTextCallback() {
            @Override
            public void onTap(String text) {
                suppressClick = true;
            }

            @Override
            public void onLinkClick(final String url) {
                suppressClick = true;
                showContactMenu(url, container);
            }

            @Override
            public void onLinkLongClick(String url) {
                suppressClick = true;
                sendEmail(url);
            }

            @Override
            public boolean shouldInterceptClick() {
                return true;
            }
        };
        RichTextUtil.setRichText(mContext, tvItem, note.getText(), contactListener);
    }

    /**
     * 显示选择菜单
     */

    public void showContactMenu(final String phone, View container) {
        // Call uses the string as a phone number and copy puts it on the clipboard as is; the
        // popup is anchored to the bottom of the root view and registered with DialogManager.
        ContactPopupWindow menuWindow = new ContactPopupWindow(mContext);
        menuWindow.setCallText(mContext.getResources().getString(R.string.chat_phone_call));
        menuWindow.setCopyText(mContext.getResources().getString(R.string.chat_phone_copy));
        menuWindow.setActionListener(new ContactPopupWindow.ChoiceActionListener() {

            @Override
            public void onCall() {
                callPhone(phone);
            }

            @Override
            public void onCopy() {
                copyToClipboard(phone);
            }

            @Override
            public void onCancel() {
            }
        });

        menuWindow.showAtLocation(container.getRootView(), Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().addDialog(menuWindow);
    }

    /**
     * 复制到剪贴板
     * @param str String
     */

    private void copyToClipboard(String str) {
        ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(str);
    }

    /**
     * 发送邮件
     * @param url
     */

    public void sendEmail(String url) {
        // The string becomes the single recipient of a plain-text send intent shown in a chooser.
        String[] tos = {url};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, tos);
        mContext.startActivity(Intent.createChooser(intent, "发送"));
    }

    /**
     * ACTION_CALL places the call directly and throws SecurityException when the call permission
     * is not granted; the fallback ACTION_DIAL only opens the dialer with the number filled in.
     */
    private void callPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        try {
            mContext.startActivity(intent);
        } catch (SecurityException e) {
            mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        }
    }

    public void setListener(ContentItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int layout() {
        return R.layout.item_note_text_new;
    }

    @Override
    public int viewType() {
        return 100;
    }

    public void release() {
    }

}
