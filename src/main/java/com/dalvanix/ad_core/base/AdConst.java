/*
 * Shared string keys: the format types sent to the manager, the platform keys "gdt" and "ttad",
 * and fully qualified class names in the form Services.get takes as a service name.
 */
package com.dalvanix.ad_core.base;

public class AdConst {
    public static String SPLASH_AD = "splash";
    public static String GDT = "gdt";
    public static String TTAD = "ttad";

    public static String GDT_PACKAGE = "com.dalvanix.gdt.AdGdtService";
    public static String TTAD_PACKAGE = "com.dalvanix.ttad.AdTouTiaoService";

    public static String REWARD_AD = "reward";
    public static String BANNER_AD = "banner";
    public static String INTERSTITIAL_AD = "interstitial";
    public static String FULLSCREEN_AD = "fullscreen";
    public static String EXPRESS_AD = "express";
}
