/*
 * Sends the feedback form to the server. Blank content is rejected at once with a string-resource
 * error; otherwise a coroutine builds a FeedbackBody and posts it on the IO dispatcher.
 * isSubmittingState is true for the length of the request. errorState and successState are reset
 * first. A successful HTTP response sets success and calls onDismiss, while any other outcome,
 * including a thrown exception, sets the failure message.
 */
package com.peldarix.screentimeguardian.ui.home

import android.content.Context
import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.FeedbackBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SubmitFeedbackAction(
    private val context: Context,
    private val scope: CoroutineScope,
    private val contentState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val platform: String,
    private val appVersion: String,
    private val osVersion: String,
    private val deviceId: String,
    private val familyCode: String,
    private val onDismiss: () -> Unit,
    private val isSubmittingState: MutableState<Boolean>,
    private val successState: MutableState<Boolean>,
    private val categoryState: MutableState<String>,
    private val contactState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        val trimmed = contentState.value.trim()
        // The content is trimmed before the check, so whitespace-only input counts as empty, and
        // the trimmed text is what gets sent.
        if (trimmed.isEmpty()) {
            errorState.value = context.getString(R.string.feedback_content_required)
            return
        }
        scope.launch {
            // These are reset before the request so that a retry starts without the previous error
            // or success flag.
            isSubmittingState.value = true
            errorState.value = null
            successState.value = false

            val category = categoryState.value
            // Empty optional fields are sent as null
            val contact = contactState.value.trim().takeIf { it.isNotEmpty() }
            // deviceId and familyCode follow the same rule as contact: an empty string is sent as
            // null.
            val body = FeedbackBody(
                platform,
                category,
                trimmed,
                appVersion,
                osVersion,
                deviceId.takeIf { it.isNotEmpty() },
                familyCode.takeIf { it.isNotEmpty() },
                contact,
            )
            val response = withContext(Dispatchers.IO) {
                try {
                    RetrofitClient.apiService.createFeedback(body)
                } catch (e: Exception) {
                    // Any exception, such as a network failure, becomes a null response and falls
                    // into the failure branch below.
                    null
                }
            }
            isSubmittingState.value = false
            if (response?.isSuccessful == true) {
                successState.value = true
                onDismiss()
            } else {
                errorState.value = context.getString(R.string.feedback_submit_failed)
            }
        }
    }
}
