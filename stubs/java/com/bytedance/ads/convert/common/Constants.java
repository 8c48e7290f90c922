/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert.common;

/** Names of the values the stand-in keeps. */
public final class Constants {
    /** The OAID, as a value name. */
    public static final String PARAM_OAID = "oaid";
    /** Key of the stored OAID in the stand-in's preferences. */
    public static final String SP_OAID_KEY = "bd_convert_oaid";
    /** Name of the stand-in's SharedPreferences file. */
    public static final String SP_NAME = "bd_convert";

    private Constants() {
    }
}
