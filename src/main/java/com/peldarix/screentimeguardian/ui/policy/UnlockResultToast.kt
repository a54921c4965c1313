/*
 * Turns the PUT and refresh responses into one of three toasts, and saves the refreshed policy as
 * JSON only when both calls succeed.
 */
package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.DevicePolicyResponse
import com.peldarix.screentimeguardian.data.local.AppPreferences
import com.google.gson.Gson
import retrofit2.Response

internal suspend fun showUnlockResult(
    resp: Response<DevicePolicyResponse>,
    updated: Response<DevicePolicyResponse>?,
    context: Context,
    preferences: AppPreferences
) {
    when {
        resp.isSuccessful && updated != null && updated.isSuccessful -> {
            // A successful refresh with a null body still shows the success toast but leaves the
            // stored policy JSON unchanged.
            updated.body()?.let { body ->
                preferences.setPolicyJson(Gson().toJson(body))
            }
            Toast.makeText(
                context,
                context.getString(R.string.unlock),
                Toast.LENGTH_SHORT
            ).show()
        }
        // This branch runs when the PUT failed. The else branch covers a successful PUT whose
        // refresh was null or unsuccessful.
        !resp.isSuccessful ->
            Toast.makeText(context, "解锁失败: ${resp.code()}", Toast.LENGTH_SHORT).show()
        else ->
            Toast.makeText(context, "解锁成功，但本地策略刷新失败", Toast.LENGTH_SHORT).show()
    }
}
