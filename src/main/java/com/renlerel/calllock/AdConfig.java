/*
 * Holds the static ad placement and unit identifier strings, plus the interstitial frequency that
 * AdHelper uses in its modulo check.
 */
package com.renlerel.calllock;

public class AdConfig {

    static String fbPlacementIdOne = "YOUR_FACEBOOK_PLACEMENT_ID_1";
    static String fbPlacementIdTwo = "YOUR_FACEBOOK_PLACEMENT_ID_2";
    static String adUnitIdOne = "YOUR_ADMOB_AD_UNIT_ID_1";
    static String adUnitIdTwo = "YOUR_ADMOB_AD_UNIT_ID_2";
    static String adUnitIdThree = "YOUR_ADMOB_AD_UNIT_ID_3";
    static int interstitialFrequency = 3;
}
