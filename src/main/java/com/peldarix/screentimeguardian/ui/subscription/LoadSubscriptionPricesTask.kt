/*
 * A suspending task that fetches the public subscription price texts from the API and writes them
 * into two Compose state holders. Readers of those states see the new texts once they are set.
 */
package com.peldarix.screentimeguardian.ui.subscription

import androidx.compose.runtime.MutableState
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.CoroutineScope

internal class LoadSubscriptionPricesTask(
    private val refMonthly: MutableState<String?>,
    private val refYearly: MutableState<String?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val resp = RetrofitClient.apiService.getPublicSubscriptionPrice()
            // An unsuccessful response or an empty body leaves both states as they were.
            if (resp.isSuccessful) {
                val body = resp.body()
                if (body != null) {
                    // Blank or missing text becomes null, so a response with monthly text ""
                    // clears any earlier value rather than keeping it.
                    refMonthly.value = body.monthlyPriceText?.takeIf { it.isNotBlank() }
                    refYearly.value = body.yearlyPriceText?.takeIf { it.isNotBlank() }
                }
            }
        } catch (e: Exception) {
            // on failure the current price texts stay unchanged
        }
    }
}
