package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast

import com.peldarix.screentimeguardian.data.api.DevicePolicyResponse

import kotlinx.coroutines.CoroutineScope

import retrofit2.Response

/**
 * Main-thread step that reports a failed save with the HTTP status code, for example "保存失败: 500".
 */
internal class SaveFailedToast(
    private val context: Context,
    private val resp: Response<DevicePolicyResponse>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is unused. Callers pass this to withContext(Dispatchers.Main), which
     * supplies it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the status code is shown; the error body is not read.
        Toast.makeText(
                            context,
                            "保存失败: ${resp.code()}",
                            Toast.LENGTH_SHORT
                        ).show()
    }
}
