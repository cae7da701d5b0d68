/*
 * Shows four fixed labels in an ActionPopup anchored at the view. Once the popup reports a chosen
 * label, it dismisses the popup and calls the matching listener method. The listener is read only
 * when a label is picked, so it must be set before then.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils;
import com.gartetor.widget.ActionPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a group resource comes from (GroupBranchResourcePicker.showPopupMenu): the resource library, the cloud
 * disk, notes or a web app, as a popup at the given view.
 */
public class ResourceOptMenu {

    public interface OnOptionClickListener {
        void onResourceClick();

        void onCloudDiskClick();

        void onNoteClick();

        void onWebAppClick();
    }

    private final Context context;
    private final View anchor;
    private OnOptionClickListener listener;

    public ResourceOptMenu(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    public void setOnOptionClickListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // The labels are kept as finals so the callback can tell the choice apart by comparing the
        // picked label's text with each one.
        final String resource = context.getString(R.string.attach_resource);
        final String cloud = context.getString(R.string.attach_yun_pan);
        final String note = context.getString(R.string.attach_note);
        final String webApp = context.getString(R.string.attach_datum);
        List<String> labels = new ArrayList<>();
        labels.add(resource);
        labels.add(cloud);
        labels.add(note);
        labels.add(webApp);
        final ActionPopup popup = new ActionPopup();
        popup.init(context, labels);
        popup.setOnActionSelectListener(new ActionPopup.ActionSelectListener() {
            @Override
            public void onActionSelected(String label) {
                // Dismissed first, so the popup is gone before any listener method runs.
                popup.dismiss();
                // Matching is by text. If two labels ever resolve to the same string, the earlier
                // branch wins; a label matching none of them calls nothing.
                if (StringUtils.isEqual(label, resource)) {
                    listener.onResourceClick();
                } else if (StringUtils.isEqual(label, cloud)) {
                    listener.onCloudDiskClick();
                } else if (StringUtils.isEqual(label, note)) {
                    listener.onNoteClick();
                } else if (StringUtils.isEqual(label, webApp)) {
                    listener.onWebAppClick();
                }
            }
        });
        popup.showAt(anchor, Gravity.RIGHT | Gravity.TOP);
    }
}
