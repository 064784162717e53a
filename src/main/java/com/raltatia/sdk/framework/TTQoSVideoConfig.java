package com.raltatia.sdk.framework;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the configuration's video test list. Types 0, 4 and 7 play the configured link
 * directly; the other types ask a URL resolver for the link first. Types from 4 on are played by
 * ExoPlayer (adaptive streaming), the lower ones by the platform MediaPlayer.
 */
class TTQoSVideoConfig {

    private final String videoTestLink;
    private final int videoTestType;
    private final int videoTestTimeout;
    private final long videoTestSize;
    private final String videoTestIdentifier;
    private final int videoTestConsecutiveMax;
    private final ArrayList<String> videoMCCCountryFilter;
    private final ArrayList<String> videoMCCMNCFilter;
    private final ArrayList<String> videoSSIDFilter;
    private final ArrayList<Integer> videoNetworkTypeFilter;
    private final ArrayList<Double[]> videoLocationFilter;
    private final int hash;

    TTQoSVideoConfig(JSONObject video) throws Exception {
        videoTestLink = video.getString("videoTestLink");
        videoTestType = video.optInt("videoTestType", 0);
        videoTestTimeout = video.optInt("videoTestTimeout", 30);
        videoTestSize = video.optLong("videoTestSize", 0L);
        videoTestIdentifier = video.optString("videoTestIdentifier", T_StaticDefaultValues.getDefaultTestNotPerformedCodeString());
        videoTestConsecutiveMax = video.optInt("videoTestConsecutiveMax", 0);
        videoMCCCountryFilter = video.has("videoMccTestFilter")
                ? TUUtilityFunctions.getArrayFromJSONString(video.getJSONArray("videoMccTestFilter")) : new ArrayList<String>();
        videoMCCMNCFilter = video.has("videoMccmncTestFilter")
                ? TUUtilityFunctions.getArrayFromJSONString(video.getJSONArray("videoMccmncTestFilter")) : new ArrayList<String>();
        videoSSIDFilter = video.has("videoSsidTestFilter")
                ? TUUtilityFunctions.getArrayFromJSONString(video.getJSONArray("videoSsidTestFilter")) : new ArrayList<String>();
        videoNetworkTypeFilter = video.has("videoNetworkTypeFilter")
                ? TUUtilityFunctions.getListOfIntsFromJSONArray(video.getJSONArray("videoNetworkTypeFilter")) : new ArrayList<Integer>();
        videoLocationFilter = video.has("videoTestLocationFilter")
                ? TUUtilityFunctions.getLocationArrayFromJSONString(video.getJSONArray("videoTestLocationFilter")) : new ArrayList<Double[]>();
        hash = video.toString().hashCode();
    }

    /**
     * Reads the stored video test list; entries that cannot be read are left out.
     */
    static List<TTQoSVideoConfig> fromJSONArray(String videoTests) {
        List<TTQoSVideoConfig> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(videoTests);
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(new TTQoSVideoConfig(array.getJSONObject(i)));
                } catch (Exception e) {
                    TNAT_SDK_Logger.w("TTQoSVideoConfig", "Video test " + i + " skipped: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            TNAT_SDK_Logger.w("TTQoSVideoConfig", "No video test list: " + e.getMessage());
        }
        return list;
    }

    public int getHash() { return hash; }

    public String getVideoTestLink() { return videoTestLink; }

    public int getVideoTestType() { return videoTestType; }

    /** Seconds. */
    public int getVideoTestTimeout() { return videoTestTimeout; }

    /** Megabytes the test is expected to use, charged to the video quota. */
    public long getVideoTestSize() { return videoTestSize; }

    public String getVideoTestIdentifier() { return videoTestIdentifier; }

    public int getVideoTestConsecutiveMax() { return videoTestConsecutiveMax; }

    public ArrayList<String> getVideoMCCCountryFilter() { return videoMCCCountryFilter; }

    public ArrayList<String> getVideoMCCMNCFilter() { return videoMCCMNCFilter; }

    public ArrayList<String> getVideoSSIDFilter() { return videoSSIDFilter; }

    public ArrayList<Integer> getVideoNetworkTypeFilter() { return videoNetworkTypeFilter; }

    public ArrayList<Double[]> getVideoLocationFilter() { return videoLocationFilter; }

    public boolean requiresExoPlayer() { return videoTestType >= 4; }

    public boolean isDASH() { return requiresExoPlayer() && videoTestLink.contains(".mpd"); }

    public boolean isHLS() { return requiresExoPlayer() && videoTestLink.contains(".m3u8"); }
}
