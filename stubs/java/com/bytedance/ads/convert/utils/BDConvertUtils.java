/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert.utils;

import android.content.Context;
import com.bytedance.ads.convert.common.Constants;

/** Reads values the stand-in has stored. */
public final class BDConvertUtils {
    private BDConvertUtils() {
    }

    /** The value stored under spKey (param names it), or null when none is stored or there is no context. */
    public static String getValueSync(Context context, String param, String spKey) {
        if (context == null) return null;
        return context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).getString(spKey, null);
    }
}
