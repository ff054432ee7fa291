package com.renlatro.trainreporter.Utils;

/**
 * Analytics names of the screens (by fragment type) and of the features (by feature id).
 */
public class AppHelpers {

    /**
     * "" for screens that are not tracked.
     */
    public static String getScreenName(int fragmentType) {
        switch (fragmentType) {
            case 1: return "Home";
            case 2: return "Preferences";
            case 3: return "Train Status";
            case 4: return "About";
            case 5: return "Help";
            case 6: return "PNR Status";
            case 7: return "PNR Status Detail";
            case 8: return "Train Schedules";
            case 9: return "Train Schedule";
            case 10: return "Trains Between Stations";
            case 11: return "Seat Availability";
            case 12: return "Fare Enquiry";
            case 13: return "Seat Map";
            case 14: return "Live Station";
            case 15: return "Booking Reminders";
            case 16: return "Seat Locator";
            case 17: return "Speed Dial";
            case 18: return "Railways Wifi";
            case 19: return "Helpline";
            case 20: return "Meal Card";
            default: return "";
        }
    }

    public static String getFeature(int featureId) {
        switch (featureId) {
            case 2: return "Seat Availability";
            case 3: return "Fare Enquiry";
            case 4: return "Train Status";
            case 5: return "Train Status Stations";
            case 6: return "Train Schedule";
            case 7: return "Trains Between Stations";
            case 8: return "Live Station";
            case 10: return "PNR Status";
            default: return "Feature " + featureId;
        }
    }
}
