/*
 * Builds its view in code: a ScrollView holding a vertical column with the course header above the
 * footer, both bound to the group found locally for the course's chat id. The header is handed the
 * fragment's single-thread executor, and quitting runs on that same executor, so the tasks given
 * to it run one at a time in the order they are submitted. The footer's quit button leads through
 * a confirm dialog to quit. Quit leaves or destroys the group through the Hyphenate group manager,
 * then finishes the activity on success or shows a toast on failure.
 */
package com.elnoren.mobile.chat.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.widget.CourseDetailFooter;
import com.elnoren.mobile.chat.widget.CourseDetailHeader;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The detail page of a course class's chat room ("courseInfo"): the room's header (history files, record search)
 * and its footer, whose button lets a student leave the room and the teacher dismiss it. Leaving or dismissing
 * answers RESULT_OK to the room.
 */
public class ChatCourseDetailFragment extends BaseFragment
        implements CourseDetailHeader.CourseDetailHeaderListener, CourseDetailFooter.CourseDetailFooterListener {

    /**
     * One worker thread shared with the header and with quit; it is shut down in onDestroy.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ChatCourseInfo courseInfo;
    private EMGroup group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments or a missing courseInfo leave courseInfo null, and the page then shows
        // only an empty scroll view.
        courseInfo = getArguments() != null ? (ChatCourseInfo) getArguments().getParcelable("courseInfo") : null;
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(content);
        if (courseInfo == null) {
            return scrollView;
        }
        // Looked up by the course's chat id; the same group object is handed to both the header
        // and the footer.
        group = ChatManager.getLocalGroup(courseInfo.getChatid());
        CourseDetailHeader header = new CourseDetailHeader(getActivity(), executor);
        header.setCourseDetailHeaderListener(this);
        header.setGroupInfo(group, courseInfo);
        content.addView(header);
        CourseDetailFooter footer = new CourseDetailFooter(getActivity());
        footer.setCourseDetailFooterListener(this);
        footer.bindGroup(group, courseInfo);
        content.addView(footer);
        return scrollView;
    }

    @Override
    public void onDestroy() {
        // shutdown lets tasks that are queued or running finish but accepts no new ones, so a quit
        // already in flight can still report back, which its onPostExecute checks for.
        executor.shutdown();
        super.onDestroy();
    }

    // The header opens the history files and the record search itself; the room has no exam or member page here.

    @Override
    public void onExamClick() {
    }

    @Override
    public void onCourseHistoryClick() {
    }

    @Override
    public void onMemberClick() {
    }

    @Override
    public void onSearchClick() {
    }

    /**
     * The teacher flag chooses both the dialog's question (dismiss the class or leave it) and,
     * through quit, whether the group is destroyed or only left.
     */
    @Override
    public void onGroupQuitClicked(final EMGroup group, final boolean isTeacher) {
        new AlertDialog.Builder(getActivity())
                .setMessage(isTeacher ? "确定解散班级？" : "确定退出班级？")
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit(group.getGroupId(), isTeacher);
                    }
                })
                .show();
    }

    /**
     * With destroy true the group is destroyed; with false only this user leaves it. The Hyphenate
     * call blocks, so it runs off the main thread on the shared executor.
     */
    private void quit(final String groupId, final boolean destroy) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    if (destroy) {
                        EMClient.getInstance().groupManager().destroyGroup(groupId);
                    } else {
                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                    }
                    return true;
                } catch (HyphenateException e) {
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean done) {
                Activity activity = getActivity();
                // The task may finish after the page was closed or the fragment detached; then
                // there is no activity to answer or show a toast on.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (done) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    Toast.makeText(activity, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(executor);
    }
}
