/*
 * Describes one drawer entry with a Material icon, a label, a numeric id and a new flag, all set
 * once and then only read.
 */
package com.renlatro.trainreporter.entities;

import com.renlatro.common.helpers.Json;
import com.joanzapata.iconify.fonts.MaterialIcons;

public class DrawerOption {
    private int id;
    private MaterialIcons icon;
    private String text;
    private boolean isNew;

    /**
     * Arguments come in the order icon, text, id, isNew, which differs from the order the fields
     * are declared in.
     */
    public DrawerOption(MaterialIcons icon, String text, int id, boolean isNew) {
        this.icon = icon;
        this.text = text;
        this.id = id;
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public MaterialIcons getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }

    public boolean isNew() {
        return isNew;
    }
}
