/*
 * Groups a floating action menu with the buttons that belong to it.
 */
package com.renlatro.trainreporter.entities;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

public class FloatingButtonContainer {
    private FloatingActionMenu floatingActionMenu;

    /**
     * Created empty with the container, and the getter returns this same list, so callers add
     * buttons by changing it directly.
     */
    private ArrayList<FloatingActionButton> floatingActionButtons = new ArrayList<>();

    public ArrayList<FloatingActionButton> getFloatingActionButtons() {
        return floatingActionButtons;
    }

    public FloatingActionMenu getFloatingActionMenu() {
        return floatingActionMenu;
    }

    public void setFloatingActionMenu(FloatingActionMenu floatingActionMenu) {
        this.floatingActionMenu = floatingActionMenu;
    }
}
