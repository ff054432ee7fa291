/*
 * Callback interface with one onResult method that takes no data and returns nothing.
 */
package com.renlatro.trainreporter.interfaces;

public interface IDataBaseHelper {
    void onResult();
}
