/*
 * Value holder for one home-screen action, set in the constructor and read through getters.
 * currentNewShownCount starts at 0 and no method here changes it. Under the badge rule, the badge
 * then shows for any maxNewShownCount above 0 and stays hidden for 0.
 */
package com.renlatro.trainreporter.entities;

import com.joanzapata.iconify.fonts.MaterialIcons;

/**
 * One home-screen action. The id selects what opens (BaseFragment.loadFragment). The "new" badge
 * shows while currentNewShownCount is below maxNewShownCount.
 */
public class HomeActionOption {
    private int id;
    private String text;
    private String description;
    private MaterialIcons icon;
    private int currentNewShownCount;
    private int maxNewShownCount;

    public HomeActionOption(int id, String text, String description, MaterialIcons icon, int maxNewShownCount) {
        this.id = id;
        this.text = text;
        this.description = description;
        this.icon = icon;
        this.maxNewShownCount = maxNewShownCount;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    public MaterialIcons getIcon() {
        return icon;
    }

    public int getCurrentNewShownCount() {
        return currentNewShownCount;
    }

    public int getMaxNewShownCount() {
        return maxNewShownCount;
    }
}
