/*
 * Renders a note attachment as a card with title, content text, creator name and an optional
 * thumbnail. bindAttachment hides the card for anything that is not a note; otherwise it fills the
 * text views and then chooses styling from which of them ended up visible. The thumbnail URL comes
 * from resolveImageUrl, which rewrites the first image URL to a 68dp-wide size. When both title
 * and content show, image sizing is deferred in a Runnable posted to contentView so the content's
 * line count is known. Each bind first cancels that pending task and restores the layout's image
 * size, so a recycled view carries nothing over from its previous note.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewAttachmentNote extends ViewAttachment {
    private Context context;

    private LayoutInflater inflater;


    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView groupView;
    private TextView tagView;
    private View container;
    /**
     * Default title line limit and image size, read from the inflated layout in bindViews; each
     * bind restores them because the deferred task may shrink the image and the two-line branch
     * forces the title to one line.
     */
    private int titleMaxLines;
    private int imageWidth;
    private int imageHeight;


    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    /**
     * Selects which of the two creator-name colours bindAttachment applies; defaults to the first.
     */
    private boolean userNameUsed = true;
    /**
     * The most recently posted deferred image task, kept so the next bind can remove it from
     * contentView's queue.
     */
    private Runnable pendingImageTask;

    public ViewAttachmentNote(Context context) {
        super(context);
        init(context);
    }

    public ViewAttachmentNote(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public View getRlcontainer() {
        return container;
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's own root params are not applied; addView
        // below supplies full width and wrap-content height.
        rootView = inflater.inflate(R.layout.view_attachment_note, null);
        rootView.setMinimumHeight(DensityUtils.dp2px(context, 70.0F));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(rootView, layoutParams);
        bindViews(rootView);
    }

    private void bindViews(View convertView) {
        imageView = (ImageView) convertView.findViewById(R.id.ivImage);
        // Width and height may be fixed pixel sizes or the MATCH_PARENT/WRAP_CONTENT constants;
        // either way they are written back unchanged at the start of each bind.
        imageWidth = imageView.getLayoutParams().width;
        imageHeight = imageView.getLayoutParams().height;
        titleView = (TextView) convertView.findViewById(R.id.tvTitle);
        titleMaxLines = titleView.getMaxLines();
        contentView = (TextView) convertView.findViewById(R.id.tvContent);
        groupView = (TextView) convertView.findViewById(R.id.tvGroup);
        tagView = (TextView) convertView.findViewById(R.id.tv_tag);
        container = convertView.findViewById(R.id.rlcontainer);
    }

    public void setUserNameUsed(boolean userNameUsed) {
        this.userNameUsed = userNameUsed;
    }

    @Override
    public void bindAttachment(Attachment att, boolean showOnClickListener) {
        // Cancels a task posted by an earlier bind; without this, a recycled view could later load
        // the previous note's image and size into this card.
        contentView.removeCallbacks(pendingImageTask);
        // Null, non-note or payload-less attachments hide the card and drop every listener this
        // view may hold, including groupView's.
        if (att == null || att.getAttachmentType() != Attachment.TYPE_NOTE || att.getAtt_note() == null) {
            rootView.setVisibility(View.GONE);
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
            groupView.setOnClickListener(null);
            groupView.setOnLongClickListener(null);
            return;
        }

        final AttNote att_note = att.getAtt_note();
        rootView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(att_note.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(att_note.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isEmpty(att_note.getContentTxt())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(att_note.getContentTxt());
            contentView.setVisibility(View.VISIBLE);
        }
        // A note with images but no title and no content shows a fixed placeholder literal as its
        // title, so the card still has a text line.
        if (att_note.getImages() != null && !att_note.getImages().isEmpty()) {
            if (StringUtils.isEmpty(att_note.getTitle()) && StringUtils.isEmpty(att_note.getContentTxt())) {
                titleView.setText("图片");
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // The creator name is shown on every successful bind, even when it is empty.
        groupView.setText(att_note.getCreatorName());
        groupView.setVisibility(View.VISIBLE);

        // The check reads this note's image, not imageView's visibility from a previous bind. If all
        // three are empty, the tab_note string is used as title and tagView is shown; otherwise
        // tagView is hidden.
        if (StringUtils.isEmpty(resolveImageUrl(att_note)) && titleView.getVisibility() == View.GONE && contentView.getVisibility() == View.GONE) {
            titleView.setText(context.getString(R.string.tab_note));
            titleView.setVisibility(View.VISIBLE);
            tagView.setVisibility(View.VISIBLE);
        } else {
            tagView.setVisibility(View.GONE);
        }

        if (userNameUsed) {
            groupView.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            groupView.setTextColor(Color.parseColor("#FF999999"));
        }

        final String imageUrl = resolveImageUrl(att_note);
        // Restores the size read in bindViews, undoing a 60x60 dp shrink from a previous bind
        // before either branch decides the size again.
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;
        imageView.setLayoutParams(imageParams);
        // Both text lines visible: the title is capped at one line and the content uses the
        // secondary style, then the image waits for layout.
        if (titleView.getVisibility() == VISIBLE && contentView.getVisibility() == VISIBLE) {
            titleView.setMaxLines(1);
            contentView.setTextSize(12.0F);
            contentView.setTextColor(Color.parseColor("#999999"));
            // Wait for layout so the content's line count is known before sizing the image
            pendingImageTask = new Runnable() {
                @Override
                public void run() {
                    if(StringUtils.isEmpty(imageUrl)){
                        imageView.setVisibility(View.GONE);
                    } else {
                        // Only exactly two content lines shrinks the image to 60x60 dp. Each bind
                        // first restores the layout's size.
                        if (contentView.getLineCount() == 2) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            params.width = DensityUtils.dp2px(context, 60.0F);
                            params.height = DensityUtils.dp2px(context, 60.0F);
                            imageView.setLayoutParams(params);
                        }

                        // The drawable is passed to displayImage together with the URL, presumably
                        // as the image to show while loading or on failure.
                        ActivityUtils.displayImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                        imageView.setVisibility(View.VISIBLE);

                    }
                }
            };
            contentView.post(pendingImageTask);
        } else {
            // Undoes the one-line cap the other branch may have set on an earlier bind.
            titleView.setMaxLines(titleMaxLines);
            if(StringUtils.isEmpty(imageUrl)){
                imageView.setVisibility(View.GONE);
            } else {
                ActivityUtils.displayImage(context, imageUrl, imageView, R.drawable.bg_img_default_att_header);
                imageView.setVisibility(View.VISIBLE);
            }

            // A lone content line is styled like a primary line (14sp, dark); otherwise it stays
            // secondary (12sp, grey), as in the two-line branch above.
            if (titleView.getVisibility() == GONE && contentView.getVisibility() == VISIBLE) {
                contentView.setTextSize(14.0F);
                contentView.setTextColor(Color.parseColor("#333333"));
            } else {
                contentView.setTextSize(12.0F);
                contentView.setTextColor(Color.parseColor("#999999"));
            }
        }

        // When false, the listeners from an earlier bind are cleared.
        if (showOnClickListener) {
            // Passes the note's notebook cid, notebook name and note cid, marked as coming from an
            // attachment; att_note is captured, so the click always refers to the note bound here.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The instrumentation enter and exit calls bracket the handler body.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_ATTACHMENT);
                    intent.putExtra("notebookCid", att_note.getNoteBookCid());
                    intent.putExtra("notebookName", att_note.getNoteBookName());
                    intent.putExtra("noteId", att_note.getCid());
                    getContext().startActivity(intent);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long clicks go to the listener inherited from ViewAttachment; returning true
                    // consumes the event even with no listener, so no click fires afterwards.
                    if (longClickListener != null) {
                        longClickListener.onAttachmentLongClick();
                    }
                    return true;
                }
            });

        } else {
            rootView.setOnClickListener(null);
            rootView.setOnLongClickListener(null);
        }
    }

    private void startLoginInfoActivity(String uid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", "" + uid);
        context.startActivity(intent);
    }

    /**
     * Applies night-mode-aware colours. The next bindAttachment sets contentView's colour
     * explicitly again, so calling this before a bind does not keep that colour.
     */
    public void refreshTheme() {
        container.setBackgroundResource(NightModeHelper.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        titleView.setTextColor(NightModeHelper.getColor(context, R.color.textcolor_black));
        contentView.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor2));
    }

    /**
     * Takes the first image URL and retargets it to a 68dp-wide thumbnail. rw and rh query
     * parameters give the source size; when both are non-zero the height keeps the aspect ratio,
     * otherwise it stays square at 68dp. Returns null when there are no images, and an empty first
     * entry is returned unchanged.
     */
    private String resolveImageUrl(AttNote note) {
        String url = null;
        int wd = DensityUtils.dp2px(context, 68.0F);
        if (note.getImages() != null && !note.getImages().isEmpty()) {
            url = note.getImages().get(0);
            if (!StringUtils.isEmpty(url)) {
                int ow = 0;
                int oh = 0;
                int nw = wd;
                int nh = wd;
                // A parse failure leaves the failed value at 0. If rw parsed but rh did not, oh
                // stays 0 and the size stays square.
                try {
                    String temp = NetworkUtils.getUrlParam(url, "rw");
                    if (!StringUtils.isEmpty(temp)) {
                        ow = Integer.parseInt(temp);
                    }

                    temp = NetworkUtils.getUrlParam(url, "rh");
                    if (!StringUtils.isEmpty(temp)) {
                        oh = Integer.parseInt(temp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ow != 0 && oh != 0) {
                    // Integer math truncates before rounding. Example at 2x density: wd=136,
                    // rw=800, rh=601 gives 136*601/800 = 102.17, so nh = 102.
                    nh = Math.round(nw * oh / ow);
                }
                // An "origin" marker is replaced with the size token, e.g. "136_102Q50".
                // Otherwise, star3 URLs get their first existing size token replaced.
                if (url.contains("origin")) {
                    url = url.replace("origin", nw + "_" + nh + "Q50");
                } else if (url.contains("star3")) {
                    // Matches two numbers of at least two digits each, not starting with zero,
                    // joined by an underscore. Any run of characters from the sets [c|f] and [Q50]
                    // may follow (the bracket classes also match the literal | and each of Q, 5,
                    // 0).
                    Pattern wh = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                    Matcher ma = wh.matcher(url);
                    url = ma.replaceFirst(nw + "_" + nh + "Q50");
                }
            }
        }
        return url;
    }
}
