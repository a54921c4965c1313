package com.peldarix.screentimeguardian

import android.content.Context
import android.os.Looper
import android.widget.Toast
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The compose test rule resumes a screen's coroutines on the thread their background call ended on,
 * where on a device they resume on the main thread. A toast made there would find no looper; this
 * shadow gives it the main looper, as on a device. (robolectric.properties installs it.)
 */
@Implements(Toast::class)
class AnyThreadToastShadow : ShadowToast() {
    @RealObject
    private lateinit var real: Toast

    @Implementation
    protected fun __constructor__(context: Context, looper: Looper?) {
        Shadow.invokeConstructor(
            Toast::class.java, real,
            ClassParameter.from(Context::class.java, context),
            ClassParameter.from(Looper::class.java, looper ?: Looper.myLooper() ?: Looper.getMainLooper()),
        )
    }
}
