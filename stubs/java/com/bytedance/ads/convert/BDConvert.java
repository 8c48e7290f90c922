/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import com.bytedance.ads.convert.common.Constants;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.download.ICustomOaidCallback;

/**
 * init asks the config's Android ID callback once and, with OAID enabled, its OAID callback with
 * retry 0, 1, 2, 3 until it answers a non-empty value (stored under Constants.SP_OAID_KEY) or
 * null. The launch event is kept (its time, as launch_time in the same store), not sent. With logging
 * on it logs what it got; launch and session events are never sent.
 */
public final class BDConvert {
    private static final String TAG = "BDConvert";
    private static final int MAX_RETRY = 3;

    private BDConvert() {
    }

    public static synchronized void init(Context context, BDConvertConfig config, Activity activity) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String androidId = config.getCustomAndroidIDCallback() != null
                ? config.getCustomAndroidIDCallback().getAndroidID(app) : null;
        String oaid = config.getEnableOAID() ? askOaid(app, config.getCustomOaidCallback()) : null;
        if (config.getAutoSendLaunchEvent()) {
            app.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit().putLong("launch_time", System.currentTimeMillis()).apply();
        }
        if (config.getEnableLog()) {
            Log.d(TAG, "init (stand-in, nothing is sent): androidId=" + androidId + ", oaid=" + oaid
                    + (activity != null ? ", activity=" + activity.getClass().getSimpleName() : ""));
            if (config.getAutoSendLaunchEvent()) Log.d(TAG, "launch event not sent (stand-in)");
            if (config.getPlaySessionEnable()) Log.d(TAG, "session tracking on, nothing sent");
        }
    }

    private static String askOaid(Context context, ICustomOaidCallback callback) {
        if (callback == null) return null;
        for (int retry = 0; retry <= MAX_RETRY; retry++) {
            String oaid = callback.getOaid(context, retry);
            if (oaid == null) return null;
            if (!oaid.isEmpty()) {
                context.getSharedPreferences(Constants.SP_NAME, Context.MODE_PRIVATE).edit()
                        .putString(Constants.SP_OAID_KEY, oaid).apply();
                return oaid;
            }
        }
        return null;
    }
}
