/*
 * Wraps a single HomeActionOption that is set in the constructor and read through a getter.
 */
package com.renlatro.trainreporter.entities;

public class SpeedDialActionOption {
    HomeActionOption homeActionOption;

    public HomeActionOption getHomeActionOption() {
        return homeActionOption;
    }

    public SpeedDialActionOption(HomeActionOption quickActionOption) {
        this.homeActionOption = quickActionOption;
    }
}
