package com.elnoren.mobile.fanya;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.ui.PersonalMissionLibrary;

import java.util.List;

/**
 * Opens the PersonalMissionLibrary screen for a course and clazz known only by id, and hands the
 * tasks it returns to the caller's callback. The callback is held statically between launch and
 * deliverTasks, so a second launch replaces the first one's callback.
 */
public class MissionLibraryLauncher {
    public interface TasksCallback {
        void onTasksReceived(List<ClassTask> tasks);
    }

    private static TasksCallback pendingCallback;

    private MissionLibraryLauncher() {}

    public static void launch(Context context, String courseId, String clazzId,
                              String extraInfo, TasksCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(context, PersonalMissionLibrary.class);
        Bundle bundle = new Bundle();
        Course c = new Course();
        c.id = courseId;
        Clazz cz = new Clazz();
        cz.id = clazzId;
        bundle.putParcelable("course", c);
        bundle.putParcelable("clazz", cz);
        bundle.putString("extraInfo", extraInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void deliverTasks(List<ClassTask> tasks) {
        if (pendingCallback != null) {
            pendingCallback.onTasksReceived(tasks);
        }
        // Cleared after delivery, so later deliveries without a new launch reach no one.
        pendingCallback = null;
    }
}
