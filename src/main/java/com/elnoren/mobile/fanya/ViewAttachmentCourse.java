/*
 * Shows a course attachment as a card with a thumbnail, a title from the knowledge label and a
 * two-colored "来自-《course》" line, and opens StudentCourseActivity when the card or that line is
 * tapped. Both constructors inflate the layout and look up its views. bindAttachment then fills
 * those views for each attachment and sets or clears the click listeners, so one view can be
 * reused for different attachments. applyTheme recolors the container and text through
 * NightModeHelper, and toClazz builds the Clazz passed to the opened screen.
 */
package com.elnoren.mobile.fanya;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.fanya.aphone.ui.course.StudentCourseActivity;
import com.elnoren.fanya.common.model.AttCourse;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.ForwardCourse;
import com.elnoren.fanya.common.model.ForwardSetting;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.main.NightModeHelper;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewAttachmentCourse extends ViewAttachment {
    private Context context;
    private LayoutInflater inflater;
    private View rlContainer;
    private ImageView ivImage;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCourse;

    public ViewAttachmentCourse(Context context) {
        super(context);
        initView(context);
    }

    public ViewAttachmentCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public View getRlcontainer() {
        return rlContainer;
    }

    private void initView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // Inflating without a parent drops the layout root's own size params, so the full-width,
        // wrap-height params passed to addView supply them; contentView is the inherited field
        // that bindAttachment shows and hides.
        contentView = inflater.inflate(R.layout.view_attachment_course, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        addView(contentView, params);

        bindViews(contentView);
    }

    private void bindViews(View root) {
        ivImage = (ImageView) root.findViewById(R.id.ivImage);
        tvTitle = (TextView) root.findViewById(R.id.tvTitle);
        tvContent = (TextView) root.findViewById(R.id.tvContent);
        tvCourse = (TextView) root.findViewById(R.id.tvCourse);
        // Each id must exist in view_attachment_course, or the lookup gives null and binding later
        // fails.
        rlContainer = root.findViewById(R.id.rlcontainer);
    }

    @Override
    public void bindAttachment(final Attachment att, boolean singleScreenNumb) {
        String imgurl = null;
        // 17: course attachment
        if (att != null && att.getAttachmentType() == Attachment.TYPE_COURSE && att.getAtt_course() != null
                && att.getAtt_course().getforwardCourse() != null) {
            Attachment attachment = att;
            final AttCourse attCourse = attachment.getAtt_course();
            contentView.setVisibility(View.VISIBLE);
            // The thumbnail width is 68 dp in pixels, e.g. 204 at density 3.0, and the height is
            // derived from it.
            final int targetWidth = DensityUtils.dp2px(context, 68.0f);
            int targetHeight = 0;

            if (attCourse.getforwardCourse() != null) {
                imgurl = attCourse.getKnowledgeLogo();

                if (!StringUtils.isEmpty(imgurl)) {
                    int inImgWidth = 0;
                    int inImgHeight = 0;

                    // The rw and rh query parameters give the source size; a parse error on rw
                    // skips reading rh, and any failure leaves the affected value at 0.
                    try {
                        String iw = NetworkUtils.getUrlParameter(imgurl, "rw");
                        if (!StringUtils.isEmpty(iw)) {
                            inImgWidth = Integer.parseInt(iw);
                        }

                        String ih = NetworkUtils.getUrlParameter(imgurl, "rh");
                        if (!StringUtils.isEmpty(ih)) {
                            inImgHeight = Integer.parseInt(ih);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A missing or zero size falls back to a square thumbnail.
                    if (inImgWidth == 0 || inImgHeight == 0) {
                        targetHeight = targetWidth;
                    } else {
                        // Keeps the source aspect ratio in integer arithmetic, so the quotient is
                        // truncated before rounding. Example: width 204, rw 300 and rh 200 give
                        // 200 * 204 / 300 = 136.
                        targetHeight = Math.round(inImgHeight * targetWidth / inImgWidth);

                    }

                    // The computed size goes into the URL as WIDTH_HEIGHTQ50. Where the text
                    // "origin" is present, that text is replaced. Otherwise, for URLs containing
                    // "star3", the first token of two or more digits, an underscore and two or
                    // more digits, plus any trailing characters from [c|f] and [Q50], is replaced,
                    // so "240_180cQ50" becomes "204_136Q50". Other URLs are used unchanged.
                    if (imgurl.contains("origin")) {
                        imgurl = imgurl.replace("origin", targetWidth + "_" + targetHeight + "Q50");
                    } else if (imgurl.contains("star3")){
                        Pattern pp = Pattern.compile("[1-9][0-9]+_[1-9][0-9]+[c|f]*[Q50]*");
                        Matcher mm = pp.matcher(imgurl);
                        imgurl = mm.replaceFirst(targetWidth + "_" + targetHeight + "Q50");
                    }
                }
            }

            // Without an image URL the default drawable is shown directly; otherwise that drawable
            // is passed to loadImage along with the URL.
            if (StringUtils.isEmpty(imgurl)) {
                ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_default_image));
                ivImage.setVisibility(View.VISIBLE);
            } else {
                ActivityUtils.loadImage(context, imgurl, ivImage, R.drawable.ic_default_image);
                ivImage.setVisibility(View.VISIBLE);
            }
            tvTitle.setText(attCourse.getKnowledgeLabel());
            tvTitle.setVisibility(View.VISIBLE);
            tvContent.setVisibility(View.GONE);

            // The prefix 来自- is three characters long, so span 0–3 colors it and the rest, the
            // bracketed course name, gets the second color.
            final String titleStringBody = "《" + attCourse.getCourseName() + "》";

            String titleString = "来自-" + titleStringBody;

            SpannableString titleSpannableString = new SpannableString(titleString);
            titleSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF999999")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), 3, titleString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvCourse.setText(titleSpannableString);

            // Click and long-click handlers are attached only when singleScreenNumb is true;
            // otherwise earlier listeners on a reused view are cleared.
            if (singleScreenNumb)
            {
                // The card and the course line open the same screen with the same extras; toClazz
                // runs at tap time, not while binding.
                contentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        // The cast selects the Parcelable overload of putExtra.
                        intent.putExtra("clazz", (Parcelable) toClazz(attCourse.getforwardCourse()));
                        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                        intent.putExtra("from", attCourse.getComeFrom());
                        // From an Activity the screen is started for a result under request code
                        // 17671, so the host's onActivityResult receives it; any other context
                        // just starts it.
                        if(context instanceof Activity){
                            ((Activity)context).startActivityForResult(intent, 17671);
                        }else {
                            context.startActivity(intent);
                        }

                    }
                });
                contentView.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (attachmentListener != null) {
                            attachmentListener.onAttachmentLongClick();
                        }
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });

                tvCourse.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudentCourseActivity.class);
                        intent.putExtra("clazz", (Parcelable) toClazz(attCourse.getforwardCourse()));
                        intent.putExtra("knowledgeId", attCourse.getKnowledgeId());
                        intent.putExtra("from", attCourse.getComeFrom());
                        if(context instanceof Activity){
                            ((Activity)context).startActivityForResult(intent, 17671);
                        }else {
                            context.startActivity(intent);
                        }

                    }
                });
                tvCourse.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (attachmentListener != null) {
                            attachmentListener.onAttachmentLongClick();
                        }
                        return true;
                    }
                });
            } else {
                contentView.setOnClickListener(null);
                contentView.setOnLongClickListener(null);
                tvCourse.setOnClickListener(null);
                tvCourse.setOnLongClickListener(null);
            }
        }else {
            // Non-course or incomplete attachments hide the card and drop any listeners a recycled
            // view may still hold from an earlier bind.
            contentView.setVisibility(View.GONE);
            contentView.setOnClickListener(null);
            contentView.setOnLongClickListener(null);
            tvCourse.setOnClickListener(null);
            tvCourse.setOnLongClickListener(null);
        }
    }

    /**
     * tvCourse is not recolored here; its colors come from the spans set in bindAttachment.
     */
    public void applyTheme() {
        rlContainer.setBackgroundResource(NightModeHelper.getDrawableRes(context, R.drawable.bg_circle_border_ff0099ff));
        tvTitle.setTextColor(NightModeHelper.getColor(context, R.color.textcolor_black));
        tvContent.setTextColor(NightModeHelper.getColor(context, R.color.CommentTextColor2));
    }

    /**
     * Copies course and class fields from the forward settings, using only the first entry of the
     * course data list, which must not be empty.
     */
    private Clazz toClazz(ForwardSetting mforwardSetting){
        Clazz clazz = new Clazz();
        Course course = new Course();
        ForwardCourse forwardCourse = mforwardSetting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = mforwardSetting.getId();
        clazz.bbsid = mforwardSetting.getBbsid();
        clazz.chatid = mforwardSetting.getChatid();
        clazz.isretire = mforwardSetting.getIsretire();
        clazz.isstart = mforwardSetting.isstart();
        clazz.isthirdaq = mforwardSetting.getIsthirdaq();
        clazz.state = mforwardSetting.getState();
        return clazz;
    }
}
