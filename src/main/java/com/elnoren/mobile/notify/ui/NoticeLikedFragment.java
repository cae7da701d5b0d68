/*
 * Reuses the praise-list screen to list the likes on one notice. It builds the page URL from the
 * notice id and shows the like count in the title.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.NotePraiseListFragment;

public class NoticeLikedFragment extends NotePraiseListFragment {

    private int noticeId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The value defaults to -1 if missing. It is stored before the superclass's
        // onActivityCreated runs, so any URL built during that call already has the id.
        noticeId = args.getInt("noticeId", -1);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String buildUrl(int pid, int num) {
        String url = ApiUrls.getPraises(activity, "" + noticeId, pid + "",
                num, 0);
        return url;
    }

    @Override
    protected void updateHeaderCount() {
        titleBar.tvTitle.setText(praiseCount + getString(R.string.notice_liked_list));
    }
}
