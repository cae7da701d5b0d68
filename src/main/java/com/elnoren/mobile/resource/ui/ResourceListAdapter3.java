/*
 * Adapts a list of resources to swipeable rows, each showing an app name and logo and a hidden
 * "move" option that appears when the row is slid open. getView reuses rows through a view holder,
 * then bindAppInfo fills the title and logo from the resource's app info, and bindMoveButton sets
 * up the move option, enables sliding and collapses the options panel. Tapping the move option
 * passes that row's resource to the OnMoveListener registered with setMoveListener.
 */
package com.elnoren.mobile.resource.ui;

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
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.ViewSwipeListItem;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ResourceListAdapter3 extends ArrayAdapter<Resource> {

    private LayoutInflater inflater;
    private Context context;

    private List<Resource> resources;

    /**
     * Must be set through setMoveListener before any move option is tapped, because the click
     * handler calls it directly.
     */
    private OnMoveListener moveListener;

    public ResourceListAdapter3(Context context, List<Resource> resources) {
        super(context, R.layout.item_system_app, resources);
        this.context = context;
        this.resources = resources;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views found on first inflation are cached in the row's tag so recycled rows skip the
        // findViewById lookups.
        ItemViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_system_app, null);
            viewHolder = new ItemViewHolder();
            viewHolder.itemContainer = (LinearLayout) convertView.findViewById(R.id.itemContainer);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvLabel);
            viewHolder.logoView = (ImageView) convertView.findViewById(R.id.ivLogo);
            viewHolder.optionsView = (LinearLayout) convertView.findViewById(R.id.ll_options);
            viewHolder.moveButton = (TextView) convertView.findViewById(R.id.tv_option1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }
        Resource resource = getItem(position);
        bindAppInfo(viewHolder, resource);
        // Binding runs for new and recycled rows alike, so the click handler always refers to the
        // resource now at this position.
        bindMoveButton(convertView, viewHolder, resource);
        return convertView;
    }

    private void bindMoveButton(View convertView, ItemViewHolder viewHolder, final Resource resource) {
        viewHolder.moveButton.setVisibility(View.VISIBLE);
        viewHolder.moveButton.setText(R.string.move_resource);
        viewHolder.moveButton.setBackgroundResource(R.color.color_commen_move);
        // Sliding is enabled only when the row's root view is a ViewSwipeListItem; otherwise this
        // call does nothing.
        setItemSlideable(convertView, true);
        viewHolder.moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                moveListener.onMove(resource);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Runs after the option is configured so the measured width includes the current button
        // text.
        collapseOptions(viewHolder);
    }

    private void setItemSlideable(View convertView, boolean slideable) {
        if (ViewSwipeListItem.class.isInstance(convertView)) {
            ViewSwipeListItem swipeListItem = (ViewSwipeListItem) convertView;
            swipeListItem.setSlideable(slideable);
        }
    }

    private void collapseOptions(ItemViewHolder viewHolder) {
        // UNSPECIFIED specs let the options panel report its natural width. For example, a panel
        // measuring 120 px gives a right margin of -120, so the container extends 120 px past the
        // row's right edge and the options stay hidden until the row is slid.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.optionsView.measure(widthMeasureSpec, heightMeasureSpec);
        int optionsWidth = viewHolder.optionsView.getMeasuredWidth();
        // The cast requires the container's parent layout to supply margin-aware layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewHolder.itemContainer.getLayoutParams();
        lp.rightMargin = -optionsWidth;
        viewHolder.itemContainer.setLayoutParams(lp);
    }

    /**
     * Holds the row's child views so binding does not search the view tree again.
     */
    class ItemViewHolder {
        LinearLayout itemContainer;
        TextView titleView;
        ImageView logoView;
        LinearLayout optionsView;
        TextView moveButton;
    }

    private void bindAppInfo(ItemViewHolder viewHolder, Resource resource) {
        Object object = ResourceUtils2.getAppInfo(resource);
        // When the lookup yields anything other than an AppInfo, the title and logo are left
        // unchanged.
        if (object instanceof AppInfo) {
            AppInfo appInfo = (AppInfo) object;
            viewHolder.titleView.setText(appInfo.getName());
            // The app id is matched against site ids stored as string resources; an id that
            // matches none of the four leaves the logo unchanged.
            if (StringUtils.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_book_mark))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_bookmark);
            } else if (StringUtils.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_course))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_course);
            } else if (StringUtils.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_cloud))) {
                viewHolder.logoView.setImageResource(R.drawable.ic_resource_cloud);
            } else if (StringUtils.isEqual(appInfo.getAppId(), context.getString(R.string.site_id_res_down))) {
                viewHolder.logoView.setImageResource(R.drawable.img_downloadcenter);
            }
        }
    }

    public void setMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * Receives the resource whose row's move option was tapped.
     */
    public interface OnMoveListener {
        public void onMove(Resource resource);
    }
}
