/*
 * Initialises the ad SDK at most once per process, using the app id that AdConfig holds, and gives
 * callers the SDK's ad manager.
 */
package com.solneto.xbqad.csj

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.solneto.xbqad.utils.AdConfig

/**
 * Sets up the CSJ ad SDK once, with the app id from [AdConfig], and hands out its manager.
 */
object TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init has run, so calls made while the app id is still empty leave it
     * false and a later call can still initialise; nothing resets it.
     */
    private var sInit = false

    fun get(): TTAdManager = TTAdSdk.getAdManager()

    /**
     * 初始化穿山甲 SDK
     * The app id comes from the server's configs: until [AdConfig.init] has one this does nothing,
     * so a later call (after the configs arrive) still sets the SDK up.
     */
    fun init(context: Context) {
        if (sInit || AdConfig.csjAppId().isEmpty()) return
        TTAdSdk.init(context.applicationContext, TTAdConfig.Builder().appId(AdConfig.csjAppId()).build())
        sInit = true
    }
}
