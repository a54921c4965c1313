package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PatchDeviceNameBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 持久化家长设定的子设备显示名 */
internal class SaveDisplayNameTask(
  private val onChildDisplayNameUpdated: ((String) -> Unit)?,
  private val context: Context,
  private val childDeviceId: String,
  private val familyCode: String,
  private val editableDisplayName: MutableState<String>,
  private val savingDisplayName: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  /**
   * Callers are expected to set savingDisplayName to true before launching; the finally block
   * always clears it, whether the save succeeds, fails or throws.
   */
  override suspend fun invoke(scope: CoroutineScope) {
    // The scope argument is not used, and the work runs in the caller's coroutine.
    try {
      // editableDisplayName is read inside the IO block, so the value it holds at that moment is
      // what gets sent.
      val resp =
        withContext(Dispatchers.IO) {
          // The name is trimmed before sending, and trimmed again as a fallback if the response
          // body carries no name.
          val body = PatchDeviceNameBody(editableDisplayName.value.trim())
          RetrofitClient.apiService.patchDeviceName(childDeviceId, familyCode, body)
        }
      if (resp.isSuccessful) {
        // The server's returned name is preferred, so the callback receives what was actually
        // stored.
        val savedName = resp.body()?.name ?: editableDisplayName.value.trim()
        // The callback runs before the success toast, and only on a 2xx reply.
        onChildDisplayNameUpdated?.invoke(savedName)
        // Toasts are shown after withContext returns, back on the calling dispatcher rather than
        // IO.
        Toast.makeText(context, context.getString(R.string.child_display_name_saved), Toast.LENGTH_SHORT)
          .show()
      } else {
        Toast.makeText(context, context.getString(R.string.child_display_name_failed), Toast.LENGTH_SHORT)
          .show()
      }
    } catch (e: Exception) {
      // An exception from the request or from the callback shows the same failure text as an HTTP
      // error.
      Toast.makeText(context, context.getString(R.string.child_display_name_failed), Toast.LENGTH_SHORT)
        .show()
    } finally {
      savingDisplayName.value = false
    }
  }
}
