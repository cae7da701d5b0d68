/*
 * Shows a web page attachment as a card with a logo, a title and an optional subtitle, and opens
 * WebAppCommonViewer when the card is tapped. bindAttachment fills the card. Before loading, the
 * logo url is rewritten by resizeImageUrl to a 68dp-wide size. The tap goes through openWebPage,
 * which packs the page's url and title into WebViewerParams for the viewer activity.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.bean.AttWebPage;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

public class ViewAttachmentWebPage extends ViewAttachment {

    private Context context;
    private LayoutInflater inflater;
    private RelativeLayout subjectLayout;
    private CircleImageView logoView;
    private TextView titleView;
    private TextView authorView;
    private View container;

    public ViewAttachmentWebPage(Context context) {
        super(context);
        inflate(context);
    }

    public ViewAttachmentWebPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public View getRlcontainer() {
        return container;
    }

    /**
     * The layout is inflated without a parent, so addView passes the layout params explicitly.
     */
    protected void inflate(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.view_attachment_web_page, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
    }

    private void bindViews(View view) {
        subjectLayout = (RelativeLayout) view.findViewById(R.id.rlSubject);
        logoView = (CircleImageView) view.findViewById(R.id.ivSubjectIcon);
        titleView = (TextView) view.findViewById(R.id.tvSubjectTitle);
        authorView = (TextView) view.findViewById(R.id.tvSubjectAuthor);
        container = view.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(Attachment attachment, final boolean isShowLongClickDialog) {
        // Only web attachments that carry page data are shown. Anything else hides the card and
        // clears both listeners.
        if (attachment != null
                && attachment.getAttachmentType() == Attachment.TYPE_WEB
                && attachment.getAtt_web() != null) {
            final AttWebPage page = attachment.getAtt_web();
            rootView.setVisibility(View.VISIBLE);
            subjectLayout.setVisibility(View.VISIBLE);
            logoView.setVisibility(VISIBLE);
            // The logo url passes through resizeImageUrl before loading, and icon_att_weburl is
            // passed along as the image resource for this load.
            ActivityUtils.loadImage(context, resizeImageUrl(page.getLogo()), logoView, R.drawable
                    .icon_att_weburl);
            titleView.setText(page.getTitle());
            String subtitle = page.getContent();
            // The subtitle is hidden when blank and shown otherwise, so a reused view follows the
            // current attachment.
            if (StringUtils.isBlank(subtitle)) {
                authorView.setVisibility(View.GONE);
            } else {
                authorView.setText(subtitle);
                authorView.setVisibility(View.VISIBLE);
            }
            // As in the video card, the flag controls both the tap and the long press.
            if (isShowLongClickDialog) {
                rootView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openWebPage(page);
                    }
                });

                rootView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (null != longClickListener) {
                            longClickListener.onAttachmentLongClick();
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            } else {
                rootView.setOnClickListener(null);
                rootView.setOnLongClickListener(null);
            }

        } else {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    public void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getSkinColor(context, R.color.textcolor_black));
        authorView.setTextColor(NightModeHelper.getSkinColor(context, R.color.CommentTextColor2));
    }

    // Builds a 68dp wide image url, keeping the aspect ratio from the url's rw/rh parameters
    private String resizeImageUrl(String url) {
        if (!StringUtils.isBlank(url)) {
            int size = DensityUtils.dpToPx(context, 68.0F);
            int oldh = 0;
            int oldw = 0;
            // A value that fails to parse is caught and leaves its dimension at 0, which falls
            // through to the square case below.
            try {
                String rwStr = NetworkUtils.getUrlParameter(url, "rw");
                if (!StringUtils.isBlank(rwStr)) {
                    oldw = Integer.parseInt(rwStr);
                }

                String rhStr = NetworkUtils.getUrlParameter(url, "rh");
                if (!StringUtils.isBlank(rhStr)) {
                    oldh = Integer.parseInt(rhStr);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            int width = 0;
            int height = 0;
            // Width is always the 68dp converted to pixels, and height is derived from it.
            width = size;
            if (oldh == 0 || oldw == 0) {
                height = width;
            } else {
                // The integer product is divided before Math.round sees it, so the result is
                // truncated. Example: 204 px wide with rw=400 and rh=300 gives 300×204/400 = 153.
                height = Math.round(oldh * width / oldw);
            }

            return ActivityUtils.buildImageUrl(url, width, height, 1);
        }
        // A blank url, null included, is returned unchanged.
        return url;
    }

    private void openWebPage(AttWebPage page) {
        // Repeated taps that the guard flags are ignored, and a null page opens nothing.
        if (CommonUtils.isFastClick()) {
            return;
        }
        if (page == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(page.getUrl());

        params.setTitle(page.getTitle());

        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(context, WebAppCommonViewer.class);
        // Only the params object is sent, and the viewer gets the url and title from it.
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);

    }

}
