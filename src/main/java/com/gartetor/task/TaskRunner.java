package com.gartetor.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the added tasks one after another off the main thread; the callback hears onPreExecute
 * before the first and onPostExecute after the last.
 */
public class TaskRunner extends MyAsyncTask<Void, Object, Void> {

    private final List<Task> tasks = new ArrayList<Task>();

    public interface Task {
        void run();
    }

    public void addTask(Task task) {
        tasks.add(task);
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (Task task : tasks) {
            if (isCancelled()) {
                break;
            }
            task.run();
        }
        return null;
    }
}
