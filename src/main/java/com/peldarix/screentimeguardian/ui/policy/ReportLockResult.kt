package com.peldarix.screentimeguardian.ui.policy

import com.peldarix.screentimeguardian.R
import kotlinx.coroutines.CoroutineScope

/**
 * 「锁定」响应分支：锁定成功且策略刷新成功时，若有返回体则持久化最新 JSON，并提示已锁定；锁定成功
 * 但策略刷新失败时提示部分失败；锁定请求非 2xx 时提示锁定失败带状态码。
 */
internal fun ReportLockResult(
    resp: retrofit2.Response<com.peldarix.screentimeguardian.data.api.DevicePolicyResponse>,
    updated: retrofit2.Response<com.peldarix.screentimeguardian.data.api.DevicePolicyResponse>?,
    context: android.content.Context,
    preferences: com.peldarix.screentimeguardian.data.local.AppPreferences,
): suspend CoroutineScope.() -> Unit = {
    if (resp.isSuccessful && updated != null && updated.isSuccessful) {
        // A successful refresh can still carry no body; in that case the stored policy JSON is
        // left unchanged but the lock toast is still shown.
        val updatedBody = updated.body()
        if (updatedBody != null) {
            // A new Gson instance is made per call. The stored JSON follows the field names of
            // DevicePolicyResponse.
            val json = com.google.gson.Gson().toJson(updatedBody)
            preferences.setPolicyJson(json)
        }
        // Shown whether or not a body was stored, so this toast alone does not mean the local copy
        // changed.
        android.widget.Toast.makeText(context, context.getString(R.string.lock), android.widget.Toast.LENGTH_SHORT).show()
    } else if (!resp.isSuccessful) {
        // This branch covers any non-2xx lock reply, whether or not a refresh was attempted, and
        // shows the HTTP status code.
        android.widget.Toast.makeText(context, "锁定失败: ${resp.code()}", android.widget.Toast.LENGTH_SHORT).show()
    } else {
        // Reached when the lock succeeded but the refresh is null or non-2xx, so local policy may
        // be stale.
        android.widget.Toast.makeText(context, "锁定成功，但本地策略刷新失败", android.widget.Toast.LENGTH_SHORT).show()
    }
}
