package com.renlatro.common.interfaces;

/**
 * An action run once something it waits for is ready.
 */
public interface IActionHandler {
    void handle();
}
