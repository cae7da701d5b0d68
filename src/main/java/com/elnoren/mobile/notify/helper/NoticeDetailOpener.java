/*
 * Chooses and starts the detail screen for a notice based on its source type and source URL.
 * Approval types 4001 and 4002 always open the approval screen. Otherwise, a non-empty URL opens
 * the web viewer, and anything left opens the plain notice body screen.
 */
package com.elnoren.mobile.notify.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.ApprovalBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;

public class NoticeDetailOpener {

    public static boolean open(NoticeInfo info, Activity activity,int requestCode) {
        // The title depends on source type alone: 1000 uses a string resource, 4000 to 4002 use a
        // fixed approval label, and any other type uses a fixed notice label.
        String noticetitle;
        if (info.getSourceType() == 1000) {
            noticetitle = activity.getString(R.string.pcenter_letter);
        } else if (info.getSourceType() == 4000
                || info.getSourceType() == 4001
                || info.getSourceType() == 4002) {
            noticetitle = "审批";
        } else {
            noticetitle = "通知";
        }
        // Type 4000 gets the approval title but skips this branch. It ends up in the web viewer
        // when it has a URL, and in the notice body screen when it does not.
        if (info.getSourceType() == 4001
                || info.getSourceType() == 4002) {
            Intent intent = new Intent(activity, ApprovalBodyActivity.class);
            Bundle b = new Bundle();
            b.putInt("noticeId", info.getId());
            b.putString("noticetitle", noticetitle);
            intent.putExtras(b);
            activity.startActivityForResult(intent,requestCode);
        } else if (!StringUtils.isEmpty(info.getSourceUrl())) {
            // The notice is marked read on this object before the web viewer opens. That screen is
            // started without a request code, so the caller gets no result back for it.
            info.setIsread(1);
            Intent intent = new Intent(activity, WebAppViewerActivity.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle("");
            params.setUseClientTool(1);
            params.setUrl(info.getSourceUrl());
            intent.putExtra("webViewerParams",params);
            activity.startActivity(intent);
        } else {
            // The body screen receives the whole parcelled notice together with its id and folder
            // id, and it is started for a result with the caller's request code.
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            Bundle b = new Bundle();
            b.putParcelable("notice", info);
            b.putString("noticetitle", noticetitle);
            b.putInt("noticeId", info.getId());
            b.putInt("folderId", info.getFolderId());
            intent.putExtras(b);
            activity.startActivityForResult(intent,requestCode);
        }
        // The method returns true on every path, so the return value does not tell callers which
        // screen opened.
        return true;
    }
}
