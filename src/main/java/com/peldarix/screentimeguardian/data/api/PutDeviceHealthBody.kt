/*
 * Reports which device permissions are granted. The four Boolean checks and the platform are
 * required, while the version strings and the two extra checks may be null.
 */
package com.peldarix.screentimeguardian.data.api

data class PutDeviceHealthBody(
    val notificationsOk: Boolean,
    val usageAccessOk: Boolean,
    val overlayOk: Boolean,
    val deviceAdminOk: Boolean,
    val platform: String,
    val appVersion: String? = null,
    val osVersion: String? = null,
    val familyControlsOk: Boolean? = null,
    val managedSelectionOk: Boolean? = null,
)
