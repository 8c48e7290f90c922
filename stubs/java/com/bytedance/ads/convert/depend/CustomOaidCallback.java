/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert.depend;

/** Supplies the OAID. */
public interface CustomOaidCallback {
    String get();
}
