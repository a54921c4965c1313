package com.peldarix.screentimeguardian.service

import android.content.ComponentName

/**
 * Phone brands whose autostart switch lives in a settings page of their own (oem_steps_* strings).
 */
object OemSetupGuide {
    enum class PhoneBrand { XIAOMI, HUAWEI, OPPO, SAMSUNG, OTHER }

    /** Sub-brands go with their maker: Redmi/POCO with Xiaomi, Honor with Huawei, realme/OnePlus with OPPO. */
    fun brandOf(manufacturer: String?, brand: String?): PhoneBrand {
        // Both Build fields are checked and either may match; null counts as empty, and
        // lowercasing makes matching case-insensitive.
        val names = listOf(manufacturer, brand).map { it.orEmpty().lowercase() }
        // When the two fields name different makers, the earlier branch wins.
        return when {
            names.any { it in setOf("xiaomi", "redmi", "poco") } -> PhoneBrand.XIAOMI
            names.any { it in setOf("huawei", "honor") } -> PhoneBrand.HUAWEI
            names.any { it in setOf("oppo", "realme", "oneplus") } -> PhoneBrand.OPPO
            names.any { it == "samsung" } -> PhoneBrand.SAMSUNG
            else -> PhoneBrand.OTHER
        }
    }

    /** The brand's autostart manager, or null where there is none to open. */
    fun autostartComponent(brand: PhoneBrand): ComponentName? = when (brand) {
        // These activities may be missing on a given ROM, so callers must handle a start that
        // fails.
        PhoneBrand.XIAOMI -> ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
        PhoneBrand.HUAWEI -> ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
        PhoneBrand.OPPO -> ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")
        PhoneBrand.SAMSUNG -> ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")
        PhoneBrand.OTHER -> null
    }
}
