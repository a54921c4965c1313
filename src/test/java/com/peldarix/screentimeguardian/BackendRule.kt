package com.peldarix.screentimeguardian

import android.app.Application
import android.os.Looper
import com.peldarix.screentimeguardian.data.api.RegisterDeviceBody
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import com.peldarix.screentimeguardian.data.local.AppPreferences
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.AbstractExecutorService
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.Dispatcher
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStub

/**
 * Starts the backend stand-in on a free port for one test, wipes the app's settings and points
 * the app at the stand-in the way a user would: through the stored base-URL setting.
 */
class BackendRule(private val create: () -> BackendStub = { BackendStub() }) : ExternalResource() {
    lateinit var backend: BackendStub
    val context: Application get() = RuntimeEnvironment.getApplication()
    val prefs by lazy { AppPreferences(context) }

    override fun before() = runBlocking {
        backend = create().start()
        prefs.clearAll()
        prefs.setBaseUrl(backend.baseUrl)
        RetrofitClient.dispatcher = Dispatcher(CallingThreadExecutor)
        RetrofitClient.syncFromPreferences(prefs)
    }

    private var failing: HttpServer? = null

    override fun after() {
        backend.stop()
        failing?.stop(0)
    }

    /** Points the app at a server that answers every call with 503; returns the methods it was called with. */
    fun failEveryCall(): List<String> = runBlocking {
        val methods = java.util.Collections.synchronizedList(mutableListOf<String>())
        failing = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex -> methods += ex.requestMethod; ex.sendResponseHeaders(503, -1); ex.close() }
            start()
        }
        prefs.setBaseUrl("http://127.0.0.1:${failing!!.address.port}/")
        RetrofitClient.syncFromPreferences(prefs)
        methods
    }

    /** A new family on the stand-in, made through the app's API; returns its code. */
    fun newFamily(): String = runBlocking { RetrofitClient.apiService.createFamily().body()!!.familyCode }

    /** Registers a device in the family through the app's API; returns its id. */
    fun register(familyCode: String, role: String, name: String): String = runBlocking {
        RetrofitClient.apiService.registerDevice(familyCode, RegisterDeviceBody(role, name)).body()!!.deviceId
    }
}

/**
 * Runs each backend call on the thread that makes it. The compose test rule resumes a screen's
 * coroutines on whatever thread their call ended on, where a device resumes them on the main
 * thread; a state written from an OkHttp thread is now and then never seen by the screen. Run
 * here, a call made on the main thread also ends and resumes there.
 */
private object CallingThreadExecutor : AbstractExecutorService() {
    override fun execute(command: Runnable) = command.run()
    override fun shutdown() = Unit
    override fun shutdownNow(): MutableList<Runnable> = mutableListOf()
    override fun isShutdown() = false
    override fun isTerminated() = false
    override fun awaitTermination(timeout: Long, unit: TimeUnit) = true
}

/**
 * Polls [probe] until it gives a value, for work the app does on background threads; on the main
 * thread it runs what was posted to the main looper meanwhile.
 */
fun <T : Any> eventually(timeoutMs: Long = 10_000, probe: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        if (Looper.myLooper() == Looper.getMainLooper()) shadowOf(Looper.getMainLooper()).idle()
        probe()?.let { return it }
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(50)
    }
}

/**
 * Waits for [condition] while the app works in the background, letting the UI settle between
 * checks. waitUntil alone does not run what the work posts to the main looper.
 */
fun ComposeTestRule.awaitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    eventually(timeoutMs) {
        waitForIdle()
        condition().takeIf { it }
    }
}
