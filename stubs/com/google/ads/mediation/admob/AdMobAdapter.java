// Stand-in for Google Mobile Ads (not served here): it serves no ad.
package com.google.ads.mediation.admob;

/** Names the AdMob network whose extras an AdRequest carries. */
public final class AdMobAdapter {
}
