package com.sysafen.ezteditor.core.common

import android.app.Activity

/**
 * Quyền truy cập có thưởng theo từng kịch bản: kiểm tra, yêu cầu qua [Activity] và tiêu thụ.
 */
interface RewardedAccessOwner {
    fun hasRewardedAccess(scenario: String): Boolean
    /**
     * onDenied defaults to a no-op, so callers that only handle success can omit it.
     */
    fun requestRewardedAccess(
        activity: Activity,
        scenario: String,
        onGranted: () -> Unit,
        onDenied: () -> Unit = {},
    )
    fun consumeRewardedAccess(scenario: String): Boolean
}
