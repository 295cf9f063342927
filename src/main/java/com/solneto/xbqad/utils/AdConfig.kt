/*
 * Holds the ad configuration map passed to init and derives ids and on/off switches from it.
 * Before init runs the map is empty, so both ids are empty and showKaiping is false.
 */
package com.solneto.xbqad.utils

object AdConfig {

    // 配置的 map
    var map = emptyMap<String, String>()

    /**
     * 初始化配置
     * @param map 广告配置
     */
    fun init(map: Map<String, String>) {
        // Replaces the whole map rather than merging into it.
        this.map = map
    }

    /**
     * 穿山甲appid
     */
    fun csjAppId(): String = map[key_app_id] ?: ""

    /**
     * 穿山甲开屏广告位id
     */
    fun csjKpId(): String = map[key_kp_id] ?: ""

    /**
     * 是否显示开屏广告
     */
    fun showKaiping() = (map[key_show_kaiping]?.lowercase()?.toBoolean() ?: true)
            && csjAppId().isNotEmpty()
            && csjKpId().isNotEmpty()

    /**
     * 是否显示轮询图
     */
    fun showBanner() = (map[key_show_banner]?.lowercase()?.toBoolean() ?: true)

    private const val key_app_id = "csj_app_id"
    private const val key_kp_id = "csj_kp_id"
    private const val key_show_kaiping = "ad_show_kp"
    private const val key_show_banner = "ad_show_banner"
}
