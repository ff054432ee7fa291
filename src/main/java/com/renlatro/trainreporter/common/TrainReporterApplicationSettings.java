/*
 * Plain data object whose public fields are filled from the server's JSON and read through the
 * matching getters, each of which returns its field as it is. toString gives the Json.serialize
 * form of the object.
 */
package com.renlatro.trainreporter.common;

import com.renlatro.common.entities.BaseObject;
import com.renlatro.common.helpers.Json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server-driven switches, as sent under "settings" by /api/settings. The field values here are
 * the ones in force until that reply arrives, and for any field the reply leaves out.
 */
public class TrainReporterApplicationSettings extends BaseObject {
    public boolean UseV2 = false;
    public boolean ParseOnServer = false;
    public boolean FetchSecrets = false;
    /**
     * Together with UsePNRStatusApiWithCookies this picks the PNR path in PnrStatusHandler. True
     * and false use the plain GET, and true and true use StatusHelper with cookies. False uses the
     * two-step HTML flow, whatever the cookies flag says.
     */
    public boolean UsePNRStatusApi = true;
    public boolean UsePNRStatusApiWithCookies = false;
    public boolean UseMntes = false;
    /**
     * getMntesUrls returns this map itself, not a copy, so a change made by one caller is seen by
     * every other reader. getDetails does the same with Details.
     */
    public Map<String, String> MntesUrls = new HashMap<>();
    public boolean DisableFoodOrdering = false;
    public boolean DisableBlackBackground = false;
    public int AllowedNumberOfDays = 120;
    public List<Object> Details = new ArrayList<>();
    public int LaunchesUntilPromt = 7;
    public int DaysUntilPromt = 3;
    public boolean ForceUpdate = false;
    public int CurrentLiveVersion = 0;
    public boolean UseEmbeddedYouTubeView = true;
    public String DemoURL = "https://www.youtube.com/watch?v=trainreporter";
    public int InterstitialCount = 3;
    public int AdsDelayInSeconds = 60;

    public boolean isUseV2() {
        return UseV2;
    }

    public boolean isParseOnServer() {
        return ParseOnServer;
    }

    public boolean isFetchSecrets() {
        return FetchSecrets;
    }

    public boolean isUsePNRStatusApi() {
        return UsePNRStatusApi;
    }

    public boolean isUsePNRStatusApiWithCookies() {
        return UsePNRStatusApiWithCookies;
    }

    public boolean isUseMntes() {
        return UseMntes;
    }

    public Map<String, String> getMntesUrls() {
        return MntesUrls;
    }

    public boolean isDisableFoodOrdering() {
        return DisableFoodOrdering;
    }

    public boolean isDisableBlackBackground() {
        return DisableBlackBackground;
    }

    public int getAllowedNumberOfDays() {
        return AllowedNumberOfDays;
    }

    public List<Object> getDetails() {
        return Details;
    }

    public int getLaunchesUntilPromt() {
        return LaunchesUntilPromt;
    }

    public int getDaysUntilPromt() {
        return DaysUntilPromt;
    }

    public boolean isForceUpdate() {
        return ForceUpdate;
    }

    public int getCurrentLiveVersion() {
        return CurrentLiveVersion;
    }

    public boolean isUseEmbeddedYouTubeView() {
        return UseEmbeddedYouTubeView;
    }

    public String getDemoURL() {
        return DemoURL;
    }

    public int getInterstitialCount() {
        return InterstitialCount;
    }

    public int getAdsDelayInSeconds() {
        return AdsDelayInSeconds;
    }

    @Override
    public String toString() {
        return Json.serialize(this);
    }
}
