/*
 * Renders the list of invited people, with an avatar, display name, school name, verification time
 * and optional flower statistics in each row. ArrayAdapter owns the data and getItem, and getView
 * reuses rows through a ViewHolder stored in the tag. Flower data comes from a pluggable
 * FlowerDataProvider that is queried on every bind, so callers decide what each person shows.
 * Swapping the provider at runtime affects only rows bound after the swap.
 */
package com.elnoren.mobile.settings;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 类名：InvitePersonAdapter
 *
 */
public class InvitePersonAdapter extends ArrayAdapter<InvitePersonInfo> {

    /**
     * Static, so every instance inflates the same row layout, and the same id is also handed to
     * ArrayAdapter's constructor.
     */
    private static int layoutResId = R.layout.item_app_share_friend;
    private Context context;
    private LayoutInflater inflater;
    private InvitePersonAdapter.FlowerDataProvider flowerProvider;


    public InvitePersonAdapter(Context context, List<InvitePersonInfo> objects) {
        super(context, layoutResId, objects);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        InvitePersonAdapter.ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InvitePersonAdapter.ViewHolder) convertView.getTag();
        }
        final InvitePersonInfo entity = getItem(position);
        ActivityUtils.loadImage(context, entity.getPic(), holder.logoView, R.drawable.icon_user_head_portrait);
        // The real name is preferred; when it is empty the nick is shown, even if the nick is
        // empty too.
        if (!StringUtils.isEmpty(entity.getName())) {
            holder.nameView.setText(entity.getName());
        } else {
            holder.nameView.setText(entity.getNick());
        }
        holder.unitView.setText(entity.getSchoolname());
        holder.timeView.setText(formatTime(entity.getVerifytime()));
        // Flower stats are filled in only when a provider is set and returns data. Otherwise the
        // stats view is hidden.
        UserFlowerData flowerData = null;
        if (flowerProvider != null) {
            flowerData = flowerProvider.getFlowerData(entity);
        }
        if (flowerData != null) {
            holder.flowerView.setVisibility(View.VISIBLE);
            holder.flowerView.setFlowerViewData(flowerData);
        } else {
            // INVISIBLE rather than GONE keeps the row's height and layout the same whether or not
            // stats are present.
            holder.flowerView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * time is in epoch milliseconds. The years of now and of time are compared as four-digit
     * strings in the default time zone. In the same year, the year is dropped and month-day
     * hour:minute is shown; otherwise the full year is prefixed. New formatters are built on each
     * call.
     */
    private String formatTime(long time) {
        if (new SimpleDateFormat("yyyy").format(new Date()).toString().equals(new SimpleDateFormat("yyyy").format(new Date(time)).toString())) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    public void setFlowerProvider(InvitePersonAdapter.FlowerDataProvider flowerProvider) {
        this.flowerProvider = flowerProvider;
    }

    /**
     * Returns the flower stats for one person, or null to hide the stats view for that row.
     */
    public interface FlowerDataProvider {
        UserFlowerData getFlowerData(InvitePersonInfo entity);
    }

    static class ViewHolder {

        private CircleImageView logoView;
        private TextView nameView;
        private TextView unitView;
        private StatisUserDataView flowerView;
        private TextView timeView;


        public ViewHolder(@NonNull View itemView) {
            logoView = (CircleImageView) itemView.findViewById(R.id.ivLogo);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            flowerView = (StatisUserDataView) itemView.findViewById(R.id.userFlower);
            unitView = (TextView) itemView.findViewById(R.id.tvUnit);
            timeView = (TextView) itemView.findViewById(R.id.tvTime);

        }
    }
}
