/*
 * Displays a list of AuthoritySetting rows, each with a title and a switch that is on when the
 * setting's status is 1. onCreateViewHolder inflates a row and keeps its views in a holder.
 * onBindViewHolder passes the holder and the setting at that position to bindItem, which writes
 * the title and switch state and then installs a fresh listener. Turning a switch reports the new
 * state and that row's setting to the listener given through setListener, if one is set; the
 * adapter does not change the setting itself.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class AuthoritySettingAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as is, so later changes to it show only after a notify call.
     */
    private List<AuthoritySetting> settings;
    /**
     * May stay null, in which case switch changes are reported to no one.
     */
    private OnAuthoritySwitchListener listener;
    private Context context;

    public AuthoritySettingAdapter(Context cxt, List<AuthoritySetting> data) {
        context = cxt;
        settings = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed only for layout parameters; with attachToRoot false, RecyclerView
        // attaches the row itself.
        View holder = LayoutInflater.from(context).inflate(R.layout.authority_setting_item, parent, false);
        return new AuthorityViewHolder(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AuthorityViewHolder) {
             bindItem((AuthorityViewHolder) holder, settings.get(position));
        }

    }

    private void bindItem(AuthorityViewHolder holder, AuthoritySetting setting){
        // A final reference lets the anonymous listener below report the setting this row was
        // bound to.
        final AuthoritySetting current = setting;
        holder.titleView.setText(current.getTitle());
        holder.switchButton.setOnCheckedChangeListener(null);
        // Any status other than 1, such as 0 or 2, shows the switch off.
        if (current.getStatus() == 1) {
            holder.switchButton.setChecked(true);
        } else {
            holder.switchButton.setChecked(false);
        }
        // The old listener is cleared before setChecked and a new one is set after it, so binding
        // a recycled row does not report a switch with the old setting.
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onAuthoritySwitched(b, current);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    public void setListener(OnAuthoritySwitchListener listener) {
        this.listener = listener;
    }

    private class AuthorityViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        SwitchButton switchButton;
        public AuthorityViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_authority);
            switchButton = itemView.findViewById(R.id.switch_button);
        }
    }

    /**
     * on is the switch's new checked state, and setting is the row's object.
     */
    public interface OnAuthoritySwitchListener {
        void onAuthoritySwitched(boolean on, AuthoritySetting setting);
    }
}
