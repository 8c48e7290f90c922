/*
 * Stand-in for the ByteDance ad-conversion SDK (com.bytedance.ads:AppConvert, BDConvert), which no
 * registry here serves. An ad-reporting service is not rebuilt: this plain stand-in, written from
 * the app's calls (ui/MainActivity, ui/ByteDance*Callback), logs what it is given, calls the
 * callbacks and sends nothing.
 */
package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.download.ICustomAndroidIDCallback;
import com.bytedance.ads.convert.download.ICustomOaidCallback;

/** The settings handed to BDConvert.init. */
public class BDConvertConfig {
    private boolean autoSendLaunchEvent;
    private boolean enableLog;
    private boolean playSessionEnable;
    private boolean enableOAID;
    private ICustomOaidCallback customOaidCallback;
    private ICustomAndroidIDCallback customAndroidIDCallback;

    public boolean getAutoSendLaunchEvent() { return autoSendLaunchEvent; }
    public void setAutoSendLaunchEvent(boolean enabled) { autoSendLaunchEvent = enabled; }
    public boolean getEnableLog() { return enableLog; }
    public void setEnableLog(boolean enabled) { enableLog = enabled; }
    public boolean getPlaySessionEnable() { return playSessionEnable; }
    public void setPlaySessionEnable(boolean enabled) { playSessionEnable = enabled; }
    public boolean getEnableOAID() { return enableOAID; }
    public void setEnableOAID(boolean enabled) { enableOAID = enabled; }
    public ICustomOaidCallback getCustomOaidCallback() { return customOaidCallback; }
    public void setCustomOaidCallback(ICustomOaidCallback callback) { customOaidCallback = callback; }
    public ICustomAndroidIDCallback getCustomAndroidIDCallback() { return customAndroidIDCallback; }
    public void setCustomAndroidIDCallback(ICustomAndroidIDCallback callback) { customAndroidIDCallback = callback; }
}
