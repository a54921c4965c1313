/*
 * Builds the managed-provisioning JSON by string concatenation. It holds four quoted and escaped
 * string extras (the admin component, the APK download location and two checksums) plus a fixed
 * true flag that leaves system apps enabled.
 */
package com.peldarix.screentimeguardian.service

/** Builds the Android Enterprise managed-provisioning JSON payload. */
object DeviceOwnerProvisioning {
    fun payload(
        adminComponent: String,
        apkUrl: String,
        packageChecksum: String,
        signatureChecksum: String,
    ): String =
        "{" +
            stringField("android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME", adminComponent) + "," +
            stringField("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION", apkUrl) + "," +
            stringField("android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_CHECKSUM", packageChecksum) + "," +
            stringField("android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM", signatureChecksum) + "," +
            "\"android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED\":true" +
            "}"

    private fun stringField(key: String, value: String): String =
        "\"${escape(key)}\":\"${escape(value)}\""

    /**
     * Escapes only backslash, double quote, newline and carriage return, and passes every other
     * character through unchanged. For example, a"b becomes a\"b.
     */
    private fun escape(value: String): String = buildString(value.length) {
        for (ch in value) {
            when (ch) {
                '\\' -> append("\\\\")
                '"' -> append("\\\"")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                else -> append(ch)
            }
        }
    }
}
