/*
 * Feature keys for image, document, video and voice recovery.
 */
package com.pribevel.wechatrestore.constants;

/**
 * 应用功能, 用于记录功能是否已使用过(首次免费).
 */
public enum AppFunctionEnum {
    RECOVER_IMAGE,
    RECOVER_DOCUMENT,
    RECOVER_VIDEO,
    RECOVER_VOICE
}
