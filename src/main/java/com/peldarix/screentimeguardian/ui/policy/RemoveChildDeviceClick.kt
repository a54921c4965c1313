package com.peldarix.screentimeguardian.ui.policy

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deletes the child device from the family given by familyCode. On success it leaves the screen
 * through onBack.
 */
internal class RemoveChildDeviceClick(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: Context,
    private val onDeviceRemoved: (() -> Unit)?,
    private val onBack: () -> Unit,
    private val removing: MutableState<Boolean>,
    private val childDeviceId: String,
    private val familyCode: String,
    private val showRemoveConfirm: MutableState<Boolean>
) : () -> Unit {
    /**
     * Sets removing for the whole request; the finally block always clears it and closes the
     * confirm dialog, on success, HTTP error or exception alike.
     */
    override fun invoke() {
        scope.launch {
            // Set inside the coroutine, so the flag turns on only once the launched block starts
            // on the scope's dispatcher.
            removing.value = true
            try {
                // The request runs on Dispatchers.IO; the toasts and state writes after it resume
                // on the scope's own dispatcher.
                val response = withContext(
                    Dispatchers.IO,
                    DeleteChildDeviceCall(childDeviceId, familyCode)
                )
                if (response.isSuccessful) {
                    Toast.makeText(context, context.getString(R.string.removed_from_family_toast), Toast.LENGTH_SHORT).show()
                    // onDeviceRemoved runs before onBack, and only on a successful response; a
                    // null callback is skipped.
                    onDeviceRemoved?.invoke()
                    // onBack is called before the finally block clears the flags, so those two
                    // writes happen after the screen has been asked to close.
                    onBack()
                } else {
                    // A non-success response shows its HTTP status code and keeps the screen open.
                    Toast.makeText(context, "删除失败: ${response.code()}", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // A null exception message is printed as the text null in the toast.
                Toast.makeText(context, "网络错误: ${e.message}", Toast.LENGTH_SHORT).show()
            } finally {
                removing.value = false
                showRemoveConfirm.value = false
            }
        }
    }
}
