/*
 * Shows one banner express ad from TTAdSdk inside a FrameLayout. The host calls init with an
 * activity and a slot id. After that, init, size changes and becoming visible all call loadAd.
 * loadAd requests one ad sized to the view's width only when an id is set, the width is nonzero,
 * no ad is held and no request is pending. The load callback stores the ad in mTTAd, binds
 * interaction and dislike listeners and renders it, and a successful render swaps the ad's view in
 * as the only child. Hiding or detaching destroys the ad and clears mTTAd, so the next visible or
 * size event loads a fresh one.
 */
package com.solneto.xbqad.csj

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTAdDislike
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.solneto.xbqad.utils.px2dp

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

class TTExpressBannerView : FrameLayout {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    private val TAG = TTExpressBannerView::class.java.simpleName
    /**
     * Created on first use, so the SDK loader is made from this view's context only when the first
     * request is built.
     */
    val mTTAdNative: TTAdNative by lazy { TTAdSdk.getAdManager().createAdNative(context) }
    private var codeId = ""
    /**
     * While non-null, this makes loadAd a no-op; only hiding or detaching clears it.
     */
    var mTTAd: TTNativeExpressAd? = null
    /**
     * Held weakly so the view does not keep the activity alive; only the default dislike callback
     * reads it.
     */
    private var activityRef: WeakReference<Activity>? = null

    /**
     * True from the moment a request is sent until either load callback runs.
     */
    private var loading = AtomicBoolean(false)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Layout gives the view its first nonzero width here, so a load that init skipped at width
        // 0 is retried now.
        loadAd()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == View.VISIBLE) {
            loadAd()
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // Clearing the reference lets the next VISIBLE report pass the mTTAd check in loadAd
            // and fetch a new ad.
            mTTAd?.destroy()
            mTTAd = null
        }
    }

    /**
     * 初始化
     * @param activity 页面
     * @param codeId 广告的id
     */
    fun init(activity: Activity, codeId: String) {
        this.codeId = codeId
        this.activityRef = WeakReference(activity)
        // Before layout, width is 0 and this call returns early; onSizeChanged retries it.
        loadAd()
    }

    /**
     * 加载广告
     * 加载前需要[init]以初始化
     */
    fun loadAd() {
        // Each guard turns the call into a no-op: a pending request, no slot id, no width yet, or
        // an ad already held. This makes the repeated triggers from size, visibility and init
        // harmless.
        if (loading.get()) return
        if (codeId.isEmpty() || width == 0) return
        if (mTTAd != null) return

        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId) //广告位id
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(context.px2dp(width).toFloat(), 0F)
            .build()

        // Set until the response arrives, so the triggers above start no second load meanwhile.
        loading.set(true)
        mTTAdNative.loadBannerExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                // Cleared in both callbacks so a failed request does not block every later load.
                loading.set(false)
                Log.e(TAG, "onError: $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                loading.set(false)
                // An empty list leaves mTTAd null, so the next trigger tries again.
                if (ads.size == 0) return
                mTTAd = ads[0]
                // 30 * 1000 = 30000 milliseconds passed as the ad's slide interval.
                mTTAd!!.setSlideIntervalTime(30 * 1000)
                // Listeners are bound before render() so the render outcome reaches them.
                bindAdListener(mTTAd!!)
                mTTAd?.render()
                Log.d(TAG, "onNativeExpressAdLoad: load success!")
            }
        })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                Log.d(TAG, "onAdClicked: 广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "onAdShow: 广告展示")
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.d(TAG, "onRenderFail: $msg code:$code")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.d(TAG, "onRenderSuccess: 渲染成功")
                // Replacing the children keeps at most one ad view in the container.
                removeAllViews()
                addView(view)
            }

        })

        // false selects the SDK's default dislike popup, so the custom DislikeDialog branch is
        // never taken from here.
        bindDislike(ad, false)
    }

    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        // The custom branch needs filter words from the ad; with none, no dialog is attached.
        if (customStyle) {
            //使用自定义样式
            val dislikeInfo = ad.dislikeInfo
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }

            val dislikeDialog = DislikeDialog(context, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    Log.d(TAG, "onItemClick: 点击 ${filterWord.name}")
                    //用户选择不喜欢原因后，移除广告展示
                    removeAllViews()
                }
            })

            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(personalizationPrompt: PersonalizationPrompt?) {
                    Log.d(TAG, "onClick: 点击了为什么看到此广告")
                }
            })

            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        if (activityRef == null) {
            return
        }
        val activity = activityRef!!.get()
        if (activity != null) {
            ad.setDislikeCallback(
                activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {
                    }

                    // Only the views are removed; mTTAd stays held, so loadAd does nothing until
                    // the view is hidden or detached.
                    override fun onSelected(position: Int, value: String) {
                        Log.d(TAG, "onSelected: 点击 $value")
                        //用户选择不喜欢原因后，移除广告展示
                        removeAllViews()
                    }

                    override fun onCancel() {
                        Log.d(TAG, "onCancel: 点击取消 ")
                    }

                    override fun onRefuse() {

                    }
                }
            )
        }

    }

    override fun onDetachedFromWindow() {
        // Leaving the window (the hosting screen is destroyed) drops the ad as hiding does; a
        // reattach reports VISIBLE again and loads a fresh one.
        mTTAd?.destroy()
        mTTAd = null
        super.onDetachedFromWindow()
    }

}
