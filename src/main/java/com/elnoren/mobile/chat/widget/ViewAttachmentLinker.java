/*
 * Shows an external-link card with an image and a title. A tap on the container opens
 * WebAppViewerActivity with the link's URL and title, and a long press is reported through the
 * callbacks. Unlike the other cards, it does no attachment-type check: bindAttachment reads the
 * linker directly and returns without changing anything when it is null.
 */
package com.elnoren.mobile.chat.widget;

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
import com.elnoren.mobile.note.bean.AttLinker;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

/**
 * 外链类
 */
public class ViewAttachmentLinker extends ViewAttachment {

    private Context context;
    private LayoutInflater inflater;
    private ImageView imageView;
    private TextView titleView;
    private LinearLayout container;

    public ViewAttachmentLinker(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentLinker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_linker, null);
        // Keeps the card at least 70dp tall, even when the title is short or the image is missing.
        rootView.setMinimumHeight(DensityUtils.dp2px(this.context, 70.0F));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, lp);

        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        container = (LinearLayout) rootView.findViewById(R.id.rlcontainer);
        imageView = (ImageView) rootView.findViewById(R.id.iv_linker_image);
        titleView = (TextView) rootView.findViewById(R.id.tv_linkers_contexts);
    }

    @Override
    public void bindAttachment(Attachment att, boolean bindClick) {
        // att must not be null, because it is dereferenced before any check.
        final AttLinker linker = att.getAtt_linker();
        if (linker == null) {
            return;
        }
        // A blank image URL shows the web-link icon directly; the same icon is the placeholder
        // while a real image loads.
        if (!StringUtils.isBlank(linker.getImgUrl())) {
            ActivityUtils.loadImage(context, linker.getImgUrl(), imageView, R.drawable.icon_att_weburl);
        } else {
            imageView.setImageResource(R.drawable.icon_att_weburl);
        }
        // A null title is shown, and later passed on, as an empty string.
        titleView.setText(linker.getTitle() == null ? "" : linker.getTitle());
        // The tap target is the container, not the root view. With bindClick false, the
        // container's listener is cleared.
        container.setOnClickListener(!bindClick ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebAppViewerActivity.class);
                intent.putExtra("url", linker.getUrl());
                intent.putExtra("title", linker.getTitle() == null ? "" : linker.getTitle());
                // Extras go on the intent one by one as "url", "title" and "useClientTool", not as
                // a WebViewerParams object.
                intent.putExtra("useClientTool", 1);
                context.startActivity(intent);
            }
        });
        // Set on the root view whether or not bindClick is true, and it always consumes the long
        // press.
        rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callbacks != null) {
                    callbacks.onAttachmentLongClick();
                }
                return true;
            }
        });
    }
}
