/*
 * Each row shows the resource of one ResourceLog record and holds two buttons hidden off its right
 * edge. getView reuses row views through a ViewHolder tag, then on every call rebinds the text,
 * the logo and both click handlers and hides the options again. Clicks reach the listener only
 * when one has been set, so without one the revealed buttons do nothing. The pin button's label
 * follows the record's top sign: 1 reads as pinned and offers unpinning.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.gartetor.util.ActivityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * Rows of the usage record page (ResourceRecordFragment): the resource's logo and name, and two
 * swipe-out options, pin/unpin and delete, that go to the ItemActionListener.
 */
public class ResourceRecordAdapter extends ArrayAdapter<ResourceLog> {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Optional, and may be set or replaced after rows exist, because the click handlers read this
     * field at click time.
     */
    private ItemActionListener itemActionListener;

    /**
     * records is handed to ArrayAdapter, which is where getItem reads each row's record from.
     */
    public ResourceRecordAdapter(Context context, List<ResourceLog> records) {
        super(context, R.layout.item_resource_record, records);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params on the row's XML root are not
            // applied.
            convertView = inflater.inflate(R.layout.item_resource_record, null);
            holder = new ViewHolder();
            holder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            holder.logoView = (ImageView) convertView.findViewById(R.id.ivLogo);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvLabel);
            holder.optionsView = (LinearLayout) convertView.findViewById(R.id.ll_options);
            holder.topButton = (TextView) convertView.findViewById(R.id.tv_option);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_option2);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // record must not be null, since its resource is read without a check; a null resource
        // itself is handled in bindResource.
        final ResourceLog record = getItem(position);
        bindResource(holder, record.getResource());

        // A top sign of 1 means pinned, so the label offers unpinning; any other value offers
        // pinning.
        holder.topButton.setText(record.getTopSign() == 1 ? R.string.cancel_top : R.string.set_top);
        holder.topButton.setBackgroundResource(R.color.color_commen_stick);
        // The listeners are set again on each bind, because a reused row would otherwise still
        // point at the record it showed before.
        holder.topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (itemActionListener != null) {
                    itemActionListener.onTopClicked(record);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.deleteButton.setText(R.string.delete);
        holder.deleteButton.setBackgroundResource(R.color.color_commen_del);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (itemActionListener != null) {
                    itemActionListener.onDeleteClicked(record);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Runs on every bind, so a reused row gets its margin set again from the current width of
        // the options panel.
        collapseOptions(holder);
        return convertView;
    }

    /**
     * An app shows its logo and name; any other resource shows the default icon and its data name.
     */
    private void bindResource(ViewHolder holder, Resource resource) {
        // The parsed content decides the row's style: only content that parses to AppInfo gets a
        // remote logo.
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) contents;
            holder.titleView.setText(appInfo.getName());
            // Requests the logo sized to 100 by 100, with the default icon given as the fallback
            // image.
            ActivityUtils.loadImage(context, ActivityUtils.getSizedImageUrl(appInfo.getLogoUrl(), 100, 100, 1),
                    holder.logoView, R.drawable.ic_resource_default);
        } else {
            // A null resource shows an empty title.
            holder.titleView.setText(resource == null ? "" : resource.getDataName());
            holder.logoView.setImageResource(R.drawable.ic_resource_default);
        }
    }

    /**
     * Pushes the options panel past the right edge by its own width, so the swipe list reveals it
     * (SwipeListView reads the reveal width from itemContainer's right margin).
     */
    private void collapseOptions(ViewHolder holder) {
        // An UNSPECIFIED spec lets the panel measure to its natural width; for example, buttons 80
        // px wide each give 160 px and a right margin of -160.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        holder.optionsView.measure(spec, spec);
        // The cast requires itemContainer's parent to give it margin-capable layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemContainer.getLayoutParams();
        lp.rightMargin = -holder.optionsView.getMeasuredWidth();
        holder.itemContainer.setLayoutParams(lp);
    }

    static class ViewHolder {
        LinearLayout itemContainer;
        ImageView logoView;
        TextView titleView;
        LinearLayout optionsView;
        TextView topButton;
        TextView deleteButton;
    }

    /**
     * Both callbacks hand back the row's record; the adapter changes nothing itself, so any change
     * to the list is up to the listener.
     */
    public interface ItemActionListener {
        void onDeleteClicked(ResourceLog resourceLog);

        void onTopClicked(ResourceLog resourceLog);
    }
}
