/*
 * Carries a single non-null name string, with no default or other field.
 */
package com.peldarix.screentimeguardian.data.api

data class PatchDeviceNameBody(val name: String)
