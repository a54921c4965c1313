/*
 * Holds one device's permission and setup checks as the server stored them.
 */
package com.peldarix.screentimeguardian.data.api

import com.google.gson.annotations.SerializedName

/**
 * The six check flags are non-null Booleans, while platform, the versions and the update time are
 * nullable. Each serialized key equals its property name, so renaming a property keeps its JSON
 * key.
 */
data class DeviceHealthRecordResponse(
    @SerializedName("deviceId") val deviceId: String,
    @SerializedName("familyId") val familyId: String,
    @SerializedName("notificationsOk") val notificationsOk: Boolean,
    @SerializedName("usageAccessOk") val usageAccessOk: Boolean,
    @SerializedName("overlayOk") val overlayOk: Boolean,
    @SerializedName("deviceAdminOk") val deviceAdminOk: Boolean,
    @SerializedName("familyControlsOk") val familyControlsOk: Boolean,
    @SerializedName("managedSelectionOk") val managedSelectionOk: Boolean,
    @SerializedName("platform") val platform: String? = null,
    @SerializedName("appVersion") val appVersion: String? = null,
    @SerializedName("osVersion") val osVersion: String? = null,
    @SerializedName("updatedAt") val updatedAt: String? = null,
)
