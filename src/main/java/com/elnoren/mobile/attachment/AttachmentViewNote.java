/*
 * Renders a note attachment as a card. bindData checks the attachment held by the base class,
 * fills title, text and creator from its AttNote, and picks fallback labels and text styling from
 * whichever fields ended up visible. It then shows a thumbnail whose URL resizeCoverUrl rewrites
 * from the note's first image. Remove and card clicks go to the base class's notifyRemove and
 * callback. The layout is inflated once and rebound on every bindData, so each branch sets
 * visibility, size and color explicitly instead of relying on what an earlier binding left.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.AttNote;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentViewNote extends AttachmentView {
    private ImageView image;
    private TextView title;
    private TextView content;
    private TextView creator;
    private View rlcontainer;
    private ViewGroup noteContainer;

    /**
     * Exposes the container found in the constructor, so callers can reach it directly without
     * knowing the layout ids.
     */
    public View getRlcontainer() {
        return rlcontainer;
    }

    private ImageView removeIcon;
    private Context context;

    /**
     * Inflates the note layout into this view and caches its children. The one- and two-argument
     * constructors both delegate here, so the lookups run once per instance.
     */
    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.attachment_view_note, this, true);
        this.context = context;
        image = (ImageView) findViewById(R.id.ivImage);
        title = (TextView) findViewById(R.id.tvTitle);
        content = (TextView) findViewById(R.id.tvContent);
        creator = (TextView) findViewById(R.id.tvGroup);
        rlcontainer = findViewById(R.id.rlcontainer);
        removeIcon = (ImageView) findViewById(R.id.iv_remove);
        noteContainer = (ViewGroup) findViewById(R.id.note);
    }

    public AttachmentViewNote(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentViewNote(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Selects between the two creator colors in bindData. It starts true, so the first color
     * applies unless the field is changed.
     */
    private boolean highlight = true;

    @Override
    public void resetView() {
        super.resetView();
        // Besides the base reset, removes both creator listeners so no handler on that child
        // survives a reset.
        creator.setOnClickListener(null);
        creator.setOnLongClickListener(null);
    }

    @Override
    public void bindData() {
        // A missing attachment, a non-note type or a null note resets the view and returns before
        // any field is touched.
        if (attachment == null || attachment.getAttachmentType() != Attachment.TYPE_NOTE || attachment.getAtt_note() == null) {
            resetView();
            return;
        }
        AttNote note = attachment.getAtt_note();
        // The image starts hidden, so the fallback checks below depend only on title and text. It
        // becomes visible again only when a cover URL is found.
        image.setVisibility(GONE);
        if (!StringUtils.isEmpty(note.getTitle())) {
            title.setText(note.getTitle());
            title.setVisibility(VISIBLE);
        } else {
            title.setVisibility(GONE);
        }
        if (!StringUtils.isEmpty(note.getContentTxt())) {
            content.setText(note.getContentTxt());
            content.setVisibility(VISIBLE);
        } else {
            content.setVisibility(GONE);
        }
        // A note that has images but no title and no text gets the fixed label "图片" as its title.
        if(note.getImages()!=null && !note.getImages().isEmpty() && StringUtils.isEmpty(note.getTitle()) && StringUtils.isEmpty(note.getContentTxt())){
            title.setText("图片");
            title.setVisibility(VISIBLE);
        }
        creator.setText(note.getCreatorName());
        creator.setVisibility(VISIBLE);

        // This holds only when the note has no title, no text and no images. The tab_note string
        // then becomes the title, so the card is never empty.
        if (image.getVisibility() == GONE && title.getVisibility() == GONE && content.getVisibility() == GONE) {
            title.setText(context.getString(R.string.tab_note));
            title.setVisibility(VISIBLE);
        }

        // Because highlight defaults to true, the creator gets the first color unless the field
        // has been changed.
        if (highlight) {
            creator.setTextColor(Color.parseColor("#FF0099ff"));
        } else {
            creator.setTextColor(Color.parseColor("#FF999999"));
        }

        // A null or empty result means the note has no usable first image, and the image stays
        // hidden in both branches below.
        String imgUrl = resizeCoverUrl(note);
        // With both title and text showing, the title is held to one line and the text uses the
        // smaller grey style.
        if (title.getVisibility() == VISIBLE && content.getVisibility() == VISIBLE) {
            title.setMaxLines(1);
            content.setTextSize(12);
            content.setTextColor(Color.parseColor("#999999"));
            if(StringUtils.isEmpty(imgUrl)){
                image.setVisibility(GONE);
            }else{
                ActivityUtils.loadImage(context,imgUrl,image,R.drawable.bg_img_default_att_header);
                image.setVisibility(VISIBLE);
            }
        } else {
            if(StringUtils.isEmpty(imgUrl)){
                image.setVisibility(GONE);
            }else{
                ActivityUtils.loadImage(context,imgUrl,image,R.drawable.bg_img_default_att_header);
                image.setVisibility(VISIBLE);
            }
            // Text shown without a title is promoted to the larger, darker style. Every other case
            // keeps the small grey style.
            if (title.getVisibility() == GONE && content.getVisibility() == VISIBLE) {
                content.setTextSize(15);
                content.setTextColor(Color.parseColor("#333333"));
            } else {
                content.setTextSize(12);
                content.setTextColor(Color.parseColor("#999999"));
            }

        }
        // When status is 1, the remove icon is shown and wired to notifyRemove. Any other status
        // hides it and drops its listener, so a rebound view loses the old handler.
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
        setRightMargin(removeIcon, noteContainer);
        // A click anywhere on the card passes the bound attachment to the callback, and does
        // nothing when no callback is set.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (callback != null) {
                    callback.onOperation(attachment);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // 将首张图片地址换成 50dp 宽的缩略图尺寸
    private String resizeCoverUrl(AttNote note) {
        // The target width is 50 dp converted to pixels; for example, 150 px on a density-3
        // screen.
        int size = DensityUtils.dp2px(context,50);
        String imgUrl = null;
        // Only the first image is used. A null or empty list, or an empty first URL, leaves the
        // result as null or empty.
        if(note.getImages()!=null && !note.getImages().isEmpty()){
            List<String> images = note.getImages();
            imgUrl = images.get(0);
            if(!StringUtils.isEmpty(imgUrl)){
                int rw = 0;
                int rh = 0;
                // The rw and rh query values are parsed in order. A parse failure keeps whatever
                // has been read so far, so rw=800 with an unparsable rh leaves rh at 0 and falls
                // back to a square thumbnail.
                try{
                    String rwStr = NetworkUtils.getUrlParam(imgUrl,"rw");
                    if(!StringUtils.isEmpty(rwStr)){
                        rw = Integer.parseInt(rwStr);
                    }
                    String rhStr = NetworkUtils.getUrlParam(imgUrl,"rh");
                    if(!StringUtils.isEmpty(rhStr)){
                        rh = Integer.parseInt(rhStr);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                int height;
                // The height keeps the source aspect ratio. With rw 800, rh 600 and size 150,
                // 600*150/800 gives 112 after integer division.
                if(rw!=0 && rh!=0){
                    height =  Math.round(rh * size / rw);
                }else{
                    height = size;
                }
                // Every "origin" is replaced with a token such as "150_112Q50". A "star3" URL
                // instead has its first token like "640_480cQ50" swapped for the new one. Any
                // other URL is returned unchanged.
                if (imgUrl.contains("origin")) {
                    imgUrl = imgUrl.replace("origin", size+"_" + height + "Q50");
                } else if (imgUrl.contains("star3")) {
                    String modePattern = "[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*";
                    Pattern p = Pattern.compile(modePattern);
                    Matcher m = p.matcher(imgUrl);
                    imgUrl = m.replaceFirst(size+"_" + height + "Q50");
                }
            }
        }
        return imgUrl;
    }
}
