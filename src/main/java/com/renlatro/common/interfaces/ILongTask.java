package com.renlatro.common.interfaces;

/**
 * Work for LongTaskHandler: doTask runs off the UI thread, onCompleted on it afterwards.
 */
public interface ILongTask {
    void doTask();

    void onCompleted();
}
