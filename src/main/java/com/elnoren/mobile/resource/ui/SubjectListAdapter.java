/*
 * Shows SubjectData rows with a cover image, name, favourite count and creation date, plus an
 * optional favourite toggle. When showFavor is true, each bind asks ResourceDao whether the
 * current account's uid has a record for the subject's mooc course id. It then shows either the
 * added state or the add state, each passing its click to an OnFavorClickListener. The adapter
 * only reports clicks and does not write to ResourceDao itself, so a row changes only when getView
 * runs again.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.SubjectData;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SubjectListAdapter extends BaseAdapter {
    private Context context;
    private List<SubjectData> subjects;
    private OnFavorClickListener listener;
    /**
     * Fixed at construction and decides whether the favourite control is bound at all.
     */
    private boolean showFavor;

    public SubjectListAdapter(Context context, List<SubjectData> subjects, boolean show) {
        this.context = context;
        this.subjects = subjects;
        this.showFavor = show;
    }

    @Override
    public int getCount() {
        // A null subjects list counts as empty. getItem and getView index it directly.
        return subjects == null ? 0 : subjects.size();
    }

    @Override
    public Object getItem(int i) {
        return subjects.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SubjectViewHolder holder;
        final View view;
        // Views are found once per inflated row and cached in the tag for recycling.
        if (convertView == null) {
            holder = new SubjectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.myandhis_subject_item, null);
            holder.logoView = (RoundedImageView) convertView.findViewById(R.id.ivLogo);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.subCountView = (TextView) convertView.findViewById(R.id.tvSubCount);
            holder.createDateView = (TextView) convertView.findViewById(R.id.tvCreateDate);
            holder.subscribeView = (TextView) convertView.findViewById(R.id.tvSubscri);
            convertView.setTag(holder);
            view = convertView;
        } else {
            view = convertView;
            holder = (SubjectViewHolder) view.getTag();
        }

        final SubjectData data = subjects.get(position);
        String cover = data.getCover();
        loadCover(holder.logoView, cover);

        holder.titleView.setText(data.getName());
        // Fixed label followed by the subject's favourite count.
        holder.subCountView.setText("收藏量:" + data.getSubCount());

        String createDate = formatDate(data.getCreatetime());
        holder.createDateView.setText(createDate);

        // When false, subscribeView is not touched and keeps whatever visibility it has.
        if (showFavor) {
            bindFavorButton(data, holder.subscribeView);
        }

        return view;
    }

    private void loadCover(RoundedImageView view, String cover) {
        ActivityUtils.loadImage(context, cover, view, R.drawable.ic_elnoren_default);
    }

    /**
     * Rechecked on each bind. Both branches replace the click listener, so a recycled view always
     * acts on its current subject.
     */
    private void bindFavorButton(final SubjectData subject, TextView tv) {
        tv.setVisibility(View.VISIBLE);
        boolean isFavored = ResourceDao.getInstance(context).exists(AccountManager.getInstance().getCurrentAccount()
                .getUid(), "100000001", subject.getMooc_courseId());
        // Added state uses grey text and border with onRemoveFavor, and the other state uses blue
        // with onAddFavor.
        if (isFavored) {
            tv.setText(R.string.bookCollections_added_favor);
            tv.setTextColor(0xff999999);
            tv.setBackgroundResource(R.drawable.border_radius_gray);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onRemoveFavor(subject);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            tv.setText(R.string.bookCollections_add_favor);
            tv.setTextColor(0xff0099ff);
            tv.setBackgroundResource(R.drawable.border_radius_blue);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (listener != null) {
                        listener.onAddFavor(subject);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * Times of 0 or less give empty text. Other times are epoch milliseconds in the default time
     * zone.
     */
    private String formatDate(long time) {
        if (time <= 0) return "";
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)).toString();
        // A date in the current year drops the year and shows only the two-digit month and day.
        // Older or later years keep the full year-month-day form.
        if (date.startsWith("" + Calendar.getInstance().get(Calendar.YEAR))) {
            return new SimpleDateFormat("MM-dd").format(new Date(time)).toString();
        }
        return date;
    }

    public void setListener(OnFavorClickListener listener) {
        this.listener = listener;
    }

    /**
     * Caches the row's views in the tag.
     */
    class SubjectViewHolder {
        public RoundedImageView logoView;
        public TextView titleView;
        public TextView subCountView;
        public TextView createDateView;
        public TextView subscribeView;
    }

    /**
     * Called with the row's subject. Nothing is called when no listener is set.
     */
    public interface OnFavorClickListener {
        void onAddFavor(SubjectData subjectData);

        void onRemoveFavor(SubjectData subjectData);
    }

}
