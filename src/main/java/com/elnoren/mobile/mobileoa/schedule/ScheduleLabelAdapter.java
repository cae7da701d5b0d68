/*
 * Shows schedule labels as rows, each with a name and a check box, where the checked row follows
 * the current keyword. The setters replace the list or keyword without notifying the adapter, so
 * callers refresh it themselves. Binding reads labels by position, so the list must stay in step
 * with getItemCount.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.CollectionUtils;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.gartetor.util.StringUtils;

import java.util.List;

public class ScheduleLabelAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder>{
    public Context context;
    public List<ScheduleLabelInfo> labels;
    public int selectedIndex = 0;
    public String keyword;

    public ScheduleLabelAdapter(Context context, List<ScheduleLabelInfo> labels){
        this.context = context;
        this.labels = labels;
    }

    public void setLabels(List<ScheduleLabelInfo> labels) {
        this.labels = labels;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The row is inflated without a parent, so layout params from the XML root are not
        // applied.
        View viewItem = View.inflate(viewGroup.getContext(),
                R.layout.item_schedule_label_check, null);
        return new LabelViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ScheduleLabelInfo label = labels.get(i);
        LabelViewHolder labelHolder = (LabelViewHolder) viewHolder;
        labelHolder.nameText.setText(label.getLabelname());
        // With a keyword, only rows whose name equals it are checked, which can be several if
        // names repeat. With an empty or null keyword only the first row is checked; for example,
        // labels A, B, C show A checked.
        if(!StringUtils.isEmpty(keyword)){
            labelHolder.checkBox.setChecked(StringUtils.isEqual(label.getLabelname(), keyword));
        }else{
            labelHolder.checkBox.setChecked(i == 0);
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return CollectionUtils.isEmpty(labels) ? 0 : labels.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Returns the position itself as the swipe layout id.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 reports type 0 and all other rows type 1, but both types inflate the same layout.
        return position == 0 ? 0 : 1;
    }

    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public CheckBox checkBox;

        public LabelViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.label_name);
            checkBox = (CheckBox) itemView.findViewById(R.id.label_check_cb);
        }
    }
}
