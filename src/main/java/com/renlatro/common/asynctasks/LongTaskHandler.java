package com.renlatro.common.asynctasks;

import android.os.AsyncTask;

import com.renlatro.common.interfaces.ILogger;
import com.renlatro.common.interfaces.ILongTask;

/**
 * Runs one ILongTask off the UI thread, then calls its onCompleted on the UI thread.
 */
public class LongTaskHandler extends AsyncTask<ILongTask, Void, Void> {
    private ILogger logger;
    private ILongTask longTask;

    public LongTaskHandler(ILogger logger) {
        this.logger = logger;
    }

    @Override
    protected Void doInBackground(ILongTask... params) {
        // Only params[0] is used. An empty array throws inside this try, so it is logged rather
        // than propagated.
        try {
            if (params != null) {
                longTask = params[0];
                if (longTask != null)
                    longTask.doTask();
            }
        } catch (Exception e) {
            logger.log(e);
        }
        return null;
    }

    /**
     * This runs even when doTask threw, so onCompleted must cope with unfinished work.
     */
    @Override
    protected void onPostExecute(Void aVoid) {
        if (longTask != null)
            longTask.onCompleted();
    }
}
