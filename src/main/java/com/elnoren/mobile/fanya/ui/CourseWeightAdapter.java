/*
 * Shows course weight settings in a RecyclerView with two kinds of row: an on/off flag config, and
 * a weight item with a title, a proportion and a subtitle whose placeholder keys are replaced by
 * tappable values. Item type 1 picks the flag row and any other value the weight row, and binding
 * then dispatches on the holder's class. The flag switch writes straight back into the item's flag
 * config. Taps on proportions and on subtitle values go out through WeightItemListener, and
 * bindSubtitle stores each placed value's start offset on its Config.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.Config;
import com.elnoren.mobile.fanya.model.CourseWeightItem;
import com.elnoren.mobile.fanya.model.WeightItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class CourseWeightAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<CourseWeightItem> items;

    /**
     * Only the ordinals are used, as the view types: ITEM_FLAG_CONFIG is 0 and ITEM_WEIGHT_ITEM is
     * 1.
     */
    enum ITEM_TYPE{
        ITEM_FLAG_CONFIG,
        ITEM_WEIGHT_ITEM
    }

    interface WeightItemListener{
        void onProportionClick(CourseWeightItem item);
        void onConfigClick(CourseWeightItem item, Config config);
    }

    private WeightItemListener listener;

    /**
     * The list is kept as passed, not copied; flag switches write into its items and getItemCount
     * reads its size.
     */
    public CourseWeightAdapter(Context context, List<CourseWeightItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a type of exactly 1 gives a flag row; every other value gives a weight row.
        if(items.get(position).getItemType() == 1){
            return ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal();
        }else{
            return ITEM_TYPE.ITEM_WEIGHT_ITEM.ordinal();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == ITEM_TYPE.ITEM_FLAG_CONFIG.ordinal()){
            View v = LayoutInflater.from(context).inflate(R.layout.item_flag_config, parent, false);
            return new FlagConfigViewHolder(v);
        }else{
            View v = LayoutInflater.from(context).inflate(R.layout.item_course_weight, parent, false);
            return new WeightItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CourseWeightItem item = items.get(position);
        // Dispatches on the holder's class, so each holder always reaches the binder that matches
        // its layout.
        if(holder instanceof FlagConfigViewHolder){
            bindFlagConfig(item, (FlagConfigViewHolder) holder);
        }else if(holder instanceof WeightItemViewHolder){
            bindWeightItem(item, (WeightItemViewHolder) holder, position);
        }
    }

    private void bindFlagConfig(CourseWeightItem item, FlagConfigViewHolder holder){
        holder.flagTitleView.setText(item.getFlagConfig().getTitle());
        // The old listener is cleared before setChecked, so a recycled holder's previous
        // listener cannot write this new state into another item's flag config.
        holder.flagSwitch.setOnCheckedChangeListener(null);
        holder.flagSwitch.setChecked(item.getFlagConfig().getFlag() == 1);
        holder.flagSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes the item's flag in place, so the caller sees the switch state in its own
                // list; no notify call is made.
                if(isChecked){
                    item.getFlagConfig().setFlag(1);
                }else{
                    item.getFlagConfig().setFlag(0);
                }
            }
        });
    }

    private void bindWeightItem(CourseWeightItem item, WeightItemViewHolder holder, int position)
    {
        // Title text is set on every bind; the proportion and subtitle below also reset or replace
        // what a recycled holder showed.
        holder.titleView.setText(item.getWeightItem().getTitle());

        // With no proportion, the text and click listener from a recycled holder are cleared.
        if(item.getWeightItem().getProportion() != null){
            holder.proportionView.setText(item.getWeightItem().getProportion().getValue());
            holder.proportionView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if(listener != null){
                        listener.onProportionClick(item);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }else{
            holder.proportionView.setText("");
            holder.proportionView.setOnClickListener(null);
        }


        bindSubtitle(item, holder);
        // Only the last row shows the footer and hides the divider. Because this depends on
        // position, a row that stops being last keeps its footer until it is bound again.
        if(position == items.size() - 1){
            holder.footerView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
        }else{
            holder.footerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    private void bindSubtitle(CourseWeightItem item, WeightItemViewHolder holder)
    {
        holder.subtitleView.setText("");
        WeightItem weightItem = item.getWeightItem();
        // A null or empty config list shows the raw subtitle with no spans.
        if(weightItem.getConfig() == null || (weightItem.getConfig() != null && weightItem.getConfig().isEmpty())){
            holder.subtitleView.setText(weightItem.getSubtitle());
        }else{
            String subtitle = weightItem.getSubtitle();

            // Replace each config key with its padded value and remember where it starts
            List<Config> placed = new ArrayList<>();
            for(Config config : weightItem.getConfig()){
                String key = config.getKey();
                // Keys that do not occur are skipped, so they get no index and no span.
                if(subtitle.contains(key)){
                    // The value is padded with one space on each side; shift is how much each
                    // replacement lengthens the text. For key x and value 10, the value becomes "
                    // 10 " and the shift is 4 - 1 = 3.
                    String value = " " + config.getValue() + " ";
                    int shift = value.length() - key.length();
                    // Replacing this key moves every value placed earlier that lies after one of
                    // its matches. Example: subtitle "y x" with x→10 and then y→5. x is placed at
                    // 2, giving "y  10 ". y has shift 2 and one match before 2, so x moves to 4,
                    // which matches " 5   10 ".
                    for(Config done : placed){
                        int count = 0;
                        // Steps past each match by the key length, counting matches the same
                        // non-overlapping way String.replace replaces them; the max with 1 keeps
                        // the scan moving forward.
                        for(int at = subtitle.indexOf(key); at >= 0 && at < done.getIndex(); at = subtitle.indexOf(key, at + Math.max(key.length(), 1))){
                            count++;
                        }
                        done.setIndex(done.getIndex() + count * shift);
                    }
                    // Records the first match before replacing. Every match is replaced, but only
                    // this first one gets a span.
                    config.setIndex(subtitle.indexOf(key));
                    subtitle = subtitle.replace(key, value);
                    placed.add(config);
                }
            }

            SpannableString string = new SpannableString(subtitle);

            // This loop covers only configs whose key was found and so had an index set in
            // this pass.
            for(Config config : placed){
                int index = config.getIndex();

                // The span starts at the stored index and runs for the value's length plus 2 for
                // the padding spaces. ("" + value) uses the same string conversion as the
                // replacement, so the lengths agree even for a null value.
                string.setSpan(new ClickableSpan(){

                    @Override
                    public void onClick(@NonNull View widget){
                        NBSActionInstrumentation.onClickEventEnter(widget, this);
                        if(listener != null){
                            listener.onConfigClick(item, config);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds)
                    {
                        super.updateDrawState(ds);
                        // Draws each value as an underlined link in a fixed blue at 16dp, whatever
                        // the rest of the subtitle's style is.
                        ds.setColor(Color.parseColor("#0099ff"));
                        ds.setUnderlineText(true);
                        ds.setTextSize(DensityUtil.dp2px(context, 16));
                    }
                }, index, index + ("" + config.getValue()).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.subtitleView.setText(string);
            // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan
            // onClick handlers.
            holder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Child views are looked up once here, so binding only sets text, listeners and visibility.
     */
    private class FlagConfigViewHolder extends RecyclerView.ViewHolder{
        TextView flagTitleView;
        SwitchButton flagSwitch;
        public FlagConfigViewHolder(View view){
            super(view);
            flagTitleView = view.findViewById(R.id.tv_flag);
            flagSwitch = view.findViewById(R.id.switch_button);
        }
    }

    private class WeightItemViewHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView proportionView;
        TextView subtitleView;
        TextView footerView;
        View dividerView;
        public WeightItemViewHolder(View view){
            super(view);
            titleView = view.findViewById(R.id.tv_title);
            proportionView = view.findViewById(R.id.tv_proportion);
            subtitleView = view.findViewById(R.id.tv_subtitle);
            footerView = view.findViewById(R.id.tv_footer);
            dividerView = view.findViewById(R.id.divider_view);
        }
    }

    /**
     * Returns null until setListener has been called.
     */
    public WeightItemListener getListener()
    {
        return listener;
    }

    public void setListener(WeightItemListener listener){
        this.listener = listener;
    }
}
