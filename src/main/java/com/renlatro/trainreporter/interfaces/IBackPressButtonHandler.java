package com.renlatro.trainreporter.interfaces;

/**
 * @purpose
 * This interface is made to handle back press button for respective fragments.
 */
public interface IBackPressButtonHandler {

    // this will be called when back press button is pressed.
    void handleBackButton();
}
