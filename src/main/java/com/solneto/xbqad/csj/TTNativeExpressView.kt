/*
 * Shows one native express ad from TTAdSdk inside a FrameLayout. init stores the slot id and
 * activity and loads only when the id changes. loadAd destroys any held ad, then requests one ad
 * sized to the view's width, provided an id is set and the width is nonzero. The load callback
 * keeps the first ad, binds interaction and dislike listeners, renders it and records a start time
 * that the render callbacks use to log elapsed milliseconds. No size or visibility event triggers
 * a load here, so a call made before layout is not retried by this class.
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

class TTNativeExpressView : FrameLayout {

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
     * Created lazily from this view's context on the first request.
     */
    val mTTAdNative: TTAdNative by lazy { TTAdSdk.getAdManager().createAdNative(context) }
    private var codeId = ""
    var mTTAd: TTNativeExpressAd? = null
    /**
     * Set just after render() is called. The render callbacks log the difference, so a success 250
     * ms later logs 250.
     */
    private var startTime: Long = 0
    private var activityRef: WeakReference<Activity>? = null
    private var mHasShowDownloadActive = false

    /**
     * 初始化
     * @param activity 页面
     * @param codeId 广告的id
     */
    fun init(activity: Activity, codeId: String) {
        // A repeat call with the same id does nothing, even with another activity, so the old
        // activity reference and ad remain.
        if (this.codeId != codeId) {
            this.codeId = codeId
            activityRef = WeakReference(activity)
            // If the view has no width yet, this load returns early and nothing here retries it.
            loadAd()
        }
    }

    /**
     * 加载广告
     * 加载前需要[init]以初始化
     */
    fun loadAd() {
        // The previous ad is destroyed first, even when the checks below then stop the new
        // request.
        mTTAd?.destroy()

        if (codeId.isEmpty() || width == 0) return

        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId(codeId)
            .setSupportDeepLink(true)
            .setAdCount(1)
            .setExpressViewAcceptedSize(context.px2dp(width).toFloat(), 0f)
            .build()

        mTTAdNative.loadNativeExpressAd(adSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                Log.e(TAG, "onError: $message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                // With an empty list, no ad is kept and no render starts.
                if (ads.size == 0) return
                mTTAd = ads[0]
                // 30 * 1000 = 30000 milliseconds passed as the ad's slide interval.
                mTTAd!!.setSlideIntervalTime(30 * 1000)
                bindAdListener(mTTAd!!)
                mTTAd?.render()
                // The timer starts after render() is called, so it measures only the render time,
                // not the load.
                startTime = System.currentTimeMillis()

                Log.d(TAG, "onNativeExpressAdLoad: load success!")
            }
        })
    }

    private fun bindAdListener(ad: TTNativeExpressAd) {
        ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
            override fun onAdClicked(view: View, type: Int) {
                Log.d(TAG, "onNativeExpressAdLoad: 广告被点击")
            }

            override fun onAdShow(view: View, type: Int) {
                Log.d(TAG, "onNativeExpressAdLoad: 广告展示")
            }

            override fun onRenderFail(view: View, msg: String, code: Int) {
                Log.e(TAG, "onRenderFail: ${System.currentTimeMillis() - startTime}")
                Log.d(TAG, "onNativeExpressAdLoad: $msg code:$code")
            }

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                Log.e(TAG, "onRenderSuccess: ${System.currentTimeMillis() - startTime}")
                Log.d(TAG, "onNativeExpressAdLoad: 渲染成功")
                // The rendered view replaces any earlier child, including a previous ad's view.
                removeAllViews()
                addView(view)
            }

        })

        // false selects the SDK's default dislike popup; the custom branch is unused from here.
        bindDislike(ad, false)
    }

    private fun bindDislike(ad: TTNativeExpressAd, customStyle: Boolean) {
        if (customStyle) {
            //使用自定义样式
            val dislikeInfo = ad.dislikeInfo
            // With no filter words to offer, the custom dialog is not attached.
            if (dislikeInfo == null || dislikeInfo.filterWords == null || dislikeInfo.filterWords.isEmpty()) {
                return
            }

            val dislikeDialog = DislikeDialog(context, dislikeInfo)
            dislikeDialog.setOnDislikeItemClick(object : DislikeDialog.OnDislikeItemClick {
                override fun onItemClick(filterWord: FilterWord) {
                    Log.d(TAG, "onNativeExpressAdLoad: 点击 ${filterWord.name}")
                    //用户选择不喜欢原因后，移除广告展示
                    removeAllViews()
                }
            })

            dislikeDialog.setOnPersonalizationPromptClick(object : DislikeDialog.OnPersonalizationPromptClick {
                override fun onClick(personalizationPrompt: PersonalizationPrompt?) {
                    Log.d(TAG, "onNativeExpressAdLoad: 点击了为什么看到此广告")
                }
            })

            ad.setDislikeDialog(dislikeDialog)
            return
        }
        //使用默认模板中默认dislike弹出样式
        if (activityRef == null) {
            return
        }
        // The weak reference may already be cleared; then no dislike callback is set.
        val activity = activityRef!!.get()
        if (activity != null) {
            ad.setDislikeCallback(
                activity, object : TTAdDislike.DislikeInteractionCallback {
                    override fun onShow() {
                    }

                    override fun onSelected(position: Int, value: String) {
                        Log.d(TAG, "onNativeExpressAdLoad: 点击 $value")
                        //用户选择不喜欢原因后，移除广告展示
                        removeAllViews()
                    }

                    override fun onCancel() {
                        Log.d(TAG, "onNativeExpressAdLoad: 点击取消 ")
                    }

                    override fun onRefuse() {

                    }
                }
            )
        }

    }

    override fun onDetachedFromWindow() {
        // The ad is destroyed when the view leaves the window.
        mTTAd?.destroy()
        super.onDetachedFromWindow()
    }

}
