/*
 * Holds the device health snapshot received as JSON, with Gson binding each property to the key
 * named in its @SerializedName annotation.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

/**
 * Only reported is non-nullable; every other field stays null when its key is absent, so callers
 * should read null as unknown rather than as false.
 */
data class DeviceHealthSnapshotResponse(
    @SerializedName("reported") val reported: Boolean,
    @SerializedName("deviceId") val deviceId: String? = null,
    @SerializedName("notificationsOk") val notificationsOk: Boolean? = null,
    @SerializedName("usageAccessOk") val usageAccessOk: Boolean? = null,
    @SerializedName("overlayOk") val overlayOk: Boolean? = null,
    @SerializedName("deviceAdminOk") val deviceAdminOk: Boolean? = null,
    @SerializedName("familyControlsOk") val familyControlsOk: Boolean? = null,
    @SerializedName("managedSelectionOk") val managedSelectionOk: Boolean? = null,
    @SerializedName("supervisionReady") val supervisionReady: Boolean? = null,
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null,
)
