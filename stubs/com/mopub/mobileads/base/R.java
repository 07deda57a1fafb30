package com.mopub.mobileads.base;

/**
 * Stand-in for the R class that an app's build generates for MoPub's base module: the two fields
 * MoPub's bytecode reads, with the values of the AAR's R.txt.
 */
public final class R {
    public static final class styleable {
        public static final int[] MoPubView = { 0x7f0400b5 };
        public static final int MoPubView_moPubAdSize = 0;
    }
}
