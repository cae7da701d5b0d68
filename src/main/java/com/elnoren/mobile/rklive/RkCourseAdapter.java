/*
 * Binds courses to RecyclerView rows: the course type from classify JSON, the name, a count and
 * total size of finished chapters, an expiry line and a cover image. For each row it queries the
 * chapter store for the current account's chapters of that course with download_status 2 and
 * unzip_status 1, then sums their sizes. Days left are computed from the course's stored time
 * stamp, with the device clock used only as a plausibility check. The result is written back to
 * the entity and also decides the expired icon.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程列表Adapter
 */
@NBSInstrumented
class RkCourseAdapter extends RecyclerView.Adapter {

    /**
     * remainingDays returns this instead of a number when the device clock differs from the stored
     * time stamp by a day or more. The bind code compares against it by value.
     */
    public static final String SYSTEM_TIME_ERROR = "系统时间有误";

    private Context context;
    private List<RkCourseInfoEntity> courses;

    public RkCourseAdapter(Context context, List<RkCourseInfoEntity> courses) {
        this.context = context;
        this.courses = courses;
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_rk_offline_download, null);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((CourseViewHolder) holder, position);
    }

    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        RkCourseInfoEntity course = courses.get(position);

        String courseClassify = course.getClassify();

        try {
            // Classify is stored as JSON text; if it fails to parse, the type view is cleared.
            JSONObject classify = NBSJSONObjectInstrumentation.init(courseClassify);
            String cname = classify.getString("cname");
            holder.courseType.setText(cname);
        } catch (JSONException e) {
            holder.courseType.setText("");
            Log.e("rk", Log.getStackTraceString(e));
        }
        holder.courseName.setText(course.getCourseName());

        // Selects rows belonging to the signed-in account and this course whose download and unzip
        // statuses are 2 and 1. The values are concatenated straight into the where clause.
        String selection = ChapterTable.COLUMN_PUID + "=" + AccountManager.getInstance().getCurrentAccount().getPuid() +
                " and " + ChapterTable.COLUMN_COURSE_ID + "=" + course.getId() + " and " +
                ChapterTable.COLUMN_DOWNLOAD_STATUS + "=" + "2" + " and " +
                ChapterTable.COLUMN_UNZIP_STATUS + "=" + "1";

        // 已下载节数
        List<RkChapterEntity> chapters = RkChapterDao.getInstance(context).queryChapters(selection);
        String totalSize = formatTotalSize(chapters);

        // For example, 3 matching chapters totalling 5,242,880 bytes in a course of 10 chapters
        // reads 已下载 3(5.0 M) | 全部 10.
        StringBuilder sb = new StringBuilder();
        sb.append("已下载 ").append(chapters.size()).append("(").append(totalSize).append(" M)");
        sb.append(" | 全部 ").append(course.getChapterCount());
        holder.downloadCount.setText(sb);

        // Only the part of the expiry time before the first space is shown.
        String expiryDate = course.getExpiryTime().split(" ")[0];
        String remainingDays = remainingDays(course);
        // The computed value is written back onto the course entity on every bind.
        course.setRemainingTime(remainingDays);

        if (SYSTEM_TIME_ERROR.equals(remainingDays)) {
            // Span layout: the expiry date in the highlight colour, the four characters of " 到期 "
            // in grey, then the warning text highlighted up to the end.
            int length = expiryDate.length();
            SpannableStringBuilder builder = new SpannableStringBuilder()
                    .append(expiryDate).append(" 到期 ").append(remainingDays);
            builder.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_cc_publisher)), 0,
                    length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_999999)), length,
                    length + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_cc_publisher)), length + 4,
                    builder.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(builder);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder()
                    .append(expiryDate)
                    .append(" 到期 ")
                    .append("距离到期还有").append(remainingDays).append("天");
            // lastIndexOf finds the appended day count even if the same digits appear in the date,
            // because only 天 follows it. For example, days "5" lands just before the final
            // character.
            int start = builder.toString().lastIndexOf(remainingDays);
            int length = expiryDate.length();
            builder.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_cc_publisher)), 0,
                    length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(
                            context.getResources().getColor(R.color.color_999999)), length,
                    start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.color_cc_publisher)), start, start + remainingDays.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // The one character after the number is 天, greyed like the rest of the label.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(
                            R.color.color_999999)), start + remainingDays.length(),
                    start + remainingDays.length() + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.remainingTime.setText(builder);
        }

        // 已经过期
        holder.expiredIcon.setVisibility("0".equals(remainingDays) ? View.VISIBLE : View.GONE);

        //获取课程列表图片，如果没有则设置默认图片
        ActivityUtils.loadImage(context, course.getCoverImg(), holder.courseImage, R.drawable.icon_user_head_portrait);
    }

    /**
     * Parses time_stamp and, when it lies within 24 hours of the device clock in either direction,
     * returns the whole days to expiry plus one. An unparseable time stamp becomes 0, fails that
     * check and yields SYSTEM_TIME_ERROR.
     */
    private String remainingDays(RkCourseInfoEntity course) {
        String sTimeStamp = course.getTimeStamp();
        long timeStamp;
        try {
            timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(sTimeStamp).getTime();
        } catch (ParseException e) {
            timeStamp = 0;
            e.printStackTrace();
        }

        if (Math.abs(System.currentTimeMillis() - timeStamp) < 24 * 60 * 60 * 1000) {
            long expiryTime;
            try {
                expiryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(course.getExpiryTime()).getTime();
            } catch (ParseException e) {
                expiryTime = 0;
                e.printStackTrace();
            }

            // For example, an expiry 10 days 5 hours after the time stamp gives 10 full days,
            // shown as 11, and exactly 3 days gives 4. Zero or negative differences, including an
            // unparseable expiry time, give "0".
            long diffTime = expiryTime - timeStamp;
            return diffTime > 0 ? (((int) ((diffTime / 1000 / 60 / 60 / 24))) + 1) + "" : 0 + "";
        }

        return SYSTEM_TIME_ERROR;
    }

    /**
     * Sums total_size in bytes across the chapters and formats it in megabytes with one decimal,
     * so an empty list gives 0.0.
     */
    private String formatTotalSize(List<RkChapterEntity> chapters) {
        double totalSize = 0;
        for (RkChapterEntity chapter : chapters) {
            totalSize += chapter.getTotalSize();
        }
        DecimalFormat fnum = new DecimalFormat("#0.0");
        return fnum.format(totalSize / 1024.0 / 1024.0);
    }


    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return courses == null ? 0 : courses.size();
    }

    class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView courseType, courseName, downloadCount, remainingTime;
        ImageView courseImage;
        ImageView expiredIcon;

        CourseViewHolder(View view) {
            super(view);
            courseType = (TextView) view.findViewById(R.id.course_type);
            courseName = (TextView) view.findViewById(R.id.course_name);
            downloadCount = (TextView) view.findViewById(R.id.download_count);
            remainingTime = (TextView) view.findViewById(R.id.remaining_time);
            courseImage = (ImageView) view.findViewById(R.id.course_image);
            expiredIcon = (ImageView) view.findViewById(R.id.expired);
        }
    }
}
