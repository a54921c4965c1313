package com.peldarix.screentimeguardian.data.api

import com.peldarix.screentimeguardian.BackendConfig
import com.peldarix.screentimeguardian.data.local.AppPreferences
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of the app. Its base URL is the stored setting when one is set, else
 * BackendConfig's; the client is rebuilt only when that URL changes.
 */
object RetrofitClient {
    /**
     * Holds the URL as given, before the slash is added, for the rebuild check.
     */
    @Volatile private var baseUrl = ""
    @Volatile private var callerDeviceId = ""
    @Volatile private var service: ApiService? = null
    private val syncLock = Mutex()

    /**
     * Double-checked, so callers racing before any sync build once, on BackendConfig's URL.
     */
    val apiService: ApiService
        get() = service ?: synchronized(this) { service ?: build(BackendConfig.currentBaseURL) }

    /** Syncs run one at a time, so the last one always leaves the client on the latest setting. */
    suspend fun syncFromPreferences(preferences: AppPreferences) = syncLock.withLock {
        // The device ID updates on every sync, even when the URL is unchanged.
        setCallerDeviceId(preferences.deviceId.first())
        val url = preferences.getStoredBaseUrlRaw().ifEmpty { BackendConfig.currentBaseURL }
        // Uses the same monitor as the lazy build, so the two never build at once.
        if (url != baseUrl || service == null) synchronized(this) { build(url) }
    }

    /** Sent as the X-Device-Id header of every request while it is not empty. */
    fun setCallerDeviceId(deviceId: String) {
        callerDeviceId = deviceId
    }

    /** Runs the calls of every client built; tests hand in one that runs them on the calling thread. */
    internal var dispatcher = Dispatcher()

    private fun build(url: String): ApiService {
        val client = OkHttpClient.Builder()
            .dispatcher(dispatcher)
            .addInterceptor { chain ->
                val id = callerDeviceId
                val request = chain.request()
                // The ID is read on each request, so changing it needs no rebuild.
                chain.proceed(if (id.isEmpty()) request else request.newBuilder().header("X-Device-Id", id).build())
            }
            .build()
        // Retrofit resolves the relative api/v1 paths against a base that ends with a slash.
        val created = Retrofit.Builder()
            .baseUrl(if (url.endsWith("/")) url else "$url/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
        baseUrl = url
        service = created
        return created
    }
}
