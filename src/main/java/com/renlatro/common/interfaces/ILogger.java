package com.renlatro.common.interfaces;

/**
 * Receives log lines and exceptions.
 */
public interface ILogger {
    void log(String data);

    void log(Exception ex);
}
