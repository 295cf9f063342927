/*
 * Shows a splash ad inside this FrameLayout and tells the host through onAdListener when it may
 * move on. init reads the slot id from AdConfig, and the request is only sent once the view has a
 * width, so it starts either from init or from onSizeChanged on the first layout. A loaded ad's
 * view replaces all children. An error, a timeout, a skip or the end of the countdown each invoke
 * the listener, and when splash ads are turned off, init invokes it at once.
 */
package com.solneto.xbqad.csj

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.solneto.xbqad.utils.AdConfig
import com.solneto.xbqad.utils.screenSizePx

/**
 * 开屏广告 View
 */
class TTSplashView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    val TAG = this::class.java.simpleName

    /**
     * Built lazily on first use from the application context rather than the view's own context.
     */
    val mTTAdNative: TTAdNative? by lazy {
        TTAdManagerHolder.get().createAdNative(context.applicationContext)
    }

    /**
     * Passed as the last argument of loadSplashAd, as the limit after which the listener's
     * onTimeout is called.
     */
    private val AD_TIME_OUT = 3000 // 开屏广告加载超时时间
    /**
     * Stays empty until init finds splash ads enabled, and while it is empty loadSplashAd returns
     * early, so a later size change sends no request.
     */
    private var mCodeId: String = "" // 开屏广告位id
    private var mIsExpress = false //是否请求模板广告
    private var adView: View? = null
    var onAdListener: (() -> Unit)? = null

    /**
     * Nothing loads until this is called; with showKaiping false the listener runs before init
     * returns.
     */
    fun init(onAdListener: (() -> Unit)?) {
        this.onAdListener = onAdListener
        // 是否显示开屏广告
        if (AdConfig.showKaiping()) {
            mCodeId = AdConfig.csjKpId()
            loadSplashAd()
        } else {
            fireAdComplete()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // init may run before layout, while width is still 0, so the load is retried here once the
        // first size arrives; later resizes keep the splash that is loading or shown.
        if (oldw == 0) loadSplashAd()
    }

    /**
     * 请求开屏广告
     */
    private fun loadSplashAd() {
        // Guards both call paths: init before layout sees width 0 and returns, then onSizeChanged
        // with oldw 0 calls again with the real width.
        if (mCodeId.isEmpty() || this.width == 0) return
        // The requested size is the whole display from screenSizePx, not this view's measured
        // size.
        val screenPxSize = context.screenSizePx()
        // 请求广告参数配置
        val adSlot = if (mIsExpress) {
            AdSlot.Builder().setCodeId(mCodeId)
                .setExpressViewAcceptedSize(screenPxSize.x.toFloat(), screenPxSize.y.toFloat())
                .build()
        } else {
            AdSlot.Builder().setCodeId(mCodeId)
                .setImageAcceptedSize(screenPxSize.x, screenPxSize.y).build()
        }
        //加载开屏广告
        mTTAdNative!!.loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String) {
                Log.d(TAG, "onError: $message")
                // A failed load ends the splash the same way a finished ad does, so the host
                // carries on without an ad.
                fireAdComplete()
            }

            override fun onTimeout() {
                Log.d(TAG, "onAdClicked: 开屏广告加载超时")
                fireAdComplete()
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                Log.d(TAG, "开屏广告请求成功")
                //获取SplashView
                adView = ad.splashView
                //把SplashView 添加到ViewGroup中
                removeAllViews()
                addView(adView)
                //设置广告互动监听回调
                Log.d(TAG, "onSplashAdLoad: thread : ${Thread.currentThread().id}")
                ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                    // Clicks and shows only log; just skip and countdown end finish the splash.
                    override fun onAdClicked(view: View, type: Int) {
                        Log.d(TAG, "onAdClicked: 开屏广告点击")
                    }

                    override fun onAdShow(view: View, type: Int) {
                        Log.d(TAG, "onAdShow: 开屏广告展示")
                    }

                    override fun onAdSkip() {
                        Log.d(TAG, "onAdSkip: 开屏广告跳过")
                        fireAdComplete()
                    }

                    override fun onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver: 开屏广告倒计时结束")
                        fireAdComplete()
                    }
                })
            }
        }, AD_TIME_OUT)
    }

    private fun fireAdComplete() {
        // Does nothing when init was given a null listener.
        onAdListener?.invoke()
    }

}
