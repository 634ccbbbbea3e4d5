// Stand-in for the mobile ads SDK's AdSize (the ad service is not rebuilt): the banner size the app uses.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
