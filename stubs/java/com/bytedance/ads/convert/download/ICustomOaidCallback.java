/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert.download;

import android.content.Context;

/** Asked for the OAID with retry = 0, 1, 2, ...; null stops the asking. */
public interface ICustomOaidCallback {
    String getOaid(Context context, int retry);
}
