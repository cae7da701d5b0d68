/*
 * Renders an app-download attachment as a row with a fixed tag icon and the app's title, and a tap
 * opens the download link in the in-app web viewer. The constructors inflate and add the layout
 * once and cache its child views. bind is then called for each attachment to show or hide the row
 * and to set or clear its listeners, and applyTheme restyles the row for the current skin. On the
 * click path, the URL from the attachment's AppDownLoadObj goes into WebViewerParams, which is
 * passed to WebAppViewerActivity as an intent extra.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViewAttachmentAppDownload extends ViewAttachment {
    private Context context;
    private TextView titleView;
    private CircleImageView image;
    private LayoutInflater inflater;
    private View container;

    public ViewAttachmentAppDownload(Context context) {
        super(context);
        initView(context);
    }


    public ViewAttachmentAppDownload(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns the container view that applyTheme gives a bordered background.
     */
    public View getRlcontainer() {
        return container;
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // attachmentView is inherited from ViewAttachment. bind and applyTheme rely on this
        // inflation having run, which both constructors ensure.
        attachmentView = inflater.inflate(R.layout.view_attachment_app_download, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(attachmentView, params);
        bindViews(attachmentView);
    }

    private void bindViews(View root) {
        image = (CircleImageView) root.findViewById(R.id.ivImage);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        container = root.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bind(final Attachment attachment, boolean isCloud) {
        // 24 is the app download attachment type
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_APP_DOWNLOAD
                || attachment.getAtt_appdownload() == null) {
            // The listeners are removed along with hiding the row, so a reused view does not keep
            // handlers from an earlier attachment.
            attachmentView.setVisibility(View.GONE);
            attachmentView.setOnClickListener(null);
            attachmentView.setOnLongClickListener(null);
            return;
        }
        final AppDownLoadObj appObj = attachment.getAtt_appdownload();
        attachmentView.setVisibility(View.VISIBLE);
        // An empty title hides the text view instead of showing a blank line.
        if (StringUtils.isEmpty(appObj.getAppTitle())) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(appObj.getAppTitle());
            titleView.setVisibility(VISIBLE);
        }
        image.setImageResource(R.drawable.icon_att_app_tag);
        // Only cloud attachments get click and long-click handlers; for other attachments the
        // listeners are cleared.
        if (isCloud) {
            //跳转到下载连接
            attachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // useClientTool is set to 1, and the URL is taken straight from the
                    // attachment; the params travel under the "webViewerParams" extra key.
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setUrl(appObj.getDownloadUrl());
                    Intent intent = new Intent(context,WebAppViewerActivity.class);
                    intent.putExtra("webViewerParams", params);
                    context.startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            attachmentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    // Returning true consumes the long press even when no listener is set, so it
                    // never also triggers the click.
                    if (attachmentListener != null) {
                        attachmentListener.onLongClicked();
                    }
                    return true;
                }
            });
        } else {
            attachmentView.setOnClickListener(null);
            attachmentView.setOnLongClickListener(null);
        }
    }

    public void applyTheme() {
        // The resource ids are passed through NightModeHelper so the background and text colour
        // follow the active skin.
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
    }
}
