/*
 * Shows a list of category labels as a grid in a focusable popup below an anchor view and reports
 * taps back to the caller. Each show call builds a fresh PopupWindow backed by a
 * CategoryOptionAdapter. For the personal cloud type the adapter draws each label with a selected
 * or unselected category icon; for other types it shows plain text. Item taps go to the
 * OnOptionSelectedListener together with the adapter, while tapping the panel background or
 * calling dismiss closes the window, and every close reaches the OnDismissListener through
 * onDismiss. Listeners are read at event time, so they can be set before or after show.
 */
package com.elnoren.mobile.clouddisk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.ui.CloudFragment;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.popup.PopupUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class CategoryOptionsPopup implements View.OnClickListener, PopupWindow.OnDismissListener {

    /**
     * Replaced by each show call that has options and null until the first one, which is why
     * dismiss and isShowing check it first.
     */
    private PopupWindow popupWindow;
    private OnOptionSelectedListener optionListener;
    private OnDismissListener dismissListener;
    /**
     * Cloud type as an ordinal of CloudFragment.CLOUD_TYPE, handed to each adapter to choose the
     * item layout and whether icons are drawn.
     */
    private int type;
    public CategoryOptionsPopup(int cloudType){
        super();
        type = cloudType;
    }

    /**
     * Returns at once when options is null or empty, leaving any earlier window untouched.
     * selectedOption only decides which icon is drawn as selected, by string comparison with the
     * category labels.
     */
    public void show(Activity activity, View anchorView, ArrayList<String> options, String selectedOption) {
        if (options == null || options.isEmpty()) {
            return;
        }

        View panel = LayoutInflater.from(activity).inflate(R.layout.pw_category_options_panel, null);
        // Tapping the panel around the grid items closes the popup.
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        GridView optionsGv = panel.findViewById(R.id.gv_panel);
        final CategoryOptionAdapter adapter = new CategoryOptionAdapter(activity, selectedOption, options, type);
        optionsGv.setAdapter(adapter);
        optionsGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Selecting does not close the popup; the listener gets the adapter as well as the
                // label so it can react, for example by dismissing.
                String option = adapter.getItem(position);
                if (optionListener != null) {
                    optionListener.onOptionSelected(option, adapter);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // The last argument makes the window focusable, so it takes key and touch input while
        // open.
        popupWindow = new PopupWindow(panel, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A semi-transparent black background dims the area around the grid, and a non-null
        // background together with outside touchable lets taps outside the window close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        popupWindow.setOutsideTouchable(true);
        // Sends every close, whatever its cause, to onDismiss and from there to the dismiss
        // listener.
        popupWindow.setOnDismissListener(this);

        PopupUtils.showBelow(activity, anchorView, popupWindow);
    }

    /**
     * Does nothing before the first show or when the window is already closed.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * Closes the window only for a view whose id is btn_dismiss; clicks from any other view are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btn_dismiss) {
            popupWindow.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }


    /**
     * Receives the label at the tapped position and the adapter that displayed it.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(String option, CategoryOptionAdapter adapter);
    }

    public void setOptionListener(OnOptionSelectedListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OnDismissListener {
        void onDismissed();
    }
    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Adapter over the option labels. The selected label is fixed at construction, so changing
     * which icon looks selected needs a new adapter, that is, a new show call.
     */
    public static class CategoryOptionAdapter extends ArrayAdapter<String> {
        String selected;
        ArrayList<String> items;
        Context context;
        LayoutInflater inflater;
        int cloudType;

        public CategoryOptionAdapter(Context context, String selected, ArrayList<String> options, int type) {
            super(context, R.layout.item_resource_selector_option, options);
            this.selected = selected;
            this.items = options;
            this.context = context;
            this.cloudType = type;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // The layout depends on the cloud type, which is fixed per adapter, so a recycled
                // convertView always comes from the same layout and already carries a ViewHolder
                // tag.
                if (cloudType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()){
                    convertView = inflater.inflate(R.layout.item_category_option, null);
                }else{
                    convertView = inflater.inflate(R.layout.item_unit_yun_pan_type_option, null);
                }
                holder = new ViewHolder();
                holder.label = convertView.findViewById(R.id.tv_option);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            bindOption(holder, getItem(position));
            return convertView;
        }

        private void bindOption(ViewHolder holder, String option) {
            // Only the personal cloud gets icons. Each option is matched against the six localized
            // category labels. For example, with option and selected both equal to the document
            // label, the document select icon is set above the text, while every other known
            // category gets its un_select icon. A label matching none of them keeps whatever top
            // drawable its view had from an earlier binding.
            if (cloudType == CloudFragment.CLOUD_TYPE.TYPE_PERSONAL_CLOUD.ordinal()){
                if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_document))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_document))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_document_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_document_un_select, 0, 0);
                    }
                } else if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_all))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_all))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_all_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_all_un_select, 0, 0);
                    }
                } else if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_image))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_image))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_img_un_select, 0, 0);
                    }
                } else if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_music))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_music))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_music_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_music_un_select, 0, 0);
                    }
                } else if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_video))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_video))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_video_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_video_un_select, 0, 0);
                    }
                }else if (StringUtils.isEqual(option, context.getString(R.string.cloud_category_other))) {
                    if (StringUtils.isEqual(selected, context.getString(R.string.cloud_category_other))) {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_other_select, 0, 0);
                    } else {
                        holder.label.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_category_other_un_select, 0, 0);
                    }
                }
                holder.label.setText(option);
            }else{
                // Other cloud types show the label only, with whatever drawables the item layout
                // itself defines.
                holder.label.setText(option);
            }
        }

        static class ViewHolder {
            TextView label;
        }
    }

}
