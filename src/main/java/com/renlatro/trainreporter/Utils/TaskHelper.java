package com.renlatro.trainreporter.Utils;

import android.os.AsyncTask;

import com.renlatro.common.asynctasks.LongTaskHandler;
import com.renlatro.common.interfaces.ILongTask;
import com.renlatro.trainreporter.common.BaseApplication;

/**
 * Runs doTask of a long task in the background and its onCompleted on the UI thread.
 */
public class TaskHelper {

    public static void runLongTask(ILongTask task) {
        new LongTaskHandler(BaseApplication.getInstance().getLogger()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, task);
    }
}
